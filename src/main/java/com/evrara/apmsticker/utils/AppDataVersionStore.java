/*
 * Stores a data version number in the SDK's private preferences, derived from the version string
 * with its dots removed. It writes only when the stored value differs, using commit, which writes
 * synchronously.
 */
package com.evrara.apmsticker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** {@hide} */
public class AppDataVersionStore {

    public static void saveDataVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("shared_preference_sdk", Context.MODE_PRIVATE);
        int appDataVersion = 0;
        try{
            // Removing dots turns "1.2.6" into "126", stored as 126; if parsing failed the value
            // would stay 0.
            appDataVersion = Integer.parseInt("1.2.6".replaceAll("\\.", ""));
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // A missing key reads as 0, so a first run always writes the new value.
        int appDataVersionSaved = sharedPreferences.getInt("shared_preference_app_data_version",0);
        if (appDataVersionSaved!=appDataVersion){
            sharedPreferences.edit().putInt("shared_preference_app_data_version",appDataVersion).commit();
        }
    }

}
