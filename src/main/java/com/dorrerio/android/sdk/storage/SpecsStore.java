/*
 * Keeps a Base64-encoded JSON snapshot of DeviceInfo in a cache-directory file, so later calls can
 * detect changed specs. save overwrites the file, load decodes it back to JSON, hasChanged
 * compares a fresh encoding with the stored text, and delete removes the file. The synchronized
 * public methods keep these file accesses from interleaving.
 */
package com.dorrerio.android.sdk.storage;

import android.content.Context;
import android.text.TextUtils;

import com.dorrerio.android.sdk.device.DeviceIds;
import com.dorrerio.android.sdk.device.DeviceInfo;
import com.dorrerio.android.sdk.device.DiskWriter;
import com.dorrerio.android.sdk.device.Logger2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecsStore {
    private static final String FILE_NAME = "specs.fdz";
    private static volatile SpecsStore instance;

    public static SpecsStore getInstance() {
        if (instance == null) {
            synchronized (SpecsStore.class) {
                if (instance == null) {
                    instance = new SpecsStore();
                }
            }
        }
        return instance;
    }

    private SpecsStore() {}

    /**
     * encodeBase64 returns an empty string on failure, which hasChanged treats as no change.
     */
    private String encodeSpecs(Context context) {
        DeviceInfo di = new DeviceInfo();
        String json = di.fillInfo(context, new JSONObject()).toString();
        return DeviceIds.getInstance().encodeBase64(json);
    }

    private File getFile(Context context) {
        return new File(context.getCacheDir(), FILE_NAME);
    }

    /**
     * Returns an empty string when the file is missing or cannot be opened. Lines are rejoined
     * with a newline after each one, including the last.
     */
    private String readFile(Context context) {
        File file = this.getFile(context);
        String text = "";

        if (!file.exists()) {
            return text;
        }

        StringBuilder sb = new StringBuilder((int) file.length());
        Scanner scanner = null;
        try {
            scanner = new Scanner(file);
            while (scanner.hasNextLine()) {
                sb.append(scanner.nextLine()).append("\n");
            }
            text = sb.toString();
        } catch (FileNotFoundException ex) {
            Logger2.logException(ex);
        } finally {
            if (scanner != null) {
                try {
                    scanner.close();
                } catch (Exception ex) {
                    Logger2.logException(ex);
                }
            }
        }
        return text;
    }

    /**
     * Save the current device specs, Base64-encoded, to the cache file.
     *
     * @param context The current app context
     */
    public synchronized void save(Context context) {
        String encoded = this.encodeSpecs(context);
        DiskWriter.getInstance().write(this.getFile(context), encoded, false);
    }

    /**
     * load specs from the cache file.
     *
     * @param context The current app context
     * @return a JSONObject with specs. Always returns a not null JSONObject.
     */
    public synchronized JSONObject load(Context context) {
        // With no file, the encoded and decoded text are both empty, so the JSONObject constructor
        // throws and load falls back to a new empty object.
        String encoded = this.readFile(context);
        String decoded = DeviceIds.getInstance().decodeBase64(encoded);

        try {
            return new JSONObject(decoded);
        } catch (JSONException ex) {
            Logger2.logException(ex);
        }
        return new JSONObject();
    }

    /**
     * True only when a current encoding exists and differs from the stored text. With no file,
     * storedSpecs is empty, so any non-empty encoding counts as changed.
     */
    public synchronized boolean hasChanged(Context context) {
        String encoded = this.encodeSpecs(context);
        String storedSpecs = this.readFile(context);
        return !TextUtils.isEmpty(encoded) && !TextUtils.equals(encoded, storedSpecs);
    }

    public synchronized void delete(Context context) {

        File file = this.getFile(context);
        if (file.exists()) {
            file.delete();
        }
    }
}
