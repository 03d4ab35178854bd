/*
 * Searches articles for a typed query and lists the results, page by page, in a RecyclerView
 * inside a dialog. display first dismisses any fragment tagged "search" and can prefill the query;
 * a prefilled query is searched at once, otherwise the keyboard is offered after a delay.
 * performSearch builds the request URL for a page and, in the response callback, fills
 * mListResult, which ResultAdapter.refresh copies into its own items. displaySearch and
 * displayResult switch between the progress view and the result and empty views. Tapping a row
 * opens the article through ArticleActivity.
 */
package redshift.closer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import redshift.closer.Constant;
import redshift.closer.R;
import redshift.closer.activities.ArticleActivity;
import redshift.closer.managers.RequestManager;
import redshift.closer.managers.TagManager;
import redshift.closer.objects.Article;
import redshift.closer.objects.StatEvent;
import redshift.closer.tools.Utils;
import redshift.closer.views.EndlessRecyclerViewScrollListener;

public class DialogSearch extends BaseDialog {

    public final static String LOG_TAG = DialogSearch.class.getSimpleName();
    public final static String BUNDLE_SEARCH = "search_tag";

    private String mSearchTag;
    private ResultAdapter mResultAdapter;
    private EndlessRecyclerViewScrollListener mScrollListener;
    /**
     * Accumulated results across pages; the adapter never shows this list directly, only the copy
     * made by refresh.
     */
    private List<Article> mListResult = new ArrayList<>();
    /**
     * Set by ResultAdapter.refresh and sent as part of a screen name. The only caller passes
     * mCurrentTab back, so it stays 0 and the name is always "News".
     */
    private int mCurrentTab = 0;
    private AppCompatEditText mEditView;
    protected View mProgress;
    private View mResultLayout, mSearchEmpty;

