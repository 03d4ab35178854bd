/*
 * Holds a page's label and content, copied from the "label" and "content" string keys of a JSON
 * object. Each key is read in its own try, so a missing or non-string value leaves only that field
 * unchanged.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;

import org.json.JSONObject;

public class APMPage implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String label;
	private String content;

	public APMPage() {
		super();
	}

	public String getContent() {
		return content;
	}

	public String getLabel() {
		return label;
	}

	public void initWithJSONObject(JSONObject jsonObject){
		if(jsonObject!=null){
			try {
				label = (String) jsonObject.get("label");
			}
			catch (Exception e) {}
			
			try {
				content = (String) jsonObject.get("content");
			}
			catch (Exception e) {}
		}
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
