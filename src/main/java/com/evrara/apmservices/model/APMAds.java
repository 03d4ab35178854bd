/*
 * Builds a list of APMAd from the "ads" array of a JSON object, one ad per element in order.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APMAds extends ArrayList<APMAd> implements Serializable
{
    private static final long serialVersionUID = 1L;

    public void initWithJSONObject(JSONObject object)
    {
        if(object != null)
        {
            try {
                // Ads are appended to any already in the list. A missing "ads" key or a non-object
                // element stops parsing there, and ads added before that point stay.
                JSONArray arr = object.getJSONArray("ads");

                for(int i=0; i<arr.length(); i++)
                {
                    APMAd ad = new APMAd();
                    ad.initWithJSONObject(arr.getJSONObject(i));
                    add(ad);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
