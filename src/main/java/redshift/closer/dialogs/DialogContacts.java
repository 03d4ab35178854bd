/*
 * Shows a contact screen whose four buttons each open a mail to the app's contact address. Each
 * subject is built from the app name, the version and a per-button tag, and each body ends in a
 * device report from getInfos. The close button and the back key go through
 * BaseDialog.close(false). On tablets the root gets a blurred bitmap from Utils as its background;
 * on other devices the close icon is tinted black instead, since both branches test the same flag.
 */
package redshift.closer.dialogs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.jaredrummler.android.device.DeviceName;

import java.util.Locale;

import redshift.closer.Constant;
import redshift.closer.R;
import redshift.closer.tools.Connectivity;
import redshift.closer.tools.Utils;

public class DialogContacts extends BaseDialog {
    public static final String LOG_TAG = DialogContacts.class.getSimpleName();

    public static DialogContacts display(final Activity activity){
        // Keeps the base defaults, so the window is transparent and fills the screen.
        DialogContacts dialog = new DialogContacts();
        dialog.show(activity.getFragmentManager(), "contacts");
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_contacts, container);

        // mActivity is set in onAttach, which runs before onCreateView, so it is available here.
        if (Constant.IS_TABLET){
            Bitmap blurBitmap = Utils.getBlurView(mActivity, 5);
            rootView.setBackground(new BitmapDrawable(mActivity.getResources(), blurBitmap));
        }

        ImageButton closeButton = rootView.findViewById(R.id.contact_close);
        if (!Constant.IS_TABLET) {
            Utils.changeImageColor(closeButton, Color.BLACK);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(false);
            }
        });

        rootView.findViewById(R.id.contact_other_bug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject is, for example, the app name, a dash, the version string, a dash
                // and Bug. The four leading newlines leave blank lines above the report for the
                // user's own text.
                Utils.sendEmail(mActivity, Constant.CONTACT_MAIL, getString(R.string.app_name) + " - " + Utils.getVersion(mActivity) + " - Bug", "\n\n\n\n" + getInfos());
            }
        });

        rootView.findViewById(R.id.contact_ask_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendEmail(mActivity, Constant.CONTACT_MAIL, getString(R.string.app_name) + " - " + Utils.getVersion(mActivity) + " - Renseignement", "\n\n\n\n" + getInfos());
            }
        });

        rootView.findViewById(R.id.contact_give_avis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendEmail(mActivity, Constant.CONTACT_MAIL, getString(R.string.app_name) + " - " + Utils.getVersion(mActivity) + " - Avis", "\n\n\n\n" + getInfos());
            }
        });

        rootView.findViewById(R.id.contact_purpose_idear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendEmail(mActivity, Constant.CONTACT_MAIL, getString(R.string.app_name) + " - " + Utils.getVersion(mActivity) + " - Id\u00e9e", "\n\n\n\n" + getInfos());
            }
        });

        return rootView;
    }

    /**
     * Builds four labelled lines: the device name from the DeviceName library, the Android
     * release, the current network type name from Connectivity, and the default locale's language
     * as displayed in that locale. Each line ends with a newline.
     */
    private String getInfos(){
        StringBuilder builder = new StringBuilder();
        builder.append("Device: ").append(DeviceName.getDeviceName()).append("\n");
        builder.append("Version Android: ").append(Build.VERSION.RELEASE).append("\n");
        builder.append("Network: ").append(Connectivity.getNetworkInfo(mActivity).getTypeName()).append("\n");
        builder.append("Language: ").append(Locale.getDefault().getDisplayLanguage()).append("\n");
        return builder.toString();
    }

}
