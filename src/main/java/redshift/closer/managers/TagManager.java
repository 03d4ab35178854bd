/*
 * Logs each event to Firebase Analytics as SELECT_CONTENT with the event's params. When the event
 * has a screen name, it also sends one Wysistat hit named after that screen.
 */
package redshift.closer.managers;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.idfr.wysistat.Wysistat;

import redshift.closer.objects.StatEvent;

public class TagManager {

    public static void send(Activity activity, StatEvent event) {

        //firebase analytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, event.getParams());
        //wysistat
        if(event.getScreenName() != null){
            Wysistat wysistat = new Wysistat(activity, "YOUR_WYSISTAT_ACCOUNT", event.getScreenName() /* page_name */);
            wysistat.send();
        }

    }

}
