package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An action of the host app that can earn points: its class (screen) id, its name, and its tags
 * (tag label -> tag id, in the order given). Built by ApmUtils.parseActions from
 * {"classID":"...","actionName":"...","tags":[{"tagID":"...","tagLabel":"..."},...]}.
 */
public class APMAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String classID;
	private final String actionName;
	private final LinkedHashMap<String, String> tagIDsByLabel = new LinkedHashMap<String, String>();

	public APMAction(String classID, String actionName) {
		this.classID = classID;
		this.actionName = actionName;
	}

	public void addTag(String tagID, String tagLabel) {
		tagIDsByLabel.put(tagLabel, tagID);
	}

	public String getClassID() {
		return classID;
	}

	public String getActionName() {
		return actionName;
	}

	public ArrayList<String> getTagLabels() {
		return new ArrayList<String>(tagIDsByLabel.keySet());
	}

	public String tagIDForLabel(String tagLabel) {
		return tagIDsByLabel.get(tagLabel);
	}

	/**
	 * The greatest tag id (string order), or null without tags. A current generosity matches
	 * this action when this id starts with the generosity's tag id.
	 */
	public String tagIDMax() {
		String max = null;
		for (String tagID : tagIDsByLabel.values()) {
			if (tagID != null && (max == null || tagID.compareTo(max) > 0)) {
				max = tagID;
			}
		}
		return max;
	}

	/**
	 * Valid with a class id, an action name and at least one tag id.
	 */
	public boolean isValid() {
		return classID != null && !classID.equals("") && actionName != null && !actionName.equals("")
				&& tagIDMax() != null;
	}

	@Override
	public String toString() {
		StringBuilder tags = new StringBuilder();
		for (Map.Entry<String, String> entry : tagIDsByLabel.entrySet()) {
			tags.append(entry.getValue()).append('=').append(entry.getKey()).append(' ');
		}
		return "classID : " + classID + "\nactionName : " + actionName + "\ntags : " + tags;
	}
}
