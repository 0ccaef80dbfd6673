/*
 * Shows a guide dialog for an effect with an animated image loaded from the effect's unzipped
 * folder, a play button and, only in imitation mode, a full-screen entry button. Button texts,
 * text colors and the play button background come from the guide info, and parseColor reads the
 * colors as rgb or rgba hex. GuideImageListener sizes the image to its aspect ratio and reveals
 * the play button once the image is set, or dismisses the dialog if loading fails. Button clicks
 * and the volume and back keys dismiss the dialog and report the action, tagged "imitation" or
 * "normal" by the imitation flag.
 */
package com.sollanor.fuport.effect;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectPlayGuideInfo;
import com.sollanor.fuport.effect.stickerreport.StickerReporter;
import com.sollanor.fuport.libeffect.R;
import com.sollanor.fuport.uimodule.image.FuImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;

import java.io.File;

public final class EffectPlayGuideDialog extends Dialog {

    /**
     * Package-visible so the click listeners can tag their reports; it also decides whether the
     * full-screen entry is visible.
     */
    boolean imitation;

    /**
     * Package-visible so GuideImageListener can resize the image and reveal the play button; both
     * stay null until onCreate runs.
     */
    FuImageView playImageView;

    TextView playButton;

    private TextView fullScreenButton;

    private EffectInfo mEffectInfo;

    private EffectPlayGuideInfo guideInfo;

    /**
     * Set by GuideShowConsumer after construction and before show; when it is null, a full-screen
     * click only dismisses the dialog.
     */
    StickerGuideListener stickerGuideListener;

    public EffectPlayGuideDialog(@NonNull final Context context,
                                 final EffectInfo effectInfo,
                                 final EffectPlayGuideInfo guideInfo,
                                 final boolean imitation) {
        super(context, R.style.effect_play_dialog);
        mEffectInfo = effectInfo;
        this.guideInfo = guideInfo;
        this.imitation = imitation;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View rootView = View.inflate(getContext(), R.layout.layout_effect_play_guide, null);
        setContentView(rootView);
        playImageView = rootView.findViewById(R.id.iv_play);
        playButton = rootView.findViewById(R.id.btn_play);
        fullScreenButton = rootView.findViewById(R.id.btn_fs_entry);
        // Each listener holds the dialog itself so it can read imitation and stickerGuideListener
        // and dismiss the dialog.
        playButton.setOnClickListener(new PlayClickListener(this));
        fullScreenButton.setOnClickListener(new GuideClickListener(this));

        // The full-screen text is always set, while the play button text, its text color and its
        // background keep the layout's values when the matching guide field is empty.
        fullScreenButton.setText(guideInfo.getFilmBtnFilmText());
        final String guideImageTextColor = guideInfo.getFilmBtnFilmColor();
        if(!TextUtils.isEmpty(guideImageTextColor)) {
            fullScreenButton.setTextColor(parseColor(guideImageTextColor, Color.BLACK));
        }

        if(imitation) {
            fullScreenButton.setVisibility(View.VISIBLE);
        } else {
            fullScreenButton.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(guideInfo.getBtnTitle())) {
            playButton.setText(guideInfo.getBtnTitle());
        }
        if(!TextUtils.isEmpty(guideInfo.getBtnTitleColor())) {
            final int playBtnTextColor = parseColor(guideInfo.getBtnTitleColor(), Color.BLACK);
            playButton.setTextColor(playBtnTextColor);
        }
        // The background is recolored only when the layout gives the button a GradientDrawable;
        // any other drawable keeps its own color.
        if(!TextUtils.isEmpty(guideInfo.getBtnBgColor()) && playButton.getBackground() != null) {
            if(playButton.getBackground() instanceof GradientDrawable) {
                final GradientDrawable drawable = (GradientDrawable) playButton.getBackground();
                drawable.setColor(parseColor(guideInfo.getBtnBgColor(), Color.WHITE));
                playButton.setBackground(drawable);
            }
        }
        // This is the same unzip-folder-plus-material-file path that LocalGuideSubscriber checks
        // for existence before the guide is offered.
        final String localImagePath = mEffectInfo.getUnzipPath() + File.separator + guideInfo.getMaterialFile();
        final BaseControllerListener guideImageListener = new GuideImageListener(this);
        // Animations auto-play so an animated guide starts as soon as it loads; the listener
        // adjusts the layout after the final image arrives.
        final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(guideImageListener)
                .setUri(Uri.fromFile(new File(localImagePath)))
                .setAutoPlayAnimations(true)
                .build();
        playImageView.setController(controller);
    }

    @Override
    public final boolean onKeyDown(final int keyCode, @NonNull final KeyEvent event) {
        //拦截音量键和返回键，关闭引导弹窗
        if (isShowing() &&
                (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_BACK)) {
            // Returning true consumes the key, so volume keys do not change the volume and back
            // skips the default handling; the close is reported as "cancel".
            dismiss();
            StickerReporter.reportImitationStickerGuidePopup("cancel",
                    imitation ? "imitation" : "normal",
                    "publisher");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns "rrggbb", "#rrggbb", "rrggbbaa" or "#rrggbbaa" into an Android ARGB int and falls back
     * to defaultColor when Color.parseColor rejects the string. The input must be non-empty
     * because charAt(0) runs outside the try, so callers check with TextUtils.isEmpty first.
     */
    private static int parseColor(String colorHex, int defaultColor) {
        if(colorHex.charAt(0) != '#') {
            colorHex = '#' + colorHex;
        }
        //若是6位16进制rgb，补充透明度
        if(colorHex.length() == 7) {
            // Appending "FF" makes a six-digit color fully opaque and gives the nine-character
            // form that Color.parseColor accepts.
            colorHex += "FF";
        }
        // #aarrggbb
        try {
            //解析得到的是 #rrggbbaa, 需要移位
            final int rgba = Color.parseColor(colorHex);
            // Color.parseColor reads the string as #aarrggbb, so the bytes hold rr, gg, bb and aa
            // from the top down. This moves aa to the top and shifts the other three down one
            // byte. Example: "3366CC" becomes "#3366CCFF", which parses to 0x3366CCFF and is
            // rebuilt as 0xFF3366CC.
            defaultColor = (rgba << 24) + ((rgba & 0xFF00) >> 8) + ((rgba & 0xFF0000) >> 8) + ((rgba & 0xFF000000) >>> 8);
        }catch(Exception e) {
            // ignore
        }
        return defaultColor;
    }

}
