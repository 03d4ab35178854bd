package redshift.closer.managers;

import java.util.ArrayList;
import java.util.List;

import redshift.closer.objects.Article;
import redshift.closer.objects.Magazine;
import redshift.closer.objects.MenuEntry;
import redshift.closer.objects.Tag;

/**
 * DataManager allow to get and save all data usable in the application.
 *
 * @see Article
 * @see Magazine
 * @see MenuEntry
 * @see Tag
 */

public class DataManager {

    /**
     * Created on first get() and never cleared here, so these lists are shared across the app.
     * Callers read and replace the public fields directly.
     */
    private static DataManager mInstance;

    public Magazine mMagazine;
    public  List<MenuEntry> mMenuEntries = new ArrayList<MenuEntry>();
    public MenuEntry mCurrentMenuEntry;
    public List<Article> mHomeArticles = new ArrayList<Article>();
    public List<Tag> mTags = new ArrayList<Tag>();

    private DataManager() {

    }

    /**
     * Returns a singleton instance of DataManager in application.
     * @return Instance of DataManager object
     */
    public static DataManager get() {
        if(mInstance == null) {
            mInstance = new DataManager();
        }
        return mInstance;
    }

}
