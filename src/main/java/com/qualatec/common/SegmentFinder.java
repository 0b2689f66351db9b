/*
 * Maps a number to a two-digit value using a binary table file. readFile takes a segment code and
 * four digits from the input line and loads that segment's entries into str and segmentInt.
 * binarySearch then matches the digits against each entry's leading four digits, and the result is
 * the matched entry's last two digits. binarySearch reads the arrays readFile fills, so it must
 * run after readFile.
 */
package com.qualatec.common;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/*
 * 输入参数：编号
 * 输出值：段号值
 * */
public class SegmentFinder {

    public String[] str;     		//存放段数据
    
    public int[] segmentInt;  		//int型segment数组，用于二分查找；index为segment号，value为号段开端值
    
    public String[] segmentStr;  	//String型segment数组，根据从数据文件读取到的segment数据的不同格式，可能用不上    
    
    /**
     * Header record count; 30 records of space_size bytes fill the first 180 bytes of the file.
     */
    public static final int segment_sum=30;
    
    public static final int space_size=6;  

	public static void main(String[] args) 
	{	
	}
	
	//根据整数在segmentInt中进行查找，返回值若为-1则为查找失败，否则返回，其index值
	public int binarySearch(int phoneInt)
    {
        
        // Expects segmentInt sorted ascending. With one entry the loop is skipped and only that
        // entry is compared.
        int high = str.length-1;   	//数组高端索引
        if(high<0)
            return -1;                  	//段内没有条目
        int low=0;					//数组低端索引
        int mid=(high+low)/2;		//数组中间索引
        			
        // Loops until low and high are adjacent. For example, with [10,20,30,40] and 30: mid 1
        // holds 20<30, so low=1 and mid=2, which matches.
        while(high-low>1)
        {
            
            if(segmentInt[mid]==phoneInt)  //若中间索引，即直接找到目标值
                return mid;
            
            if(segmentInt[mid]>phoneInt)  //若目标值小于中间值，则下一步查找范围为：[low, mid]
            {
                high=mid;
                mid=(low+mid)/2;
            } else  					//若目标值大于中间值，则下一步查找范围为[mid, high]
            {							
                low=mid;
                mid=(mid+high)/2;
            }
        }
        
        //范围缩小到相邻两项时，检查low和high两端
        if(segmentInt[low]==phoneInt)
            return low;
        else if(segmentInt[high]==phoneInt)
            return high;
        else
            return -1;                  	//若返回值为 -1，则表示查找失败
    }
	
		public int readFile(String line,String fileRoad) throws IOException
		{ 	
			// Characters 1-2 of line are the segment code and 3-6 the four digits; a shorter line
			// or non-digits throw.
			String seg_code=line.substring(1, 3);	// 获取段编号
			int phone_int=Integer.parseInt(line.substring(3, 7));  // 获取手机号数值
			
		    RandomAccessFile raf=new RandomAccessFile(fileRoad,"r");
		    try {
		    HashMap<String, String> mh_map_form=new HashMap<String, String>();
		    /*
		     * Key: 段号
		     * Value: 段数据起始位置
		     * */ 
		        
		     HashMap<String, String> mh_map_to=new HashMap<String, String>();
		     /*
		     * Key: 段号
		     * Value: 段数据条目数
		     * */  
		            
		     byte[] remain_sp_in_bytes=new byte[space_size];
		            
		     /*读出段号首表单，每条6字节*/
		     for(int i=0;i<segment_sum;i++)
		     {
		        	raf.read(remain_sp_in_bytes);        	
		        	// Record layout: byte 0 is the segment number, bytes 1-3 a little-endian start
		        	// entry index, and bytes 4-5 a little-endian entry count.
		        	int m=remain_sp_in_bytes[0]&0xff;
		        	int n=(remain_sp_in_bytes[1]&0xff|(remain_sp_in_bytes[2]<<8)&0xff00|(remain_sp_in_bytes[3]<<16)&0xff0000);//起始行号
		        	int q=remain_sp_in_bytes[4]&0xff|(remain_sp_in_bytes[5]<<8)&0xff00;
		        	// Keys are plain decimal, so a code with a leading zero or one absent from the
		        	// header finds nothing, and Integer.valueOf(null) below throws
		        	// NumberFormatException.
		        	mh_map_form.put(Integer.toString(m), Integer.toString(n));
		        	mh_map_to.put(Integer.toString(m), Integer.toString(q));
		     }
		            
		     // Entries are 3 bytes each after the 180-byte header, so start index 10 gives offset
		     // 10*3+180=210.
		     long star_line=Integer.valueOf(mh_map_form.get(seg_code))*3+180; //计算段数据存放起始行
		     
		     int seg_sum=Integer.valueOf(mh_map_to.get(seg_code));     //获取段数值条目
		     
		     str=new String[seg_sum]; 					//String[] str，存放指定segment下的所有条目
		     segmentInt=new int[seg_sum];
		     
		     raf.seek(star_line); 
		     byte[] remain_line_in_bytes=new byte[3];
		     
		     for(int i=0;i<seg_sum;i++)
		     {
		        	raf.read(remain_line_in_bytes);
		        	
		        	int num=(remain_line_in_bytes[0]&0xff)|((remain_line_in_bytes[1]<<8)&0xff00)|((remain_line_in_bytes[2]<<16)&0xff0000);	//采用little_endian格式，先写入低位，再写入高位
		        	
		        	str[i]=String.valueOf(num);
		        	segmentInt[i]=num/100;   	//将6位segment剪为4位segment；例如420167映射到4201
		     }
		    } finally {
		     raf.close();
		    }
		     
		     /*二分查找过程*/	
		     
		    int index = binarySearch(phone_int);
		    if(index<0)
		        throw new IOException("number not in segment table: "+line);
		    
		    // For example, entry 135012 is found through 1350 and yields 12.
		    return Integer.valueOf(str[index])%100;   
		        
    }   
    
}
