/*
 * Builds an ordered list of frequency entries from the "frequencies" object of a JSON response and
 * finds entries by position. initWithJSONObject appends one APMFrequency per key and uses the key
 * itself as that entry's position. getFromPosition later scans those positions.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

public class APMFrequencies extends ArrayList<APMFrequency> implements Serializable {

	private static final long serialVersionUID = 1L;

	public APMFrequencies() {
		super();
	}

	/**
	 * Returns the first entry whose position equals the argument, or null when none matches; every
	 * stored entry needs a non-null position, because it is unboxed here.
	 */
	public APMFrequency getFromPosition(int position) {
		for (int i=0; i<size(); i++) {
			if (position == get(i).getPosition().intValue()) {
				return get(i);
			}
		}
		return null;
	}

	public void initWithJSONObject(JSONObject jsonObject){
		if(jsonObject!=null){
			try {
				JSONObject jsonObjectFrequencies = jsonObject.getJSONObject("frequencies");

				Iterator<?> keys = jsonObjectFrequencies.keys();

				ArrayList<String> list = new ArrayList<String>();

				while (keys.hasNext()) {
					list.add((String) keys.next());
				}

				// Keys are sorted as strings, so "1", "10" and "2" come out in that order, not in
				// numeric order.
				Collections.sort(list); 

				for (int i = 0; i < list.size(); i++) {
					APMFrequency apmFrequency = new APMFrequency();
					apmFrequency.initWithJSONObject(jsonObjectFrequencies.getJSONObject(list.get(i)));
					// A key that is not a whole number throws here before the add. That entry is
					// dropped, the loop ends, and entries added earlier stay in the list.
					apmFrequency.setPosition(Integer.parseInt(list.get(i)));
					this.add(apmFrequency);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
