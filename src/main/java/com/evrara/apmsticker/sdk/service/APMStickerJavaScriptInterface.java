package com.evrara.apmsticker.sdk.service;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.evrara.apmservices.model.APMAction;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.utils.Logger2;
import com.evrara.apmsticker.sdk.StickerManager;

import java.util.ArrayList;

import org.json.JSONObject;

public final class APMStickerJavaScriptInterface {

    /**
     * Returns true whenever the URL starts with the scheme, even when the command is unknown or its
     * handling throws. Returns false if the API version check fails, or the URL is null or does not
     * start with the scheme.
     */
    public static boolean handleUrlSchemeAppsmiles(final Activity context,
                                                    final WebView webView,
                                                    String url) {

        // The API check runs before the scheme test, so on a platform that fails it even an
        // appsmilessdk URL is reported as not handled.
        if (!StickerManager.isVersionApiEnough()){
            return false;
        }
        if (url != null && url.startsWith("appsmilessdk://")){

            Logger2.logDebug("call JavascriptInterface:appsmilessdk");
            try {
                String[] urlParts = url.split("/");

                if (urlParts.length > 1) {
                    if (urlParts[2].equals("triggerAction") && urlParts.length > 3) {
                        Logger2.logDebug("call JavascriptInterface:appsmilessdk://triggerAction");

                        String action = urlParts[3];
                        StickerManager.sharedInstancePrivate().triggerAction(context, action);
                    } else if (urlParts[2].equals("triggerAuto")) {
                        Logger2.logDebug("call JavascriptInterface:appsmilessdk://triggerAuto");

                        StickerManager.sharedInstancePrivate().triggerAuto();
                    } else if (urlParts[2].equals("addActions") && urlParts.length > 3) {
                        Logger2.logDebug("call JavascriptInterface:appsmilessdk://addActions");

                        // The JSON travels as one path segment, so any "/" inside it must be
                        // percent-encoded or the split above would cut it; Uri.decode restores the
                        // text before parsing.
                        String jsonStr = urlParts[3];
                        if (jsonStr != null) {
                            jsonStr = Uri.decode(jsonStr);
                            JSONObject obj = new JSONObject(jsonStr);
                            // Each parsed action is registered separately with the activity
                            // context; a null list registers nothing.
                            ArrayList<APMAction> actions = ApmUtils.parseActions(obj);
                            if (actions != null) {
                                for (int i = 0; i < actions.size(); i++) {
                                    StickerManager.sharedInstancePrivate().registerAction(context, actions.get(i));
                                }
                            }
                        }
                    } else if (urlParts[2].equals("selectClassID") && urlParts.length > 3) {
                        ApmUtils.logDebug("call JavascriptInterface:appsmilessdk://selectClassID");

                        String classID = urlParts[3];
                        StickerManager.sharedInstancePrivate().selectClassID(classID);
                    }
                }
            } catch (Exception e) {e.printStackTrace();}
            return true;
        }
        return false;
    }
}
