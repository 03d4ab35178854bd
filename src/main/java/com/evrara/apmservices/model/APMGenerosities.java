/*
 * Appends one APMGenerosity per element of the "generosities" JSON array to whatever the list
 * already holds. A missing array or a non-object element stops the loop, keeps earlier entries and
 * only prints the error.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APMGenerosities extends ArrayList<APMGenerosity> implements Serializable {

	private static final long serialVersionUID = 1L;

	public APMGenerosities() {
		super();
	}

	public void initWithJSONObject(JSONObject jsonObject){
		if(jsonObject!=null){
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("generosities");

				for(int i = 0; i < jsonArray.length(); i++) {
					APMGenerosity apmGenerosity = new APMGenerosity();
					apmGenerosity.initWithJSONObject(jsonArray.getJSONObject(i));
					this.add(apmGenerosity);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
