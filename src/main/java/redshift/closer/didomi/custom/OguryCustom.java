/*
 * Ogury wrapper whose checkPurpose override ignores Didomi's per-vendor answer. It reads the
 * stored IAB TCF consent string from the default shared preferences, passes it to Ogury's choice
 * manager, then starts Presage. enableSDK and disableSDK have empty bodies, and the base class's
 * consent branch never runs for this vendor.
 */
package redshift.closer.didomi.custom;

import android.preference.PreferenceManager;

import com.ogury.cm.OguryChoiceManagerExternal;

import io.didomi.sdk.Didomi;
import io.presage.Presage;

import redshift.closer.App;
import redshift.closer.didomi.BaseCustomSDK;

public class OguryCustom extends BaseCustomSDK {


    private static final String NAME = "ogury";

    public OguryCustom() {
        super(NAME);
    }


    @Override
    public void enableSDK() {

    }

    @Override
    public void disableSDK() {

    }

    @Override
    public void checkPurpose(Didomi didomiInstance) {

        String tcString = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("IABTCF_TCString", "");

        // When the key is missing, getString returns the given default, and that default is still
        // passed on to setConsent.
        if (tcString != null) {
            OguryChoiceManagerExternal.TcfV2.setConsent(
                    App.getInstance(), "YOUR_OGURY_ASSET_KEY", tcString, new Integer[0]
            );
        }

        // Presage starts on every checkPurpose call, whatever consent string was found.
        Presage.getInstance().start("YOUR_OGURY_ASSET_KEY", App.getInstance());

    }

}
