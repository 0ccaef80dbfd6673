/*
 * Shows a local video file in a fragment, with a footer that a tap on the video shows or hides and
 * that holds a play button, a seek bar and elapsed and total time labels. onCreateView reads the
 * path and loop flag from the arguments and opens the file as a stream. It then fills in the
 * SimpleVideoWatcher's fields, adds its TextureView to the container and calls initPlayer. The
 * watcher reports back through playerListener, which moves the seek bar, the time labels and the
 * play icon; the seek bar listener in turn pauses and resumes the watcher around a drag. onPause
 * pauses the watcher, onResume restarts it only if onPause paused it, and onDestroyView destroys
 * it.
 */
package com.sollanor.fuport.core.av.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sollanor.fuport.facade.R;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.FileInputStream;

public final class SimpleVideoFragment extends Fragment {
    /**
     * Created in onCreateView only when videoPath is non-empty, and set to null in onDestroyView,
     * so the button handlers and public methods check it for null first.
     */
    public SimpleVideoWatcher player;

    private RelativeLayout container;

    String videoPath;

    boolean mLooping;
    public boolean userPaused = false;

    TextView beginTimeText;
    TextView endTimeText;
    ImageView playButton;
    VideoSeekbar progressBar;
    public View footer;

    /**
     * Starts false, so the first tap on the container hides the footer.
     */
    boolean footerHidden = false;

    /**
     * When true, taps on the container no longer toggle the footer and the footer is made GONE; it
     * is saved with the instance state so a recreated view keeps it.
     */
    public boolean controlLayerHidden;
    /** Whether the video starts by itself once ready, and whether it plays without sound. */
    public boolean autoPlay = true;
    boolean muted;

    private Animation hideFooterAnimation;
    Animation showFooterAnimation;

    private boolean animationsLoaded = false;
    /**
     * Set only when a drag starts while the watcher is showing, so releasing the bar restarts only
     * a video that the drag interrupted.
     */
    boolean resumeAfterSeek = false;
    /**
     * Set only when onPause paused a video that was meant to play; onResume resumes only in that
     * case and then clears it, so a video the user paused stays paused after the page comes back.
     */
    private boolean pausedByLifecycle = false;

    private SimpleVideoHost parentListener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // parentListener stays null unless the parent fragment implements SimpleVideoHost.
        if (getParentFragment() instanceof SimpleVideoHost) {
            this.parentListener = (SimpleVideoHost) this.getParentFragment();
        }

    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout frag = (RelativeLayout) inflater.inflate(R.layout.fg_simple_video, container, false);
        Logger.d("SimpleVideoFragment", "onCreateView");
        Bundle arg = this.getArguments();
        // With no arguments videoPath stays null and no watcher is built; a missing loop key means
        // looping.
        if (arg != null) {
            this.videoPath = arg.getString("video_path");
            this.mLooping = arg.getBoolean("video_loop", true);
        }

        if (savedInstanceState != null) {
            this.controlLayerHidden = savedInstanceState.getBoolean("key_nop_control_layer");
        }

