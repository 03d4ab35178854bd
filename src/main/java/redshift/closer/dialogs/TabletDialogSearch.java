/*
 * Shows a full-screen tablet search dialog: the typed query is URL-encoded, appended to a search
 * URL, and the returned articles appear in a three-column grid of cards. display replaces any
 * dialog already shown under the "search" tag and passes an optional starting query through the
 * arguments, which onCreateDialog copies into mSearchTag before onCreateView reads it. Each
 * response refills mListResult, switches the header to its result state, and has the adapter copy
 * that list into its own itemList. Tapping a card reads the Article stored as a view tag and opens
 * it through ArticleActivity.
 */
package redshift.closer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.wasabeef.glide.transformations.CropTransformation;

import redshift.closer.Constant;
import redshift.closer.R;
import redshift.closer.activities.ArticleActivity;
import redshift.closer.managers.RequestManager;
import redshift.closer.managers.TagManager;
import redshift.closer.objects.Article;
import redshift.closer.objects.StatEvent;
import redshift.closer.tools.Utils;
import redshift.closer.views.GridSpacingItemDecoration;

public class TabletDialogSearch extends BaseDialog {

	public static final String LOG_TAG = TabletDialogSearch.class.getSimpleName();
	
	private RecyclerViewAdapter mAdapter;
	private View mProgress;
	private TextView mEmptyView;
	
	private Typeface mTypefaceRegular;
	private Typeface mTypefaceBold;

	private View mHeaderView;
	private View mEditLayoutView;
	private View mEditResultLayoutView;
	private TextView mNbResultView;
	private AppCompatEditText mEditView;
	private TextView mEditResultView;

	/**
	 * Results of the latest search. Each response clears and refills this list, and
	 * RecyclerViewAdapter.refresh copies it rather than showing it directly.
	 */
	private List<Article> mListResult = new ArrayList<>();
	/**
	 * Optional starting query from the arguments. When it is set, onCreateView sends a search at
	 * once instead of opening the keyboard.
	 */
	private String mSearchTag;
	/**
	 * Tab index handed to refresh. Its value only picks the statistics screen name, since every
	 * tab shows the same results. It starts at 0, which maps to News.
	 */
	private int mCurrentTab = 0;
	
