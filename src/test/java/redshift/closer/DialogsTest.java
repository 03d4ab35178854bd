/*
 * Robolectric tests of the phone dialogs reached from MainActivity. These are the magazine and
 * TV-tonight dialogs, settings with its credits, consent and contact entries, and the restoration
 * of dialogs when the activity is recreated. Phone.dialog finds a dialog by its fragment tag and
 * returns null once it is gone. Outgoing intents are read from the shadow activity's started
 * queue. initDidomi must run before the settings dialog is used.
 */
package redshift.closer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Parcel;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.appyvet.rangebar.RangeBar;
import com.batch.android.Batch;
import com.batch.android.PushNotificationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.EnumSet;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import redshift.closer.activities.ArticleActivity;
import redshift.closer.activities.MainActivity;
import redshift.closer.dialogs.DialogCreditsCGU;
import redshift.closer.dialogs.DialogSettings;
import redshift.closer.dialogs.DialogWebview;
import redshift.closer.didomi.DidomiManager;
import redshift.closer.objects.Program;

/** Phone: the magazine, TV tonight, settings and contacts dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends WithContentServer {

    @Test
    public void magazineAndTvTonight() throws Exception {
        MainActivity main = Phone.main();
        main.findViewById(R.id.toolbar_mag).performClick();
        // The "get" button opens the magazine site with a VIEW intent and dismisses the dialog,
        // which the null check below confirms.
        Phone.dialog(main, "search").getView().findViewById(R.id.item_mag_get).performClick();
        Intent mag = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mag.getAction());
        assertEquals("http://www.magazine.example", mag.getDataString());
        assertEquals(null, Phone.dialog(main, "search"));

        Phone.openMenu(main).getView().findViewById(R.id.menu_tv).performClick();
        RecyclerView programs = Phone.dialog(main, "tv").getView().findViewById(R.id.program_list);
        Phone.idleUntil(() -> programs.getChildCount() > 0);
        // The grid request carries today's date formatted by Program.getFormattedDate and part=1.
        assertTrue(server.received().contains("GET /grid/primetime.json?package_id=4&day=" + Program.getFormattedDate() + "&part=1"));
        // each series name (e.g. "S05E07") is set in its own font to its last letter
        for (int i = 0; i < programs.getChildCount(); i++) {
            CharSequence title = ((TextView) programs.getChildAt(i).findViewById(R.id.item_title)).getText();
            // Only styled titles are checked, and their last font span must reach the end of the
            // text. A title of length 6 must have its last span end at 6.
            if (title instanceof Spanned) {
                Spanned s = (Spanned) title;
                CalligraphyTypefaceSpan[] spans = s.getSpans(0, s.length(), CalligraphyTypefaceSpan.class);
                assertEquals(s.length(), s.getSpanEnd(spans[spans.length - 1]));
            }
        }

        // partner app missing: its store page; installed: the app at the programme
        View row = programs.getChildAt(0).findViewById(R.id.item_touch);
        row.performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        // The partner package is read from the id parameter of the store URL.
        String partner = store.getData().getQueryParameter("id");
        assertEquals("market://details?id=" + partner, store.getDataString());
        // Installing the package and registering an activity with a MAIN/LAUNCHER filter lets the
        // package manager resolve a launch intent for the partner. The second click then opens the
        // app instead of the store.
        PackageInfo info = new PackageInfo();
        info.packageName = partner;
        shadowOf(main.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(partner, partner + ".Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        Program program = (Program) row.getTag();
        assertEquals(launcher, open.getComponent());
        // The deep link ends with prog/package_id/third_part_id of the programme attached to the
        // row.
        assertTrue(open.getStringExtra("push_action_url").endsWith("://prog/" + program.package_id + "/" + program.third_part_id));

        // a programme without video goes through a parcel with its channel and photos
        program.video = null;
        Parcel parcel = Parcel.obtain();
        program.writeToParcel(parcel, 0);
        // The parcel is rewound before reading, otherwise createFromParcel would start after the
        // written data.
        parcel.setDataPosition(0);
        Program back = Program.CREATOR.createFromParcel(parcel);
        assertEquals(null, back.video);
        assertEquals(program.getChannelUrl(), back.getChannelUrl());
        assertEquals(program.getPhotoUrl(), back.getPhotoUrl());
    }

    /**
     * Both listener callbacks are empty, because the tests only need initialization to have been
     * started.
     */
    private static void initDidomi() {
        DidomiManager.getInstance().initDidomi(App.getInstance(), new DidomiManager.InitDidomiListener() {
            public void onInit() {
            }

            public void getDatas() {
            }
        });
    }

    @Test
    public void settingsAndContacts() throws Exception {
        MainActivity main = Phone.main();
        initDidomi();
        Phone.openMenu(main).getView().findViewById(R.id.menu_settings).performClick();
        View settings = Phone.dialog(main, "settings").getView();

        ((SwitchCompat) settings.findViewById(R.id.dialog_alert_check)).setChecked(false);
        assertFalse(main.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("notifications", true));
        assertEquals(EnumSet.of(PushNotificationType.NONE), Batch.Push.getNotificationsType(main));
        ((RangeBar) settings.findViewById(R.id.dialog_size_fonts_slider)).setProgress(2);

        // The titles and entries are matched by index. The first entry loads an https URL, and the
        // other two load their text as data.
        String[] titles = {main.getString(R.string.cgu), main.getString(R.string.rgpd), main.getString(R.string.infos_publishers)};
        int[] entries = {R.id.dialog_cgu_layout, R.id.dialog_rgpd_layout, R.id.dialog_credits_layout};
        for (int i = 0; i < entries.length; i++) {
            settings.findViewById(entries[i]).performClick();
            View credits = Phone.dialog(main, "credits").getView();
            assertEquals(titles[i], ((TextView) credits.findViewById(R.id.dialog_title)).getText().toString());
            WebView web = credits.findViewById(R.id.dialog_webview);
            assertTrue(i == 0 ? shadowOf(web).getLastLoadedUrl().startsWith("https://")
                    : shadowOf(web).getLastLoadDataWithBaseURL().data.length() > 0);
            credits.findViewById(R.id.dialog_close).performClick();
        }

        settings.findViewById(R.id.dialog_consent_user_layout).performClick();
        // Refusing consent must lead, within 200 ms, to analytics logging that analytics storage
        // is DENIED.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle(200);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("ANALYTICS_STORAGE=DENIED")));

        settings.findViewById(R.id.dialog_contacts_layout).performClick();
        Phone.dialog(main, "contacts").getView().findViewById(R.id.contact_other_bug).performClick();
        // The bug report goes through a chooser, and its mail intent sits in EXTRA_INTENT. The
        // body must list device, Android version, network and language.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:" + Constant.CONTACT_MAIL), mail.getData());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - Bug"));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Device: ") && body.contains("Version Android: ") && body.contains("Network: ") && body.contains("Language: "));

        // the article reads the text size chosen
        ArticleActivity article = Phone.openArticle(main, 0);
        TextView title = article.findViewById(R.id.article_title);
        // With the slider at index 2, the title is expected at 24 sp converted to pixels with the
        // display metrics, within 0.5 px.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, main.getResources().getDisplayMetrics()), title.getTextSize(), 0.5f);
    }

    @Test
    public void dialogsRecreatedByTheSystemKeepWhatTheyShow() throws Exception {
        initDidomi();
        // A bare AppCompatActivity hosts the dialogs, so no feed is needed.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity host = controller.get();
        DialogSettings.display(host);
        DialogCreditsCGU.display(host, DialogCreditsCGU.DialogContent.RGPD);
        DialogWebview.display(host, "http://www.magazine.example/page.html");
        Phone.dialog(host, "webview");

        // recreate rebuilds the activity and the fragment manager restores the dialogs, so the
        // host must be fetched again from the controller.
        controller.recreate();
        host = controller.get();
        DialogWebview web = (DialogWebview) Phone.dialog(host, "webview");
        // The restored web view dialog is not transparent and reloads the same URL.
        assertFalse(web.mIsTransparent);
        assertEquals("http://www.magazine.example/page.html", shadowOf((WebView) web.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        View credits = Phone.dialog(host, "credits").getView();
        assertEquals(host.getString(R.string.rgpd), ((TextView) credits.findViewById(R.id.dialog_title)).getText().toString());
        Phone.dialog(host, "settings").getView().findViewById(R.id.dialog_consent_user_layout).performClick();
        // The restored settings dialog still opens the consent dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
