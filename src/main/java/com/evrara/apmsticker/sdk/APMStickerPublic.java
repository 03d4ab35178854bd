/*
 * Static access point to the SDK's shared objects, held in the inherited instance and badgeManager
 * fields.
 */
package com.evrara.apmsticker.sdk;

import android.content.Context;

/**
 * Public SDK
 */
public class APMStickerPublic extends StickerManager {
    /**
     * Get instance
     * @param ctx current context
     * @return instance
     */
    public static APMSticker sharedInstance(Context ctx) {
        // The first call creates a StickerManager; later calls only swap in the new context.
        if (instance == null) {
            instance = new StickerManager(ctx);
        }
        else {
            instance.setContext(ctx);
        }
        return instance;
    }

    public static APMBadgeManager sharedInstanceBadgeManager() {
        return badgeManager;
    }

    protected APMStickerPublic() {
        super(null);
    }
}
