/*
 * Beauty entry button built on ImageTextBtn that labels itself with str_beauty_face and switches
 * between camera_ic_beauty_w and camera_ic_beauty_b according to the last applyTheme call. Its red
 * tip dot depends on two flags read once in the constructor: the stored preference 20053 being 1,
 * and the result of FuCore's checkNewUserAndMark. The constructor checks only the first flag,
 * while show() requires both. Each change to visible re-applies the themed icon unless
 * setIsVisibilityChangeImage(false) was called.
 */
package com.sollanor.fuport.filter.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.libfilter.R;
import com.sollanor.fuport.uimodule.view.ImageTextBtn;

public class BeautyBtnView extends ImageTextBtn {
    /**
     * When true, each change to VISIBLE resets the icon to the themed drawable; starts true.
     */
    private boolean changeImageOnVisible;
    private boolean useLightIcon;
    private boolean featureSupported;
    public boolean beautyEntryEnabled = false;
    Handler mUiHandler = new Handler(Looper.getMainLooper());

    public BeautyBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyBtnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeImageOnVisible = true;
        textView.setText(mContext.getString(R.string.str_beauty_face));


        // Read once per instance, so later changes to the stored value are not picked up by this
        // button.
        beautyEntryEnabled = SettingsStore.CameraPrefs.INSTANCE.getInt(20053,0) == 1;
        redTipView.setVisibility(beautyEntryEnabled ? VISIBLE : GONE);

        featureSupported = FuCore.getInstance().checkNewUserAndMark();
    }

    public void setIsVisibilityChangeImage(boolean isVisibilityChangeImage) {
        changeImageOnVisible = isVisibilityChangeImage;
    }

    public void setBtnTextVisible(boolean isVisible) {
        if (null != textView) {
            textView.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }


    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        icon.setEnabled(enable);
        textView.setEnabled(enable);
    }

    /**
     * Acts only when the button changes from INVISIBLE or GONE, so the red tip is recomputed only
     * then; calling it on a visible button does nothing.
     */
    public final void show() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            if (this.redTipView != null) {
                this.redTipView.setVisibility(featureSupported && beautyEntryEnabled ?
                        View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * INVISIBLE rather than GONE keeps the button's layout space.
     */
    public final void hide() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE && changeImageOnVisible) {
            setBtnImageRes(useLightIcon ?
                    R.drawable.camera_ic_beauty_w : R.drawable.camera_ic_beauty_b);
        }
    }

    /**
     * Stores the choice so later visibility changes pick the same icon; the icon and text colour
     * change only when the icon view exists.
     */
    public final void applyTheme(boolean useLightIcon) {
        this.useLightIcon = useLightIcon;
        if (null != icon) {
            setBtnImageRes(useLightIcon ?
                    R.drawable.camera_ic_beauty_w : R.drawable.camera_ic_beauty_b);
            setBtnTextColor(useLightIcon);
        }
    }

}
