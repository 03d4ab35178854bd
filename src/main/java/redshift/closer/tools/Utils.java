/*
 * Static helpers used by the screens: screen orientation, intents for the browser, mail and the
 * magazine site, dp conversion, keyboard hiding, walking a view tree, text cleanup, package
 * lookups and a blurred snapshot of a window. The class keeps no state of its own; the two text
 * getters read prepared HTML strings from HtmlFormat's shared instance. getBlurView is the one
 * longer path: it draws the window into a bitmap, shrinks it by four, and runs boxBlur twice, once
 * for each axis.
 */
package redshift.closer.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.webwag.tools.videoplayer.VideoPlayer;

import java.io.Closeable;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import redshift.closer.App;
import redshift.closer.Constant;
import redshift.closer.objects.Article;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    public static final String LOG_TAG = Utils.class.getSimpleName();

    /**
     * Web site of the magazine, where the digital issue is sold.
     */
    private static final String URL_MAG_SITE = "http://www.magazine.example";

    /**
     * Phones stay in portrait; tablets follow the device.
     */
    public static void lockScreen(Activity activity) {
        if (!Constant.IS_TABLET) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity counts as destroyed, as it is after BaseFragment.onDetach clears
        // mActivity.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * "Télé" gives "Tele".
     */
    public static String removeAccent(String text) {
        // NFD splits an accented letter into its base letter plus a combining mark, and the regex
        // then deletes the marks.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public static String getUrlCoverMag() {
        return Constant.URL_MAG;
    }

    /**
     * Converts a size in dp into pixels for the current screen.
     */
    public static int dpToPx(int dp) {
        // Density is pixels per dp, and Math.round rounds halves up; for example, 15 dp at density
        // 1.5 is 22.5, which gives 23 px.
        return Math.round(dp * App.getInstance().getResources().getDisplayMetrics().density);
    }

    /**
     * Snapshot of the activity's window, scaled down by 4 and blurred with a box of the given
     * radius. A window not laid out yet (a dialog opened from onStart) gives a 1x1 empty bitmap.
     */
    public static Bitmap getBlurView(Activity activity, float radius) {
        View root = activity.getWindow().getDecorView();
        // Math.max keeps both sizes at least 1, because createBitmap throws on a zero width or
        // height, which a window that is not laid out yet reports.
        Bitmap snapshot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(snapshot));

        // A quarter of each side cuts the blur work by sixteen; for example, a 1080x1920 window
        // becomes 270x480. The floor of 1 keeps a 1x1 snapshot usable.
        int width = Math.max(1, snapshot.getWidth() / 4);
        int height = Math.max(1, snapshot.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(snapshot, width, height, true);

        // The radius is in pixels of the reduced bitmap. It is rounded and kept at least 1, so a
        // radius of 0.3 still averages a 3-pixel window.
        int r = Math.max(1, Math.round(radius));
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        small.getPixels(in, 0, width, 0, 0, width, height);
        // The first pass blurs rows and writes them transposed into out as width rows of height
        // pixels. The second pass treats those as rows, so it blurs the original columns, and it
        // transposes back into in, leaving in in normal row order for setPixels.
        boxBlur(in, out, width, height, r);
        boxBlur(out, in, height, width, r);

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(in, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * One horizontal pass of a box blur; writes the result transposed so that a second call blurs
     * the other direction.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                for (int k = -radius; k <= radius; k++) {
                    // Positions past either edge are clamped to the border pixel, which is then
                    // counted several times, so count is always 2*radius+1.
                    int xx = Math.min(width - 1, Math.max(0, x + k));
                    int c = in[y * width + xx];
                    // The unsigned shift keeps alpha in 0..255; a signed shift would make the
                    // alpha of any pixel at or above 128 negative.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    green += (c >> 8) & 0xff;
                    blue += c & 0xff;
                    count++;
                }
                // Each channel average stays within 0..255, so the shifts cannot spill into the
                // neighbouring channel.
                out[x * height + y] = ((a / count) << 24) | ((red / count) << 16) | ((green / count) << 8) | (blue / count);
            }
        }
    }

    /**
     * Opens the magazine's site, where the current issue can be bought.
     */
    public static void openMag(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_MAG_SITE));
        // NEW_TASK allows the intent to be started from a context that is not an activity, such as
        // the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isPackageExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            // Any installed version counts; only NameNotFoundException means the package is
            // absent.
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void changeImageColor(ImageView imageView, int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void sendEmail(Context context, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        // The recipient is given twice, in the mailto: URI and in EXTRA_EMAIL, and the chooser is
        // titled with the subject.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, subject));
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the result is an empty string rather than null.
            return "";
        }
    }

    public static String getInfosPublishersText(Context context) {
        return HtmlFormat.getInstance(context).mHtmlInfosPublishers;
    }

    public static String getRGPDText(Context context) {
        return HtmlFormat.getInstance(context).mHtmlRGPD;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view still supplies a window token for
            // hideSoftInputFromWindow.
            view = activity.getWindow().getDecorView();
        }
        closeKeyboard(activity, view);
    }

    public static void closeKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The view and every view below it, parents before their children.
     */
    public static List<View> getAllViews(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each child's whole subtree is added before the next sibling; for example, a
                // group A holding B (which holds C) and then D gives A, B, C, D.
                views.addAll(getAllViews(group.getChildAt(i)));
            }
        }
        return views;
    }

    public static void loadVideo(VideoPlayer player, Article.Enclosure video) {
        player.load(video.getUrlVideo());
    }

    /**
     * Audience measurement: no measurement SDK is linked, the start is only logged.
     */
    public static void launchMediametrie() {
        Log.d(LOG_TAG, "launchMediametrie");
    }

    public static String stripHtml(String html) {
        // Html.fromHtml turns tags and entities into plain text, and trim drops the line breaks
        // that block tags leave at either end.
        return Html.fromHtml(html).toString().trim();
    }

    public static void close(Closeable closeable) {
        // A null argument is skipped, and a failing close is logged rather than rethrown.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, "close", e);
            }
        }
    }
}
