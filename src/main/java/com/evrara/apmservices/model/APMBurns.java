/*
 * Builds a list of APMBurn from the "burns" array of a JSON object, one burn per element in order.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APMBurns extends ArrayList<APMBurn> implements Serializable
{
    private static final long serialVersionUID = 1L;

    public void initWithJSONObject(JSONObject object)
    {
        if(object != null)
        {
            try {
                // Burns are appended to any already in the list. A missing "burns" key or a
                // non-object element stops parsing there, and burns added before that point stay.
                JSONArray arr = object.getJSONArray("burns");

                for(int i=0; i<arr.length(); i++)
                {
                    APMBurn burn = new APMBurn();
                    burn.initWithJSONObject(arr.getJSONObject(i));
                    add(burn);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
