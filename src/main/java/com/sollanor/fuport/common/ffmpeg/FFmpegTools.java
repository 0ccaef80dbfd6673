/*
 * Builds FFmpeg command lines for GIF conversion, speed change, concatenation, cutting and export,
 * and queues each one on FFmpegTaskManager. Each builder returns the task id that cancelTask
 * accepts. Every builder joins its arguments with single spaces and turns the manager's boolean
 * result into the caller's onSuccess or onFailure. The command is later split on spaces, so paths
 * must not contain them.
 */
package com.sollanor.fuport.common.ffmpeg;

import com.sollanor.fuport.performance.metrics.FfmpegMetrics;
import com.lm.components.utils.CommonUtils;

import java.util.LinkedList;
import java.util.List;

public final class FFmpegTools {
    public interface ResultCallback {
        void onSuccess();
        void onFailure();
    }

    private FFmpegTools(){
    }

    static final int defaultFlag = CommonUtils.getDefaultFlag();

    private static FFmpegTools instance = null;

    /**
     * The class holds no instance state, so which instance a caller gets does not matter.
     */
    public static FFmpegTools getInstance() {
        if(instance == null) {
            instance = new FFmpegTools();
        }
        return instance;
    }

    /**
     * width, height and fps take -1 for unchanged. Example: no overlay, 320x240, fps 10 gives
     * "ffmpeg -ss 0 -i src -filter_complex scale=320:240:flags=lanczos[r];... -r 10 -f gif dest".
     */
    public String convertToGif(String source, String overlayPath, int width, int height, int fps, String destPath, boolean useSysTemp, final ResultCallback callback) {

        List<String> args = new LinkedList <>();
        args.add("ffmpeg");
        args.add("-ss");
        args.add("0");
        args.add("-i");
        args.add(source);
        // -filter_complex is added only when a filter string follows it, that is, for an overlay
        // or a size.
        if ((overlayPath!=null && !overlayPath.isEmpty()) || width != -1 || height != -1)
            args.add("-filter_complex");

        if(overlayPath!=null && !overlayPath.isEmpty()) {
            // 带覆盖水印
            if (useSysTemp)
                args.add(String.format("movie=%s[w];[0:v]scale=%d:%d:flags=lanczos[s];[w]scale=%d:%d:flags=lanczos[ws];[s][ws]overlay=0:0[r];[r]split[r1][r2];[r1]palettegen=stats_mode=diff:max_colors=250[p];[r2][p]paletteuse=dither=none:diff_mode=rectangle", overlayPath, width, height, width, height));
            else
                args.add(String.format("movie=%s[w];[0:v]setpts=0.5*PTS,scale=%d:%d:flags=lanczos[s];[w]scale=%d:%d:flags=lanczos[ws];[s][ws]overlay=0:0[r];[r]split[r1][r2];[r1]palettegen=stats_mode=diff:max_colors=250[p];[r2][p]paletteuse=dither=none:diff_mode=rectangle", overlayPath, width, height, width, height));
        }
        else
        {
            if (width != -1 || height != -1)
                args.add("scale=" + width + ":" + height + ":flags=lanczos[r];[r]split[r1][r2];[r1]palettegen=stats_mode=diff:max_colors=250[p];[r2][p]paletteuse=dither=none:diff_mode=rectangle");
        }

        // -r placed after the inputs sets the output frame rate.
        if (fps != -1) {
            args.add("-r");
            args.add(String.valueOf(fps));
        }
        // force output type
        args.add("-f");
        args.add("gif");

        args.add(destPath);

        StringBuilder buf = new StringBuilder();
        for (String arg : args) {
            buf.append(arg);
            buf.append(" ");
        }

        return FFmpegTaskManager.getInstance().enqueue(buf.toString(), result1 -> {
            if (result1)
                callback.onSuccess();
            else
                callback.onFailure();
        });
    }

    /**
     * When imgReverse is false, only the video timestamps are halved, doubling its speed; when
     * true, src is written to dest with no filter.
     */
    public String changeSpeed(String src,String dest,boolean imgReverse ,final ResultCallback callback) {

        List<String> args = new LinkedList <>();
        args.add("ffmpeg");
        args.add("-i");
        args.add(src);

        if (!imgReverse) {
            args.add("-filter:v");
            args.add("setpts=0.5*PTS");
        }
        args.add(dest);

        StringBuilder buf = new StringBuilder();
        for (String arg : args) {
            buf.append(arg);
            buf.append(" ");
        }
        return FFmpegTaskManager.getInstance().enqueue(buf.toString(), result -> {
            if (result)
                callback.onSuccess();
            else
                callback.onFailure();
        });
    }

