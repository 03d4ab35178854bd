/*
 * Holds one generosity entry read from JSON and reports whether it is active. initWithJSONObject
 * fills each field from its own key in a separate try. A missing key, a non-string value or an
 * unparsable number therefore leaves only that field as it was. isActived checks that both the
 * value and the frequency arrived.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;

import org.json.JSONObject;

public class APMGenerosity implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer generosityID;
	private String generosityMsg;
	private Integer generosityValue;
	private Integer generosityFrequence;
	private String tagID;
	private String tagLabel;
	/**
	 * Not read from JSON; only setActionName fills it.
	 */
	private String actionName;
	private String classID;
	/**
	 * Filled from the JSON key "generosityPlafond", not from a key named after the field.
	 */
	private Integer generosityCeiling;

	public APMGenerosity() {
		super();
	}

	public String getActionName() {
		return actionName;
	}

	public String getClassID() {
		return classID;
	}

	public Integer getGenerosityCeiling() {
		return generosityCeiling;
	}

	public Integer getGenerosityFrequence() {
		return generosityFrequence;
	}

	public Integer getGenerosityID() {
		return generosityID;
	}

	public String getGenerosityMsg() {
		return generosityMsg;
	}

	public Integer getGenerosityValue() {
		return generosityValue;
	}

	public String getTagID() {
		return tagID;
	}

	public String getTagLabel() {
		return tagLabel;
	}

	public void initWithJSONObject(JSONObject jsonObject){
		if(jsonObject!=null){
			try {
				// Numbers must arrive as JSON strings. A JSON number fails the String cast and
				// text such as "12a" fails parseInt, so the field keeps its previous value.
				generosityID = Integer.parseInt((String) jsonObject.get("generosityID"));
			}
			catch (Exception e) {}

			try {
				generosityMsg = (String) jsonObject.get("generosityMsg");
			}
			catch (Exception e) {}

			try {
				generosityValue = Integer.parseInt((String) jsonObject.get("generosityValue"));
			}
			catch(Exception e) {}

			try {
				generosityFrequence = Integer.parseInt((String) jsonObject.get("generosityFrequence"));
			}
			catch(Exception e) {}

			try {
				tagID = (String) jsonObject.get("tagID");
			}
			catch(Exception e) {}

			try {
				tagLabel = (String) jsonObject.get("tagLabel");
			}
			catch(Exception e) {}

			try {
				classID = (String) jsonObject.get("classID");
			}
			catch(Exception e) {}

			try {
				generosityCeiling = Integer.parseInt((String) jsonObject.get("generosityPlafond"));
			}
			catch(Exception e) {}
		}
	}
	
	/**
	 * True only when both generosityValue and generosityFrequence are non-null; for example, value
	 * 5 with a null frequency gives false.
	 */
	public boolean isActived() {
		return (getGenerosityValue() != null && getGenerosityFrequence() != null);
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setClassID(String classID) {
		this.classID = classID;
	}

	public void setGenerosityCeiling(Integer generosityCeiling) {
		this.generosityCeiling = generosityCeiling;
	}

	public void setGenerosityFrequence(Integer generosityFrequence) {
		this.generosityFrequence = generosityFrequence;
	}

	public void setGenerosityID(Integer generosityID) {
		this.generosityID = generosityID;
	}

	public void setGenerosityMsg(String generosityMsg) {
		this.generosityMsg = generosityMsg;
	}

	public void setGenerosityValue(Integer generosityValue) {
		this.generosityValue = generosityValue;
	}

	public void setTagID(String tagID) {
		this.tagID = tagID;
	}

	public void setTagLabel(String tagLabel) {
		this.tagLabel = tagLabel;
	}

	@Override
	public String toString() {
		// Lists every field on its own line as "name : value", printing null for fields that were
		// never set.
		return "generosityID : " + generosityID + "\n" +
				"generosityMsg : " + generosityMsg + "\n" +
				"generosityValue : " + generosityValue + "\n" +
				"generosityFrequence : " + generosityFrequence + "\n" +
				"tagID : " + tagID + "\n" +
				"tagLabel : " + tagLabel + "\n" +
				"actionName : " + actionName + "\n" +
				"classID : " + classID + "\n" +
				"generosityCeiling : " + generosityCeiling;
	}

}
