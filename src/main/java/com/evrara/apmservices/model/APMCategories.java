/*
 * Builds a list of APMCategory from the "categorie" array of a JSON object, one category per
 * element in order.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APMCategories extends ArrayList<APMCategory> implements Serializable
{
    private static final long serialVersionUID = 1L;

    public void initWithJSONObject(JSONObject object)
    {
        if(object != null)
        {
            try {
                // The key is spelled exactly "categorie". Categories are appended to existing
                // ones, and a missing key or a non-object element stops parsing there.
                JSONArray arr = object.getJSONArray("categorie");

                for(int i=0; i<arr.length(); i++)
                {
                    APMCategory category = new APMCategory();
                    category.initWithJSONObject(arr.getJSONObject(i));
                    add(category);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
