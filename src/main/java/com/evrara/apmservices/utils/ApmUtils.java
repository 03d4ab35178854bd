/*
 * Static helpers that share two pieces of state. FILE_LOCK serialises the internal-file read,
 * write and delete helpers, so among them a read never overlaps a write. TYPEFACES keeps one
 * Typeface per raw resource id and never drops an entry. Debug logging goes through logMessage,
 * which prints only while ModeFlags reports active. isSandbox and isNetworkAvailable read the
 * APMServicesCore singleton at call time; when the core has nothing to go on, they fall back to
 * false and true respectively.
 */
package com.evrara.apmservices.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.model.APMAction;
import com.evrara.apmservices.sdk.APMServicesCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the services layer and of the sticker UI: logging, dates, files, network state,
 * views and bitmaps.
 */
public class ApmUtils {

    /**
     * Log tag for logMessage and for the file and font warnings; the Log.w calls in this class
     * bypass the ModeFlags gate.
     */
    private static final String TAG = "APMServices";
    /**
     * Held by readObjectFromFile, writeObjectToFile and deleteInternalFile, so no two of them run
     * on a file at the same time.
     */
    private static final Object FILE_LOCK = new Object();
    /**
     * Typeface cache keyed by raw resource id, which also serves as getTypeface's lock; a failed
     * load is stored as Typeface.DEFAULT, so the failure is not retried.
     */
    private static final HashMap<Integer, Typeface> TYPEFACES = new HashMap<Integer, Typeface>();

    // region logging (gated by ModeFlags, like the sticker's Logger2)

    public static void logDebug(String message) {
        logMessage(message, Log.DEBUG);
    }

    /**
     * @param priority a android.util.Log priority (Log.INFO, Log.WARN, Log.ERROR...)
     */
    public static void logMessage(String message, int priority) {
        // While ModeFlags is inactive the message is dropped, not buffered, so it cannot be shown
        // later.
        if (ModeFlags.getInstance().isActive()) {
            Log.println(priority, TAG, message == null ? "null" : message);
        }
    }

    /**
     * True when the core points at the sandbox API.
     */
    public static boolean isSandbox() {
        APMServicesCore core = APMServicesCore.getInstance();
        // A plain equals against the sandbox constant, so a URL that differs only by case or a
        // trailing slash counts as not sandbox; a missing core or base URL also gives false.
        return core != null && core.getBaseUrl() != null && core.getBaseUrl().equals(APMServicesConfig.APM_URL_API_SANDBOX);
    }

    // endregion

