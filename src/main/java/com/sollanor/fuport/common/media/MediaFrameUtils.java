/*
 * Helpers for decoded video: imageToNv21 repacks a cropped YUV Image into one NV21 array,
 * extractFrame grabs a sync frame at time zero as a Bitmap, and probeVideoInfo reads size and
 * rotation through an FFmpeg decoder.
 */
package com.sollanor.fuport.common.media;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.sollanor.fuport.common.ffmpeg.FFmpegBaseDecoder;
import com.lemon.faceu.sdk.utils.Logger;

import java.nio.ByteBuffer;

public final class MediaFrameUtils {

    /**
     * Writes the cropped luma rows first, then interleaves the two half-resolution chroma planes
     * after them, with planes read in Y, U, V order. out is reused when it holds at least
     * width*height*12/8 bytes; for example a 640x480 crop needs 307200 + 153600 = 460800 bytes.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static byte[] imageToNv21(Image image, byte[] out) {

        int format = ImageFormat.NV21;
        Rect crop = image.getCropRect();
        int width = crop.width();
        int height = crop.height();

        int stride = width * height;
        int bitSize = ImageFormat.getBitsPerPixel(format);

        int rowStride = 0;
        int pixelStride = 0;
        int bytesPerPixel = 0;
        int oiffsetLine = 0;

        byte[] rowData = null;

        int requiredArraySize = (stride * bitSize) / 8;
        if (out == null || out.length < requiredArraySize) {
            out = new byte[requiredArraySize];
        }

        Image.Plane[] planes = image.getPlanes();
        for (int i = 0; i < planes.length; i++) {

            rowStride = planes[i].getRowStride();
            pixelStride = planes[i].getPixelStride();

            if (rowData == null || rowData.length < rowStride) {
                rowData = new byte[rowStride];
            }

            int w = (i == 0) ? width : width >> 1;
            int h = (i == 0) ? height : height >> 1;
            // Each chroma sample is written to every second byte, leaving the neighbouring slot
            // for the other chroma plane.
            bytesPerPixel = (i == 0) ? 1 : 2;
            // NV21: V samples go to the even chroma slots, U samples to the odd ones
            oiffsetLine = (i == 1) ? stride + 1 : ((i == 2) ? stride : 0);

            final ByteBuffer buffer = planes[i].getBuffer();
            // Chroma planes are subsampled by two, so the crop origin is halved for them as well.
            final int left = crop.left >> (i == 0 ? 0 : 1);
            final int top = crop.top >> (i == 0 ? 0 : 1);
            final int rowStart = top * rowStride + left * pixelStride;
            final int row_length = w;
            buffer.position(rowStart);
            for (int row = 0; row < h; row++) {
                int readLen;
                // A tightly packed luma row is copied straight into out.
                if (pixelStride == 1 && bytesPerPixel == 1) {
                    readLen = row_length;
                    buffer.get(out, oiffsetLine, readLen);
                    oiffsetLine += readLen;
                } else {
                    // Reads only the bytes that span the row's samples; for example w=320 at
                    // pixelStride 2 reads 639 bytes, so the last row never reads past the buffer
                    // end.
                    readLen = ((row_length - 1) * pixelStride + 1);
                    buffer.get(rowData, 0, readLen);
                    for (int col = 0; col < row_length; col++) {
                        out[oiffsetLine] = rowData[col * pixelStride];
                        oiffsetLine += bytesPerPixel;
                    }
                }
                // The padding skip is left out after the last row, where the buffer may end before
                // a full rowStride.
                if (row < h - 1) {
                    buffer.position(buffer.position() + rowStride - readLen);
                }
            }
        }
        return out;
    }

    /**
     * 提取视频第一帧图片
     *
     * @param videoPath 视频路径
     * @return 第一帧图片
     */
    public static Bitmap extractFrame(String videoPath) {
        MediaMetadataRetriever media = null;
        try {
            media = new MediaMetadataRetriever();
            media.setDataSource(videoPath);
            return media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            Logger.i("MediaCodecUtils", "get frame error:" + e.getMessage());
            return null;
        } finally {
            // Release errors are logged and swallowed so they can't replace the returned frame or
            // null.
            if (media != null) {
                try {
                    media.release();
                } catch (Exception e) {
                    Logger.i("MediaCodecUtils", "release retriever error:" + e.getMessage());
                }
            }
        }
    }

    /**
     * arr needs at least three slots; it receives width, height and rotation in that order.
     */
    public static void probeVideoInfo(String videoPath, int[] arr) {
        FFmpegBaseDecoder decoder = new FFmpegBaseDecoder(videoPath, 100 * 5000,
                15000 * 1000);
        decoder.init();
        int width = decoder.getOriginalWidth();
        int height = decoder.getOriginalHeight();
        int rotation = decoder.getRotation();

        arr[0] = width;
        arr[1] = height;
        arr[2] = rotation;
    }
}
