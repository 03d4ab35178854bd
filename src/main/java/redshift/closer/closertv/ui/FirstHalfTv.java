/*
 * Shows the details of one selected item in the upper part of a TV screen: its title, its category
 * with publication time, its description and a full-window background image. updateFirstHalfView
 * fills the text views and parses the image address. A 300 ms Timer then hands the load back to
 * mHandler's thread, which asks Glide to fetch the image at screen size and give it to the
 * leanback BackgroundManager. onCreateView must run first, because it attaches the
 * BackgroundManager and fills mMetrics, which the load reads. Each new update cancels the pending
 * timer, so only the latest address is loaded.
 */
package redshift.closer.closertv.ui;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.app.BackgroundManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.net.URI;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import redshift.closer.R;

public class FirstHalfTv  extends Fragment {

    private static final String TAG = "FirstHalfTv";

    private TextView txtTitle, txtCategory, txtDescription;
    private ImageView ivLogo;

    private static Object item;
    private String strTitle;
    private String strCategory;
    private String strDescription;

    private BackgroundManager mBackgroundManager;

    private Drawable mDefaultBackground;
    private Timer mBackgroundTimer;
    private DisplayMetrics mMetrics;
    private URI mBackgroundURI;

    /**
     * Milliseconds between an update and its background load; a newer update within this window
     * replaces the older one.
     */
    private static int BACKGROUND_UPDATE_DELAY = 300;
    /**
     * Bound to the looper of the thread that creates the fragment; the timer task posts through it
     * so the Glide call leaves the Timer thread.
     */
    private final Handler mHandler = new Handler();

    public FirstHalfTv(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_main_first_part, container, false);
        txtTitle = view.findViewById(R.id.text_view_title);
        txtCategory = view.findViewById(R.id.text_view_category);
        txtDescription = view.findViewById(R.id.text_view_description);
        ivLogo = view.findViewById(R.id.logo_closer);

        prepareBackgroundManager();
        return view;
    }


    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }
    private String getStrTitle() {
        return strTitle;
    }
    public void setStrCategory(String strCategory) {
        this.strCategory = strCategory;
    }
    private String getStrCategory() {
        return strCategory;
    }
    public void setStrDescription(String strDescription) {
        this.strDescription = strDescription;
    }
    private String getStrDescription() {
        return strDescription;
    }
    /**
     * Expects at least five entries in the order title, category, description, image URL,
     * publication time; fewer throw IndexOutOfBoundsException. The fragment must be attached,
     * because views are found through getActivity().
     */
    public void updateFirstHalfView(ArrayList<String> parameters){
        // When the time is exactly "14:50" the title becomes an empty string, and this also
        // changes the caller's list.
        if(parameters.get(4).equals("14:50")){
            parameters.set(0,"");
        }

        txtTitle = getActivity().findViewById(R.id.text_view_title);
        txtTitle.setText(parameters.get(0));

        txtCategory = getActivity().findViewById(R.id.text_view_category);
        // Joins category and time, so "News" and "09:15" give "News - 09:15".
        txtCategory.setText(parameters.get(1)+ " - " + parameters.get(4));

        txtDescription = getActivity().findViewById(R.id.text_view_description);
        txtDescription.setText(parameters.get(2));

        // URI.create throws IllegalArgumentException if the image URL is malformed; such a URL
        // leaves no background to load.
        try {
            mBackgroundURI =  URI.create(parameters.get(3));
        } catch (IllegalArgumentException e) {
            mBackgroundURI = null;
        }
        // Runs even when the URI is null; the task then does nothing and the previous background
        // stays.
        startBackgroundTimer();
    }
    
    /**
     * prepareBackgroundManager and initiate all resources as mBackgroundManager,
     * mDefaultBackground, mMetrics
     */
    private void prepareBackgroundManager() {

        // Attaching to the activity window lets later setDrawable calls replace the window
        // background.
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());

        mDefaultBackground = getResources().getDrawable(R.drawable.banner_tv);

        mMetrics = new DisplayMetrics();
        // Screen size in pixels, used as the target size for every background load.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    /**
     * Set the default background.
     */

    protected void setDefaultBackground(Drawable background) {
        mDefaultBackground = background;
    }

    protected void setDefaultBackground(int resourceId) {
        mDefaultBackground = getResources().getDrawable(resourceId);
    }

    /**
     * Update the background from a Glide Image Loading.
     */
    protected void updateBackground(String uri) {
        // Needs mMetrics from prepareBackgroundManager; if called before onCreateView it throws
        // NullPointerException.
        int width = mMetrics.widthPixels;
        int height = mMetrics.heightPixels;

        // Glide loads asynchronously and centre-crops the image to the full screen; only a
        // successful load reaches onResourceReady and the BackgroundManager.
        Glide.with(getActivity())
                .load(uri)
                .apply(RequestOptions.centerCropTransform())
                .apply(RequestOptions.errorOf(mDefaultBackground))
                .into(new SimpleTarget<Drawable>(width, height) {
                    @Override
                    public void onResourceReady(Drawable resource,
                                                Transition<? super Drawable> transition) {
                        mBackgroundManager.setDrawable(resource);
                    }
                });
        // Runs as soon as the request is queued, not when it finishes; the timer's single task has
        // already fired, so this only releases the timer thread.
        mBackgroundTimer.cancel();
    }

    /**
     *Update the background with a Drawable
     */
    protected void updateBackground(Drawable drawable) {
        BackgroundManager.getInstance(getActivity()).setDrawable(drawable);
    }

    /**
     * Reset the background to the default drawable
     */
    protected void clearBackground() {
        BackgroundManager.getInstance(getActivity())
                .setDrawable(mDefaultBackground);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A background change still pending would run with no activity.
        if (null != mBackgroundTimer) {
            mBackgroundTimer.cancel();
        }
        // Drops any task the timer has already posted that has not run yet.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void startBackgroundTimer() {
        // Cancelling the earlier timer discards its pending task, so several updates within 300 ms
        // load only the last URI.
        if (null != mBackgroundTimer) {
            mBackgroundTimer.cancel();
        }
        mBackgroundTimer = new Timer();
        mBackgroundTimer.schedule(new UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY);
    }

    private class UpdateBackgroundTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask.run executes on the Timer's own thread; posting moves the work onto
            // mHandler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the task runs, so it holds the URI from the most
                    // recent update.
                    if (mBackgroundURI != null) {
                        updateBackground(mBackgroundURI.toString());
                    }
                }
            });
        }
    }
}
