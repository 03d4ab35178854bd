/*
 * Holds one ad. Its ID, label, content and two media addresses come from JSON through
 * initWithJSONObject, while the image bytes, decoded bitmaps, load counters and loading flags are
 * set only through setters. The bitmaps, counters and flags are transient, so a serialized ad
 * keeps its text fields and image bytes. After deserialization the transient fields read null, 0
 * and false, because field initializers do not run then.
 */
package com.evrara.apmservices.model;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.json.JSONObject;

public class APMAd implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Integer adID;
    private String media;
    private String largeMedia;
    private String label;
    private String content;
    /**
     * Unlike the bitmaps below, these bytes are serialized with the ad.
     */
    private byte[] imageMedia;
    private byte[] imageLargeMedia;

    private transient Bitmap bitmapMedia;
    private transient Bitmap bitmapLargeMedia;
    private transient int countImageMediaLoad = 0;
    private transient boolean isImageMediaLoading = false;
    private transient int countImageLargeMediaLoad = 0;
    private transient boolean isImageLargeMediaLoading = false;

    public APMAd() {}

    public Integer getAdID() {
        return adID;
    }

    public Bitmap getBitmapLargeMedia() {
        return bitmapLargeMedia;
    }

    public Bitmap getBitmapMedia() {
        return bitmapMedia;
    }

    public String getContent() {
        return content;
    }

    public int getCountImageLargeMediaLoad() {
        return countImageLargeMediaLoad;
    }

    public int getCountImageMediaLoad() {
        return countImageMediaLoad;
    }

    public byte[] getImageLargeMedia() {
        return imageLargeMedia;
    }

    public byte[] getImageMedia() {
        return imageMedia;
    }

    public String getLabel() {
        return label;
    }

    public String getLargeMedia() {
        return largeMedia;
    }

    public String getMedia() {
        return media;
    }

    /**
     * Each key is read in its own try block, so a missing key or a value of the wrong type leaves
     * only that field unchanged, and the remaining keys are still read. A null object leaves the
     * ad untouched.
     */
    public void initWithJSONObject(JSONObject object)
    {
        if(object != null)
        {
            try {
                // adID must arrive as a JSON string of digits. For example "12" gives 12, while
                // the number 12 fails the String cast and "12a" fails parseInt; both failures
                // leave adID as it was.
                this.adID = Integer.parseInt((String)object.get("adID"));
            } catch (Exception e) {}

            try {
                // A JSON null here is JSONObject.NULL, not a String, so the cast throws and the
                // previous label is kept.
                this.label = (String)object.get("label");
            } catch (Exception e) {}

            try {
                this.media = (String)object.get("media");
            } catch (Exception e) {}

            try {
                this.largeMedia = (String)object.get("largeMedia");
            } catch(Exception e) {}

            try {
                this.content = (String)object.get("content");
            } catch(Exception e) {}
        }
    }

    public boolean isImageLargeMediaLoading() {
        return isImageLargeMediaLoading;
    }

    public boolean isImageMediaLoading() {
        return isImageMediaLoading;
    }

    public void setAdID(Integer adID) {
        this.adID = adID;
    }

    public void setBitmapLargeMedia(Bitmap bitmapLargeMedia) {
        this.bitmapLargeMedia = bitmapLargeMedia;
    }

    public void setBitmapMedia(Bitmap bitmapMedia) {
        this.bitmapMedia = bitmapMedia;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCountImageLargeMediaLoad(int countImageLargeMediaLoad) {
        this.countImageLargeMediaLoad = countImageLargeMediaLoad;
    }

    public void setCountImageMediaLoad(int countImageMediaLoad) {
        this.countImageMediaLoad = countImageMediaLoad;
    }

    public void setImageLargeMedia(byte[] imageLargeMedia) {
        this.imageLargeMedia = imageLargeMedia;
    }

    public void setImageMedia(byte[] imageMedia) {
        this.imageMedia = imageMedia;
    }

    public void setIsImageLargeMediaLoading(boolean isImageLargeMediaLoading) {
        this.isImageLargeMediaLoading = isImageLargeMediaLoading;
    }

    public void setIsImageMediaLoading(boolean isImageMediaLoading) {
        this.isImageMediaLoading = isImageMediaLoading;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLargeMedia(String largeMedia) {
        this.largeMedia = largeMedia;
    }

    public void setMedia(String media) {
        this.media = media;
    }
}
