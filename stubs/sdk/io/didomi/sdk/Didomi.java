package io.didomi.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;
import io.didomi.sdk.models.UserStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Didomi consent SDK (consent service, not served here): a small working consent
 * store. initialize reads the vendors from the local configuration asset (ids in app.vendors.didomi,
 * and app.vendors.custom ids as "c:<id>") and finds the stored choice in the default
 * SharedPreferences. setupUI shows the notice, a plain accept/refuse dialog, while no choice is
 * stored; showPreferences shows the same dialog. Accepting enables every configured vendor and
 * all purposes, refusing none. The choice is stored with the IAB TCF consent string that partner
 * SDKs read (IABTCF_TCString); then consentChanged and, for the notice, hideNotice go to every
 * listener added.
 */
public class Didomi {
    private static final String LOG_TAG = "Didomi";
    private static final String PREF_CONSENT_ACCEPTED = "didomi_consent_accepted";
    private static final String PREF_TC_STRING = "IABTCF_TCString";
    private static Didomi instance;

    private final List<EventListener> listeners = new ArrayList<>();
    private final List<DidomiCallable> readyCallables = new ArrayList<>();
    private final Set<String> vendors = new LinkedHashSet<>();
    private Application application;
    private SharedPreferences prefs;
    private boolean ready;
    private AlertDialog dialog;

    public static synchronized Didomi getInstance() {
        if (instance == null) {
            instance = new Didomi();
        }
        return instance;
    }

    /**
     * Only the first call of an application reads the configuration; later calls change nothing.
     * A new application (a new process, or a new test) starts afresh, without the listeners of
     * the previous one.
     */
    public void initialize(Application application, DidomiInitializeParameters parameters) throws Exception {
        if (application == this.application) {
            return;
        }
        this.application = application;
        ready = false;
        vendors.clear();
        listeners.clear();
        dialog = null;
        String path = parameters.localConfigurationPath != null ? parameters.localConfigurationPath : "didomi_config.json";
        try (InputStream in = application.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONObject config = new JSONObject(out.toString("UTF-8")).getJSONObject("app").getJSONObject("vendors");
            JSONArray didomiVendors = config.optJSONArray("didomi");
            for (int i = 0; didomiVendors != null && i < didomiVendors.length(); i++) {
                vendors.add(didomiVendors.getString(i));
            }
            JSONArray customVendors = config.optJSONArray("custom");
            for (int i = 0; customVendors != null && i < customVendors.length(); i++) {
                vendors.add("c:" + customVendors.getJSONObject(i).getString("id"));
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, "no local configuration " + path + ", no vendors");
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(application);
        ready = true;
        for (DidomiCallable callable : readyCallables) {
            run(callable);
        }
        readyCallables.clear();
    }

    /**
     * Runs the callable now when ready, else once initialize is done.
     */
    public void onReady(DidomiCallable callable) {
        if (ready) {
            run(callable);
        } else {
            readyCallables.add(callable);
        }
    }

    private void run(DidomiCallable callable) {
        try {
            callable.call();
        } catch (Exception e) {
            Log.e(LOG_TAG, "onReady callable failed", e);
        }
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public UserStatus getUserStatus() throws DidomiNotReadyException {
        checkReady();
        return new UserStatus(enabledVendors());
    }

    public boolean getUserConsentStatusForVendorAndRequiredPurposes(String vendorId) throws DidomiNotReadyException {
        checkReady();
        return enabledVendors().contains(vendorId);
    }

    /**
     * Shows the notice on this activity once ready, when no choice is stored yet.
     */
    public void setupUI(FragmentActivity activity) {
        onReady(() -> {
            if (!prefs.contains(PREF_CONSENT_ACCEPTED)) {
                showDialog(activity, true);
            }
        });
    }

    public void showPreferences(FragmentActivity activity) throws DidomiNotReadyException {
        checkReady();
        showDialog(activity, false);
    }

    private void checkReady() throws DidomiNotReadyException {
        if (!ready) {
            throw new DidomiNotReadyException();
        }
    }

    private Set<String> enabledVendors() {
        return prefs.getBoolean(PREF_CONSENT_ACCEPTED, false) ? new LinkedHashSet<>(vendors) : Collections.<String>emptySet();
    }

    /**
     * One dialog at a time: while one is showing, the user answers that one.
     */
    private void showDialog(Activity activity, boolean notice) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("With your agreement, we and our partners store and read information on your device"
                        + " to measure the audience and to show ads. You can change your choice at any time in the settings.")
                .setCancelable(false)
                .setPositiveButton("Accept", (d, which) -> storeChoice(true, notice))
                .setNegativeButton("Refuse", (d, which) -> storeChoice(false, notice))
                .show();
        if (notice) {
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.showNotice(new ShowNoticeEvent());
            }
        }
    }

    private void storeChoice(boolean accepted, boolean notice) {
        prefs.edit()
                .putBoolean(PREF_CONSENT_ACCEPTED, accepted)
                .putString(PREF_TC_STRING, tcString(accepted))
                .apply();
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.consentChanged(new ConsentChangedEvent());
        }
        if (notice) {
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.hideNotice(new HideNoticeEvent());
            }
        }
    }

    /**
     * The IAB TCF v2 core string of a choice: purposes 1 to 10 all consented or none. No global
     * vendor list is known here, so its vendor sections are empty.
     */
    private static String tcString(boolean accepted) {
        long now = System.currentTimeMillis() / 100;
        StringBuilder bits = new StringBuilder();
        appendBits(bits, 2, 6);                          // version
        appendBits(bits, now, 36);                       // created, deciseconds
        appendBits(bits, now, 36);                       // last updated
        appendBits(bits, 0, 12);                         // CMP id
        appendBits(bits, 1, 12);                         // CMP version
        appendBits(bits, 1, 6);                          // consent screen
        appendBits(bits, 'E' - 'A', 6);                  // consent language "EN"
        appendBits(bits, 'N' - 'A', 6);
        appendBits(bits, 0, 12);                         // vendor list version
        appendBits(bits, 2, 6);                          // TCF policy version
        appendBits(bits, 1, 1);                          // service specific
        appendBits(bits, 0, 1);                          // non-standard texts
        appendBits(bits, 0, 12);                         // special feature opt-ins
        appendBits(bits, accepted ? 0xFFC000 : 0, 24);   // purpose consents, 1 to 10
        appendBits(bits, 0, 24);                         // purpose legitimate interests
        appendBits(bits, 0, 1);                          // purpose one treatment
        appendBits(bits, 0, 12);                         // publisher country "AA"
        appendBits(bits, 0, 16);                         // vendor consents: max vendor id
        appendBits(bits, 0, 1);                          //   as a bit field
        appendBits(bits, 0, 16);                         // vendor legitimate interests: max vendor id
        appendBits(bits, 0, 1);                          //   as a bit field
        appendBits(bits, 0, 12);                         // publisher restrictions
        byte[] bytes = new byte[(bits.length() + 7) / 8];
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') {
                bytes[i / 8] |= 0x80 >> (i % 8);
            }
        }
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static void appendBits(StringBuilder bits, long value, int width) {
        for (int i = width - 1; i >= 0; i--) {
            bits.append((value >> i & 1) == 1 ? '1' : '0');
        }
    }
}
