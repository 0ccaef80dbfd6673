/*
 * Describes an image file by its path and reads its orientation and pixel size lazily, caching
 * each after the first lookup. Width and height come from a single bounds-only decode, so
 * whichever getter runs first fills both fields.
 */
package com.sollanor.fuport.decorate.preview;

import android.graphics.BitmapFactory;

import com.lm.components.utils.DirUtils;

public final class ImageFile {
    public String path;
    int height;
    int orientation = -100;
    int width;

    public ImageFile(String path) {
        this.path = path;
    }

    public final int getOrientation() {
        // -100 marks an orientation that has not been read yet
        if (this.orientation == -100) {
            this.orientation = DirUtils.getImageOrientation(this.path);
        }
        return this.orientation;
    }

    public final int getHeight() {
        // Zero means the size has not been read yet; the check is repeated independently in
        // getWidth.
        if (this.height == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeFile fill outWidth and outHeight without allocating
            // any pixel memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(this.path, options);
            this.width = options.outWidth;
            this.height = options.outHeight;
        }
        return this.height;
    }

    public final int getWidth() {
        if (this.width == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(this.path, options);
            this.width = options.outWidth;
            this.height = options.outHeight;
        }
        return this.width;
    }
}
