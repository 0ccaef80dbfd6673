/*
 * Wraps an inflated splash-ad video view: it looks up the child views, applies resource overrides
 * from GlobalInfo, and exposes methods to attach the view to a container, size it and switch its
 * skip, logo and preload-hint widgets on or off. Surface lifecycle events arrive from
 * SSRenderSurfaceView through IRenderCallback. They are filtered to the render view's own holder
 * and forwarded to the injected SplashVideoCallBack, along with touch-down and skip clicks. A flag
 * records whether the surface currently exists. setIsOpenNewUIExperiment should be called before
 * setIsSplashAdVideo and releaseMediaPlayer, because both branch on that flag to choose the old or
 * new widget set.
 */
package com.ss.android.ad.splash.core.video;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.ss.android.ad.splash.R;
import com.ss.android.ad.splash.core.GlobalInfo;
import com.ss.android.ad.splash.utils.SplashAdUtils;
import com.ss.android.ad.splash.utils.UIUtils;

public class SplashAdMediaViewLayout implements IRenderCallback{

    /**
     * Events passed outward to the owner; each surface and root-click method receives this layout
     * as its first argument, so one receiver can serve several layouts.
     */
    interface SplashVideoCallBack{

        void surfaceCreated(SplashAdMediaViewLayout splashVideoView, SurfaceHolder holder);

        void surfaceChanged(SplashAdMediaViewLayout splashVideoView, SurfaceHolder holder, int format, int width, int height);

        void surfaceDestroyed(SplashAdMediaViewLayout splashVideoView, SurfaceHolder holder);

        void handleSplashSkipClick();

        void handleRootViewClick(SplashAdMediaViewLayout splashVideoView, View v, MotionEvent event);
    }

    private Context mContext;

    // 承载视频及其控件的根视图，展示时被添加到外部容器中
    private View mMediaView;

    // 传递surfaceview事件的回调，由外面注入
    private SplashVideoCallBack mCallback;
    /**
     * Render surface found by R.id.video_surface; its holder is compared in the surface callbacks
     * to tell which events belong to this layout.
     */
    private SSRenderSurfaceView mRenderView;
    private View mProgressLayout;
    /**
     * Video size in pixels from setVideoSize; while either value is 0 or less,
     * calculateContainerHeight returns 0 and the container height is left unchanged.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private TextView mSplashAdJumpBtn;
    private TextView mSplashHasWifiLoaded;
    private ImageView mSplashAdSkipLoading;
    private ImageView mSplashAdLogo;
    private FrameLayout mSplashAdIgnoreLayout;
    private TextView mAbMediaTvSkipView; //新的跳过按钮
    private FrameLayout mAbMediaTvSkipRootView; //新的跳过按钮父布局
    private TextView mAbMediaTvWifiPreloadView;//新样式的预加载提示
    private Space mAbMediaBottomSpace;//底下空白部分
    private TextView mAbMediaTvAdMarkView;//新样式的广告标记
    /**
     * Chooses between the new widget set and the old one in setIsSplashAdVideo and
     * releaseAbMediaView; false unless setIsOpenNewUIExperiment turns it on.
     */
    private boolean mOpenAbNewUIExperiment = false;


    // 标志SurfaceView是否有效
    private boolean mSurfaceViewValid;
    /**
     * When view is null, initViews returns early and no touch listener is set.
     */
    SplashAdMediaViewLayout(Context context, View view) {
        setVisibility(View.GONE);
        this.mContext = context;
        initViews(view);
        this.mMediaView= view;

        // 这里为mMediaView添加了事件监听
        if (mMediaView != null) {
            mMediaView.setOnTouchListener(onTouchListener);
        }
    }

    public void setCallback(SplashVideoCallBack callback) {
        mCallback = callback;
    }

