/*
 * Appends one APMPage per element of the "pages" JSON array to this list. A missing array or a
 * non-object element ends the loop, keeps earlier pages and prints the error.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APMPages extends ArrayList<APMPage> implements Serializable {

	private static final long serialVersionUID = 1L;

	public APMPages() {
		super();
	}

	public void initWithJSONObject(JSONObject jsonObject){
		if(jsonObject!=null){
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("pages");

				for(int i = 0; i < jsonArray.length(); i++) {
					APMPage apmPage = new APMPage();
					apmPage.initWithJSONObject(jsonArray.getJSONObject(i));
					this.add(apmPage);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
