/*
 * Builds FFmpeg command lines that combine several videos into one, enqueues them on
 * FFmpegTaskManager and returns that call's result. There are three entry points: a four-video
 * diagonal split, a rows-by-columns grid with optional cropping and mask overlay, and a circular
 * picture-in-picture overlay in the bottom-right corner. Each entry point calls buildAudioMix,
 * which probes every input with MediaMetadataRetriever and returns either an amix chain, a single
 * stream label or nothing. Helper bitmaps are saved as PNG files in the volatile cache directory
 * and referenced from the filter graph; nothing here deletes them.
 */
package com.sollanor.fuport.common.ffmpeg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Pair;

import com.sollanor.fuport.common.bitmap.BitmapUtil;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.contants.Constants;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.BitmapComposeUtils;
import com.lm.components.utils.DeviceUtils;
import com.lm.components.utils.DirUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 宫格视频合成工具类，通过FFmpeg命令完成合成，任务提交到{@link FFmpegTaskManager}执行。
 */

public final class GridVideoCombineUtil {
    /**
     * A core count of 1 is replaced by 4 in every command's -threads value.
     */
    private static final int threadCount = DeviceUtils.getCpuCoreCount();
    private static final String tempDir = Constants.VOLATILE_CACHE_DIR + "/";

    /**
     * 将四个视频按上、下、左、右四个三角区域拼合成一个视频
     *
     * @param topVideoPath    上层的视频
     * @param bottomVideoPath 下层的视频
     * @param leftVideoPath   左层的视频
     * @param rightVideoPath  右层的视频
     * @param outputPath      输出的视频
     * @param size            输出视频的边长
     * @param callback        任务回调
     */
    public static String combineFourVideos(String topVideoPath, String bottomVideoPath,
                                           String leftVideoPath, String rightVideoPath,
                                           String outputPath,
                                           int size,
                                           FFmpegTaskManager.TaskCallback callback) {
        // result.first is prepended to the video graph, so when two or more inputs have audio the
        // amix chain and its trailing semicolon come first.
        Pair<String, String> result = buildAudioMixFromArgs(topVideoPath, bottomVideoPath, leftVideoPath, rightVideoPath);
        // Becomes "-map [am] " for a mix, "-map 2:a " for a single track, or nothing when no input
        // has audio.
        String audioMap = TextUtils.isEmpty(result.second) ? "" : String.format("-map %s ", result.second);
        // Each input is cropped to half of the square and padded back to size x size at its own
        // edge. For size 720, top becomes 720x360 and is padded into the upper half, and left
        // becomes 360x720 in the left half. Blending with X>Y keeps top or right above the main
        // diagonal and left or bottom below it. The final W-X>Y test keeps [tl] above the
        // anti-diagonal and [rb] below it, which gives four triangles.
        String command = String.format("ffmpeg -threads %s -i %s -i %s -i %s -i %s -filter_complex %s" +
                        "[0:v]crop=%d:%d[ct];[ct]pad=iw:ih*2:0:0[t];" +
                        "[1:v]crop=%d:%d[cb];[cb]pad=iw:ih*2:0:ih[b];" +
                        "[2:v]crop=%d:%d[cl];[cl]pad=iw*2:ih:0:0[l];" +
                        "[3:v]crop=%d:%d[cr];[cr]pad=iw*2:ih:iw:0[r];" +
                        "[t][l]blend=all_expr='if(gt(X,Y),A,B)':shortest=1[tl];" +
                        "[r][b]blend=all_expr='if(gt(X,Y),A,B)':shortest=1[rb];" +
                        "[tl][rb]blend=all_expr='if(gt(W-X,Y),A,B)':shortest=1 -shortest %s" +
                        "-c:v libx264 -preset ultrafast -y %s",
                String.valueOf(1 == threadCount ? 4 : threadCount), topVideoPath, bottomVideoPath, leftVideoPath, rightVideoPath,
                result.first, size, size / 2, size, size / 2, size / 2, size, size / 2, size, audioMap, outputPath);
        // The command is one space-separated string, and input paths are not quoted.
        return FFmpegTaskManager.getInstance().enqueue(command, callback);
    }

