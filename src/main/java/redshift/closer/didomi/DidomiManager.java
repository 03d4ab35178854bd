/*
 * Lazily created singleton that starts the Didomi consent SDK and copies the user's Google vendor
 * consent into Firebase Analytics consent settings. initDidomi must run first. It initializes the
 * SDK, registers a ready callback that calls the listener's onInit, and adds an event listener.
 * That listener pushes consent to Firebase on every consent change and asks the listener for fresh
 * data when the notice is hidden. showNotice and showPreferences then attach the consent UI to a
 * given activity.
 */
package redshift.closer.didomi;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DidomiManager {
    public static final String PREF_FIRST_CALL_DIDOMI = "PREF_FIRST_CALL_DIDOMI";
    private static final String LOG_TAG = DidomiManager.class.getSimpleName();
    private static DidomiManager mInstance = null;
    private List<BaseCustomSDK> mCustomSDKs = new ArrayList<>();

    private DidomiManager() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static DidomiManager getInstance() {
        if (mInstance == null) {
            mInstance = new DidomiManager();
        }

        return mInstance;
    }

    public void initDidomi(Application application, InitDidomiListener initDidomiListener) {
        try {
            // initialize runs before onReady and addEventListener so both register on an
            // initialized SDK. If any of these steps throws, the catch only logs it, so onInit may
            // never be called.
            getDidomiInstance().initialize(application, new DidomiInitializeParameters("YOUR_DIDOMI_API_KEY", null, null, null, false, null, null));
            Didomi.getInstance().onReady(() -> {
                Log.d(LOG_TAG, "initDidomi - onReady");
                initDidomiListener.onInit();
            });

            getDidomiInstance().addEventListener(new EventListener() {
                @Override
                public void consentChanged(@NonNull ConsentChangedEvent event) {
                    // Each consent change re-reads the user status and rewrites Firebase consent,
                    // so Firebase follows the latest choice.
                    updateFirebaseConsent(application.getApplicationContext());
                }

                @Override
                public void showNotice(@NonNull ShowNoticeEvent event) {
                }

                @Override
                public void hideNotice(@NonNull HideNoticeEvent event) {
                    // refresh data
                    initDidomiListener.getDatas();
                }
            });
        } catch (Exception exc) {
            Log.d(LOG_TAG, "initDidomi - Exception : " + exc.getMessage());
            exc.printStackTrace();
        }
    }

    /**
     * Both analytics storage and ad storage are granted only when the enabled consent vendors
     * contain "google"; otherwise both are denied. For example, enabled {"google", "ogury"} sets
     * both to GRANTED, and {"ogury"} sets both to DENIED. The EnumMap holds exactly these two
     * consent types.
     */
    private void updateFirebaseConsent(Context context) {
        try {
            Set<String> enabledGoogleVendors = Didomi.getInstance().getUserStatus().getVendors().getConsent().getEnabled();
            FirebaseAnalytics.ConsentStatus analyticsStorage = enabledGoogleVendors.contains("google") ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
            FirebaseAnalytics.ConsentStatus adsStorage = enabledGoogleVendors.contains("google") ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> map = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            map.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, analyticsStorage);
            map.put(FirebaseAnalytics.ConsentType.AD_STORAGE, adsStorage);
            FirebaseAnalytics.getInstance(context).setConsent(map);
        } catch (DidomiNotReadyException e) {
            // A not-ready SDK is rethrown unchecked, so the failure surfaces from the
            // consent-change callback instead of being ignored.
            throw new RuntimeException(e);
        }
    }

    private Didomi getDidomiInstance() {
        return Didomi.getInstance();
    }

    /**
     * Only binds the Didomi UI to the activity through setupUI; it makes no other call.
     */
    public void showNotice(AppCompatActivity activity) {
        getDidomiInstance().setupUI(activity);
    }

    /**
     * setupUI runs before showPreferences so the preferences screen has an activity to attach to.
     * If the SDK is not ready, the exception is only printed and no screen opens.
     */
    public void showPreferences(AppCompatActivity activity) {
        getDidomiInstance().setupUI(activity);
        try {
            getDidomiInstance().showPreferences(activity);
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    /**
     * onInit fires when Didomi reports it is ready. getDatas fires each time the consent notice is
     * hidden, so the caller can reload its content.
     */
    public interface InitDidomiListener {
        void onInit();

        void getDatas();
    }
}
