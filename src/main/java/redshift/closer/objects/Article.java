/*
 * Models a news item that Gson fills from JSON and that Android passes between components as a
 * Parcelable. The SerializedName annotations let one field accept alternative keys, for example
 * headline for title. The nested Enclosure, UrlObject and Tag classes are parcelable too;
 * Enclosure holds a photo or video. The helper methods turn pubDate into milliseconds and format
 * it with shared French-locale formatters. They also map the free-text category onto fixed values
 * and choose phone or tablet URLs by Constant.IS_TABLET.
 */
package redshift.closer.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import redshift.closer.Constant;

public class Article implements Parcelable  {	

    public static final String LOG_TAG = Article.class.getSimpleName();

    /**
     * These formatters are shared statics, so a time zone set by one caller stays set for the
     * next. The kk field runs from 1 to 24, so five past midnight shows as 24h05.
     */
    public static final DateFormat FORMAT_TIME = new SimpleDateFormat("kk'h'mm", Locale.FRANCE);
    public static final DateFormat FORMAT_DATE = new SimpleDateFormat("'Le' dd'/'MM", Locale.FRANCE);
    public static final DateFormat FORMAT_DAY_MONTH = new SimpleDateFormat("dd'/'MM", Locale.FRANCE);

    public static final int CATEGORY_NEWS = 0;
    public static final int CATEGORY_VIDEOS = 1;
    public static final int CATEGORY_PHOTOS = 2;

    @SerializedName(alternate = {"headline"}, value = "title")
    public String title;    
    public String author;
    @SerializedName(alternate = {"summary"}, value = "abstract")
    public String introduction;
    @SerializedName("body")
    public String description;
    @SerializedName("rubric")
    public String section;
    public String sub_section;
    @SerializedName("published")
    public String pubDate;
    @SerializedName(alternate = {"enclosure"}, value ="photos")
    public List<Enclosure> mEnclosures = new ArrayList<>();
    public String preview;    
    public String link;
    public String object_id;
    public String id;
    @SerializedName("type")
    public String category;    
    public String marque;
    public String tags;    
    public String image;
    @SerializedName("image_tablet")
    public String imageTablet;
    @SerializedName("video")
    public Enclosure mVideo = null;
    public String dimension11;
    @SerializedName("link_entrenous")
    public String linkBetweenUs;

