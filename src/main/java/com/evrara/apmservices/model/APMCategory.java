/*
 * Filled by initWithJSONObject after construction. A missing or non-string key leaves its getter
 * returning null, and each key has its own try, so one failure does not stop the other.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One entry of the "categorie" array: "categID" and "label".
 */
public class APMCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private String categID;
	private String label;

	public APMCategory() {
		super();
	}

	public void initWithJSONObject(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				categID = (String) jsonObject.get("categID");
			} catch (Exception e) {}
			try {
				label = (String) jsonObject.get("label");
			} catch (Exception e) {}
		}
	}

	public String getCategID() {
		return categID;
	}

	public String getLabel() {
		return label;
	}
}
