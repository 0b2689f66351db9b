/*
 * Fetches notices and submits activity registrations through HttpAsyncTask; the two flows share
 * nothing but the static fields their callbacks fill. getcode sends a NoticeRequestVo as JSON, and
 * its callback caches the raw reply in respStr. useActiveCode(Context) reads that cache, so its
 * first call only starts a fetch and returns null. A later call, once the reply has arrived,
 * returns the notices and starts the next refresh. useActiveCode(Context, String) sends a
 * registration and reports the outcome by toast from its callback, not through its return value.
 */
package com.qualatec.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qualatec.securitypay.MobilePayerImpl;
import com.qualatec.securitypay.bean.ActivityRegistrationRequestVo;
import com.qualatec.securitypay.bean.ActivityRegistrationResponseVo;
import com.qualatec.securitypay.bean.NoticeRequestVo;
import com.qualatec.securitypay.bean.NoticeResponseVo;

public class NoticeT {
	/**
	 * Raw JSON of the last notice reply. The getcode callback writes it and useActiveCode reads
	 * it; it stays until a non-null reply replaces it.
	 */
	static String respStr=null;
	/**
	 * Raw registration reply, held only while the callback shows its toast and then set back to
	 * null.
	 */
	static String respStr1=null;
	private static int flag=0;
	
	//获取游戏公告
	public static void getcode(final Context context)
	{
		
		//发送到服务器端的数据类
		NoticeRequestVo vo=new NoticeRequestVo();
		vo.setGameId("10");
		vo.setChannelId(MobilePayerImpl.getChannelId());
		vo.setImei(DeviceUtil.getDeviceInfo(context)[0]);				
		
		Log.i("vo:  ",vo.toString());
		Log.i("vo.setGameId:   ", vo.getGameId());
		Log.i("vo.setChannelId:  ",vo.getChannelId());
		Log.i("vo.setImei:  ", vo.getImei());
		
		
		//将数据类转化为json格式的字符串
		Gson gson=new Gson();
		Log.i("vo:  ",gson.toJson(vo));
		String message=gson.toJson(vo);
		Log.i("message:   ", message);
		
		// The request runs asynchronously, so getcode returns before respStr changes, and a null
		// result leaves the previous reply in place.
		HttpAsyncTask httpTask =new HttpAsyncTask(new TwCallback() {
			
			@Override
			public void responseData(String result) {
				if(result!=null)
				{        
					respStr=result;					
				}				
			}
		
		},  message);
        // 1 is the request type for the notice fetch; the registration path passes 2.
        httpTask.execute(1);
	
	}
	
	//判断网络连接是否正常
	public static boolean isNetworkAvailable(Context context) {
		boolean flag = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] networkinfo = cm.getAllNetworkInfo();
			if (networkinfo != null) {
				for (int i = 0; i < networkinfo.length; i++) {
					//判断是否有已连接的网络
					if (networkinfo[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return flag;
	};
	
	
	//参加公告活动
	public static String useActiveCode(final Context context) {
		if(isNetworkAvailable(context)){
			if(respStr!=null)
			{
				Gson gsonT=new Gson();
				NoticeResponseVo getT=gsonT.fromJson(respStr, NoticeResponseVo.class);
				Log.i("respStr: " ,  respStr);
				// A code other than "00" returns null without starting a new fetch, so the same
				// cached reply stays and the next call gets null again.
				if(getT.getCode().equals("00")&&(!getT.getCode().isEmpty()))
				{
				
					// Each notice is rebuilt as {noticeId, noticeInfo}; two notices give
					// [{..},{..}] and an empty notice list gives [].
					JsonArray  joa = new JsonArray();
				
					for(int i=0;i<getT.getNotices().size();i++){
						JsonObject jo = new JsonObject();
						String noticeId=getT.getNotices().get(i).getNoticeId();
						String noticeInfo=getT.getNotices().get(i).getNoticeInfo();
						jo.addProperty("noticeId", noticeId);
						jo.addProperty("noticeInfo", noticeInfo);
						System.out.println("noticeInfo"+noticeInfo);
						joa.add(jo);
					}
					// Starts a refresh after the cache is read, so the string returned now still
					// comes from the older reply.
					getcode(context);
					System.out.println("joa.toString"+joa.toString());
					return joa.toString();
				}else
				{
					return  null;
				}
			}else
			{
				// Nothing cached yet: starts the first fetch and returns null, so the caller has
				// to call again later.
				getcode(context);
				return  null;
			}
		}else
		{
			
			Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
			return  null;
		
		}
	}
		
	
	//参加渠道活动
	public static boolean useActiveCode(final Context context,String phone) {
		if(isNetworkAvailable(context)){
			//发送到服务器端的数据类
			ActivityRegistrationRequestVo vo=new ActivityRegistrationRequestVo();
			vo.setActivityid("2014112001");
			vo.setActivitytype("00");
			vo.setPhone(phone);
			vo.setImei(DeviceUtil.getDeviceInfo(context)[0]);
			
			
			Log.i("vo:  ",vo.toString());
			Log.i("vo.setActivityid:  ",vo.getActivityid());
			Log.i("vo.setActivitytype:  ", vo.getActivitytype());
			Log.i("vo.setPhone:  ",vo.getPhone());
			Log.i("vo.setImei:  ", vo.getImei());
			
			//将数据类转化为json格式的字符串
			Gson gson=new Gson();
			String message=gson.toJson(vo);
			Log.i("message:    ", message);
			
			//采用异步的方式将该字符串发送到服务器段
			HttpAsyncTask httpTask = new HttpAsyncTask(new TwCallback() {
				@Override
				public void responseData(String result) {
					if (result != null) {
						respStr1 = result;
						Gson gsonT = new Gson();
						Log.i("respStr1  ",respStr1);
						ActivityRegistrationResponseVo getT = gsonT.fromJson(respStr1,ActivityRegistrationResponseVo.class);	
						
						// "00" shows the success toast; any other code, including a repeat
						// registration, shows the failure toast.
						if (getT.getCode().equals("00")&& (!getT.getCode().isEmpty())){
							Toast.makeText(context,"参加成功",  Toast.LENGTH_SHORT).show();
							respStr1=null;
						} else {
							Toast.makeText(context, "参加失败，或者已经参加", Toast.LENGTH_SHORT).show();
							respStr1=null;
						}
					}
				}
			}, message);
	
			//传入的参数表示请求类型
		    httpTask.execute(2);
		} 
		else
		{
			Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
			return false;	
		}
		
		// True only means the request was dispatched; the result is shown by toast when the reply
		// arrives.
		return true;
	}
}
