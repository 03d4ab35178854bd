/*
 * Runs the tablet home screen: a menu panel and a right panel beside a scrolling article list,
 * plus blur and blend overlays behind a burger button. onCreate wires the overlays, then setMenu
 * builds the menu from DataManager menu entries, and setArticleList finds the panels and sets up
 * the list, endless paging and swipe refresh. In portrait the panels sit off screen until the
 * burger opens them over a blurred backdrop. In landscape they stay visible but slide away while
 * the list scrolls down. Menu clicks go through loadSection to getListArticles, and results come
 * back through displayArticles into the adapter.
 */
package redshift.closer.activities;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import redshift.closer.App;
import redshift.closer.R;
import redshift.closer.adapter.MenuAdapter;
import redshift.closer.adapter.TabletArticleListAdapter;
import redshift.closer.dialogs.DialogMag;
import redshift.closer.dialogs.DialogSettings;
import redshift.closer.dialogs.DialogTV;
import redshift.closer.dialogs.TabletDialogSearch;
import redshift.closer.managers.DataManager;
import redshift.closer.objects.Article;
import redshift.closer.objects.MenuEntry;
import redshift.closer.tools.Utils;
import redshift.closer.views.DividerItemDecoration;
import redshift.closer.views.EndlessRecyclerViewScrollListener;
import redshift.closer.views.StartOffsetItemDecoration;

public class TabletMainActivity extends BaseMainActivity {
	public static final String LOG_TAG = TabletMainActivity.class.getSimpleName();

	/**
	 * Assigned in setArticleList rather than onCreate, so anything that touches the panels must
	 * run after setArticleList.
	 */
	private View mLeftView;
	private View mRightView;
	private View mHeaderView;
	private View mBlendView;
	private View mBlurView;

	public RecyclerView mArticleListView;
	private TabletArticleListAdapter mArticleAdapter;

	private MenuAdapter mMenuAdapter;

	/**
	 * Whether the landscape panels and header are on screen; only the scroll listener flips it, so
	 * each scroll direction triggers its animations once rather than on every scroll event.
	 */
	private boolean mMenuDisplayed = true;
	private boolean mIsPortrait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the activity is already finishing after the base setup, the view wiring below is
		// skipped.
		if (isFinishing()) {
			return;
		}

		mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		mBlurView = findViewById(R.id.main_blur);
		mBlurView.setVisibility(View.GONE);
		mBlendView = findViewById(R.id.main_blend);
		mBlendView.setVisibility(View.GONE);
		mBlurView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				closeMenu();
			}
		});

		final View burgerView = findViewById(R.id.main_burger);
		burgerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				openMenu();
			}
		});

		setMenu();
		setArticleList();

		// The 500 ms delay lets the panels be laid out first; before layout getWidth() returns 0,
		// so the portrait translations would leave the panels in place.
		mLeftView.postDelayed(new Runnable() {
			@Override
			public void run() {
				setOrientationView(getResources().getConfiguration().orientation);
			}
		}, 500);
	}

	private void openMenu() {
		mBlurView.setVisibility(View.VISIBLE);
		// The overlay background is a bitmap from Utils.getBlurView with a factor of 5f, taken
		// each time the menu opens so it matches the current screen.
		final Bitmap bitmap = Utils.getBlurView(this, 5f);
		mBlurView.setBackground(new BitmapDrawable(getResources(), bitmap));
		mBlurView.animate().alpha(1).withLayer();
		mBlendView.setVisibility(View.VISIBLE);
		mBlendView.animate().alpha(1).withLayer();
		mLeftView.animate().translationX(0).withLayer();
		mRightView.animate().translationX(0).withLayer();
	}

	private void closeMenu() {
		mBlurView.animate().alpha(0).withLayer();
		mBlurView.setVisibility(View.GONE);
		mBlendView.animate().alpha(0).withLayer();
		mBlendView.setVisibility(View.GONE);
		// Each panel moves by its own width toward its own edge, e.g. a 300 px left panel goes to
		// translationX -300 and a 300 px right panel to +300, putting both fully off screen.
		mLeftView.animate().translationX(-mLeftView.getWidth()).withLayer();
		mRightView.animate().translationX(mRightView.getWidth()).withLayer();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Screen values are refreshed before the adapter is rebuilt for the new orientation.
		App.getInstance().initScreen(this);

		setOrientationView(newConfig.orientation);
		// A fresh adapter without the cached home articles; the following getListArticles(false)
		// refetches the current section into it.
		setAdapter(false);
		getListArticles(false);
	}

	private void setOrientationView(final int orientation) {
		final View burgerView = findViewById(R.id.main_burger);

		// In landscape, the burger and overlays are hidden and the panels slide back on screen.
		if (orientation != Configuration.ORIENTATION_PORTRAIT) {
			burgerView.animate().alpha(0).withLayer();
			burgerView.setVisibility(View.INVISIBLE);
			mBlurView.setVisibility(View.GONE);
			mBlendView.setVisibility(View.GONE);
			mLeftView.animate().translationX(0).withLayer();
			mRightView.animate().translationX(0).withLayer();

			mIsPortrait = false;
		} else {
			burgerView.animate().alpha(1).withLayer();
			burgerView.setVisibility(View.VISIBLE);
			mLeftView.animate().translationX(-mLeftView.getWidth()).withLayer();
			mRightView.animate().translationX(mRightView.getWidth()).withLayer();

			mIsPortrait = true;
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();

		mHeaderView.animate().alpha(0).withLayer();
	}

	@Override
	public int getMenuPosition() {
		// The menu selection lives in the adapter, and loadSection is the only place here that
		// changes it.
		return mMenuAdapter.mSelectedPosition;
	}

	@Override
	public void loadSection(final int position) {
		// position indexes the same DataManager list handed to MenuAdapter in setMenu, so a
		// clicked row maps to its entry.
		final MenuEntry menuEntry = DataManager.get().mMenuEntries.get(position);

		// Fermer le menu dans le cas d'une tablette en portrait
		if (mIsPortrait) {
			closeMenu();
		}

		if (menuEntry.external) {
			Utils.openBrowser(this, menuEntry.url);
		} else {
			// Only internal sections move the highlight; an external entry opens the browser and
			// leaves the previous selection shown.
			mMenuAdapter.mSelectedPosition = position;
			mMenuAdapter.notifyDataSetInvalidated();

			getListArticles(false);
		}
	}

	@Override
	public void clearAdapterList() {
		// Dropping recycled views stops rows built for the old content from being reused.
		mArticleListView.getRecycledViewPool().clear();
		mArticleAdapter.forceRefreshNative();
	}

	@Override
	public void setArticleList() {
		mTotalScrolled = 0;
		mLeftView = findViewById(R.id.main_left);
		mRightView = findViewById(R.id.main_right);
		mHeaderView = findViewById(R.id.main_header);

		final View ivLogo = findViewById(R.id.ivlogo);
		ivLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mArticleListView.smoothScrollToPosition(0);
			}
		});

		mProgressListView = findViewById(R.id.main_progress);
		mProgressListView.setVisibility(View.GONE);

		final LinearLayoutManager listLayoutManager = new LinearLayoutManager(this);
		mArticleListView = findViewById(R.id.main_list);
		mArticleListView.setLayoutManager(listLayoutManager);
		final Drawable drawableDivider = ContextCompat.getDrawable(this, R.drawable.divider_main_list);
		mArticleListView.addItemDecoration(new DividerItemDecoration(drawableDivider));
		// The first item is offset by the tablet top margin so it starts below the header.
		mArticleListView.addItemDecoration(new StartOffsetItemDecoration(getResources().getDimensionPixelOffset(R.dimen.tablet_home_margin_top)));

		setAdapter(true);

		mArticleListView.addOnScrollListener(new EndlessRecyclerViewScrollListener(listLayoutManager, new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// Orientation is read on every scroll event, so the listener follows rotations
				// without being re-registered.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// Menu auto-hide only applies in landscape mode
					return;
				}

				// The running scroll offset lets the hide step below tell whether the list has
				// actually left its top.
				mTotalScrolled += dy;

				// A dy of 0 falls into the scroll-up branch and shows the panels and header.
				if (dy > 0) {
					// Scroll Down
					if (mMenuDisplayed) {
						mMenuDisplayed = false;

						// mMenuDisplayed is cleared even when the offset is not positive, so a
						// later scroll up still runs the show animation.
						if (mTotalScrolled > 0) {
							// Animate
							mLeftView.animate().translationX(-mLeftView.getWidth()).withLayer();
							mRightView.animate().translationX(mRightView.getWidth()).withLayer();

							// Header
							mHeaderView.animate().translationY(-mHeaderView.getHeight()).withLayer();
							mHeaderView.animate().alpha(0).withLayer();
						}
					}
				} else {
					// Scroll Up
					if (!mMenuDisplayed) {
						mMenuDisplayed = true;

						// Animate
						mLeftView.animate().translationX(0).withLayer();
						mRightView.animate().translationX(0).withLayer();

						// Header
						mHeaderView.animate().translationY(0).withLayer();
						mHeaderView.animate().alpha(1).withLayer();
					}
				}
			}
		}) {
			@Override
			public void onLoadMore(final int page, final int totalItemsCount) {
				// Limit the number of pages loaded.
				final int limitPage = 3;
				// With limitPage 3, any page value of 4 or more returns early, so
				// getListArticles(true) is only called for page values up to 3.
				if (page >= (limitPage + 1)) {
					return;
				}

				// When the list is near from the end, load more data.
				getListArticles(true);
			}
		});

		mSwipeRefreshLayout = findViewById(R.id.main_refreshlayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void displayArticles(final List<Article> articles, final boolean moreEntries) {
		// moreEntries false means a fresh list: the progress view and refresh spinner stop, the
		// header faded by onRefresh comes back, and the list returns to the top.
		if (!moreEntries) {
			mProgressListView.setVisibility(View.GONE);
			mSwipeRefreshLayout.setRefreshing(false);
			mHeaderView.animate().alpha(1).withLayer();

			// Posting queues the scroll until after this method returns, when the adapter refresh
			// below has already swapped in the new articles.
			mArticleListView.post(new Runnable() {
				@Override
				public void run() {
					mArticleListView.smoothScrollToPosition(0);
				}
			});
		}

		mArticleAdapter.refresh(articles, moreEntries);
	}

	private void setAdapter(final boolean reload) {
		// A new adapter is built on each call, so the list gets no rows from the previous one.
		mArticleAdapter = new TabletArticleListAdapter(this);
		mArticleListView.setAdapter(mArticleAdapter);

		// Reload home articles
		if (reload) {
			// reload is true only from setArticleList at startup, which fills the list with the
			// cached home articles before any fetch.
			mArticleAdapter.refresh(DataManager.get().mHomeArticles, false);
		}
	}

	private void setMenu() {
		// Adapter
		mMenuAdapter = new MenuAdapter(this, DataManager.get().mMenuEntries);

		final ListView list = findViewById(R.id.main_menu_list);
		list.setAdapter(mMenuAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				loadSection(position);
			}
		});

		final View vSearch = findViewById(R.id.main_search);
		vSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Each menu shortcut closes the menu before showing its dialog, so the overlays
				// and panels slide away behind it.
				closeMenu();
				TabletDialogSearch.display(TabletMainActivity.this, null);
			}
		});

		final View vSettings = findViewById(R.id.main_settings);
		vSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				closeMenu();
				DialogSettings.display(TabletMainActivity.this);
			}
		});

		final View vMag = findViewById(R.id.main_mag);
		vMag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				closeMenu();
				DialogMag.display(TabletMainActivity.this);
			}
		});

		final View vTV = findViewById(R.id.main_tv);
		vTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				closeMenu();
				DialogTV.display(TabletMainActivity.this);
			}
		});
	}
}
