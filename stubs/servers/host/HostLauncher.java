package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Starts the program here, where Robolectric is the host (no device): starts the server
 * stand-ins, launches one activity, idles the main looper while network replies arrive (giving
 * real time as well), follows each activity the code starts (handing a result back to the one
 * that asked for it), then prints the texts on screen of the top activity (and of a shown dialog)
 * and saves PNGs of them under target/screens/. Windows are focused as on a device; a TV runs out
 * of touch mode.
 *
 * Run: mvn test -Dtest=HostLauncher [-Dlaunch=activity class] [-Dkind=phone|tablet|tv]
 * Options: -Ddata=URI (intent data, e.g. a deep link), -Dclick="Text,id:view_id,…" (each done
 * in order once it shows, newest dialog first, and no sooner than a second after the previous
 * one or the last new screen: "Text" or "id:name" is tapped, "id:name=text" typed into that
 * field, "ime:name=text" typed and the field's keyboard action (its imeOptions) pressed,
 * "key:NAME" presses KeyEvent.KEYCODE_NAME on the top activity), -Dwait=seconds (cap, default 20),
 * -Dquiet=seconds (stop after this long with no request, activity or tap; default 3),
 * -Dqualifiers=… (instead of the kind's), -Dlog=true (the Android log on stdout),
 * -Dscreens=dir (default target/screens), -Dapplication=class (instead of the manifest's, e.g.
 * android.app.Application for a library's example activity).
 * This class is no test: its name does not match the test patterns, surefire runs it only when
 * named with -Dtest.
 */
@RunWith(HostLauncher.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostLauncher {

    static final String KIND = System.getProperty("kind", "phone");

    /** The device kind becomes the qualifiers of the global config, so the app starts on it. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass, defaultInjector().bind(GlobalConfigProvider.class, Runner::globalConfig).build());
        }

        @SuppressWarnings("unchecked")
        static Config globalConfig() {
            Config.Builder b = new Config.Builder().setQualifiers(qualifiers());
            String app = System.getProperty("application");
            if (app != null && !app.isEmpty()) {
                try {
                    b.setApplication((Class<? extends Application>) Class.forName(app));
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(app, e);
                }
            }
            return b.build();
        }
    }

    static String qualifiers() {
        String q = System.getProperty("qualifiers");
        if (q != null && !q.isEmpty()) {
            return q;
        }
        switch (KIND) {
            case "tablet":
                return "sw800dp-w1280dp-h800dp-land";
            case "tv":
                return "w960dp-h540dp-land-television";
            default:
                return "w360dp-h640dp-port";
        }
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new HashMap<>();
    private final List<String> clicks = new ArrayList<>();
    /** The looper clock at the last new screen or click: the next click waits a second after it. */
    private long lastStep;
    /** How many of each stand-in's received requests are printed. */
    private int contentPrinted;
    private int loyaltyPrinted;
    private ContentServer content;
    private LoyaltyServer loyalty;

    @Test
    public void launch() throws Exception {
        String launch = System.getProperty("launch", "tv".equals(KIND)
                ? "redshift.closer.activities.AndroidTvActivity" : "redshift.closer.activities.LauncherActivity");
        long cap = Long.getLong("wait", 20) * 1000;
        long quiet = Long.getLong("quiet", 3) * 1000;
        String click = System.getProperty("click", "");
        if (!click.isEmpty()) {
            clicks.addAll(Arrays.asList(click.split(",")));
        }
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        startServers();
        try {
            System.out.println("[host] kind " + KIND + " (" + qualifiers() + "), launching " + launch + (clicks.isEmpty() ? "" : ", clicks " + clicks));
            Application app = RuntimeEnvironment.getApplication();
            if ("tv".equals(KIND)) {
                InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            }
            Intent intent = new Intent(app, Class.forName(launch));
            String data = System.getProperty("data");
            if (data != null && !data.isEmpty()) {
                intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
            }
            follow(intent, -1);

            long start = System.currentTimeMillis();
            long lastChange = start;
            int toasts = 0;
            Set<Dialog> dialogs = new HashSet<>();
            while (System.currentTimeMillis() - start < cap && !stack.isEmpty()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                boolean changed = false;
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    // the same start with its request code: each start is kept in both lists
                    ShadowActivity.IntentForResult forResult = shadowOf(top().get()).getNextStartedActivityForResult();
                    changed |= follow(next, forResult.requestCode);
                }
                changed |= dropFinished();
                changed |= clickNext();
                changed |= printReceived();
                for (Dialog d : shownDialogs()) {
                    if (dialogs.add(d)) {
                        System.out.println("[host] dialog: " + String.join(" · ", texts(d.getWindow().getDecorView(), new ArrayList<String>())));
                        changed = true;
                    }
                }
                if (ShadowToast.shownToastCount() != toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("[host] toast: " + ShadowToast.getTextOfLatestToast());
                    changed = true;
                }
                if (changed) {
                    lastChange = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastChange > quiet) {
                    break;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            report();
        } finally {
            stopServers();
        }
    }

    private void startServers() throws Exception {
        try {
            content = ContentServer.start();
        } catch (java.net.BindException e) {
            System.out.println("[host] port 80 busy, using the content server already running there");
        }
        loyalty = LoyaltyServer.start();
        System.setProperty("loyalty.baseUrl", loyalty.baseUrl());
    }

    private void stopServers() throws Exception {
        printReceived();
        if (content != null) {
            content.stop();
        }
        if (loyalty != null) {
            loyalty.stop();
        }
    }

    /** Prints the requests the server stand-ins received since the last call; true if there were any. */
    private boolean printReceived() {
        List<String> c = content != null ? content.received() : Collections.<String>emptyList();
        List<String> l = loyalty != null ? loyalty.received() : Collections.<String>emptyList();
        boolean any = contentPrinted < c.size() || loyaltyPrinted < l.size();
        for (; contentPrinted < c.size(); contentPrinted++) {
            System.out.println("[content] " + c.get(contentPrinted));
        }
        for (; loyaltyPrinted < l.size(); loyaltyPrinted++) {
            System.out.println("[loyalty] " + l.get(loyaltyPrinted));
        }
        return any;
    }

    /**
     * Builds and shows the activity the intent names, focused; the one below is paused and stopped.
     * A request code of 0 or more is kept, so its result goes back to the one below.
     */
    @SuppressWarnings("unchecked")
    private boolean follow(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            System.out.println("[host] started, not followed (no activity here): " + intent);
            return true;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("[host] started, not followed (no class): " + intent);
            return true;
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = top();
            if (!below.get().isFinishing()) {
                below.windowFocusChanged(false).pause().stop();
            }
        }
        System.out.println("[host] -> " + cls.getName() + (intent.getData() != null ? " " + intent.getData() : ""));
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.setup().windowFocusChanged(true);
        if (requestCode >= 0) {
            requestCodes.put(c, requestCode);
        }
        lastStep = SystemClock.uptimeMillis();
        return true;
    }

    /** Destroys finished activities; the one that comes back on top is resumed. */
    private boolean dropFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                try {
                    if (wasTop) {
                        c.pause().stop();
                    }
                    c.destroy();
                } catch (RuntimeException e) {
                    System.out.println("[host] closing " + c.get().getClass().getName() + ": " + e);
                }
                stack.remove(i);
                changed = true;
                Integer requestCode = requestCodes.remove(c);
                if (wasTop && !stack.isEmpty()) {
                    System.out.println("[host] back to " + top().get().getClass().getName());
                    top().start();
                    if (requestCode != null) {
                        ShadowActivity finished = shadowOf(c.get());
                        shadowOf(top().get()).callOnActivityResult(requestCode, finished.getResultCode(), finished.getResultIntent());
                    }
                    top().resume().windowFocusChanged(true);
                    lastStep = SystemClock.uptimeMillis();
                }
            }
        }
        return changed;
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /**
     * Does the next -Dclick entry once its view is shown, a second after the last step at the
     * soonest (a person's pace): taps "text" or "id:name", types "id:name=text" (and presses the
     * field's keyboard action for "ime:name=text"), presses "key:NAME" on the top activity.
     */
    private boolean clickNext() throws ReflectiveOperationException {
        if (clicks.isEmpty() || SystemClock.uptimeMillis() - lastStep < 1000) {
            return false;
        }
        String entry = clicks.get(0).trim();
        if (entry.startsWith("key:")) {
            int code = KeyEvent.class.getField("KEYCODE_" + entry.substring(4)).getInt(null);
            clicks.remove(0);
            System.out.println("[host] key " + entry.substring(4));
            // through the window's input stages, which also move the focus as a device does
            android.view.ViewRootImpl root = top().get().getWindow().getDecorView().getViewRootImpl();
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            lastStep = SystemClock.uptimeMillis();
            return true;
        }
        boolean ime = entry.startsWith("ime:");
        int typed = entry.indexOf('=');
        boolean typing = ime || entry.startsWith("id:") && typed > 3;
        String target = typing ? "id:" + entry.substring(ime ? 4 : 3, typed) : entry;
        List<View> roots = roots();
        Collections.reverse(roots);
        // the newest dialog first: it covers what is below it
        for (View root : roots) {
            View v = find(root, target);
            if (v != null) {
                clicks.remove(0);
                System.out.println("[host] " + (typing ? "type " : "click ") + entry + (v.isEnabled() ? "" : " (disabled)"));
                if (!typing) {
                    tap(root, v);
                } else {
                    TextView field = (TextView) v;
                    field.requestFocus();
                    field.setText(entry.substring(typed + 1));
                    if (ime) {
                        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                        field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                    }
                }
                lastStep = SystemClock.uptimeMillis();
                return true;
            }
        }
        return false;
    }

    /** A finger down and up on the middle of the view, dispatched from its window's root. */
    private static void tap(View root, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private View find(View v, String target) {
        if (!v.isShown()) {
            return null;
        }
        if (target.startsWith("id:")) {
            if (target.substring(3).equals(idName(v))) {
                return v;
            }
        } else if (v instanceof TextView && target.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), target);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The top activity's window, then each dialog still showing (newest last). */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (!stack.isEmpty()) {
            roots.add(top().get().getWindow().getDecorView());
        }
        for (Dialog d : shownDialogs()) {
            roots.add(d.getWindow().getDecorView());
        }
        return roots;
    }

    private static List<Dialog> shownDialogs() {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                out.add(d);
            }
        }
        return out;
    }

    private void report() throws Exception {
        if (!Boolean.getBoolean("log")) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.type >= android.util.Log.WARN) {
                    System.out.println("[log] " + (item.type == android.util.Log.WARN ? "W/" : "E/") + item.tag + ": " + item.msg
                            + (item.throwable != null ? " " + item.throwable : ""));
                }
            }
        }
        if (stack.isEmpty()) {
            System.out.println("[host] no activity left open");
            return;
        }
        Activity a = top().get();
        String name = a.getClass().getSimpleName();
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        System.out.println("[host] top activity: " + a.getClass().getName());
        View decor = a.getWindow().getDecorView();
        // drawn first: a pager's scroll moves only as it is drawn
        save(decor, new File(dir, KIND + "-" + name + ".png"));
        printTexts(decor);
        int n = 0;
        for (Dialog d : shownDialogs()) {
            n++;
            System.out.println("[host] dialog " + n + ": " + d.getClass().getName());
            View v = d.getWindow().getDecorView();
            save(v, new File(dir, KIND + "-" + name + "-dialog" + n + ".png"));
            printTexts(v);
        }
    }

    /** Texts of the views on screen (not those scrolled out or on other pages of a pager). */
    private static List<String> texts(View v, List<String> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return out;
        }
        if (v instanceof VideoView) {
            out.add("[video] " + shadowOf((VideoView) v).getVideoURIString());
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if ((t == null || t.length() == 0) && v instanceof EditText && ((EditText) v).getHint() != null) {
                t = "(" + ((EditText) v).getHint() + ")";
            }
            if (t != null && t.toString().trim().length() > 0) {
                String id = idName(v);
                out.add((id != null ? "[" + id + "] " : "") + t.toString().trim().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
        return out;
    }

    private static void printTexts(View v) {
        for (String line : texts(v, new ArrayList<String>())) {
            System.out.println("  " + line);
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() == 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void save(View v, File file) throws Exception {
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            System.out.println("[host] not laid out, no picture: " + file);
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // A first draw starts the cross-fades (their clock starts when first drawn); the second,
        // a second later, shows where they end.
        v.draw(new Canvas(bmp));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bmp.eraseColor(0);
        v.draw(new Canvas(bmp));
        try (OutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[host] saved " + file.getAbsolutePath());
    }
}
