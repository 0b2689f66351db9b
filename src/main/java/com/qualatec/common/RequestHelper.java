/*
 * Sends HTTP requests to a backend and reshapes JSON. The static sendGetRequest and sendRequest
 * overloads go through AsyncHttpClient, can register an https scheme first, and relay every
 * callback to the caller's handler. The instance methods getnotic and useActivity instead block on
 * a DefaultHttpClient: they send MJDes-encrypted text as a form field and return the
 * MJDes-decrypted reply. The remaining helpers build a key-sorted signing string, check
 * connectivity, post to a Handler or Messenger, and pull required fields out of JSON.
 */
package com.qualatec.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: RequestHelper
 * @Description: 主要用于发送和解析Json后台请求
 * 
 */
public class RequestHelper {

	private static final String TAG = "RequestHelper";

	public enum HTTP_METHOD {
		GET, POST
	}

	/**
	 * Builds key=value; pairs in ascending key order after dropping one leading "[" and one
	 * trailing "]", so a one-element array is read as its object. For example, {"b":2,"a":1} gives
	 * "a=1;b=2;", and text that does not parse gives no pairs.
	 */
	public static String getRequestSignData(String requestBody) {
		
		if(requestBody.startsWith("[")){
			requestBody = requestBody.substring(1, requestBody.length());
		}
		if(requestBody.endsWith("]")){
			requestBody = requestBody.substring(0, requestBody.length() - 1);
		}
		
		TreeMap<String, Object> treeMap = parseJSON2Map(requestBody);
		String srcStr = "";
		// TreeMap iteration supplies the sorted order, so the same fields produce the same string
		// whatever order they arrived in.
		for (Object key : treeMap.keySet()) {
			srcStr += key + "=" + treeMap.get(key) + ";";
		}
		return srcStr;
	}

