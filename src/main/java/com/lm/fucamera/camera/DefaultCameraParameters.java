/*
 * Chooses settings for the android.hardware.Camera API from caps given at construction: preview
 * size, picture size, preview fps, display orientation and front/back camera ids. Per-camera
 * CameraInfo is read into a static SparseArray shared by every instance. Found camera ids are
 * cached in static fields, so all instances share these lookups for the life of the process.
 * Preview size comes from one of two strategies chosen by CameraBaseEnv.config.useNewPreviewSize.
 * calcPictureSize then accepts only picture sizes with the given preview's exact aspect ratio.
 */
package com.lm.fucamera.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.SparseArray;
import android.view.Surface;
import android.view.WindowManager;

import com.lm.camerabase.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera parameters provider.
 */
public class DefaultCameraParameters implements CameraParameters {
    private static final String TAG = "DefaultCameraParameters";
    /**
     * -1 means not yet looked up. Once set, the id stays cached, including the fallback 0 when no
     * camera has that facing.
     */
    private static int sFrontCameraId = -1;
    private static int sBackCameraId = -1;
    /**
     * Null until the first initCameraInfos call. Keys are camera ids; ids whose info could not be
     * read are absent.
     */
    private static SparseArray<Camera.CameraInfo> sCameraInfos = null;
    private final int mMaxHeight;
    private final int mMaxWidth;
    private final int mMaxFps;
    protected final boolean mAutoFocus;
    protected boolean mSmoothZoom;

    /**
     * The preview-size strategies use maxHeight as the target width and maxWidth as the target
     * height, so maxWidth 720 with maxHeight 1280 aims at 1280x720.
     */
    public DefaultCameraParameters(boolean autoFocus, int maxWidth, int maxHeight, int maxFps, boolean smoothZoom) {
        super();
        // Auto focus
        mAutoFocus = autoFocus;
        // Max size
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        // Max fps
        mMaxFps = maxFps;
        // Smooth zoom
        mSmoothZoom = smoothZoom;
    }

    @Override
    public final boolean isAutoFocus() {
        return mAutoFocus;
    }

    @Override
    public int getFrontCameraId() {
        if (sFrontCameraId == -1) {
            sFrontCameraId = findCameraIdByFacing(true);
        }

        return sFrontCameraId;
    }

    /**
     * Returns the first id in ascending key order with the wanted facing, or 0 if none matches. So
     * a device with only a back camera also gets 0 from getFrontCameraId.
     */
    private int findCameraIdByFacing(boolean front) {
        initCameraInfos();
        // Calculate cameraID
        int cameraId = 0;
        for (int i = 0; i < sCameraInfos.size(); i++) {
            int key = sCameraInfos.keyAt(i);
            Camera.CameraInfo cameraInfo = sCameraInfos.get(key);
            if (cameraInfo.facing == (front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK)) {
                cameraId = key;
                break;
            }
        }
        // Return
        return cameraId;
    }

    @Override
    public int getBackCameraId() {
        if (sBackCameraId == -1) {
            sBackCameraId = findCameraIdByFacing(false);
        }

        return sBackCameraId;
    }

    /**
     * Subtracts device rotation from sensor orientation, wrapped into 0..359. Sensor 90 at
     * ROTATION_270 gives (90 - 270 + 360) % 360 = 180, and sensor 270 at ROTATION_0 gives 270. An
     * unreadable camera id counts as orientation 0.
     */
    @Override
    public int calcDisplayOrientation(final int cameraId) {
        // getCameraInfo
        Camera.CameraInfo cameraInfo = getCameraInfo(cameraId);
        // Camera rotation
        int rotation = (cameraInfo == null ? 0 : cameraInfo.orientation);
        // Device rotation
        int dRotation = 0;
        // Needs AppContext.mContext set first; a null WindowManager falls back to ROTATION_0.
        WindowManager wm = (WindowManager) com.lm.camerabase.config.AppContext.mContext.getSystemService(Context.WINDOW_SERVICE);
        int ordinal = (wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation());
        // ROTATION_0 matches no case and leaves dRotation at 0.
        switch (ordinal) {
            case Surface.ROTATION_90: {
                dRotation = 90;
                break;
            }
            case Surface.ROTATION_180: {
                dRotation = 180;
                break;
            }
            case Surface.ROTATION_270: {
                dRotation = 270;
                break;
            }
        }
        // Display's rotation
        dRotation = (rotation - dRotation + 360) % 360;
        // log
        Logger.i(TAG, "cameraId: %d, rotation: %d, dRotation: %s", cameraId, rotation, dRotation);

        // Return
        return dRotation;
    }

