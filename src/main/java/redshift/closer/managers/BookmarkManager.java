/*
 * Keeps the user's bookmarked articles in memory, keyed by guid, and stores them as a JSON list
 * with Gson in bookmarks.json in the app's files directory. Adding or removing a bookmark changes
 * the list first, then rewrites the whole file. Observers are notified after each successful
 * write. readArticlesFromFile loads the stored list back into memory. One instance is made lazily
 * and lives until onDestroy.
 */
package redshift.closer.managers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import redshift.closer.objects.Article;
import redshift.closer.tools.Utils;

/**
 * BookmarkManager allows to save data about list of Article objects marked by users as Bookmarks in
 * a file.
 *
 * @see Article
 */

public class BookmarkManager  extends Observable {

    public final static String LOG_TAG = BookmarkManager.class.getSimpleName();
    public final static String FILE_BOOKMARK = "bookmarks.json";

    private static BookmarkManager mInstance = null;
    /**
     * Additions through addValue never add a second article with the same guid.
     */
    public List<Article> mBookmarksList = new ArrayList<Article>();

    public static BookmarkManager getInstance() {
        if ( mInstance == null ) {
            mInstance = new BookmarkManager();
        }
        return mInstance;
    }

    /**
     * The old instance must not be used afterwards, since its list is null. The next getInstance
     * starts with an empty list until the file is read again.
     */
    public void onDestroy() {
        mBookmarksList.clear();
        mBookmarksList = null;
        mInstance = null;
    }

    private void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    /**
     * Matches by guid, not object identity; a null article gives false.
     */
    public boolean isExist(Article article) {
        if(article != null) {
            for(Article a : mBookmarksList) {
                if( a.getGuid().equals(article.getGuid()) ) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Example: with guids a and b stored, adding another article with guid b returns false and
     * leaves the list at two entries.
     */
    private boolean addValue(Article newValue) {
        boolean isExist = false;
        for(Article bookmark : mBookmarksList) {
            if(bookmark.getGuid().equals(newValue.getGuid())) {
                isExist = true;
                break;
            }
        }

        if(isExist == false) {
            mBookmarksList.add(newValue);
            return true;
        }
        return false;
    }

    private boolean removeValue(Article article) {
        for(Article bookmark : mBookmarksList) {
            if(bookmark.getGuid().equals(article.getGuid())) {
                // Returning right after the remove keeps the for-each loop from stepping over the
                // changed list, which would throw ConcurrentModificationException.
                mBookmarksList.remove(bookmark);
                return true;
            }
        }
        return false;
    }

    /**
     * true means the list changed and was written. Errors while writing reach this catch and give
     * false.
     */
    public boolean saveFavoris(Context context, Article article) {
        // An article already bookmarked gives false with no write. If the write fails, the article
        // stays in the in-memory list but is not in the file.
        if(addValue(article)) {
            try {
                saveArticlesToFile(context);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean removeFavoris(Context context, Article article) {
        // Gives false when no guid matches. A failed write leaves the in-memory list already
        // shortened while the file still holds the article.
        if(removeValue(article)) {
            try {
                saveArticlesToFile(context);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void saveArticlesToFile(Context context) {
        String filePath = context.getFilesDir().toString();

        // write the bookmarks as JSON
        File dataFile = new File(filePath, FILE_BOOKMARK);
        FileWriter fileWriter = null;
        BufferedWriter bufWriter = null;

        try {
            // Append is false, so every save overwrites the old file with the whole list.
            fileWriter = new FileWriter(dataFile, false);
            bufWriter = new BufferedWriter(fileWriter);
            Gson gson = new Gson();
            gson.toJson(mBookmarksList, bufWriter);
            bufWriter.flush();
            bufWriter.close();

            // Observers hear of the change only after the data is flushed and closed. A failure
            // skips this and is rethrown as a RuntimeException to the caller's catch.
            notifyChanged();

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            Utils.close(fileWriter);
            Utils.close(bufWriter);
            Log.i(LOG_TAG, "saveBookmarks file: " + dataFile.length() + " nb bookmarks: " + (mBookmarksList != null ? mBookmarksList.size() : 0));
        }
    }

    public void readArticlesFromFile(Context context) {
        String filePath = context.getFilesDir().toString();

        // read the bookmarks from JSON
        File dataFile = new File(filePath, FILE_BOOKMARK);
        // With no file yet, because nothing has been saved, the in-memory list stays as it is.
        if(dataFile.exists() == false) {
            Log.i(LOG_TAG, "file unread don't exist!!!!");
            return;
        }

        FileInputStream fis = null;

        try {
            fis = new FileInputStream(dataFile);
            Reader r = new InputStreamReader(fis);
            final Type listType = new TypeToken<ArrayList<Article>>() {
            }.getType();
            Gson gson = new Gson();
            List<Article> articleList = gson.fromJson(r, listType);

            // The list is replaced only after a full parse, so an empty file, for which Gson gives
            // null, or a parse error keeps the current bookmarks. Reading does not notify
            // observers.
            if (articleList != null) {
                mBookmarksList.clear();
                mBookmarksList.addAll(articleList);
            }

            r.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.close(fis);
            Log.i(LOG_TAG, "read file: " + dataFile.length() + " nb bookmarks: " + (mBookmarksList != null ? mBookmarksList.size() : 0));
        }
    }
}
