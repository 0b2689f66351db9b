package com.qualatec.common;

import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

public class HttpAsyncTask extends AsyncTask<Integer, Integer, String> {
	private TwCallback twCallback;
	private String param1;

	public HttpAsyncTask(TwCallback twCallback, String param1) {
		super();
		this.twCallback = twCallback;
		this.param1 = param1;
	}
	
	
	public HttpAsyncTask(TwCallback twCallback, HashMap<String, String> params) {
		super();
		this.twCallback = twCallback;
		this.param1 = new JSONObject(params).toString();
	}


	@Override
	protected String doInBackground(Integer... params) {
		String result = null;
		RequestHelper helper = new RequestHelper();
		// 按请求类型调用对应接口
		switch (params[0]) {
		case 1:
			result = helper.getnotic(this.param1);
			break;
		case 2:
			result = helper.useActivity(param1);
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
