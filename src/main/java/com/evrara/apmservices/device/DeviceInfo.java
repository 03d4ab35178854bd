package com.evrara.apmservices.device;

import android.os.Build;

public class DeviceInfo
{
    /**
     * Retrieve the manufacturer of device
     * @return the manufacturer of device
     */
    public static String getManufacturer()
    {
        // The value comes from the system build properties and needs no permission.
        return Build.MANUFACTURER;
    }
}
