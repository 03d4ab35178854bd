/*
 * Models one scheduled TV program, with its channel, optional video and photo list, as public
 * fields whose names match the JSON keys, except photos, which maps to mPhotos. Display helpers
 * turn these fields into strings: start_at goes through stringToLong and FORMAT_TIME, and the
 * channel, video and first photo give image URLs, with an empty string when one is absent. Program
 * and its nested Channel, Video and Photo types are Parcelable. Program writes a 1 or 0 flag
 * before each nested object so that its Parcel constructor knows whether to read one, and both
 * sides must keep the same field order.
 */
package redshift.closer.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Program implements Parcelable {

    public static final String LOG_TAG = Program.class.getSimpleName();

    /**
     * The Z pattern accepts only a numeric offset such as +0000, which is why stringToLong
     * rewrites a trailing Z before parsing.
     */
    public static final DateFormat FORMAT_DATE_FROM = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
    /**
     * kk counts hours 1 to 24, so 20:45 prints as "20h45" and midnight prints as "24h00", not
     * "00h00".
     */
    public static final DateFormat FORMAT_TIME = new SimpleDateFormat("kk'h'mm", Locale.getDefault());
    public static final DateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public long id;
    public long third_part_id;
    public String title;
    public String start_at;
    public int rating = 0;
    public int serie_season = 0;
    public int serie_episode_number = 0;
    public long package_id;

    public Channel channel;
    public Video video;
    @SerializedName("photos")
    public List<Photo> mPhotos = new ArrayList<>();

    /**
     * Returns epoch milliseconds. Empty input and text that fails to parse both return the current
     * time, so callers cannot tell a bad value from "now".
     */
    public static long stringToLong(String dateText) {
        if (TextUtils.isEmpty(dateText)) {
            Log.d(LOG_TAG, "stringToLong - str is empty");
            return System.currentTimeMillis();
        }
        long time = System.currentTimeMillis();
        dateText = dateText.replaceAll("\\p{Cntrl}", ""); // Remove control characters
        // Only a final literal Z is replaced: "...T20:45:00.000Z" becomes "...T20:45:00.000+0000",
        // which the Z pattern can parse, while text that already ends in an offset is left as it
        // is.
        dateText = dateText.replaceAll("Z$", "+0000");
        try {
            time = FORMAT_DATE_FROM.parse(dateText).getTime();
        } catch (ParseException e) {
            Log.d(LOG_TAG, "stringToLong - exception : " + e.getMessage());
        }
        return time;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * Video, Photo and Channel each parcel their own fields in declaration order, and their Parcel
     * constructors read the fields back in that same order.
     */
    public static class Video implements Parcelable {
        public long id = 0;
        public String thumbnail_small;
        public String thumbnail_big;
        public String url;
        public String script;
        public long program_id;

        public Video() {
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(thumbnail_small);
            dest.writeString(thumbnail_big);
            dest.writeString(url);
            dest.writeString(script);
            dest.writeLong(program_id);
        }

        public Video(Parcel parcel) {
            this.id = parcel.readLong();
            this.thumbnail_small = parcel.readString();
            this.thumbnail_big = parcel.readString();
            this.url = parcel.readString();
            this.script = parcel.readString();
            this.program_id = parcel.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Video> CREATOR = new Creator<Video>() {
            @Override
            public Video createFromParcel(Parcel parcel) {
                return new Video(parcel);
            }

            @Override
            public Video[] newArray(int i) {
                return new Video[i];
            }
        };
    }

    public static class Photo implements Parcelable {
        public long id = 0;
        public String name;
        public String caption;
        public String copyright;
        public long program_id;

        public Photo() {
        }

        /**
         * The photo's name field is returned as its URL.
         */
        public String getPhotoUrl() {
            return name;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeString(caption);
            dest.writeString(copyright);
            dest.writeLong(program_id);
        }

        public Photo(Parcel parcel) {
            this.id = parcel.readLong();
            this.name = parcel.readString();
            this.caption = parcel.readString();
            this.copyright = parcel.readString();
            this.program_id = parcel.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Photo> CREATOR = new Creator<Photo>() {
            @Override
            public Photo createFromParcel(Parcel parcel) {
                return new Photo(parcel);
            }

            @Override
            public Photo[] newArray(int i) {
                return new Photo[i];
            }
        };
    }

    public static class Channel implements Parcelable {
        public long id = 0;
        public String label;
        public int third_part_id;
        public int broadcast_channel_id;

        public Channel() {
        }

        public String getChannelUrl() {
            // The logo address is built from third_part_id alone: an id of 12 gives
            // ".../PNG150x150/12.png".
            return "https://photos.media-press.tv/logo/Plurimedia/Transparent/PNG150x150/" + third_part_id + ".png";
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(label);
            dest.writeInt(third_part_id);
            dest.writeInt(broadcast_channel_id);
        }

        public Channel(Parcel parcel) {
            this.id = parcel.readLong();
            this.label = parcel.readString();
            this.third_part_id = parcel.readInt();
            this.broadcast_channel_id = parcel.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Channel> CREATOR = new Creator<Channel>() {
            @Override
            public Channel createFromParcel(Parcel parcel) {
                return new Channel(parcel);
            }

            @Override
            public Channel[] newArray(int i) {
                return new Channel[i];
            }
        };
    }

    /**
     * Channel and video are each read after the flag that says whether it was written, and stay
     * null without it. Photos are read into the list the field initializer created.
     */
    public Program(Parcel parcel) {
        this.id = parcel.readLong();
        this.third_part_id = parcel.readLong();
        this.title = parcel.readString();
        this.start_at = parcel.readString();
        this.rating = parcel.readInt();
        this.serie_season = parcel.readInt();
        this.serie_episode_number = parcel.readInt();
        this.package_id = parcel.readLong();
        this.channel = parcel.readInt() != 0 ? Channel.CREATOR.createFromParcel(parcel) : null;
        this.video = parcel.readInt() != 0 ? Video.CREATOR.createFromParcel(parcel) : null;
        parcel.readTypedList(mPhotos, Photo.CREATOR);
    }

    /**
     * An empty start_at gives an empty string. Any other value goes through stringToLong, so text
     * that fails to parse shows the current time.
     */
    public String getFormattedTime() {
        if (start_at.equals("")) {
            return "";
        }
        return FORMAT_TIME.format(new Date(stringToLong(start_at)));
    }

    /**
     * Formats today's date in the default time zone and has no connection to any program's
     * start_at.
     */
    public static String getFormattedDate() {
        Calendar c = Calendar.getInstance();
        return FORMAT_DATE.format(c.getTime());
    }

    /**
     * Gives the video's small thumbnail, not its playback url, or "" when there is no video.
     */
    public String getVideoUrl() {
        if (video == null) {
            return "";
        }
        return video.thumbnail_small;
    }

    public String getChannelUrl() {
        if (channel == null) {
            return "";
        }
        return channel.getChannelUrl();
    }

    /**
     * Only the first photo is used, and an empty list gives "".
     */
    public String getPhotoUrl() {
        if (mPhotos.isEmpty()) {
            return "";
        } else {
            return mPhotos.get(0).getPhotoUrl();
        }
    }

    /**
     * Both branches return the field's value, so 0 comes back unchanged.
     */
    public int getRating() {
        if (rating == 0) {
            return 0;
        } else {
            return this.rating;
        }
    }

    /**
     * Season 3 with episode 7 gives "S03E07", season 3 with episode 0 gives "S3" without padding,
     * and season 0 gives null whatever the episode is.
     */
    public String getSerieName() {
        if (this.serie_season == 0) {
            return null;
        } else if (this.serie_episode_number != 0) {
            return "S" + String.format("%02d", serie_season) + "E" + String.format("%02d", serie_episode_number);
        } else {
            return "S" + serie_season;
        }
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.id);
        parcel.writeLong(this.third_part_id);
        parcel.writeString(this.title);
        parcel.writeString(this.start_at);
        parcel.writeInt(this.rating);
        parcel.writeInt(this.serie_season);
        parcel.writeInt(this.serie_episode_number);
        parcel.writeLong(this.package_id);
        // The presence flag comes before each nested object, so the constructor's readInt lines up
        // with it. Writing the object without its flag would shift every later read.
        parcel.writeInt(this.channel != null ? 1 : 0);
        if (this.channel != null) {
            this.channel.writeToParcel(parcel, flags);
        }
        parcel.writeInt(this.video != null ? 1 : 0);
        if (this.video != null) {
            this.video.writeToParcel(parcel, flags);
        }
        // Written last, to match readTypedList at the end of the constructor.
        parcel.writeTypedList(this.mPhotos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Program> CREATOR = new Creator<Program>() {
        @Override

        public Program createFromParcel(Parcel parcel) {
            return new Program(parcel);
        }

        @Override
        public Program[] newArray(int i) {
            return new Program[i];
        }
    };
}
