/*
 * Minimal still-capture screen built on the base camera fragment. When the view is built, it sizes
 * the camera and overlay containers for the ratio mode and wires a cancel button and a shutter
 * button. A shutter tap posts a task to the UI handler. That task applies a capture action to the
 * camera view and waits on a semaphore until the action's releaser frees it. The activity's bottom
 * bar is shown during view setup and when a capture starts. It is hidden when the camera becomes
 * ready or a capture cannot run. The back key and the cancel button both end the activity with
 * RESULT_CANCELED.
 */
package com.sollanor.fuport.core.camera;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.utils.EffectCache;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.core.camera.view.CameraBgView;
import com.sollanor.fuport.core.camera.view.ShutterButton;
import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.uimodule.activity.UiFragment;
import com.sollanor.fuport.uimodule.base.BottomBarActivity;
import com.sollanor.fuport.uimodule.view.ImageTextBtn;
import com.lemon.faceu.plugin.camera.crop.FaceCropProvider;
import com.lemon.faceu.plugin.camera.view.CameraViewHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DisplayUtils;
import com.lm.components.utils.ScreenUtils;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.display.CameraViewHost;

import java.util.concurrent.Semaphore;

public final class PureCameraFragment extends com.lemon.faceu.plugin.camera.fragment.BaseCameraFragment {
    private View.OnClickListener cancelClickListener;
    private ShutterButton.ShutterNormalVideoEventListener shutterListener;
    ImageTextBtn decorateCancelBtn;
    /**
     * Gap above the preview in the non-full modes: 70dp converted to pixels once, when the class
     * loads. The per-instance status bar height is added to it in onViewReady.
     */
    static final int topMargin = DisplayUtils.dpToPx(70.0F);
    ShutterButton shutterButton;
    private int statusBarHeight;
    CameraBgView cameraBgView;
    /**
     * 0 fills the parent, 1 gives a 4:3 portrait preview (height = width × 4/3), and any other
     * value gives a square preview. The constructor sets it to 1.
     */
    private int ratioMode;
    /**
     * A negative value means onDestroy leaves EffectCache untouched; a non-negative value is
     * treated as a key into its effects.
     */
    int effectCacheKey;

