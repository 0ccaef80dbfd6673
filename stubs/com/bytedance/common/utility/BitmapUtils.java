// Stand-in for the vendor common-utility BitmapUtils: decodes an image file subsampled by powers
// of two so that it fits the given bounds (a bound of 0 or less leaves that side free).
package com.bytedance.common.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap getBitmapFromSD(String path, int maxWidth, int maxHeight) {
        return getBitmapFromSD(path, maxWidth, maxHeight, null);
    }

    public static Bitmap getBitmapFromSD(String path, int maxWidth, int maxHeight, Bitmap.Config config) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while ((maxWidth > 0 && bounds.outWidth / (sample * 2) >= maxWidth)
                || (maxHeight > 0 && bounds.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = config != null ? config : Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getBitmapFromSD(String path, int maxWidth, boolean needAlpha) {
        return getBitmapFromSD(path, maxWidth, 0, needAlpha ? Bitmap.Config.ARGB_8888 : null);
    }

    public static Bitmap loadBitmap(int maxWidth, String path, boolean needAlpha) {
        return getBitmapFromSD(path, maxWidth, needAlpha);
    }
}
