/*
 * Opens a native decoder handle on a video file path and reads frames and metadata through it.
 * getFrame finds the first video track once and caches it, seeks to the timestamp and decodes
 * until a frame from that track appears, then converts it from YUV420P to RGBA bytes. The
 * duration, rotation and original size getters fetch a value from the handle on first use and keep
 * it in a volatile field, with -1 meaning not read yet. release frees the handle.
 */
package com.sollanor.fuport.common.ffmpeg;

import com.lemon.faceu.sdk.media.FrameLoadException;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;
import com.lemon.media.decoder.MediaNativeDecoder;
import com.lemon.media.widget.YUVNativeUtils;

import java.util.Arrays;

/**
 * 这里主要读取一下关于视频额外的信息
 */

public final class VideoInfoReader {
    private long mHandle;
    private String path;

    public VideoInfoReader(String path) {
        this.path = path;
        // -1 marks these values as not yet fetched for the lazy getters.
        originalWidth = originalHeight = -1;
        mDuration = rotation = -1;
        int cores = com.lm.components.utils.DeviceUtils.getCpuCoreCount();
        // Passes half the CPU core count with integer division, so 8 cores give 4 and 3 cores give
        // 1.
        mHandle = MediaNativeDecoder.createHandle(this.path, cores / 2);
    }

    // 记录流索引
    private int videoTrackIndex = -1;

    // 解码完成后, 输出的尺寸
    private int outputWidth, outputHeight;

    /**
     * Synchronized because the handle, the output size and the track index are shared between
     * calls. The native output size is only reset when the requested size changes.
     */
    public final synchronized byte[] getFrame(int timeStamp, int width, int height) throws FrameLoadException {
        if (width != outputWidth || height != outputHeight) {
            MediaNativeDecoder.setOutputSize(mHandle, width, height);
            outputWidth = width;
            outputHeight = height;
        }

        // 查看一下信息, 存在不存在
        if (videoTrackIndex == -1) {
            // getTracks puts the track count in indices[0] and the track indices after it, so 11
            // slots hold up to 10 tracks.
            int cnt = 11;
            int[] indices = new int[cnt];
            long ret = MediaNativeDecoder.getTracks(mHandle, indices, cnt);
            if (ret != 0) {
                throw new FFmpegFrameLoadException(ret, "failed to get track indexs");
            }
            int videoCount = indices[0];
            if (videoCount == 0) {
                throw new FFmpegFrameLoadException(3, "no tracks!!");
            }

            // With more tracks than fit, for example 14, the query is repeated with 15 slots.
            if (videoCount > cnt - 1) {
                // reget!
                cnt = videoCount + 1;
                indices = new int[cnt];
                ret = MediaNativeDecoder.getTracks(mHandle, indices, cnt);
                if (ret != 0) {
                    throw new FFmpegFrameLoadException(ret, "failed to get track indexs");
                }

                videoCount = indices[0];
                if (videoCount == 0) {
                    throw new FFmpegFrameLoadException(3, "no tracks!!");
                }
            }

            // Drops the count slot. For example, [3, 0, 1, 2, …] becomes [0, 1, 2].
            indices = Arrays.copyOfRange(indices, 1, videoCount + 1);
            for (int track : indices) {
                TrackInfo info = new TrackInfo();
                ret = MediaNativeDecoder.getTrackInfo(mHandle, track, info);
                if (ret != 0) {
                    throw new FFmpegFrameLoadException(ret, "failed to get track info for index:" + track);
                }
                // The first track that reports video type is chosen and cached, so later calls
                // skip this scan.
                if (info.isVideoType) {
                    videoTrackIndex = track;
                    break;
                }
            }
        }
        // Reached when no track reports video type.
        if (videoTrackIndex == -1) {
            throw new FFmpegFrameLoadException(3, "没有视频轨道！");
        }
        long ret = MediaNativeDecoder.seek(mHandle, timeStamp);
        if (ret != 0) {
            throw new FFmpegFrameLoadException(ret, "cannot seek to pos:" + timeStamp);
        }
        // 放到循环外侧
        FrameInfo frameInfo = new FrameInfo();
        while (true) {
            // Frames from other tracks, such as audio, are skipped. Any nonzero result ends with
            // an exception rather than retrying.
            ret = MediaNativeDecoder.getNextFrame(mHandle, frameInfo);
            if (ret == 0) {
                if (frameInfo.trackIndex == videoTrackIndex) {
                    break;
                }
            } else {
                throw new FFmpegFrameLoadException(ret, "解码失败！");
            }
        }
        // 4 bytes per RGBA pixel, sized from the decoded frame. A 640x360 frame gives 921,600
        // bytes.
        byte[] ret2 = new byte[frameInfo.width * frameInfo.height * 4];
        YUVNativeUtils.YUV420PtoRGBA(frameInfo.data, frameInfo.width, frameInfo.height, ret2, frameInfo.width);
        return ret2;
    }

    // 持续时长
    private volatile long mDuration;

    public final long getDuration() throws FrameLoadException {
        // Double-checked lazy load: the volatile read avoids locking once the value is set, and
        // the second check stops two threads from both querying the native side.
        if (mDuration == -1) {
            synchronized (this) {
                if (mDuration == -1) {
                    mDuration = MediaNativeDecoder.getDuration(mHandle);
                }
            }
        }

        return mDuration;
    }

    private volatile long rotation;

    public final long getRotation() throws FrameLoadException {
        if (rotation == -1) {
            synchronized (this) {
                if (rotation == -1) {
                    rotation = MediaNativeDecoder.getRotation(mHandle);
                }
            }
        }

        return rotation;
    }


    //原始尺寸
    private volatile int originalWidth;
    private volatile int originalHeight;

    public final int getOriginalWidth() throws FrameLoadException {
        if (originalWidth == -1) {
            synchronized (this) {
                if (originalWidth == -1) {
                    originalWidth = MediaNativeDecoder.getOriginalWidth(mHandle);
                }
            }
        }

        return originalWidth;
    }

    public final int getOriginalHeight() throws FrameLoadException {
        if (originalHeight == -1) {
            synchronized (this) {
                originalHeight = MediaNativeDecoder.getOriginalHeight(mHandle);
            }
        }

        return originalHeight;
    }

    /**
     * Frees the native decoder and closes its file. The reader is not used after this; a second
     * call does nothing.
     */
    public final synchronized void release() {
        // -1 marks a released handle.
        if (mHandle != -1) {
            MediaNativeDecoder.releaseHandle(mHandle);
            mHandle = -1;
        }
    }
}
