/*
 * Copies a bundled asset into a file, reads text files as UTF-8, copies text from a stream into a
 * file and deletes files. Every failure is printed and turned into a return value rather than
 * thrown. Each method opens and closes its own streams through close, which ignores errors on
 * closing, and writeFile also closes the stream it is given.
 */
package com.qualatec.common;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件的写入、读取与删除。
 */

public class FileControl {
	public static int state = FileControl.WRITE;

	/** 2 write */
	private static final int WRITE = 2;
	/** 文件系统状态：0=尚未准备好 */
	private static final int NONE = 0;

	/**
	 * 获取本地文件系统访问状态
	 * 
	 * @param context
	 * @return <p>
	 *         2=initialize <br/>
	 *         1=ready <br/>
	 */
	public static int fileSystemState(Context context) {
		// Returns 1 when the app's files directory is available and 2 otherwise.
		if (context.getFilesDir() != null) {
			return NONE + 1;
		} else {
			return WRITE;
		}
	}

	/**
	 * 从资产文件中读取number.txt文件内容写入指定路径（文件已存在时不写入）
	 * 
	 * @param Path
	 *            表示要写入的文件路径的字符串
	 * @param context
	 *            活动上下文
	 */
	public static void inputstreamtofile(String Path, Context context) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getResources().getAssets().open("number.txt");
			File file = new File(Path);
			// An existing file is left untouched, so the asset is copied at most once per path.
			if (!file.exists()) {
				out = new FileOutputStream(file);
				byte buf[] = new byte[1024 * 8];
				int len;
				while ((len = in.read(buf, 0, buf.length)) != -1) {
					out.write(buf, 0, len);// 将number.txt写入指定文件
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(out);
			close(in);
		}
	}

	/** 读取文件内容 */
	public static String readFile(String Path) {
		String res = "";
		InputStreamReader read = null;
		try {
			File f = new File(Path);
			// 判断文件是否为一个标准文件
			if (f.isFile() && f.exists()) {
				read = new InputStreamReader(
						new FileInputStream(f), "UTF-8");
				BufferedReader reader = new BufferedReader(read);
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are joined without their line breaks, and a missing path, a directory
					// or any read error gives an empty string.
					res += line;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = "";
		} finally {
			close(read);
		}
		return res;
	}

	public static boolean writeFile(InputStream in, String Path) {
		FileWriter fw = null;
		try {
			File wFile = new File(Path);
			if (wFile.exists()) {
				wFile.delete();// 删除文件
			}
			// 先创建文件夹,因为创建文件的时候也是通过流，所以也会自动创建文件
			wFile.getParentFile().mkdirs();

			// Input is decoded as UTF-8, but FileWriter writes in the platform default charset.
			fw = new FileWriter(wFile);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "UTF-8"), 1024);
			char[] temp = new char[1024];
			while (true) {
				int len = reader.read(temp);
				if (len <= 0) {
					break;
				}
				fw.write(temp, 0, len);
			}
			fw.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(fw);
			// The caller's stream is closed here on success and on failure alike.
			close(in);
		}
		return false;
	}

	/** 关闭流，忽略关闭时的异常 */
	private static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	public static String getSDPath() {
		String sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().toString(); // 获取跟目录
		}
		// Null when external storage is not mounted.
		return sdDir;
	}

	public static void deleteFile(String Path) {
		File file = new File(Path);
		if (file.exists()) {
			file.delete();// 删除文件
		}
	}
	
}
