/*
 * Phone main screen: a toolbar with a menu button and a magazine cover, a dialog menu of sections,
 * and an endless list of articles. onCreate builds the menu, toolbar and list from data already
 * held by DataManager, then starts ThumbnailProcess. Choosing a section in the dialog calls
 * loadSection. It either opens an external entry in the browser or marks the entry as selected and
 * requests its articles through getListArticles; displayArticles then hands them to the adapter.
 * Swipe-to-refresh is wired to this activity, and scrolling near the end asks for further pages up
 * to a fixed limit.
 */
package redshift.closer.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import jp.wasabeef.glide.transformations.CropTransformation;

import redshift.closer.R;
import redshift.closer.adapter.ArticleListAdapter;
import redshift.closer.adapter.MenuAdapter;
import redshift.closer.dialogs.BaseDialog;
import redshift.closer.dialogs.DialogMag;
import redshift.closer.dialogs.DialogMenu;
import redshift.closer.managers.DataManager;
import redshift.closer.managers.TagManager;
import redshift.closer.managers.ad.thumbnail.ThumbnailProcess;
import redshift.closer.objects.Article;
import redshift.closer.objects.MenuEntry;
import redshift.closer.objects.StatEvent;
import redshift.closer.tools.Utils;
import redshift.closer.views.DividerItemDecoration;
import redshift.closer.views.EndlessRecyclerViewScrollListener;

public class MainActivity extends BaseMainActivity{
    //-----------------------------------------------------------------------
    //VARIABLES
    //-----------------------------------------------------------------------
    public static final String          LOG_TAG = MainActivity.class.getSimpleName();

    /**
     * The list view is public; the menu adapter's mSelectedPosition is the single record of the
     * current section, read by getMenuPosition.
     */
    public RecyclerView                 mArticleListView;
    private  ArticleListAdapter         mArticleAdapter;
    private DialogMenu                  mDialogMenu;
    private ImageView                   mToolBarMagImage;
    private MenuAdapter                 mMenuAdapter;


    //-----------------------------------------------------------------------
    //LIFE CYCLE
    //-----------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the base class already finished this activity, none of the views or listeners are set
        // up.
        if (isFinishing()) {
            return;
        }

        setMenu();
        setToolbar();

