/*
 * Shows an article's existing comments above a form for posting a new one, inside a dialog
 * fragment built on BaseDialog. display() packs the article and the comment list into the fragment
 * arguments, onCreateDialog copies them into fields, and onCreateView then builds the title, the
 * comment list and the form from those fields, so the arguments must be read before the view is
 * built. Each edit to the three text fields and each change of the checkbox re-runs
 * updatePublicationButton, which enables posting only for a complete form. postComment sends the
 * form through RequestManager and, on success, notifies the PostListener and closes the dialog.
 */
package redshift.closer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import redshift.closer.Constant;
import redshift.closer.R;
import redshift.closer.managers.RequestManager;
import redshift.closer.objects.Article;
import redshift.closer.objects.Comment;
import redshift.closer.tools.Utils;

public class DialogPostComment extends BaseDialog {

    /**
     * Argument keys written by display and read back in onCreateDialog; both sides must use the
     * same constants.
     */
    public static final String BUNDLE_COMMENTS = "list_comments";

    public final static String LOG_TAG = DialogPostComment.class.getSimpleName();
    public final static String BUNDLE_ARTICLE = "article";

    private EditText mCommentPseudo;
    private EditText mCommentEmail;
    private EditText mCommentText;
    private TextView mPostView;
    private CheckBox mForcedNewsletters;
    private Article mArticle;
    private View mProgress;
    private LinearLayout mCommentsLinear;
    private List<Comment> mCommentsList;
    private PostListener mListener;
    /**
     * Set by postComment before the request and cleared in its callback, so taps during a pending
     * request are ignored.
     */
    private boolean mIsCommentSending = false;

    public interface PostListener {
        void onPostSuccess();
    }

    /**
     * The fragment tag "search" is the tag DialogSearch.display looks up and dismisses, so opening
     * a search in the same activity closes this dialog.
     */
    public static DialogPostComment display(Activity activity, Article article, ArrayList<Comment> listComments) {
        DialogPostComment dialog = new DialogPostComment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_ARTICLE, article);
        bundle.putParcelableArrayList(BUNDLE_COMMENTS, listComments);
        dialog.setArguments(bundle);
        dialog.show(activity.getFragmentManager(), "search");
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without the key the field stays null.
        if (getArguments().containsKey(BUNDLE_ARTICLE)) {
            mArticle = getArguments().getParcelable(BUNDLE_ARTICLE);
        }

        if (getArguments().containsKey(BUNDLE_COMMENTS)) {
            mCommentsList = getArguments().getParcelableArrayList(BUNDLE_COMMENTS);
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_post_comment, container);

