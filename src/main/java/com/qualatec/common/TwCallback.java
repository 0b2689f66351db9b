/*
 * One-method callback that receives a request's answer as a string; NoticeTest passes one to
 * HttpAsyncTask as a lambda.
 */
package com.qualatec.common;

/**
 * 异步请求结果回调
 */
public interface TwCallback {
	void responseData(String result);
}
