/*
 * Builds the tablet screen for one article: section and time, title, header web view, ads, tags, a
 * visual block (a video child fragment or a cover image), the comment list and a comment form.
 * onCreateView only binds views and listeners. The heavy content is loaded in onFragmentShown and
 * released in onFragmentHide, so the host's show and hide calls drive all loading. displayComments
 * rebuilds the list from mCommentsList and sets the publish click handler. The publish button's
 * state comes from updatePublicationButton, which runs on every edit of the three fields and on
 * each checkbox change; postComment sends the form once at a time and refreshes the comments on
 * success.
 */
package redshift.closer.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import redshift.closer.Constant;
import redshift.closer.R;
import redshift.closer.activities.GalleryActivity;
import redshift.closer.managers.RequestManager;
import redshift.closer.objects.Article;
import redshift.closer.objects.Comment;
import redshift.closer.tools.Utils;

public class TabletArticleFragment extends BaseArticleFragment
{
    /*-----------------------------------------------------------------------------------*\
     * 						VARIABLES
    \*-----------------------------------------------------------------------------------*/
    public static final String LOG_TAG = TabletArticleFragment.class.getSimpleName();

    /**
     * True from the start of postComment until its response arrives, in both the success and
     * failure branches.
     */
    private boolean mIsCommentSending = false;
    private EditText mCommentPseudo;
    private EditText mCommentEmail;
    private EditText mCommentText;
    private TextView mPostView;
    private View mProgress;
    /**
     * Checkbox that must be ticked before the publish button is enabled.
     */
    private CheckBox mForcedNewsletters;
    /*-----------------------------------------------------------------------------------*\
     * 						GENERAL
    \*-----------------------------------------------------------------------------------*/	

    public static TabletArticleFragment newInstance(Article article, boolean isStartPage)
    {
        return withArticle(new TabletArticleFragment(), article, isStartPage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false; the fragment system attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_article, container, false);

        // Loading
        this.mProgressViewFrame = view.findViewById(R.id.article_progress_frame);
        // The loading frame starts visible; onFragmentShown hides it only on a real show, not on a
        // resume.
        mProgressViewFrame.setVisibility(View.VISIBLE);
        this.mProgressView = view.findViewById(R.id.article_progress);
        mProgressView.setVisibility(View.VISIBLE);

        // SCROLL VIEW
        setScroll(view);

        // Section & Time
        ((TextView)view.findViewById(R.id.article_section_time)).setText(String.format(mActivity.getString(R.string.section_time), mArticle.section, mArticle.getFormattedTime()));

        // Title
        ((TextView)view.findViewById(R.id.article_title)).setText(mArticle.title);

        // WEB VIEW : Header
        setWebview(view);

        // Ad line
        setAds(view);

        // TAGS
        displayTags(view);

        //BETWEEN US
        showBetweenUs(view);

        //COMMENTS
        //  COMMENT LIST
        mCommentsNbView = view.findViewById(R.id.article_nb_comments);
        mCommentsLinear = view.findViewById(R.id.article_comments);

        //  COMMENT ADD
        mPostView = view.findViewById(R.id.article_post);
        mProgress = view.findViewById(R.id.article_post_progress);
        mCommentEmail = view.findViewById(R.id.article_comment_email);
        mCommentPseudo = view.findViewById(R.id.article_comment_pseudo);
        mCommentText = view.findViewById(R.id.article_edit);
        mForcedNewsletters = view.findViewById(R.id.article_comment_force_newsletters);
        // The comment hint is built from the article title through the what_about_x format.
        mCommentText.setHint(String.format(getString(R.string.what_about_x), mArticle.title));

        //Listener
        mCommentPseudo.addTextChangedListener(watcher);
        mCommentEmail.addTextChangedListener(watcher);
        mCommentText.addTextChangedListener(watcher);

        mForcedNewsletters.setOnCheckedChangeListener((buttonView, isChecked) -> updatePublicationButton());

        // Header
        mFirstImage = view.findViewById(R.id.article_first_image);
        mFirstImageLayout = view.findViewById(R.id.article_first_image_layout);
        mFirstImageText = view.findViewById(R.id.article_nb_image);

        mVideoLayout = view.findViewById(R.id.article_visual);
        mSquare = view.findViewById(R.id.article_square);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Read on each change so the margin follows the dimension resource for the new
        // configuration.
        int leftRightSize = getResources().getDimensionPixelOffset(R.dimen.leftright_size);

        // Update the side margins of every view tagged "orientation"
        for(View v : Utils.getAllViews(mScrollView))
        {
            // Views with a null tag are skipped. Each view tagged "orientation" must have
            // LinearLayout.LayoutParams, since the cast below fails otherwise.
            if(v.getTag() != null && v.getTag().equals("orientation"))
            {
                // Set params
                LinearLayout.LayoutParams vParams = (LinearLayout.LayoutParams)v.getLayoutParams();
                vParams.leftMargin = leftRightSize;
                vParams.rightMargin = leftRightSize;
                v.setLayoutParams(vParams);
            }
        }
    }

