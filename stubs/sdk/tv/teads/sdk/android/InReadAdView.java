package tv.teads.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the Teads SDK's InReadAdView (ad service, not served here). It never has an ad:
 * every load ends, on the main thread, with a no-fill reason to the listener, and the view stays
 * empty.
 */
public class InReadAdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int pid;
    private TeadsListener listener;
    private ViewGroup adContainerView;

    public InReadAdView(Context context) {
        super(context);
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setListener(TeadsListener listener) {
        this.listener = listener;
    }

    public void setAdContainerView(ViewGroup adContainerView) {
        this.adContainerView = adContainerView;
    }

    public void load(AdSettings settings) {
        Log.i("Teads", "in-read pid " + pid + " " + settings + ": no fill");
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(new AdFailedReason(AdFailedReason.NO_FILL, "No ad available"));
            }
        });
    }

    /**
     * Drops the pending answer and the listener.
     */
    public void clean() {
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
        adContainerView = null;
    }
}