	/**
	 * 
	 * @Title: initKey
	 * @Description: 初始化设置https请求
	 * @param @param client
	 * @param @param httpContext
	 * @param @param url
	 * @param @return
	 * @return boolean
	 * @throws
	 */
	private static boolean initKey(HttpClient client, Context httpContext,
			String url) {
		// URL.getPort returns -1 when no port is written, so the protocol default is used, e.g.
		// 443 for an https URL. Any exception, such as a malformed URL, returns false, which the
		// send methods turn into onFailure.
		try {
			URL local = new URL(url);

			int port = local.getPort();
			port = port == -1 ? local.getDefaultPort() : port;

			SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
			Scheme sch = new Scheme("https", sslSocketFactory, port);

			client.getConnectionManager().getSchemeRegistry().register(sch);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 判断网络连接是否正常
	 */
	public static boolean isNetworkAvailable(Context context) {
		// True as soon as any network ConnectivityManager reports is connected; a missing manager
		// or missing network info gives false.
		boolean flag = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] networkinfo = cm.getAllNetworkInfo();
			if (networkinfo != null) {
				for (int i = 0; i < networkinfo.length; i++) {
					if (networkinfo[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return flag;
	};

	/**
	 * @Title: parseJSON2Map
	 * @Description: 把一个JSON串转化成有序的MAP
	 * @param @param jsonStr
	 * @param @return
	 * @return TreeMap<String,Object>
	 * @throws
	 */
	private static TreeMap<String, Object> parseJSON2Map(String jsonStr) {
		// Array values become Lists whose object items are converted recursively, while a nested
		// object outside an array is kept as a JSONObject. A JSONException returns the map built
		// so far, which is empty if the text did not parse at all.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// 最外层解析
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray names = json.names();
			for (int i = 0; names != null && i < names.length(); i++) {
				// 如果内层有array
				Object value = json.get((String) names.get(i));
				if (value instanceof JSONArray) {
					List<Object> list = new ArrayList<Object>();
					JSONArray array = (JSONArray) value;
					for (int j = 0; j < array.length(); j++) {
						Object item = array.get(j);
						// 对象递归解析，基本类型原样保留
						list.add(item instanceof JSONObject ? parseJSON2Map(item
								.toString()) : item);
					}
					map.put(names.getString(i), list);
				} else {
					map.put(names.getString(i), value);
				}
			}
		} catch (JSONException e) {
			return map;
		}
		return map;
	}

	/**
	 * 提交数据
	 * 
	 * @param @param url
	 * @param @param data
	 * @return String 返回类型
	 * @throws
	 */
	private String postData(String url, String data) {
		String result = null;
		HttpPost httpPost = new HttpPost(url);
		// The payload travels as one UTF-8 form field named message.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair bnv = new BasicNameValuePair("message", data);
		params.add(bnv);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			Log.i("pstData", httpPost.toString());
			// 得到httpPost请求
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			Log.i("pstData", httpPost.toString());
			Log.i("pstData", httpPost.toString());
			// 发送请求
			HttpResponse response = httpClient.execute(httpPost);
			// 判断响应是否成功
			Log.i("pstData", httpPost.toString());
			System.out.println(response.getStatusLine().getStatusCode());
			// Only a 200 reply is read and passed through MJDes.decrypt. Any other status, or any
			// exception including a failed decrypt, leaves result null.
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
				result = MJDes.decrypt(result);
				Log.i("result", result);
			}
		} catch (ClientProtocolException e) {
			Log.i("ClientProtocolException", httpPost.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("IOException", httpPost.toString());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 释放连接（包括未读取的非200响应）
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * 
	 * @Title: sendGetRequest
	 * @Description: 不加密的Get方式
	 * @param @param context
	 * @param @param key
	 * @param @param url
	 * @param @param handler
	 * @return void
	 * @throws
	 */
	public static void sendGetRequest(Context context, String key,
			final String url, final AsyncHttpResponseHandler handler) {
		sendGetRequest(context, key, url, handler, false);
	}

	/**
	 * 
	 * @Title: sendGetRequest
	 * @Description: 发送不带参数的get请求，若haskey为真，则加入安全服务的安全请求处理
	 * @param @param context
	 * @param @param key
	 * @param @param url
	 * @param @param handler
	 * @return void
	 * @throws
	 */
	public static void sendGetRequest(Context context, String key,
			final String url, final AsyncHttpResponseHandler handler,
			boolean haskey) {

		// A null context is only printed, and the handler never gets a callback.
		if (context == null) {
			System.out.println("context is null");
		} else {
			try {
				AsyncHttpClient client = new AsyncHttpClient();

				// initKey runs only when haskey is true. If it fails, handler gets onFailure
				// directly and no request is sent.
				if (haskey && !initKey(client.getHttpClient(), context, url)) {
					handler.onFailure(new Throwable("https initKey failed!"),
							null);
					return;
				}

				// The user agent joins DeviceUtil's display metrics, the device model and the OS
				// release.
				client.setUserAgent(DeviceUtil.getDisplayMetrics(context)
						+ " "
						+ android.os.Build.MODEL
						+ "  "
						+ android.os.Build.VERSION.RELEASE);

				// The wrapper logs failures with the url and forwards each callback only when
				// handler is not null.
				client.get(context, url, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						Log.d("RequestHelper:sendRequest", url + ":onFailure:"
								+ error.getMessage() + ":" + content);

						if (handler != null) {
							handler.onFailure(error, content);
						}
					}

					@Override
					public void onFinish() {
						if (handler != null) {
							handler.onFinish();
						}
					}

					@Override
					public void onStart() {
						if (handler != null) {
							handler.onStart();
						}
					}

					@Override
					public void onSuccess(String content) {
						if (handler != null) {
							handler.onSuccess(content);
						}
					}
				});
			} catch (Exception e) {
				// Exceptions thrown while setting up the request reach the handler as onFailure
				// with null content.
				if (handler != null) {
					handler.onFailure(e, null);
				}
			}
		}
	}

	/**
	 * 
	 * @Title: sendMessage
	 * @Description: 发送信息
	 * @param @param handler
	 * @param @param what
	 * @param @param content
	 * @return boolean 是否发送成功
	 * @throws
	 */
	public static boolean sendMessage(Object handler, int what, String content) {
		// A Handler reports Handler.sendMessage's own result. A Messenger counts as sent unless
		// send throws RemoteException. Any other object, null included, sends nothing and returns
		// false.
		boolean success = false;
		if (handler instanceof Handler) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = content;
			success = ((Handler) handler).sendMessage(msg);
		} else if (handler instanceof Messenger) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = content;
			try {
				((Messenger) handler).send(msg);
				success = true;
			} catch (RemoteException e) {
			}
		}
		return success;
	}

	/**
	 * 
	 * @Title: sendRequest
	 * @Description: 不加密的Post方式
	 * @param @param context
	 * @param @param requestBody
	 * @param @param url
	 * @param @param handler
	 * @return void
	 * @throws
	 */
	public static void sendRequest(Context context, String requestBody,
			final String url, final AsyncHttpResponseHandler handler) {
		sendRequest(context, requestBody, url, handler, false);
	}

	/**
	 * 
	 * @Title: sendRequest
	 * @Description: 发送Post请求到指定网络地址,若haskey为真，则加入安全服务的安全请求处理
	 * @param @param context
	 * @param @param requestBody
	 * @param @param url
	 * @param @param handler
	 * @return void
	 * @throws
	 */
	public static void sendRequest(Context context, String requestBody,
			final String url, final AsyncHttpResponseHandler handler,
			boolean haskey) {

		if (context == null) {
			System.out.println("context is null");
		} else {
			try {
				AsyncHttpClient client = new AsyncHttpClient();

				if (haskey && !initKey(client.getHttpClient(), context, url)) {
					handler.onFailure(new Throwable("https initKey failed!"),
							null);
					return;
				}

				// The body goes out as given, UTF-8 with content type application/json; unlike
				// postData it is neither encrypted nor form-encoded.
				StringEntity entity = new StringEntity(requestBody, "UTF-8");

				client.setUserAgent(DeviceUtil.getDisplayMetrics(context)
						+ " "
						+ android.os.Build.MODEL
						+ "  "
						+ android.os.Build.VERSION.RELEASE);

				client.post(context, url, entity, "application/json",
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(Throwable error, String content) {
								Log.d("RequestHelper:sendRequest", url
										+ ":onFailure:" + error.getMessage()
										+ ":" + content);

								if (handler != null) {
									handler.onFailure(error, content);
								}
							}

							@Override
							public void onFinish() {
								if (handler != null) {
									handler.onFinish();
								}
							}

							@Override
							public void onStart() {

								if (handler != null) {
									handler.onStart();
								}
							}

							@Override
							public void onSuccess(String content) {
								if (handler != null) {
									handler.onSuccess(content);
								}
							}

						});
			} catch (Exception e) {
				if (handler != null) {
					handler.onFailure(e, null);
				}
			}
		}

	}

