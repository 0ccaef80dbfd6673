package com.lemon.libgraphic.bridging;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapExtractor {
    private int mWidth;
    private int mHeight;

    public static AssetManager sAssetManager;
    private Bitmap mBitmap = null;
    private int[] mPixels = null;
    private int mRotation; // 旋转角度

    public BitmapExtractor(String path) {
        Bitmap bitmap;
        InputStream inputStream = null;
        // Any other path, including one with the sdcard prefix, is opened as a plain file.
        if (path.startsWith(ASSETS_PREFIX)) {
            String asset = path.substring(ASSETS_PREFIX.length());
            if (sAssetManager == null)
                return;
            try {
                inputStream = sAssetManager.open(asset);
            } catch (IOException e) {
                e.printStackTrace();
            }
            bitmap = BitmapFactory.decodeStream(inputStream);
        } else {
            File file = new File(path);
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            mRotation = getRotation(file.getAbsolutePath());
            if (mRotation != 0) {
                //创建操作图片用的矩阵对象
                Matrix matrix = new Matrix();

                //执行图片的旋转动作
                matrix.postRotate(mRotation);

                // Rotating by 90 or 270 swaps the sides, so the size below is read from the
                // rotated bitmap: a 4000x3000 file tagged ROTATE_90 gives 3000x4000.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                bitmap = rotated;
            }
        }

        mBitmap = bitmap;

        if (mBitmap == null)
            return;

        mWidth = mBitmap.getWidth();
        mHeight = mBitmap.getHeight();

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    int getRotation() {
        return 0;
    }

    /**
     * Mirrored orientations, a missing tag and any read failure all give 0 degrees.
     */
    private int getRotation(String path) {
        int rotation = 0;

        try {
            ExifInterface exif = new ExifInterface(path);
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90: rotation = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: rotation = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: rotation = 270; break;
                default: rotation = 0; break;
            }

        } catch (Exception e) {

        }

        return rotation;
    }

    int getWidth() {
        return mWidth;
    }

    int getHeight() {
        return mHeight;
    }

    /**
     * Rows are packed with stride mWidth, so pixel (x, y) is at y * mWidth + x.
     */
    int[] getPixels() {
        if (mPixels == null) {
            mPixels = new int[mWidth * mHeight];
            mBitmap.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        }
        return mPixels;
    }

    Bitmap getBitmap() {
        return mBitmap;
    }


    public static final String ASSETS_PREFIX = "assets://";
    public static final String SDCARD_PREFIX = "sdcard://";

}
