/*
 * Holds one earn entry parsed from JSON: its ID, date, partner label, label and value.
 * initWithJSONObject reads the numbers from JSON strings and the date through ApmUtils with the
 * default pattern. getEarnDateString formats the date back, and toString prints all fields.
 */
package com.evrara.apmservices.model;

import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.utils.ApmUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class APMEarn implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Integer earnID;
    private Date earnDate;
    private String partnerLabel;
    private String label;
    private Integer value;

    public APMEarn() {}

    public Date getEarnDate() {
        return earnDate;
    }

    /**
     * Returns null when no date is set; otherwise returns the date in the default day/month/year
     * form.
     */
    public String getEarnDateString() {
        if(this.earnDate != null)
            return ApmUtils.formatDate(this.earnDate, APMServicesConfig.APM_DEFAULT_DATE_FORMAT);
        else
            return null;
    }

    public String getLabel() {
        return label;
    }

    public String getPartnerLabel() {
        return partnerLabel;
    }

    public Integer getValue() {
        return value;
    }

    public void initWithJSONObject(JSONObject object)
    {
        if(object != null)
        {
            try {
                // earnID has no getter and appears only in toString. Like value, it must be a JSON
                // string of digits; a JSON number fails the cast and leaves the field unchanged.
                this.earnID = Integer.parseInt((String)object.get("earnID"));
            } catch(Exception e) {}

            try {
                this.setEarnDateString((String) object.get("earnDate"));
            } catch (Exception e) {}

            try {
                this.partnerLabel = (String)object.get("partnerLabel");
            } catch (Exception e) {}

            try {
                // Label and value come from the keys "earnLabel" and "earnValue", not "label" and
                // "value".
                this.label = (String)object.get("earnLabel");
            } catch (Exception e) {}

            try {
                this.value = Integer.parseInt((String)object.get("earnValue"));
            } catch(Exception e) {}
        }
    }

    public void setEarnDateString(String dateString) {
        this.earnDate = ApmUtils.parseDate(dateString, APMServicesConfig.APM_DEFAULT_DATE_FORMAT);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPartnerLabel(String partnerLabel) {
        this.partnerLabel = partnerLabel;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    @Override
    public String toString()
    {
        // earnDate is printed through Date.toString, not through the default pattern that
        // getEarnDateString uses.
        return "earnID : "+this.earnID+"\n"+
               "earnDate : "+this.earnDate+"\n"+
               "partnerLabel : "+this.partnerLabel+"\n"+
               "label : "+this.label+"\n"+
               "value : "+this.value;
    }
}
