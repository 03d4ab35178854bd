/*
 * Robolectric tests of the device SDK's helpers: identifiers and Base64, permissions, device info,
 * file writing, the stored device specs, the stored location traces, and the tracker that feeds
 * them. Every test runs against the Robolectric application and uses DeviceIds, DiskWriter,
 * SpecsStore and TraceStore through their getInstance singletons. The default time zone is moved
 * off UTC for the whole class and restored afterwards, so stored timestamps only pass if they are
 * written in UTC. Screen qualifiers are switched to sw600dp within single tests to drive the
 * tablet flag.
 */
package com.dorrerio.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.dorrerio.android.sdk.device.DeviceIds;
import com.dorrerio.android.sdk.device.DeviceInfo;
import com.dorrerio.android.sdk.device.DiskWriter;
import com.dorrerio.android.sdk.location.LocationTracker;
import com.dorrerio.android.sdk.storage.SpecsStore;
import com.dorrerio.android.sdk.storage.TraceStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceSdkTest {
    private static final TimeZone ZONE = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void deviceOutsideUtc() {
        // Tokyo is nine hours ahead of UTC and has no daylight saving, so a local time written
        // with a 'Z' suffix would miss the one-minute window in tracesAreAddedReadAndCleared.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @AfterClass
    public static void restoreZone() {
        TimeZone.setDefault(ZONE);
    }
    private final DeviceIds ids = DeviceIds.getInstance();

    @Test
    public void apiKeyComesFromManifestMetaData() {
        // With no meta-data, the key is null; once the package manager shadow holds meta-data, the
        // key is read from the named entry.
        assertNull(ids.getApiKey(app));
        Bundle metaData = new Bundle();
        metaData.putString("dorrerio_api_key", "key-42");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("key-42", ids.getApiKey(app));
    }

    @Test
    public void base64RoundTripAndIdValidation() {
        // The non-ASCII character checks that the text survives the encode and decode round trip
        // unchanged.
        String message = "1500000000000;48.85;2.35 é";
        assertEquals(message, ids.decodeBase64(ids.encodeBase64(message)));
        // Input that is not Base64 decodes to an empty string instead of throwing.
        assertEquals("", ids.decodeBase64("%%%"));
        // Only the 12-character id is accepted; ids of 11 and 13 characters are both rejected.
        assertTrue(ids.isValidId("0123456789ab"));
        assertFalse(ids.isValidId("0123456789a"));
        assertFalse(ids.isValidId("0123456789abc"));
    }

    @Test
    public void permissionFollowsTheManifest() {
        // The test expects INTERNET to be granted and fine location not, which follows the
        // permissions the test manifest declares.
        assertTrue(ids.hasPermission(app, Manifest.permission.INTERNET, 0));
        assertFalse(ids.hasPermission(app, Manifest.permission.ACCESS_FINE_LOCATION, 0));
    }

    @Test
    public void macAddressIsEmptyForLoopbackAndUnknownInterfaces() {
        // Both the loopback interface and an unknown name give an empty string, not an exception.
        assertEquals("", ids.getMacAddressOf("lo"));
        assertEquals("", ids.getMacAddressOf("no-such-interface0"));
    }

    @Test
    public void advertisingIdIsReadOffTheMainThreadOnly() throws Exception {
        // Called on the test's own thread, which is the main thread, the id comes back empty.
        assertEquals("", ids.getAdvertisingId(app));
        final AtomicReference<String> id = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                id.set(ids.getAdvertisingId(app));
            } catch (DorrerioException e) {
                // Either the id or the exception's message ends up in the reference, and the
                // length check below applies to whichever arrived.
                id.set(e.getMessage());
            }
        });
        thread.start();
        thread.join();
        // 36 characters is the length of a UUID in its dashed text form.
        assertEquals(36, id.get().length());
    }

    @Test
    public void deviceInfoFollowsTheResourceSet() throws Exception {
        JSONObject info = new DeviceInfo().fillInfo(app, new JSONObject());
        assertEquals("Android OS", info.getString("system_name"));
        assertFalse(info.getBoolean("is_tablet"));
        // The sw600dp qualifier sets the smallest screen width to 600 dp, which must flip
        // is_tablet to true.
        RuntimeEnvironment.setQualifiers("sw600dp");
        assertTrue(new DeviceInfo().fillInfo(app, new JSONObject()).getBoolean("is_tablet"));
    }

    @Test
    public void diskWriterAppendsOrReplaces() throws Exception {
        File file = new File(app.getCacheDir(), "w.txt");
        // The third argument selects appending (true) or replacing (false), as the two checks
        // below show.
        DiskWriter.getInstance().write(file, "a", true);
        DiskWriter.getInstance().write(file, "b", true);
        assertEquals("ab", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        DiskWriter.getInstance().write(file, "c", false);
        assertEquals("c", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void specsAreSavedAndChangesDetected() throws Exception {
        SpecsStore store = SpecsStore.getInstance();
        // With nothing saved yet, the specs count as changed. Right after save they match.
        // Changing only the screen qualifier makes them differ again.
        assertTrue(store.hasChanged(app));
        store.save(app);
        assertFalse(store.hasChanged(app));
        assertEquals("Android OS", store.load(app).getString("system_name"));
        RuntimeEnvironment.setQualifiers("sw600dp");
        assertTrue(store.hasChanged(app));
        store.delete(app);
        // After delete, load gives an empty JSON object rather than null.
        assertEquals(0, store.load(app).length());
    }

    @Test
    public void tracesAreAddedReadAndCleared() throws Exception {
        TraceStore store = TraceStore.getInstance();
        store.addLocation(app, location(48.85, 2.35));
        store.addLocation(app, location(-33.5, 151.25));
        JSONArray traces = store.getTraces(app);
        assertEquals(2, traces.length());
        // Coordinates come back as strings, and index 1 holds the second location added, so the
        // traces keep the order in which they were added.
        assertEquals("-33.5", traces.getJSONObject(1).getString("lat"));
        assertEquals("151.25", traces.getJSONObject(1).getString("lng"));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The timestamp is parsed as UTC with a literal Z and must lie within 60000 ms of now. A
        // time stored in Tokyo local time would be nine hours off.
        long stored = utc.parse(traces.getJSONObject(1).getString("timestamp")).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - stored) < 60000);
        store.clear(app);
        assertEquals(0, store.getTraces(app).length());
    }

    @Test
    public void trackedLocationReachesTheTraceStore() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location(43.3, 5.4));
        new LocationTracker(app).track();
        // Idling the main looper runs the work the tracker posted to it before the traces are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        JSONArray traces = TraceStore.getInstance().getTraces(app);
        assertEquals(1, traces.length());
        assertEquals("43.3", traces.getJSONObject(0).getString("lat"));
    }

    private static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The current time makes each trace fresh enough for the one-minute timestamp check.
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
