/*
 * Shows one web page full screen with a close button. onCreateDialog sets the dialog flags and
 * reads the URL before the base dialog is built, and onCreateView later loads that URL into the
 * WebView.
 */
package redshift.closer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import redshift.closer.R;

public class DialogWebview extends BaseDialog {

    /**
     * Affichage d'une page web en plein écran
     */
    public static DialogWebview display(Activity activity, String urlIn) {

        // Opaque and fullscreen. The URL is kept in the fragment arguments, so a dialog recreated
        // by the system loads it too.
        DialogWebview dialog = new DialogWebview();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_URL, urlIn);
        dialog.setArguments(bundle);

        dialog.show(activity.getFragmentManager(), "webview");
        return dialog;
    }

    public static final String BUNDLE_URL = "url";

    private String url;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mIsTransparent = false;
        mIsFullscreen = true;
        // The platform calls onCreateDialog before onCreateView, so url is set by the time loadUrl
        // runs.
        url = getArguments().getString(BUNDLE_URL);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_webview, container);

        final Activity activity = getActivity();
        // With no attached activity, or a finishing one, the bare layout is returned without a
        // close handler or a page load.
        if(activity != null && !activity.isFinishing()) {
            final ImageButton closeButton = v.findViewById(R.id.dialog_close);
            closeButton.setOnClickListener(view -> dismiss());


            WebView webview = v.findViewById(R.id.webview);
            // A plain WebViewClient keeps clicked links inside this WebView instead of handing
            // them to another app.
            webview.setWebViewClient(new WebViewClient());
            webview.loadUrl(url);
        }
        return v;
    }

}
