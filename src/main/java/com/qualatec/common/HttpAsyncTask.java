/*
 * Runs one RequestHelper call off the UI thread and passes its string result to a TwCallback on
 * the UI thread.
 */
package com.qualatec.common;

import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

public class HttpAsyncTask extends AsyncTask<Integer, Integer, String> {
	private TwCallback twCallback;
	private String message;

	public HttpAsyncTask(TwCallback twCallback, String message) {
		super();
		this.twCallback = twCallback;
		this.message = message;
	}
	
	
	public HttpAsyncTask(TwCallback twCallback, HashMap<String, String> params) {
		super();
		this.twCallback = twCallback;
		// The map is sent as a JSON object string.
		this.message = new JSONObject(params).toString();
	}


	@Override
	protected String doInBackground(Integer... params) {
		String result = null;
		RequestHelper helper = new RequestHelper();
		// 按请求类型调用对应接口
		switch (params[0]) {
		case 1:
			result = helper.getnotic(this.message);
			break;
		case 2:
			result = helper.useActivity(message);
			break;
		}
		return result;
	}

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
	@Override
	protected void onPostExecute(String result) {
		twCallback.responseData(result);
	}
}