	/**
	 * 
	 * @Title: validateMsg
	 * @Description: 验证网络信息数据是否合法，并返回验证后的提取子数据
	 * @param @param json
	 * @param @param params
	 * @param @return
	 * @param @throws JSONException
	 * @return JSONObject
	 * @throws
	 */
	public static JSONObject validateMsg(String json, String[] params)
			throws JSONException {
		// Copies each named field into a new object as a string. getString throws JSONException
		// for a missing field and an empty value throws too, so the result holds every requested
		// field non-empty or the call fails. An empty params array gives an empty object.
		JSONObject data = new JSONObject();
		JSONObject body = new JSONObject(json);
		for (String param : params) {
			String v = body.getString(param);
			if (v == null || v.length() == 0) {
				throw new JSONException(param + " is null or empty");
			} else {
				data.put(param, v);
			}
		}
		return data;
	}

	/**
	 * Encrypts msg with MJDes, logs both forms and posts through postData, returning the decrypted
	 * reply or null; it blocks until the exchange ends.
	 */
	public String getnotic(String msg) {
		String message = null;
		try {
			message = MJDes.encrypt(msg);
			Log.i(TAG, message + msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData("http://payment.service-one.example/PayMobilePbs/servlet/Activity/notice",
				message);
	}

	/**
	 * Same encrypt, post and decrypt path as getnotic, aimed at the registration endpoint.
	 */
	public String useActivity(String msg) {
		String message = null;
		try {
			message = MJDes.encrypt(msg);
			Log.i(TAG, message + msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData(
				"http://payment.service-two.example/PayMobilePbs/servlet/Activity/ActivityRegistration",
				message);
	}

}