        // setArticleList fills the list at once from DataManager.mHomeArticles, so the home
        // section shows without a new request.
        setArticleList();
        //------------------------------------------------------
        // THUMBNAILS
        //------------------------------------------------------
        new ThumbnailProcess(this).start();
    }
    //-----------------------------------------------------------------------
    //OVERIDES
    //-----------------------------------------------------------------------
    @Override
    public int getMenuPosition() {
        // Only changed by loadSection for non-external entries, so opening an external link leaves
        // the previous section selected.
        return mMenuAdapter.mSelectedPosition;
    }

    /**
     * Charge l'entrée du menu à la position donnée
     * Si l'entrée est externe, l'ouvrir dans le navigateur
     * Sinon charger la liste des articles de la section
     * @param position position de l'entrée dans le menu
     */
    @Override
    public void loadSection(int position) {
        // position indexes mMenuEntries directly; an index outside the list throws.
        MenuEntry menuEntry = DataManager.get().mMenuEntries.get(position);
        Log.i(LOG_TAG, "loadSection me: " + menuEntry.name + " external: " + menuEntry.external);

        // A screen event is sent for every entry, external ones included, before the branch.
        TagManager.send(this, StatEvent.getScreenEvent(menuEntry.name));
        // ouvrir dans le navigateur
        if (menuEntry.external) {
            Utils.openBrowser(this, menuEntry.url);
        } else {
            mMenuAdapter.mSelectedPosition = position;
            // Invalidating makes the menu redraw so the new selection is shown.
            mMenuAdapter.notifyDataSetInvalidated();

            // false here, whereas the scroll listener passes true when it asks for further pages.
            getListArticles(false);
        }
    }

    /**
     * Vider la liste et forcer le refresh des articles doublon de la catégorie précedente
     */
    @Override
    public void clearAdapterList() {
        //suppression doublons provenant de la catégories précedentes
        mArticleListView.getRecycledViewPool().clear();
        mArticleAdapter.forceRefreshNative();
    }

    /**
     * Affiche la liste des articles
     * @param articles
     */
    @Override
    public void displayArticles(List<Article> articles, boolean more) {
        // Only for a fresh list: hide the spinner, stop the swipe animation and return to the top.
        // The scroll is posted, so it runs after the refresh below has updated the adapter.
        if (!more) {
            mProgressListView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            mArticleListView.post(new Runnable() {
                @Override
                public void run() {
                    mArticleListView.smoothScrollToPosition(0);
                }
            });
        }

        mArticleAdapter.refresh(articles, more);
    }
    //-----------------------------------------------------------------------
    //METHODES
    //-----------------------------------------------------------------------
    @Override
    public void setArticleList() {
        //Cacher la barre de progression
        mProgressListView = findViewById(R.id.main_progress);
        // Hidden from the start because the home articles are already available when the list is
        // built.
        mProgressListView.setVisibility(View.GONE);

        // Logo : scrolle jusqu'en haut
        View ivLogo = findViewById(R.id.ivlogo);
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mArticleListView.smoothScrollToPosition(0);
            }
        });

        //Generation de la vue : Implementation du scroll infini
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);    //Layout
        mArticleListView = findViewById(R.id.main_list);                      //Ref XML
        mArticleListView.setLayoutManager(linearLayoutManager);                             //Associer le layout à la liste

        //Separation visuelle entre les articles
        Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.divider_main_list);           //Drawable
        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(dividerDrawable); //ItemDecoration
        mArticleListView.addItemDecoration(dividerItemDecoration);

        mArticleAdapter = new ArticleListAdapter(this);
        mArticleListView.setAdapter(mArticleAdapter);       //Associer l'adapter à la liste
        // false marks this as a fresh list, the same flag displayArticles receives for a section
        // load.
        mArticleAdapter.refresh(DataManager.get().mHomeArticles, false);

        EndlessRecyclerViewScrollListener endlessScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.i(LOG_TAG, "getMore onLoadMore page: " + page + " totalItemsCount: " + totalItemsCount);
                // Any page value of 3 or more returns without a request, so page 2 still loads but
                // page 3 does not, and the list stops growing there.
                if (page >= 3) {
                    return;
                }
                getListArticles(true);
            }
        };
        //Notre scroll "magique"
        mArticleListView.addOnScrollListener(endlessScrollListener);

        mSwipeRefreshLayout = findViewById(R.id.main_refreshlayout);
        // This activity is the refresh listener, so a pull-down is handled by its onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);

    }

    private void setMenu() {
        mMenuAdapter = new MenuAdapter(this, DataManager.get().mMenuEntries);
        mDialogMenu = new DialogMenu();
        mDialogMenu.setMenuAdapter(mMenuAdapter);
        mDialogMenu.setDialogListener(new BaseDialog.DialogListener() {
            @Override
            public void onDialogClosed(boolean ok) {
                // mSelectedEntry of -1 means nothing was picked, so only an OK close with a real
                // choice loads a section.
                if (ok && mDialogMenu.mSelectedEntry != -1)
                    loadSection(mDialogMenu.mSelectedEntry);
            }
        });
    }

    private void setToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.actionbar_main, null);
        // The custom bar layout is added to the toolbar at full width, wrapping its height.
        mToolbar.addView(v, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
        v.findViewById(R.id.toolbar_burger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The burger button opens the section menu dialog.
                mDialogMenu.show(getFragmentManager(), "menu");
            }
        });

        ActionBar ab = getSupportActionBar();
        // Home, up arrow and title are hidden and the custom view is shown, so only the inflated
        // layout appears in the bar.
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        mToolBarMagImage = v.findViewById(R.id.toolbar_mag);
        // Tapping the cover opens the magazine dialog.
        mToolBarMagImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogMag.display(MainActivity.this);
            }
        });
        // The magazine cover skips the disk cache, so each launch fetches it again. It is cropped
        // from the top to the two Utils.dpToPx sizes.
        Glide.with(this)
                .load(Utils.getUrlCoverMag())
                .apply(RequestOptions.bitmapTransform(new CropTransformation(Utils.dpToPx(39), Utils.dpToPx(33), CropTransformation.CropType.TOP)))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mToolBarMagImage);
    }
}
