/*
 * Shows a compact magazine promotion made of a cover image and a get link. onCreateDialog switches
 * the base window to a black, wrap-content one. onCreateView wires the link and loads the cover
 * only while the host activity is live. onResume logs a magazine screen event through TagManager.
 */
package redshift.closer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import redshift.closer.R;
import redshift.closer.managers.TagManager;
import redshift.closer.objects.StatEvent;
import redshift.closer.tools.Utils;

public class DialogMag extends BaseDialog {

    public static final String LOG_TAG = DialogMag.class.getSimpleName();

    public static DialogMag display(final Activity activity){

        DialogMag dialog = new DialogMag();
        dialog.show(activity.getFragmentManager(), "search");
        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.i(LOG_TAG, "lifecycle dialog onCreateDialog");
        // Set here, also for a dialog recreated by the system, because the base onCreateDialog
        // reads them. They give a black, wrap-content window instead of the base defaults.
        mIsTransparent = false;
        mIsFullscreen = false;
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(LOG_TAG, "lifecycle dialog onCreateView");

        View rootView = inflater.inflate(R.layout.dialog_mag, container);


        Activity activity = getActivity();
        // When the activity is missing or finishing, the inflated layout is returned with no click
        // handler and no image load.
        if (activity != null && !activity.isFinishing()){
            TextView getMag = rootView.findViewById( R.id.item_mag_get );
            getMag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses dismiss, not close, so the listener is not called here; it still hears
                    // false when the fragment detaches.
                    Utils.openMag(mActivity);
                    dismiss();
                }
            });

            ImageView itemPicture = rootView.findViewById( R.id.item_picture );
            // The cover URL from Utils is loaded without being written to Glide's disk cache, so
            // each new show requests it again unless Glide still holds it in memory.
            Glide.with(mActivity)
                    .load( Utils.getUrlCoverMag() )
                    .apply(RequestOptions.diskCacheStrategyOf( DiskCacheStrategy.NONE ))
                    .into(itemPicture);
        }


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(LOG_TAG, "lifecycle dialog onViewCreated");

        Activity activity = getActivity();
        if (activity != null && activity.isFinishing()){
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(LOG_TAG, "lifecycle dialog onResume");
        // Runs on every resume, so returning to the app with the dialog open logs the screen
        // again.
        TagManager.send(getActivity(), StatEvent.getScreenEvent("magazine"));
    }
}
