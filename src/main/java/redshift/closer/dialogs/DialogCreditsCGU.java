/*
 * Shows one of three text screens in a dialog with a title and a WebView, chosen by the
 * DialogContent value passed to display. The value is stored in the fragment arguments and read
 * back in onCreateView. It then drives two switches: one picks the title string, the other picks
 * what the WebView loads. Closing goes through BaseDialog.close(false).
 */
package redshift.closer.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import redshift.closer.Constant;
import redshift.closer.R;
import redshift.closer.tools.Utils;

public class DialogCreditsCGU extends BaseDialog {
    public static final String LOG_TAG = DialogCreditsCGU.class.getSimpleName();
    public static final String BUNDLE_CONTENT = "content";
    /**
     * Filled from the arguments on each onCreateView, so it always matches the value given to
     * display.
     */
    private DialogContent contentDialog;

    public enum DialogContent{
        CGU,
        CREDIT,
        RGPD
    }

    public static DialogCreditsCGU display(final Activity activity, DialogContent contentDialog){
        DialogCreditsCGU dialogCreditsCGU = new DialogCreditsCGU();
        // contentDialog travels in the arguments, so a dialog recreated by the system reads it
        // back in onCreateView too.
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_CONTENT, contentDialog);
        dialogCreditsCGU.setArguments(bundle);
        dialogCreditsCGU.show(activity.getFragmentManager(), "credits");
        return dialogCreditsCGU;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_credits, container);
        contentDialog = (DialogContent) getArguments().getSerializable(BUNDLE_CONTENT);

        ImageButton closeButton = rootView.findViewById(R.id.dialog_close);
        Utils.changeImageColor(closeButton, Color.BLACK);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(false);
            }
        });

        // Each enum value maps to one title; CREDIT uses the publishers-info string.
        int titleId = 0;
        switch (contentDialog){
            case CGU:
                titleId = R.string.cgu;
                break;
            case CREDIT:
                titleId = R.string.infos_publishers;
                break;
            case RGPD:
                titleId = R.string.rgpd;
                break;
        }

        TextView title = rootView.findViewById(R.id.dialog_title);
        title.setText(getResources().getString(titleId));

        WebView webView = rootView.findViewById(R.id.dialog_webview);
            switch (contentDialog){
                case CGU:
                    webView.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                    // With a WebViewClient set, links in the page open inside this WebView rather
                    // than being handed to another app.
                    webView.setWebViewClient(new WebViewClient());
                    if (!Constant.IS_TABLET) {
                        // On phones the page starts at 100 percent scale; tablets keep the WebView
                        // default.
                        webView.setInitialScale(100);
                    }
                    webView.loadUrl("https://static.publisher.example/kiosques/CGU-Application.html");
                    break;
                case CREDIT:
                    // The HTML string comes from Utils, and relative links in it resolve against
                    // the fixed base URL.
                    webView.loadDataWithBaseURL("http://www.magazine.example", Utils.getInfosPublishersText(getActivity()), "text/html", "UTF-8", "");
                    break;
                case RGPD:
                    webView.loadDataWithBaseURL("http://www.magazine.example", Utils.getRGPDText(getActivity()), "text/html", "UTF-8", "");
                    break;
            }



        return rootView;
    }


}
