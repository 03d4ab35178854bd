/*
 * Appends one APMPartner per element of the "partners" JSON array to this list. A missing array or
 * a non-object element stops the loop, keeps the partners already added and only prints the error.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APMPartners extends ArrayList<APMPartner> implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public APMPartners() {
		super();
	}

	public void initWithJSONObject(JSONObject jsonObject){
		if(jsonObject!=null){
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("partners");

				for(int i = 0; i < jsonArray.length(); i++) {
					APMPartner apmPartner = new APMPartner();
					apmPartner.initWithJSONObject(jsonArray.getJSONObject(i));
					this.add(apmPartner);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
