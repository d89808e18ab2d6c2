/*
 * Stand-in for the terminal's serial-port API. It is not the terminal's own class and is left out
 * of the library's jar. It moves the bytes through a file or tty on this machine: when the system
 * property deviceApi.port is set, that path is opened in place of the one the caller gives. Baud
 * rate and framing arguments are accepted and not applied.
 */
package com.deviceApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Injection {
    private static int lastHandle;

    private FileOutputStream out;
    private FileInputStream in;

    /** Opens an existing file or device node; returns a positive handle, or -1 when it can't be opened. */
    public int SerialLocalPortopen(String path, int baudRate, int dataBits, int stopBits,
                                   int option1, int option2, int option3) {
        File port = new File(System.getProperty("deviceApi.port", path));
        if (!port.exists()) {
            return -1;
        }
        SerialLocalPortclose();
        try {
            out = new FileOutputStream(port, true);
            in = new FileInputStream(port);
        } catch (IOException e) {
            SerialLocalPortclose();
            return -1;
        }
        return ++lastHandle;
    }

    /** Returns 0 when it closed an open port, -1 when none is open. */
    public int SerialLocalPortclose() {
        if (out == null) {
            return -1;
        }
        try {
            out.close();
            if (in != null) {
                in.close();
            }
        } catch (IOException ignored) {
        }
        out = null;
        in = null;
        return 0;
    }

    public int SerialLocalPortwrite(byte[] buffer) {
        return SerialLocalPortwriteLength(buffer, buffer.length);
    }

    /** Writes the first length bytes and flushes; returns the count written, -1 when no port is open. */
    public int SerialLocalPortwriteLength(byte[] buffer, int length) {
        if (out == null) {
            return -1;
        }
        try {
            out.write(buffer, 0, length);
            out.flush();
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Reads up to length bytes that arrive within waitMs; returns the count read, -1 when no port is open. */
    public int SerialLocalPortread(byte[] buffer, int length, int waitMs) {
        if (in == null) {
            return -1;
        }
        long deadline = System.currentTimeMillis() + waitMs;
        int count = 0;
        try {
            while (count < length) {
                int ready = in.available();
                if (ready > 0) {
                    count += in.read(buffer, count, Math.min(ready, length - count));
                } else if (System.currentTimeMillis() >= deadline) {
                    break;
                } else {
                    Thread.sleep(10);
                }
            }
        } catch (IOException | InterruptedException e) {
            // what arrived before the failure is still returned
        }
        return count;
    }
}
