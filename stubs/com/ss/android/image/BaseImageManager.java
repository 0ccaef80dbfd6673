// Stand-in for the ss image loader's BaseImageManager (outside SDK, not served): where images are
// cached on disk (the external cache, else the internal one; the file is named by the key's MD5),
// and round or rounded-corner copies of a bitmap.
package com.ss.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bytedance.common.utility.DigestUtils;

import java.io.File;

public class BaseImageManager {
    private final Context mContext;

    public BaseImageManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public String getImageDir(String key) {
        File dir = mContext.getExternalCacheDir();
        return new File(dir != null ? dir : mContext.getCacheDir(), "images").getAbsolutePath();
    }

    public String getInternalImageDir(String key) {
        return new File(mContext.getCacheDir(), "images").getAbsolutePath();
    }

    public String getImageName(String key) {
        return DigestUtils.md5Hex(key);
    }

    public String getImagePath(String key) {
        return new File(getImageDir(key), getImageName(key)).getAbsolutePath();
    }

    public String getInternalImagePath(String key) {
        return new File(getInternalImageDir(key), getImageName(key)).getAbsolutePath();
    }

    /** The centre square of the bitmap, scaled to a circle of the given radius. */
    public static Bitmap makeCircularBitmap(Bitmap src, int radius) {
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
        return makeRoundedBitmap(Bitmap.createScaledBitmap(square, radius * 2, radius * 2, true), radius);
    }

    public static Bitmap makeRoundedBitmap(Bitmap src, int radius) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return out;
    }
}
