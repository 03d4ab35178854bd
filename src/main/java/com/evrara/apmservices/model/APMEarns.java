/*
 * Builds a list of APMEarn from the "earns" array of a JSON object, one entry per element in
 * order.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APMEarns extends ArrayList<APMEarn> implements Serializable
{
    private static final long serialVersionUID = 1L;

    public void initWithJSONObject(JSONObject object) {
        if(object != null)
        {
            try {
                // Entries are appended to any already in the list. A missing "earns" key or a
                // non-object element stops parsing there, and entries added before that point
                // stay.
                JSONArray arr = object.getJSONArray("earns");

                for(int i=0; i<arr.length(); i++)
                {
                    APMEarn earn = new APMEarn();
                    earn.initWithJSONObject(arr.getJSONObject(i));
                    add(earn);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
