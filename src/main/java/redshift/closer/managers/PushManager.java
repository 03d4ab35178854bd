package redshift.closer.managers;

import android.content.Context;
import android.net.Uri;

import com.batch.android.Batch;
import com.batch.android.PushNotificationType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Global Push Manager, dealing with getting / setting data from push
 */
public class PushManager {

    private static PushManager mInstance;

    private Uri mPushData = null;

    /**
     * Private Constructor
     */
    private PushManager() {
    }

    /**
     * Get the push manager
     */
    public static PushManager get() {
        if (mInstance == null) {
            mInstance = new PushManager();
        }
        return mInstance;
    }

    /**
     * Set a new push data
     */
    public void setData(Uri data) {
        this.mPushData = data;
    }

    /**
     * Get data from push
     */
    public String[] getDatas() {

        if(mPushData.getScheme().equals("closer")) {
            List<String> list = new ArrayList<>();
            list.add(mPushData.getHost());
            list.addAll(mPushData.getPathSegments());
            mPushData = null;
            return list.toArray(new String[list.size()]);
        }
        // Any other scheme keeps the stored data and returns an array with one null entry.
        return new String[1];
    }

    /**
     * Are there any push data stored
     */
    public boolean hasPush() {
        return mPushData != null;
    }


    /**
     * Are push enable ?
     * @param context la context
     * @return Boolean
     */
    public static boolean isPushEnabled(Context context) {
        // A null set of types counts as enabled. Only NONE disables.
        if (Batch.Push.getNotificationsType(context)==null) {
            return true;
        }
        return !Batch.Push.getNotificationsType(context).contains(PushNotificationType.NONE);
    }

    /**
     * Set the push availability
     * @param enabled
     */
    public static void setPush(boolean enabled) {
        if (enabled) {
            // Enabling sets four kinds of notification. Disabling replaces them with NONE alone.
            Batch.Push.setNotificationsType(EnumSet.of(PushNotificationType.ALERT, PushNotificationType.LIGHTS, PushNotificationType.SOUND, PushNotificationType.VIBRATE));
        } else {
            Batch.Push.setNotificationsType(EnumSet.of(PushNotificationType.NONE));
        }
    }
}
