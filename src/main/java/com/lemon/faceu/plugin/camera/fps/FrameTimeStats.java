/*
 * Accumulates running timing statistics for one stage (preview, detect or render) from per-frame
 * durations in milliseconds. addSample ignores zero times and stores the first two nonzero samples
 * aside. From the third on, it updates the mean, fps, maximum and minimum with their indices and
 * ratios to the mean, plus bit flags. With trendEnabled it also tracks frame-to-frame changes and
 * deviations from the mean. putStat copies a named statistic into a report map under a key
 * prefixed with the stage type.
 */
package com.lemon.faceu.plugin.camera.fps;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class FrameTimeStats {
    /**
     * The constructor rejects any type not in this list.
     */
    private static final List STAGE_NAMES = Arrays.asList(new String[]{"preview", "detect", "render"});

    private static List<String> timedStages = Arrays.asList(new String[]{"preview", "detect", "render"});

    /**
     * Whitelist of statistic names that putStat will write; other keys are dropped.
     */
    private static List<String> statNames = Arrays.asList(new String[]{"base_frame_first_time", "base_average_time",
            "base_max_time", "base_max_time_fraction", "base_min_time", "base_min_time_fraction",
            "trend_near_change_abs_average_time", "trend_near_change_abs_fraction",
            "trend_whole_change_abs_average_time", "trend_whole_change_abs_fraction"});

    /**
     * Formats with at most two fraction digits, so 16.666 becomes "16.67".
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("#.##");

    public final String type;
    public final boolean trendEnabled;

    /**
     * Throws IllegalArgumentException for an unknown type; trendEnabled is set false here and,
     * being final, cannot change later.
     */
    private FrameTimeStats(String type, byte defValue) {
        if (!STAGE_NAMES.contains(type)) {
            throw new IllegalArgumentException();
        } else {
            this.type = type;
            this.trendEnabled = false;
        }
    }

    public FrameTimeStats(String type) {
        this(type, (byte) 0);
    }



    /**
     * Sum of counted times, that is, from the third nonzero sample on; meanTime and fps derive
     * from it.
     */
    public long totalTime;
    public float meanTime;
    public float fps;
    /**
     * Number of counted samples; unlike count it excludes the first two.
     */
    public long sampleIndex;

    public long count;
    public long lastTime;
    public long firstTime;
    public long secondTime;
    /**
     * Holds the third sample, the first one that is counted.
     */
    public long warmupTime;

    public long maxTime;
    public long maxTimeIndex;
    public float maxTimeFraction;

    public long minTime;
    public long minTimeIndex;
    public float minTimeFraction;

    public long trendFlags;
    public float avgPosDiff;
    public float posDiffFraction;
    public long posDiffSum;
    public long posDiffCount;

    public float avgNegDiff;
    public float negDiffFraction;
    public long negDiffSum;
    public long negDiffCount;

    public long diffCount;
    public long netDiffSum;
    public float avgNetDiff;
    public float netDiffFraction;
    public long absDiffSum;
    public float avgAbsDiff;
    public float absDiffFraction;

    public int lastDiffSign;
    public int wholeTrend;
    public long changeCount;

    public float avgPosTime;
    public float posTimeFraction;
    public long posTimeSum;
    public long posTimeCount;

    public float avgNegTime;
    public float negTimeFraction;
    public long negTimeSum;
    public long negTimeCount;

    public long timeDiffCount;
    public long netTimeSum;
    public float avgNetTime;
    public float netTimeFraction;
    public long absTimeSum;
    public float avgAbsTime;
    public float absTimeFraction;

    public int lastSign;
    public int nearTrend;
    public long changeCount2;

    {
        this.totalTime = 0L;
        this.meanTime = 0.0F;
        this.fps = 0.0F;
        this.sampleIndex = 0L;

        this.count = 0L;
        this.lastTime = 0L;
        this.firstTime = 0L;
        this.secondTime = 0L;
        this.warmupTime = 0L;

        // Start at the extreme values so the first counted sample becomes both the maximum and the
        // minimum.
        this.maxTime = Long.MIN_VALUE;
        this.maxTimeIndex = -1L;
        this.maxTimeFraction = 0.0F;

        this.minTime = Long.MAX_VALUE;
        this.minTimeIndex = -1L;
        this.minTimeFraction = 0.0F;

        // Bit 1: maximum equals firstTime. Bit 2: minimum equals firstTime. Bit 4: maximum equals
        // the current sample. Bit 8: minimum equals the current sample.
        this.trendFlags = 0L;
        this.avgPosDiff = 0.0F;
        this.posDiffFraction = 0.0F;
        this.posDiffSum = 0L;
        this.posDiffCount = 0L;

        this.avgNegDiff = 0.0F;
        this.negDiffFraction = 0.0F;
        this.negDiffSum = 0L;
        this.negDiffCount = 0L;

        this.diffCount = 0L;
        this.netDiffSum = 0L;
        this.avgNetDiff = 0.0F;
        this.netDiffFraction = 0.0F;
        this.absDiffSum = 0L;
        this.avgAbsDiff = 0.0F;
        this.absDiffFraction = 0.0F;

        this.lastDiffSign = 0;
        this.wholeTrend = 0;
        this.changeCount = 0L;

        this.avgPosTime = 0.0F;
        this.posTimeFraction = 0.0F;
        this.posTimeSum = 0L;
        this.posTimeCount = 0L;

        this.avgNegTime = 0.0F;
        this.negTimeFraction = 0.0F;
        this.negTimeSum = 0L;
        this.negTimeCount = 0L;

        this.timeDiffCount = 0L;
        this.netTimeSum = 0L;
        this.avgNetTime = 0.0F;
        this.netTimeFraction = 0.0F;
        this.absTimeSum = 0L;
        this.avgAbsTime = 0.0F;
        this.absTimeFraction = 0.0F;

        this.lastSign = 0;
        this.nearTrend = 0;
        this.changeCount2 = 0L;
    }

    public final void addSample(long time) {
        if (!timedStages.contains(type)) {
            return;
        } else if (time < 0L) {
            throw new IllegalArgumentException();
        } else if (time == 0L) {
            // A zero time is ignored entirely and does not advance count.
            return;
        } else {
            ++count;
            // The first two nonzero samples are stored in firstTime and secondTime but kept out of
            // every average.
            if (count < 3L) {
                if (count == 1L) {
                    firstTime = time;
                } else if (count == 2L) {
                    secondTime = time;
                }
                return;
            }
            if (sampleIndex == 0L) {
                warmupTime = time;
            }

            totalTime += time;
            // Take samples 40, 30, 20, 16: the first two are set aside. After 20 the mean is 20 ms
            // and fps is 50; after 16 the mean is 36 / 2 = 18 ms and fps is about 55.6.
            meanTime = (float) totalTime / (sampleIndex + 1L);
            fps = 1000f / meanTime;

            if (time > maxTime) {
                maxTime = time;
                maxTimeIndex = sampleIndex;
            }
            // Continuing the example, maxTimeFraction is 20 / 18, about 1.11.
            maxTimeFraction = (float) maxTime / meanTime;

            // firstTime never enters maxTime itself, so bit 1 is set only when a counted sample
            // equals it and is the maximum.
            if (maxTime == firstTime) {
                trendFlags = trendFlags | 1L;
            } else {
                trendFlags = trendFlags & (~1L);
            }

            // Ties count: bit 4 is also set when the current sample equals an earlier maximum.
            if (maxTime == time) {
                trendFlags = trendFlags | 4L;
            } else {
                trendFlags = trendFlags & (~4L);
            }

            if (time < minTime) {
                minTime = time;
                minTimeIndex = sampleIndex;
            }
            minTimeFraction = (float) minTime / meanTime;

            if (minTime == firstTime) {
                trendFlags = trendFlags | 2L;
            } else {
                trendFlags = trendFlags & (~2L);
            }

            if (minTime == time) {
                trendFlags = trendFlags | 8L;
            } else {
                trendFlags = trendFlags & (~8L);
            }

            long diffTime;
            // The change statistics need a previous counted sample, so they start from the second
            // one.
            if (trendEnabled && sampleIndex != 0L) {
                diffTime = time - lastTime;
                if (diffTime != 0L) {
                    if (diffTime > 0L) {
                        posDiffSum += diffTime;
                        ++posDiffCount;
                        avgPosDiff = (float) posDiffSum / posDiffCount;
                        posDiffFraction = avgPosDiff / meanTime;

                        // lastDiffSign is 1 after a rise, 2 after a fall and 0 after an unchanged
                        // time. changeCount grows each time the sign changes to 1 or 2, so times
                        // 20, 22, 21, 21, 23 give changes +2, -1, 0, +2 and a count of 3.
                        if (lastDiffSign != 1) {
                            lastDiffSign = 1;
                            ++changeCount;
                        }
                    } else {
                        negDiffSum += diffTime;
                        ++negDiffCount;
                        avgNegDiff = (float) negDiffSum / negDiffCount;
                        negDiffFraction = avgNegDiff / meanTime;

                        if (lastDiffSign != 2) {
                            lastDiffSign = 2;
                            ++changeCount;
                        }
                    }
                    // wholeTrend is 1 only when rises are both more frequent and larger in total
                    // than falls, 2 for the reverse, and otherwise 0.
                    if (posDiffCount > negDiffCount && posDiffSum > Math.abs(negDiffSum)) {
                        wholeTrend = 1;
                    } else if (posDiffCount < negDiffCount && posDiffSum < Math.abs(negDiffSum)) {
                        wholeTrend = 2;
                    } else {
                        wholeTrend = 0;
                    }

                    ++diffCount;
                    // negDiffSum is kept negative, so the net sum is a plain addition while the
                    // absolute sum negates it.
                    netDiffSum = (posDiffSum + negDiffSum);
                    avgNetDiff = (float) netDiffSum / diffCount;
                    netDiffFraction = avgNetDiff / meanTime;
                    absDiffSum = (posDiffSum + Math.abs(negDiffSum));
                    avgAbsDiff = (float) absDiffSum / diffCount;
                    absDiffFraction = avgAbsDiff / meanTime;
                } else {
                    lastDiffSign = 0;
                }

                // Deviation from a mean that already includes this sample. The block below mirrors
                // the rise and fall logic above for these deviations, using lastSign, changeCount2
                // and nearTrend.
                float diff = (float) time - meanTime;
                if (diff != 0.0F) {
                    if (diff > 0.0F) {
                        posTimeSum += diff;
                        ++posTimeCount;
                        avgPosTime = posTimeSum / posTimeCount;
                        posTimeFraction = avgPosTime / meanTime;

                        if (lastSign != 1) {
                            lastSign = 1;
                            ++changeCount2;
                        }
                    } else {
                        negTimeSum += diff;
                        ++negTimeCount;
                        avgNegTime = negTimeSum / negTimeCount;
                        negTimeFraction = avgNegTime / meanTime;

                        if (lastSign != 2) {
                            lastSign = 2;
                            ++changeCount2;
                        }
                    }

                    if (posTimeCount > negTimeCount && posTimeSum > Math.abs(negTimeSum)) {
                        nearTrend = 1;
                    } else if (posTimeCount < negTimeCount && posTimeSum < Math.abs(negTimeSum)) {
                        nearTrend = 2;
                    } else {
                        nearTrend = 0;
                    }

                    ++timeDiffCount;
                    netTimeSum = (posTimeSum + negTimeSum);
                    avgNetTime = (float) netTimeSum / timeDiffCount;
                    netTimeFraction = avgNetTime / meanTime;
                    absTimeSum = (posTimeSum + Math.abs(negTimeSum));
                    avgAbsTime = (float) absTimeSum / timeDiffCount;
                    absTimeFraction = avgAbsTime / meanTime;
                } else {
                    lastSign = 0;
                }
            }

            // Only counted samples advance sampleIndex and lastTime, so the skipped first two
            // never act as the previous sample.
            ++sampleIndex;
            lastTime = time;
        }
    }

    /**
     * For type detect, the key base_average_time is stored as detect_base_average_time.
     */
    final void putStat(HashMap<String, Object> map, String key, Object value) {
        if (statNames.contains(key)) {
            map.put(type + "_" + key, value);
        }
    }

}
