/*
 * Image view that, after drawing its image, paints watermark text near the bottom edge. With an
 * icon, the icon sits at the left margin and the text follows it, shortened to a maximum width.
 * Without an icon, the text is centred. The sizes are read once from resources when the view is
 * created, and setIcon and setDrawText redraw.
 */
package com.sollanor.fuport.business.decorate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.sollanor.fuport.common.R;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.utlis.AppConfig;

/*
 * 带水印图标和文字的图片控件
 */
public class WaterMarkImageView extends AppCompatImageView {

    /**
     * These dimensions come from FuCore.mContext, the app-wide context, not from the context
     * passed to the constructor.
     */
    private float watermarkBottomMargin = FuCore.mContext.getResources().getDimension(R.dimen.watermark_text_margin_bottom);
    private float iconTextSpacing = FuCore.mContext.getResources().getDimension(R.dimen.watermark_text_margin_icon);
    private float mTextSize = FuCore.mContext.getResources().getDimension(R.dimen.watermark_text_size);
    private float iconLeftMargin = FuCore.mContext.getResources().getDimension(R.dimen.watermark_icon_left_margin);
    private int iconWidth = (int) FuCore.mContext.getResources().getDimension(R.dimen.watermark_icon_width);
    private String watermarkText = "";
    private Paint textPaint, iconPaint;

    private Bitmap icon;

    public WaterMarkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The paints are built once and shared by every onDraw; onDraw itself only changes the
        // letter spacing.
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(mTextSize);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(getContext().getResources().getColor(com.sollanor.fuport.uimodule.R.color.watermark_text_color));
        textPaint.setShadowLayer(context.getResources().getDimension(com.sollanor.fuport.uimodule.R.dimen.watermark_text_shadow_radius),
                0, 0, context.getResources().getColor(com.sollanor.fuport.uimodule.R.color.black_forty_percent));

        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setAlpha(223);
    }

    public WaterMarkImageView(Context context) {
        this(context, null);
    }

    public WaterMarkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //需要确保在主线程调用
    public void setIcon(Bitmap icon) {

        // Scales the bitmap to iconWidth and keeps its aspect ratio. For example, a 200x100 bitmap
        // with iconWidth 60 gives a ratio of 2, an iconHeight of 30 and a scale of 0.3 on both
        // axes.
        if (null != icon) {
            float imageRatio = (float) icon.getWidth() / icon.getHeight();
            int iconHeight = (int) (iconWidth / imageRatio);

            Matrix matrix = new Matrix();
            float widthRatio = (float) iconWidth / icon.getWidth();
            float heightRatio = (float) iconHeight / icon.getHeight();
            matrix.setScale(widthRatio, heightRatio);
            this.icon = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true);
        } else {
            // Passing null removes the icon, so the next draw centres the text.
            this.icon = null;
        }
        this.invalidate();
    }

    public void setDrawText(String text) {
        watermarkText = text;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline sits the font's descent below the point watermarkBottomMargin above the
        // bottom, so the text descenders end about at that margin.
        float bottom = this.getHeight() - watermarkBottomMargin + textPaint.getFontMetrics().descent;

        if (!TextUtils.isEmpty(watermarkText)) {
            // The spacing is reset on every draw because the CAMERA branch sets 0.1 on the same
            // shared paint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textPaint.setLetterSpacing(0f);
            }

            if (icon != null) {

                float left = iconLeftMargin;
                // The icon's bottom edge sits half a descent below the baseline, which lines it up
                // with the lower part of the text.
                canvas.drawBitmap(icon, left, bottom - icon.getHeight() + textPaint.getFontMetrics().descent / 2, iconPaint);
                float maxWidth = (float) AppConfig.watermarkTextMaxWidth;

                //限制水印文字最大长度
                if (textPaint.measureText(watermarkText) > maxWidth) {
                    // breakText gives how many characters fit in maxWidth. Three are dropped and
                    // "..." is added; for example, if 20 fit, 17 are kept plus "...". The field is
                    // overwritten, so the shortened text stays for later draws.
                    int contentEnd = textPaint.breakText(watermarkText, true, maxWidth, null);
                    watermarkText = watermarkText.substring(0, Math.max(0, contentEnd - 3)) + "...";
                }

                canvas.drawText(watermarkText, left + iconTextSpacing + icon.getWidth(), bottom, textPaint);
            } else {
                //如果水印是CAMERA设置字间距0.1
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && "CAMERA".equals(watermarkText)) {
                    textPaint.setLetterSpacing(0.1f);
                }
                // Centres the text horizontally. For example, a view 1080 wide with text measuring
                // 400 gives x = 340.
                float tx = (this.getWidth() - textPaint.measureText(watermarkText, 0, watermarkText.length())) / (float) 2;
                canvas.drawText(watermarkText, tx, bottom, textPaint);
            }
        }
    }
}
