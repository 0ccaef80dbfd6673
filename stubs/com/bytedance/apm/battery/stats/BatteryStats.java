// Stand-in for the APM SDK's battery statistics: front and background CPU time and traffic
// totals that the samplers add to.
package com.bytedance.apm.battery.stats;

public final class BatteryStats {
    public long frontCpuTime;
    public long backCpuTime;
    public long frontTraffic;
    public long backTraffic;
}