    public PureCameraFragment() {
        this.ratioMode = 1;
        this.effectCacheKey = -1;
        this.cancelClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PureCameraFragment.this.finishWithCancel();
            }
        };
        // Only onTapFinished acts, by taking a picture. The record, touch and overlay callbacks do
        // nothing, and the listener always reports no overlay and not busy.
        this.shutterListener = new ShutterButton.ShutterNormalVideoEventListener() {
            @Override
            public final void onTapFinished() {
                PureCameraFragment.this.takePicture();
            }

            @Override
            public final void onRecordStart() {
            }

            @Override
            public final void onRecordStop() {
            }

            @Override
            public final void dismissOverlay() {
            }

            @Override
            public final void onTouchDown() {
            }

            @Override
            public final void onShortTap() {
            }

            @Override
            public final boolean isOverlayShowing() {
                return false;
            }

            @Override
            public final boolean isBusy() {
                return false;
            }
        };
    }

    @Override
    public final void onAttach(Activity activity) {
        // Every attach starts from the default effect id, assigned before the base class's attach
        // runs.
        this.mEffectId = EffectInfo.DEFAULT_EFFECT_ID;
        super.onAttach(activity);
        Context context = activity;
        // Cached for onViewReady, where it is added to the preview's top margin.
        this.statusBarHeight = ScreenUtils.instance.getStatusBarHeight(context);
    }

    @Override
    public final int getContentLayout() {
        return R.layout.frag_pure_camera;
    }

    @Override
    public final void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        this.decorateCancelBtn = (ImageTextBtn)view.findViewById(R.id.btn_frag_decorate_cancel);
        this.decorateCancelBtn.setOnClickListener(this.cancelClickListener);
        this.shutterButton = (ShutterButton)view.findViewById(R.id.btn_shutter);
        this.shutterButton.setShutterNormalVideoEventListener(this.shutterListener);
        this.shutterButton.setUpClickAble(true);
        this.cameraBgView = (CameraBgView)view.findViewById(R.id.view_camera_bg);
        RelativeLayout.LayoutParams layoutParams2;
        RelativeLayout.LayoutParams layoutParams;
        // Full mode: both containers match the parent, and the shutter switches to its full-screen
        // style.
        if (this.ratioMode == 0) {
            layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.shutterButton.setFullStyle(true);
        } else {
            // Height is the display width times the ratio. For example, a 1080px-wide display
            // gives 1080×1440 in mode 1 and 1080×1080 for a square.
            double ratio = 1.0D;
            if (1 == this.ratioMode) {
                ratio = 1.3333333333333333D;
            }

            int fullWidth = ScreenInfo.getDisplayMetrics().widthPixels;
            int height = (int)((double)fullWidth * ratio);
            layoutParams = new RelativeLayout.LayoutParams(fullWidth, height);
            layoutParams2 = new RelativeLayout.LayoutParams(fullWidth, height);
            // A square preview always gets the margin; a 4:3 one only when a status bar height was
            // found. For example, at density 3 the margin is 210px, plus a 72px status bar gives
            // 282px.
            if (ratio == 1.0D || this.statusBarHeight > 0) {
                layoutParams.topMargin = topMargin + this.statusBarHeight;
                layoutParams2.topMargin = topMargin + this.statusBarHeight;
            }

            this.shutterButton.setFullStyle(false);
        }

        // Both containers get the same size and margin, so the overlay sits exactly over the
        // camera preview.
        this.cameraContainer.setLayoutParams(layoutParams);
        this.overlayContainer.setLayoutParams(layoutParams2);
        this.cameraBgView.switchMode(this.ratioMode, false, false);
        this.setBottomBarVisible(true);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onFragmentInvisible(UiFragment childFragment, boolean keepContents) {
        super.onFragmentInvisible(childFragment, keepContents);
    }

    /**
     * Acts only when the host is a BottomBarActivity. With any other host, or when detached
     * (getActivity() null fails instanceof), it does nothing.
     */
    protected final void setBottomBarVisible(boolean visible) {
        BottomBarActivity currentActivity = null;
        if (this.getActivity() instanceof BottomBarActivity) {
            currentActivity = (BottomBarActivity)this.getActivity();
        }

        if (currentActivity != null) {
            currentActivity.setBottomBarVisible(visible, this);
        }

    }

    final void takePicture() {
        Logger.i("PureCameraFragment", "take picture begin!");
        // The bar is shown at the start, and each exit that cannot capture hides it again.
        this.setBottomBarVisible(true);
        if (this.shutterButton == null) {
            Logger.i("PureCameraFragment", "take picture is not clickable, skip");
            this.setBottomBarVisible(false);
        } else {
            // The capture work runs as a task posted to the UI handler, not inside the tap
            // callback.
            this.mUiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (PureCameraFragment.this.cameraView == null) {
                        PureCameraFragment.this.setBottomBarVisible(false);
                        Logger.i("PureCameraFragment", "gpuimageview is null!");
                    } else {
                        try {
                            Logger.i("PureCameraFragment", "take picture processing!");
                            CameraViewHost imageView = PureCameraFragment.this.cameraView;
                            Semaphore semaphore = new Semaphore(0);
                            // The CaptureAction gets 0, a FaceCropProvider built with false, and a
                            // releaser wrapping the zero-permit semaphore. That releaser is the
                            // only thing here that can let acquire return.
                            CameraViewHelper.Helper.applyConfig(imageView, new CaptureAction(0, new FaceCropProvider(false), new CameraViewHelper.Helper.CaptureReleaser(semaphore)));
                            // blocks until the capture callback releases the semaphore
                            semaphore.acquire();
                            PureCameraFragment.this.cameraView.getFuCameraCore();
                            new FragmentRef(PureCameraFragment.this);
                        } catch (InterruptedException e) {
                            PureCameraFragment.this.setBottomBarVisible(false);
                            Logger.e("PureCameraFragment", "interruptedException on take pic", e);
                        }

                    }
                }
            });
        }
    }

    @Override
    public final void onCameraReady() {
        super.onCameraReady();

        // The shared effect items are applied only once the camera is ready, presumably because
        // they need the live camera.
        for(int i = 0; i < this.effectItems.size(); ++i) {
            // Items are read by position, so each stored item is applied once per camera-ready
            // event.
            this.applyEffectToView(this.effectItems.valueAt(i));
        }

        // The camera is live, so the bar shown during view setup is hidden.
        this.setBottomBarVisible(false);
    }

    @Override
    public final void onFragmentResult(int requestCode, int returnCode, Bundle sourceBundle, Bundle resultBundle) {
        super.onFragmentResult(requestCode, returnCode, sourceBundle, resultBundle);
        // Only request code 1 brings back the cancel and shutter buttons; other results are
        // handled only by the base class.
        if (requestCode == 1) {
            this.decorateCancelBtn.setVisibility(View.VISIBLE);
            this.shutterButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key cancels only while this fragment is visible; otherwise the base class
        // handles it.
        if (this.isFragmentVisible() && keyCode == KeyEvent.KEYCODE_BACK) {
            this.finishWithCancel();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Needs the fragment to be attached, because getActivity() is used directly.
     */
    public final void finishWithCancel() {
        this.getActivity().setResult(Activity.RESULT_CANCELED);
        this.getActivity().finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only a non-negative key names a cache entry, and the entry is removed only when present,
        // so a key that is already gone changes nothing.
        if (this.effectCacheKey >= 0) {
            EffectCache cache = EffectCache.Companion.instance;
            int key = this.effectCacheKey;
            if (cache.effects.get(key) != null) {
                cache.effects.remove(key);
            }
        }
    }
}
