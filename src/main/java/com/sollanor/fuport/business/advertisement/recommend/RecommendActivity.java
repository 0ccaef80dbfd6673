/*
 * Shows a full-screen recommendation page built from the RecommendData passed in the intent. The
 * background is either a looping video or a still image, shown behind a positioned play button, a
 * close button and a sound toggle. For video, onCreate queues data-source, looping and prepare
 * messages to RecommendPlayer. SurfaceListener and PreparedListener meet under mLock, so the
 * surface is attached whichever of them runs second. Images are decoded by BitmapLoadTask,
 * downsampled toward screen size. The play button reports a click, dispatches
 * FinishDecorateFragmentEvent and opens the deeplink, while close and Back report a cancel;
 * lifecycle callbacks forward resume, pause and release messages to the player.
 */
package com.sollanor.fuport.business.advertisement.recommend;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sollanor.fuport.common.appstate.DeviceCapability;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.events.FinishDecorateFragmentEvent;
import com.sollanor.fuport.core.deeplink.DeeplinkRouter;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.uimodule.activity.BaseActivity;
import com.sollanor.fuport.uimodule.view.RebuildTextureView;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.DeviceUtils;
import com.lm.components.utils.DisplayUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives onMediaError from RecommendPlayer, which calls it from the player thread when the video
 * file is missing or cannot be set or prepared.
 */
public class RecommendActivity extends BaseActivity implements RecommendPlayer.PlayerErrorListener {

    /**
     * Forwards focus changes to DeviceUtils only while the DeviceCapability switch is enabled,
     * matching the window setting applied at the end of onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        if (DeviceCapability.isSwitchEnabled()) {
            DeviceUtils.handleFocusChanged(this, z);
        }
    }

    /**
     * Decodes an image file in the background and shows it in an ImageView. The view is held
     * weakly so a pending task does not keep a closed screen alive; if the view is gone at either
     * step, the work or the result is dropped.
     */
    static final class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        private WeakReference<ImageView> imageViewRef = null;

        BitmapLoadTask(ImageView imageView) {
            this.imageViewRef = new WeakReference<>(imageView);
        }