    /**
     * Every lookup below assumes the layout contains that id. A GlobalInfo resource id of 0 means
     * no override, so the bundled default string or drawable is used instead.
     */
    private void initViews(View view) {
        if (view == null) {
            return;
        }
        mSplashAdJumpBtn = (TextView) view.findViewById(R.id.ad_splash_jump_btn);
        mSplashAdIgnoreLayout = (FrameLayout) view.findViewById(R.id.ad_splash_ignore);
        mSplashHasWifiLoaded = (TextView) view.findViewById(R.id.ad_splash_has_wifi_loaded_text);
        if (GlobalInfo.getWifiLoadedRes() != 0) {
            mSplashHasWifiLoaded.setText(GlobalInfo.getWifiLoadedRes());
        }else {
            mSplashHasWifiLoaded.setText(R.string.splash_ad_wifi_loaded_default);
        }
        mSplashAdSkipLoading = (ImageView) view.findViewById(R.id.ad_splash_skip_loading);
        mSplashAdLogo = (ImageView) view.findViewById(R.id.ad_splash_logo);
        if (GlobalInfo.getLogoDrawableId() != 0) {
            mSplashAdLogo.setImageResource(GlobalInfo.getLogoDrawableId());
        }
        mAbMediaTvSkipView = (TextView) view.findViewById(R.id.ad_ab_bottom_skip_view);
        mAbMediaTvSkipRootView = (FrameLayout) view.findViewById(R.id.ad_ab_bottom_skip_root_view);
        mAbMediaBottomSpace = (Space)view.findViewById(R.id.ad_ab_banner_space);
        mAbMediaTvWifiPreloadView = (TextView)view.findViewById(R.id.ad_ab_plash_has_wifi_loaded_text_view);
        mAbMediaTvAdMarkView = (TextView)view.findViewById(R.id.ad_ab_mark_view);

        if (GlobalInfo.getSkipAdRes() != 0) {
            mSplashAdJumpBtn.setText(GlobalInfo.getSkipAdRes());
        }else {
            mSplashAdJumpBtn.setText(R.string.splash_ad_ignore);
        }
        if (GlobalInfo.getSkipLoadingDrawableId() != 0) {
            mSplashAdSkipLoading.setImageResource(GlobalInfo.getSkipLoadingDrawableId());
        }else {
            mSplashAdSkipLoading.setImageResource(R.drawable.splash_ad_loading);
        }

        if (GlobalInfo.getSkipButtonDrawaleId() != 0) {
            mSplashAdJumpBtn.setBackgroundResource(GlobalInfo.getSkipButtonDrawaleId());
            // The same custom skip background goes on both the old and new skip buttons, though
            // setAbSplashAdVideo later replaces the new one's background.
            mAbMediaTvSkipView.setBackgroundResource(GlobalInfo.getSkipButtonDrawaleId());
        }
        mRenderView = (SSRenderSurfaceView) view.findViewById(R.id.video_surface);
        // Registers this object as the surface callback, so surface events reach surfaceCreated,
        // surfaceChanged and surfaceDestroyed below.
        mRenderView.initViews(this);


        mProgressLayout = view.findViewById(R.id.video_loading_progress);
        // ViewGroups skip their own drawing by default; clearing that flag lets this FrameLayout
        // draw itself.
        mSplashAdIgnoreLayout.setWillNotDraw(false);
        setSkipClickLisenter();

    }

    /**
     * The new-style root forwards the click directly. The old button first hides itself and shows
     * a spinning loader, then forwards the click.
     */
    private void setSkipClickLisenter(){
        mAbMediaTvSkipRootView.setOnClickListener(v -> {
            if (isCallBackValid()) {
                mCallback.handleSplashSkipClick();
            }
        });
        mSplashAdJumpBtn.setOnClickListener(v -> {
            v.setVisibility(View.INVISIBLE);
            mSplashAdSkipLoading.setVisibility(View.VISIBLE);

            // Spins 0 to 359 degrees about the image centre, 800 ms per turn, linear speed; a
            // repeat count of 10 gives 11 turns, about 8.8 s in all.
            RotateAnimation rotate  =new RotateAnimation(0, 359,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF,0.5f);
            rotate.setDuration(800);
            rotate.setRepeatCount(10);
            rotate.setRepeatMode(RotateAnimation.RESTART);
            rotate.setInterpolator(new LinearInterpolator());
            mSplashAdSkipLoading.startAnimation(rotate);

            if (isCallBackValid()) {
                mCallback.handleSplashSkipClick();
            }
        });
    }