        ImageView closeView = view.findViewById(R.id.search_close);
        Utils.changeImageColor(closeView, Color.BLACK);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(false);
            }
        });

        TextView titleView = view.findViewById(R.id.search_title);
        String text = mActivity.getString(R.string.give_your_opinion);
        // The bold span covers the text before the first "#"; the builder replaces each "#" with a
        // space and uppercases the text. For a resource "ab#cd", indexStart is 2 and "AB CD" is
        // shown with "AB" bold.
        int indexStart = text.indexOf("#");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text.replaceAll("#", " ").toUpperCase(Locale.getDefault()));
        CalligraphyTypefaceSpan boldTypeface = new CalligraphyTypefaceSpan(TypefaceUtils.load(mActivity.getAssets(),  "fonts/MerriweatherSans-Bold.otf"));
        builder.setSpan(boldTypeface, 0, indexStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(builder, TextView.BufferType.SPANNABLE);

        TextView counterView = view.findViewById(R.id.article_nb_comments);
        // The count comes from the list passed to display, formatted as a string argument of
        // x_comments.
        counterView.setText(String.format(getString(R.string.x_comments), String.valueOf(mCommentsList.size())));
        mCommentsLinear = view.findViewById(R.id.article_comments);
        // mCommentsLinear must be found before this call, since displayComments adds every comment
        // row to it.
        displayComments();

        mCommentEmail = view.findViewById(R.id.dialog_comment_email);
        mCommentPseudo = view.findViewById(R.id.dialog_comment_pseudo);
        mCommentText = view.findViewById(R.id.dialog_comment_text);
        mForcedNewsletters = view.findViewById(R.id.dialog_comment_force_newsletters);
        // The checkbox is one of the conditions in updatePublicationButton, so ticking or
        // unticking it re-evaluates the button.
        mForcedNewsletters.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updatePublicationButton();
        });

        // One shared watcher serves all three fields; any change re-checks the whole form.
        mCommentEmail.addTextChangedListener(watcher);
        mCommentPseudo.addTextChangedListener(watcher);
        mCommentText.addTextChangedListener(watcher);

        // A dialog closed within the second has no activity left and opens no keyboard.
        mCommentText.postDelayed(() -> {
            if (getActivity() == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mCommentText, InputMethodManager.SHOW_IMPLICIT);
        }, 1000);

        mPostView = view.findViewById(R.id.dialog_comment_post);
        mProgress = view.findViewById(R.id.dialog_comment_progress);
        mPostView.setOnClickListener(v -> postComment());

        return view;
    }

    /**
     * Swaps the button for the progress view and hides the keyboard, then sends the trimmed
     * pseudo, email and text. On success the listener runs before close(true); on failure a toast
     * is shown if the activity is still set.
     */
    public void postComment() {

        if (mIsCommentSending) {
            return;
        }

        mIsCommentSending = true;
        mPostView.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        Utils.hideKeyboard(mActivity);

        // The article's object_id replaces the "#ARTICLE_ID#" placeholder in the post URL.
        String url = Constant.URL_COMMENT_POST.replace("#ARTICLE_ID#", mArticle.object_id);
        RequestManager.getInstance().publishComment(url, mCommentPseudo.getText().toString().trim(), mCommentEmail.getText().toString().trim(), mCommentText.getText().toString().trim(), (message, success) -> {
            Log.i(LOG_TAG, "postComment succes: " + success);
            Log.i(LOG_TAG, "postComment: " + message);
            if (success) {
                if (mListener != null) {
                    mListener.onPostSuccess();
                }
                close(true);
            } else {
                if (mActivity != null) {
                    Toast.makeText(mActivity, R.string.comment_post_nok, Toast.LENGTH_LONG).show();
                }
            }

            // Reset after both outcomes, so a failed post can be retried with the same form.
            mIsCommentSending = false;
            mPostView.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.INVISIBLE);
        });


    }

    /**
     * Only afterTextChanged acts; the other two callbacks are required by TextWatcher.
     */
    private final TextWatcher watcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            updatePublicationButton();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing to do here
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // nothing to do here
        }

    };

    private void updatePublicationButton() {
        if (mCommentPseudo.getText().toString().isEmpty() || mCommentEmail.getText().toString().isEmpty()
                || !Patterns.EMAIL_ADDRESS.matcher(mCommentEmail.getText().toString()).matches()
                || !mForcedNewsletters.isChecked()
                || mCommentText.getText().toString().isEmpty()) {
            mPostView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorTextGrey));
            mPostView.setEnabled(false);
        } else {
            mPostView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorText));
            mPostView.setEnabled(true);
        }
    }

    public void setPostListener(PostListener listener) {
        mListener = listener;
    }

    /**
     * Inflates one row per comment and appends it to mCommentsLinear. It does not clear the
     * container first, so each further call appends another copy of every row.
     */
    public void displayComments() {
        for (Comment comment : mCommentsList) {
            View commentView = View.inflate(mActivity, R.layout.comment_line, null);
            commentView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView title = commentView.findViewById(R.id.item_name_date);
            String txt = String.format(mActivity.getString(R.string.section_time), comment.getName(mActivity), comment.getFormattedTime());
            // The header is split at the first " - ": text before it is bold and text after the
            // three-character separator is regular. For "Name - 10:00", indexStart is 4, bold
            // covers 0 to 4 and regular covers 7 to 12.
            int indexStart = txt.indexOf(" - ");
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(txt);
            CalligraphyTypefaceSpan boldTypeface = new CalligraphyTypefaceSpan(TypefaceUtils.load(mActivity.getAssets(),  "fonts/Merriweather-Bold.ttf"));
            CalligraphyTypefaceSpan regularTypeface = new CalligraphyTypefaceSpan(TypefaceUtils.load(mActivity.getAssets(),  "fonts/Merriweather-Regular.ttf"));
            builder.setSpan(boldTypeface, 0, indexStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(regularTypeface, indexStart + 3, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(builder, TextView.BufferType.SPANNABLE);

            TextView textView = commentView.findViewById(R.id.item_description);
            textView.setText(comment.Text);

            TextView abus = commentView.findViewById(R.id.item_abus);
            // The comment ID is kept in the view tag and read back with toString() when the view
            // is tapped.
            abus.setTag(comment.ID);
            abus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = v.getTag().toString();
                    // On success a fixed confirmation toast is shown; on failure the server's
                    // message is shown if it is non-empty, otherwise the fallback comment_abus_nok
                    // string.
                    RequestManager.getInstance().sendAbus(id, new RequestManager.RequestListenerPost() {
                        @Override
                        public void onResponse(String message, boolean success) {
                            if (success) {
                                Toast.makeText(mActivity, R.string.comment_abus_ok, Toast.LENGTH_SHORT).show();
                            } else {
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

            mCommentsLinear.addView(commentView);
        }
    }
}
