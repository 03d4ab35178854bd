/*
 * Shows the launch screen while a consent step, an interstitial ad and the startup data load run,
 * then opens the phone or tablet main screen. onStart initialises the consent manager; onInit
 * either shows the notice or calls getDatas, which enables the ads SDK, installs the security
 * provider, starts the interstitial and begins a chain of three requests: menu, then the first
 * section's articles, then tags. The ad callback and the end of the data chain each call startApp.
 * It opens the main screen only when all three flags are true, so whichever path finishes last
 * does the navigation.
 */
package redshift.closer.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.batch.android.Batch;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;

import redshift.closer.App;
import redshift.closer.Constant;
import redshift.closer.R;
import redshift.closer.didomi.DidomiManager;
import redshift.closer.managers.DataManager;
import redshift.closer.managers.PushManager;
import redshift.closer.managers.RequestManager;
import redshift.closer.managers.ad.interstitial.InterstitialProcess;
import redshift.closer.objects.Article;
import redshift.closer.objects.MenuEntry;
import redshift.closer.objects.Tag;
import redshift.closer.tools.Utils;

public class LauncherActivity extends BaseActivity {

    public static final String LOG_TAG = LauncherActivity.class.getSimpleName();

    /**
     * mAdFinished is set by the interstitial callback, mAdLaunched guards against starting the ad
     * twice in one activity instance, and mDataLoaded is set at the end of the request chain.
     */
    private boolean                 mAdFinished;
    private boolean                 mAdLaunched;
    private boolean                 mDataLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Holds back Batch in-app messages while the launch screen is up; startApp turns this off
        // again just before the main screen opens.
        Batch.Messaging.setDoNotDisturbEnabled(true);
        setContentView(R.layout.activity_launcher);

        Utils.lockScreen(this);
    }

    @Override
    public void activityResume() {

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Once the interstitial has been launched, its end stays known across a later start.
        if (!mAdLaunched) {
            mAdFinished = false;
        }
        // Reset on every start, so a restart must run the whole request chain again before
        // startApp can proceed.
        mDataLoaded = false;

        DidomiManager.getInstance().initDidomi(App.getInstance(), new DidomiManager.InitDidomiListener() {
            @Override
            public void onInit() {
                Log.d(LOG_TAG, "initDidomi - onInit - ");
                // The preference defaults to true, so a first run with no saved value shows the
                // consent notice instead of loading data.
                if (Prefs.getBoolean("PREF_FIRST_CALL_DIDOMI", true)) {
                    DidomiManager.getInstance().showNotice(LauncherActivity.this);
                } else {
                    getDatas();
                }
            }

            @Override
            public void getDatas() {
                    Log.d(LOG_TAG, "initDidomi - getDatas");
                    App.getInstance().initDidomiAdsSDK();

                    // Cleared here, so later starts skip the notice and onInit goes straight to
                    // getDatas.
                    Prefs.putBoolean("PREF_FIRST_CALL_DIDOMI", false);
                    updateAndroidSecurityProvider();
                }
        });
    }

    private void updateAndroidSecurityProvider() {
        // If installIfNeeded throws either Play services exception, only the stack trace is
        // printed, and neither the interstitial nor the data chain starts from this call.
        try {
            ProviderInstaller.installIfNeeded(this);
            startInterstitialProcess();
            getMenu();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    private void startInterstitialProcess() {
        // Keeps the interstitial to one run per activity instance, even when onStart and this path
        // repeat.
        if (!mAdLaunched) {
            mAdFinished = false;
            mAdLaunched = true;

            new InterstitialProcess(this, () -> {
                // The flag is set before startApp so its check sees the ad as done.
                mAdFinished = true;
                startApp();
            }).start();
        }
    }

    private void getMenu() {
        RequestManager.getInstance().getMenu(new RequestManager.RequestListenerList() {
            @Override
            public void onResponse(List<?> list) {
                // A null list keeps the previous menu entries, and the chain continues to
                // getListHome either way.
                if(list != null) {
                    DataManager.get().mMenuEntries.clear();
                    DataManager.get().mMenuEntries.addAll((List<MenuEntry>)list);
                    if (!DataManager.get().mMenuEntries.isEmpty()) {
                        // The first entry becomes the current section, matching the home list
                        // loaded next from that same entry.
                        DataManager.get().mCurrentMenuEntry = DataManager.get().mMenuEntries.get(0);
                    }
                }
                getListHome();
            }
        });
    }

    private void getListHome() {
        // With no menu entries at all, the app shows a message and closes; tags and startApp are
        // never reached.
        if (DataManager.get().mMenuEntries.isEmpty()) {
            Toast.makeText(this, R.string.config_not_loaded, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        RequestManager.getInstance().getListArticle(DataManager.get().mMenuEntries.get(0).url, true, new RequestManager.RequestListenerList() {
            @Override
            public void onResponse(List<?> list ) {
                // As with the menu, a null list leaves the previous home articles in place.
                if (list != null) {
                    DataManager.get().mHomeArticles.clear();
                    DataManager.get().mHomeArticles.addAll((List<Article>) list);
                }
                getTags();
            }
        });
    }

    private void getTags(){
        RequestManager.getInstance().getTags(new RequestManager.RequestListenerList() {
            @Override
            public void onResponse(List<?> list) {
                if(list != null){
                    DataManager.get().mTags.clear();
                    DataManager.get().mTags.addAll((List<Tag>)list);
                }
                // Runs whether or not the tag list was null, so the data path always completes
                // once the tags request answers.
                loadDatas();
            }
        });

    }

    private void loadDatas() {
        Utils.launchMediametrie();
        sendStatsAtStart();
        mDataLoaded = true;
        startApp();
    }

    private void sendStatsAtStart() {
        SharedPreferences sharedPreferences = getSharedPreferences("app_prefs", MODE_PRIVATE);
        // The setting defaults to true when it was never saved, so push stays on unless the user
        // turned it off.
        boolean push = sharedPreferences.getBoolean("notifications", true);

        PushManager.setPush(push);
    }

    /**
     * Synchronized because both the ad callback and loadDatas call it. For example, if the ad ends
     * first, the flags are true, true, false and nothing happens; when loadDatas later sets
     * mDataLoaded, this second call opens the main screen.
     */
    synchronized private void startApp() {
        Log.w(LOG_TAG, "startApp mAdFinished: " + mAdFinished + " mDataLoaded: " + mDataLoaded);

        if (mAdLaunched && mAdFinished && mDataLoaded) {
            finish();
            Batch.Messaging.setDoNotDisturbEnabled(false);

            // Constant.IS_TABLET chooses between the tablet and phone main screens.
            Class<?> clazz = Constant.IS_TABLET ? TabletMainActivity.class : MainActivity.class;
            Intent intent = new Intent(this, clazz);
            startActivity(intent);
        }
    }
}
