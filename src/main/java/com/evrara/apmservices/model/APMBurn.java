/*
 * Holds one gift record parsed from JSON and can act on it. initWithJSONObject fills the text,
 * number and date fields; getLabelFormated joins the date, value and partner label for display;
 * use opens URL-type gifts with a view intent. Decoded bitmaps, the barcode, the load counter and
 * the loading flag are transient and set only through setters, so they are lost when the object is
 * serialized.
 */
package com.evrara.apmservices.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.utils.ApmUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class APMBurn implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Integer burnID;
    private Date burnDate;
    private String partnerLabel;
    private String label;
    private Integer value;
    /**
     * Gift type code that use() compares against APMServicesConfig.APM_GIFT_TYPE_* values. When it
     * is null, use() does nothing.
     */
    private Integer type;
    private String code;
    private String storeID;
    private String media;
    private byte[] imageMedia;
    private String apmScheme;
    /**
     * Optional prefix that use() puts before code when it builds the URI to open. It is read from
     * the JSON key "burnUrlScheme".
     */
    private String urlScheme;
    private String conditions;

    private transient Bitmap bitmapMedia;
    private transient int countImageMediaLoad = 0;
    private transient Bitmap barcode;
    private transient boolean isImageMediaLoading = false;

    public APMBurn() {}

    public String getApmScheme() {
        return this.apmScheme;
    }

    public Bitmap getBarcode() {
        return barcode;
    }

    public Bitmap getBitmapMedia() {
        return bitmapMedia;
    }

    public Date getBurnDate() {
        return burnDate;
    }

    /**
     * Returns null when no date is set; otherwise returns the date formatted with the default
     * day/month/year pattern.
     */
    public String getBurnDateString() {
        if(this.burnDate != null)
            return ApmUtils.formatDate(this.burnDate, APMServicesConfig.APM_DEFAULT_DATE_FORMAT);
        else
            return null;
    }

    public Integer getBurnID() {
        return burnID;
    }

    public String getCode() {
        return code;
    }

    public String getConditions() {
        return conditions;
    }

    public int getCountImageMediaLoad() {
        return countImageMediaLoad;
    }

    public byte[] getImageMedia() {
        return imageMedia;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Joins the date string, value and partner label with " - ", skipping null parts so that no
     * separator is left dangling; label is not included. For example, no date, value 50 and
     * partner "Shop" give "50 - Shop", and all three null give an empty string.
     */
    public String getLabelFormated() {
        String labelFormat = "";

        if(this.burnDate != null) labelFormat += getBurnDateString();
        if(this.value != null)
        {
            if(! labelFormat.equals("")) labelFormat += " - ";
            labelFormat += this.value;
        }
        if(this.partnerLabel != null)
        {
            if(! labelFormat.equals("")) labelFormat += " - ";
            labelFormat += this.partnerLabel;
        }

        return labelFormat;
    }

    public String getMedia() {
        return media;
    }

    public String getPartnerLabel() {
        return partnerLabel;
    }

    public String getStoreID() {
        return storeID;
    }

    public Integer getType() {
        return type;
    }

    public String getUrlScheme() {
        return urlScheme;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Each key is read in its own try block, so a missing key or a value of the wrong type leaves
     * just that field unchanged. A null object changes nothing.
     */
    public void initWithJSONObject(JSONObject object)
    {
        if(object != null)
        {
            try {
                // burnID, value and type must arrive as JSON strings of digits, such as "3". A
                // JSON number fails the String cast and the field keeps its old value.
                this.burnID = Integer.parseInt((String)object.get("burnID"));
            } catch(Exception e) {}

            try {
                // The date string is parsed by ApmUtils.parseDate with the default day/month/year
                // pattern.
                this.setBurnDateString((String) object.get("burnDate"));
            } catch (Exception e) {}

            try {
                this.partnerLabel = (String)object.get("partnerLabel");
            } catch (Exception e) {}

            try {
                this.label = (String)object.get("label");
            } catch (Exception e) {}

            try {
                this.value = Integer.parseInt((String)object.get("value"));
            } catch(Exception e) {}

            try {
                this.type = Integer.parseInt((String)object.get("type"));
            } catch(Exception e) {}

            try {
                this.code = (String)object.get("code");
            } catch(Exception e) {}

            try {
                this.storeID = (String)object.get("storeID");
            } catch(Exception e) {}

            try {
                this.apmScheme = (String)object.get("apmScheme");
            } catch(Exception e) {}

            try {
                // The JSON key is "burnUrlScheme", not "urlScheme".
                this.urlScheme = (String)object.get("burnUrlScheme");
            } catch(Exception e) {}

            try {
                this.media = (String)object.get("media");
            } catch(Exception e) {}

            try {
                this.conditions = (String)object.get("conditions");
            } catch(Exception e) {}
        }
    }

    public boolean isImageMediaLoading() {
        return isImageMediaLoading;
    }

    public void setApmScheme(String apmScheme) {
        this.apmScheme = apmScheme;
    }

    public void setBarcode(Bitmap barcode) {
        this.barcode = barcode;
    }

    public void setBitmapMedia(Bitmap bitmapMedia) {
        this.bitmapMedia = bitmapMedia;
    }

    public void setBurnDate(Date burnDate) {
        this.burnDate = burnDate;
    }

    public void setBurnDateString(String dateString) {
        this.burnDate = ApmUtils.parseDate(dateString, APMServicesConfig.APM_DEFAULT_DATE_FORMAT);
    }

    public void setBurnID(Integer burnID) {
        this.burnID = burnID;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public void setCountImageMediaLoad(int countImageMediaLoad) {
        this.countImageMediaLoad = countImageMediaLoad;
    }

    public void setImageMedia(byte[] imageMedia) {
        this.imageMedia = imageMedia;
    }

    public void setIsImageMediaLoading(boolean isImageMediaLoading) {
        this.isImageMediaLoading = isImageMediaLoading;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setPartnerLabel(String partnerLabel) {
        this.partnerLabel = partnerLabel;
    }

    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUrlScheme(String urlScheme) {
        this.urlScheme = urlScheme;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    /**
     * Only URL gifts with a non-empty code do anything. A burn without a type does nothing.
     */
    public void use(Activity activity)
    {
        // This null check must come first, because the comparisons below unbox getType() to int
        // and would throw NullPointerException on null.
        if(this.getType() == null) return;
        // A URL gift needs a non-empty code. Other types, and URL gifts whose code is null or
        // empty, fall through to branches that do nothing.
        if(this.getType() == APMServicesConfig.APM_GIFT_TYPE_URL && this.getCode() != null && ! this.getCode().equals(""))
        {
            Intent newIntent;
            // When a scheme is set, the first attempt joins the scheme and the code into one URI:
            // scheme S and code C give S+C.
            if(this.urlScheme != null && ! this.urlScheme.equals(""))
            {
                newIntent = new Intent(Intent.ACTION_VIEW);
                newIntent.setData(Uri.parse(this.urlScheme+this.code));
                // If ApmUtils.isIntentResolvable reports no handler for the joined URI, the code
                // alone is tried instead. If that also fails the check, the method returns without
                // starting anything.
                if(ApmUtils.isIntentResolvable(activity, newIntent) == false)
                {
                    newIntent.setData(Uri.parse(this.code));
                    if(!ApmUtils.isIntentResolvable(activity, newIntent)) return;
                }
            }
            else
            {
                // Without a scheme, the code alone is used as the URI, and nothing starts unless
                // isIntentResolvable accepts it.
                newIntent = new Intent(Intent.ACTION_VIEW);
                newIntent.setData(Uri.parse(this.code));
                if(!ApmUtils.isIntentResolvable(activity, newIntent)) return;
            }
            // Reached only with an intent whose data isIntentResolvable accepted.
            activity.startActivity(newIntent);
        }
        else if(this.getType() == APMServicesConfig.APM_GIFT_TYPE_OBJECT)
        {
            // no action for object gifts
        }
        else if(this.getType() == APMServicesConfig.APM_GIFT_TYPE_EMAIL)
        {
            // no action for e-mail gifts
        }
    }
}
