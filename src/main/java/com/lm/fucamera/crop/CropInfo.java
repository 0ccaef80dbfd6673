/*
 * Holds a crop in unit coordinates, produced by Builder from a view rectangle and an image
 * rectangle inside it. build turns the pixel rects into fractions of the view and snaps values
 * near an edge to 0 or 1. It then picks a display rectangle: the crop itself, or for mirrored
 * input an aspect-fitted band centred in the unit square. The callback is held only weakly.
 */
package com.lm.fucamera.crop;

import android.graphics.RectF;

import java.lang.ref.WeakReference;

public final class CropInfo {
    protected float[] params;
    protected RectF cropRect;
    protected RectF displayRect;
    protected boolean mirrored;
    protected WeakReference<CropCallback> callback;

    private CropInfo() {

    }

    public final float[] getParams() {
        return params;
    }

    public final RectF getCropRect() {
        return cropRect;
    }

    public final RectF getDisplayRect() {
        return displayRect;
    }

    /**
     * True only when both rects are exactly the unit square; RectF.equals has no tolerance, so
     * build's edge snapping is what lets near-full crops count.
     */
    public final boolean isIdentity() {
        RectF identity = new RectF(0, 0, 1, 1);
        return cropRect.equals(identity) && displayRect.equals(identity);
    }

    public final CropCallback getCallback() {
        return callback.get();
    }

    public static final class Builder {
        protected float[] params;
        protected RectF viewRect;
        protected RectF imageRect;
        protected boolean mirrored;
        protected CropCallback callback;

        public Builder() {
            params = new float[]{0, 0, 0, 0};
            viewRect = new RectF(0, 0, 1, 1);
            imageRect = new RectF(0, 0, 1, 1);
            mirrored = false;
            callback = null;
        }

        /**
         * Writes into the params array in place, and build hands that same array to each CropInfo,
         * so already built infos change too.
         */
        public final Builder withDefaults() {
            params[0] = 1f;
            params[1] = 1f;
            params[2] = 1f;
            params[3] = 0f;
            return this;
        }

        /**
         * Keeps the previous pair unless both lefts and tops are non-negative and viewRect
         * contains imageRect; a rejected pair is dropped silently.
         */
        public final Builder setRects(RectF viewRect, RectF imageRect) {
            if (viewRect.left < 0 || viewRect.top < 0 || imageRect.left < 0 || imageRect.top < 0) {
                return this;
            }
            if (viewRect.contains(imageRect)) {
                this.viewRect = viewRect;
                this.imageRect = imageRect;
            }
            return this;
        }

        public final Builder setMirrored(boolean mirrored) {
            this.mirrored = mirrored;
            return this;
        }

        public final Builder setCallback(CropCallback callback) {
            this.callback = callback;
            return this;
        }

        public final CropInfo build() {
            CropInfo info = new CropInfo();
            info.params = params;
            info.mirrored = mirrored;
            if (viewRect.equals(imageRect)) {
                info.cropRect = new RectF(0, 0, 1, 1);
                info.displayRect = new RectF(0, 0, 1, 1);
            } else {
                // Image edges are offset by the view origin and divided by the view size. For example, view 0,0,100,200
                // with image 10,20,60,120 gives crop 0.1,0.1,0.6,0.6.
                float cw = viewRect.width();
                float ch = viewRect.height();
                info.cropRect = new RectF((imageRect.left - viewRect.left) / cw, (imageRect.top - viewRect.top) / ch,
                        (imageRect.right - viewRect.left) / cw, (imageRect.bottom - viewRect.top) / ch);
                RectF rect = info.cropRect;
                // Values under 0.0001 become 0, and a right or bottom within 0.0001 of 1 becomes
                // 1.
                if (rect.left < 0.0001f) {
                    rect.left = 0f;
                }
                if (rect.top < 0.0001f) {
                    rect.top = 0f;
                }
                if (Math.abs(1f - rect.right) < 0.0001f) {
                    rect.right = 1f;
                }
                if (Math.abs(1f - rect.bottom) < 0.0001f) {
                    rect.bottom = 1f;
                }
                boolean same = rect.left == 0 && rect.top == 0 && rect.right == 1 && rect.bottom == 1;
                if (same) {
                    info.displayRect = new RectF(0, 0, 1, 1);
                } else {
                    if (info.mirrored) {
                        // The mirrored display ignores the crop position and fits the image aspect
                        // ni into the view aspect nv, centred.
                        float ni = imageRect.width() / imageRect.height();
                        float nv = cw / ch;
                        if (Math.abs(ni - nv) < 0.0001f) {
                            info.displayRect = new RectF(0, 0, 1, 1);
                        } else if (ni > nv) {
                            info.displayRect = new RectF(0, 0, 1, 1);
                            float _h = (ch - cw / ni) / 2f / ch;
                            info.displayRect.top += _h;
                            info.displayRect.bottom -= _h;
                        } else {
                            info.displayRect = new RectF(0, 0, 1, 1);
                            float _w = (cw - ch * ni) / 2f / cw;
                            info.displayRect.left += _w;
                            info.displayRect.right -= _w;
                        }
                    } else {
                        info.displayRect = new RectF(rect);
                    }
                }
            }
            // A null callback still gets a reference, whose get returns null.
            info.callback = new WeakReference<>(callback);
            return info;
        }
    }
}
