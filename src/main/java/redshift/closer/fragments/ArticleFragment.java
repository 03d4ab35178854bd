/*
 * Builds and drives the article detail screen on top of fields and helpers inherited from
 * BaseArticleFragment. onCreateView binds the toolbar, title, scroll, webview, ads and comments
 * views. onFragmentShown and onFragmentHide then form the paging lifecycle: showing loads the
 * visual section, comments, webview and ads, and hiding resets scroll, the progress cover and the
 * webview. An app bar offset listener keeps the top blend's alpha and the toolbar icon tints in
 * step with how far the header is collapsed. displayComments rebuilds the comment rows, each with
 * a bold author name and an abuse-report action.
 */
package redshift.closer.fragments;

import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import redshift.closer.R;
import redshift.closer.activities.GalleryActivity;
import redshift.closer.dialogs.DialogPostComment;
import redshift.closer.managers.RequestManager;
import redshift.closer.objects.Article;
import redshift.closer.objects.Comment;
import redshift.closer.tools.Utils;

/**
 * The Article fragment shows the detail of an article with a collapsing image header.
 * While scrolling, it fades the top blend and shows or hides the toolbar icons.
 */
public class ArticleFragment extends BaseArticleFragment {

    public static final String LOG_TAG = ArticleFragment.class.getSimpleName();

    private ImageButton mBackView;
    private ImageView mToolbarCommentView;
    private TextView mToolbarNbCommentView;
    private ImageView mGalleryView;
    private TextView mGalleryNbView;
    private View mGalleryLayoutView;
    private ImageButton mShareView;

    private View mBlendTop;
    private AppBarLayout mAppBar;
    /**
     * True while the app bar is more than 50 px short of fully collapsed. setToolbar resets it to
     * false, the offset listener updates it, and isBadgeHasDefaultColor exposes it.
     */
    private boolean mBadgeColorDefault = false;

    /**
     * Passes a fresh fragment, the article and the start-page flag to the inherited withArticle
     * helper.
     */
    public static ArticleFragment newInstance(Article article, boolean isStartPage) {
        return withArticle(new ArticleFragment(), article, isStartPage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_article, container, false);

        // mBlendTop is looked up before setToolbar because setToolbar sets its alpha, and the
        // offset listener keeps changing it.
        mBlendTop = view.findViewById(R.id.gallery_blend_top);
        // setToolbar reads mArticle.mEnclosures and the toolbar views, so the article must already
        // be attached.
        setToolbar(view);
        displayTags(view);
        showBetweenUs(view);

        // The progress cover stays visible until a non-resume onFragmentShown hides it. A full
        // hide shows it again.
        mProgressViewFrame = view.findViewById(R.id.article_progress_frame);
        mProgressViewFrame.setVisibility(View.VISIBLE);

        mProgressView = view.findViewById(R.id.article_progress);
        mProgressView.setVisibility(View.VISIBLE);

        mFirstImage = view.findViewById(R.id.article_first_image);
        mFirstImageLayout = view.findViewById(R.id.article_first_image_layout);
        mFirstImageText = view.findViewById(R.id.article_nb_image);

        mVideoLayout = view.findViewById(R.id.article_visual);


        TextView time = view.findViewById(R.id.article_section_time);
        time.setText(String.format(mActivity.getString(R.string.section_time), mArticle.section, mArticle.getFormattedTime()));

        // set the title font size
        SharedPreferences prefs = mActivity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        int fontSize = prefs.getInt("fontsize", 1);

        TextView title = view.findViewById(R.id.article_title);
        title.setText(mArticle.title);
        // The stored size index picks the title size: 0 gives 20sp, 1 (the default when unset)
        // gives 22sp, and any other value gives 24sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize == 0 ? 20 : fontSize == 1 ? 22 : 24);

        setScroll(view);
        setWebview(view);
        setAds(view);
        // setComments binds mCommentsNbView and mCommentsLinear, which displayComments and
        // scrollToComment later use.
        setComments(view);

        mSquare = view.findViewById(R.id.article_square);

        return view;
    }

    @Override
    public void onFragmentShown(boolean fromResume) {
        Log.i(LOG_TAG, "onFragmentShown fromResume: " + fromResume);

        // Returns early when the activity is gone, so nothing below touches views of a destroyed
        // activity.
        if (Utils.isActivityDestroyed(mActivity)) {
            return;
        }

        mListener.onFragmentShown();

        // Only a fresh showing, not a resume, clears mInReadAlreadyLoaded, hides the progress
        // cover, rebuilds the visual section and refetches comments. The webview and ads are
        // redisplayed in both cases.
        if (!fromResume) {
            mInReadAlreadyLoaded = false;
            mProgressViewFrame.setVisibility(View.INVISIBLE);
            displayVisualSection();
            getCommentsList();
        }

        displayWebview();
        displayAds();
    }

