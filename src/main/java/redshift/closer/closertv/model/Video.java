/*
 * Holds one video as eight string fields, each starting as an empty string, set through setters
 * and read through getters. The same fields are copied to and from JSON under fixed key names, and
 * to and from a Parcel as one string array, so Video objects can pass between Android components.
 * The JSON keys and the array positions are the two formats the fields travel in. Each pair of
 * read and write methods must use the same names or the same order.
 */
package redshift.closer.closertv.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONObject;

public class Video implements Parcelable {
    private static final String TAG = "Video";
    public static final String LOG_TAG = Video.class.getSimpleName();
    private static int sCount = 0;
    private String vId = "";
    private String vTitle = "";
    private String vDescription = "";
    private String vBgImageUrl = "";
    private String vCardImageUrl = "";
    private String vVideoUrl = "";
    private String vCategory = "";
    private String vPubDate = "";

    public Video() {
    }

    public void setvId(String vId) {
        this.vId = vId;
    }

    public void setvTitle(String vTitle) {
        this.vTitle = vTitle;
    }

    public void setvDescription(String vDescription) {
        this.vDescription = vDescription;
    }

    public void setvBgImageUrl(String vBgImageUrl) {
        this.vBgImageUrl = vBgImageUrl;
    }

    public void setvCardImageUrl(String vCardImageUrl) {
        this.vCardImageUrl = vCardImageUrl;
    }

    public void setvVideoUrl(String vVideoUrl) {
        this.vVideoUrl = vVideoUrl;
    }

    public void setvCategory(String vCategory) {
        this.vCategory = vCategory;
    }

    public void setvPubDate(String vPubDate) {
        this.vPubDate = vPubDate;
    }

    public String getvId() {
        return vId;
    }

    public String getvTitle() {
        return vTitle;
    }

    public String getvDescription() {
        return vDescription;
    }

    public String getvBgImageUrl() {
        return vBgImageUrl;
    }

    public String getvCardImageUrl() {
        return vCardImageUrl;
    }

    public String getvVideoUrl() {
        return vVideoUrl;
    }

    public String getvCategory() {
        return vCategory;
    }

    public String getvPubDate() { return vPubDate; }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null when the stored URL is not valid URI syntax, so callers must check the result
     * before using it.
     */
    public URI getBackgroundImageURI() {
        try {
            return new URI(getvBgImageUrl());
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * optString returns an empty string for a missing key, so absent fields become empty rather
     * than null. Key names must match writeToJson exactly, including the spelling Categorie.
     */
    public void readFromJson(JSONObject obj) {
        vId = obj.optString("Id");
        vTitle = obj.optString("Title");
        vDescription = obj.optString("Description");
        vBgImageUrl = obj.optString("BgImageUrl");
        vCardImageUrl = obj.optString("CardImageUrl");
        vVideoUrl = obj.optString("VideoUrl");
        vCategory = obj.optString("Categorie");
        vPubDate = obj.optString("PubDate");
    }

    /**
     * Writes one JSON object with the same eight keys that readFromJson reads, so its output reads
     * back into an equal Video.
     */
    public void writeToJson(JsonWriter writer) throws IOException {
        writer.beginObject()
                .name("Id").value(vId)
                .name("Title").value(vTitle)
                .name("Description").value(vDescription)
                .name("BgImageUrl").value(vBgImageUrl)
                .name("CardImageUrl").value(vCardImageUrl)
                .name("VideoUrl").value(vVideoUrl)
                .name("Categorie").value(vCategory)
                .name("PubDate").value(vPubDate);
        writer.endObject();
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The index positions are the wire format. The Parcel constructor reads the same indexes,
        // so adding a field means growing both arrays and keeping both orders in step.
        String[] data = new String[8];
        data[0] = vId;
        data[1] = vTitle;
        data[2] = vDescription;
        data[3] = vBgImageUrl;
        data[4] = vCardImageUrl;
        data[5] = vVideoUrl;
        data[6] = vCategory;
        data[7] = vPubDate;
        dest.writeStringArray(data);
    }

    /**
     * Restore a Video object from a parcel
     */
    public Video(Parcel in) {
        String[] data = new String[8];
        // readStringArray fills an array the caller supplies and expects its length to equal the
        // written length, which is why both sides use 8.
        in.readStringArray(data);
        vId = data[0];
        vTitle = data[1];
        vDescription = data[2];
        vBgImageUrl = data[3];
        vCardImageUrl = data[4];
        vVideoUrl = data[5];
        vCategory = data[6];
        vPubDate = data[7];
    }

    /**
     * The Parcelable machinery finds this static CREATOR field to rebuild Video objects and typed
     * arrays from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(200);
        // The background URI is printed through String.valueOf, so an unparsable URL shows as null
        // instead of throwing.
        sb.append("Video").append("{")
                .append("vId=" + vId)
                .append(", vTitle=" + vTitle + "'")
                .append(", vDescription=" + vDescription + "'")
                .append(", vVideoUrl=" + vVideoUrl + "'")
                .append(", backgroundImageUrl=" + vBgImageUrl + "'")
                .append(", backgroundImageURI=" + String.valueOf(getBackgroundImageURI()) + "'")
                .append(", vCardImageUrl=" + vCardImageUrl + "'")
                .append(", vCategory=" + vCategory + "'")
                .append(", vPubDate=" + vPubDate + "'")
                .append("}");
        return sb.toString();
    }

}
