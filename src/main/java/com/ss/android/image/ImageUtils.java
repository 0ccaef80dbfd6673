/*
 * Static helpers that load local image files as size-limited bitmaps, plus a URL prefix test and a
 * timestamped output path. compressImage first reads only the file's dimensions and picks a target
 * size from the requested box. It then decodes a subsampled copy using calculateInSampleSize,
 * scales it onto a new ARGB_8888 bitmap of exactly that size, and applies any EXIF rotation.
 * getCompressedSquareBitmap calls compressImage and then crops the centre square. Allocation
 * failures come back as null instead of an OutOfMemoryError.
 */
package com.ss.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class ImageUtils {
    public static boolean isUrl(String str) {
        if (str != null) {
            str = str.toLowerCase();
        }
        return str != null && (str.startsWith("http://") || str.startsWith("https://"));
    }

    public static Bitmap compressImage(String imageFilePath, float outputWidth, float outputHeight, boolean cutIfNeedNetPort) {
        return compressImage(imageFilePath, outputWidth, outputHeight, cutIfNeedNetPort, false);
    }

    /**
     * With cutIfNeedNetPort false the image is fitted inside outputWidth x outputHeight; with it
     * true it is scaled to cover the box, so one side can exceed it. An image already within the
     * box on both sides keeps its own size. Example: a 1000x2000 file and a 500x500 box give
     * 250x500 when fitting and 500x1000 when covering.
     */
    public static Bitmap compressImage(String imageFilePath, float outputWidth, float outputHeight, boolean cutIfNeedNetPort, boolean adjustOff) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight; an undecodable file leaves them
        // non-positive and the method returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilePath, options);
        int inputHeight = options.outHeight;
        int inputWidth = options.outWidth;
        if (inputHeight > 0 && inputWidth > 0) {
            int finalWidth = inputWidth;
            int finalHeight = inputHeight;

            float ir = (float) inputWidth / (float) inputHeight;
            float or = outputWidth / outputHeight;
            if (!cutIfNeedNetPort) {
                if (inputHeight > outputHeight || inputWidth > outputWidth) {
                    if (ir < or) {
                        finalWidth = (int) (outputHeight / inputHeight * inputWidth);
                        finalHeight = (int) outputHeight;
                    } else if (ir > or) {
                        finalHeight = (int) (outputWidth / inputWidth * inputHeight);
                        finalWidth = (int) outputWidth;
                    } else {
                        finalHeight = (int) outputHeight;
                        finalWidth = (int) outputWidth;
                    }
                }
            } else if (inputHeight > outputHeight || inputWidth > outputWidth) {
                if (ir < or) {
                    finalHeight = (int) (outputWidth / inputWidth * inputHeight);
                    finalWidth = (int) outputWidth;
                } else if (ir > or) {
                    finalWidth = (int) (outputHeight / inputHeight * inputWidth);
                    finalHeight = (int) outputHeight;
                } else {
                    finalHeight = (int) outputHeight;
                    finalWidth = (int) outputWidth;
                }
            }

            if (finalHeight > 0 && finalWidth > 0) {
                // Subsampling during the decode avoids holding full-resolution pixels; the exact
                // target size is reached later by the matrix.
                options.inSampleSize = calculateInSampleSize(options, finalWidth, finalHeight);
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inTempStorage = new byte[16 * 1024];
                Bitmap scaledUserBitmap;
                try {
                    scaledUserBitmap = BitmapFactory.decodeFile(imageFilePath, options);
                } catch (OutOfMemoryError e) {
                    return null;
                }

                // After the real decode, outWidth and outHeight hold the subsampled size, so these
                // ratios scale that bitmap to exactly finalWidth x finalHeight.
                float ratioX = (float) finalWidth / (float) options.outWidth;
                float ratioY = (float) finalHeight / (float) options.outHeight;
                float middleX = finalWidth / 2.0F;
                float middleY = finalHeight / 2.0F;

                Matrix scaleMatrix = new Matrix();

                // Adds half a pixel to the target before dividing, which slightly enlarges the
                // scale.
                if (adjustOff) {
                    ratioX = (finalWidth + 0.5F) / (float) options.outWidth;
                    ratioY = (finalHeight + 0.5F) / (float) options.outHeight;
                }
                scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

                Bitmap background;
                try {
                    background = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    return null;
                }
                Canvas canvas = new Canvas(background);
                canvas.setMatrix(scaleMatrix);
                // The decoded bitmap is centred on the canvas midpoint and the matrix scales about
                // that same point, so the result stays centred and fills the target size.
                canvas.drawBitmap(scaledUserBitmap, middleX - scaledUserBitmap.getWidth() / 2, middleY - scaledUserBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

                scaledUserBitmap.recycle();

                try {
                    ExifInterface exif = new ExifInterface(imageFilePath);
                    // A missing orientation tag reads as 0 and leaves the identity matrix, so
                    // createBitmap below returns the image unrotated.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

                    Matrix matrix = new Matrix();
                    if (orientation == 6) {
                        matrix.postRotate(90);
                    } else if (orientation == 3) {
                        matrix.postRotate(180);
                    } else if (orientation == 8) {
                        matrix.postRotate(270);
                    }
                    // For 90 and 270 degrees the returned bitmap's width and height are swapped
                    // relative to finalWidth x finalHeight.
                    background = Bitmap.createBitmap(background, 0, 0, background.getWidth(), background.getHeight(),
                            matrix, true); // rotating bitmap
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return background;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static Bitmap getCompressedSquareBitmap(String imageFilePath, float outputWidth, float outputHeight) {
        return getCompressedSquareBitmap(imageFilePath, outputWidth, outputHeight, false);
    }

    /**
     * Fits the image inside the box, then crops the centred square whose side is the shorter
     * dimension; for example, a 250x500 result becomes a 250x250 crop starting at y=125.
     */
    public static Bitmap getCompressedSquareBitmap(String imageFilePath, float outputWidth, float outputHeight, boolean adjustOff) {
        Bitmap compressedBitmap = compressImage(imageFilePath, outputWidth, outputHeight, false, adjustOff);
        if (compressedBitmap == null) {
            return null;
        } else {
            int square;
            if (compressedBitmap.getHeight() > compressedBitmap.getWidth()) {
                square = compressedBitmap.getWidth();
            } else {
                square = compressedBitmap.getHeight();
            }

            int cutX = (compressedBitmap.getWidth() - square) / 2;
            int cutY = (compressedBitmap.getHeight() - square) / 2;
            try {
                compressedBitmap = Bitmap.createBitmap(compressedBitmap, cutX, cutY, square, square);
            } catch (OutOfMemoryError e) {
                return null;
            }
            return compressedBitmap;
        }
    }

    /**
     * Starts from the smaller of the rounded height and width ratios, then raises the sample size
     * by one until the sampled pixel count is at most twice reqWidth*reqHeight. Example: 4000x1000
     * with 500x500 requested gives min(2, 8)=2; 4,000,000/4 exceeds the 500,000 cap, but
     * 4,000,000/9 does not, so the result is 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ration of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose lowest sample size
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // High performance resize:
        // Increase sampleSize by one until the sampled pixel count is within the cap
        final float totalPixels = width * height;

        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Makes sure MyFolder/Images exists under external storage and returns a .jpg path there named
     * by the current time in milliseconds; the file itself is not created.
     */
    public static String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
    }
}