    /**
     * 多宫格视频合成
     *
     * @param vcount     每行的视频数量（列数）
     * @param hcount     每列的视频数量（行数）
     * @param inputVideo 输入的视频路径列表，至少vcount*hcount个
     * @param width      合成输出的视频的宽度
     * @param height     合成输出的视频的高度
     * @param needCrop   是否需要将每个视频裁剪为单格大小
     * @param needMask   是否需要蒙版
     * @param outputPath 合成输出
     * @param callback   任务回调
     */
    public static String combineGrid(int vcount, int hcount,
                                     List<String> inputVideo,
                                     int width, int height,
                                     boolean needCrop, boolean needMask,
                                     String outputPath,
                                     FFmpegTaskManager.TaskCallback callback) {
        // Both counts must be positive. Only the first vcount*hcount inputs are used, and any
        // extra entries are ignored.
        if (vcount <= 0 || hcount <= 0) {
            throw new IllegalArgumentException("vCount、hCount不能小于0！");
        }
        if (inputVideo.size() < vcount * hcount) {
            throw new IllegalArgumentException("视频数量不足" + vcount * hcount + "个！");
        }
        List<String> command = new LinkedList<>();
        command.add("ffmpeg");
        command.add("-threads");
        command.add(String.valueOf(1 == threadCount ? 4 : threadCount));
        int size = vcount * hcount;
        for (int i = 0; i < size; ++i) {
            command.add("-i");
            command.add(inputVideo.get(i));
        }
        command.add("-filter_complex");
        // The audio indices match the -i order because this uses the same prefix of the list.
        Pair<String, String> audioMapPair = buildAudioMix(inputVideo.subList(0, size));

        // Integer division: 720 wide with 3 columns gives 240 per cell, and any remainder is
        // dropped.
        int cellWidth = width / vcount;
        int cellHeight = height / hcount;
        String cropFilters = "";
        List<String> videoOutputs = new ArrayList<>();
        if (needCrop) {
            for (int i = 0; i < size; ++i) {
                // Each input is cropped to the cell size, centred by default, and relabelled s0,
                // s1 and so on, each step ending with a semicolon.
                cropFilters += String.format("[" + i + ":v]crop=%d:%d:exact=1[s" + i + "];", cellWidth, cellHeight);
                videoOutputs.add("s" + i);
            }
        } else {
            for (int i = 0; i < size; ++i) {
                videoOutputs.add(i + ":v");
            }
        }

        String stackFilters = "";
        String lastVideoOutput;
        // A single row or column needs one stack filter. For example, 3x1 gives
        // "[s0][s1][s2]hstack=inputs=3:shortest=1[crop+stack]". A single video has no stack, and
        // its own label is the last output.
        if (vcount == 1 || hcount == 1) {
            if (size > 1) {
                String inputs = "";
                for (int i = 0; i < size; ++i) {
                    inputs += "[" + videoOutputs.get(i) + "]";
                }
                if (vcount > 1) {
                    inputs += "hstack=inputs=" + vcount + ":shortest=1";
                } else if (hcount > 1) {
                    inputs += "vstack=inputs=" + hcount + ":shortest=1";
                }
                lastVideoOutput = "crop+stack";
                stackFilters += inputs + "[" + lastVideoOutput + "]";
            } else {
                lastVideoOutput = videoOutputs.get(0);
            }
        } else {
            // Each row is stacked horizontally into h0, h1 and so on, and those rows are then
            // stacked vertically. For 2x2 this gives
            // "[s0][s1]hstack…[h0];[s2][s3]hstack…[h1];[h0][h1]vstack=inputs=2[crop+stack]".
            for (int i = 0; i < hcount; ++i) {
                int start = vcount * i;
                for (int j = 0; j < vcount; ++j) {
                    stackFilters += "[" + videoOutputs.get(start + j) + "]";
                }
                stackFilters += "hstack=inputs=" + vcount + ":shortest=1[h" + i + "];";
            }
            if (hcount > 1) {
                for (int i = 0; i < hcount; ++i) {
                    stackFilters += "[h" + i + "]";
                }
                stackFilters += "vstack=inputs=" + hcount;
            }
            lastVideoOutput = "crop+stack";
            stackFilters += "[" + lastVideoOutput + "]";
        }

        // Audio and crop fragments both end in semicolons, so they join directly. With one video,
        // no crop and at most one audio track, all three parts are empty.
        String filters = audioMapPair.first + cropFilters + stackFilters;

        String maskVideoOutput;
        if (needMask) {
            // mask ends up opaque white except where the grid bitmap is opaque. XOR clears those
            // pixels, so the mask is the inverse of the grid's coverage.
            Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            Canvas canvas1 = new Canvas(mask);

            Bitmap white = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            Canvas canvas2 = new Canvas(white);

            paint2.setColor(0xFFFFFFFF);
            canvas2.drawRect(0, 0, width, height, paint2);
            canvas1.drawBitmap(white, 0, 0, paint1);
            white.recycle();

            paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
            Bitmap grid = BitmapComposeUtils.createGridBitmap(vcount, hcount, width, height);
            canvas1.drawBitmap(grid, 0, 0, paint1);
            grid.recycle();

            // The mask needs its own file because the filter graph loads it through the movie
            // source.
            String maskPath = tempDir + FileStorage.generateFileName() + ".png";
            BitmapUtil.saveBitmapAs(mask, new File(maskPath), Bitmap.CompressFormat.PNG);
            mask.recycle();
            // The separator is only added when something precedes it, so an empty graph does not
            // start with a semicolon.
            if (!TextUtils.isEmpty(filters)) {
                filters += ";";
            }
            // The mask PNG is drawn over the stacked video at 0,0, so its opaque white parts cover
            // the video and its cleared parts let the cells show through.
            filters += String.format("movie=%s[mask];[%s][mask]overlay=0:0[o]", maskPath, lastVideoOutput);
            maskVideoOutput = "o";
        } else {
            maskVideoOutput = lastVideoOutput;
        }

        command.add(filters);
        if (!TextUtils.isEmpty(audioMapPair.second)) {
            // Each element may hold several tokens, because joinCommand only joins elements with
            // spaces.
            command.add("-map " + audioMapPair.second);
        }
        if (!TextUtils.isEmpty(maskVideoOutput)) {
            command.add("-map [" + maskVideoOutput + "]");
        }
        command.add("-shortest");
        command.add("-c:v libx264 -preset ultrafast");
        command.add("-y");
        command.add(outputPath);
        return FFmpegTaskManager.getInstance().enqueue(joinCommand(command), callback);
    }

