/*
 * Plays a video in a container whose size and margins are worked out from the arguments so that it
 * lines up with a camera preview layout. onCreateView reads width, path, loop flag, content ratio
 * and camera ratio. It builds FrameLayout parameters on a tablet branch or a phone branch, applies
 * them, and hands a RelativeLayout copy to layoutListener before initPlayer creates the
 * VideoWatcher at that size. playerCallback passes the first frame on to a VideoStateListener
 * parent and pauses again any start that comes while the user or the lifecycle has paused. onPause
 * and onResume pause and restart playback when pauseOnLifecycle is set, and onConfigurationChanged
 * computes the layout again when a device check passes.
 */
package com.sollanor.fuport.core.av.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sollanor.fuport.core.camera.CameraFilterBase;
import com.sollanor.fuport.core.camera.view.CameraBgView;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.facade.R;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.CompositeDeviceChecker;
import com.lm.components.utils.DeviceUtils;

public final class VideoFragment extends Fragment {
    /**
     * Width divided by height of the content: 1.0 is square, below 1 is taller than wide, above 1
     * is wider than tall.
     */
    float contentRatio;

    /**
     * Taken from the arguments, or the screen width when the key is absent.
     */
    private int containerWidth;

    boolean dontFitCameraRatio;

    VideoWatcher player;

    boolean mLooping;

    private RelativeLayout container;
    FrameLayout.LayoutParams layoutParams;

    String videoPath;

    public boolean userPaused = false;
    /**
     * Set by setAutoPlay; true by default.
     */
    boolean pauseOnLifecycle = true;

    /**
     * Tracks the mute state set by suspendPlayer and resumePlayer.
     */
    boolean suspended = false;
    /**
     * True from onPause until onResume; the onStart callback uses it to pause playback that begins
     * while the fragment is paused.
     */
    boolean pausedByActivity = false;

    /**
     * Only read on the phone branch, for taller-than-wide content in the fallback case, and only
     * when there is room for the toolbar above the video.
     */
    public boolean topAlignEnabled = false;
    /** Set by the host page: its music panel is open, or it records for IM. */
    public boolean isMusicPanelShowing;
    public boolean isImMode;

    /**
     * Compared with 1 and 3 when choosing the layout.
     */
    private int cameraRatio;

    VideoStateListener parentListener;
    public LayoutListener layoutListener;

