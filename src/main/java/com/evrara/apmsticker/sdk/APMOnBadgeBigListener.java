package com.evrara.apmsticker.sdk;

/**
 * Interface to handle big badge opening / closing
 * @see APMStickerPublic
 */
public interface APMOnBadgeBigListener {
    /**
     * Method called when user ask to open the big bagde, called after onBadgeBigOpening
     */
    void onBadgeBigOpened();

    /**
     * Method called when user ask to close the big bagde, called after onBadgeBigClosing
     */
    void onBadgeBigClosed();

    /**
     * Method called when user ask to open the big bagde, called before onBadgeBigOpened
     */
    void onBadgeBigOpening();

    /**
     * Method called when user ask to close the big bagde, called before onBadgeBigClosed
     */
    void onBadgeBigClosing();
}