    /**
     * 在视频的右下角叠加一个带圆形边框的水印视频
     *
     * @param videoPath    输入的视频路径
     * @param watermark    水印视频路径
     * @param marginRight  水印与视频右边的间距
     * @param marginBottom 水印与视频底边的间距
     * @param outputWidth  圆形水印的尺寸
     * @param borderWidth  圆的边框线宽
     * @param outputPath   输出视频路径
     * @param callback     任务回调
     */
    public static String overlayWatermark(String videoPath, String watermark,
                                          int marginRight, int marginBottom, int outputWidth, int borderWidth,
                                          String outputPath,
                                          FFmpegTaskManager.TaskCallback callback) {
        // Two PNGs are built, a ring layer the size of outputWidth with borderWidth, and a mask
        // layer sized outputWidth plus borderWidth. The mask PNG gets an extra "s" prefix to its
        // name.
        Bitmap circleLayer = BitmapComposeUtils.createCircleBitmap(outputWidth, 0, 0, 0, borderWidth, 0xFFFFFFFF);
        String circleLayerPath = tempDir + FileStorage.generateFileName() + ".png";
        BitmapUtil.saveBitmapAs(circleLayer, new File(circleLayerPath), Bitmap.CompressFormat.PNG);
        circleLayer.recycle();
        Bitmap maskLayer = BitmapComposeUtils.createCircleBitmap(outputWidth + borderWidth, 0xFFFFFFFF, 0, 0, 0, 0);
        String maskLayerPath = tempDir + "s" + FileStorage.generateFileName() + ".png";
        BitmapUtil.saveBitmapAs(maskLayer, new File(maskLayerPath), Bitmap.CompressFormat.PNG);
        maskLayer.recycle();

        List<String> command = new LinkedList<>();
        command.add("ffmpeg");
        command.add("-threads");
        command.add(String.valueOf(1 == threadCount ? 4 : threadCount));
        command.add("-i");
        command.add(videoPath);
        command.add("-i");
        command.add(watermark);
        command.add("-i");
        command.add(circleLayerPath);
        command.add("-i");
        command.add(maskLayerPath);
        command.add("-filter_complex");
        // Only inputs 0 and 1 are probed, which match the main video and the watermark video in
        // the -i order.
        Pair<String, String> pair = buildAudioMixFromArgs(videoPath, watermark);
        // The mask (input 3) and the watermark (input 1) are converted to RGBA with square pixels
        // and multiplied, so the watermark takes the mask's shape. The ring is then laid over them
        // and the result is placed W-w-marginRight from the left. For example, a 720-wide video
        // with a 200-wide circle and a 20 margin puts it at x=500.
        command.add(pair.first + String.format(
                "[3:v]format=rgba,setsar=1/1[bm];" +
                        "[1:v]format=rgba,setsar=1/1[fv];" +
                        "[fv][bm]blend=all_mode=multiply,format=yuva420p9be[bc];" +
                        "[bc][2:v]overlay=0:0[c];" +
                        "[0:v][c]overlay=W-w-%d:H-h-%d:shortest=1", marginRight, marginBottom)
        );
        if (!TextUtils.isEmpty(pair.second)) {
            command.add("-map " + pair.second);
        }
        command.add("-shortest");
        command.add("-c:v libx264 -preset ultrafast");
        command.add("-y");
        command.add(outputPath);
        return FFmpegTaskManager.getInstance().enqueue(joinCommand(command), callback);
    }

