/*
 * A gift list that fills itself by appending one APMGift per element of the JSON "gifts" array.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List built from the "gifts" array of gift/list, in array order.
 */
public class APMGifts extends ArrayList<APMGift> implements Serializable {

	private static final long serialVersionUID = 1L;

	public APMGifts() {
		super();
	}

	public void initWithJSONObject(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("gifts");
				for (int i = 0; i < jsonArray.length(); i++) {
					APMGift gift = new APMGift();
					gift.initWithJSONObject(jsonArray.getJSONObject(i));
					this.add(gift);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
