/*
 * Holds one partner read from JSON plus its image. initWithJSONObject reads every field from its
 * own key in a separate try, so a bad value leaves only that field unchanged. partnerID and
 * maxGenerosity must arrive as numeric strings, while storeID stays text. imageMedia is serialized
 * with the partner; the Bitmap, the load counter and the loading flag are transient and reset to
 * null, 0 and false when the object is deserialized.
 */
package com.evrara.apmservices.model;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.json.JSONObject;

public class APMPartner implements Serializable {

	private static final long serialVersionUID = 1L;

	private String apmScheme;
	private String partnerUrl;
	private String content;
	private Integer maxGenerosity;
	private String media;
	private byte[] imageMedia;
	private Integer partnerID;
	private String partnerLabel;
	private String storeID;

	/**
	 * Skipped by serialization, so it must be set again after the partner is read back.
	 */
	private transient Bitmap bitmapMedia;
	/**
	 * Neither this counter nor the flag below is changed in this class; callers read and update
	 * them only through their getters and setters.
	 */
	private transient int countImageMediaLoad = 0;
	private transient boolean isImageMediaLoading = false;
	
	public APMPartner() {
		super();
	}

	public String getApmScheme() {
		return apmScheme;
	}

	public Bitmap getBitmapMedia() {
		return bitmapMedia;
	}

	public String getContent() {
		return content;
	}

	public int getCountImageMediaLoad() {
		return countImageMediaLoad;
	}

	public byte[] getImageMedia() {
		return imageMedia;
	}

	public Integer getMaxGenerosity() {
		return maxGenerosity;
	}

	public String getMedia() {
		return media;
	}

	public Integer getPartnerID() {
		return partnerID;
	}

	public String getPartnerLabel() {
		return partnerLabel;
	}

	public String getPartnerUrl() {
		return partnerUrl;
	}

	public String getStoreID() {
		return storeID;
	}

	public void initWithJSONObject(JSONObject jsonObject){
		if(jsonObject!=null){
			try {
				apmScheme = (String) jsonObject.get("apmScheme");
			}
			catch (Exception e) {}

			try {
				partnerUrl = (String) jsonObject.get("partnerUrl");
			}
			catch (Exception e) {}
			
			try {
				content = (String) jsonObject.get("content");
			}
			catch (Exception e) {}

			try {
				// For example, "250" becomes 250, while a JSON number or text such as "n/a" leaves
				// maxGenerosity null.
				maxGenerosity = Integer.parseInt((String) jsonObject.get("maxGenerosity"));
			}
			catch (Exception e) {}

			try {
				media = (String) jsonObject.get("media");
			}
			catch (Exception e) {}
			
			try {
				partnerID = Integer.parseInt((String) jsonObject.get("partnerID"));
			}
			catch (Exception e) {}
			
			try {
				partnerLabel = (String) jsonObject.get("partnerLabel");
			}
			catch (Exception e) {}
			
			try {
				// Stored as the raw string and not parsed, unlike partnerID.
				storeID = (String) jsonObject.get("storeID");
			}
			catch (Exception e) {}
		}
	}

	public boolean isImageMediaLoading() {
		return isImageMediaLoading;
	}

	public void setApmScheme(String apmScheme) {
		this.apmScheme = apmScheme;
	}

	public void setBitmapMedia(Bitmap bitmapMedia) {
		this.bitmapMedia = bitmapMedia;
	}

	public void setContent(String content) {
		this.content = content;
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

	public void setMaxGenerosity(Integer maxGenerosity) {
		this.maxGenerosity = maxGenerosity;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public void setPartnerID(Integer partnerID) {
		this.partnerID = partnerID;
	}

	public void setPartnerLabel(String partnerLabel) {
		this.partnerLabel = partnerLabel;
	}

	public void setPartnerUrl(String partnerUrl) {
		this.partnerUrl = partnerUrl;
	}

	public void setStoreID(String storeID) {
		this.storeID = storeID;
	}
	
}
