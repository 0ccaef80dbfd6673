/*
 * Tracks the pointers of one touch gesture and copies them into parallel arrays for the renderer.
 * Action types used here are 1 for moved, 2 for released and 3 for everything else. Each mutating
 * call (add, release, move) first sweeps the list: it drops a released point and resets the rest
 * to 3. A released pointer therefore appears with type 2 in the next collectTouchInfo and is gone
 * after the next mutating call.
 */
package com.lemon.faceu.plugin.camera.toucheffect;

import android.view.MotionEvent;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.ScreenInfo;

import java.util.Iterator;
import java.util.LinkedList;

final class TouchPointTracker {
    private LinkedList<TouchPoint> touchPoints = new LinkedList();
    /**
     * Parallel arrays with one slot per tracked point, in list order. They are reallocated only
     * when the point count changes, so callers get the same array objects across calls.
     */
    int[] pointerIds;
    int[] actionTypes;
    float[] xs;
    float[] ys;
    float[] pressures;
    float[] sizes;
    /**
     * Set by collectTouchInfo to milliseconds since this tracker was created.
     */
    long elapsedTime;

    private long startTime = System.currentTimeMillis();

    private int activePointers;

    TouchPointTracker() {
    }

    /**
     * Returns false and leaves the arrays untouched when no points are tracked. y is shifted by
     * readerViewHeight and scaled down by the bottom column's share of the screen. Example:
     * bottomColumnHeight 200, screenHeight 2000, y 1000, readerViewHeight 100 gives diffHeight 100
     * and ys 1000.
     */
    final boolean collectTouchInfo(int readerViewHeight, int bottomColumnHeight) {
        if (this.getPointerCount() <= 0) {
            return false;
        }

        this.activePointers = this.getPointerCount();
        // Here activePointers equals touchPoints.size(), so the loop below fills every slot.
        if (this.pointerIds == null || this.pointerIds.length != this.activePointers) {
            this.pointerIds = new int[this.activePointers];
            this.actionTypes = new int[this.activePointers];
            this.xs = new float[this.activePointers];
            this.ys = new float[this.activePointers];
            this.pressures = new float[this.activePointers];
            this.sizes = new float[this.activePointers];

        }
        // y + readerViewHeight - y * bottomColumnHeight / screenHeight
        int screenHeight = ScreenInfo.getRealScreenHeight(FuCore.mContext);
        for (int idx = 0; idx < this.touchPoints.size(); idx++) {
            TouchPoint point = this.touchPoints.get(idx);
            this.pointerIds[idx] = point.id;
            this.actionTypes[idx] = point.actionType;
            this.xs[idx] = point.x;
            int diffHeight = (int) (bottomColumnHeight * point.y / screenHeight);
            this.ys[idx] = point.y + readerViewHeight - diffHeight;
            this.pressures[idx] = point.pressure;
            this.sizes[idx] = point.size;
        }

        this.elapsedTime = System.currentTimeMillis() - this.startTime;
        return true;
    }


    /**
     * The sweep runs before adding, so the new point keeps the action type it was created with.
     */
    final void addTouchPoint(TouchPoint point) {
        this.removeReleasedPoints();
        this.touchPoints.add(point);
    }

    /**
     * Marks only the first point with that id. An unknown id changes nothing.
     */
    final void releasePointer(int pointerId) {
        this.removeReleasedPoints();
        Iterator iterator = this.touchPoints.iterator();

        while (iterator.hasNext()) {
            TouchPoint t = (TouchPoint) iterator.next();
            if (t.id == pointerId) {
                // released
                t.actionType = 2;
                break;
            }
        }

    }

    /**
     * Points whose coordinates changed become type 1 with the new position. The others keep type 3
     * from the sweep.
     */
    final void updateMove(MotionEvent event) {
        this.removeReleasedPoints();

        for (int idx = 0; idx < event.getPointerCount(); ++idx) {
            int pointerId = event.getPointerId(idx);
            Iterator iterator = this.touchPoints.iterator();

            while (iterator.hasNext()) {
                TouchPoint tp = (TouchPoint) iterator.next();
                if (pointerId == tp.id) {
                    if (event.getX(idx) != tp.x || event.getY(idx) != tp.y) {
                        // moved
                        tp.actionType = 1;
                        tp.x = event.getX(idx);
                        tp.y = event.getY(idx);
                    }
                }
            }
        }

    }

    /**
     * Only the last released point found is removed. If none is found, remove is passed null.
     */
    private void removeReleasedPoints() {
        TouchPoint removed = null;
        Iterator t = this.touchPoints.iterator();

        while (t.hasNext()) {
            TouchPoint tp = (TouchPoint) t.next();
            if (tp.actionType == 2) {
                removed = tp;
            } else {
                tp.actionType = 3;
            }
        }
        this.touchPoints.remove(removed);
    }

    final int getPointerCount() {
        return this.touchPoints != null ? this.touchPoints.size() : 0;
    }
}