    @Override
    public void displayComments()
    {
        // Returns early when the activity is gone, because getString and the asset fonts below
        // need it.
        if(Utils.isActivityDestroyed(mActivity))
            return;

        // The string is chosen by count: 0 gives consult_no_comment, 1 gives consult_x_comment,
        // and 2 or more gives consult_x_comments with the count, e.g. 3 is passed as "3".
        String displayText = "";
        if(mCommentsList.size() == 0)
            displayText = getString(R.string.consult_no_comment);
        else if(mCommentsList.size() > 1)
            displayText = String.format(getString(R.string.consult_x_comments), String.valueOf(mCommentsList.size()));
        else
            displayText = getString(R.string.consult_x_comment);

        // The chosen string must contain a "#". Text before it is set regular and text after it
        // bold. Every "#" becomes a space, and that first space at split is left outside both
        // spans.
        int split = displayText.indexOf("#");
        displayText = displayText.replaceAll("#", " ");
        Spannable finalText = new SpannableString(displayText);

        CalligraphyTypefaceSpan fontRegular = new CalligraphyTypefaceSpan(TypefaceUtils.load(mActivity.getAssets(), "fonts/Merriweather-Regular.ttf"));
        finalText.setSpan(fontRegular, 0, split, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        CalligraphyTypefaceSpan fontBold = new CalligraphyTypefaceSpan(TypefaceUtils.load(mActivity.getAssets(), "fonts/Merriweather-Bold.ttf"));
        finalText.setSpan(fontBold, split+1, displayText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCommentsNbView.setText(finalText);

        // Set again on every refresh, replacing the previous handler. Text that is empty after
        // trimming shows a toast instead of posting, even when the button is enabled.
        mPostView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mCommentText.getText().toString().trim().length() == 0)
                    Toast.makeText(mActivity, R.string.comment_empty, Toast.LENGTH_LONG).show();
                else
                    postComment();
            }
        });

        // Old rows are cleared first so that a refresh after posting does not duplicate comments.
        mCommentsLinear.removeAllViews();
        for(Comment currComment : mCommentsList)
        {
            View comment = View.inflate(mActivity, R.layout.comment_line, null);
            // Side padding uses the same leftright_size as the rotated views, with 30 dp above
            // each comment.
            comment.setPadding(getResources().getDimensionPixelOffset(R.dimen.leftright_size), Utils.dpToPx(30), getResources().getDimensionPixelOffset(R.dimen.leftright_size), 0);
            comment.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // Pseudo / Time
            TextView pseudoTime = comment.findViewById(R.id.item_name_date);
            String fulltext = String.format(mActivity.getString(R.string.section_time), currComment.getName(mActivity), currComment.getFormattedTime());
            // The "-" of the " - " separator splits bold from regular, so a "-" inside the name
            // stays bold.
            int end = fulltext.indexOf(" - ") + 1;

            SpannableStringBuilder str = new SpannableStringBuilder();
            str.append(fulltext);

            // Fresh span objects are made for each row rather than reusing the header's spans.
            fontBold = new CalligraphyTypefaceSpan(TypefaceUtils.load(mActivity.getAssets(), "fonts/Merriweather-Bold.ttf"));
            fontRegular = new CalligraphyTypefaceSpan(TypefaceUtils.load(mActivity.getAssets(), "fonts/Merriweather-Regular.ttf"));

            str.setSpan(fontBold, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // For text such as "user - 10:00", indexOf gives 4 and end is 5. Bold then covers
            // "user " (0 to 5), the "-" at 5 gets no span, and regular starts at 6.
            str.setSpan(fontRegular, end+1, fulltext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pseudoTime.setText(str, TextView.BufferType.SPANNABLE);

            // Description
            TextView description = comment.findViewById(R.id.item_description);
            description.setText(currComment.Text);

            // Abuse
            TextView abus = comment.findViewById(R.id.item_abus);
            // The comment ID is stored on the view so that the click handler reads the right
            // comment back at click time.
            abus.setTag(currComment.ID);
            abus.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String commentID = v.getTag().toString();
                    RequestManager.getInstance().sendAbus(commentID, new RequestManager.RequestListenerPost()
                    {
                        @Override
                        public void onResponse(String error, boolean success)
                        {
                            // A non-empty server error is shown as is; otherwise a failed report
                            // shows the generic comment_abus_nok text.
                            if (success)
                                Toast.makeText(mActivity, R.string.comment_abus_ok, Toast.LENGTH_SHORT).show();
                            else if (error != null && !error.equals(""))
                                Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(mActivity, R.string.comment_abus_nok, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            mCommentsLinear.addView(comment);
        }
    }

    @Override
    public void onFragmentHide(boolean fromPause)
    {
        Log.i(LOG_TAG, "onFragmentHide fromPause: " + fromPause);
        // Scrolls back to the top so the next show starts at the header.
        mScrollView.scrollTo(0, 0);

        // Loading view
        if (!fromPause)
            mProgressViewFrame.setVisibility(View.VISIBLE);

    	// Video
    	if(mVisualFrag != null)
    		mVisualFrag.onFragmentHide(fromPause);

        // Web view
    	if(mArticleWebview != null)
        	mArticleWebview.loadUrl("about:blank");
    }

    @Override
    public void onFragmentShown(boolean fromResume)
    {
        Log.i(LOG_TAG, "onFragmentShown fromResume: " + fromResume);
    	// Returns early when the activity is gone; nothing is loaded then.
    	if(Utils.isActivityDestroyed(mActivity))
    		return;

    	mListener.onFragmentShown();

    	// Only a real show resets the in-read flag, hides the loader and reloads the visual block
    	// and the comments. A resume keeps what is already displayed.
    	if(!fromResume)
    	{
            this.mInReadAlreadyLoaded = false;
    		mProgressViewFrame.setVisibility(View.INVISIBLE);
    		displayVisualSection();
            getCommentsList();
    	}

    	// Called on both a show and a resume, because onFragmentHide blanks the web view in both
    	// cases.
    	displayWebview();
        displayAds();
    }

    /*-----------------------------------------------------------------------------------*\
     * 						FOR GENERAL TEXT LISTENER
    \*-----------------------------------------------------------------------------------*/	
    private TextWatcher watcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){}

        @Override
        public void afterTextChanged(Editable s)
        {
            updatePublicationButton();
        }
    };

    private void updatePublicationButton()
    {
        if (mCommentPseudo.getText().toString().isEmpty() ||
                mCommentEmail.getText().toString().isEmpty() ||
                !Patterns.EMAIL_ADDRESS.matcher(mCommentEmail.getText().toString()).matches() ||
                !mForcedNewsletters.isChecked() ||
                mCommentText.getText().toString().isEmpty())
        {
            // Greyed and disabled when any condition fails; the enabled state uses colorText.
            mPostView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorTextGrey));
            mPostView.setEnabled(false);
        }
        else
        {
            mPostView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorText));
            mPostView.setEnabled(true);
        }
    }

    /*-----------------------------------------------------------------------------------*\
     * 						PICTURE / COVER
    \*-----------------------------------------------------------------------------------*/	
    private void displayVisualSection()
    {
        // If video
        if(mArticle.isVideo())
        {
	        mVisualFrag = VisualVideoFragment.newInstance(mArticle);
            ((VisualVideoFragment)mVisualFrag).setArticleDetailListener(mListener);
	        getChildFragmentManager().beginTransaction().replace(R.id.article_visual, mVisualFrag, "visual_frag").commit();
            mVideoLayout.setVisibility(View.VISIBLE);
            mFirstImageLayout.setVisibility(View.GONE);
        }
        // Simple image
        else if(getContext() != null)
        {
            // Centre-cropped, with img_default shown on error and a cross-fade when the image
            // arrives.
            Glide.with(getContext())
                    .load(mArticle.getImageUrl())
                    .apply(RequestOptions.centerCropTransform())
                    .apply(RequestOptions.errorOf(R.drawable.img_default))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(mFirstImage);
            // Tapping the cover opens GalleryActivity for this article, and the counter shows its
            // number of enclosures.
            mFirstImage.setOnClickListener(view -> GalleryActivity.display(getActivity(), mArticle));
            mFirstImageText.setText(String.valueOf(mArticle.mEnclosures.size()));
            mVideoLayout.setVisibility(View.GONE);
            mFirstImageLayout.setVisibility(View.VISIBLE);
        }
    }

    public void postComment()
    {
        // This guard blocks a second send while one is in flight. The flag is cleared when the
        // answer comes back, whatever it is.
        if(mIsCommentSending)
            return;

        Utils.closeKeyboard(mActivity, mCommentText);

        mIsCommentSending = true;
        // The button is hidden behind the progress view until the response arrives.
        mPostView.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        // The article's object_id replaces the #ARTICLE_ID# placeholder in the post URL.
        String requestUrl = Constant.URL_COMMENT_POST.replace("#ARTICLE_ID#", mArticle.object_id);

        // Name, email and text are trimmed before sending.
        RequestManager.getInstance().publishComment(requestUrl, mCommentPseudo.getText().toString().trim(), mCommentEmail.getText().toString().trim(), mCommentText.getText().toString().trim(), new RequestManager.RequestListenerPost()
        {
            @Override
            public void onResponse(String error, boolean success)
            {
                Log.i(LOG_TAG, "postComment succes: " + success);
                Log.i(LOG_TAG, "postComment: " + error);

                // On success the list is fetched again and a confirmation toast is shown. On
                // failure the form is only restored, and the user's text stays in place.
                if (success) {
                    mIsCommentSending = false;
                    mPostView.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.INVISIBLE);
                    getCommentsList();
                    Toast.makeText(getContext(), R.string.comment_send, Toast.LENGTH_LONG).show();
                }
                else
                {
                    mIsCommentSending = false;
                    mPostView.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void scrollToComment()
    {
        // getY is relative to the comments view's parent and is only meaningful once the layout
        // has been measured.
        mScrollView.scrollTo(0, (int)mCommentsLinear.getY());
    }
}
