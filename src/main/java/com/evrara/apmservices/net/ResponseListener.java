package com.evrara.apmservices.net;

/**
 * onError may arrive synchronously on the caller's thread. Every other callback runs on the
 * request's background thread.
 */
public interface ResponseListener {
	
	/**
	 * Triggered callback in success case.
	 * 
	 * @param request
	 *            the current request called
	 */
	void onSuccess(ApiRequest request);

	/**
	 * Triggered callback in error case.
	 * 
	 * @param apiRequest
	 *            the current request called
	 * @param exception
	 *            the exception if exist
	 */
	void onError(ApiRequest apiRequest, APMException exception);
}
