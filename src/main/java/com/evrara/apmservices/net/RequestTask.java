/*
 * Runs one ApiRequest over HTTPS on a background thread and hands the outcome to ApmRequests.
 * onPreExecute pushes the task onto ConfigCache.pendingRequests, and doInBackground calls
 * performRequest. performRequest opens the connection, adds client headers when headerMode is 2,
 * writes the body and reads the reply into request.out, then calls handleResponse or notifyError.
 * onPostExecute removes the task from the list again. Listener callbacks therefore run on the
 * worker thread, before the task leaves the pending list.
 */
package com.evrara.apmservices.net;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.configuration.ConfigCache;
import com.evrara.apmservices.device.DeviceInfo;
import com.evrara.apmservices.model.APMDevice;
import com.evrara.apmservices.sdk.APMServicesCore;
import com.evrara.apmservices.utils.ApmUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * 
 * RequestTask Class
 * 
 */
public class RequestTask extends AsyncTask<ApiRequest, Void, ApiRequest> {
	/**
	 * Set only when performRequest starts. Until then, isFunctionLoading in ApmRequests skips this
	 * task because it checks for a null request.
	 */
	public ApiRequest request;

	/** Read data. */
	private ByteArrayOutputStream readStream(InputStream inputStream)
			throws IOException {
		ByteArrayOutputStream byteArrayBuffer = new ByteArrayOutputStream();
		int current = 0;
		// A buffer per read: tasks run in parallel on the thread pool.
		byte[] buffer = new byte[512];
		// read may return fewer than 512 bytes, so only the first current bytes are copied. The
		// loop ends when read returns -1 at end of stream.
		while ((current = inputStream.read(buffer)) != -1) {
			byteArrayBuffer.write(buffer, 0, current);
		}
		// Closes the caller's stream; performRequest does not reuse it.
		inputStream.close();
		return byteArrayBuffer;
	}

	/** build the query for http urls. */
	private String buildQuery(HashMap<String, String> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		// HashMap iteration order is unspecified, so pair order in the body may vary. For example,
		// {login=a b, pwd=x&y} gives login=a+b&pwd=x%26y in some order, and an empty map gives an
		// empty string. A null value would make URLEncoder.encode throw, but the builders in
		// ApmRequests only insert non-null values.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (first)
				first = false;
			else
				result.append("&");
			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return result.toString();
	}