        /**
         * Returns null when the view is gone, the path is empty or the file is missing;
         * onPostExecute then passes that null to setImageBitmap.
         */
        @Override
        protected final Bitmap doInBackground(String[] strArr) {
            ImageView imageView = this.imageViewRef.get();
            if (imageView == null) {
                return null;
            }
            String str = strArr[0];
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            if (!new File(str).exists()) {
                return null;
            }
            int screenWidth = ScreenInfo.getDisplayMetrics().widthPixels;
            int screenHeight = ScreenInfo.getDisplayMetrics().heightPixels;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode only reads the image size, so no pixels are loaded yet.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(str, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            int sampleSize = 1;
            // sampleSize doubles while half the image, divided by the current size, still covers
            // the screen on both axes, so the decoded bitmap stays at least screen-sized. For a
            // 1080x1920 screen and a 4320x7680 image the halves are 2160x3840, and the loop goes
            // 1, 2, 4. It stops at 4 because 2160/4 = 540 < 1080, giving a 1080x1920 bitmap.
            // Images no larger than the screen keep 1.
            if (imageWidth > screenWidth || imageHeight > screenHeight) {
                int halfWidth = imageWidth / 2;
                int halfHeight = imageHeight / 2;
                while (halfWidth / sampleSize >= screenWidth && halfHeight / sampleSize >= screenHeight) {
                    sampleSize *= 2;
                }
            }
            // The second decode loads the pixels at the chosen sample size.
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(str, options);
        }

        @Override
        protected final void onPostExecute(Bitmap bitmap) {
            ImageView imageView = this.imageViewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Runs when the MediaPlayer reports it is prepared. Under mLock it attaches the surface
     * directly only if SurfaceListener has already stored one. It then starts playback and sets
     * playerStarted, so a surface that arrives later is attached by SurfaceListener instead.
     */
    static final class PreparedListener implements MediaPlayer.OnPreparedListener {
        private WeakReference<RecommendActivity> activityRef = null;

        PreparedListener(RecommendActivity recommendActivity) {
            this.activityRef = new WeakReference<>(recommendActivity);
        }

        @Override
        public final void onPrepared(final MediaPlayer mediaPlayer) {
            final RecommendActivity recommendActivity = this.activityRef.get();
            if (recommendActivity != null) {
                synchronized (recommendActivity.mLock) {
                    if (recommendActivity.surfaceReady) {
                        final int videoWidth = mediaPlayer.getVideoWidth();
                        final int videoHeight = mediaPlayer.getVideoHeight();
                        // The transform change is posted so it runs on the view's UI thread, using
                        // the surface size stored by SurfaceListener.
                        recommendActivity.textureView.post(new Runnable() {
                            @Override
                            public final void run() {
                                Matrix matrix = RecommendActivity.calcCenterCropMatrix(recommendActivity.mSurfaceWidth, recommendActivity.mSurfaceHeight, videoWidth, videoHeight);
                                recommendActivity.textureView.setTransform(matrix);
                            }
                        });
                        mediaPlayer.setSurface(recommendActivity.surface);
                    }
                    mediaPlayer.start();
                    recommendActivity.playerStarted = true;
                }
                // Applies the current sound choice once playback has started, because
                // RecommendPlayer ignores volume messages until prepare has succeeded, so earlier
                // toggles had no effect on the player.
                if (recommendActivity.soundEnabled) {
                    if (recommendActivity.player != null) {
                        recommendActivity.player.setVolume(1.0f);
                    }
                } else if (recommendActivity.player != null) {
                    recommendActivity.player.setVolume(0.0f);
                }
                // The container was hidden in onCreate and only fades in now, once the video is
                // playing.
                recommendActivity.container.post(new Runnable() {
                    @Override
                    public final void run() {
                        recommendActivity.showContainer(true);
                    }
                });
            }
        }
    }

    /**
     * Stores the surface and its size once the TextureView's SurfaceTexture is available. Under
     * mLock, if the video already started without a surface, it applies the crop transform and
     * sends message 9 so the player thread attaches the surface. Otherwise, setting surfaceReady
     * lets PreparedListener attach it.
     */
    static final class SurfaceListener implements TextureView.SurfaceTextureListener {
        private WeakReference<RecommendActivity> activityRef = null;

        SurfaceListener(RecommendActivity recommendActivity) {
            this.activityRef = new WeakReference<>(recommendActivity);
        }

        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            return false;
        }

        @Override
        public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }

        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            RecommendActivity recommendActivity = this.activityRef.get();
            if (recommendActivity != null) {
                synchronized (recommendActivity.mLock) {
                    recommendActivity.surface = new Surface(surfaceTexture);
                    recommendActivity.mSurfaceWidth = width;
                    recommendActivity.mSurfaceHeight = height;
                    if (recommendActivity.playerStarted) {
                        Matrix matrix = RecommendActivity.calcCenterCropMatrix(width, height, recommendActivity.player.mediaPlayer == null ? 0 : recommendActivity.player.mediaPlayer.getVideoWidth(), recommendActivity.player.mediaPlayer == null ? 0 : recommendActivity.player.mediaPlayer.getVideoHeight());
                        recommendActivity.textureView.setTransform(matrix);
                        RecommendPlayer recommendPlayer = recommendActivity.player;
                        Surface surface = recommendActivity.surface;
                        if (recommendPlayer.handler != null) {
                            Message obtainMessage = recommendPlayer.handler.obtainMessage(9);
                            obtainMessage.what = 9;
                            obtainMessage.obj = surface;
                            recommendPlayer.handler.removeMessages(9);
                            recommendPlayer.handler.sendMessage(obtainMessage);
                        }
                    }
                    recommendActivity.surfaceReady = true;
                }
            }
        }
    }

    /**
     * Holds the background view at index 0 beneath the buttons; its alpha drives the video
     * fade-in.
     */
    RelativeLayout container;
    boolean playerStarted = false;
    /**
     * Created on the first showContainer(true) and reused afterwards.
     */
    private ObjectAnimator fadeAnimator = null;
    /**
     * Guards surface, mSurfaceWidth, mSurfaceHeight, surfaceReady and playerStarted, which both
     * listeners read and write.
     */
    final Object mLock = new Object();
    int mSurfaceHeight = 0;
    int mSurfaceWidth = 0;
    RebuildTextureView textureView;
    RecommendData mRecommendData;
    /**
     * Background decode task, kept so onDestroy can cancel it.
     */
    private BitmapLoadTask bitmapTask = null;
    /**
     * Current sound state; starts true only when soundMode is 3 and is flipped by the sound
     * button.
     */
    boolean soundEnabled;
    boolean surfaceReady = false;
    ImageView soundButton;
    Surface surface = null;
    /**
     * Reports the click with the action's deeplink path, dispatches FinishDecorateFragmentEvent,
     * then opens the deeplink; with no action it only logs. The page finishes in both cases.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            RecommendData.RecommendAction action = mRecommendData.action;
            if (action != null) {
                String str = action.deeplinkPath;
                Map hashMap = new HashMap();
                hashMap.put("deeplink_path", str);
                StatsReporter.reportEvent("click_option_edit_rec_page", hashMap);
                EventBus.INSTANCE.dispatch(new FinishDecorateFragmentEvent());
                DeeplinkRouter.launchDeeplink(RecommendActivity.this, str);
            } else {
                Logger.w("RecommendActivity", "onClick: playBtn == null, please check your global config data");
            }
            finish();
        }
    };
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            dismiss();
        }
    };
    /**
     * Flips soundEnabled, sends volume 1 or 0 to the player when there is one, and swaps the icon
     * to match.
     */
    private View.OnClickListener soundClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            soundEnabled = !soundEnabled;
            if (soundEnabled) {
                if (player != null) {
                    player.setVolume(1.0f);
                }
            } else if (player != null) {
                player.setVolume(0.0f);
            }
            if (soundEnabled) {
                soundButton.setImageResource(R.drawable.ic_btn_sound_enable);
            } else {
                soundButton.setImageResource(R.drawable.ic_btn_sound_disable);
            }
        }
    };

    /**
     * Created only for video (mediaType 1) and set back to null in onDestroy, so on the image path
     * it stays null throughout.
     */
    RecommendPlayer player = null;

    // Scales the video so it fills the surface, cropping the overflow equally on both sides.
    public static Matrix calcCenterCropMatrix(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight) {
        Matrix matrix = new Matrix();
        // ratio compares the video's height-to-width ratio with the surface's, and the stretched axis
        // is scaled by the excess. For a 1000x2000 surface and a 2000x1000 video, ratio = 0.25 and widthScale
        // = 4. Width is scaled to 4000 and shifted by (1-4)*1000/2 = -1500, so the view shows the
        // middle.
        float ratio = (float) (videoHeight * surfaceWidth) / (videoWidth * surfaceHeight);
        // A ratio above 1 means the video is relatively taller than the surface, so height is
        // stretched and shifted up by half the excess. For a 1000x1000 surface and a 1000x2000
        // video, ratio = 2, height scales to 2000 and shifts by (1-2)*1000/2 = -500.
        if (ratio > 1.0f) {
            matrix.postScale(1.0f, ratio);
            matrix.postTranslate(0.0f, (1.0f - ratio) * surfaceHeight / 2.0f);
        } else {
            float widthScale = 1.0f / ratio;
            matrix.postScale(widthScale, 1.0f);
            matrix.postTranslate((1.0f - widthScale) * surfaceWidth / 2.0f, 0.0f);
        }
        return matrix;
    }

    /**
     * Reports a cancel with the deeplink path when an action exists, then finishes; used by the
     * close button and Back.
     */
    final void dismiss() {
        RecommendData.RecommendAction action = this.mRecommendData.action;
        if (action != null) {
            String str = action.deeplinkPath;
            Map hashMap = new HashMap();
            hashMap.put("deeplink_path", str);
            StatsReporter.reportEvent("click_cancel_edit_rec_page", hashMap);
        }
        finish();
    }

    /**
     * Any player error closes the page.
     */
    @Override
    public final void onMediaError() {
        Logger.w("RecommendActivity", "onMediaError: ");
        finish();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Back is handled and reported like the close button.
        if (i == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

    /**
     * With false, hides the container at once at alpha 0. With true, fades it from 0 to 1 over 500
     * ms, creating the animator on first use and restarting it on later calls.
     */
    final void showContainer(boolean z) {
        if (!z) {
            this.container.setAlpha(0.0f);
        } else if (this.fadeAnimator == null) {
            this.fadeAnimator = ObjectAnimator.ofFloat(this.container, "alpha", new float[]{0.0f, 1.0f}).setDuration(500);
            this.fadeAnimator.start();
        } else {
            this.fadeAnimator.start();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_recommend);
        // The page cannot work without this extra, so a missing one finishes at once.
        this.mRecommendData = (RecommendData) getIntent().getParcelableExtra("recommend_data");
        if (this.mRecommendData == null) {
            Logger.w("RecommendActivity", "onCreate: mRecommendData == null, finish");
            finish();
            return;
        }
        if (!RecommendHelper.isBgDownloaded(this.mRecommendData)) {
            Logger.w("RecommendActivity", "onCreate: !RecommendHelper.isBgDownloaded(mRecommendData)");
            finish();
        }
        this.container = (RelativeLayout) findViewById(R.id.container);
        ImageView imageView = (ImageView) findViewById(R.id.iv_btn_play);
        ImageView closeButton = (ImageView) findViewById(R.id.iv_btn_close);
        this.soundButton = (ImageView) findViewById(R.id.iv_btn_sound);
        imageView.setOnClickListener(this.playClickListener);
        closeButton.setOnClickListener(this.closeClickListener);
        this.soundButton.setOnClickListener(this.soundClickListener);
        String bgPath = RecommendHelper.getBgPath(this.mRecommendData);
        // mediaType 1 plays the background as a looping video; any other value shows it as a still
        // image.
        if (this.mRecommendData.mediaType == 1) {
            // soundMode 2 starts muted and 3 starts with sound, both showing the toggle; other
            // values keep soundEnabled false and leave the button as the layout defines it.
            if (this.mRecommendData.soundMode == 2) {
                this.soundEnabled = false;
                this.soundButton.setVisibility(View.VISIBLE);
                this.soundButton.setImageResource(R.drawable.ic_btn_sound_disable);
            } else if (this.mRecommendData.soundMode == 3) {
                this.soundEnabled = true;
                this.soundButton.setVisibility(View.VISIBLE);
                this.soundButton.setImageResource(R.drawable.ic_btn_sound_enable);
            }
            // The player constructor already queues creation of the MediaPlayer, so the messages
            // below run after it on the player thread, in the order sent: data source, looping,
            // prepare.
            this.player = new RecommendPlayer();
            RecommendPlayer recommendPlayer = this.player;
            recommendPlayer.errorListener = this;
            this.textureView = new RebuildTextureView(this);
            this.textureView.setSurfaceTextureListener(new SurfaceListener(this));
            // Index 0 puts the video beneath the buttons.
            this.container.addView(this.textureView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            recommendPlayer = this.player;
            if (recommendPlayer.handler != null) {
                Message obtainMessage = recommendPlayer.handler.obtainMessage(2);
                obtainMessage.what = 2;
                obtainMessage.obj = bgPath;
                // Removing pending messages of the same code first leaves only the newest request
                // of each kind waiting.
                recommendPlayer.handler.removeMessages(2);
                recommendPlayer.handler.sendMessage(obtainMessage);
            }
            recommendPlayer = this.player;
            if (recommendPlayer.handler != null) {
                Message obtainMessage = recommendPlayer.handler.obtainMessage(3);
                obtainMessage.what = 3;
                obtainMessage.obj = Boolean.valueOf(true);
                recommendPlayer.handler.removeMessages(3);
                recommendPlayer.handler.sendMessage(obtainMessage);
            }
            recommendPlayer = this.player;
            PreparedListener preparedListener = new PreparedListener(this);
            if (recommendPlayer.handler != null) {
                Message obtainMessage = recommendPlayer.handler.obtainMessage(4);
                obtainMessage.what = 4;
                obtainMessage.obj = preparedListener;
                recommendPlayer.handler.removeMessages(4);
                recommendPlayer.handler.sendMessage(obtainMessage);
            }
            // Stays hidden until PreparedListener fades the container in after playback starts.
            showContainer(false);
        } else {
            ImageView background = new ImageView(this);
            // CENTER_CROP fills the screen without distortion, cropping the overflow.
            background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.container.addView(background, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.bitmapTask = new BitmapLoadTask(background);
            this.bitmapTask.execute(new String[]{bgPath});
        }
        // Without a downloaded play button image, the button keeps its layout size and position,
        // and the window setting at the end is skipped.
        if (!RecommendHelper.isPlayButtonDownloaded(this.mRecommendData)) {
            return;
        }
        RecommendData.RecommendAction action = this.mRecommendData.action;
        String playButtonPath = RecommendHelper.getPlayButtonPath(action);
        new BitmapLoadTask(imageView).execute(new String[]{playButtonPath});
        int screenWidth = ScreenInfo.getDisplayMetrics().widthPixels;
        int screenHeight = ScreenInfo.getDisplayMetrics().heightPixels;
        // The action's width and height are halved, treated as dp and converted to pixels.
        int buttonWidth = DisplayUtils.dpToPx(action.width / 2);
        int buttonHeight = DisplayUtils.dpToPx(action.height / 2);
        // xRatio and yRatio take a fraction of the space left beside and below the button and use
        // it as the left and bottom margins. For a 1080-pixel-wide screen, a 300-pixel button and
        // xRatio 0.5, leftMargin = 0.5 * 780 = 390, which centers it.
        int leftMargin = (int) (action.xRatio * ((float) (screenWidth - buttonWidth)));
        int bottomMargin = (int) (action.yRatio * ((float) (screenHeight - buttonHeight)));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = buttonWidth;
        layoutParams.height = buttonHeight;
        layoutParams.leftMargin = leftMargin;
        layoutParams.bottomMargin = bottomMargin;
        imageView.setLayoutParams(layoutParams);
        if (DeviceCapability.isSwitchEnabled()) {
            DeviceUtils.applyWindowSetting(this, true);
        }
    }

    /**
     * Message 5 restarts playback only once the player is prepared.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.player != null) {
            RecommendPlayer recommendPlayer = this.player;
            if (recommendPlayer.handler != null) {
                recommendPlayer.handler.removeMessages(5);
                recommendPlayer.handler.sendEmptyMessage(5);
            }
        }
    }

    /**
     * Message 6 pauses the player only once it is prepared.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.player != null) {
            RecommendPlayer recommendPlayer = this.player;
            if (recommendPlayer.handler != null) {
                recommendPlayer.handler.removeMessages(6);
                recommendPlayer.handler.sendEmptyMessage(6);
            }
        }
    }

    /**
     * Detaches the error listener before queuing release, so later player errors are not reported
     * to this page, then drops the player. Release also stops the player thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.player != null) {
            RecommendPlayer recommendPlayer = this.player;
            recommendPlayer.errorListener = null;
            if (recommendPlayer.handler != null) {
                recommendPlayer.handler.removeMessages(7);
                recommendPlayer.handler.sendEmptyMessage(7);
            }
            this.player = null;
        }
        // Only a running background task is cancelled. Passing false lets the decode finish
        // without interrupting its thread, and AsyncTask then skips onPostExecute.
        if (this.bitmapTask != null && this.bitmapTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.bitmapTask.cancel(false);
        }
    }

    /**
     * Every exit uses a fade-out animation and no enter animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.anim_activity_fadeout);
    }
}
