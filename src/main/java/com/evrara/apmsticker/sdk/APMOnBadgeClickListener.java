package com.evrara.apmsticker.sdk;

/**
 * Interface to handle badge clicks
 * @see APMStickerPublic
 */
public interface APMOnBadgeClickListener {
    /**
     * Method called when user clic on badge
     * @param idBadge id of the currently displayed badge
     */
    boolean onBadgeClick(int idBadge);
}
