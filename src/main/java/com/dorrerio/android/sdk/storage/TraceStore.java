package com.dorrerio.android.sdk.storage;

import android.content.Context;
import android.location.Location;

import com.dorrerio.android.sdk.device.DeviceIds;
import com.dorrerio.android.sdk.device.DiskWriter;
import com.dorrerio.android.sdk.device.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Append-only store of location traces, one Base64 line each, in the cache directory. Public
 * methods lock this instance, which also guards the shared SimpleDateFormat.
 */
public class TraceStore {

    private static final int KB_SIZE = 1024;
    /**
     * 1024 * 1000 = 1,024,000 bytes. Past this, each append first drops the oldest line.
     */
    private static final int MAX_FILE_SIZE = KB_SIZE * 1000;

    private static final String FILE_NAME = "backup.fdz";
    private static final String SEPARATOR = ";";
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

    private static volatile TraceStore instance;

    public static TraceStore getInstance() {
        if (instance == null) {
            synchronized (TraceStore.class) {
                if (instance == null) {
                    instance = new TraceStore();
                }
            }
        }
        return instance;
    }

    private TraceStore() {
        super();
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Format is millis;latitude;longitude, e.g. 1500000000000;48.85;2.35.
     */
    private String buildTrace(Location location) {
        return System.currentTimeMillis() + SEPARATOR + location.getLatitude() + SEPARATOR + location.getLongitude();
    }

    /**
     * Returns null unless there are exactly three fields. Latitude and longitude stay strings in
     * the JSON. A non-numeric time throws NumberFormatException, which ends readTraces early with
     * the traces read so far.
     */
    private JSONObject parseTrace(String trace) {
        String[] split = trace.split(SEPARATOR);
        if (split.length == 3) {
            String time = split[0];
            String lat = split[1];
            String lng = split[2];
            long ts = Long.valueOf(time);
            Date date = new Date(ts);
            String formattedTS = dateFormat.format(date);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("lat", lat);
                jsonObject.put("lng", lng);
                jsonObject.put("timestamp", formattedTS);
                return jsonObject;
            } catch (JSONException e) {
                Logger2.logExceptionWithMessage(e, "corrupted trace:" + trace);
            }
        }
        return null;
    }

    private void appendTrace(Context context, String trace) {
        File file = this.getFile(context);

        // length() is 0 for a missing file, so the first write never trims. Only one line is
        // dropped per append, so the file stays around the limit.
        if (file.length() > MAX_FILE_SIZE) {
            this.trimFile(context);
        }

        // Base64.DEFAULT ends the output with a line break, which is what separates traces in the
        // file.
        String encoded = DeviceIds.getInstance().encodeBase64(trace);
        DiskWriter.getInstance().write(file, encoded, true);
    }

    private File getFile(Context context) {
        return new File(context.getCacheDir(), FILE_NAME);
    }

    /**
     * Removes the first line in place by shifting the rest of the file left, then truncating the
     * tail.
     */
    private void trimFile(Context context) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(getFile(context).getPath(), "rw");

            // Read the first line
            String line = raf.readLine();
            if (line == null) {
                // empty file, nothing to trim
                return;
            }

            // Get the file pointer of the end of the first line (which is the beginning of the
            // second line)
            long bytesToRemove = raf.getFilePointer();

            // Shift the remaining bytes to the left and overwrite
            byte[] buffer = new byte[4096];
            // Example: with a 77-byte first line, the block read at 77..4172 is written at
            // 0..4095, then the pointer returns to 4173 for the next read.
            int bytesRead;

            // read 4K at the time until EOF is reached
            while ((bytesRead = raf.read(buffer)) > -1) {
                // set new position: current position - number of bytes read - number of bytes to
                // remove
                raf.seek(raf.getFilePointer() - bytesRead - bytesToRemove);
                // write bytes
                raf.write(buffer, 0, bytesRead);
                // set to current position
                raf.seek(raf.getFilePointer() + bytesToRemove);
            }

            // Adjust the total length of the file
            raf.setLength(raf.length() - bytesToRemove);

        } catch (IOException e) {
            Logger2.logExceptionWithMessage(e, "error delete first line");
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    Logger2.logException(e);
                }
            }
        }
    }

    private JSONArray readTraces(Context context) {
        File file = getFile(context);
        JSONArray jsonArray = new JSONArray();
        // no traces stored yet
        if (!file.exists()) {
            return jsonArray;
        }

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));

            String line;
            // A line that fails to decode or parse is logged and skipped; the following lines are
            // still read.
            while ((line = bufferedReader.readLine()) != null) {
                String decoded = DeviceIds.getInstance().decodeBase64(line);
                JSONObject jsonObject = parseTrace(decoded);
                if (jsonObject != null) {
                    jsonArray.put(jsonObject);
                } else {
                    Logger2.error("invalid json trace: " + decoded);
                }
            }
            bufferedReader.close();

        } catch (Exception e) {
            Logger2.logExceptionWithMessage(e, "error reading traces file");
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    Logger2.error(ex.getMessage());
                }
            }
        }
        return jsonArray;
    }

    /**
     * read from cache file and generate a json output.
     *
     * @param context The current app context
     * @return the JSONArray of traces
     */
    public synchronized JSONArray getTraces(Context context) {
        return readTraces(context);
    }

    /**
     * Write traces in a file in internal storage.
     *
     * @param context  The current app context
     * @param location location to add
     */
    public synchronized void addLocation(Context context, Location location) {
        appendTrace(context, buildTrace(location));
    }


    /**
     * Clear cache file.
     *
     * @param context The current app context
     */
    public synchronized void clear(Context context) {
        File file = this.getFile(context);
        if (file.exists()) {
            file.delete();
        }
    }
}
