/*
 * Bounded pool of reusable Frames with a FIFO of filled frames, shared under one lock by a
 * producer and a consumer thread. Producers obtain a frame, fill it and push it; the consumer pops
 * it, uses it and recycles it into the free queue. At most bufferCount frames are ever allocated.
 */
package com.sollanor.fuport.core.recorder;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.LinkedList;
import java.util.Queue;

public final class JitterBuffer {

    private int capacity;
    private int mCount;
    private int frameSize;
    private LinkedList<Frame> readyQueue;
    private Queue<Frame> freeQueue;

    private int overflowIndex;
    private String tag;

    public JitterBuffer(int frameSize, int bufferCount, String tag) {
        capacity = bufferCount;
        mCount = 0;
        this.frameSize = frameSize;
        readyQueue = new LinkedList<>();
        freeQueue = new LinkedList<>();
        overflowIndex = 0;
        this.tag = "JitterBuffer" + tag;
    }

    public synchronized Frame obtain() {
        Frame frame = null;
        // With capacity frames already waiting, no new or free frame is handed out and a queued
        // one is reclaimed instead.
        if (readyQueue.size() >= capacity) {

        } else {
            if (freeQueue.isEmpty() && mCount < capacity) {
                frame = new Frame(frameSize);
                ++mCount;
            } else if (!freeQueue.isEmpty()) {
                frame = freeQueue.poll();
            }
        }

        return frame == null ? handleOverflow() : frame;
    }

    public synchronized void push(Frame frame) {
        readyQueue.add(frame);
    }

    public synchronized Frame pop() {
        if (readyQueue.isEmpty()) {
            return null;
        } else {
            // Removing the head moves every queued frame forward, so the reclaim position follows,
            // but this step never takes it below 1.
            if (1 < overflowIndex) {
                --overflowIndex;
            }
            return readyQueue.removeFirst();
        }
    }

    public synchronized void recycle(Frame frame) {
        freeQueue.offer(frame);
    }

    public synchronized boolean isEmpty() {
        return readyQueue.isEmpty();
    }

    // No free buffer left: take a queued frame back, dropping its content
    private synchronized Frame handleOverflow() {
        Frame frame = null;

        // Successive overflows reclaim positions 0, 1, 2 and so on, spreading the dropped frames;
        // past the queue end the index wraps to 1 if it was 0 or 1, otherwise to 0. Null is
        // returned only for an empty ready queue.
        if (readyQueue.size() <= overflowIndex) {
            if (overflowIndex / 2 == 0) {
                overflowIndex = 1;
            } else {
                overflowIndex = 0;
            }
        }

        if (readyQueue.size() > overflowIndex) {
            frame = readyQueue.remove(overflowIndex);
            Logger.i(tag, "over flow index %d", overflowIndex);
        } else if (!readyQueue.isEmpty()) {
            frame = readyQueue.remove(0);
            Logger.i(tag, "over flow index 0");
        }

        ++overflowIndex;
        return frame;
    }

}