        this.container = frag.findViewById(R.id.simple_video_conatiner);
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Each tap flips the footer between shown and hidden, unless the control layer is
                // hidden.
                if (!SimpleVideoFragment.this.controlLayerHidden) {
                    if (SimpleVideoFragment.this.footerHidden) {
                        SimpleVideoFragment.this.showFooter();
                    } else {
                        SimpleVideoFragment.this.hideFooter();
                    }

                }
            }
        });
        this.beginTimeText = frag.findViewById(R.id.simple_video_time_begin);
        this.endTimeText = frag.findViewById(R.id.simple_video_time_end);
        this.playButton = frag.findViewById(R.id.simple_video_play_btn);
        this.progressBar = frag.findViewById(R.id.simple_video_progress);
        this.footer = frag.findViewById(R.id.simple_video_footer);
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (SimpleVideoFragment.this.player != null) {
                    SimpleVideoWatcher p = SimpleVideoFragment.this.player;
                    // Flips the wanted-play flag first, and the icon follows the new value: true
                    // gives the pause icon, false the play icon. The media player is paused only
                    // if it exists, is prepared and is playing, and its position is then kept in
                    // seekPosition.
                    p.playWhenReady2 ^= true;
                    boolean play = p.playWhenReady2;
                    if (play) {
                        p.playWhenReady();
                    } else if (p.mMediaPlayer != null && p.prepared && p.mMediaPlayer.isPlaying()) {
                        p.mMediaPlayer.pause();
                        p.seekPosition = p.mMediaPlayer.getCurrentPosition();
                    }

                    SimpleVideoFragment.this.playButton.setImageResource(!play ? R.drawable.video_player : R.drawable.video_player_pause);
                }
            }
        });
        this.progressBar.setProgress(0);
        this.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from onProgress also reach this method with fromUser false;
                // skipping those keeps each progress report from seeking the video back to where
                // it already is.
                if (fromUser) {
                    SimpleVideoFragment.this.player.seekTo(progress);
                    // The bar's progress is in the same units as the watcher's progress reports,
                    // so it goes straight to formatTime.
                    SimpleVideoFragment.this.beginTimeText.setText(TimeFormatter.formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // If the watcher is not showing when the drag starts, resumeAfterSeek stays false
                // and the video stays paused after release.
                if (SimpleVideoFragment.this.player.isShowing()) {
                    SimpleVideoFragment.this.resumeAfterSeek = true;
                    SimpleVideoFragment.this.player.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (SimpleVideoFragment.this.resumeAfterSeek) {
                    SimpleVideoFragment.this.resumeAfterSeek = false;
                    SimpleVideoFragment.this.player.resume();
                }
            }
        });
        this.beginTimeText.setText(TimeFormatter.formatTime(0L));
        this.endTimeText.setText(TimeFormatter.formatTime(0L));

        if (!TextUtils.isEmpty(this.videoPath)) {
            if (this.player == null) {
                this.player = new SimpleVideoWatcher(this.getContext());
            }

            SimpleVideoWatcher p = this.player;
            RelativeLayout c = this.container;
            String path = this.videoPath;
            SimpleVideoWatcher.PlaybackCallback callback = this.playerListener;
            boolean looping = this.mLooping;
            if (!TextUtils.isEmpty(path)) {
                FileInputStream stream = null;

                try {
                    stream = new FileInputStream(path);
                } catch (Exception e) {
                    Logger.e("Movie.SimpleVideoWatcherWrap", "can't get fd from videoPath: " + path);
                }

                // If the file cannot be opened, the error is only logged and the watcher is left
                // unconfigured. Otherwise destroy runs before the new fields are set, and the view
                // is added and the surface listener registered before initPlayer, so stream,
                // callback and parent are all in place when it starts.
                if (stream != null) {
                    p.destroy();
                    // autoPlay becomes the starting value of the flag that the play button flips
                    // and that onPause checks.
                    p.playWhenReady2 = autoPlay;
                    p.muted = muted;
                    p.parentLayout = c;
                    p.videoStream = stream;
                    p.callback = callback;
                    p.mLooping = looping;
                    // The TextureView fills the container.
                    ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    p.textureView.setLayoutParams(lparams);
                    c.addView(p.textureView);
                    p.textureView.setSurfaceTextureListener(p.surfaceListener);
                    p.initPlayer();
                }
            }
        }

        // The animations are loaded once per fragment and reused when the view is created again;
        // fill-after keeps the footer at the end position of each animation.
        if (!this.animationsLoaded) {
            this.animationsLoaded = true;
            this.showFooterAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.anim_simple_video_footer_show);
            this.hideFooterAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.anim_simple_video_footer_hide);
            this.showFooterAnimation.setFillAfter(true);
            this.hideFooterAnimation.setFillAfter(true);
        }

        this.footer.setVisibility(View.GONE);
        // The footer is GONE when the control layer is hidden and VISIBLE otherwise.
        this.footer.setVisibility(this.controlLayerHidden ? View.GONE : View.VISIBLE);
        return frag;
    }

    @Override
    public final void onDestroyView() {
        // Destroying and dropping the watcher here means the next onCreateView builds a new one.
        SimpleVideoWatcher p = this.player;
        if (p != null) {
            p.destroy();
        }

        this.player = null;
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only a video meant to play is paused and flagged, which is what lets onResume tell a
        // lifecycle pause from a user pause.
        if (this.player != null && this.player.playWhenReady2) {
            this.player.pause();
            this.pausedByLifecycle = true;
        }

        Logger.d("SimpleVideoFragment", "onPause");
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.player != null && this.pausedByLifecycle) {
            this.player.resume();
        }

        this.pausedByLifecycle = false;
        Logger.d("SimpleVideoFragment", "onResume");
    }

    /** Plays the video without sound; set before the view is made. */
    public final void muted() {
        this.muted = true;
    }

    public final void pauseVideo() {
        SimpleVideoWatcher p = this.player;
        if (p != null) {
            p.pause();
            // The icon is set here at once rather than waiting for the watcher's callback.
            this.playButton.setImageResource(R.drawable.video_player);
        }

    }

    public final void playVideo() {
        SimpleVideoWatcher p = this.player;
        if (p != null) {
            p.resume();
            this.playButton.setImageResource(R.drawable.video_player_pause);
        }

    }

    /**
     * Receives the watcher's events and keeps the footer controls in step with playback.
     */
    SimpleVideoWatcher.PlaybackCallback playerListener = new SimpleVideoWatcher.PlaybackCallback() {
        @Override
        public final void onProgress(int current, int total) {
            // Each report sets position, maximum and both labels; for example current 3000 and
            // total 10000 put the thumb at 30% and show formatTime(3000) and formatTime(10000).
            SimpleVideoFragment.this.progressBar.setProgress(current);
            SimpleVideoFragment.this.progressBar.setMax(total);
            SimpleVideoFragment.this.beginTimeText.setText(TimeFormatter.formatTime(current));
            SimpleVideoFragment.this.endTimeText.setText(TimeFormatter.formatTime(total));
        }

        @Override
        public final void onCompletion() {
            SimpleVideoFragment.this.playButton.setImageResource(R.drawable.video_player);
        }

        @Override
        public final void onStart() {
            SimpleVideoFragment.this.playButton.setImageResource(R.drawable.video_player_pause);
            // Starting playback also hides the footer.
            SimpleVideoFragment.this.hideFooter();
        }

        @Override
        public final void onPause() {
            SimpleVideoFragment.this.playButton.setImageResource(R.drawable.video_player);
        }

        @Override
        public final void onStop() {
            SimpleVideoFragment.this.playButton.setImageResource(R.drawable.video_player);
        }

        @Override
        public final void onPrepared() {
            // Both can be null here, the watcher after onDestroyView, so nothing is touched in
            // that case.
            if (SimpleVideoFragment.this.progressBar != null && SimpleVideoFragment.this.player != null) {
                VideoSeekbar bar = SimpleVideoFragment.this.progressBar;
                SimpleVideoWatcher p = SimpleVideoFragment.this.player;
                // only allow seeking once the prepared player reports a duration
                bar.setSeekable((p.mMediaPlayer != null && p.prepared ? p.mMediaPlayer.getDuration() : 0) > 0);
            }
        }
    };

    /**
     * footerHidden is the real state. The view stays VISIBLE and the fill-after animation keeps it
     * out of sight; a GONE footer is only marked hidden.
     */
    final void hideFooter() {
        if (!this.footerHidden) {
            this.footerHidden = true;
            // A GONE footer is only marked hidden, with no animation.
            if (this.footer.getVisibility() == View.VISIBLE) {
                this.footer.clearAnimation();
                this.footer.startAnimation(this.hideFooterAnimation);
            }

        }
    }

    private void showFooter() {
        if (this.footerHidden) {
            // A GONE footer is made visible first so the show animation can be seen.
            if (this.footer.getVisibility() != View.VISIBLE) {
                this.footer.setVisibility(View.VISIBLE);
            }

            this.footerHidden = false;
            this.footer.clearAnimation();
            this.footer.startAnimation(this.showFooterAnimation);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_nop_control_layer", this.controlLayerHidden);
    }

    /**
     * Has no methods; a parent fragment that implements it is kept by onAttach.
     */
    public interface SimpleVideoHost {
    }
}
