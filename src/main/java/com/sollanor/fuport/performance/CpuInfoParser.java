/*
 * parse reads the file fresh on every call. getValue looks up a key and also accepts the null that
 * a failed parse returns.
 */
package com.sollanor.fuport.performance;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads /proc/cpuinfo into a map of its "key : value" lines (the first value of a repeated key
 * wins). A missing or unreadable file gives null.
 */
final class CpuInfoParser {
    static Map<String, String> cachedCpuInfo;

    static Map<String, String> parse() {
        Map<String, String> info = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A line such as "processor : 0" gives the key processor and the value 0. Lines
                // with no colon, or with the colon first, are skipped.
                int colon = line.indexOf(':');
                if (colon > 0) {
                    String key = line.substring(0, colon).trim();
                    if (!info.containsKey(key)) {
                        info.put(key, line.substring(colon + 1).trim());
                    }
                }
            }
        } catch (Exception e) {
            // Any read error also drops the partly built map, so callers get either the whole file
            // or nothing.
            return null;
        }
        return info;
    }

    static String getValue(Map<String, String> info, String key) {
        return info == null ? null : info.get(key);
    }
}
