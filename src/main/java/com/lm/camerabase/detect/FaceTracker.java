/*
 * Tracks one face's 106 landmarks, pose and rectangle, and derives two per-frame signals from the
 * landmarks. update runs the eye trackers, which keep one second of eye-shape ratios to flag eye
 * movement, then the blink check, which stores five distances per frame in five-slot ring buffers
 * and counts qualifying frame-to-frame changes. The caller fills landmarks for the current frame
 * before calling update, because both steps read them. reset clears the blink history and pose but
 * leaves the landmark arrays and eye trackers as they are.
 */
package com.lm.camerabase.detect;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;

import com.lm.camerabase.utils.GlUtils;

import java.util.LinkedList;
import java.util.Queue;

public final class FaceTracker {
    public PointF[] landmarks = null;
    public PointF[] lipOuterPoints = null;
    public PointF[] lipInnerPoints = null;
    public PointF[] leftEyePoints = null;
    public PointF[] rightEyePoints = null;
    public PointF[] contourPoints = null;
    /** Eyebrow outlines (13 points each) and the 64 extra face points, where the detector gives them. */
    public PointF[] leftEyebrowPoints = null;
    /**
     * Like leftEyebrowPoints, this and extraPoints are not allocated by the constructor, so they
     * stay null until assigned.
     */
    public PointF[] rightEyebrowPoints = null;
    public PointF[] extraPoints = null;

    public EyeTracker leftEyeTracker = new EyeTracker();
    public EyeTracker rightEyeTracker = new EyeTracker();

    public float pitch;
    public float yaw;
    public float roll;
    public float scale;
    public Rect faceRect;
    /**
     * Length of each blink-history ring buffer, one slot per frame.
     */
    private final int historySize = 5;
    public double blinkRatio;
    public boolean blinkDetected;
    public boolean blinking;
    /**
     * Next ring slot to write; wraps back to 0 after slot 4.
     */
    public int historyIndex;
    public double[] eyeWidths;
    public double[] eyeHeights;
    public double[] noseWidths;
    public double[] browWidths;
    public double[] faceWidths;
    public int frameCount;
    public boolean eyeMoving;
    public boolean valid;
    public int faceDirection;
    public int trackId;
    public float eyeDist;

    public FaceTracker() {
        landmarks = new PointF[106];
        for (int i = 0; i < 106; i++) {
            PointF iLandmarks = new PointF(0, 0);
            landmarks[i] = iLandmarks;
        }
        lipOuterPoints = new PointF[13];
        lipInnerPoints = new PointF[13];
        for (int i = 0; i < 13; i++) {
            PointF outer = new PointF(0, 0);
            PointF inner = new PointF(0, 0);
            lipOuterPoints[i] = outer;
            lipInnerPoints[i] = inner;
        }
        leftEyePoints = new PointF[22];
        rightEyePoints = new PointF[22];
        for (int i = 0; i < 22; i++) {
            PointF left = new PointF(0, 0);
            PointF right = new PointF(0, 0);
            leftEyePoints[i] = left;
            rightEyePoints[i] = right;
        }
        contourPoints = new PointF[64];
        for (int i = 0; i < 64; i++) {
            PointF point = new PointF(0, 0);
            contourPoints[i] = point;
        }
        // Needed here because reset allocates faceRect and the history arrays; setFaceRect or
        // update before this would hit null.
        reset();
    }

    /**
     * Order matters only for eyeMoving versus blinking; both read the same landmarks, so these
     * must already hold the current frame.
     */
    public final void update() {
        updateEyeTrackers();
        updateBlink();
    }

    public final void setPose(float pitch, float yaw, float roll) {
        this.pitch = pitch;
        this.yaw = yaw;
        this.roll = roll;
    }

    /**
     * Writes into the existing Rect, which reset replaces with a new zero Rect.
     */
    public final void setFaceRect(int left, int top, int right, int bottom) {
        faceRect.set(left, top, right, bottom);
    }

    /**
     * Allocates fresh zeroed history arrays, so the blink check restarts and needs five new frames
     * before it can report a blink.
     */
    public final void reset() {
        valid = false;
        blinkRatio = 0;
        blinkDetected = false;
        eyeMoving = false;
        blinking = false;
        eyeWidths = new double[historySize];
        eyeHeights = new double[historySize];
        noseWidths = new double[historySize];
        browWidths = new double[historySize];
        faceWidths = new double[historySize];
        historyIndex = 0;
        pitch = 0;
        yaw = 0;
        roll = 0;
        scale = 0;
        faceRect = new Rect(0, 0, 0, 0);
    }

