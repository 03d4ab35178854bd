/*
 * Base class for wrappers around third-party SDKs that consent switches on or off. A subclass
 * passes its vendor name. checkPurpose asks the given Didomi instance whether that vendor and its
 * required purposes have consent, then calls enableSDK or disableSDK to match.
 */
package redshift.closer.didomi;

import android.util.Log;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

public abstract class BaseCustomSDK {
    private static final String LOG_TAG = "DIDOMI_base";
    private String vendorName = "";

    public BaseCustomSDK(String name) {
        vendorName = name;
    }

    abstract public void enableSDK();

    abstract public void disableSDK();

    public void checkPurpose(Didomi didomiInstance) throws DidomiNotReadyException {
        if (vendorName != null && !vendorName.isEmpty()) {
            // The vendor id is "c:" plus the name, so "ogury" is queried as "c:ogury". A null or
            // empty name skips the check, and neither hook is called.
            if (didomiInstance.getUserConsentStatusForVendorAndRequiredPurposes("c:" + vendorName)) {
                Log.d(LOG_TAG, "loadVendor - " + vendorName + " is Enable");
                enableSDK();
            } else {
                Log.d(LOG_TAG, "loadVendor - " + vendorName + " is Disable");
                disableSDK();
            }
        }
    }
}