    @Override
    public Point calcPreviewSize(boolean landscape, final List<Point> supportPreview) {
        Point previewSize = null;

        if(com.lm.camerabase.common.CameraBaseEnv.config.useNewPreviewSize) {
            previewSize = calcPreviewSizeNew(supportPreview);
        } else {
            previewSize = calcPreviewSizeOld(supportPreview);
        }

        Logger.i(TAG, "calcPreviewSize: " + previewSize);
        return previewSize;
    }

    /**
     * 重新计算预览画幅 new
     */
    private Point calcPreviewSizeNew(final List<Point> supportPreview) {
        Point previewSize = null;

        if (supportPreview != null && supportPreview.size() > 0) {
            // Sizes must equal the target ratio exactly as floats. For target 1280x720, 1920x1080
            // also yields 16/9 rounded to the same float, but 1280x768 does not.
            final int presetWidth = mMaxHeight;
            final int presetHeight = mMaxWidth;
            final float presetRatio = (float) presetWidth / (float) presetHeight;
            final List<Point> match = new ArrayList<>();
            final List<Point> not_match = new ArrayList<>();
            float tmpRatio = 0f;
            for (Point size : supportPreview) {
                Logger.i(TAG, "supportPreview, width: %d, height: %d", size.x, size.y);
                tmpRatio = (float) size.x / (float) size.y;
                if (Float.compare(presetRatio, tmpRatio) == 0) {
                    match.add(size);
                } else {
                    not_match.add(size);
                }
            }

            Logger.i(TAG, "supportPreview, match.size: %d, not_match.size: %d", match.size(), not_match.size());

            // The walk goes largest area first and keeps the first size as a fallback. Any later
            // size covering the target in both dimensions replaces it, a size larger in only one
            // dimension is skipped, and the first size smaller in both stops the walk. Target
            // 1280x720 with [1600x1200, 1280x960, 800x600] yields 1280x960.
            if(match.isEmpty()) {
                Collections.sort(not_match, new NonMatchSizeComparator(this));

                // 尺寸不一致的，不能小于预设宽高
                for (Point point : not_match) {
                    if(previewSize == null) {
                        previewSize = point;
                        continue;
                    }

                    if(point.x >= presetWidth && point.y >= presetHeight) {
                        previewSize = point;
                        continue;
                    }

                    if(point.x < presetWidth && point.y < presetHeight) {
                        break;
                    }
                }
            } else {
                // The walk goes largest first. An exact target size wins at once; otherwise the
                // narrowest size wider than the target is kept, and the first narrower size stops
                // the walk. Target 1280x720 with [1920x1080, 1440x810, 960x540] gives 1440x810.
                Collections.sort(match, new MatchSizeComparator(this));

                // 尺寸一致的，就先等于预设宽高，如果没有就是大于预设数值。
                for (Point point : match) {
                    if(previewSize == null) {
                        previewSize = point;
                        continue;
                    }

                    if(point.x == presetWidth && point.y == presetHeight) {
                        previewSize = point;
                        break;
                    }

                    // 大于预设宽，取最小值
                    if(point.x > presetWidth && point.x < previewSize.x) {
                        previewSize = point;
                        continue;
                    }

                    // 已经循环一遍 然后小于预设宽，就不用继续循环了
                    if(point.x < presetWidth) {
                        break;
                    }
                }
            }
            Logger.i(TAG, "calcPreviewSizeNew, preset width: "+presetWidth+", height: "+presetHeight+", previewSize: " + previewSize);
        }
        // Returns an element of supportPreview itself, or null for a null or empty list.
        return previewSize;
    }


    /**
     * 计算预览画幅 old
     */
    private Point calcPreviewSizeOld(final List<Point> supportPreview) {
        Point previewSize = null;

        if (supportPreview != null && supportPreview.size() > 0) {
            int preWidth = 0;
            int preHeight = 0;
            int diff = 0;
            int minDiff = Integer.MAX_VALUE;
            for (Point size : supportPreview) {
                preWidth = size.x;
                preHeight = size.y;
                Logger.i(TAG, "supportPreview, width: %d, height: %d", preHeight, preWidth);
                // Only sizes within the cap area are scored. The score is the ratio gap times 1000
                // plus the width and height gaps from the swapped target, truncated to int, and
                // ties keep the earlier size. For target 1280x720, 960x720 scores 444 + 320 + 0 =
                // 764.
                if (preWidth * preHeight <= mMaxWidth * mMaxHeight) {
                    diff = (int) (Math.abs(((double) preWidth / preHeight - (double) mMaxHeight / mMaxWidth) * 1000.0)
                            + Math.abs((double) preWidth - mMaxHeight) + Math.abs((double) preHeight - mMaxWidth));
                    Logger.d(TAG, "diff: " + diff);
                    if (diff < minDiff || previewSize == null) {
                        minDiff = diff;
                        previewSize = new Point(size.x, size.y);
                    }
                }
            }
            // No size within the preset area: take the middle one by area
            if (previewSize == null) {
                // Sorts the caller's list in place by ascending area, then takes index size / 2,
                // so five sizes yield the third smallest.
                Collections.sort(supportPreview, new Comparator<Point>() {
                    @Override
                    public int compare(Point pOne, Point pTwo) {
                        return (pOne.x * pOne.y - pTwo.x * pTwo.y);
                    }
                });
                Point min = supportPreview.get(supportPreview.size() / 2);
                previewSize = new Point(min.x, min.y);
            }
        }
        Logger.i(TAG, "calcPreviewSize: " + previewSize);
        return previewSize;
    }

