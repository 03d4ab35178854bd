/*
 * Runs under Robolectric with a plain Application and prints every SDK result to standard output
 * instead of asserting anything. All steps share the one Application context. The specs change
 * flag is printed once before save and once after, so the two lines show what saving does to it.
 */
package examples;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.dorrerio.android.sdk.device.DeviceInfo;
import com.dorrerio.android.sdk.storage.SpecsStore;
import com.dorrerio.android.sdk.storage.TraceStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Device SDK example: fills the device info, saves the specs, adds a trace and reads them back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceSdkExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // toString(2) pretty-prints the filled JSON with a two-space indent.
        System.out.println("device info: " + new DeviceInfo().fillInfo(app, new JSONObject()).toString(2));

        SpecsStore specs = SpecsStore.getInstance();
        System.out.println("specs changed before save: " + specs.hasChanged(app));
        specs.save(app);
        System.out.println("specs changed after save: " + specs.hasChanged(app));
        System.out.println("specs read back: " + specs.load(app));

        // A Location built by hand with only latitude and longitude set, so no location provider
        // is queried.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.8566);
        location.setLongitude(2.3522);
        TraceStore.getInstance().addLocation(app, location);
        System.out.println("traces read back: " + TraceStore.getInstance().getTraces(app).toString(2));
    }
}