    public static DialogSearch display(Activity activity, String searchTag) {
        // DialogPostComment also shows itself under "search", so whichever of the two is open is
        // dismissed before the new search appears.
        DialogFragment dialogExist = (DialogFragment) activity.getFragmentManager().findFragmentByTag("search");
        if (dialogExist != null) {
            dialogExist.dismiss();
        }
        DialogSearch dialog = new DialogSearch();
        Bundle bundle = new Bundle();
        // With a null tag no key is stored, mSearchTag stays null, and onCreateView takes the
        // delayed-keyboard branch instead of searching.
        if (searchTag != null) {
            bundle.putString(BUNDLE_SEARCH, searchTag);
        }
        dialog.setArguments(bundle);
        dialog.show(activity.getFragmentManager(), "search");
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (getArguments().containsKey(BUNDLE_SEARCH)) {
            mSearchTag = getArguments().getString(BUNDLE_SEARCH);
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_search, container);

        ImageView closeView = view.findViewById(R.id.close);
        // Without a close view no close listener is set.
        if (closeView != null) {
            Utils.changeImageColor(closeView, Color.BLACK);

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogSearch.this.close(false);
                }
            });
        }

        mSearchEmpty = view.findViewById(R.id.search_empty);
        mResultLayout = view.findViewById(R.id.search_result);

        ImageView glassView = view.findViewById(R.id.search_glass);
        Utils.changeImageColor(glassView, Color.BLACK);

        mProgress = view.findViewById(R.id.search_progress);
        mProgress.setVisibility(View.INVISIBLE);

        mEditView = view.findViewById(R.id.search_edit);

        // Only IME_ACTION_DONE starts a search; other actions return false so the default handling
        // still applies.
        mEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

        // A prefilled query puts the cursor at its end and searches page 0 immediately.
        if (mSearchTag != null) {
            mEditView.setText(mSearchTag);
            mEditView.setSelection(mSearchTag.length());
            performSearch();

        } else {
            // Offers the keyboard after 2000 ms; any exception thrown while doing so is ignored.
            mEditView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mEditView, InputMethodManager.SHOW_IMPLICIT);

                    } catch (Exception e) {
                    }

                }
            }, 2000);
        }


        mResultAdapter = new ResultAdapter(mActivity);
        RecyclerView recyclerView = view.findViewById(R.id.search_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mResultAdapter);
        // The endless scroll listener requests the next page as the list nears its end;
        // performSearch resets it when a page 0 response arrives.
        recyclerView.addOnScrollListener(mScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.d(LOG_TAG, "getMore onLoadMore page: " + page + " totalItemsCount: " + totalItemsCount);
                performSearch(page);
            }
        });

        // The dialog starts in the searching state, with progress shown and results hidden, and
        // stays there until a response calls displayResult.
        displaySearch();

        mSearchEmpty.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        TagManager.send(getActivity(), StatEvent.getScreenEvent("recherche"));
    }

    private void displaySearch() {
        mProgress.setVisibility(View.VISIBLE);
        mResultLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The empty message depends on the adapter's count, so it must run after refresh for the
     * current response.
     */
    private void displayResult() {
        mProgress.setVisibility(View.INVISIBLE);
        mSearchEmpty.setVisibility(mResultAdapter.getItemCount() > 0 ? View.INVISIBLE : View.VISIBLE);
        mResultLayout.setVisibility(View.VISIBLE);
    }

    private void performSearch() {
        performSearch(0);
    }

    /**
     * Closes the keyboard on the next frame, and ignores an empty trimmed query with a toast and
     * no request. Page 0 uses the plain search URL; a later page fills #OFFSET# with page times
     * 20, so page 3 asks from offset 60. The query is URL-encoded as UTF-8 and appended.
     */
    private void performSearch(final int page) {

        mEditView.post(new Runnable() {
            @Override
            public void run() {
                Utils.closeKeyboard(mActivity, mEditView);
            }
        });

        String search = mEditView.getText().toString().trim();
        if (search.length() == 0) {
            Toast.makeText(mActivity, R.string.field_empty,
                    Toast.LENGTH_LONG).show();
            return;
        }
        else {
            displaySearch();
        }

        Log.d(LOG_TAG, "performSearch - page : " + page);

        String url = null;
        try {
            if (page > 0) {
                url = Constant.SEARCH_OFFSET;
                url = url.replace("#OFFSET#", String.valueOf(page * 20));
            }
            else {
                url = Constant.SEARCH;
            }

            url += URLEncoder.encode(search, "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d(LOG_TAG, "DialogSearch - url : " + url);

        RequestManager.getInstance().getListArticle(url, false, new RequestManager.RequestListenerList() {
            @Override
            public void onResponse(List<?> list) {

                // A response that arrives after the dialog is detached, or that is null, or an
                // empty later page, leaves the current results in place. An empty first page
                // clears them, so the empty message shows.
                if (isAdded() && list != null && (page == 0 || !list.isEmpty())) {

                    // A new search (page 0) replaces mListResult, and its next page is page 1
                    // again; a later page is added after it.
                    if (page == 0) {
                        mListResult.clear();
                        mScrollListener.resetState();
                    }
                    mListResult.addAll((List<Article>)list);
                    mResultAdapter.refresh(mCurrentTab);
                }

                // Runs for every response, including dropped ones, so the progress view always
                // hides once a request returns.
                displayResult();
            }
        });
    }

    /**
     * Finds the activity from the row's context, unwrapping one ContextWrapper level if needed. It
     * then opens the article whose object was stored under key_article in onBindViewHolder, looked
     * up by its id.
     */
    private View.OnClickListener onArticleItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                ContextWrapper wrapper = (ContextWrapper) context;
                activity = (Activity) wrapper.getBaseContext();
            }
            Article article = (Article) view.getTag(R.id.key_article);
            ArticleActivity.getAndDisplay(activity, article.id);
        }
    };

    /**
     * Holds its own copy of the results and is refreshed only through refresh.
     */
    class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ItemHolder> {

        private List<Article> mItems;
        private Context mContext;
        public LayoutInflater mInflater;

        public ResultAdapter(Context context) {
            mContext = context;
            mItems = new ArrayList<>();
            mInflater = LayoutInflater.from(mContext);
        }

        /**
         * Rebuilds the item list from mListResult and maps the tab number to a screen name: 2 is
         * Photos, 1 is Videos, anything else News. A screen event is sent on every call, including
         * each later page.
         */
        public void refresh(int tab) {
            mItems.clear();
            mCurrentTab = tab;
            String tabName = "News";
            
            if (tab == 2) {
                tabName = "Photos";
            }
            else if (tab == 1) {
                tabName = "Videos";
            }

            TagManager.send(getActivity(), StatEvent.getScreenEvent("resultat_recherche_" + tabName));

            mItems.addAll(mListResult);

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public DialogSearch.ResultAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View lineView = LayoutInflater.from(mContext).inflate(R.layout.line_item, parent, false);
            lineView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Adds 10 dp of top and bottom padding to each row.
            int paddingDp = Utils.dpToPx(10);
            lineView.setPadding(0, paddingDp, 0, paddingDp);

            return new DialogSearch.ResultAdapter.ItemHolder(lineView);
        }

        @Override
        public void onBindViewHolder(final DialogSearch.ResultAdapter.ItemHolder holder, int position) {

            Article article = mItems.get(position);

            if (holder.sectionTime != null) {
                Log.d(LOG_TAG, "date : " + article.pubDate + " / " + article.getFormattedTimeDayMonth());
                holder.sectionTime.setText(article.getFormattedTimeDayMonth());
            }

            holder.title.setText(article.title);
            // An empty or null preview shows the default image with no network load.
            if (TextUtils.isEmpty(article.preview)){
                holder.picture.setImageResource(R.drawable.img_default);
            } else {
                final View progress = holder.progress;
                progress.setVisibility(View.VISIBLE);
                Glide
                        .with(mActivity)
                        .load(article.preview)
                        .apply(RequestOptions.centerCropTransform())
                        .apply(RequestOptions.errorOf(R.drawable.img_default))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (progress != null) {
                                    progress.setVisibility(View.GONE);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (progress != null) {
                                    progress.setVisibility(View.GONE);
                                }
                                return false;
                            }
                        })
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.picture);
            }

            // The icon is reset first because holders are reused, then shown either with the play
            // picture for a video or with the gallery picture for any other article. Its text is
            // cleared only in the video branch.
            if (holder.icon != null) {
                holder.icon.setVisibility(View.INVISIBLE);
                if (article.isVideo()) {
                    Log.d(LOG_TAG, "DialogSearch - Video : " + article.title);
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setBackgroundResource(R.drawable.picto_play);
                    holder.icon.setText("");
                }
                else {
                    Log.d(LOG_TAG, "DialogSearch - Gallery (" + article.mEnclosures.size() + ") : " + article.title);
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setBackgroundResource(R.drawable.picto_gallery_small);
                }
            }
            // onArticleItemClick reads this tag to find which article was tapped.
            holder.touch.setTag(R.id.key_article, article);
        }

        /**
         * Looks up the row's views once. The touch area gets the shared onArticleItemClick
         * listener, so each row depends on the tag set in onBindViewHolder.
         */
        class ItemHolder extends RecyclerView.ViewHolder {

            TextView title, icon, sectionTime;
            View progress, touch, root;
            ImageView picture;

            public ItemHolder(View lineView) {
                super(lineView);
                title = lineView.findViewById(R.id.item_title);

                root = lineView;
                picture = lineView.findViewById(R.id.item_picture);
                progress = lineView.findViewById(R.id.item_progress);
                icon = lineView.findViewById(R.id.item_icon);
                sectionTime = lineView.findViewById(R.id.item_section_time);

                title = lineView.findViewById(R.id.item_title);

                touch = lineView.findViewById(R.id.item_touch);
                touch.setOnClickListener(onArticleItemClick);
            }
        }
    }
}