    // 记录视频的尺寸，用于计算容器高度
    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    // 展示mediaplayer，其实就是将mMediaView添加到container里面
    public void showMediaPlayer(ViewGroup container) {

        // A view can have only one parent, and adding one that is still attached throws
        // IllegalStateException, so it is detached first.
        if (mMediaView.getParent() != null) {
            ((ViewGroup)mMediaView.getParent()).removeView(mMediaView);
        }
        container.addView(mMediaView);
        setVisibility(View.VISIBLE);

    }
    /**
     * Returns null when the root's params are missing or are not FrameLayout params.
     */
    public FrameLayout.LayoutParams getLayoutParams() {
        if (mMediaView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) mMediaView.getLayoutParams();
        }
        return null;
    }
    // 原来就是控制container的尺寸
    public void setContainerSize(int targetWidth, int targetHeight) {
        // -1 stands for the full screen width. Example: width 1080 with a 1280x720 video gives
        // rate 0.84375 and height 607, clamped to the min/max dimens.
        if (targetWidth == -1) {
            targetWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        }
        if (targetWidth <= 0) {
            return;
        }
        int height = calculateContainerHeight(targetWidth);
        setContainerLayoutParams(targetWidth, height);
    }

    // 调节视频位置实现crop效果
    public void setCenterCropParams(int leftMargin, int topMargin) {
        // Applies the same margins to opposite sides so the video stays centred; when both values
        // are 0, the params are left untouched.
        if (mRenderView != null && (leftMargin != 0 || topMargin != 0)) {
            ((RelativeLayout.LayoutParams) mRenderView.getLayoutParams()).setMargins(
                    leftMargin,
                    topMargin,
                    leftMargin,
                    topMargin);
        }
    }


    private void setContainerLayoutParams(final int targetWidth, final int targetHeight) {
        ViewGroup.LayoutParams lp = mMediaView.getLayoutParams();
        // Only MATCH_PARENT (-1), WRAP_CONTENT (-2) or a positive size are written; 0 or other
        // negatives leave that dimension as it was, so a 0 height from calculateContainerHeight
        // changes nothing.
        if (targetWidth == FrameLayout.LayoutParams.MATCH_PARENT || targetWidth == FrameLayout.LayoutParams.WRAP_CONTENT || targetWidth > 0) {
            lp.width = targetWidth;
        }
        if (targetHeight == FrameLayout.LayoutParams.MATCH_PARENT || targetHeight == FrameLayout.LayoutParams.WRAP_CONTENT || targetHeight > 0) {
            lp.height = targetHeight;
        }
        mMediaView.setLayoutParams(lp);
    }

    /**
     * Scales the video height by targetWidth/mVideoWidth, truncates it to int and clamps it
     * between the min and max container dimens; returns 0 when either video dimension is unknown.
     */
    private int calculateContainerHeight(int targetWidth) {
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            int maxHeight =
                    mContext.getResources().getDimensionPixelSize(R.dimen.splash_ad_video_container_maxheight);
            int minHeight =
                    mContext.getResources().getDimensionPixelSize(R.dimen.splash_ad_video_container_minheight);
            int targetHeight = 0;
            float rate = targetWidth * 1.0f / mVideoWidth;
            targetHeight = (int) (mVideoHeight * rate);
            if (targetHeight > maxHeight) {
                targetHeight = maxHeight;
            } else if (targetHeight < minHeight) {
                targetHeight = minHeight;
            }
            return targetHeight;
        }
        return 0;
    }

    /**
     * Old-UI path: the logo and wifi hint appear only for splash ads, and the skip widgets only
     * when showSkipBtn is set. The wifi hint is moved to the top right when the skip button goes
     * to the bottom right or is not shown.
     */
    public void setIsSplashAdVideo(boolean isSplashAd, boolean showSkipBtn) {
        if (mOpenAbNewUIExperiment) {
            setAbSplashAdVideo(isSplashAd,showSkipBtn);
            return;
        }
        mProgressLayout.setVisibility(View.GONE);
        if (isSplashAd) {
            mSplashAdLogo.setVisibility(View.VISIBLE);
            if (GlobalInfo.isShowWifiLoaded()) {
                mSplashHasWifiLoaded.setVisibility(View.VISIBLE);
            }
        }
        if (showSkipBtn) {
            mSplashAdIgnoreLayout.setVisibility(View.VISIBLE);
            mSplashAdJumpBtn.setVisibility(View.VISIBLE);
        }

        // 跳过样式为1时，跳过按钮放在右下角
        if (isSplashAd && GlobalInfo.getSkipStyle() == 1) {
            // Skip style 1 puts the skip layout at the bottom right, 10dp from the right edge with
            // 10dp bottom padding.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, 0, (int)UIUtils.dip2Px(mContext, 10), 0);
            mSplashAdIgnoreLayout.setLayoutParams(layoutParams);
            mSplashAdIgnoreLayout.setPadding(0, 0, 0, (int)UIUtils.dip2Px(mContext, 10));
            resetWifiLoadedLayout();

        } else if (!showSkipBtn) {
            resetWifiLoadedLayout();
        }
    }

    public void setIsOpenNewUIExperiment(boolean openNewUi) {
        mOpenAbNewUIExperiment = openNewUi;
    }

    /**
     * New-UI path: shows the logo, ad mark and preload hint for splash ads. The skip view gets a
     * fixed background and text colour, which replaces any GlobalInfo skip background set in
     * initViews.
     */
    private void setAbSplashAdVideo(boolean isSplashAd,boolean showSkipBtn){
        mProgressLayout.setVisibility(View.GONE);
        if (isSplashAd) {
            mSplashAdLogo.setVisibility(View.VISIBLE);
            mAbMediaTvAdMarkView.setVisibility(View.VISIBLE);
            if (GlobalInfo.isShowWifiLoaded()) {
                mAbMediaTvWifiPreloadView.setVisibility(View.VISIBLE);
            }
        }
        if (showSkipBtn) {
            setMediaAbSkipLayout();
            mAbMediaTvSkipRootView.setVisibility(View.VISIBLE);
            mAbMediaTvSkipView.setBackgroundResource(R.drawable.splash_ad_ab_media_ignore_bg);
            mAbMediaTvSkipView.setTextColor(mContext.getResources().getColor(R.color.splash_ad_ab_skip_media_text_color));
        }

    }

    private void setMediaAbSkipLayout(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAbMediaBottomSpace.getLayoutParams();
        // The bottom space is 4 px shorter than the skip bottom height, matching the 4 px padding
        // below. INVISIBLE keeps it taking room in the layout.
        params.height = SplashAdUtils.getSplashSkipBottomHeight()-4;
        mAbMediaBottomSpace.setLayoutParams(params);
        mAbMediaBottomSpace.setVisibility(View.INVISIBLE);
        mAbMediaTvSkipRootView.setPadding(4,4,0,4);

    }

    private void resetWifiLoadedLayout() {
        // Fresh params replace any earlier rules: top right, 14dp from the top and 9dp from the
        // right.
        RelativeLayout.LayoutParams loadedLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        loadedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        loadedLayoutParams.setMargins(0, (int)UIUtils.dip2Px(mContext, 14), (int)UIUtils.dip2Px(mContext, 9), 0);
        mSplashHasWifiLoaded.setLayoutParams(loadedLayoutParams);

    }

    public void showLoading() {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    public void dismissLoading() {
        mProgressLayout.setVisibility(View.GONE);
    }

    public void setLayoutParams(FrameLayout.LayoutParams layoutParams) {
        mMediaView.setLayoutParams(layoutParams);
    }
    public void setSurfaceViewVisible(int visible) {
        // The root is always made visible; only the render view takes the requested value.
        mMediaView.setVisibility(View.VISIBLE);
        if (mRenderView != null){
            mRenderView.setVisibility(visible);
        }
    }

    public void setVisibility(int visibility) {
        UIUtils.setViewVisibility(mMediaView, visibility);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Events from any other holder are ignored.
        if (holder != mRenderView.getHolder()) {
            return;
        }
        mSurfaceViewValid = true;
        if (isCallBackValid()) {
            mCallback.surfaceCreated(this, holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder != mRenderView.getHolder()) {
            return;
        }
        if (isCallBackValid()) {
            mCallback.surfaceChanged(this, holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (holder != mRenderView.getHolder()) {
            return;
        }
        // The flag is cleared before the callback runs, so isSurfaceViewValid already reports
        // false inside surfaceDestroyed.
        mSurfaceViewValid = false;
        if (isCallBackValid()) {
            mCallback.surfaceDestroyed(this, holder);
        }
    }

    private boolean isCallBackValid() {
        return mCallback != null;
    }

    public boolean isSurfaceViewValid() {
        return mSurfaceViewValid;
    }

    /**
     * Hides the root, then resets each child so a later show starts hidden; the jump button and
     * loader use INVISIBLE, which keeps their space.
     */
    public void releaseMediaPlayer() {
        // surface should be released along with surfaceview visibility
        setVisibility(View.GONE);
        mSplashAdJumpBtn.setVisibility(View.INVISIBLE);
        mSplashAdIgnoreLayout.setVisibility(View.GONE);
        mSplashHasWifiLoaded.setVisibility(View.GONE);
        mSplashAdLogo.setVisibility(View.GONE);
        mSplashAdSkipLoading.setVisibility(View.INVISIBLE);
        releaseAbMediaView();
    }

    private void releaseAbMediaView(){
        // New-UI widgets are hidden only while the flag is on, so the flag should still match the
        // one used when they were shown.
        if (mOpenAbNewUIExperiment) {
            mAbMediaTvSkipRootView.setVisibility(View.GONE);
            mAbMediaTvWifiPreloadView.setVisibility(View.GONE);
            mAbMediaTvAdMarkView.setVisibility(View.GONE);
        }
    }

    // 点击根视图的回调
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is forwarded, so a tap is reported on press, not release. Returning
            // true for every action keeps the rest of the gesture coming to this listener.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handleActionDown(v, event);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    // 将点击的事件再向上透传
    private void handleActionDown(View v, MotionEvent event) {
        if (isCallBackValid()) {
            mCallback.handleRootViewClick(this, v, event);
        }
    }
}
