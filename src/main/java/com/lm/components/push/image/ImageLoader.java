/*
 * Holds only BitmapCallback, which MessageNotifier uses to deliver a downloaded bitmap that may be
 * null.
 */
package com.lm.components.push.image;

import android.graphics.Bitmap;

public final class ImageLoader {
  public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
  }

}
