/*
 * Collects per-stream frame interval statistics between a restart and a stop, then sends them as
 * one "frame_rate_details" JSON event. restart installs the base JSON object and opens collection.
 * recordFrame timestamps frames under a key such as "preview" and feeds the gap since that key's
 * previous frame into its FrameTimeStats. stop flattens each stream's statistics and the ratios
 * between streams into one map, merges it into the base object, sends it and resets all state.
 * stop, restart and recordFrame are synchronized on the shared instance, so frames from different
 * threads are serialized.
 */
package com.lemon.faceu.plugin.camera.fps;

import com.sollanor.fuport.datareport.manager.StatsReporter;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FrameRateReporter {

    /**
     * Double-checked locking in getInstance needs this field volatile so no thread sees a partly
     * built instance.
     */
    private static volatile FrameRateReporter instance;
    /**
     * Orders map entries by comparing their String keys.
     */
    private static Comparator<Map.Entry<String, Object>> entryKeyComparator = new Comparator() {
        public final int compare(Object first, Object second) {
            return ((String) ((Map.Entry) first).getKey()).compareTo((String) ((Map.Entry) second).getKey());
        }
    };
    /**
     * Base JSON object given to restart. report adds the collected values to it, sends it, then
     * sets it to null.
     */
    private JSONObject reportData;
    private boolean mStart;
    /**
     * Holds -1 until the first frame after a start, then the wall-clock time from which the
     * thirty-minute limit in recordFrame is measured.
     */
    private long mStartTime;
    private final HashMap<String, FrameTimeStats> frameStats;
    /**
     * Wall-clock time of each key's previous frame, the base for that key's next interval.
     */
    private final HashMap<String, Long> lastTimes;
    /**
     * Keys that have had a frame since the last stop; a key's first frame records 0 instead of an
     * interval.
     */
    private final HashSet<String> seenKeys;
    public FrameRateReporter() {
        this.frameStats = new HashMap();
        this.lastTimes = new HashMap();
        this.seenKeys = new HashSet();
        this.mStart = false;
        this.mStartTime = -1;
    }

    public static FrameRateReporter getInstance() {
        if (instance == null) {
            synchronized (FrameRateReporter.class) {
                if (instance == null) {
                    instance = new FrameRateReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Throws if collection is already running. restart calls stop first, which leaves mStart
     * false, so a call through restart does not throw.
     */
    private synchronized void start(JSONObject data) {
        if (this.mStart) {
            throw new RuntimeException();
        }
        this.reportData = data;
        this.mStart = true;
    }

    public final synchronized void stop() {
        if (!this.mStart) {
            return;
        }
        // Filled with every stream's statistics and the ratios between streams, then sent in one
        // report.
        HashMap<String, Object> result = new HashMap<>();
        // A stats entry without any frame ends the collection without reporting
        collect:
        {
            // Each stream with frames contributes its counts and times, with averages and
            // fractions formatted by FrameTimeStats.decimalFormat.
            for (Map.Entry<String, FrameTimeStats> entry : this.frameStats.entrySet()) {
                String key = entry.getKey();
                FrameTimeStats stats = entry.getValue();
                HashMap<String, Object> statsMap = null;
                if (stats.count != 0) {
                    statsMap = new HashMap<>();
                    stats.putStat(statsMap, "base_frame_count", stats.count);
                    stats.putStat(statsMap, "base_frame_rate", FrameTimeStats.decimalFormat.format(stats.fps));
                    stats.putStat(statsMap, "base_frame_first_time", stats.firstTime);
                    stats.putStat(statsMap, "base_frame_second_time", stats.secondTime);
                    stats.putStat(statsMap, "base_frame_third_time", stats.warmupTime);
                    stats.putStat(statsMap, "base_available_count", stats.sampleIndex);
                    stats.putStat(statsMap, "base_average_time", FrameTimeStats.decimalFormat.format(stats.meanTime));
                    stats.putStat(statsMap, "base_total_time", stats.totalTime);
                    stats.putStat(statsMap, "base_max_time", stats.maxTime);
                    stats.putStat(statsMap, "base_max_time_index", stats.maxTimeIndex);
                    stats.putStat(statsMap, "base_max_time_fraction", FrameTimeStats.decimalFormat.format(stats.maxTimeFraction));
                    stats.putStat(statsMap, "base_min_time", stats.minTime);
                    stats.putStat(statsMap, "base_min_time_index", stats.minTimeIndex);
                    stats.putStat(statsMap, "base_min_time_fraction", FrameTimeStats.decimalFormat.format(stats.minTimeFraction));
                    stats.putStat(statsMap, "base_max_min_flag", stats.trendFlags);
                    // Trend fields are added only when that stream's FrameTimeStats has
                    // trendEnabled set.
                    if (stats.trendEnabled) {
                        stats.putStat(statsMap, "trend_near_rise_total_time", stats.posDiffSum);
                        stats.putStat(statsMap, "trend_near_rise_average_time", FrameTimeStats.decimalFormat.format(stats.avgPosDiff));
                        stats.putStat(statsMap, "trend_near_rise_fraction", FrameTimeStats.decimalFormat.format(stats.posDiffFraction));
                        stats.putStat(statsMap, "trend_near_rise_count", stats.posDiffCount);
                        stats.putStat(statsMap, "trend_near_drop_total_time", stats.negDiffSum);
                        stats.putStat(statsMap, "trend_near_drop_average_time", FrameTimeStats.decimalFormat.format(stats.avgNegDiff));
                        stats.putStat(statsMap, "trend_near_drop_fraction", FrameTimeStats.decimalFormat.format(stats.negDiffFraction));
                        stats.putStat(statsMap, "trend_near_drop_count", stats.negDiffCount);
                        stats.putStat(statsMap, "trend_near_change_count", stats.diffCount);
                        stats.putStat(statsMap, "trend_near_change_total_time", stats.netDiffSum);
                        stats.putStat(statsMap, "trend_near_change_average_time", FrameTimeStats.decimalFormat.format(stats.avgNetDiff));
                        stats.putStat(statsMap, "trend_near_change_fraction", FrameTimeStats.decimalFormat.format(stats.netDiffFraction));
                        stats.putStat(statsMap, "trend_near_change_abs_total_time", stats.absDiffSum);
                        stats.putStat(statsMap, "trend_near_change_abs_average_time", FrameTimeStats.decimalFormat.format(stats.avgAbsDiff));
                        stats.putStat(statsMap, "trend_near_change_abs_fraction", FrameTimeStats.decimalFormat.format(stats.absDiffFraction));
                        stats.putStat(statsMap, "trend_near_trend_change_count", stats.changeCount);
                        stats.putStat(statsMap, "trend_near_average_trend", stats.wholeTrend);
                        stats.putStat(statsMap, "trend_whole_rise_total_time", stats.posTimeSum);
                        stats.putStat(statsMap, "trend_whole_rise_average_time", FrameTimeStats.decimalFormat.format(stats.avgPosTime));
                        stats.putStat(statsMap, "trend_whole_rise_fraction", FrameTimeStats.decimalFormat.format(stats.posTimeFraction));
                        stats.putStat(statsMap, "trend_whole_rise_count", stats.posTimeCount);
                        stats.putStat(statsMap, "trend_whole_drop_total_time", stats.negTimeSum);
                        stats.putStat(statsMap, "trend_whole_drop_average_time", FrameTimeStats.decimalFormat.format(stats.avgNegTime));
                        stats.putStat(statsMap, "trend_whole_drop_fraction", FrameTimeStats.decimalFormat.format(stats.negTimeFraction));
                        stats.putStat(statsMap, "trend_whole_drop_count", stats.negTimeCount);
                        stats.putStat(statsMap, "trend_whole_change_count", stats.timeDiffCount);
                        stats.putStat(statsMap, "trend_whole_change_total_time", stats.netTimeSum);
                        stats.putStat(statsMap, "trend_whole_change_average_time", FrameTimeStats.decimalFormat.format(stats.avgNetTime));
                        stats.putStat(statsMap, "trend_whole_change_fraction", FrameTimeStats.decimalFormat.format(stats.netTimeFraction));
                        stats.putStat(statsMap, "trend_whole_change_abs_total_time", stats.absTimeSum);
                        stats.putStat(statsMap, "trend_whole_change_abs_average_time", FrameTimeStats.decimalFormat.format(stats.avgAbsTime));
                        stats.putStat(statsMap, "trend_whole_change_abs_fraction", FrameTimeStats.decimalFormat.format(stats.absTimeFraction));
                        stats.putStat(statsMap, "trend_whole_trend_change_count", stats.changeCount2);
                        stats.putStat(statsMap, "trend_whole_average_trend", stats.nearTrend);
                    }
                }
                if (statsMap == null) {
                    break collect;
                }
                result.putAll(statsMap);
                // Compares this stream with every other one, so each ordered pair is written. With
                // preview at 30 fps and detect at 15, "-relative_rate_preview_detect" is 2 and
                // "-relative_rate_detect_preview" is 0.5.
                for (Map.Entry<String, FrameTimeStats> otherEntry : this.frameStats.entrySet()) {
                    if (otherEntry != entry) {
                        String otherKey = otherEntry.getKey();
                        FrameTimeStats otherStats = otherEntry.getValue();
                        if (otherStats.count == 0) {
                            break collect;
                        }
                        float rate = stats.fps / otherStats.fps;
                        result.put("-relative_rate_" + key + "_" + otherKey, FrameTimeStats.decimalFormat.format(rate));
                        float wholeRatio = -1.0f;
                        // A zero average in the other stream gives -1 instead of a quotient;
                        // wholeRatio below follows the same rule.
                        float nearRatio = otherStats.avgAbsDiff == 0.0f ? -1.0f : stats.avgAbsDiff / otherStats.avgAbsDiff;
                        result.put("-relative_near_change_abs_" + key + "_" + otherKey, FrameTimeStats.decimalFormat.format(nearRatio));
                        if (otherStats.avgAbsTime != 0.0f) {
                            wholeRatio = stats.avgAbsTime / otherStats.avgAbsTime;
                        }
                        result.put("-relative_whole_change_abs_" + key + "_" + otherKey, FrameTimeStats.decimalFormat.format(wholeRatio));
                    }
                }
            }
            // Skipped by either break; on that path reportData is kept until the next start
            // replaces it.
            report(result);
        }
        // The reset runs after both the sent and the skipped path, so the next restart begins with
        // empty maps and no start time.
        this.mStart = false;
        this.mStartTime = -1;
        this.lastTimes.clear();
        this.seenKeys.clear();
        this.frameStats.clear();
    }

    public final synchronized void restart(JSONObject data) {
        // stop sends whatever the previous run collected before the new base object is installed.
        stop();
        start(data);
    }

    public final synchronized void recordFrame(String key) {
        // Frames before a restart or after a stop are dropped without creating stats.
        if (!this.mStart) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        FrameTimeStats stats = this.frameStats.get(key);
        if (stats == null) {
            stats = new FrameTimeStats(key);
            this.frameStats.put(key, stats);
        }
        // The first frame of any key fixes the start time for the thirty-minute limit.
        if (this.mStartTime < 0) {
            this.mStartTime = currentTimeMillis;
        }
        // Frames at 1000, 1033 and 1066 ms under one key give samples 0, 33 and 33. A negative gap
        // caused by a wall-clock change is clamped to 0.
        if (this.seenKeys.contains(key)) {
            stats.addSample(Math.max(currentTimeMillis - this.lastTimes.get(key).longValue(), 0));
        } else {
            this.seenKeys.add(key);
            stats.addSample(0);
        }
        this.lastTimes.put(key, currentTimeMillis);
        // 1,800,000 ms is thirty minutes, after which stop reports and closes collection, so later
        // frames are ignored until the next restart. Calling stop here reuses the monitor this
        // thread already holds.
        if (currentTimeMillis - this.mStartTime > 1800000) {
            stop();
        }
    }

    private void report(HashMap<String, Object> values) {
        // An empty map sends nothing and leaves reportData in place.
        if (values.size() == 0) {
            return;
        }
        // Throws if no base object was stored by start, since there is nothing to add the values
        // to.
        if (this.reportData == null) {
            throw new RuntimeException();
        }
        // These two keys are removed from the collected values before merging, so this method
        // never writes them into the base object.
        values.remove("guide_line");
        values.remove("sticker_bgm");
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            try {
                // Collected values overwrite any base field of the same name, and a JSONException
                // is rethrown as an unchecked exception.
                this.reportData.put(key, value);
            } catch (JSONException e) {
                throw new RuntimeException();
            }
        }
        JSONObject data = this.reportData;
        StatsReporter.reportEventJson("frame_rate_details", data);
        // Cleared after sending, so a later report throws until start supplies a new object.
        this.reportData = null;
    }
}
