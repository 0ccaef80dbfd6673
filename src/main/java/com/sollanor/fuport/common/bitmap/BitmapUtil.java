/*
 * Static helpers for Android bitmaps. They compress toward a byte budget, save to files, scale,
 * rotate, crop to an aspect ratio, draw an overlay or watermark, convert to and from base64 data
 * URIs, decode at screen size, and read EXIF orientation. The class has no fields. addWatermark
 * reads the application context from FuCore and watermark settings from AppConfig. Saving goes
 * from saveBitmapAs to writeBytesToFile when the native encoder is not used. rotateFile decodes
 * through decodeSampledFile, which takes the image size from decodeBounds, and cropBitmap hands
 * its work to cropToAspect.
 */
package com.sollanor.fuport.common.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.sollanor.fuport.common.R;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.utlis.AppConfig;
import com.sollanor.fuport.common.utlis.WatermarkInfo;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.utils.TJpegUtils;
import com.lm.components.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class BitmapUtil {

    /**
     * Bitmaps 100 px wide or narrower are encoded once at quality 100. For formats other than PNG,
     * the quality is bisected first and the bytes are returned if one attempt fits in targetSize
     * plus tolerance. Otherwise, and always for PNG, the width is bisected at quality 30. The
     * result is the bytes of the last encode, which may still be larger than targetSize.
     */
    public static byte[] compressToSize(Bitmap bitmap, Bitmap.CompressFormat format, int targetSize, int tolerance) {
        ByteArrayOutputStream outputStream = null;
        byte[] output;
        try {
            outputStream = new ByteArrayOutputStream();
            if (bitmap.getWidth() <= 100) {
                bitmap.compress(format, 100, outputStream);
            } else {
                if (Bitmap.CompressFormat.PNG != format) {
                    // binary search on the quality first
                    int options = 100;
                    int size = 0;
                    int left = 30;
                    int right = options;
                    // Each step sets quality to the midpoint of (left, right). If every attempt is
                    // too large, it tries 65, 47, 38, 34, 32 and 31 and then stops, so there are
                    // at most six encodes and the lowest quality tried is 31.
                    while (right - left > 1) {
                        options = (left + right) / 2;
                        outputStream.reset();
                        bitmap.compress(format, options, outputStream);
                        size = outputStream.toByteArray().length;
                        Logger.d("BitmapUtils", "options: %d, length: %d", options, size / 1024);
                        // Stops at the first midpoint that fits, not at the highest quality that
                        // would fit.
                        if (size <= tolerance + targetSize) {
                            break;
                        }
                        if (size > targetSize) {
                            right = options;
                        } else {
                            left = options;
                        }
                    }
                    // size holds the last attempt; if that did not fit, its bytes are dropped and
                    // the width search below overwrites the stream.
                    if (size <= tolerance + targetSize) {
                        output = outputStream.toByteArray();
                        return output;
                    }
                }

                // then binary search on the width, compressing at quality 30
                Bitmap bm = bitmap;
                int leftWidth = 100;
                // The first midpoint, (100 + 2w - 100) / 2, is exactly the original width w, so
                // the first pass encodes the unscaled bitmap at quality 30. For w = 1000 the range
                // is 100..1900 and the first width is 1000.
                int rightWidth = 2 * bitmap.getWidth() - 100;
                // The upper bound is clamped to this width after each step, so after a fitting
                // first pass the range collapses and the loop ends without upscaling.
                int maxWidth2 = bitmap.getWidth();

                while (rightWidth - leftWidth > 1) {
                    int width = (leftWidth + rightWidth) / 2;
                    // Height keeps the current aspect ratio with integer truncation. Because bm is
                    // replaced by each scaled result, every step resamples the previous output,
                    // not the original.
                    int height = bm.getHeight() * width / bm.getWidth();
                    if (width != bm.getWidth()) {
                        bm = Bitmap.createScaledBitmap(bm, width, height, true);
                    }

                    outputStream.reset();
                    bm.compress(format, 30, outputStream);
                    int size = outputStream.toByteArray().length;
                    Logger.d("BitmapUtils", "width: %d, height: %d, size: %d", width, height, size);
                    // Ends when the output is above target by less than tolerance, or when the
                    // width has come within 5 px of the 100 px floor.
                    if (size > targetSize && size - targetSize < tolerance
                            || Math.abs(width - 100) < 5) {
                        break;
                    }

                    if (size > targetSize) {
                        rightWidth = width;
                    } else {
                        leftWidth = width;
                    }

                    if (rightWidth > maxWidth2) {
                        rightWidth = maxWidth2;
                    }
                }

                output = outputStream.toByteArray();
                return output;
            }

            // Reached only on the small-bitmap path, after the single quality-100 encode.
            output = outputStream.toByteArray();
        } finally {
            IoUtils.safeClose(outputStream);
        }

        return output;
    }

    public static boolean saveBitmapJpeg(Bitmap bmp, File file) {
        return saveBitmapAs(bmp, file, Bitmap.CompressFormat.JPEG);
    }

    /**
     * For JPEG with an ARGB_8888 bitmap, the native TJpegUtils encoder writes straight to the path
     * at quality 100, and a return of 0 counts as success. In every other case the bitmap is
     * encoded in memory at quality 100 and written with writeBytesToFile.
     */
    public static boolean saveBitmapAs(Bitmap bmp, File file, Bitmap.CompressFormat fmt) {
        boolean isNativeSave = false;
        if (bmp != null && file != null) {
            if (Bitmap.CompressFormat.JPEG == fmt && Bitmap.Config.ARGB_8888 == bmp.getConfig()
                    && TJpegUtils.compress(bmp, 100, file.getAbsolutePath()) == 0) {
                isNativeSave = true;
            }
            boolean isSaved = isNativeSave;
            if (!isNativeSave) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bmp.compress(fmt, 100, bos);
                isSaved = writeBytesToFile(bos.toByteArray(), file);
            }

            return isSaved;
        } else {
            Logger.e("BitmapUtils", "bmp or file is null");
            return false;
        }
    }

    /**
     * Creates missing parent directories and overwrites the file. An IOException is logged and
     * turned into false.
     */
    public static boolean writeBytesToFile(byte[] data, File file) {
        FileOutputStream os = null;
        try {
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }

            os = new FileOutputStream(file);
            os.write(data);
            os.flush();
            return true;
        } catch (IOException exp) {
            if (file == null) {
                Logger.e("BitmapUtils", "save file error for file is null", exp);
            } else {
                Logger.e("BitmapUtils", "save file error:" + file.getAbsolutePath(), exp);
            }

            return false;
        } finally {
            IoUtils.safeClose(os);
        }
    }

    /**
     * The scale factors map the full source rectangle to the requested size. For example, 200x100
     * to 100x50 gives a scale of 0.5 on both axes, so the result is about 100x50.
     */
    public static Bitmap scaleBitmap(Bitmap originImg, double newWidth, double newHeight) {
        float originHeight = originImg.getHeight();
        float originWidth = originImg.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / originWidth, (float) newHeight / originHeight);
        return createBitmapSafe(originImg, (int) originWidth, (int) originHeight, matrix);
    }

    /**
     * On OutOfMemoryError, requests garbage collection and finalization, then tries once more
     * with the same arguments.
     */
    public static Bitmap createBitmapSafe(Bitmap bitmap, int width, int height, Matrix matrix) {
        Bitmap bm = null;

        try {
            bm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } catch (OutOfMemoryError err) {
            if (bm == null) {
                System.gc();
                System.runFinalization();
                // The retry is outside the try block, so a second OutOfMemoryError reaches the
                // caller.
                bm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            }
        }

        return bm;
    }

    public static Bitmap cropBitmap(Bitmap originBmp, boolean isScale, int iWidth, int iHeight) {
        // Same arguments and result as cropToAspect.
        return cropToAspect(originBmp, isScale, iWidth, iHeight);
    }

    /**
     * A new ARGB_8888 copy of bitmap with overlay drawn at its bottom-left corner, lifted by
     * offsetY pixels (the part of the frame that the screen's bottom bar covers).
     */
    public static Bitmap drawOverlay(Bitmap bitmap, Bitmap overlay, int offsetY) {
        Bitmap newBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBmp);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        // The top of the overlay is placed so that its bottom edge sits offsetY above the bitmap's
        // bottom. For height 1920, offsetY 120 and overlay height 200, it is drawn at y = 1600.
        canvas.drawBitmap(overlay, 0.0F, (float) (bitmap.getHeight() - offsetY - overlay.getHeight()), null);
        return newBmp;
    }

    /**
     * Copies the bitmap onto a new ARGB_8888 canvas. It then draws the logo, scaled and rotated
     * for angle 0 to 3 and placed in a corner, followed by the text. The text is drawn on a canvas
     * turned by the same angle, so it runs along the same edge as the logo.
     */
    public static Bitmap addWatermark(Bitmap bitmap, Bitmap logoIcon, int angle) {
        Bitmap newBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBmp);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        int logoWidth = logoIcon.getWidth();
        int logoHeight = logoIcon.getHeight();
        float bmpWidth = (float) bitmap.getWidth();
        float screenWidth = (float) ScreenInfo.getDisplayMetrics().widthPixels;
        // xLoc and xRatio hold the same value, bitmap width over screen width, which converts
        // dimen sizes into bitmap pixels. A 1080 px bitmap on a 720 px screen gives 1.5.
        float xLoc = bmpWidth / screenWidth;
        float xRatio = bmpWidth / screenWidth;
        float logMarginWid = 0.0F;
        float logMarginHeight = 0.0F;
        Resources res = FuCore.mContext.getResources();
        int realLogoWidth = (int) (res.getDimension(R.dimen.watermark_faceu_icon_width) * xRatio);
        // The logo height follows the icon's own aspect ratio at the scaled width.
        int realLogoHeight = logoIcon.getHeight() * realLogoWidth / logoIcon.getWidth();
        int canvasAngle = 0;
        // realCanvasW is the height of the drawing frame after the canvas rotation, and text
        // baselines are measured up from it. A quarter turn swaps the frame's sides, so the cases
        // set it to the bitmap width.
        float realCanvasW = (float) bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale((float) realLogoWidth / (float) logoWidth, (float) realLogoHeight / (float) logoHeight);
        // With the rotated logo drawn at (logMarginWid, logMarginHeight): 0 puts it at the
        // top-left, 1 at the bottom-left, 2 at the bottom-right and 3 at the top-right. Any other
        // value leaves it unrotated at the top-left.
        switch (angle) {
            case 0:
                matrix.postRotate(-270.0F);
                canvasAngle = -270;
                realCanvasW = (float) bitmap.getWidth();
                break;
            case 1:
                logMarginHeight = (float) (bitmap.getHeight() - realLogoHeight);
                canvasAngle = 0;
                realCanvasW = (float) bitmap.getHeight();
                matrix.postRotate(0.0F);
                break;
            case 2:
                // A quarter turn swaps the logo's sides, so the right margin uses its height and
                // the bottom margin uses its width.
                logMarginWid = (float) (bitmap.getWidth() - realLogoHeight);
                logMarginHeight = (float) (bitmap.getHeight() - realLogoWidth);
                canvasAngle = -90;
                realCanvasW = (float) bitmap.getWidth();
                matrix.postRotate(-90.0F);
                break;
            case 3:
                logMarginWid = (float) (bitmap.getWidth() - realLogoWidth);
                canvasAngle = -180;
                realCanvasW = (float) bitmap.getHeight();
                matrix.postRotate(-180.0F);
        }

        // The matrix applies the scale and the rotation in one resample, and the result is moved
        // back to the origin.
        Bitmap newLogoIcon = Bitmap.createBitmap(logoIcon, 0, 0, logoWidth, logoHeight, matrix, true);
        canvas.drawBitmap(newLogoIcon, logMarginWid, logMarginHeight, new Paint());
        newLogoIcon.recycle();
        WatermarkInfo info = AppConfig.getWatermarkInfo();
        float textSize = res.getDimension(R.dimen.watermark_text_size) * xLoc;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(FuCore.mContext.getResources().getColor(R.color.watermark_text_color));
        int color = FuCore.mContext.getResources().getColor(R.color.black_forty_percent);
        boolean showMapIcon = false;
        float shadowRadius = res.getDimension(R.dimen.watermark_text_shadow_radius);
        textPaint.setShadowLayer(shadowRadius, 0.0F, 0.0F, color);
        String text = "";
        // Type 3 shows the saved location with a map icon, or the letters CAMERA spaced out on API
        // 24 and above. Type 2 shows today's month and day in Chinese format. Any other type draws
        // an empty string.
        if (3 == info.type) {
            if (!TextUtils.isEmpty(AppConfig.watermarkLocation)) {
                text = AppConfig.watermarkLocation;
                showMapIcon = true;
            } else {
                text = "CAMERA";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textPaint.setLetterSpacing(0.1F);
                }
            }
        } else if (2 == info.type) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日", Locale.CHINA);
            text = dateFormat.format(new Date(System.currentTimeMillis()));
        }

        canvas.save();
        // Rotating about the origin moves the bitmap area out of view, and the translate brings it
        // back. For -270 (a quarter turn clockwise), a local point (x, y) lands at (width - y, x),
        // so the local frame is height wide and width tall.
        canvas.rotate((float) canvasAngle);
        switch (canvasAngle) {
            case -270:
                canvas.translate(0.0F, -((float) bitmap.getWidth()));
                break;
            case -180:
                canvas.translate(-((float) bitmap.getWidth()), -((float) bitmap.getHeight()));
                break;
            case -90:
                canvas.translate(-((float) bitmap.getHeight()), 0.0F);
                break;
            default:
                break;
        }

        float txtMarginDown = res.getDimension(R.dimen.watermark_text_margin_bottom) * xLoc;
        float iconMarginText = res.getDimension(R.dimen.watermark_text_margin_icon) * xLoc;
        float descent = textPaint.getFontMetrics().descent;
        // Paint reports descent as a positive distance below the baseline, so adding it lowers the
        // baseline by the glyph tail.
        float y = realCanvasW - txtMarginDown + descent;
        float minusY;
        if (showMapIcon) {
            float txtMarginStart = res.getDimension(R.dimen.watermark_icon_left_margin) * xLoc;
            float x = txtMarginStart;
            Bitmap iconBmp = BitmapFactory.decodeResource(FuCore.mContext.getResources(), R.drawable.watermark_ic_map_w);
            // The icon's target width is the dimen times xLoc, truncated to whole pixels. Its
            // height is derived from the icon's aspect ratio and is truncated as well.
            float widIconReal = (int) (res.getDimension(R.dimen.watermark_icon_width) * xLoc);
            float ratio = (float) iconBmp.getWidth() / (float) iconBmp.getHeight();
            float heiIconReal = (float) ((int) (widIconReal / ratio));
            Matrix matrix1 = new Matrix();
            float scaleX1 = widIconReal / (float) iconBmp.getWidth();
            float scaleY1 = heiIconReal / (float) iconBmp.getHeight();
            matrix1.setScale(scaleX1, scaleY1);
            Bitmap newIconBmp = Bitmap.createBitmap(iconBmp, 0, 0, iconBmp.getWidth(), iconBmp.getHeight(), matrix1, true);
            iconBmp.recycle();
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            // 223 of 255 draws the map icon at about 87 percent opacity.
            p.setAlpha(223);
            // The icon's top is set one icon height above the text baseline. When it is drawn, it
            // is lowered by half the descent.
            minusY = y - heiIconReal;

            try {
                // Any exception while drawing the icon is swallowed, so the text is still drawn.
                canvas.drawBitmap(newIconBmp, x, minusY + descent / 2.0F, p);
            } catch (Exception ignored) {
            }

            String words = text;
            // Text wider than AppConfig.watermarkTextMaxWidth is cut to the fitting character count minus 3
            // and ends with "...".
            if (textPaint.measureText(text) > AppConfig.watermarkTextMaxWidth) {
                int bp = textPaint.breakText(text, true, AppConfig.watermarkTextMaxWidth, null);
                // If breakText reports that 20 characters fit, the first 17 are kept followed by
                // "...". Math.max stops the end index from going below zero when fewer than 3
                // characters fit.
                words = text.substring(0, Math.max(0, bp - 3)) + "...";
            }

            // The text starts after the icon's scaled width plus the icon-to-text gap.
            canvas.drawText(words, x + iconMarginText + (float) newIconBmp.getWidth(), y, textPaint);
            newIconBmp.recycle();
        } else {
            float textWidth = textPaint.measureText(text, 0, text.length());
            // Centers the text across the logo width. A 300 px logo with 200 px of text starts it
            // at x = 50, and the value goes negative when the text is wider than the logo.
            float xPos = (realLogoWidth - textWidth) / 2.0F;
            // Without the map icon, the descent is added a second time, which lowers the baseline
            // further.
            minusY = y + textPaint.getFontMetrics().descent;
            canvas.drawText(text, xPos, minusY, textPaint);
        }

        canvas.restore();
        return newBmp;
    }

    /**
     * Returns null for a null bitmap or on an IOException. Otherwise it encodes JPEG at quality
     * 100. Flag 0 is Base64.DEFAULT, whose output contains line breaks.
     */
    public static String encodeBase64DataUri(Bitmap bmp) {
        String base64 = null;
        if (bmp != null) {
            ByteArrayOutputStream out = null;

            try {
                out = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray
                // still returns the encoded bytes.
                out.close();
                base64 = "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), 0);
            } catch (IOException ignored) {
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException ignored) {
                    }
                }

            }
        }

        return base64;
    }

    /**
     * With inJustDecodeBounds set, the decoder returns no bitmap and only fills the out fields
     * such as outWidth and outHeight.
     */
    public static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return opts;
    }

    /**
     * The rotated bitmap is sized to the bounds of the turned image, so a 90 degree turn swaps
     * width and height.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate((float) angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Maps EXIF Orientation values 3, 6 and 8 to 180, 90 and 270 degrees. A missing tag (default
     * 1) or any other value, including the mirrored ones, gives 0. An IOException gives -1, which
     * snapToRightAngle treats as 0.
     */
    public static int readPictureDegree(String filePath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt("Orientation", 1);
            switch (orientation) {
                case 1:
                    degree = 0;
                    break;
                case 3:
                    degree = 180;
                    break;
                case 6:
                    degree = 90;
                    break;
                case 8:
                    degree = 270;
            }

            return degree;
        } catch (IOException e) {
            return -1;
        }
    }

    public static boolean saveBitmapToPath(Bitmap bitmap, String path) {
        return saveToFile(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Returns false for a null bitmap or an empty path. It deletes any existing file, creates
     * parent directories and writes the chosen format at quality 90.
     */
    private static boolean saveToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap != null && !TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

            File parentFile = new File(file.getParent());
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);
                bitmap.compress(format, 90, os);
                os.flush();
                Logger.i("BitmapUtils", "已经保存");
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                IoUtils.safeClose(os);
            }
        } else {
            return false;
        }
    }

    /**
     * 从 base64 data URI 获取bitmap
     */
    public static Bitmap decodeBase64(String bitmapString) {
        Bitmap bitmap = null;

        try {
            // Keeps only the text after the first comma, which is the payload of a data URI. Input
            // with no comma, null input or bad base64 throws, the exception is caught and the
            // result is null.
            bitmapString = bitmapString.split(",")[1];
            byte[] decode = Base64.decode(bitmapString, 0);
            bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        } catch (Exception ignored) {
        }

        return bitmap;
    }

    /**
     * 根据屏幕尺寸比例采样解码图片
     */
    public static Bitmap decodeSampledFile(String path) {
        // The size is read without decoding pixels, and then the file is decoded once with the
        // sample size.
        BitmapFactory.Options opts = decodeBounds(path);
        int height = opts.outHeight;
        int width = opts.outWidth;
        int inSampleSize = 1;
        if (height > ScreenInfo.getDisplayMetrics().heightPixels || width > ScreenInfo.getDisplayMetrics().widthPixels) {
            int heightRatio = Math.round((float) height / (float) ScreenInfo.getDisplayMetrics().heightPixels);
            int widthRatio = Math.round((float) width / (float) ScreenInfo.getDisplayMetrics().widthPixels);
            // Takes the smaller rounded ratio, so the less oversized side stays near screen size.
            // A 4000x3000 image on a 1080x1920 screen gives height ratio round(1.56) = 2 and width
            // ratio round(3.70) = 4, so it samples by 2. If one side is under screen size its
            // ratio may round to 0, and a value of 0 or 1 decodes at full size.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, opts);
    }

    public static Bitmap rotateFile(int angle, String path) {
        Matrix matrix = new Matrix();
        matrix.postRotate((float) angle);
        Bitmap bitmap = decodeSampledFile(path);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Crops the bitmap around its center to the aspect ratio of destWidth x destHeight,
     * optionally scaling it to that size. Returns the original bitmap when out of memory.
     */
    public static Bitmap cropToAspect(Bitmap originImg, boolean isScale, int destWidth, int destHeight) {
        if (originImg == null) {
            Logger.e("BitmapUtils", "can't crop a null bitmap");
            return null;
        }

        Bitmap destBitmap = null;
        try {
            int originWidth = originImg.getWidth();
            int originHeight = originImg.getHeight();
            // Comparing cross products tests aspect ratios without division. For 1920x1080 against
            // 16x9, both are 17280, so the same bitmap instance is returned without cropping.
            int widthCross = originWidth * destHeight;
            int heightCross = originHeight * destWidth;
            Logger.d("BitmapUtils", "crop bitmap, not need crop? " + (widthCross == heightCross));
            if (widthCross == heightCross) {
                destBitmap = originImg;
            } else {
                // cropWidth covers sources that are relatively wider than the target, and
                // cropHeight covers those that are relatively taller. cropWidth is checked first.
                boolean cropWidth = originWidth >= destWidth && originHeight <= destHeight
                        || originHeight >= destHeight && originWidth >= destWidth
                        && 1.0D * originHeight / originWidth < 1.0D * destHeight / destWidth
                        || originHeight <= destHeight
                        && 1.0D * originHeight / destHeight < 1.0D * originWidth / destWidth;
                boolean cropHeight = originWidth <= destWidth && originHeight >= destHeight
                        || originHeight >= destHeight && originWidth >= destWidth
                        && 1.0D * originHeight / originWidth > 1.0D * destHeight / destWidth
                        || originWidth <= destWidth && originHeight <= destHeight
                        && 1.0D * originHeight / originWidth > 1.0D * destHeight / destWidth;
                if (cropWidth) {
                    // This is the width that matches the target ratio at full height. A 1000x500
                    // source with a 1x1 target keeps a 500 px wide strip starting at x = 250.
                    int newWidth = heightCross / destHeight;
                    destBitmap = Bitmap.createBitmap(originImg, (originWidth - newWidth) / 2, 0, newWidth, originHeight, null, false);
                } else if (cropHeight) {
                    // This is the height that matches the target ratio at full width, taken from
                    // the vertical center.
                    int newHeight = widthCross / destWidth;
                    destBitmap = Bitmap.createBitmap(originImg, 0, (originHeight - newHeight) / 2, originWidth, newHeight, null, false);
                }
            }

            // Without isScale the crop keeps the source resolution and only the aspect ratio
            // changes.
            if (isScale) {
                destBitmap = Bitmap.createScaledBitmap(destBitmap, destWidth, destHeight, true);
            }

            Logger.d("BitmapUtils", "createScaleBitmap targetWidth: " + destWidth + " targetHeight: " + destHeight);
            return destBitmap;
        } catch (OutOfMemoryError err) {
            // An OutOfMemoryError at any step returns the untouched source, uncropped and
            // unscaled.
            return originImg;
        }
    }

    /**
     * 把实际角度映射为90度的整数倍
     */
    public static int snapToRightAngle(int degree) {
        int targetDegree = 0;
        // 0 to 45 and 315 to 359 map to 0. 46 to 135 map to 90, and 136 to 225 map to 180. -1 maps
        // to 0, and every other value, including other negatives and 360 or more, maps to 270. For
        // example, 45 gives 0, 135 gives 90, 200 gives 180 and 300 gives 270.
        if ((degree < 0 || degree > 45) && (315 > degree || degree >= 360)) {
            if (45 <= degree && degree <= 135) {
                targetDegree = 90;
            } else if (135 <= degree && degree <= 225) {
                targetDegree = 180;
            } else if (degree != -1) {
                targetDegree = 270;
            }
        }

        return targetDegree;
    }
}
