/*
 * Turns the recorded clips for a layout into one MP4 by handing them to the FFmpeg helpers. The
 * constructor reserves a unique output file in the volatile cache directory. compose then picks a
 * path from the layout's counts and gridType. composeListener relays the helper's result to the
 * ComposeCallback, passing the reserved path on success. Detected failures end in onComposeFailed.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.graphics.Point;
import android.media.MediaMetadataRetriever;

import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.common.ffmpeg.FFmpegTaskManager;
import com.sollanor.fuport.common.ffmpeg.GridVideoCombineUtil;
import com.sollanor.fuport.contants.Constants;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DirUtils;

import java.io.File;
import java.util.List;

public final class GridVideoComposer {

    private static final String TAG = "GridVideoComposer";

    interface ComposeCallback {

        void onComposeSuccess(String path);

        void onComposeFailed();

    }

    GridLayout gridStruct;
    List<String> inputPaths;
    List<GridRegion> regions;
    ComposeCallback callback;
    String outputPath;
    int outWidth;
    int outHeight;
    long mStartTime;

    /**
     * This keeps a reference to the caller's path list, so changes made to that list before
     * compose runs are seen.
     */
    public GridVideoComposer(GridLayout gridStruct, List<String> paths, ComposeCallback callback) {
        this.gridStruct = gridStruct;
        this.inputPaths = paths;
        this.regions = this.gridStruct.regions;
        this.callback = callback;

        File file = FileStorage.createUniqueFile(Constants.VOLATILE_CACHE_DIR, ".mp4");
        this.outputPath = file.getAbsolutePath();
    }


    final void compose() {
        // Probes and logs the size of each input before any work; the results are not kept.
        for (String path : this.inputPaths) {
            Point size = probeVideoSize(path);
            Logger.i(TAG, "output width:%d, output height:%d", size.x, size.y);
        }

        // Layouts built by GridConfig have both counts at 1, so they take this branch, and the
        // output size equals the first clip's size.
        boolean simpleFFmpegCompose = this.gridStruct.verticalCount == 1 & this.gridStruct.horizontalCount == 1;
        if (simpleFFmpegCompose) {
            this.mStartTime = System.currentTimeMillis();
            int rowCount = this.gridStruct.verticalCount;
            int columnCount = this.gridStruct.horizontalCount;

            Point inputVideoSize = GridVideoComposer.probeVideoSize(this.inputPaths.get(0));

            // If the first clip's size could not be read, this reports failure at once and starts
            // no FFmpeg work.
            if (inputVideoSize.x == 0 || inputVideoSize.y == 0) {
                this.callback.onComposeFailed();
                Logger.e(TAG, "video size is 0");
                return;
            }

            this.outWidth = inputVideoSize.x;
            this.outHeight = inputVideoSize.y;
            GridVideoCombineUtil.combineGrid(rowCount, columnCount, this.inputPaths, this.outWidth, this.outHeight,
                    false, true, this.outputPath, this.composeListener);


            Logger.i(TAG, "final output width:%d, final output height:%d", this.outWidth, this.outHeight);
            return;
        }

        this.mStartTime = System.currentTimeMillis();
        // Takes region 0's size from GridSizeCalculator, for example 540×960 for a 9:16 layout
        // before alignment.
        Point size = GridSizeCalculator.computeSize(this.gridStruct, 0);

        GridRegion region;
        int rows;
        int columns;

        switch (this.gridStruct.gridType) {

            case 1:
                rows = gridStruct.verticalCount;
                columns = this.gridStruct.horizontalCount;
                region = this.regions.get(0);
                // Proportional regions scale the size by the counts. Otherwise the output is a
                // square whose side is size.x when there are more columns than rows, and size.y in
                // other cases.
                if (region.proportional) {
                    this.outWidth = size.x * rows;
                    this.outHeight = size.y * columns;
                } else {
                    this.outWidth = columns > rows ? size.x : size.y;
                    this.outHeight = columns > rows ? size.x : size.y;
                }

                boolean cropRegion = !region.proportional;
                GridVideoCombineUtil.combineGrid(rows, columns, this.inputPaths, this.outWidth, this.outHeight,
                        cropRegion, this.gridStruct.circular, this.outputPath, this.composeListener);
                break;

            case 2:
                this.outWidth = size.x;
                this.outHeight = size.y;
                // For outWidth 960 the border is round(4.8) = 5. deviceWidth is the part of the
                // width right of region 1's second point, and reverseX is half of region 1's own
                // width minus the border.
                int borderWidth = Math.round(0.005f * this.outWidth);
                int deviceWidth = Math.round((1f - this.regions.get(1).points.get(1).x) * this.outWidth);
                int realWidth = GridSizeCalculator.computeSize(this.gridStruct, 1).x;
                int reverseX = realWidth / 2 - borderWidth;
                GridVideoCombineUtil.overlayWatermark(this.inputPaths.get(0), this.inputPaths.get(1),
                        deviceWidth, deviceWidth, reverseX, borderWidth, this.outputPath, this.composeListener);
                break;
            case 3:
                this.outWidth = size.x;
                this.outHeight = size.y;
                // This case needs at least four paths, in the order clip, border, mask, resource.
                String input = this.inputPaths.get(0);
                String borderPath = this.inputPaths.get(1);
                String maskPath = this.inputPaths.get(2);
                String resourcePath = this.inputPaths.get(3);
                GridVideoCombineUtil.combineFourVideos(borderPath, resourcePath, input, maskPath,
                        outputPath, outWidth, composeListener);
                break;
        }
        Logger.i(TAG, "final output width:%d, final output height:%d", this.outWidth, this.outHeight);
    }

    FFmpegTaskManager.TaskCallback composeListener = new FFmpegTaskManager.TaskCallback() {
        @Override
        public final void onResult(boolean success) {
            if (success) {
                // Elapsed time is measured from mStartTime, which both branches set just before
                // calling FFmpeg.
                long stopTime = System.currentTimeMillis();
                Logger.i(TAG, "compose waste time:" + (stopTime - mStartTime));
                callback.onComposeSuccess(outputPath);
            } else {
                Logger.i(TAG, "compose failed");
                callback.onComposeFailed();
            }
        }
    };

    /**
     * Returns (0,0) when the source can't be opened or read. Exceptions are logged, not thrown,
     * and any field not yet set stays 0.
     */
    private static Point probeVideoSize(String videoPath) {
        Point size = new Point();
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            size.x = DirUtils.parseIntOrDefault(width, 0);
            size.y = DirUtils.parseIntOrDefault(height, 0);
            retriever.release();
        } catch (Exception e) {
            Logger.i(TAG, "get video info failed");
        }
        return size;
    }
}
