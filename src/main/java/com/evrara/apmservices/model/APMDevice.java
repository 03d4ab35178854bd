/*
 * Holds the device status code read from JSON, starting at APM_DEVICE_STATUS_NOT_SET.
 */
package com.evrara.apmservices.model;

import com.evrara.apmservices.configuration.APMServicesConfig;

import java.io.Serializable;

import org.json.JSONObject;

public class APMDevice implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Integer deviceStatus = APMServicesConfig.APM_DEVICE_STATUS_NOT_SET;

    public APMDevice() {}

    public Integer getDeviceStatus() {
        return deviceStatus;
    }

    public void initWithJSONObject(JSONObject object)
    {
        if(object != null)
        {
            try {
                // A failed read here resets the status instead of keeping the old value: a missing
                // or non-integer deviceStatus becomes APM_DEVICE_STATUS_NOT_SET. getInt also
                // accepts a numeric string such as "2".
                deviceStatus = object.getInt("deviceStatus");
            } catch(Exception e) {
                deviceStatus = APMServicesConfig.APM_DEVICE_STATUS_NOT_SET;
            }
        }
    }

    public void setDeviceStatus(Integer deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
}
