/*
 * Draws its image as a center-cropped circle with an optional ring border. Every image setter
 * turns its input into a bitmap in mBitmap and calls setup. setup builds a clamped BitmapShader,
 * sizes the image circle and the border ring from the view size and border width, and fits the
 * shader matrix. onDraw then only paints two circles about the view center. setup waits for the
 * constructor to finish through the ready and pendingSetup flags, and runs again on every size
 * change and border width change.
 */
package com.sollanor.fuport.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.sollanor.fuport.uimodule.R;

public class CircleImageView extends AppCompatImageView {
    /**
     * Only this scale type is accepted, and updateShaderMatrix center-crops whatever is set.
     */
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;//统一设置为center_crop
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;//统一设置为argb_8888
    /**
     * imageRect is the area inside the border; borderRect spans the whole view.
     */
    protected final RectF imageRect = new RectF();
    protected final RectF borderRect = new RectF();
    protected final Paint bitmapPaint = new Paint();
    protected final Paint borderPaint = new Paint();
    protected int borderWidth = 0;
    private float imageRadius;
    private float borderRadius;
    private Bitmap mBitmap;
    private BitmapShader mBitmapShader;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private final Matrix mShaderMatrix = new Matrix();
    /**
     * ready has no initializer, so it is still false while the superclass constructor runs. A
     * setImage override called then stores mBitmap, but setup only sets pendingSetup, because the
     * final rects and paints of this class are not yet assigned. Each constructor then sets ready
     * and runs the pending setup.
     */
    private boolean ready;
    private boolean pendingSetup;
    private int borderColor = 0;

    public CircleImageView(final Context context) {
        super(context);
        // Calls the superclass setter directly, since the override here accepts nothing but
        // CENTER_CROP and throws otherwise.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        ready = true;
        if (pendingSetup) {
            setup();
            pendingSetup = false;
        }
    }

    public CircleImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(DEFAULT_SCALE_TYPE);
        // border_width and border_color default to 0, and a color of 0 is fully transparent.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle,
                0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_border_color, 0);
        a.recycle();
        ready = true;
        if (pendingSetup) {
            setup();
            pendingSetup = false;
        }

    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setScaleType(final ScaleType scaleType) {
        // Setting CENTER_CROP does nothing; any other type throws.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(
                    String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        borderPaint.setAntiAlias(true);
        borderPaint.setFilterBitmap(true);

        // The image circle is filled by the shader, whose matrix already places the cropped bitmap
        // inside imageRect; the border is a stroke centered on borderRadius and drawn on top.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, bitmapPaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radii depend on the measured size, which is 0 before the first layout, so they are
        // recomputed here.
        setup();
    }

    // 为自定义属性提供getter和setter来进行初始化操作
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Only the paint color changes, so a redraw suffices without recomputing geometry.
     */
    public void setBorderColor(final int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * The width changes the radii and the shader offset, so setup runs again.
     */
    public void setBorderWidth(final int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        setup();
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        super.setImageBitmap(bm);
        mBitmap = bm;
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mBitmap = drawableToBitmap(drawable);
        setup();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mBitmap = drawableToBitmap(getDrawable());
        setup();
    }

    /**
     * A BitmapDrawable's own bitmap is returned without copying. A ColorDrawable, or a drawable
     * without an intrinsic size, is rendered into 1x1 pixels, and any other drawable at its
     * intrinsic size. Running out of memory yields null.
     */
    private static Bitmap drawableToBitmap(final Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                    || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        BITMAP_CONFIG);
            }

            final Canvas canvas = new Canvas(bitmap);
            // Adds anti-aliasing and bitmap filtering to every paint drawn on this canvas.
            canvas.setDrawFilter(
                    new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // Stretches the drawable over the whole bitmap, so a ColorDrawable fills its single
            // pixel.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (final OutOfMemoryError e) {
            return null;
        }
    }

    private void setup() {
        if (!ready) {
            pendingSetup = true;
            return;
        }

        // With no bitmap, the previous shader and radii stay as they were.
        if (mBitmap == null) {
            return;
        }

        mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(mBitmapShader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        mBitmapHeight = mBitmap.getHeight();
        mBitmapWidth = mBitmap.getWidth();

        borderRect.set(0, 0, getWidth(), getHeight());
        // The stroke is centered on its radius, so subtracting the border width keeps the outer
        // edge at half the shorter side. Example: a 100x100 view with border 4 gives radius 48,
        // and the stroke covers 46 to 50.
        borderRadius = Math.min((borderRect.height() - borderWidth) / 2, (borderRect.width() - borderWidth) / 2);

        // Insets the image by the border on each side; in the same example imageRect spans 4 to 96
        // with radius 46, meeting the stroke's inner edge.
        imageRect.set(borderWidth, borderWidth, borderRect.width() - borderWidth, borderRect.height() - borderWidth);
        imageRadius = Math.min(imageRect.height() / 2, imageRect.width() / 2);

        updateShaderMatrix();
        invalidate();
    }

    private void updateShaderMatrix() {
        mShaderMatrix.set(null);

        float scale;
        float dx = 0;
        float dy = 0;

        // Compares aspect ratios by cross-multiplying. A relatively wider bitmap is scaled to the
        // rect height and centered horizontally; otherwise it is scaled to the width and centered
        // vertically. Example: a 200x100 bitmap in a 92x92 rect scales by 0.92 to 184 wide, so dx
        // is -46.
        if (mBitmapWidth * imageRect.height() > imageRect.width() * mBitmapHeight) {
            scale = imageRect.height() / (float) mBitmapHeight;
            dx = (imageRect.width() - mBitmapWidth * scale) * 0.5f;
        } else {
            scale = imageRect.width() / (float) mBitmapWidth;
            dy = (imageRect.height() - mBitmapHeight * scale) * 0.5f;
        }

        mShaderMatrix.setScale(scale, scale);
        // Offsets are rounded by adding 0.5 and truncating, then shifted by the border width
        // because imageRect starts there; dx of -46 becomes -45 + 4 = -41.
        mShaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        mBitmapShader.setLocalMatrix(mShaderMatrix);
    }

}
