/*
 * Turns a list of articles, set beforehand through setListArticleTv, into Video objects kept in
 * two static maps: one grouping videos by category and one indexing them by id. buildMedia
 * rebuilds both maps on each call, so getsVideoList and getMovieById see only the latest build.
 * All of this state is static and shared by every caller.
 */
package redshift.closer.closertv.dataTv;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

import redshift.closer.closertv.model.Video;
import redshift.closer.objects.Article;
import redshift.closer.tools.Utils;

public class VideoProvider {

    private static final String TAG = "VideoProvider";
    private static Context sContext;
    private static HashMap<String, List<Video>> sVideoList;
    private static HashMap<String, Video> sMovieListById;
    private static List<Article> sArticles;

    private static String TAG_SOURCES = "sources";
    private static String TAG_TITLE = "title";
    private static String TAG_DESCRIPTION = "description";
    private static String TAG_BACKGROUND_IMAGE = "backgroundimage";
    private static String TAG_CARD_IMAGE = "cardimage";
    private static String TAG_Pub_DATE = "pubdate";
    private static String TAG_CATEGORY = "categorie";
    private static String TAG_MEDIA = "videos";
    private static String TAG_CLOSER_VIDEOS = "closervideos";

    private static long count = 0;

    /**
     * Only the first non-null context is kept; later calls leave it unchanged.
     */
    public static void setContext(Context context) {
        if(sContext == null){
            sContext = context;
        }
    }

    /**
     * Returns null for an unknown id, and throws NullPointerException if buildMedia has never run,
     * because the map is still null then.
     */
    public static Video getMovieById(String id){
        return sMovieListById.get(id);
    }

    public static void setListArticleTv(List<Article> articles) {
        sArticles = articles;
    }

    public static HashMap<String, List<Video>> getsVideoList() {
        Log.w("Method", "getsVideoList");
        return sVideoList;
    }

    public static HashMap<String, List<Video>> buildMedia(Context context, String url) throws JSONException {

        count++;

        // New maps replace the old ones, so a map returned by an earlier build keeps its old
        // contents.
        sVideoList = new HashMap<>();
        sMovieListById = new HashMap<>();

        // setListArticleTv must have been called first; a null list throws NullPointerException
        // here.
        Log.d(TAG, sArticles.size()+" Article(s)");
        for (int i=0; i<sArticles.size(); i++) {
            Article currentArticle = sArticles.get(i);
            String categorie = currentArticle.sub_section;
            String description = Utils.stripHtml(currentArticle.getEnclosureLegendByIndex(0));
            String id = currentArticle.object_id;
            String title = currentArticle.title;
            String videoUrl = currentArticle.getVideoUrl();
            String cardImageUrl = currentArticle.getEnclosureUrlByIndex(0);
            // The card and background images both come from the first enclosure, so the two URLs
            // are always equal.
            String backgroundImageUrl = currentArticle.getEnclosureUrlByIndex(0);
            String pubDate = currentArticle.getFormattedTime();

            Log.d(TAG, "currentArticle : "+id+" / "+title+" / "+videoUrl+" / "+backgroundImageUrl);

            Video video = buildVideoInfo(id, categorie, title, description, cardImageUrl,
                    backgroundImageUrl, videoUrl, pubDate);

            // A repeated id overwrites the earlier entry in this map, while both videos stay in
            // their category lists.
            sMovieListById.put(video.getvId(), video);

            // HashMap accepts a null key, so articles without a sub_section share one group under
            // null. For example, articles in categories A, B, A give {A=[v1, v3], B=[v2]}, in
            // article order.
            List<Video> list;
            if (sVideoList.containsKey(categorie)) {
                list = sVideoList.get(categorie);
            } else {
                list = new ArrayList<Video>();
            }

            list.add(video);
            sVideoList.put(categorie, list);
        }

        Log.d(TAG,"sVideoList.size() : "+sVideoList.size());
        return sVideoList;
    }

    private static Video buildVideoInfo(String id, String category, String title, String description,
                                        String backgroundImageUrl, String cardImageUrl, String videoUrl,
                                        String pubDate) {
        Video video = new Video();
        video.setvId(id);
        video.setvCategory(category);
        video.setvTitle(title);
        video.setvDescription(description);
        video.setvBgImageUrl(backgroundImageUrl);
        video.setvCardImageUrl(cardImageUrl);
        video.setvVideoUrl(videoUrl);
        video.setvPubDate(pubDate);
        return video;
    }

}