    public Article() {
    	
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
     * at the same position in both methods.
     */
    public Article(Parcel in) {        
        title = in.readString();
        author = in.readString();
        introduction = in.readString();         
        description = in.readString();
        section = in.readString();
        sub_section = in.readString();
        pubDate = in.readString();
        in.readTypedList(mEnclosures, Enclosure.CREATOR);
        preview = in.readString();
        link = in.readString();
        object_id = in.readString();
        category = in.readString();
        marque = in.readString();
        tags = in.readString();
        image = in.readString();
        imageTablet = in.readString();
        // The Enclosure class loader is needed to rebuild the nested parcelable. A null video
        // written by writeParcelable comes back as null.
        mVideo = in.readParcelable(Enclosure.class.getClassLoader());
        dimension11 = in.readString();
        linkBetweenUs = in.readString();
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {        
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(introduction);
        dest.writeString(description);
        dest.writeString(section);
        dest.writeString(sub_section);
        dest.writeString(pubDate);
        dest.writeTypedList(mEnclosures);
        dest.writeString(preview);
        dest.writeString(link);
        dest.writeString(object_id);
        dest.writeString(category);
        dest.writeString(marque);
        dest.writeString(tags);
        dest.writeString(image);
        dest.writeString(imageTablet);
        dest.writeParcelable(mVideo, flags);
        dest.writeString(dimension11);
        dest.writeString(linkBetweenUs);
    }

    public static final Parcelable.Creator<Article> CREATOR
            = new Parcelable.Creator<Article>() {
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    public String getLink() {
        return link;
    }

    public String getGuid() {
        return id;
    }

    public String getPreview() {
        return preview;
    }

    /**
     * Numeric pubDate is taken as epoch seconds: "1500000000" becomes 1500000000000 ms. Any other
     * text, and null (parseLong throws NumberFormatException on null), falls through to
     * stringToLong.
     */
    public long getTimeInMs() {
        long dateTime;
        try {
            dateTime = Long.parseLong(pubDate);
            dateTime = dateTime * 1000;
            Log.d(LOG_TAG, "getTimeInMs - No exception !");
        } catch (NumberFormatException e) {
            Log.d(LOG_TAG, "getTimeInMs - exception : " + e.getMessage());
            dateTime = stringToLong();
        }
        Log.d(LOG_TAG, "getTimeInMs - dateTime : " + dateTime);
        return dateTime;
    }

    /**
     * Keeps only the first 19 characters, so "2017-07-14T10:30:00+02:00" becomes
     * "2017-07-14T10:30:00". The offset is dropped and the time is read in the formatter's default
     * zone. Empty, null or unparsable values give the current time.
     */
    private long stringToLong() {
        DateFormat fm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.FRANCE);
        if (TextUtils.isEmpty(pubDate))
            return System.currentTimeMillis();
        String s = pubDate.substring(0, Math.min(19, pubDate.length()));
        long res = System.currentTimeMillis();
        try {
            res = fm.parse(s).getTime();
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Article - stringToLong - exception : " + e.getMessage());
        }
        return res;
    }

    public String getFormattedTime() {
        // This sets the device zone on the shared static formatter, the zone FORMAT_TIME and
        // isToday use.
        FORMAT_DATE.setTimeZone(TimeZone.getDefault());
        // DateUtils.isToday compares against the device's current day, so the same article
        // switches from time-only to "Le dd/MM" after midnight.
        long time = getTimeInMs();
        if (DateUtils.isToday(time)) {
            return FORMAT_TIME.format(new Date(time));
        } else {
            return FORMAT_DATE.format(new Date(time));
        }
    }

    public String getFormattedTimeDayMonth() {
        FORMAT_DAY_MONTH.setTimeZone(TimeZone.getDefault());

        // DateFormat.format(Object) accepts the millisecond value here as a Number, with no Date
        // wrapper.
        return FORMAT_DAY_MONTH.format(getTimeInMs());
    }

    public boolean isVideo() {
        return category != null && (category.equalsIgnoreCase("Videos") || category.equalsIgnoreCase("article_video"));
    }
    
    public boolean isGallery() {
        return category != null && category.equalsIgnoreCase("gallery");
    }

    public int getVideoBrightcoveHeightAccordingToScreen() {
        // Keeps a 720:1280 ratio. A 1080-pixel width gives 777600 / 1280 = 607 after integer
        // division.
        return ((Constant.SCREEN_WIDTH*720) / (1280));
    }

    public Enclosure getVideo() {
        return mVideo;
    }

    public String getEnclosureUrlByIndex(int position) {

        // Out-of-range or blank entries give an empty string rather than null. A negative position
        // still throws from get.
        if (mEnclosures.isEmpty() || mEnclosures.size() <= position || TextUtils.isEmpty(mEnclosures.get(position).url)) {
            return new String();
        }
        return mEnclosures.get(position).url;
    }
    
    public String getEnclosureLegendByIndex(int position) {
        if (mEnclosures.isEmpty() || mEnclosures.size() <= position || TextUtils.isEmpty(mEnclosures.get(position).legend)) {
            return new String();
        }
        return mEnclosures.get(position).legend;
    }
    
    public String getVideoUrl() {
        // With zero or one enclosure the result is empty. With three, the URL at index 2, the last
        // one, is returned.
        if (mEnclosures.size() <= 1) {
            return new String();
        }
        return mEnclosures.get(mEnclosures.size() - 1).url;
    }

    /**
     * Both "videos" and "vidéos" map to videos, case-insensitively. "article_video" is not matched
     * here and falls through to news, unlike getCategoryInt.
     */
    public String getCategory() {
        if ("photos".equalsIgnoreCase(category)) {
            return "photos";
        } else if ("videos".equalsIgnoreCase(category) || "vidéos".equalsIgnoreCase(category)) {
            return "videos";
        } else
            return "news";
    }

    /**
     * Same mapping as getCategory, except that "article_video" also counts as a video.
     */
    public int getCategoryInt() {
        if ("photos".equalsIgnoreCase(category)) {
            return CATEGORY_PHOTOS;
        } else if ("videos".equalsIgnoreCase(category) || "vidéos".equalsIgnoreCase(category) || "article_video".equalsIgnoreCase(category)) {
            return CATEGORY_VIDEOS;
        } else
            return CATEGORY_NEWS;
    }

    /**
     * These checks ignore case but need the accents exactly as written, so "Tele" does not match
     * "Télé".
     */
    public boolean isPolitique(){
        return ("Politique".equalsIgnoreCase(category));
    }
    
    public boolean isTele(){
        return ("Télé".equalsIgnoreCase(category));
    }

    public boolean isTeen(){
        return ("Teen".equalsIgnoreCase(category));
    }

    public boolean isPeople(){
        return ("People".equalsIgnoreCase(category));
    }

    public boolean isBeaute(){
        return ("Beauté".equalsIgnoreCase(category));
    }

    public boolean isMode(){
        return ("Mode".equalsIgnoreCase(category));
    }

    public boolean isTemoignages(){
        return ("Témoignages".equalsIgnoreCase(category));
    }

    public boolean isBuzz(){
        return ("Buzz".equalsIgnoreCase(category));
    }

    /**
     * Returns null when the chosen field was never set, since neither field has a default.
     */
    public String getImageUrl() {
        return Constant.IS_TABLET ? imageTablet : image;
    }

    /**
     * One media item: a photo with url and legend, or a video described by type, videoID and
     * urlsVideo. The empty-string defaults survive when Gson builds it through the no-argument
     * constructor and the key is absent.
     */
    public static class Enclosure implements Parcelable {

        public String type = "";
        @SerializedName(alternate = {"url"}, value = "src")
        public String url = "";
        @SerializedName("src_tablet")
        public String urlTablet = "";
        public String caption = "";
        public String videoID;

        @SerializedName("urls")
        public List<UrlObject> urlsVideo = new ArrayList<>();

        public String legend = "";

        public String frameHeight = "";
        public String frameWidth = "";
        public String size = "";

        public String title;

        public Enclosure() {}

        /**
         * Reads the fields in the same order as writeToParcel, title first.
         */
        public Enclosure(Parcel in) {
            title = in.readString();
            type = in.readString();
            url = in.readString();
            urlTablet = in.readString();
            caption = in.readString();
            videoID = in.readString();
            in.readTypedList(urlsVideo, UrlObject.CREATOR);
            legend = in.readString();
            frameHeight = in.readString();
            frameWidth = in.readString();
            size = in.readString();
        }

        /**
         * type must be non-null here; isDailymotion and isYoutube check for empty first, this
         * method does not.
         */
        public boolean isImage() {
            return type.equalsIgnoreCase("Image");
        }

        public boolean isMPEG4() {
            return type.startsWith("video/MPEG4");
        }

        public boolean isDailymotion() {
            return !TextUtils.isEmpty(type) && type.equalsIgnoreCase("dailymotion");
        }

        public boolean isYoutube() {
            return !TextUtils.isEmpty(type) && type.equalsIgnoreCase("youtube");
        }

        /**
         * Both strings must be decimal integers or parseInt throws. For example, size "300"
         * against "500" gives true.
         */
        public boolean isSizeLowerThan(String sizeMax) {
            int max = Integer.parseInt(sizeMax);
            int intSize = Integer.parseInt(size);
            return intSize < max;
        }

        public String getCaption() {
            return caption == null ? "" : caption;
        }

        public String getVideoId() {
            return videoID;
        }

        public String getLegend() {
            return legend == null ? "" : legend;
        }

        /**
         * On a tablet this returns urlTablet, which stays empty when src_tablet was absent.
         */
        public String getUrl() {
            return Constant.IS_TABLET ? urlTablet : url;
        }

        public String getUrlVideo() {
            // Returns the first entry of the urls list, or an empty string when the list is empty.
            return urlsVideo.size() > 0 ? urlsVideo.get(0).url : "";
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(type);
            dest.writeString(url);
            dest.writeString(urlTablet);
            dest.writeString(caption);
            dest.writeString(videoID);
            dest.writeTypedList(urlsVideo);
            dest.writeString(legend);
            dest.writeString(frameHeight);
            dest.writeString(frameWidth);
            dest.writeString(size);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Enclosure> CREATOR =
                new Parcelable.Creator<Enclosure>() {
                    public Enclosure createFromParcel(Parcel in) {
                        return new Enclosure(in);
                    }

                    public Enclosure[] newArray(int size) {
                        return new Enclosure[size];
                    }
                };
    }

    /**
     * A single URL entry from an enclosure's urls list, parcelled as one string.
     */
    public static class UrlObject implements Parcelable {
        public String url = "";

        public UrlObject() {}

        public UrlObject(Parcel in) {
            url = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<UrlObject> CREATOR =
                new Parcelable.Creator<UrlObject>() {
                    public UrlObject createFromParcel(Parcel in) {
                        return new UrlObject(in);
                    }

                    public UrlObject[] newArray(int size) {
                        return new UrlObject[size];
                    }
                };
    }

    /**
     * Holds just a tag name, parcelled as one string.
     */
    public static class Tag implements Parcelable {
        public String name = "";

        public Tag() {}

        public Tag(Parcel in) {
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Tag> CREATOR =
                new Parcelable.Creator<Tag>() {
                    public Tag createFromParcel(Parcel in) {
                        return new Tag(in);
                    }

                    public Tag[] newArray(int size) {
                        return new Tag[size];
                    }
                };
    }
}
