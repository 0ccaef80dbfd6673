/*
 * Links a ChooseAudioFragment music picker with looping preview playback of the chosen track; it
 * is not a Fragment itself. showAudioFragment adds the picker on first use or shows it again,
 * stops the preview and sets hasStarted. Hiding the picker clears that flag and restarts the
 * preview. The current selection is the shared state: refreshPreview plays audioPath, or releases
 * the player when the path is empty. Picker selections update that state and are passed on to the
 * outer MusicSelectListener.
 */
package com.sollanor.fuport.online;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.lemon.faceu.sdk.audio.AudioPlayer;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.IOException;
import java.util.Map;

public final class MusicPanelFragment implements ChooseAudioFragment.BarClickListener, ChooseAudioFragment.CancelListener, MusicSelectListener {
    private FragmentManager mFragmentManager;
    private ChooseAudioFragment audioFragment;
    private MusicSelectListener selectListener;
    private MediaPlayer mMediaPlayer;
    private MusicPanelCallback callback;
    private int mLayoutId;
    private AssetFileDescriptor assetDescriptor;
    private int audioId;
    String audioPath;
    public String audioName;

    public interface MusicPanelCallback {
        void onPanelVisibilityChanged(boolean isShow);
    }

    public MusicPanelFragment(FragmentManager fragmentManager, int layoutId, MusicPanelCallback musicPanelCallback, MusicSelectListener musicSelectListener) {
        this.mFragmentManager = fragmentManager;
        this.mLayoutId = layoutId;
        this.selectListener = musicSelectListener;
        this.callback = musicPanelCallback;
        // audioFragment is still null here, so this binds nothing; showAudioFragment binds once it
        // creates the picker.
        bindListeners();
    }

    public final void onResume() {
        // Resumes the preview only while the picker is hidden, since showing the picker stops
        // playback.
        if (this.audioFragment == null || !this.audioFragment.hasStarted) {
            refreshPreview();
        }
    }

    public final boolean isPanelVisible() {
        return this.audioFragment != null && this.audioFragment.hasStarted;
    }

    public final boolean dismissIfShowing() {
        if (this.audioFragment == null || !this.audioFragment.hasStarted) {
            return false;
        }
        hideAudioFragment();
        refreshPreview();
        // Playback inside the picker's pages is stopped too, which leaves only this panel's
        // preview running.
        this.audioFragment.stopPagePreviews();
        return true;
    }

    @Override
    public final void onMusicItemSelected(int audioId, String audioPath, String audioName) {
        this.audioId = audioId;
        this.audioPath = audioPath;
        this.audioName = audioName;
        // The preview switches to the new track before the outer listener hears of it, and an
        // empty path stops it.
        refreshPreview();
        if (this.selectListener != null) {
            this.selectListener.onMusicItemSelected(audioId, audioPath, audioName);
        }
    }

    /** Puts back a track chosen earlier: the panel and its listener select it again. */
    public final void restore(String audioPath, String audioName, int audioId) {
        // The argument order differs from onMusicItemSelected: path, name, then id.
        onMusicItemSelected(audioId, audioPath, audioName);
    }

    @Override
    public final void onCancel() {
        if (this.audioFragment != null) {
            hideAudioFragment();
            refreshPreview();
        }
    }

    @Override
    public final void onBarClick() {
        if (this.audioFragment != null) {
            dismissIfShowing();
        }
    }

    private void hideAudioFragment() {
        if (this.audioFragment != null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.hide(this.audioFragment);
            transaction.commit();
            // hasStarted serves as the visibility flag that isPanelVisible, onResume and
            // dismissIfShowing read.
            audioFragment.hasStarted = false;
            if (this.callback != null) {
                this.callback.onPanelVisibilityChanged(false);
            }
        }
    }

    public final void showAudioFragment() {
        // A destroyed manager cannot commit, so nothing happens at all: no callback and no report.
        if (!this.mFragmentManager.isDestroyed()) {
            FragmentTransaction transaction = this.mFragmentManager.beginTransaction();
            if (this.audioFragment == null) {
                this.audioFragment = new ChooseAudioFragment();
                transaction.replace(this.mLayoutId, this.audioFragment);
                bindListeners();
            } else {
                transaction.show(this.audioFragment);
            }
            transaction.commit();
            // The preview stays stopped while the picker is visible and restarts through
            // refreshPreview when the picker is hidden.
            releasePlayer();
            // Preselects the current track; before any choice this passes id 0 and a null path.
            audioFragment.selectAudio(this.audioId, this.audioPath);
            audioFragment.hasStarted = true;
            if (this.callback != null) {
                this.callback.onPanelVisibilityChanged(true);
            }
            StatsReporter.reportEvent("show_select_bgm_page", (Map) null);
        }
    }

    private void bindListeners() {
        if (this.audioFragment != null) {
            this.audioFragment.audioSelectListener = this;
            this.audioFragment.cancelListener = this;
            this.audioFragment.barClickListener = this;
        }
    }

    public final void releasePlayer() {
        if (mMediaPlayer != null) {
            // Stop, then release; nulling the field makes the next startPlayback create a new
            // player.
            this.mMediaPlayer.stop();
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
            Logger.d("AudioChooseManager", "release MediaPlayer");
        }
        if (this.assetDescriptor != null) {
            try {
                // The descriptor is closed only after the player that read from it has been
                // released.
                this.assetDescriptor.close();
            } catch (IOException e) {
                Logger.e("AudioChooseManager", "close audio descriptor", e);
            }
            this.assetDescriptor = null;
        }
    }

    public final void refreshPreview() {
        if (TextUtils.isEmpty(this.audioPath)) {
            releasePlayer();
        } else {
            startPlayback(this.audioPath);
        }
    }

    private void startPlayback(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (mMediaPlayer == null) {
                mMediaPlayer = new AudioPlayer(null);
            } else {
                // A reused player is reset to idle so that setDataSource can be called on it
                // again.
                mMediaPlayer.reset();
            }
            prepareSource(path);
        }
    }

    final class PreparedListener implements MediaPlayer.OnPreparedListener {
        String path;

        public PreparedListener(String path) {
            this.path = path;
        }

        @Override
        public final void onPrepared(MediaPlayer mediaPlayer) {
            // prepareAsync can finish after the selection has changed, so only a player prepared
            // for the still-current path starts; any other player is stopped and released.
            if (this.path.equals(audioPath)) {
                mediaPlayer.start();
            } else {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        }
    }

    private void prepareSource(String path) {
        try {
            if (path.startsWith("assets://")) {
                this.assetDescriptor = FuCore.getContext().getAssets().openFd(path.substring(9));
                // A negative declared length means the length is unknown, so the whole descriptor
                // is used; otherwise only the asset's byte range is used.
                if (assetDescriptor.getDeclaredLength() < 0) {
                    this.mMediaPlayer.setDataSource(this.assetDescriptor.getFileDescriptor());
                } else {
                    this.mMediaPlayer.setDataSource(this.assetDescriptor.getFileDescriptor(), this.assetDescriptor.getStartOffset(), this.assetDescriptor.getDeclaredLength());
                }
            } else {
                mMediaPlayer.setDataSource(path);
            }
            mMediaPlayer.setOnPreparedListener(new PreparedListener(path));
            mMediaPlayer.setLooping(true);
            // Returns at once; playback starts later in PreparedListener and loops until the
            // player is released.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Failures such as a missing asset are only logged, and the player stays unprepared
            // and silent.
            Logger.e("AudioChooseManager", "setDataSource onPreviewAudioFailed!", e);
        }
    }
}