	public static TabletDialogSearch display(Activity activity, String searchTag) {
		
		// Only one search dialog is kept: an earlier one found under the same "search" tag is
		// dismissed before the new one is shown.
		Fragment prev = activity.getFragmentManager().findFragmentByTag("search");
	    if (prev != null) {
			DialogFragment df = (DialogFragment) prev;
	        df.dismiss();
	    }
	    
	    TabletDialogSearch dialog = new TabletDialogSearch();
	    Bundle data = new Bundle();
	    
	    // A null tag leaves the key out, so onCreateDialog finds no search_tag and mSearchTag
	    // stays null.
	    if (searchTag != null)
	    	data.putString("search_tag", searchTag);
	    
	    dialog.setArguments(data);
	    dialog.show(activity.getFragmentManager(), "search");
	    return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// The framework calls onCreateDialog before onCreateView, so mSearchTag is already set
		// when onCreateView checks it.
		if (getArguments().containsKey("search_tag"))
			mSearchTag = getArguments().getString("search_tag");
		
		return super.onCreateDialog(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mTypefaceRegular = TypefaceUtils.load(mActivity.getAssets(), "fonts/Merriweather-Regular.ttf");
		mTypefaceBold = TypefaceUtils.load(mActivity.getAssets(), "fonts/Merriweather-Bold.ttf");
		
	    View view = inflater.inflate(R.layout.dialog_search, container);

	    mHeaderView = view.findViewById(R.id.search_header);
	    
	    mEditLayoutView = view.findViewById(R.id.search_edit_layout);
	    mEditResultLayoutView = view.findViewById(R.id.search_edit_layout_result);
	    mNbResultView = view.findViewById(R.id.search_nb_result);
	    mEmptyView = view.findViewById(R.id.search_empty);

	    // The bitmap from Utils.getBlurView, called with 5.0, becomes the background of the whole
	    // dialog view.
	    Bitmap blur = Utils.getBlurView(mActivity, 5.0F);
		BitmapDrawable bgDrawable = new BitmapDrawable(blur);
		view.setBackground(bgDrawable);

	    ImageView close = view.findViewById(R.id.search_close);
	    Utils.changeImageColor(close, Color.BLACK);
	    close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

        mProgress = view.findViewById(R.id.search_progress);
        mProgress.setVisibility(View.INVISIBLE);

        mEditResultView = view.findViewById(R.id.search_text_result);
        // Tapping the query shown in result mode goes back to the edit state, and showSearch also
        // empties the field.
        mEditResultView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearch(false);
			}
		});
        
	    mEditView = view.findViewById(R.id.search_text);
	    mEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
	            boolean handled = false;
	            // Only the keyboard's search action starts a search. Other actions return false so
	            // their default handling goes on.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                performSearch();
	                handled = true;
	            }
	            return handled;
	        }
	    });
	    
	    // With a starting tag, the field is filled, the cursor moved to its end and the request
	    // sent. showSearch(true) at the end of this method then empties the field and shows the
	    // edit state until the response switches to results.
	    if (mSearchTag != null) {
	    	mEditView.setText(mSearchTag);
	    	mEditView.setSelection(mSearchTag.length());
	    	performSearch();
	    } else {
	    	// Without a tag, the keyboard is requested 2000 ms later. Any exception there is
	    	// swallowed, so a keyboard that cannot open does not end the dialog.
	    	mEditView.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						InputMethodManager mgr = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
						mgr.showSoftInput(mEditView, InputMethodManager.SHOW_IMPLICIT );
					} catch (Exception e) {}
				}
			}, 2000);
	    }
	    
	    GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 3);
        RecyclerView recyclerView = view.findViewById(R.id.search_list);
        recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(gridLayoutManager);
		// The decoration gets the same span count of 3 as the layout manager.
		recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 50, false));
		recyclerView.setAdapter(mAdapter = new RecyclerViewAdapter(mActivity));
	    
		showSearch(true);

	    return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		TagManager.send(getActivity(), StatEvent.getScreenEvent("recherche"));
	}
	
	/**
	 * Edit state: the header is transparent, the input row is shown, the result row and count are
	 * hidden, and the input is emptied.
	 */
	private void showSearch(boolean enabled) {

		mHeaderView.setBackgroundColor(Color.TRANSPARENT);
		
		mEditLayoutView.setVisibility(View.VISIBLE);
		mEditResultLayoutView.setVisibility(View.INVISIBLE);
		mNbResultView.setVisibility(View.INVISIBLE);

	    mEditView.setText("");
	}

	/**
	 * Result state: a white header, with the query label and result count shown in place of the
	 * input row. The grid and the empty view are left to the response callback.
	 */
	private void showResult() {

		mHeaderView.setBackgroundColor(Color.WHITE);

		mEditLayoutView.setVisibility(View.INVISIBLE);
		mEditResultLayoutView.setVisibility(View.VISIBLE);
		mNbResultView.setVisibility(View.VISIBLE);
	}
	
	private void performSearch() {
		performSearch(0);
	}
	
	/**
	 * Reads and trims the field, sends the request, and on response replaces mListResult and
	 * refreshes the grid. Its only caller, performSearch(), passes page 0.
	 */
	private void performSearch(int page) {

		// The keyboard closes first, even when the query turns out to be empty.
		Utils.closeKeyboard(mActivity, mEditView);

		String requestStr = mEditView.getText().toString().trim();

		// A blank or whitespace-only query shows a toast and sends nothing, so the current state
		// stays as it is.
		if (requestStr.length() == 0) {
			Toast.makeText(mActivity, R.string.field_empty, Toast.LENGTH_LONG).show();
			return;
		}
		
		mEditResultView.setText(requestStr);
		mProgress.setVisibility(View.VISIBLE);

		String searchUrl = null;
		
		try {
			
			// A page holds 20 results. For example, page 2 replaces "#OFFSET#" with "40".
			// A page of 0 or less uses the plain SEARCH URL.
			if (page > 0) {
				
				searchUrl = Constant.SEARCH_OFFSET;
				searchUrl = searchUrl.replace("#OFFSET#", String.valueOf(page * 20));
			} else
				searchUrl = Constant.SEARCH;
			
			// The query is URL-encoded as UTF-8 and appended to the chosen URL; for example "red
			// cars" becomes "red+cars".
			searchUrl += URLEncoder.encode(requestStr, "utf-8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		RequestManager.getInstance().getListArticle(searchUrl, false, new RequestManager.RequestListenerList() {
			@Override
			public void onResponse(List<?> response) {
				// The spinner is hidden before the checks, so it also goes away when the dialog is
				// detached or the response is null. A null response leaves the earlier results in
				// place.
				mProgress.setVisibility(View.INVISIBLE);
				
				if (!isAdded() || response == null)
					return;

				mListResult.clear();
				// The list is cast without a check, so every element has to be an Article for
				// later reads of mListResult to work.
				mListResult.addAll((Collection<? extends Article>) response);
				
				// The count is the response size put into the x_results string; 12 articles put
				// "12" there.
				mNbResultView.setText(String.format(getString(R.string.x_results), String.valueOf(response.size())));
				// The empty message shows only for a response with no articles, and such a
				// response still switches to the result state.
				mEmptyView.setVisibility(response.isEmpty() ? View.VISIBLE : View.INVISIBLE);
				
				showResult();

				// Passing mCurrentTab keeps the current tab. Nothing here changes it from 0, so
				// the event sent is resultat_recherche_News.
				mAdapter.refresh(mCurrentTab);
			}
		});
	}

	class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.CardViewHolders> {
		
		/**
		 * The adapter's own copy of the results. refresh fills it from mListResult, and binding
		 * reads only this list.
		 */
		private List<Article> itemList = new ArrayList<>();
		private Context mContext;
		
		public RecyclerViewAdapter(Context context) {
			mContext = context;
		}
		
		/**
		 * Records the tab, sends a screen event named after it, then replaces itemList with all of
		 * mListResult and redraws every item. For example, tab 1 sends resultat_recherche_Videos,
		 * and any value other than 1 or 2 sends resultat_recherche_News.
		 */
		public void refresh(int tab) {

			itemList.clear();

			mCurrentTab = tab;
			
			String tabTag = "News";
			if (tab == 2)
				tabTag = "Photos";
			else if (tab == 1)
				tabTag = "Videos";

			TagManager.send(getActivity(), StatEvent.getScreenEvent("resultat_recherche_" + tabTag));

			itemList.addAll(mListResult);
			notifyDataSetChanged();
		}

		@Override
		public CardViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.line_item_search, parent, false);
			// The card width is the same Utils.dpToPx(285) value used as the crop width of the
			// preview below.
			view.setLayoutParams(new AbsListView.LayoutParams(Utils.dpToPx(285), AbsListView.LayoutParams.WRAP_CONTENT));
			return new CardViewHolders(view);
		}

		@Override
		public void onBindViewHolder(final CardViewHolders holder, int position) {
			
			final Article article = itemList.get(position);
			
			holder.title.setText(article.title);
			holder.sectionTime.setText(article.getFormattedTimeDayMonth());
			
			// The image is cropped to 285 by 214 through Utils.dpToPx, keeping the top. Both
			// listener methods return false, so Glide still sets the image or the error drawable.
			// Both paths hide the item spinner.
			if (!TextUtils.isEmpty(article.getPreview())) {
				
				Glide.with(mContext).load(article.getPreview())
						.apply(RequestOptions.bitmapTransform(new CropTransformation(
								Utils.dpToPx(285),
								Utils.dpToPx(214), CropTransformation.CropType.TOP)))
						.apply(RequestOptions.errorOf(R.drawable.tablet_img_default))
						.listener(new RequestListener<Drawable>() {
	                        @Override
	                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
	                        	if (holder.progress != null)
	                        		holder.progress.setVisibility(View.GONE);
	                            return false;
	                        }
	                        @Override
	                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
	                        	if (holder.progress != null)
	                        		holder.progress.setVisibility(View.GONE);
	                            return false;
	                        }
	                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
				.into(holder.picture);
			} else {
				// A recycled card drops the picture (and any load) of the article it showed before.
				Glide.with(mContext).clear(holder.picture);
				// This is the same drawable Glide shows when a load fails, so a card without a
				// preview looks the same as a failed one.
				holder.picture.setImageResource(R.drawable.tablet_img_default);
				if (holder.progress != null)
					holder.progress.setVisibility(View.GONE);
			}

			// Both branches keep the icon visible and blank its text. Only the background differs:
			// a play picture for video articles and a gallery picture for all others.
			if (article.isVideo()) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setText("");
				holder.icon.setBackgroundResource(R.drawable.picto_play);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setText("");
				holder.icon.setBackgroundResource(R.drawable.picto_gallery);
			}
			
			// The article is stored on the touch view's tag so the one shared onArticleItemClick
			// can tell which card was tapped. Rebinding a recycled card overwrites the tag.
			holder.touch.setTag(R.id.key_article, article);
		}
		
		@Override
		public int getItemCount() {
			return itemList.size();
		}

		public class CardViewHolders extends RecyclerView.ViewHolder {
			
			public View rootView;
			public ImageView picture;
			public View progress;
			public TextView icon;
			public TextView title;
			public TextView sectionTime;
			public View touch;

			public CardViewHolders(View view) {
				
				super(view);
				
				this.rootView = view;
				this.picture = view.findViewById(R.id.item_picture);
				this.progress = view.findViewById(R.id.item_progress);
				this.icon = view.findViewById(R.id.item_icon);
				this.title = view.findViewById(R.id.item_title);			
				this.sectionTime = view.findViewById(R.id.item_section_time);
				this.touch = view.findViewById(R.id.item_touch);
				
				// Every card shares one listener, which relies on onBindViewHolder having stored
				// the article tag on the touch view.
				this.touch.setOnClickListener(onArticleItemClick);
			}
		}
	}

	/**
	 * Built when the fragment is created, so it exists before any view holder attaches it. It
	 * opens the tapped article by id through ArticleActivity.getAndDisplay.
	 */
	private View.OnClickListener onArticleItemClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Article article = (Article) view.getTag(R.id.key_article);
			ArticleActivity.getAndDisplay(mActivity, article.id);
		}
	};
}
