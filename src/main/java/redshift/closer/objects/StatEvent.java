/*
 * Builds an analytics parameter Bundle under the keys screen_name and dimensionN, using chainable
 * setters that return the same event. Every value first passes through getFormattedName, which
 * normalises it. getScreenEvent is a shortcut for an event that carries only a screen name.
 */
package redshift.closer.objects;

import android.os.Bundle;

import java.util.Locale;

import redshift.closer.tools.Utils;

public class StatEvent {

    private Bundle params;

    public static StatEvent getScreenEvent(String screenName) {
        StatEvent statEvent = new StatEvent();
        statEvent.setScreenName(screenName);
        return statEvent;
    }

    public Bundle getParams() {
        return params;
    }

    public StatEvent() {
        params = new Bundle();
    }

    public StatEvent setScreenName(String screenName) {
        params.putString("screen_name", getFormattedName(screenName));
        return this;
    }

    public String getScreenName() {
        return params.getString("screen_name");
    }

    public StatEvent addDimension(int num, String dimension) {
        // The key is built from num: addDimension(2, x) stores the value under "dimension2".
        params.putString("dimension" + num, getFormattedName(dimension));
        return this;
    }

    /**
     * A null name becomes "". Otherwise the name is lower-cased, each character outside
     * [a-zA-Z0-9_] becomes '-', accents are removed, and the result is cut to 100 characters, so
     * "Home Page" becomes "home-page".
     */
    private String getFormattedName(String name) {
        String formattedName;
        if (name == null) {
            return "";
        }
        formattedName = name.toLowerCase(Locale.getDefault()).replaceAll("[^\\w]", "-");
        formattedName = Utils.removeAccent(formattedName);
        if (formattedName.length() > 100) {
            formattedName = formattedName.substring(0, 100);
        }
        return formattedName;
    }
}
