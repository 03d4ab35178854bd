package com.evrara.apmservices.net;

/**
 * 
 * ApiRequest Class
 * 
 */
public class ApiRequest {

	/** Uri used. */
	public String uri;

	/** console function. */
	public int function;

	/** partner Method. */
	public String method;

	/** Api Listener. */
	public ResponseListener listener;

	/** TimeOut. */
	public int timeOut;

	/** Response code. */
	public int responseCode;

	/** User Token. */
	public String userToken;

	/** Input data. */
	public Object in;

	/** Output data. */
	public Object out;

	/** Input Format. */
	public int formatIn;

	/** Output Format. */
	public int formatOut;

	/** Operation type. */
	public int headerMode;

	/** toString. */
	@Override
	public String toString() {
		// headerMode is left out. The text includes userToken and the input map as they stand, and
		// out as either a String, JSONObject or byte array.
		return "uri : " + uri + "\n" + "function : " + function + "\n"
				+ "method : " + method + "\n" + "listener : " + listener
				+ "\n" + "timeOut : " + timeOut + "\n" + "responseCode : "
				+ responseCode + "\n" + "userToken : " + userToken + "\n"
				+ "in : " + in + "\n" + "out : " + out + "\n" + "formatIn : "
				+ formatIn + "\n" + "formatOut : " + formatOut + "\n";
	}

}
