/*
 * Overlays a watermark on each frame as a GPU filter: the fragment shader blends a second texture
 * over the input inside a rectangle given by a normalized center and size. When the output size
 * becomes known, onOutputSizeChanged picks a bitmap (one already held, a local resource, one
 * loaded from a URL, or a placeholder). For the first three, drawWatermark scales and rotates it
 * for the chosen corner, draws optional caption text, uploads it to textureId and sets
 * watermarkScale and watermarkCenter. setUniforms feeds that texture and both points to the shader
 * on every draw, and onDestroy frees the texture.
 */
package com.sollanor.fuport.common.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sollanor.fuport.common.R;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.utlis.WatermarkInfo;
import com.sollanor.fuport.common.utlis.AppConfig;
import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;
import com.lm.components.imagecache.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class AudioMixConfig extends GPUImageFilter {

    /**
     * GL name of the watermark texture; -1 means none has been uploaded yet or it was deleted.
     */
    int textureId = -1;

    /**
     * Picks placement and rotation in drawWatermark: 0 to 3 each name a corner and a turn, and any
     * other value moves and turns nothing.
     */
    private int corner;
    /**
     * Key into AppConfig.watermarkInfos that chooses which watermark to load.
     */
    private int itemId;

    //bitmap的宽高
    private Point imageSize;
    private boolean flip;

    //"0.0~1.0"
    private PointF watermarkScale;
    /**
     * Center of the watermark rectangle in the same normalized coordinates, passed to the shader
     * as target.
     */
    private PointF watermarkCenter;

    /**
     * When non-null, onOutputSizeChanged draws this bitmap directly and skips the AppConfig
     * lookup.
     */
    private Bitmap watermarkBitmap;
    /**
     * Sent to the shader as showWaterMark; false leaves every frame unchanged.
     */
    private boolean showWatermark = true;

    /**
     * Uniform locations filled by initLocations once the program exists; setUniforms writes
     * through them.
     */
    private int maskLocation;
    private int resizeLocation;
    private int targetLocation;
    private int showWaterMarkLocation;
    /**
     * Captured once; its width is the baseline for scaling the watermark to the output width.
     */
    private DisplayMetrics mDisplayMetrics;

    //底部和贴图底部的距离
    private float bottomMargin = FuCore.mContext.getResources().getDimension(R.dimen.watermark_text_margin_bottom);
    /**
     * Caption size in pixels before it is multiplied by the output-to-screen scale.
     */
    private float mTextSize = FuCore.mContext.getResources().getDimension(R.dimen.watermark_text_size);


    public AudioMixConfig(int itemId, int corner) {

        // The vertex shader passes positions and coordinates through. For a pixel inside the
        // rectangle, which excludes its low edges and includes its high ones, the fragment shader
        // maps it to 0..1 watermark coordinates with y flipped and cuts the watermark alpha to
        // 80%. It then blends the watermark over the frame as wm + frame * frame.a * (1 - wm.a).
        // Example: resize.x 0.2 and target.x 0.5 give the span 0.4 to 0.6, and a pixel at x 0.45
        // samples x_coord 0.25.
        super("" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "" +
                "precision highp float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "\n" +
                "uniform vec2 resize;\n" +
                "uniform vec2 target;\n" +
                "uniform int needFlip;\n" +
                "uniform int showWaterMark;\n" +
                "\n" +
                "vec4 blendNormal(vec4 c1, vec4 c2) {\n" +
                "    vec4 outputColor;\n" +
                "    outputColor.r = c1.r + c2.r * c2.a * (1.0 - c1.a);\n" +
                "    outputColor.g = c1.g + c2.g * c2.a * (1.0 - c1.a);\n" +
                "    outputColor.b = c1.b + c2.b * c2.a * (1.0 - c1.a);\n" +
                "    outputColor.a = c1.a + c2.a * (1.0 - c1.a);\n" +
                "    return outputColor;\n" +
                "}\n" +
                "\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
                "    if (showWaterMark > 0 && textureCoordinate.x <= (target.x + resize.x * 0.5) && textureCoordinate.x > (target.x - resize.x * 0.5) &&\n" +
                "        textureCoordinate.y <= (target.y + resize.y * 0.5) && textureCoordinate.y > (target.y - resize.y * 0.5)) {\n" +
                "        float x_coord = (textureCoordinate.x - target.x + resize.x * 0.5) / resize.x;\n" +
                "        float y_coord = 1.0 - (textureCoordinate.y - target.y + resize.y * 0.5) / resize.y;\n" +
                "        vec2 coordUse = vec2( x_coord, y_coord);\n" +
                "        vec4 pickSample = texture2D(inputImageTexture2, coordUse);\n" +
                "        pickSample.a = pickSample.a * 0.8;\n" +
                "        gl_FragColor = blendNormal(pickSample, gl_FragColor);\n" +
                "   }\n" +
                "}\n");
        // Until drawWatermark runs, these defaults make the rectangle cover the whole frame, so
        // the placeholder path stretches its texture over the entire output.
        this.watermarkScale = new PointF(1.0f, 1.0f);
        this.watermarkCenter = new PointF(0.5f, 0.5f);

        this.itemId = itemId;
        this.corner = corner;
        mDisplayMetrics = FuCore.mContext.getResources().getDisplayMetrics();
    }

    @Override
    public final void initLocations() {
        super.initLocations();
        this.maskLocation = GLES20.glGetUniformLocation(this.programId, "inputImageTexture2");
        this.resizeLocation = GLES20.glGetUniformLocation(this.programId, "resize");
        this.targetLocation = GLES20.glGetUniformLocation(this.programId, "target");
        this.showWaterMarkLocation = GLES20.glGetUniformLocation(this.programId, "showWaterMark");
    }

    @Override
    public final void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        // A zero or negative size would divide by zero when scaling, so nothing is built then.
        if (width > 0 && height > 0) {
            Bitmap b0;
            WatermarkInfo watermarkInfo = null;
            if (this.watermarkBitmap != null) {
                b0 = this.watermarkBitmap;
            } else {
                if (AppConfig.hasWatermarkList()) {
                    watermarkInfo = AppConfig.watermarkInfos.get(itemId);
                    if (watermarkInfo.localRes) {
                        // The decoded resource is copied into a mutable ARGB_8888 bitmap.
                        b0 = BitmapFactory.decodeResource(FilterCore.instance.mContext.getResources(), watermarkInfo.markRes)
                                .copy(Bitmap.Config.ARGB_8888, true);
                    } else {
                        b0 = null;
                    }
                } else {
                    b0 = null;
                }
            }
            if (b0 != null) {
                this.drawWatermark(b0);
            } else if (watermarkInfo != null && !TextUtils.isEmpty(watermarkInfo.markUrl)) {
                // The load finishes later, so the texture is replaced only when a callback fires;
                // until then any earlier texture stays bound.
                ImageLoader.loadImage(FuCore.mContext, watermarkInfo.markUrl, new ImageLoader.LoadCallback() {

                    @Override
                    public final void onLoadFailed() {
                        // On failure the placeholder is uploaded and the rectangle is left as it
                        // was.
                        textureId = TextureBinder.loadTexture(placeholderBitmap, textureId);
                    }

                    @Override
                    public final void onBitmapLoaded(@NotNull String httpUrl, @NotNull Bitmap bitmap) {
                        drawWatermark(bitmap);
                    }
                });
            } else {
                this.textureId = TextureBinder.loadTexture(placeholderBitmap, this.textureId);
            }
        }
    }

    /**
     * Sizes the watermark relative to the output, records its normalized size and center, rotates
     * it for the corner, draws the caption on it, then uploads it. Example: output width 720 on a
     * 1080-pixel-wide screen gives scale 0.667. A 150-pixel icon width becomes 100, and a 300x150
     * bitmap then gets height 50.
     */
    final void drawWatermark(Bitmap markBitmap) {
        float scale = outputWidth / (float) mDisplayMetrics.widthPixels;
        int width;
        int height;
        float offsetH = 0.0f, offsetV = 0.0f;
        //水印大小矫正
        if (imageSize == null) {
            width = (int) (FuCore.mContext.getResources().getDimension(R.dimen.watermark_faceu_icon_width) * scale);
            // Height keeps the bitmap's aspect ratio using integer division, so it truncates.
            height = width * markBitmap.getHeight() / markBitmap.getWidth();
            if (1 == corner || 3 == corner) {
                watermarkScale.x = (width * 1.0f) / outputWidth;
                watermarkScale.y = (height * 1.0f) / outputHeight;
            } else {
                // Corners 0 and 2 turn the bitmap a quarter, so the normalized width comes from
                // height and vice versa.
                watermarkScale.x = (height * 1.0f) / outputWidth;
                watermarkScale.y = (width * 1.0f) / outputHeight;
            }

            // With flip set, the offsets push the rectangle to the far side of each axis;
            // otherwise they are zero. They stay zero in the imageSize branch.
            if (flip) {
                offsetH = 1.0f - 0.0f / outputWidth - watermarkScale.x;
                offsetV = 1.0f - 0.0f / outputHeight - watermarkScale.y;
            } else {
                offsetH = 0.0f / outputWidth;
                offsetV = 0.0f / outputHeight;
            }
        } else {
            width = (int) (markBitmap.getWidth() * scale);
            height = width * markBitmap.getHeight() / markBitmap.getWidth();
            if (1 == corner || 3 == corner) {
                watermarkScale.x = (width * 1.0f) / outputWidth;
                watermarkScale.y = (height * 1.0f) / outputHeight;
            } else {
                watermarkScale.x = (height * 1.0f) / outputWidth;
                watermarkScale.y = (width * 1.0f) / outputHeight;
            }
        }

        final Matrix matrix = new Matrix();
        final float fNewX = width;
        final float fNewY = height;
        // Scaling comes first and the rotation is post-concatenated, so the turn applies to the
        // already resized bitmap.
        matrix.setScale(fNewX / markBitmap.getWidth(), fNewY / markBitmap.getHeight());

        int rotateAngle = 0;
        switch (corner) {
            case 0:
                // Each case centers the rectangle half its size in from two edges, plus the
                // offset, and picks the turn that corner needs.
                watermarkCenter.x = watermarkScale.x / 2 + offsetH;
                watermarkCenter.y = 1.0f - watermarkScale.y / 2 - offsetV;
                rotateAngle = -270;
                matrix.postRotate(rotateAngle);
                break;
            case 1:
                watermarkCenter.x = watermarkScale.x / 2 + offsetH;
                watermarkCenter.y = watermarkScale.y / 2 + offsetV;
                rotateAngle = 0;
                matrix.postRotate(rotateAngle);
                break;
            case 2:
                watermarkCenter.x = 1.0f - watermarkScale.x / 2 - offsetH;
                watermarkCenter.y = watermarkScale.y / 2 + offsetV;
                rotateAngle = -90;
                matrix.postRotate(rotateAngle);
                break;
            case 3:
                watermarkCenter.x = 1.0f - watermarkScale.x / 2 - offsetH;
                watermarkCenter.y = 1.0f - watermarkScale.y / 2 - offsetV;
                rotateAngle = -180;
                matrix.postRotate(rotateAngle);
                break;
        }

        Bitmap bitmap = Bitmap.createBitmap(markBitmap, 0, 0, markBitmap.getWidth(),
                markBitmap.getHeight(), matrix, true);

        // The caption follows the selected watermark id, not itemId: type 3 draws a fixed word,
        // type 2 draws today's month and day, and other types draw no text.
        WatermarkInfo watermarkInfo = AppConfig.watermarkInfos.get(AppConfig.selectedWatermarkId);
        int watermarkType = watermarkInfo.type;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(mTextSize * scale);
        textPaint.setColor(FuCore.mContext.getResources().getColor(R.color.watermark_text_color));
        textPaint.setFakeBoldText(true);
        int shadowColor = FuCore.mContext.getResources().getColor(R.color.black_forty_percent);
        textPaint.setShadowLayer(FuCore.mContext.getResources().getDimension(R.dimen.watermark_text_shadow_radius), 0.0f, 0.0f, shadowColor);

        // A quarter turn swaps the bitmap's sides, so the text frame uses the unrotated sizes.
        boolean quarterTurn = rotateAngle == -270 || rotateAngle == -90;
        int frameWidth = quarterTurn ? bitmap.getHeight() : bitmap.getWidth();
        int frameHeight = quarterTurn ? bitmap.getWidth() : bitmap.getHeight();
        // The baseline sits bottomMargin, scaled, above the bottom of the unrotated frame, moved
        // down by one descent.
        float baseY = frameHeight - bottomMargin * scale + textPaint.getFontMetrics().descent;
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        // The canvas turns by the same angle, and each translate moves the unrotated frame back
        // onto the bitmap. For -270, a frame point (x, y) lands at (width - y, x), so the caption
        // turns with the image.
        canvas.rotate(rotateAngle);
        switch (rotateAngle) {
            case -270:
                canvas.translate(0, -bitmap.getWidth());
                break;
            case -180:
                canvas.translate(-bitmap.getWidth(), -bitmap.getHeight());
                break;
            case -90:
                canvas.translate(-bitmap.getHeight(), 0);
                break;
        }

        if (watermarkType == 3) {
            String watermarkText = "CAMERA";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textPaint.setLetterSpacing(0.1f);
            }
            // Centers the text horizontally in the unrotated frame using its measured width.
            float baseX = (frameWidth - textPaint.measureText(watermarkText, 0, watermarkText.length())) / 2;
            canvas.drawText(watermarkText, baseX, baseY, textPaint);
        } else if (watermarkType == 2) {
            String watermarkText = new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date(System.currentTimeMillis()));
            float baseX = (frameWidth - textPaint.measureText(watermarkText, 0, watermarkText.length())) / 2;
            float textHeifht = textPaint.getFontMetrics().descent;
            // The date is placed one more descent lower than the base line.
            canvas.drawText(watermarkText, baseX, baseY + textHeifht, textPaint);
        }

        canvas.restore();
        // Once uploaded, the CPU-side bitmap is recycled, since drawing reads only the texture.
        this.textureId = TextureBinder.loadTexture(bitmap, this.textureId);
        bitmap.recycle();
    }

    @Override
    public final void setUniforms(int textureId) {
        super.setUniforms(textureId);

        int maskLocation = this.maskLocation;
        int textureId_ = this.textureId;
        // The watermark is bound to unit 3, and the sampler is told to read unit 3 so the two
        // match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId_);
        GLES20.glUniform1i(maskLocation, 3);
        // The normalized size and center feed the shader's rectangle test on every draw.
        setVec2PointUniform(resizeLocation, watermarkScale);
        setVec2PointUniform(targetLocation, watermarkCenter);
        GLES20.glUniform1i(showWaterMarkLocation, this.showWatermark ? 1 : 0);

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Deletes only a real texture; resetting to -1 makes a second destroy a no-op.
        if (-1 != this.textureId) {
            int[] textureArr = new int[1];
            textureArr[0] = this.textureId;
            GLES20.glDeleteTextures(1, textureArr, 0);
        }
        this.textureId = -1;
    }

}
