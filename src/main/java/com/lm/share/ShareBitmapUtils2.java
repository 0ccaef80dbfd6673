/*
 * Builds a small share thumbnail from an image file: decodeThumbnail decodes the path, then
 * compressBitmap scales a mutable ARGB_8888 copy to 200 pixels high with the width kept in
 * proportion, compresses it to JPEG with a 30 KB target and decodes those bytes back into a
 * Bitmap.
 */
package com.lm.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.sollanor.fuport.common.bitmap.BitmapUtil;

public final class ShareBitmapUtils2 {

    private static Bitmap compressBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // 拷贝一份, 避免修改加载到内存中的原始Bitmap.
        Bitmap dup = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Example: a source 800 wide and 1000 high gives ratio 5, so the copy becomes 160×200.
        float ratio = bitmap.getHeight() * 1.0f / 200;
        dup = BitmapUtil.scaleBitmap(dup, (int) (bitmap.getWidth() / ratio), 200.0);
        byte[] data = BitmapUtil.compressToSize(dup, Bitmap.CompressFormat.JPEG, 30 * 1024, 0);
        dup = BitmapFactory.decodeByteArray(data, 0, data.length);
        return dup;
    }

    public static Bitmap cachedBitmap;
    public static String cachedText;

    public static Bitmap decodeThumbnail(String tPath) {
        if(TextUtils.isEmpty(tPath)){
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(tPath);
        return compressBitmap(bitmap);
    }
}