    // region dates, strings, json

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        // A new SimpleDateFormat per call avoids sharing one across threads, which that class does
        // not support; Locale.US keeps month names and digits independent of the device locale.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * @return the date, or null when the text is null or does not match the pattern
     */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Strict parsing: an impossible day such as the 30th of February yields null instead
            // of rolling into the next month.
            format.setLenient(false);
            // DateFormat.parse ignores trailing text after a match, so only a bad start or an
            // invalid field gives null.
            return format.parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isValidEmail(String email) {
        // Matches the whole string against Android's EMAIL_ADDRESS pattern; null gives false
        // without touching the matcher.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Top-level keys and values of a JSON object (values as org.json gives them).
     */
    public static HashMap jsonToMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values keep their org.json types: nested objects and arrays stay JSONObject and
            // JSONArray, and a JSON null becomes JSONObject.NULL, not Java null.
            map.put(key, json.get(key));
        }
        return map;
    }

    /**
     * Actions sent by a web page: {"actions":[action,...]} or a single action, where an action
     * is {"classID":"...","actionName":"...","tags":[{"tagID":"...","tagLabel":"..."},...]}.
     */
    public static ArrayList<APMAction> parseActions(JSONObject json) {
        ArrayList<APMAction> actions = new ArrayList<APMAction>();
        // Null input gives an empty list; the result is never null.
        if (json == null) {
            return actions;
        }
        // optJSONArray returns null both when "actions" is absent and when it is not an array, and
        // in either case the object itself is treated as the single action.
        JSONArray array = json.optJSONArray("actions");
        if (array == null) {
            array = new JSONArray().put(json);
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Array entries that are not objects are skipped without notice.
            if (item == null) {
                continue;
            }
            // optString with a null fallback leaves a missing class id or action name null;
            // isValid is not called here, so such an action is still added to the list.
            APMAction action = new APMAction(item.optString("classID", null), item.optString("actionName", null));
            JSONArray tags = item.optJSONArray("tags");
            if (tags != null) {
                for (int j = 0; j < tags.length(); j++) {
                    JSONObject tag = tags.optJSONObject(j);
                    if (tag != null) {
                        // A tag without a label is stored under a null key, and a repeated label
                        // replaces the earlier tag id in APMAction's map.
                        action.addTag(tag.optString("tagID", null), tag.optString("tagLabel", null));
                    }
                }
            }
            actions.add(action);
        }
        // Example: {"classID":"c","actionName":"a","tags":[]} gives one action with no tags, which
        // isValid would reject.
        return actions;
    }

    // endregion

    // region device, intents, files

    public static String getLanguageCode(Context context) {
        // A null context gives null, as does a configuration with no locale.
        if (context == null) {
            return null;
        }
        // getLanguage returns the locale's language code only, without the country, e.g. "fr".
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null ? locale.getLanguage() : null;
    }

    /**
     * Network state of the core's context; true when it cannot be known.
     */
    public static boolean isNetworkAvailable() {
        APMServicesCore core = APMServicesCore.getInstance();
        Context context = core != null ? core.getContext() : null;
        if (context == null) {
            // Without a core or context the answer is true, as it is when the lookup throws below,
            // so this check only reports no network when the system says so.
            return true;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network gives false, and so does an active network that is not yet
            // connected.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        // Flags 0 lists matching activities; an empty list means startActivity with this intent
        // would throw ActivityNotFoundException.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isAction(Intent intent, String action) {
        // The comparison is written action.equals(intent.getAction()), so an intent with no action
        // gives false instead of throwing.
        return intent != null && action != null && action.equals(intent.getAction());
    }

    /**
     * Whether the device is interactive (screen on); PowerManager.isInteractive needs API 20.
     */
    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    /**
     * Name of the first account that is an e-mail address, or null (needs GET_ACCOUNTS).
     */
    public static String getAccountName(Context context) {
        try {
            // Accounts are checked in the order AccountManager returns them; the first whose name
            // passes isValidEmail is returned.
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (isValidEmail(account.name)) {
                    return account.name;
                }
            }
        } catch (Exception e) {
            logDebug("getAccountName : " + e);
        }
        return null;
    }

    /**
     * Reads an object serialized to an internal file; null when the file is absent or unreadable.
     */
    public static Object readObjectFromFile(Context context, String fileName) {
        synchronized (FILE_LOCK) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(context.openFileInput(fileName));
                // Returns the object as serialized, for the caller to cast; a class whose
                // serialized form no longer matches falls into the generic catch and reads as
                // null.
                return in.readObject();
            } catch (FileNotFoundException e) {
                // An absent file is the normal empty case and is not logged.
                return null;
            } catch (Exception e) {
                // Log.w is not gated by ModeFlags, so an unreadable file is reported in any mode.
                Log.w(TAG, "unreadable file " + fileName + " : " + e);
                return null;
            } finally {
                try {
                    // Closing the object stream also closes the file stream it wraps; close errors
                    // are ignored.
                    if (in != null) in.close();
                } catch (Exception e) {}
            }
        }
    }

    /**
     * The object graph must be Serializable; any failure is only logged and the method returns
     * normally.
     */
    public static void writeObjectToFile(Context context, String fileName, Object object, int mode) {
        synchronized (FILE_LOCK) {
            ObjectOutputStream out = null;
            try {
                // mode goes straight to openFileOutput, so Context.MODE_PRIVATE replaces the
                // file's previous contents.
                out = new ObjectOutputStream(context.openFileOutput(fileName, mode));
                out.writeObject(object);
            } catch (Exception e) {
                Log.w(TAG, "cannot write file " + fileName + " : " + e);
            } finally {
                try {
                    if (out != null) out.close();
                } catch (Exception e) {}
            }
        }
    }

    public static void deleteInternalFile(Context context, String fileName) {
        synchronized (FILE_LOCK) {
            // Deleting an absent file just returns false, which is ignored here.
            context.deleteFile(fileName);
        }
    }

    /**
     * Copy a text into system clipboard
     * @param context the Context
     * @param text the text to copy
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text serves as both the clip label and its content.
        ClipData clip = ClipData.newPlainText(text, text);
        // Replaces whatever the clipboard held before.
        clipboard.setPrimaryClip(clip);
    }

    // endregion

    // region views

    /**
     * Define custom transition of activity (right after startActivity or finish; 0 disables it)
     */
    public static void overrideTransition(Activity activity, int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * The font named by the attribute: a raw font resource, or an asset path.
     */
    public static void applyFontFromAttributes(TextView view, Context context, AttributeSet attrs, int[] styleable, int index) {
        if (attrs == null) {
            // Without attributes nothing is read, and the view keeps its current font.
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, styleable);
        try {
            TypedValue value = array.peekValue(index);
            if (value == null) {
                return;
            }
            Typeface typeface = null;
            // A reference, or any value carrying a resource id, is loaded through getTypeface as a
            // raw font file; only a plain string is taken as a path inside the assets folder.
            if (value.type == TypedValue.TYPE_REFERENCE || value.resourceId != 0) {
                typeface = getTypeface(context, value.resourceId);
            } else if (value.string != null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), value.string.toString());
                } catch (Exception e) {
                    // A missing asset leaves typeface null, and applyTypeface then changes
                    // nothing.
                    logDebug("font not found : " + value.string);
                }
            }
            applyTypeface(view, typeface);
        } finally {
            // The TypedArray is recycled on every exit, including the early return when the
            // attribute is absent.
            array.recycle();
        }
    }

    public static void applyTypeface(TextView view, Typeface typeface) {
        if (view != null && typeface != null) {
            view.setTypeface(typeface);
        }
    }

    /**
     * Typeface of a raw TTF resource, copied once to the cache folder; kept per resource id.
     * Typeface.DEFAULT when it cannot be read.
     */
    public static Typeface getTypeface(Context context, int rawResId) {
        // The lookup and the load both run under the cache lock, so two threads asking for the
        // same id load the font once.
        synchronized (TYPEFACES) {
            Typeface cached = TYPEFACES.get(rawResId);
            if (cached != null) {
                return cached;
            }
            Typeface typeface = Typeface.DEFAULT;
            try {
                // The copy is named after the resource id and reused whenever it already exists,
                // including across process restarts; it is not compared with the resource again.
                File file = new File(context.getCacheDir(), "apm_font_" + rawResId + ".ttf");
                if (!file.exists()) {
                    InputStream in = context.getResources().openRawResource(rawResId);
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.close();
                    in.close();
                }
                // createFromFile needs a real file path, which is why the raw resource is copied
                // out first.
                typeface = Typeface.createFromFile(file);
            } catch (Exception e) {
                Log.w(TAG, "font " + rawResId + " : " + e);
            }
            // Failures are cached as well, as Typeface.DEFAULT, so a bad resource is attempted
            // once per process.
            TYPEFACES.put(rawResId, typeface);
            return typeface;
        }
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width and height in pixels from the resources' display metrics, which follow the current
        // orientation.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getStatusBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        // Looks up the framework's status_bar_height dimension by name; getIdentifier returns 0
        // when it does not exist, and the height is then 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Flag 0 hides the keyboard unconditionally; the view only supplies the window token,
            // so any attached view in that window works.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The row view showing the adapter position, or null when it is scrolled out.
     */
    public static View getVisibleChild(AdapterView parent, int position) {
        if (parent == null) {
            return null;
        }
        // Adapter positions map to child indexes by subtracting the first visible position: with
        // rows 10 to 15 on screen, position 12 is child 2 and position 9 gives null.
        int index = position - parent.getFirstVisiblePosition();
        if (index < 0 || index >= parent.getChildCount()) {
            return null;
        }
        return parent.getChildAt(index);
    }

    /**
     * Scroll bars 3 dp wide and no over-scroll glow, for the root and its scrolling content.
     */
    public static void styleScrollBars(Context context, View root, int thumbColor, int trackColor) {
        if (root == null) {
            return;
        }
        // Converts dp to pixels and truncates: 3 dp at density 2.75 gives 8.25, so 8 px.
        root.setScrollBarSize((int) (3 * context.getResources().getDisplayMetrics().density));
        // OVER_SCROLL_NEVER removes the edge effect when scrolling past either end.
        root.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The thumb and track drawable setters exist from API 29 only; older versions keep the
        // default scroll bar look.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            root.setVerticalScrollbarThumbDrawable(new ColorDrawable(thumbColor));
            // The track uses trackColor at alpha 40 out of 255, about 16 percent opacity.
            root.setVerticalScrollbarTrackDrawable(new ColorDrawable(withAlpha(trackColor, 40)));
        }
    }

    public static void styleListView(Context context, AbsListView list, int dividerColor, int thumbColor, int trackColor, int dividerPx, boolean dividers) {
        if (list == null) {
            return;
        }
        styleScrollBars(context, list, thumbColor, trackColor);
        // A transparent selector hides the pressed and focused row highlight.
        list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Dividers exist only on ListView; other AbsListView types get only the scroll bar and
        // selector styling.
        if (list instanceof android.widget.ListView) {
            android.widget.ListView listView = (android.widget.ListView) list;
            if (dividers) {
                listView.setDivider(new ColorDrawable(dividerColor));
                listView.setDividerHeight(dividerPx);
            } else {
                // Without dividers both the drawable and the height are cleared, so rows sit edge
                // to edge.
                listView.setDivider(null);
                listView.setDividerHeight(0);
            }
        }
    }

    /**
     * Background with a stroke and the four corner radii top-left, top-right, bottom-right,
     * bottom-left.
     */
    public static void setRoundedBackground(View view, int strokePx, int strokeColor, float topLeft, float topRight, float bottomRight, float bottomLeft, int backgroundColor) {
        if (view == null) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable takes eight values, an x and a y radius per corner, clockwise from
        // top-left; each corner here gets its value twice, so the corners are circular arcs.
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        drawable.setStroke(strokePx, strokeColor);
        drawable.setColor(backgroundColor);
        view.setBackground(drawable);
    }

    public static void setUniformRoundedBackground(View view, int strokePx, int strokeColor, float radius, int backgroundColor) {
        setRoundedBackground(view, strokePx, strokeColor, radius, radius, radius, radius, backgroundColor);
    }

    /**
     * The colour with its alpha replaced (0-255).
     */
    public static int withAlpha(int color, int alpha) {
        // Clears the top byte and puts the new alpha there; alpha & 0xff keeps only the low eight
        // bits, so 300 becomes 44. Example: 0xFF336699 with 40 gives 0x28336699.
        return (color & 0x00ffffff) | ((alpha & 0xff) << 24);
    }

    // endregion

    // region bitmaps

    public static Bitmap roundCorners(int radiusPx, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // An ARGB_8888 output keeps the area outside the rounded rectangle transparent; the source
        // bitmap is left as it was.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader fills the rounded shape with the source's pixels; CLAMP only matters outside
        // the bitmap, which this rectangle never reaches.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radiusPx, radiusPx, paint);
        return output;
    }

    /**
     * The bitmap turned by the given degrees; null stays null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // postRotate turns around the origin, and createBitmap then shifts the result to start at
        // 0,0; a 90 degree turn of a 100 by 40 bitmap gives 40 by 100.
        matrix.postRotate(degrees);
        // filter true smooths pixels for angles that are not multiples of 90.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Saves the bitmap where a share intent can read it and returns its URI as text (a media
     * store URI, else a file in the external cache), or null.
     */
    public static String saveBitmapAsFile(Context context, String fileName, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            // insertImage writes to the shared media store and returns the content URI as text, or
            // null when the insert fails; fileName serves as both title and description.
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, fileName, fileName);
            if (uri != null) {
                return uri;
            }
        } catch (Exception e) {
            logDebug("insertImage : " + e);
        }
        try {
            // Fallback is the external cache folder, or the internal cache when no external one is
            // available; an existing file with the same name is overwritten.
            File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            File file = new File(dir, fileName);
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // This path returns a file scheme URI as text, not a content URI.
            return Uri.fromFile(file).toString();
        } catch (Exception e) {
            Log.w(TAG, "cannot save " + fileName + " : " + e);
            return null;
        }
    }

    // endregion
}