    /**
     * Every element is followed by one space, including the last, and no element is quoted or
     * escaped.
     */
    private static String joinCommand(List<String> command) {
        StringBuilder sb = new StringBuilder();
        for (String s : command) {
            sb.append(s).append(" ");
        }
        return sb.toString();
    }

    /**
     * Treats "yes" or "true" (in any case) or the integer 1 as audio present. Any exception, such
     * as an unreadable path, is logged and counts as no audio.
     */
    private static boolean hasAudioTrack(String videoPath) {
        boolean hasAudio = false;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            String value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            if (DirUtils.nullToEmpty(value).toLowerCase().equals("yes")
                    || DirUtils.nullToEmpty(value).toLowerCase().equals("true")
                    || DirUtils.parseIntOrDefault(value, 0) == 1) {
                hasAudio = true;
            }
        } catch (Exception e) {
            Logger.e("GridVideoCombineUtil", "faled to retrieve audio info for video:" + videoPath);
        }
        return hasAudio;
    }

    /**
     * Keeps the argument order, which has to match the -i order of the command.
     */
    private static Pair<String, String> buildAudioMixFromArgs(String... videos) {
        List<String> videoPathLists = new ArrayList<>();
        for (String video : videos) {
            videoPathLists.add(video);
        }
        return buildAudioMix(videoPathLists);
    }

    /**
     * 根据输入的视频列表，为最终输出构建对应的音频滤镜链。
     *
     * @param videos 视频路径列表
     * @return 音频滤镜链对应的字符串表达 Pair.first: 滤镜对象, Pair.second: 滤镜输出对应的map
     */
    private static Pair<String, String> buildAudioMix(List<String> videos) {
        String filters = "";
        String audioMap = "";

        List<String> audioOutputs = new ArrayList<>();
        for (int i = 0; i < videos.size(); ++i) {
            if (hasAudioTrack(videos.get(i))) {
                audioOutputs.add(i + ":a");
            }
        }

        if (audioOutputs.size() >= 2) {
            for (String output : audioOutputs) {
                filters += "[" + output + "]";
            }
            audioMap = "[am]";
            filters += String.format("amix=inputs=" + audioOutputs.size() + ":duration=shortest%s;", audioMap);
        } else if (audioOutputs.size() == 1) {
            audioMap = audioOutputs.get(0);
        }

        return new Pair<>(filters, audioMap);
    }
}