    /**
     * 视频拼接
     * @param desPath   拼接后存储路径
     * @param listPath  传入的视频资源路径列表
     */
    public String concatVideos(String desPath, String listPath, final ResultCallback callback) {

        List<String> args = new LinkedList <>();
        args.add("ffmpeg");
        args.add("-f");
        // -f concat reads listPath as a list of files to join, and -safe 0 accepts any path in it.
        // -c copy joins the streams without re-encoding, so the inputs need matching codecs.
        args.add("concat");
        args.add("-safe");
        args.add("0");
        args.add("-i");
        args.add(listPath);
        args.add("-y");         //是否是覆盖写
        args.add("-c");
        args.add("copy");
        args.add(desPath);
        StringBuilder buf = new StringBuilder();
        for (String arg : args) {
            buf.append(arg);
            buf.append(" ");
        }
        return FFmpegTaskManager.getInstance().enqueue(buf.toString(), result -> {
            if (result) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        });
    }

    /**
     * 视频裁剪
     * @param src   源视频路径
     * @param dest  裁剪后视频路径
     * @param start 开始时间
     * @param end   结束时间
     */
    public String cutVideo(String src, String dest, String start, String end,
                         final ResultCallback callback) {

        // start is applied as an input seek and end follows -i as an output option; -c copy keeps
        // the streams without re-encoding.
        StringBuilder buf = new StringBuilder("ffmpeg -ss ");
        buf.append(start);
        buf.append(" -i ");

        buf.append(src);

        buf.append(" -to ");
        buf.append(end);
        buf.append(" -c copy ");
        buf.append(dest);

        return FFmpegTaskManager.getInstance().enqueue(buf.toString(), result -> {
            if (result) {
                callback.onSuccess();
                // Metrics are reported after the caller's callback, so a callback that throws
                // skips the report.
                new FfmpegMetrics().reportFfmpegCut(true);
            } else {
                callback.onFailure();
                new FfmpegMetrics().reportFfmpegCut(false);
            }
        });
    }

    /**
     * Exports src turned upright by rotation (degrees clockwise), with the overlay image (at the
     * output size) laid over it, at bitRate. audioPath, when given, is mixed into the source's own
     * sound, which is silenced when muteSource and sets the length. callback may be null.
     */
    public String exportVideo(String src, int rotation, String audioPath, boolean muteSource,
                              String dest, String overlayPath, long bitRate, final ResultCallback callback) {
        boolean hasAudio = audioPath != null && !audioPath.isEmpty();
        boolean hasOverlay = overlayPath != null && !overlayPath.isEmpty();
        List<String> args = new LinkedList<>();
        args.add("ffmpeg -i " + src);
        if (hasAudio) {
            args.add("-i " + audioPath);
        }
        // Input indexes follow the -i order: 0 is src, 1 the audio when given, and the overlay is
        // 1 or 2 depending on whether audio is present.
        if (hasOverlay) {
            args.add("-i " + overlayPath);
        }
        // 90 maps to transpose=1 (clockwise) and 270 to transpose=2 (counter-clockwise); 180 uses
        // both flips, and any other value uses the null pass-through.
        String turn = rotation == 90 ? "transpose=1" : rotation == 180 ? "hflip,vflip"
                : rotation == 270 ? "transpose=2" : "null";
        String filter = "[0:v]" + turn + "[v]";
        if (hasOverlay) {
            // Example: rotation 90 with audio and overlay gives
            // [0:v]transpose=1[v];[v][2:v]overlay=0:0[v].
            filter += ";[v][" + (hasAudio ? 2 : 1) + ":v]overlay=0:0[v]";
        }
        if (hasAudio) {
            // The source track is set to volume 0 or 1 and mixed with input 1; duration=first ends
            // the mix with the source, and normalize=0 keeps each input at its own level.
            filter += ";[0:a]volume=" + (muteSource ? 0 : 1) + "[a];[a][1:a]amix=inputs=2:duration=first:normalize=0[a]";
        }
        args.add("-filter_complex " + filter + " -map [v]" + (hasAudio ? " -map [a]" : ""));
        // Without extra audio, the source's sound is mapped through when present (the ? ignores a
        // missing track) and left out when muteSource is set.
        if (!hasAudio && !muteSource) {
            args.add("-map 0:a?");
        }
        // rotate=0 clears the rotation tag, since the frames are already turned upright.
        args.add("-metadata:s:v rotate=0 -b:v " + bitRate + " -y " + dest);
        StringBuilder buf = new StringBuilder();
        for (String arg : args) {
            buf.append(arg);
            buf.append(" ");
        }
        return FFmpegTaskManager.getInstance().enqueue(buf.toString(), result -> {
            // Unlike the other builders, this one accepts a null callback.
            if (callback == null) {
                return;
            }
            if (result) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        });
    }

    /**
     * 取消任务
     * @param taskKey 任务id
     */
    public static void cancelTask(String taskKey){
        // Null or empty ids are ignored; any other id goes to the manager, where an unknown one
        // changes nothing.
        if(taskKey != null && !taskKey.isEmpty()){
            FFmpegTaskManager.getInstance().cancel(taskKey);
        }
    }
}