    /**
     * Keeps the largest value not above mMaxFps: [15, 24, 30, 60] with max 30 gives 30. The result
     * is -1 for a null or empty list, or when every value exceeds the max.
     */
    @Override
    public final int calcPreviewFps(final List<Integer> ranges) {
        int fpsFinal = -1;
        if (ranges != null && ranges.size() > 0) {
            for (Integer range : ranges) {
                Logger.d(TAG, "supportPreviewFrameRate, rate: " + range);
                int fpsSupport = range;
                if (fpsSupport <= mMaxFps && (-1 == fpsFinal || fpsSupport > fpsFinal)) {
                    fpsFinal = fpsSupport;
                }
            }
        }
        Logger.i(TAG, "calcPreviewFps, fps: " + fpsFinal);
        return fpsFinal;
    }

    /**
     * Both arguments must be non-null. Sizes whose longer side exceeds getMaxSide are dropped, and
     * of those with the preview's float ratio the widest is kept. It is returned only if it covers
     * the preview in both dimensions, else null. Preview 1280x720 with [4000x2250, 1920x1080]
     * gives 1920x1080.
     */
    @Override
    public final Point calcPictureSize(final List<Point> supportPicture, final Point previewSize) {
        Point maxPicture = null;
        int maxSide = getMaxSide();
        final float previewRatio = (float) previewSize.x / (float) previewSize.y;
        Logger.i(TAG, "maxSide: " + maxSide);
        for (Point size : supportPicture) {
            Logger.i(TAG, "calcPictureSize support picture size: [%s, %s]", size.x, size.y);
            if (!(Math.max(size.x, size.y) > maxSide)) {
                float sizeRatio = (float) size.x / (float) size.y;
                if (sizeRatio == previewRatio) {
                    if (maxPicture == null || size.x > maxPicture.x) {
                        maxPicture = size;
                    }
                }
            }
        }
        if (maxPicture != null && maxPicture.x >= previewSize.x && maxPicture.y >= previewSize.y) {
            Logger.i(TAG, "calcPictureSize previewSize: [%s, %s], matchSize: [%s, %s]",
                    previewSize.x, previewSize.y, maxPicture.x, maxPicture.y);
        } else {
            maxPicture = null;
            Logger.i(TAG, "calcPictureSize unsupport high quality~~");
        }
        return maxPicture;
    }

    /**
     * Subclasses may override this cap.
     */
    protected int getMaxSide() {
        return 1920;
    }

    @Override
    public final boolean isSmoothZoom() {
        return mSmoothZoom;
    }

    /**
     * getCameraInfo
     */
    private Camera.CameraInfo getCameraInfo(final int cameraId) {
        // A missing id is queried again and cached on success; if that query throws, null is
        // returned.
        initCameraInfos();
        // getCameraInfo
        Camera.CameraInfo result = sCameraInfos.get(cameraId);
        if (result == null) {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                result = info;
                sCameraInfos.put(cameraId, info);
            } catch (Throwable e) {
                Logger.w(TAG, "getCameraInfo id: " + cameraId + " error, " + e);
            }
        }
        return result;
    }

    /**
     * Init camera infos
     */
    private synchronized void initCameraInfos() {
        // Runs its loop once per process; ids that fail here stay absent until getCameraInfo
        // retries them.
        if (sCameraInfos == null) {
            sCameraInfos = new SparseArray<>();
            for (int i = 0, size = Camera.getNumberOfCameras(); i < size; i++) {
                try {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    sCameraInfos.put(i, info);
                } catch (Throwable e) {
                    Logger.w(TAG, "getCameraInfo id: " + i + " error, " + e);
                }
            }
        }
    }

    @Override
    public void onPreviewSize(Point size) {

    }

    @Override
    public final int getMaxFps() {
        return mMaxFps;
    }

    @Override
    public boolean isSmoothZoomSupported() {
        return mSmoothZoom;
    }

    @Override
    public boolean isSnapshotSupported() {
        return true;
    }

    @Override
    public int getBufferCount() {
        return 3;
    }

}
