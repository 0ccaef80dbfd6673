/*
 * Reacts to the guide image load. Once the final image is set, it sizes the image view's height
 * from the image's aspect ratio and shows the play button; on failure, it dismisses the dialog.
 */
package com.sollanor.fuport.effect;

import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.RelativeLayout;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lm.components.utils.DisplayUtils;

final class GuideImageListener extends BaseControllerListener {

    final EffectPlayGuideDialog dialog;

    GuideImageListener(final EffectPlayGuideDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onFinalImageSet(final String id, final Object imageInfo, final Animatable anim) {
        final ImageInfo imageFrescoInfo = (ImageInfo)imageInfo;
        super.onFinalImageSet(id, imageFrescoInfo, anim);
        // Both views are null before onCreate; in that case nothing is resized and the play button
        // keeps its layout visibility.
        if(dialog.playImageView != null && dialog.playButton != null) {
            final RelativeLayout.LayoutParams p =
                    (RelativeLayout.LayoutParams)dialog.playImageView.getLayoutParams();
                /*
                根据屏幕宽度和gif图资源的长宽比 计算gif图宽度和ImageView高度
                 */
            final int width = ScreenInfo.getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(64f);
            final float ratio = imageFrescoInfo.getHeight() / (imageFrescoInfo.getWidth() * 1.0f);
            p.height = (int) (ratio * width);
            dialog.playImageView.setLayoutParams(p);
                /*
                图片宽=View宽 高=宽 * gif图长宽比
                让图片完整显示，不裁剪，不拉伸
                 */
            dialog.playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onFailure(final String id, final Throwable throwable) {
        super.onFailure(id, throwable);
        dialog.dismiss();
    }
}