    /**
     * Writes this frame's distances into the current slot, advances the ring index, then walks all
     * five slots from oldest to newest.
     */
    private void updateBlink() {
        // Record blink data per frame
        browWidths[historyIndex] = distance(84, 8);
        faceWidths[historyIndex] = distance(90, 24);
        eyeWidths[historyIndex] = distance(84, 90);
        eyeHeights[historyIndex] = distance(98, 102);
        noseWidths[historyIndex] = distance(102, 93);
        historyIndex++;
        if (historyIndex >= historySize) {
            historyIndex = 0;
        }
        // Blink is detected when eye width decreases while eye height increases
        // in more than one of the recorded frames
        int count = 0;
        double prevEyeHeight = 0;
        double prevEyeWidth = 0;
        double prevFaceWidth = 0;
        // After the increment, historyIndex points at the oldest slot: having just written slot 2,
        // the loop visits 3, 4, 0, 1, 2.
        int i = historyIndex;
        while (i < historyIndex + historySize) {
            int index = i % historySize;
            double eyeHeight = eyeHeights[index];
            double eyeWidth = eyeWidths[index];
            double faceWidth = Math.min(browWidths[index], faceWidths[index]);
            double noseWidth = noseWidths[index];
            // A zero width marks a slot not yet written since reset. Because the oldest slot is
            // visited first, the scan stops at once until five frames are stored, so blinking
            // stays false for the first four frames.
            if (eyeWidth == 0) {
                break;
            } else if (eyeWidth < prevEyeWidth && eyeHeight > prevEyeHeight && faceWidth > prevFaceWidth) {
                // For example, eye height 12 over nose width 40 gives 0.3, inside the range, so it
                // counts; a zero nose width gives Infinity or NaN, which fails both tests.
                double ratio = eyeHeight / noseWidth;
                if (ratio > 0.15f && ratio < 1.2f) {
                    count++;
                }
            }
            prevEyeWidth = eyeWidth;
            prevEyeHeight = eyeHeight;
            prevFaceWidth = faceWidth;
            i++;
        }
        // At most four comparisons can qualify, and at least two are needed.
        if (count > 1) {
            blinking = true;
        } else {
            blinking = false;
        }
    }

    /**
     * Euclidean distance between two landmarks; both indices must be below 106.
     */
    private double distance(int index1, int index2) {
        return Math.sqrt(Math.pow((landmarks[index1].x - landmarks[index2].x), 2)
                + Math.pow(landmarks[index1].y - landmarks[index2].y, 2));
    }

    /**
     * Each eye uses two landmark pairs whose length ratio is sampled; eyeMoving is set if either
     * eye's tracker reports movement.
     */
    private void updateEyeTrackers() {
        leftEyeTracker.addSample(landmarks[72], landmarks[73], landmarks[52], landmarks[55]);
        rightEyeTracker.addSample(landmarks[75], landmarks[76], landmarks[58], landmarks[61]);
        eyeMoving = leftEyeTracker.moving || rightEyeTracker.moving;
    }

    /**
     * Keeps about one second of timed ratios and flags movement when the ratio falls well below
     * its peak.
     */
    public static final class EyeTracker {
        Queue<TimedRatio> samples = new LinkedList<>();
        boolean moving;

        public EyeTracker() {
            samples.clear();
            moving = false;
        }

        /**
         * The new LinkedList copies the element references, so both trackers hold the same
         * TimedRatio objects.
         */
        public final void copyFrom(EyeTracker other) {
            samples.clear();
            samples = new LinkedList<>(other.samples);
            moving = other.moving;
        }

        /**
         * The ratio is the p0–p1 length over the p2–p3 length; equal p2 and p3 give Infinity or
         * NaN.
         */
        public final void addSample(PointF p0, PointF p1, PointF p2, PointF p3) {
            double l0 = GlUtils.distance(p0.x, p0.y, p1.x, p1.y);
            double l1 = GlUtils.distance(p2.x, p2.y, p3.x, p3.y);
            TimedRatio sample = new TimedRatio();
            sample.ratio = l0 / l1;
            sample.timestamp = SystemClock.uptimeMillis();
            // Samples arrive in uptime order, so dropping from the head until one is within 1000
            // ms of the new sample removes every older one.
            while (samples.size() > 0) {
                TimedRatio old = samples.peek();
                if (sample.timestamp - old.timestamp > 1000) {
                    samples.poll();
                } else {
                    break;
                }
            }
            samples.add(sample);
            // Finds the peak ratio and its timestamp; on ties the earliest peak is kept.
            double maxVal = 0;
            long maxIndex = 0;
            for (TimedRatio r : samples) {
                if (maxVal < r.ratio) {
                    maxVal = r.ratio;
                    maxIndex = r.timestamp;
                }
            }
            // The minimum only counts samples after the peak. If the peak is the newest sample,
            // min stays 10 and movement needs a peak above 15.
            double min = 10;
            for (TimedRatio r : samples) {
                if (r.timestamp > maxIndex && min > r.ratio) {
                    min = r.ratio;
                }
            }
            // For example, a peak of 0.6 followed by 0.35 gives about 1.71, above 1.5, so moving
            // is true.
            moving = maxVal / min > 1.5;
        }
    }

    public static final class TimedRatio {
        public double ratio;
        public long timestamp;
    }
}