	/**
	 * performe the request.
	 * 
	 * @param params
	 *            the api request
	 * 
	 * @return the api request
	 */
	protected ApiRequest performRequest(ApiRequest... params) {
		// Only the first argument is used.
		request = params[0];
		HttpsURLConnection conn = null;
		try {
			URL url = new URL(request.uri);
			conn = (HttpsURLConnection) url.openConnection();
			// The same timeout bounds the connect and each read. A value of -1 leaves the platform
			// default.
			if (request.timeOut != -1) {
				conn.setConnectTimeout(request.timeOut);
				conn.setReadTimeout(request.timeOut);
			}
			/** Header. */
			if (request.headerMode == 2) {
				/** userToken. */
				String userToken = request.userToken;
				// A null or empty token sends no Authorization header at all.
				if (userToken != null && !userToken.equals("")) {
					conn.setRequestProperty("Authorization", "Bearer "
							+ userToken);
				}
				ApmUtils.logDebug("");
				/** Service versionName. */
				conn.setRequestProperty("serviceVersionName", APMServicesConfig.APM_SERVICES_VERSION_NAME);
				/** Service versionCode. */
				conn.setRequestProperty("serviceVersionCode", APMServicesConfig.APM_SERVICES_VERSION_CODE);
				/** Device model. */
				String model = Build.MODEL;
				if (model != null) {
					conn.setRequestProperty("device_model", model);
				}
				/** Device manufacturer. */
				String manufacturer = null;
				// Before DONUT the manufacturer header is sent as an empty string.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
					manufacturer = DeviceInfo.getManufacturer();
				} else {
					manufacturer = "";
				}
				if (manufacturer != null) {
					conn.setRequestProperty("device_name", manufacturer);
				}
				/** Device version. */
				String deviceVersion = Build.VERSION.RELEASE;
				if (deviceVersion != null) {
					conn.setRequestProperty("device_version", deviceVersion);
				}
				/** Device os type. */
				conn.setRequestProperty("osType", "android");
				/** Device apmVersionName. */
				String apmVersionName = APMServicesCore.getInstance()
						.getApmVersionName();
				if (apmVersionName != null) {
					conn.setRequestProperty("apmVersionName", apmVersionName);
				}
				/** Device apmVersionCode. */
				String apmVersionCode = APMServicesCore.getInstance()
						.getApmVersionCode();
				if (apmVersionCode != null) {
					conn.setRequestProperty("apmVersionCode", apmVersionCode);
				}
				/** Bundle identifier. */
				String bundleIdentifier = APMServicesCore.getInstance()
						.getBundleIdentifier();
				if (bundleIdentifier != null) {
					ApmUtils.logDebug("AppId : " + bundleIdentifier);
					conn.setRequestProperty("appID", bundleIdentifier);
				}
				/** Language code for the region. */
				String lang = ApmUtils.getLanguageCode(APMServicesCore
						.getInstance().getContext());
				if (lang != null) {
					ApmUtils.logDebug("Language : " + lang);
					conn.setRequestProperty("lang", lang);
				}
				/** default version. */
				conn.setRequestProperty("version", APMServicesConfig.APM_API_VERSION);
				/** unique device identifier. */
				String deviceId = APMServicesCore.getInstance().getDeviceId();
				if (deviceId != null) {
					conn.setRequestProperty("device_udid", deviceId);
				}
				/** Application version. */
				try {
					// Any failure while reading package info is caught here, so the remaining
					// headers are still set.
					PackageInfo pInfo = APMServicesCore
							.getInstance()
							.getContext()
							.getPackageManager()
							.getPackageInfo(
									APMServicesCore.getInstance().getContext()
											.getPackageName(), 0);
					if (pInfo != null) {
						/** Partner versionName. */
						String partnerVersionName = pInfo.versionName;
						if (partnerVersionName != null) {
							conn.setRequestProperty("partnerVersionName",
									partnerVersionName);
						}
						/** Partner version code. */
						String partnerVersionCode = "" + pInfo.versionCode;
						if (partnerVersionCode != null) {
							conn.setRequestProperty("partnerVersionCode",
									partnerVersionCode);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				/** Device status. */
				APMDevice device = APMServicesCore.getInstance().getDevice();
				// A null status is concatenated and sent as the text "null".
				if (device != null) {
					Integer deviceStatus = device.getDeviceStatus();
					ApmUtils.logDebug("Device status : " + deviceStatus);
					conn.setRequestProperty("deviceStatus", "" + deviceStatus);
				}
			}
			/** Param. */
			if (request.in != null) {
				// Whether a body exists decides the method. postRequestWithOptions always sets in,
				// so its requests are POST. sendUri leaves in null, so it uses GET with headerMode
				// 1 and none of the headers above.
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				/** Embedded objects. */
				conn.setDoOutput(true);
				/** form encoded parameters. */
				if (request.formatIn == 3) {
					OutputStream os = conn.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					// Assumes request.in is a HashMap whenever formatIn is 3.
					writer.write(buildQuery((HashMap<String, String>) request.in));
					writer.flush();
					writer.close();
					os.close();
				}
				/** raw json data. */
				else if (request.formatIn == 2) {
					// The JSON branch assumes request.in is a JSONObject.
					DataOutputStream wr = new DataOutputStream(
							conn.getOutputStream());
					wr.write(((JSONObject) request.in).toString().getBytes(
							"UTF-8"));
					wr.flush();
					wr.close();
				}
			} else {
				conn.setRequestMethod("GET");
			}
			/** Response. */
			int response = conn.getResponseCode();
			/** text response. */
			if (response == HttpURLConnection.HTTP_OK && request.formatOut == 2) {
				// readLine drops line terminators, so a multi-line body arrives as one joined
				// string.
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuffer result = new StringBuffer();
				String line;
				while ((line = rd.readLine()) != null) {
					result.append(line);
				}
				rd.close();
				// On a non-200 code neither branch runs and out stays null, as ApiRequest leaves
				// it.
				request.out = result.toString();
			}
			/** binary response. */
			else if (response == HttpURLConnection.HTTP_OK && request.formatOut == 0) {
				ByteArrayOutputStream byteArrayBuffer = readStream(conn
						.getInputStream());
				request.out = byteArrayBuffer.toByteArray();
				byteArrayBuffer.close();
			}
			// Must be set before handleResponse, which first compares it with HTTP_OK.
			request.responseCode = response;
			ApmRequests.handleResponse(request);
		} catch (Exception e) {
			// This also catches exceptions thrown by listener callbacks inside handleResponse.
			// Those are reported as onError with the unknown-error code.
			ApmRequests.notifyError(request, APMServicesConfig.APM_EXCEPTION_UNKNOWN_ERROR, "an unknown error occured");
			e.printStackTrace();
		} finally {
			// Also releases the streams that a failure mid-transfer left open.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return request;
	}

	/**
	 * Unregister this task from the pending requests.
	 * 
	 * @param request
	 *            the finished request
	 */
	protected void unregister(ApiRequest request) {
		// The parameter is unused; the task removes itself from the list, compared by object
		// identity.
		ConfigCache.pendingRequests.remove(this);
	}

	/** Read url and get data. */
	@Override
	protected ApiRequest doInBackground(ApiRequest... params) {
		return performRequest(params);
	}

	/** Post execution of the task. */
	@Override
	protected void onPostExecute(ApiRequest result) {
		unregister(result);
	}

	/** PreExecution of the task. */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The push happens on the thread that called execute, before doInBackground runs, so
		// pendingRequests holds every task that has not yet finished.
		ConfigCache.pendingRequests.push(this);
	}

}