    VideoWatcher.VideoCallback playerCallback = new VideoWatcher.VideoCallback() {
        @Override
        public final void onVideoReady() {
            Logger.d("FragmentVideo", "video started");
            Logger.d("performance", "video started start");
            if (parentListener != null) {
                parentListener.onVideoFirstFrame();
            }
        }

        @Override
        public final void onStart() {
            Logger.d("FragmentVideo", "video onStart");
            // A start that comes while the user or the lifecycle has paused is paused again at
            // once.
            if (userPaused || pausedByActivity) {
                pausePlayback();
            }
        }

        @Override
        public final void onStop() {
            Logger.d("FragmentVideo", "video onStop");
        }

        @Override
        public final void onPaused() {
            Logger.d("FragmentVideo", "video pausedByFocusLoss");
        }

        @Override
        public final void released() {
            Logger.d("FragmentVideo", "video released");
            Logger.d("performance", "video released start");
        }
    };

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // parentListener stays null unless the parent fragment implements VideoStateListener.
        if (getParentFragment() instanceof VideoStateListener) {
            parentListener = (VideoStateListener) this.getParentFragment();
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        RelativeLayout.LayoutParams rLayoutParams;
        final RelativeLayout frag = (RelativeLayout) inflater.inflate(R.layout.frag_video, container, false);
        Logger.d("FragmentVideo", "onCreateView");
        Bundle arg = this.getArguments();
        if (arg != null) {
            this.containerWidth = arg.getInt("video_container_width", DeviceUtils.getScreenWidth());
            this.videoPath = arg.getString("video_path");
            this.mLooping = arg.getBoolean("video_loop", true);
            this.contentRatio = arg.getFloat("content_ratio");
            this.dontFitCameraRatio = arg.getBoolean("dont_fit_camera_ratio");
            this.cameraRatio = arg.getInt("camera_ratio");
        }

        this.container = frag;
        // On the tablet branch, margins are reset to zero and the size starts from the full
        // screen.
        if (CompositeDeviceChecker.INSTANCE.isTabletLayout()) {
            this.layoutParams = (FrameLayout.LayoutParams) this.container.getLayoutParams();
            this.layoutParams.topMargin = 0;
            this.layoutParams.rightMargin = (this.layoutParams.leftMargin = 0);
            if (this.dontFitCameraRatio) {
                // The video keeps its own size instead of being fitted to the camera ratio.
                this.layoutParams.width = (this.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                this.layoutParams.width = DeviceUtils.getScreenWidth();
                this.layoutParams.height = DeviceUtils.getScreenHeight();
                // Square content takes a height equal to the width and sits below the toolbar; for
                // example a 1600 wide screen gives a 1600 by 1600 box.
                if (this.contentRatio == 1.0F) {
                    this.layoutParams.height = this.layoutParams.width;
                    this.layoutParams.topMargin = CameraFilterBase.topToolBarHeight;
                } else if (this.contentRatio < 1.0F && this.cameraRatio == 1) {
                    this.layoutParams.width = (int) (this.layoutParams.height * this.contentRatio);
                    this.layoutParams.leftMargin = (this.layoutParams.rightMargin = (DeviceUtils.getScreenWidth() - this.layoutParams.width) / 2);
                }
            }

            this.container.setLayoutParams(this.layoutParams);
            if (this.layoutListener != null) {
                // The listener gets a copy with the same size and margins; the phone branch copies
                // only the top margin.
                rLayoutParams = new RelativeLayout.LayoutParams(this.layoutParams.width, this.layoutParams.height);
                rLayoutParams.topMargin = this.layoutParams.topMargin;
                rLayoutParams.leftMargin = this.layoutParams.leftMargin;
                rLayoutParams.rightMargin = this.layoutParams.rightMargin;
                this.layoutListener.onLayoutParamsReady(rLayoutParams);
            }
        } else {
            this.layoutParams = (FrameLayout.LayoutParams) this.container.getLayoutParams();
            if (this.dontFitCameraRatio) {
                this.layoutParams.width = (this.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                this.layoutParams.width = this.containerWidth;
                // The height comes from the width; for example containerWidth 1080 and ratio 0.75
                // give a height of 1440.
                this.layoutParams.height = (int) (this.containerWidth / this.contentRatio);
                if (this.contentRatio == 1.0F) {
                    this.layoutParams.topMargin = CameraFilterBase.topToolBarHeight;
                } else if (this.contentRatio < 1.0F) {
                    if (this.cameraRatio == 1 && DeviceUtils.isLongScreen()) {
                        this.layoutParams.topMargin = CameraFilterBase.topToolBarHeight;
                    } else if (this.cameraRatio == 3) {
                        this.layoutParams.topMargin = ScreenInfo.cachedHeight;
                        this.layoutParams.height = CameraBgView.getSpecialSurfaceViewHeightWith9To16();
                        this.layoutParams.width = CameraBgView.getSpecialSurfaceViewWidthWith9To16();
                    } else {
                        // The video is aligned below the toolbar only when the space below the
                        // video is at least the toolbar height and topAlignEnabled is set. For
                        // example, with a display 2340 high and a video 1920 high there are 420
                        // spare pixels, so a toolbar up to 420 high leaves the choice to
                        // topAlignEnabled.
                        if (ScreenInfo.getDisplayMetrics().heightPixels - this.layoutParams.height >= CameraFilterBase.topToolBarHeight) {
                            if (this.topAlignEnabled) {
                                this.layoutParams.topMargin = CameraFilterBase.topToolBarHeight;
                            } else {
                                this.layoutParams.topMargin = 0;
                            }
                        } else {
                            this.layoutParams.topMargin = 0;
                        }
                    }
                } else {
                    // Wider content is centred vertically; for example a 1080 by 2340 screen and
                    // ratio 16/9 give height 607 and top margin (2340 - 607) / 2 = 866.
                    this.layoutParams.topMargin = (DeviceUtils.getScreenHeight() - this.layoutParams.height) / 2;
                }
            }

            this.container.setLayoutParams(this.layoutParams);
            if (this.layoutListener != null) {
                rLayoutParams = new RelativeLayout.LayoutParams(this.layoutParams.width, this.layoutParams.height);
                rLayoutParams.topMargin = this.layoutParams.topMargin;
                this.layoutListener.onLayoutParamsReady(rLayoutParams);
            }
        }

        // Runs after the layout parameters are set, because the VideoWatcher is built with their
        // width and height.
        this.initPlayer();
        return frag;
    }

    /**
     * Takes effect the next time onCreateView computes the layout.
     */
    public final void resetTopAlign(boolean resetState) {
        this.topAlignEnabled = false;
    }

    @Override
    public final void onDestroyView() {
        // Dropping the reference makes the next initPlayer build a new watcher.
        this.player = null;
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        Logger.d("FragmentVideo", "onPause");
        if (this.pauseOnLifecycle) {
            this.pausePlayback();
        }

        // Set whether or not pauseOnLifecycle is on, so the onStart callback still pauses playback
        // while the fragment is paused.
        this.pausedByActivity = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger.d("FragmentVideo", "onResume");
        if (this.pauseOnLifecycle) {
            this.startPlayback();
        }

        this.pausedByActivity = false;
    }

    /** Whether the video starts and pauses with the fragment's resume and pause. */
    public final void setAutoPlay(boolean autoPlay) {
        this.pauseOnLifecycle = autoPlay;
    }

    public final void pausePlayback() {
        VideoWatcher p = this.player;
        if (p != null) {
            p.pause();
        }
    }

    public final void resume() {
        this.startPlayback();
    }

    /**
     * The watcher is closed but kept; a later initPlayer calls showVideo on it again if isReleased
     * reports true.
     */
    public final void release() {
        VideoWatcher p = this.player;
        if (p != null) {
            p.close();
        }
    }

    /**
     * initPlayer runs first so a missing or released watcher is set up again. Playback resumes
     * only if the video is not already showing, the user has not paused it and the TextureView's
     * surface is available.
     */
    public final void startPlayback() {
        this.initPlayer();
        VideoWatcher p = this.player;
        if (p != null && !p.isShowing() && !this.userPaused && this.player.textureView.isAvailable()) {
            this.player.resume();
        }
    }

    /**
     * Mutes the watcher and records the state; resumePlayer undoes both.
     */
    public final void suspendPlayer() {
        this.suspended = true;
        VideoWatcher p = this.player;
        if (p != null) {
            p.mute();
        }
    }

    public final void resumePlayer() {
        this.suspended = false;
        VideoWatcher p = this.player;
        if (p != null) {
            p.unmute();
        }
    }

    /**
     * Does nothing for an empty path. It builds and shows a watcher when none exists, and shows
     * the video again only on a released one, so repeated calls do not restart a running video.
     */
    private void initPlayer() {
        Logger.d("performance", "start init VideoWatcherWrap");
        if (!TextUtils.isEmpty(this.videoPath)) {
            if (this.player == null) {
                this.player = new VideoWatcher(container, layoutParams.width, layoutParams.height);
                this.player.showVideo(this.videoPath, this.playerCallback, this.mLooping);
            } else {
                VideoWatcher p = this.player;
                if (p != null && p.isReleased()) {
                    this.player.showVideo(this.videoPath, this.playerCallback, this.mLooping);
                }
            }

        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        RelativeLayout.LayoutParams rLayoutParams;
        super.onConfigurationChanged(newConfig);
        // The layout is computed again only when the Huawei device check passes; otherwise a
        // configuration change leaves it as it was.
        if (CompositeDeviceChecker.INSTANCE.isHuaweiDevice()) {
            this.layoutParams = (FrameLayout.LayoutParams) this.container.getLayoutParams();
            this.layoutParams.topMargin = 0;
            this.layoutParams.rightMargin = (this.layoutParams.leftMargin = 0);
            if (CompositeDeviceChecker.INSTANCE.isTabletLayout()) {
                this.layoutParams.width = DeviceUtils.getScreenWidth();
                this.layoutParams.height = DeviceUtils.getScreenHeight();
                if (this.contentRatio == 1.0F) {
                    this.layoutParams.height = this.layoutParams.width;
                    this.layoutParams.topMargin = CameraFilterBase.topToolBarHeight;
                } else if (this.contentRatio < 1.0F && (this.cameraRatio == 1 || this.contentRatio != (float) DeviceUtils.getScreenWidth() / (float) DeviceUtils.getScreenHeight())) {
                    this.layoutParams.width = (int) (this.layoutParams.height * this.contentRatio);
                    this.layoutParams.leftMargin = (this.layoutParams.rightMargin = (DeviceUtils.getScreenWidth() - this.layoutParams.width) / 2);
                    ((View) this.container.getParent()).setBackgroundColor(Color.WHITE);
                }
            } else {
                // This branch takes the width from the display metrics rather than containerWidth,
                // and places square content at ScreenInfo.cachedHeight instead of the toolbar
                // height.
                this.layoutParams.width = ScreenInfo.getDisplayMetrics().widthPixels;
                this.layoutParams.height = (int) (ScreenInfo.getDisplayMetrics().widthPixels / this.contentRatio);
                if (this.contentRatio == 1.0F) {
                    this.layoutParams.topMargin = ScreenInfo.cachedHeight;
                } else if (this.contentRatio < 1.0F) {
                    if (this.cameraRatio == 1 && DeviceUtils.isLongScreen()) {
                        this.layoutParams.topMargin = ScreenInfo.cachedHeight;
                    } else {
                        int h = DeviceUtils.getScreenHeight();
                        // Content whose ratio differs from the screen's is centred vertically on
                        // white; a ratio exactly equal to the screen's keeps a top margin of 0.
                        if (this.contentRatio != (float) DeviceUtils.getScreenWidth() / (float) DeviceUtils.getScreenHeight()) {
                            this.layoutParams.topMargin = (h - this.layoutParams.height) / 2;
                            ((View) this.container.getParent()).setBackgroundColor(Color.WHITE);
                        }
                    }
                }
            }

            this.container.setLayoutParams(this.layoutParams);
            if (this.layoutListener != null) {
                rLayoutParams = new RelativeLayout.LayoutParams(this.layoutParams.width, this.layoutParams.height);
                rLayoutParams.topMargin = this.layoutParams.topMargin;
                rLayoutParams.leftMargin = this.layoutParams.leftMargin;
                rLayoutParams.rightMargin = this.layoutParams.rightMargin;
                this.layoutListener.onLayoutParamsReady(rLayoutParams);
            }
        }
    }

    /**
     * Implemented by a parent fragment that wants to know when the first frame is shown.
     */
    public interface VideoStateListener {
        void onVideoFirstFrame();
    }

    /**
     * Must be set before onCreateView runs to receive the first layout; it is called again after
     * each layout computed in onConfigurationChanged.
     */
    public interface LayoutListener {
        void onLayoutParamsReady(RelativeLayout.LayoutParams params);
    }
}
