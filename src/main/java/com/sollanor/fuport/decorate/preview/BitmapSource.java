/*
 * Supplies bitmaps asynchronously through an Observable returned by capture.
 */
package com.sollanor.fuport.decorate.preview;

import android.graphics.Bitmap;

import io.reactivex.Observable;

public interface BitmapSource {
    Observable<Bitmap> capture();
}
