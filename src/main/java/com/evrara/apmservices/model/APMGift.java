/*
 * Holds one gift read from JSON together with its image in two forms. initWithJSONObject sets each
 * field from its own key in a separate try, so a bad or missing key leaves only that field
 * unchanged. The raw image bytes are serialized with the object. The Bitmap, the load counter and
 * the loading flag are transient and come back as null, 0 and false after deserialization. Nothing
 * in this class changes those three; callers do so through the setters.
 */
package com.evrara.apmservices.model;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.json.JSONObject;

public class APMGift implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer giftID;
	private String partnerLabel;
	private String label;
	private String content;
	private String media;
	private Integer value;
	private Integer quantity;
	private Integer total;
	private Integer type;
	private String code;
	private String conditions;
	private String confirmMessage;
	/**
	 * Read from the JSON key "isEnough".
	 */
	private boolean isEnought;
	/**
	 * Image bytes that travel with the gift when it is serialized, unlike bitmapMedia.
	 */
	private byte[] imageMedia;

	/**
	 * Left out of serialization, so it is null after the gift is read back and must be set again.
	 */
	private transient Bitmap bitmapMedia;
	private transient int countImageMediaLoad = 0;
	private transient boolean isImageMediaLoading = false;

	public APMGift() {
		super();
	}

	public Bitmap getBitmapMedia() {
		return bitmapMedia;
	}

	public String getCode() {
		return code;
	}

	public String getConditions() {
		return conditions;
	}

	public String getConfirmMessage() {
		return confirmMessage;
	}

	public String getContent() {
		return content;
	}

	public int getCountImageMediaLoad() {
		return countImageMediaLoad;
	}

	public Integer getGiftID() {
		return giftID;
	}

	public byte[] getImageMedia() {
		return imageMedia;
	}

	public String getLabel() {
		return label;
	}

	public String getMedia() {
		return media;
	}

	public String getPartnerLabel() {
		return partnerLabel;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public Integer getTotal() {
		return total;
	}

	public Integer getType() {
		return type;
	}

	public Integer getValue() {
		return value;
	}

	public void initWithJSONObject(JSONObject jsonObject){
		if(jsonObject!=null){
			try {
				// Numeric fields expect the number as a JSON string; a JSON number fails the cast,
				// so the field stays null.
				giftID = Integer.parseInt((String) jsonObject.get("giftID"));
			}
			catch (Exception e) {}

			try {
				partnerLabel = (String) jsonObject.get("partnerLabel");
			}
			catch (Exception e) {}

			try {
				label = (String) jsonObject.get("label");
			}
			catch (Exception e) {}

			try {
				content = (String) jsonObject.get("content");
			}
			catch (Exception e) {}
			
			try {
				media = (String) jsonObject.get("media");
			}
			catch (Exception e) {}
			
			try {
				value = Integer.parseInt((String)jsonObject.get("value"));
			}
			catch(Exception e) {}
			
			try {
				type = Integer.parseInt((String)jsonObject.get("type"));
			}
			catch(Exception e) {}
			
			try {
				code = (String) jsonObject.get("code");
			}
			catch (Exception e) {}
			
			try {
				conditions = (String) jsonObject.get("conditions");
			}
			catch (Exception e) {}
			
			try {
				// Only the exact string "1" gives true, and "0", "true" or any other string gives
				// false. A missing key keeps the previous value, which is false by default.
				isEnought = ((String) jsonObject.get("isEnough")).equals("1");
			}
			catch (Exception e) {}
			
			try {
				quantity = Integer.parseInt((String)jsonObject.get("quantity"));
			}
			catch(Exception e) {}
			
			try {
				total = Integer.parseInt((String)jsonObject.get("total"));
			}
			catch(Exception e) {}

			try {
				confirmMessage = (String) jsonObject.get("confirmMessage");
			}
			catch (Exception e) {}
		}
	}

	public boolean isEnought() {
		return isEnought;
	}

	public boolean isImageMediaLoading() {
		return isImageMediaLoading;
	}

	public void setBitmapMedia(Bitmap bitmapMedia) {
		this.bitmapMedia = bitmapMedia;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCountImageMediaLoad(int countImageMediaLoad) {
		this.countImageMediaLoad = countImageMediaLoad;
	}

	public void setGiftID(Integer giftID) {
		this.giftID = giftID;
	}

	public void setImageMedia(byte[] imageMedia) {
		this.imageMedia = imageMedia;
	}

	public void setIsEnought(boolean isEnought) {
		this.isEnought = isEnought;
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

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

}
