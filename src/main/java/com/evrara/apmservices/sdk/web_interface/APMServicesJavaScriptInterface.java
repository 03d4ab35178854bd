package com.evrara.apmservices.sdk.web_interface;

import android.net.Uri;
import android.webkit.WebView;

import com.evrara.apmservices.model.APMAction;
import com.evrara.apmservices.sdk.APMServicesCore;
import com.evrara.apmservices.utils.ApmUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Handles appsmilessdk:// urls coming from a WebView
 */
public final class APMServicesJavaScriptInterface {
	private static final String URL_APMSERVICES = "appsmilessdk://";

	/**
	 * Parse an appsmilessdk url and call the matching SDK method
	 * 
	 * @param view
	 * @param url
	 * @return true if the url uses the appsmilessdk scheme, false otherwise
	 */
	public static boolean handleUrlSchemeAppsmiles(final WebView view,
			final String url) {
		// A false result tells the caller the URL is not meant for the SDK.
		if (url == null || !url.startsWith(URL_APMSERVICES)) {
			return false;
		}
		ApmUtils.logDebug("call JavascriptInterface:appsmilessdk");

		try {
			String[] split = url.split("/");
			if (split.length > 1) {
				if (split.length > 3 && split[2].equals("triggerAction")) {
					ApmUtils.logDebug("call JavascriptInterface:appsmilessdk://triggerAction");
					String action = split[3];
					APMServicesCore.getInstance().triggerAction(action);
				} else if (split[2].equals("triggerAuto")) {
					ApmUtils.logDebug("call JavascriptInterface:appsmilessdk://triggerAuto");
					APMServicesCore.getInstance().triggerAuto();
				} else if (split.length > 3 && split[2].equals("addActions")) {
					ApmUtils.logDebug("call JavascriptInterface:appsmilessdk://addActions");
					String jsonArray = split[3];
					if (jsonArray != null) {
						// The segment must be a percent-encoded JSON object, since a raw slash
						// would end it early; parseActions turns it into actions that are
						// registered one by one.
						jsonArray = Uri.decode(jsonArray);
						ArrayList<APMAction> arrayActions = ApmUtils
								.parseActions(new JSONObject(jsonArray));
						if (arrayActions != null) {
							for (int i = 0; i < arrayActions.size(); i++) {
								APMServicesCore.getInstance()
										.registerAction(arrayActions.get(i));
							}
						}
					}
				} else if (split.length > 3 && split[2].equals("selectClassID")) {
					ApmUtils.logDebug("call JavascriptInterface:appsmilessdk://selectClassID");
					String classID = split[3];
					APMServicesCore.getInstance().selectClassID(classID);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}
}
