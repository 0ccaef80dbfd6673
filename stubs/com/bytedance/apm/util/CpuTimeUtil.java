// Stand-in for the APM SDK's CPU time reader: this process's user + system time in clock ticks
// (1/100 s) from /proc/self/stat, 0 when it cannot be read.
package com.bytedance.apm.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class CpuTimeUtil {
    private CpuTimeUtil() {
    }

    public static long getCpuTime() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/stat"))) {
            String line = reader.readLine();
            // fields after the ")" that closes the command name: state is field 3, utime 14, stime 15
            String[] f = line.substring(line.lastIndexOf(')') + 2).split(" ");
            return Long.parseLong(f[11]) + Long.parseLong(f[12]);
        } catch (IOException | RuntimeException e) {
            return 0L;
        }
    }
}