    @Override
    public void onFragmentHide(boolean fromPause) {
        Log.i(LOG_TAG, "onFragmentHide fromPause: " + fromPause);
        // Only a real hide, not a pause, scrolls back to the top and re-expands the header. The
        // next showing then starts from the top.
        if (!fromPause) {
            mScrollView.scrollTo(0, 0);
            mAppBar.setExpanded(true);
        }

        if (!fromPause) {
            mProgressViewFrame.setVisibility(View.VISIBLE);
        }

        if (mVisualFrag != null) {
            mVisualFrag.onFragmentHide(fromPause);
        }
        // The page is replaced with about:blank on every hide, pauses included, which clears
        // whatever the article page was running.
        if (mArticleWebview != null) {
            mArticleWebview.loadUrl("about:blank");
        }
    }

    /**
     * Shows the enclosure count in the toolbar gallery badge. setToolbar calls it last, once
     * mGalleryNbView is bound.
     */
    public void refreshToolbar() {
        mGalleryNbView.setText(String.valueOf(mArticle.mEnclosures.size()));
    }

    public boolean isBadgeHasDefaultColor() {
        return mBadgeColorDefault;
    }

    /**
     * Sets toolbar.
     *
     * @param view the view
     */
    public void setToolbar(View view) {
        // Each toolbar setup starts from the non-default badge state; the offset listener sets the
        // real value on its first callback.
        mBadgeColorDefault = false;
        // we manage the back click
        mBackView = view.findViewById(R.id.toolbar_back);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If this article was pushed under the "one_article" tag, Back pops the back
                // stack. Otherwise Back closes the whole activity.
                FragmentManager fragMan = getFragmentManager();
                if (fragMan.findFragmentByTag("one_article") != null) {
                    fragMan.popBackStack();
                } else {
                    mActivity.finish();
                }
            }
        });

        View commentLayoutView = view.findViewById(R.id.toolbar_comment_layout);
        commentLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToComment();
            }
        });
        mToolbarCommentView = view.findViewById(R.id.toolbar_comment);
        mToolbarNbCommentView = view.findViewById(R.id.toolbar_nb_comment);

        mGalleryLayoutView = view.findViewById(R.id.toolbar_gallery_layout);
        mGalleryLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryActivity.display(mActivity, mArticle);
            }
        });
        // The gallery shortcut is shown only for articles with more than one enclosure.
        mGalleryLayoutView.setVisibility(mArticle.mEnclosures.size() > 1 ? View.VISIBLE : View.GONE);
        mGalleryView = view.findViewById(R.id.toolbar_gallery);
        mGalleryNbView = view.findViewById(R.id.toolbar_nb_gallery);

        mShareView = view.findViewById(R.id.toolbar_share);
        mShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareArticle();
            }
        });

        // The blend starts fully opaque to match the expanded header. The offset listener fades it
        // as the header collapses.
        mBlendTop.setAlpha(1);
        CollapsingToolbarLayout collapsingToolbar = view.findViewById(R.id.toolbar_layout);
        collapsingToolbar.setContentScrimColor(Color.WHITE);
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);

        mAppBar = view.findViewById(R.id.app_bar);
        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Uses half the scroll range as the fade start. With a range of 400, totalScroll
                // is 200, and offsets of -200, -300 and -400 give alpha 0, 0.5 and 1. The blend's
                // alpha, 1 minus that, is therefore 1, 0.5 and 0.
                int totalScroll = appBarLayout.getTotalScrollRange() >> 1;
                float alpha = (float) (Math.abs(verticalOffset) - totalScroll) / totalScroll;
                mBlendTop.setAlpha(1 - alpha);

                final int absVerticalOffset = Math.abs(verticalOffset);

                // Uses a 50 px margin before full collapse. With a range of 400, offsets 0 to 349
                // set the flag to true and 350 to 400 set it to false. The inner checks write the
                // field only when it changes.
                if (absVerticalOffset < appBarLayout.getTotalScrollRange() - 50) {
                    if (!mBadgeColorDefault) {
                        mBadgeColorDefault = true;
                    }
                } else {
                    if (mBadgeColorDefault) {
                        mBadgeColorDefault = false;
                    }
                }

                // When fully collapsed, the icons fade back in tinted black, and the gallery
                // shortcut returns if there are several enclosures. When fully expanded, the icons
                // also show, but the gallery shortcut is hidden. At any offset in between, the
                // icons fade out and the counts turn transparent.
                if (absVerticalOffset == appBarLayout.getTotalScrollRange()) {
                    setToolBarViewVisible(mBackView, Color.BLACK);
                    setToolBarViewVisible(mToolbarCommentView, Color.BLACK);
                    setToolBarViewVisible(mGalleryView, Color.BLACK);
                    setToolBarViewVisible(mShareView, Color.BLACK);
                    mToolbarNbCommentView.setTextColor(Color.BLACK);
                    mGalleryNbView.setTextColor(Color.BLACK);

                    if (mArticle.mEnclosures.size() > 1) {
                        mGalleryLayoutView.setVisibility(View.VISIBLE);
                    }
                } else if (absVerticalOffset == 0) {
                    setToolBarViewVisible(mBackView, Color.BLACK);
                    setToolBarViewVisible(mToolbarCommentView, Color.BLACK);
                    setToolBarViewVisible(mGalleryView, Color.BLACK);
                    setToolBarViewVisible(mShareView, Color.BLACK);
                    mToolbarNbCommentView.setTextColor(Color.BLACK);
                    mGalleryNbView.setTextColor(Color.BLACK);
                    mGalleryLayoutView.setVisibility(View.GONE);
                } else {
                    setToolBarViewInVisible(mBackView);
                    setToolBarViewInVisible(mToolbarCommentView);
                    setToolBarViewInVisible(mGalleryView);
                    setToolBarViewInVisible(mShareView);
                    mToolbarNbCommentView.setTextColor(Color.TRANSPARENT);
                    mGalleryNbView.setTextColor(Color.TRANSPARENT);
                }
            }
        });

        refreshToolbar();
    }

    /**
     * The isShown check runs the fade-in, and the tint with it, only when the view is not
     * currently shown. Repeated offset callbacks at the same end state therefore do nothing. A
     * null activity skips the change entirely.
     */
    private void setToolBarViewVisible(ImageView view, int tintColor) {
        if (!view.isShown() && mActivity != null) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.activity_fade_in);
            view.startAnimation(fadeInAnimation);
            view.setVisibility(View.VISIBLE);
            view.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP));
        }
    }

    /**
     * Mirrors setToolBarViewVisible: the fade-out starts only when the view is currently shown. It
     * uses INVISIBLE rather than GONE, so the toolbar keeps its layout.
     */
    private void setToolBarViewInVisible(View view) {
        if (view.isShown() && mActivity != null) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.activity_fade_out);
            view.startAnimation(fadeOutAnimation);
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * For video, this replaces the child fragment in article_visual under the "visual_frag" tag,
     * passes it the detail listener and hides the image layout. Otherwise Glide loads the
     * centre-cropped image, falls back to img_default on error and cross-fades it in. A tap on the
     * image opens the gallery, and the badge shows the enclosure count.
     */
    private void displayVisualSection() {
        if (mArticle.isVideo()) {
            mVisualFrag = VisualVideoFragment.newInstance(mArticle);
            ((VisualVideoFragment) mVisualFrag).setArticleDetailListener(mListener);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.article_visual, mVisualFrag, "visual_frag")
                    .commit();
            mVideoLayout.setVisibility(View.VISIBLE);
            mFirstImageLayout.setVisibility(View.GONE);
        } else {
            // image
            Glide.with(getContext())
                    .load(mArticle.getImageUrl())
                    .apply(RequestOptions.centerCropTransform())
                    .apply(RequestOptions.errorOf(R.drawable.img_default))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(mFirstImage);

            mFirstImage.setOnClickListener(v -> GalleryActivity.display(getActivity(), mArticle));
            mFirstImageText.setText(String.valueOf(mArticle.mEnclosures.size()));

            mVideoLayout.setVisibility(View.GONE);
            mFirstImageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets comments.
     *
     * @param view the view
     */
    public void setComments(View view) {
        mCommentsNbView = view.findViewById(R.id.article_nb_comments);

        mCommentsLinear = view.findViewById(R.id.article_comments);
        View opinionLayout = view.findViewById(R.id.article_give_your_opinion);
        // Each tap opens a new post dialog with the current comment list. A successful post
        // reloads comments through getCommentsList. Closing the dialog hides the keyboard and
        // shows a toast only when something was posted. It then calls onFragmentShown(true), which
        // refreshes only the webview and ads.
        opinionLayout.setOnClickListener((View v) -> {
            final DialogPostComment dialogPostComment = DialogPostComment
                    .display(mActivity, mArticle, mCommentsList);
            dialogPostComment.setPostListener(new DialogPostComment.PostListener() {
                @Override
                public void onPostSuccess() {
                    getCommentsList();
                }
            });
            dialogPostComment.setDialogListener(posted -> {
                Utils.hideKeyboard(mActivity);
                if (posted) {
                    Toast.makeText(getContext(), R.string.comment_send, Toast.LENGTH_LONG).show();
                }

                onFragmentShown(true);
            });
        });
    }

    /**
     * Rebuilds the list from scratch on each call. It updates both comment counts, removes old
     * rows, then inflates one comment_line row per comment, so repeated calls never duplicate
     * rows.
     */
    @Override
    public void displayComments() {
        if (Utils.isActivityDestroyed(mActivity)) {
            return;
        }
        mToolbarNbCommentView.setText(String.valueOf(mCommentsList.size()));
        mCommentsNbView.setText(String.format(getString(R.string.x_comments), String.valueOf(mCommentsList.size())));
        mCommentsLinear.removeAllViews();

        // displays the comments
        for (Comment comment : mCommentsList) {
            View commentView = View.inflate(mActivity, R.layout.comment_line, null);
            // The row is inflated without a parent, so it gets full-width, wrap-content layout
            // params before it is added.
            commentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            TextView date = commentView.findViewById(R.id.item_name_date);
            String nameDate = String.format(mActivity.getString(R.string.section_time), comment.getName(mActivity), comment.getFormattedTime());

            int totalChar = 0;
            // endBold is the "-" of the " - " separator, so a "-" inside the name stays bold.
            int endBold = nameDate.indexOf(" - ") + 1;

            SpannableStringBuilder span = new SpannableStringBuilder();
            span.append(nameDate);

            CalligraphyTypefaceSpan bold = new CalligraphyTypefaceSpan(TypefaceUtils.load(mActivity.getAssets(), "fonts/Merriweather-Bold.ttf"));
            CalligraphyTypefaceSpan regular = new CalligraphyTypefaceSpan(TypefaceUtils.load(mActivity.getAssets(), "fonts/Merriweather-Regular.ttf"));


            // The bold span runs from 0 up to but not including endBold. For example, "Ann - 5
            // min" has " - " at index 3, so endBold is 4 and "Ann " is bold.
            span.setSpan(bold, totalChar, endBold, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalChar += endBold;
            // The regular span starts one character after the dash and ends at endBold plus the
            // rest's length, which is always the string length. In "Ann - 5 min" that is 5 to 11,
            // so the dash itself gets neither span. Without " - ", endBold is 0, the bold span is
            // empty and the regular span starts at index 1.
            span.setSpan(regular, endBold + 1, totalChar + (nameDate.substring(endBold).length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            date.setText(span, TextView.BufferType.SPANNABLE);
            TextView description = commentView.findViewById(R.id.item_description);
            description.setText(comment.Text);

            TextView abuseTxtView = commentView.findViewById(R.id.item_abus);
            final String commentID = comment.ID;
            // The comment ID is stored as the view's tag, and the click handler reads it back from
            // the clicked view.
            abuseTxtView.setTag(commentID);
            abuseTxtView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String tagCommentID = v.getTag().toString();

                    // Sends the abuse report for the tagged comment and reports the result with a
                    // short toast.
                    RequestManager.getInstance().sendAbus(tagCommentID, new RequestManager.RequestListenerPost() {
                        @Override
                        public void onResponse(String message, boolean success) {
                            if (success) {
                                Toast.makeText(mActivity, R.string.comment_abus_ok, Toast.LENGTH_SHORT).show();
                            } else {
                                // On failure, a non-empty message is shown as is;
                                // otherwise the generic failure string is shown.
                                if (message != null && !message.equals("")) {
                                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mActivity, R.string.comment_abus_nok, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            });


            // we add the comment to the layout
            mCommentsLinear.addView(commentView);
        }

    }

    /**
     * Collapses the app bar first so the header does not cover the comments, then smooth-scrolls
     * to the comments container's y position.
     */
    public void scrollToComment() {
        mAppBar.setExpanded(false);
        mScrollView.smoothScrollTo(0, (int) mCommentsLinear.getY());
    }


}
