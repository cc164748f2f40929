package com.evlarix.mailfeedback;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stand-in for an outside feedback library's memory helper (com.evlarix.mailfeedback.MemoryUtils):
 * the device's memory in bytes, read from /proc/meminfo.
 */
public class MemoryUtils {
    public static long getTotalMemory() {
        return readMeminfo("MemTotal:");
    }

    /** Memory available to new apps; 0 when it can't be read. */
    public static long getFreeMemory() {
        long available = readMeminfo("MemAvailable:");
        return available > 0 ? available : readMeminfo("MemFree:");
    }

    /** The named /proc/meminfo line's value (given in kB) in bytes, or 0. */
    private static long readMeminfo(String name) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith(name)) {
                        return Long.parseLong(line.substring(name.length()).replace("kB", "").trim()) * 1024L;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException | NumberFormatException e) {
            // Unreadable: fall through to 0.
        }
        return 0;
    }
}
