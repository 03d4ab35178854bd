package com.evrara.apmsticker.sdk;

import android.content.Context;
import android.graphics.Typeface;

import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;

/**
 * SDK Badge functions interface
 * @see APMSticker
 */
public interface APMBadgeManager {

    /**
     * Move the badge to coordinate x and y
     * @param x seek to this x coordinate
     * @param y seek to this y coordinate
     * @param isAnimated if true animate movement else move directly to x and y
     * @param timeMs if isAnimated true, animate for timeMs millisecond
     */
    void moveBadge(int x, int y, boolean isAnimated, long timeMs, APMAnimationListener animationListener);

    /**
     * Refresh badge
     * @param ctx context
     */
    void refresh(Context ctx);

    // PROPERTIES

    /**
     * Custom properties setter
     * @param key custom property key
     * @param value custom property value
     */
    void set(String key, Object value);

    /**
     * Custom properties setter
     * @param key Boolean custom property key
     */
    void set(String key);

    /**
     * Custom properties getter
     * @param key string custom properties key
     * @return double value of the property
     */
    double getDouble(String key);

    /**
     * Custom properties getter
     * @param key Boolean custom properties key
     * @return true or false if exist, else (doesn't exists) return false
     */
    boolean getBool(String key);

    /**
     * Custom properties getter
     * @param key Integer custom properties key
     * @return integer value of the property
     */
    int getInt(String key);

    /**
     * Custom properties getter
     * @param key Object custom properties key
     * @return null if doesn't exist, else Object
     */
    Object get(String key);

    /**
     * Typefaces setter
     * @param key string custom typeface key
     * @param typeface cumstom typeface object
     */
    void setTypeface(String key, Typeface typeface);

    /**
     * Typefaces setter from raw resource
     * @param key string custom typeface key
     * @param idRessource raw resource id of the custom typeface
     */
    void setTypefaceFromRawResource(String key, int idRessource);

    /**
     * Typefaces getter
     * @param key string custom typeface key
     * @return null if doesn't exist, else custom typeface object
     */
    Typeface getTypeface(String key);

    // LISTENERS GETTERS / SETTERS

    /**
     * Set OnBadgeClickListener, which is true if badge is clicked
     * @param onBadgeClickListener onBadgeClickListener
     */
    void setOnBadgeClickListener(APMOnBadgeClickListener onBadgeClickListener);

    /**
     * Get OnBadgeClickListener
     * @return onBadgeClickListener
     */
    APMOnBadgeClickListener getOnBadgeClickListener();

    /**
     * Set OnBadgeBigListener
     * @param onBadgeBigListener onBadgeBigListener to add
     */
    void setOnBadgeBigListener(APMOnBadgeBigListener onBadgeBigListener);

    /**
     * Get OnBadgeBigListener
     * @return onBadgeBigListener
     */
    APMOnBadgeBigListener getOnBadgeBigListener();

    /**
     * Returns true if a big badge is open, false otherwise
     * @return isBadgeBigOpened
     */
    boolean isBadgeBigOpened();
}
