/*
 * Lazily created singleton that writes a string to a file, either replacing or appending, and logs
 * every failure instead of throwing.
 */
package com.dorrerio.android.sdk.device;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DiskWriter {

    private static volatile DiskWriter instance;

    public static DiskWriter getInstance() {
        if (instance == null) {
            synchronized (DiskWriter.class) {
                if (instance == null) {
                    instance = new DiskWriter();
                }
            }
        }
        return instance;
    }

    private DiskWriter() {
        super();
    }

    /**
     * With append set to false, the file is truncated first. The writer is closed in finally even
     * after a failed write, and a failed close is only logged, so callers cannot tell whether the
     * data reached disk.
     */
    public void write(File file, String data, boolean append) {
        FileWriter fw = null;
        try {
            fw = new FileWriter(file, append);
            fw.write(data);
        } catch (Exception e) {
            Logger2.logExceptionWithMessage(e, "write data on disk failed. file=" + file + " data=" + data);
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException ex) {
                    Logger2.error(ex.getMessage());
                }
            }
        }
    }
}
