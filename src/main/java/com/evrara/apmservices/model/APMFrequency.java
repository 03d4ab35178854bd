package com.evrara.apmservices.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One generosity frequency of generosity/listparam: its "label"; the position is the key it had
 * in the "frequencies" object.
 */
public class APMFrequency implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer position;
	private String label;

	public APMFrequency() {
		super();
	}

	public void initWithJSONObject(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				label = (String) jsonObject.get("label");
			} catch (Exception e) {}
		}
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return position + " : " + label;
	}
}
