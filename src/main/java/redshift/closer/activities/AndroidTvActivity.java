/*
 * Shows a splash layout while one article feed is requested, stores the returned list in
 * VideoProvider, then finishes itself and opens MainActivityTv. onCreate starts the request, and
 * the response callback drives the move to the next screen, so the splash stays up until
 * RequestManager calls back. onResume sends a "home-tv" screen event each time the activity comes
 * to the foreground.
 */
package redshift.closer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import redshift.closer.R;
import redshift.closer.closertv.dataTv.VideoProvider;
import redshift.closer.closertv.ui.MainActivityTv;
import redshift.closer.managers.RequestManager;
import redshift.closer.managers.TagManager;
import redshift.closer.objects.StatEvent;

public class AndroidTvActivity extends AppCompatActivity {

    public static final String LOG_TAG = AndroidTvActivity.class.getSimpleName();
    /**
     * Holds this activity so the anonymous response listener can pass it to the static
     * finishActivity.
     */
    private AndroidTvActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_splash);
        mActivity = this;
        getJson();
    }

    @Override
    protected void onResume(){
        super.onResume();

        TagManager.send(this, StatEvent.getScreenEvent("home-tv"));
    }

    private void getJson() {
        RequestManager.getInstance()
                .getArticleTV("http://closer.webwag.com/rss/generate.json?rssId=102727&version=2",
                new RequestManager.RequestListenerList() {
                    @Override
                    public void onResponse(List<?> list) {
                        // A null list leaves VideoProvider without a new list, but the screen
                        // still moves on below.
                        List articles = new ArrayList<>();

                        if (list != null) {
                            articles.addAll(list);
                            VideoProvider.setListArticleTv(articles);
                        }

                        // Runs whether or not a list arrived, so a failed request still leaves the
                        // splash.
                        finishActivity(mActivity);
                    }
                });
    }

    /**
     * finish is called before startActivity; the start still works because the activity object
     * stays usable until it is destroyed. The bundle is empty, so MainActivityTv gets no extras.
     */
    public static void finishActivity(Activity activity) {
        activity.finish();
        Intent intent = new Intent();
        intent.setClass(activity, MainActivityTv.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
