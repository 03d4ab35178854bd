/*
 * Supplies the shared window setup and close signalling for the app's DialogFragment dialogs.
 * onAttach stores the host activity, and onCreateDialog then uses it to build a title-less dialog
 * whose size and background depend on the two public flags. Subclasses must therefore set those
 * flags before calling super.onCreateDialog. Back key, close and detach all report to the optional
 * DialogListener, passing whether a menu entry was chosen.
 */
package redshift.closer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import redshift.closer.R;

public class BaseDialog extends DialogFragment {

    public static final String LOG_TAG = BaseDialog.class.getSimpleName();

    public Activity mActivity;
    /**
     * Both flags are read only in onCreateDialog. True gives a transparent background and a window
     * filling both dimensions; false gives black and wrap-content.
     */
    public boolean mIsTransparent = true;
    public boolean mIsFullscreen = true;
    public DialogListener mCloseListener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.i(LOG_TAG, "lifecycle baseDialog onCreateDialog");
        Dialog d = new Dialog(mActivity, R.style.AppCompatDialogStyle);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back is consumed and sent through close(false) so the listener hears of it; other keys
        // fall through to default handling.
        d.setOnKeyListener(new Dialog.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    close(false);
                    return true;
                }
                return false;
            }
        });

        Window window = d.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        window.setWindowAnimations(R.style.dialog_animation);
        int size = mIsFullscreen ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
        window.setLayout(size, size);
        window.setBackgroundDrawable(new ColorDrawable(mIsTransparent ? Color.TRANSPARENT : Color.BLACK));

        return d;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(LOG_TAG, "lifecycle baseDialog onAttach");
        mActivity = activity;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(LOG_TAG, "lifecycle baseDialog onDetach");
        // Reports false on every detach, including one that follows a close that has already
        // reported.
        if (mCloseListener != null){
            mCloseListener.onDialogClosed(false);
        }
        mActivity = null;
    }

    public void setDialogListener(DialogListener listener){
        mCloseListener = listener;
    }

    public void close(boolean isMenuSelected){
        // Dismisses first, then passes isMenuSelected to the listener unchanged.
        dismiss();
        if (mCloseListener != null){
            mCloseListener.onDialogClosed(isMenuSelected);
        }
    }


    public interface DialogListener {
        void onDialogClosed(boolean isMenuSelected);
    }
}
