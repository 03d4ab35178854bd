/*
 * Loads four HTML templates from the app's assets and keeps them in a singleton that is created on
 * the first getInstance call. loadHtml fills only the fields that are still null, so a template
 * that failed to load, and so stayed null, is tried again on a later loadHtml call.
 * loadAssetTextAsString reads an asset into a String and logs errors instead of throwing them.
 */
package redshift.closer.tools;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HtmlFormat {

    public static final String LOG_TAG = HtmlFormat.class.getSimpleName();
    private static HtmlFormat mInstance = null;

    public String mHtml;
    public String mHtmlVideo;
    public String mHtmlInfosPublishers;
    public String mHtmlRGPD;

    /**
     * The Context passed on the first call builds the instance, and later calls ignore their
     * argument.
     */
    public static HtmlFormat getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HtmlFormat(context);
        }
        return mInstance;
    }

    public HtmlFormat(Context context) {
        loadHtml(context);
    }

    /**
     * Returns null when the asset cannot be opened or read, and callers use that null as "not
     * loaded".
     */
    public static String loadAssetTextAsString(Context context, String name) {
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream is = context.getAssets().open(name);
            in = new BufferedReader(new InputStreamReader(is));
            String line;
            // The newline is added only between lines, so a trailing newline in the asset is
            // dropped: "a\nb\n" comes back as "a\nb".
            boolean isFirst = true;
            while ((line = in.readLine()) != null) {
                if (isFirst)
                    isFirst = false;
                else
                    buf.append('\n');
                buf.append(line);
            }
            return buf.toString();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error opening asset " + name);
        } finally {
            // The reader is closed whether reading succeeded or not, and a failure while closing
            // is only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Error closing asset " + name);
                }
            }
        }

        return null;
    }

    public void loadHtml(Context context) {
        if (mHtml == null) {
            mHtml = HtmlFormat.loadAssetTextAsString(context, "article.html");
        }
        if (mHtmlVideo == null) {
            mHtmlVideo = HtmlFormat.loadAssetTextAsString(context, "article_video.html");
        }
        if (mHtmlInfosPublishers == null) {
            mHtmlInfosPublishers = HtmlFormat.loadAssetTextAsString(context, "infospublishers.html");
        }
        if (mHtmlRGPD == null) {
            mHtmlRGPD = HtmlFormat.loadAssetTextAsString(context, "rgpd.html");
        }
    }

}
