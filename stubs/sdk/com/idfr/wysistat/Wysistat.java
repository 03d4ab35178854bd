package com.idfr.wysistat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the wysistat audience measurement SDK (analytics service, not served here): a
 * page hit, recorded in the log when sent.
 */
public class Wysistat {
    private final String account;
    private final String pageName;

    public Wysistat(Context context, String account, String pageName) {
        this.account = account;
        this.pageName = pageName;
    }

    public void send() {
        Log.i("Wysistat", "hit account=" + account + " page=" + pageName);
    }
}
