/*
 * Builds the settings dialog and ties each control to its effect. The notification switch and the
 * font-size slider save into the private "app_prefs" preferences and are set from them when the
 * view is built, so both reopen where the user left them. The switch also passes each change to
 * PushManager. The other rows open the CGU, credits, privacy, contacts and consent screens.
 * Tablets get a blurred background and publisher information shown inline in a WebView, while
 * phones get a credits row instead.
 */
package redshift.closer.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.appyvet.rangebar.RangeBar;

import redshift.closer.Constant;
import redshift.closer.R;
import redshift.closer.didomi.DidomiManager;
import redshift.closer.managers.PushManager;
import redshift.closer.managers.TagManager;
import redshift.closer.objects.StatEvent;
import redshift.closer.tools.Utils;

public class DialogSettings extends BaseDialog {
    public static final String LOG_TAG = DialogSettings.class.getSimpleName();

    /**
     * Needs an AppCompatActivity; any other Activity fails the cast. mAppCompatActivity is set
     * here and again from the attached activity when the view is made, so a dialog recreated by
     * the system has it too.
     */
    public static DialogSettings display(Activity activity) {

        DialogSettings dialogSettings = new DialogSettings();
        dialogSettings.mAppCompatActivity = (AppCompatActivity) activity;

        dialogSettings.show(activity.getFragmentManager(), "settings");
        return dialogSettings;
    }

    /**
     * Used only by the consent row, whose preferences screen takes an AppCompatActivity rather
     * than a plain Activity.
     */
    private AppCompatActivity mAppCompatActivity;


    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, not just the first show, so the screen is counted again each time
        // the dialog returns to the foreground.
        TagManager.send(getActivity(), StatEvent.getScreenEvent("parametres"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_settings, container);
        mAppCompatActivity = (AppCompatActivity) mActivity;

        final ImageView closeView = rootView.findViewById(R.id.dialog_close);
        Utils.changeImageColor(closeView, Color.BLACK);
        closeView.setOnClickListener(view -> close(false));


        final TextView version = rootView.findViewById(R.id.dialog_version);
        // The version resource is used as a format pattern, and the app version from Utils fills
        // its placeholder.
        version.setText(String.format(getString(R.string.version), Utils.getVersion(mActivity)));

        final SharedPreferences prefs = mActivity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        final SwitchCompat notificationsSwitch = rootView.findViewById(R.id.dialog_alert_check);
        // Notifications count as on while the key has never been written. Each toggle writes the
        // key before PushManager is told.
        notificationsSwitch.setChecked(prefs.getBoolean("notifications", true));
        notificationsSwitch.setOnCheckedChangeListener((compoundButton, value) -> {
            // save boolean
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("notifications", value);
            editor.apply();

            PushManager.setPush(value);
        });


        // Bar slider
        RangeBar rangebar = rootView.findViewById(R.id.dialog_size_fonts_slider);
        rangebar.setConnectingLineColor(mActivity.getResources().getColor(R.color.colorAccent));
        rangebar.setSelectorColor(mActivity.getResources().getColor(R.color.colorAccent));
        rangebar.setPinColor(mActivity.getResources().getColor(R.color.colorAccent));
        rangebar.setOnRangeBarChangeListener(new  RangeBar.OnRangeBarChangeListener ()
        {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Only the right pin's index is stored, and setSeekPinByIndex restores that same
                // index below. The saved value is therefore a position on the bar, not a size in
                // points.
                mActivity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("fontsize", rightPinIndex)
                        .apply();
            }
        });
        // An unset key gives pin index 1.
        int fontSize = prefs.getInt("fontsize", 1);
        rangebar.setSeekPinByIndex(fontSize);


        // CGU
        rootView.findViewById(R.id.dialog_cgu_layout).setOnClickListener(view -> DialogCreditsCGU.display(mActivity, DialogCreditsCGU.DialogContent.CGU));

        // RGPD consent
        rootView.findViewById(R.id.dialog_consent_user_layout).setOnClickListener(view -> DidomiManager.getInstance().showPreferences(mAppCompatActivity));

        // Contacts and privacy rows are wired in both branches. Only the phone branch wires a
        // credits row, since the tablet shows publisher information inline instead.
        if (Constant.IS_TABLET) {

            // The bitmap from Utils replaces whatever background the layout set.
            Bitmap bitmap = Utils.getBlurView(mActivity, 5.0f);
            BitmapDrawable background = new BitmapDrawable(bitmap);
            rootView.setBackground(background);

            rootView.findViewById(R.id.dialog_contacts_layout).setOnClickListener(view -> DialogContacts.display(mActivity));

            final WebView webview = rootView.findViewById(R.id.dialog_webview);
            // The HTML comes from Utils as a string, and the base URL lets relative links and
            // resources inside it resolve.
            webview.loadDataWithBaseURL("http://www.magazine.example", Utils.getInfosPublishersText(getActivity()), "text/html", "UTF-8", "");
        }
        else {

            Utils.changeImageColor(closeView, Color.BLACK);

            rootView.findViewById(R.id.dialog_credits_layout).setOnClickListener(view -> DialogCreditsCGU.display(mActivity, DialogCreditsCGU.DialogContent.CREDIT));
            rootView.findViewById(R.id.dialog_contacts_layout).setOnClickListener(view -> DialogContacts.display(mActivity));
        }
        // The privacy row opens the RGPD page of the same CGU/credits dialog in both layouts.
        rootView.findViewById(R.id.dialog_rgpd_layout).setOnClickListener(view -> DialogCreditsCGU.display(mActivity, DialogCreditsCGU.DialogContent.RGPD));

        return rootView;
    }

}
