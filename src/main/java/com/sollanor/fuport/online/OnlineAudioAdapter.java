/*
 * Backs a RecyclerView list for one online music channel, showing song rows followed by a single
 * footer row. Each song row shows its download progress and play state. Pages arrive from
 * OnlineSongLoader through loadCallback, which posts to the main thread, appends the songs and
 * reconciles them with stored downloads in updateDownloadStates. Taps on a row either start a
 * download or ask the host to play, and DownloadListener posts progress, failure and success back
 * onto the main thread. Shared state is downloadStates, keyed by song id, plus playingId and
 * playState for the one selected song. The host learns of changes through AdapterListener and
 * ItemCallback.
 */
package com.sollanor.fuport.online;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.audiodb.AudioStorage.DownloadManager;
import com.sollanor.fuport.audiodb.SongInfo;
import com.example.libmusicselect.R;
import com.lm.components.utils.DisplayUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.Md5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OnlineAudioAdapter extends RecyclerView.Adapter {
    /**
     * Zero until a page arrives, then songs.size() + 1 so the last position is the footer; with 10
     * songs the count is 11 and position 10 is the footer.
     */
    int mItemCount = 0;

    /**
     * Bound to the main looper; loadCallback and DownloadListener post their work here so list
     * state and views are changed on that thread.
     */
    Handler mUiHandler;
    Context mContext;
    // song id -> 0 not downloaded, 1 downloading, 2 downloaded, 3 download failed
    HashMap<Integer, Integer> downloadStates;
    /**
     * channelId is handed back to the host in listener and callback calls, while channelKey and
     * channelName go into OnlineSongLoader page requests.
     */
    int channelId;
    int channelKey;
    String channelName;
    ItemCallback itemCallback;
    /**
     * Supplied by the caller and keyed by song name; songs whose name is already a key are dropped
     * from each loaded page, and nothing here adds to it.
     */
    HashMap<String, SongInfo> songMap;
    List<SongInfo> songs;
    /**
     * Page index sent to the loader; reset to 0 by loadFirstPage and advanced by one only when a
     * page returns songs.
     */
    int page;
    /**
     * True once at least 14 songs are listed; decides whether the footer content is visible.
     */
    boolean hasMore;
    int hintColor;
    int whiteColor;
    int accentColor;
    int textColor;
    // 0 idle, 1 playing, 2 waiting for the download
    int playState;
    // 0 loading, 1 no more left, 2 network failed, 3 pull to load more
    int footerState;
    String mPrefix;

    /**
     * Id of the song selected for playback, or -1 when none; playState describes only this song's
     * row.
     */
    int playingId;
    String playingUrl;
    /**
     * Set while a request is in flight so loadFirstPage does not start a second one; cleared on
     * the main thread when the result arrives.
     */
    boolean loading;
    AdapterListener listener;
    /**
     * Hands each page to mUiHandler before touching any adapter state, so the work runs on the
     * main thread whichever thread delivers the result.
     */
    final OnlineSongLoader.LoadCallback loadCallback = new OnlineSongLoader.LoadCallback() {
        @Override
        public final void onAudioListLoaded(final List<SongInfo> result) {
            OnlineAudioAdapter.this.mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    int index;
                    OnlineAudioAdapter.this.loading = false;
                    // A null result is a failed request: with songs already shown the footer
                    // reports a network failure; with none, the host is told to show its empty
                    // view and the count stays 0.
                    if (result == null) {
                        if (OnlineAudioAdapter.this.songs.size() > 0) {
                            OnlineAudioAdapter.this.footerState = 2;
                        } else if (OnlineAudioAdapter.this.listener != null) {
                            OnlineAudioAdapter.this.listener.onShowEmpty(OnlineAudioAdapter.this.channelId);
                        }

                        OnlineAudioAdapter.this.notifyDataSetChanged();
                    } else {
                        if (OnlineAudioAdapter.this.listener != null) {
                            OnlineAudioAdapter.this.listener.onShowList(OnlineAudioAdapter.this.channelId);
                        }

                        // An empty page means the end, so the footer shows no more left and page
                        // is not advanced; otherwise page moves to the next index and the footer
                        // offers load more.
                        if (result.size() == 0) {
                            OnlineAudioAdapter.this.footerState = 1;
                        } else {
                            ++OnlineAudioAdapter.this.page;
                            OnlineAudioAdapter.this.footerState = 3;
                        }

                        // Duplicates are collected first and removed afterwards, since removing
                        // from result inside the for-each would throw
                        // ConcurrentModificationException; the removal changes the list object the
                        // loader passed in.
                        List<SongInfo> needRemove = new ArrayList<>();
                        for (SongInfo song : result) {
                            if (OnlineAudioAdapter.this.songMap.get(song.name) != null) {
                                needRemove.add(song);
                            }
                        }

                        for (SongInfo removeSong : needRemove) {
                            result.remove(removeSong);
                        }

                        for (index = 0; index < result.size(); ++index) {
                            OnlineAudioAdapter.this.songs.add(result.get(index));
                        }

                        // Recomputed after appending, then download states and hasMore are
                        // refreshed before the redraw so every new row binds with a state.
                        OnlineAudioAdapter.this.mItemCount = OnlineAudioAdapter.this.songs.size() + 1;
                        OnlineAudioAdapter.this.updateDownloadStates();
                        OnlineAudioAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * Deletes any partial file at the target path before downloading, marks the song as
     * downloading (1) and resets the row to 0%. The returned path is the same one
     * DownloadListener.onSuccess rebuilds from the md5 of url. If no downloader is available
     * the state stays 1 and no callback will ever change it.
     */
    final String startDownload(final int position, SongInfo song, final ProgressBar progressBar, final TextView statusText) {
        String musicName = Constants.AUDIO_DIR + "/" + Md5Utils.md5(song.url);
        if (FileUtils.isFileExists(musicName)) {
            FileUtils.safeDeleteFile(musicName);
        }

        // Marked downloading before the downloader is called, so further taps on the download area
        // are ignored until success or failure.
        this.downloadStates.put(song.id, 1);
        progressBar.setProgress(0);
        statusText.setTextColor(this.whiteColor);
        statusText.setText("0%");
        // The views were already reset by hand; the notify makes the row rebind from
        // downloadStates, which now reads 1.
        this.notifyItemChanged(position);
        // The downloader comes from a shared holder and receives the full URL mPrefix + url and
        // the local target path.
        FileDownloader downloader = MusicDownloadListenerHolder.instance.getListener();
        if (downloader != null) {
            downloader.onMusicSelected(this.mPrefix + song.url, musicName, new DownloadListener(progressBar, statusText, position, song));
        }

        // Reported whether or not a downloader was found.
        reportSongEvent(song.typeName, song.name, "download_song_bgm_page");
        return musicName;
    }

    /**
     * Sends one stats event with the song name and its tag as parameters.
     */
    static void reportSongEvent(String tag, String song, String event) {
        Map<String, String> param = new HashMap<>();
        param.put("song", song);
        param.put("tag", tag);
        StatsReporter.reportEvent(event, param);
    }

    /**
     * info supplies the URL prefix, channel name and key used both for page requests and for
     * building download URLs as mPrefix + url.
     */
    public OnlineAudioAdapter(Context context, ItemCallback callback, int channelId, ChannelInfo info, HashMap<String, SongInfo> songMap) {
        super();
        this.mUiHandler = new Handler(Looper.getMainLooper());
        this.mItemCount = 0;
        this.hasMore = false;
        this.playingId = -1;
        this.playState = 0;
        this.footerState = 0;
        this.playingUrl = "";
        this.loading = false;
        this.mContext = context;
        this.downloadStates = new HashMap<>();
        this.itemCallback = callback;
        // Colors are resolved once here and reused by every bind.
        this.hintColor = context.getResources().getColor(R.color.app_text_hint);
        this.whiteColor = this.mContext.getResources().getColor(R.color.white);
        this.songs = new ArrayList<>();
        this.channelId = channelId;
        this.songMap = songMap;
        this.channelKey = info.mId;
        this.mPrefix = info.mPrefix;
        this.channelName = info.mName;
        this.page = 0;
        this.accentColor = this.mContext.getResources().getColor(R.color.app_color);
        this.textColor = this.mContext.getResources().getColor(R.color.app_text);
    }

    /**
     * Clears the selection so every row binds idle controls on the next redraw; download states
     * are left as they are.
     */
    public final void resetPlayState() {
        this.playingId = -1;
        this.playState = 0;
        this.notifyDataSetChanged();
    }

    /**
     * Starts a request only when nothing is loading and the list is empty; once songs exist, calls
     * do nothing.
     */
    public final void loadFirstPage() {
        if (!this.loading) {
            if (this.songs.size() == 0) {
                this.page = 0;
                // loading is set before the loader starts so a repeated call made before the
                // result arrives is ignored.
                this.loading = true;
                (new OnlineSongLoader(this.mPrefix, this.channelName, this.channelKey, this.page, this.loadCallback)).start();
            }
        }
    }

    /**
     * For each listed song, a copy stored by DownloadManager marks it downloaded (2) and supplies
     * its local path; otherwise it gets 0 only if it has no entry yet, so a running (1) or failed
     * (3) download keeps its state across pages.
     */
    final void updateDownloadStates() {
        for (int i = 0; i < this.songs.size(); ++i) {
            SongInfo item = this.songs.get(i);
            SongInfo downloadSong = DownloadManager.INSTANCE.getAudioById(item.id);
            if (downloadSong == null) {
                if (this.downloadStates.get(item.id) == null) {
                    this.downloadStates.put(item.id, 0);
                }
            } else {
                this.downloadStates.put(item.id, 2);
                item.setPath(downloadSong.path);
            }
        }

        // With 13 songs hasMore is false and the footer content is hidden; with 14 or more it is
        // true.
        if (this.songs.size() < 14) {
            this.hasMore = false;
        } else {
            this.hasMore = true;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == 0) {
            view = View.inflate(this.mContext, R.layout.online_audio_item, (ViewGroup) null);
            // Both row types are a fixed 45dp high.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45.0F)));
            return new OnlineAudioAdapter.ItemViewHolder(view);
        } else if (viewType == 1) {
            view = View.inflate(this.mContext, R.layout.online_audio_footview_item, (ViewGroup) null);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45.0F)));
            return new OnlineAudioAdapter.FooterViewHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = this.getItemViewType(position);
        if (viewType == 0) {
            final OnlineAudioAdapter.ItemViewHolder holder = (OnlineAudioAdapter.ItemViewHolder) viewHolder;
            // Song rows map straight onto songs by position, since the footer is the only extra
            // row and comes last.
            final SongInfo info = this.songs.get(position);
            // Only the selected song's row reflects playState; every other row gets idle controls
            // and a play listener.
            if (this.playingId == info.id) {
                switch (this.playState) {
                    case 0:
                        holder.resetControls();
                        holder.content.setOnClickListener(new PlayClickListener(holder.progressBar, holder.statusText, position, info));
                        break;
                    case 1:
                        holder.playButton.setVisibility(View.GONE);
                        holder.pauseButton.setVisibility(View.VISIBLE);
                        holder.tryLoading.setVisibility(View.GONE);
                        holder.nameText.setTextColor(this.accentColor);
                        // While playing, tapping the row stops playback through
                        // ResetClickListener.
                        holder.content.setOnClickListener(new ResetClickListener(info, position));
                        break;
                    case 2:
                        holder.playButton.setVisibility(View.GONE);
                        holder.pauseButton.setVisibility(View.GONE);
                        holder.tryLoading.setVisibility(View.VISIBLE);
                        holder.nameText.setTextColor(this.accentColor);
                        // While waiting for the download, the row ignores taps.
                        holder.content.setOnClickListener((View.OnClickListener) null);
                }
            } else {
                holder.resetControls();
                holder.content.setOnClickListener(new PlayClickListener(holder.progressBar, holder.statusText, position, info));
            }

            holder.nameText.setText(info.name);
            // Tags the bar with the song id so a download callback can tell whether this recycled
            // bar still belongs to its song.
            holder.progressBar.setTag(R.id.audio_pb_key, info.id);
            RelativeLayout.LayoutParams params;
            if (position == this.getItemCount() - 1) {
                params = (RelativeLayout.LayoutParams) holder.bottomDivider.getLayoutParams();
                params.leftMargin = DisplayUtils.dpToPx(0.0F);
                holder.bottomDivider.setLayoutParams(params);
            } else {
                params = (RelativeLayout.LayoutParams) holder.bottomDivider.getLayoutParams();
                params.leftMargin = DisplayUtils.dpToPx(10.0F);
                holder.bottomDivider.setLayoutParams(params);
            }

            // The download area has its own listener, separate from the row's play listener.
            holder.clickContent.setOnClickListener(new DownloadClickListener(holder.progressBar, holder.statusText, position, info));
            // State 0 shows a full bar with the download label, 1 restarts the bar at 0%, 2 hides
            // the bar and greys the downloaded label, and 3 shows only the failure icon.
            if (this.downloadStates.get(info.id) != null) {
                switch (this.downloadStates.get(info.id)) {
                    case 0:
                        holder.statusText.setText(this.mContext.getString(R.string.str_download));
                        holder.statusText.setTextColor(this.whiteColor);
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress(100);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.downloadFailedIcon.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.statusText.setTextColor(this.whiteColor);
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress(0);
                        holder.statusText.setText("0%");
                        holder.downloadFailedIcon.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.statusText.setText(this.mContext.getString(R.string.str_downloaded));
                        holder.statusText.setTextColor(this.hintColor);
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.downloadFailedIcon.setVisibility(View.GONE);
                        break;
                    case 3:
                        holder.statusText.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.downloadFailedIcon.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Footer text follows footerState; state 0 shows the spinner instead of text.
            switch (this.footerState) {
                case 0:
                    ((OnlineAudioAdapter.FooterViewHolder) viewHolder).loadingView.setVisibility(View.VISIBLE);
                    ((OnlineAudioAdapter.FooterViewHolder) viewHolder).statusText.setVisibility(View.GONE);
                    break;
                case 1:
                    ((OnlineAudioAdapter.FooterViewHolder) viewHolder).loadingView.setVisibility(View.GONE);
                    ((OnlineAudioAdapter.FooterViewHolder) viewHolder).statusText.setVisibility(View.VISIBLE);
                    ((OnlineAudioAdapter.FooterViewHolder) viewHolder).statusText.setText(this.mContext.getString(R.string.str_dear_no_more_left));
                    break;
                case 2:
                    ((OnlineAudioAdapter.FooterViewHolder) viewHolder).loadingView.setVisibility(View.GONE);
                    ((OnlineAudioAdapter.FooterViewHolder) viewHolder).statusText.setVisibility(View.VISIBLE);
                    ((OnlineAudioAdapter.FooterViewHolder) viewHolder).statusText.setText(this.mContext.getString(R.string.str_network_failed));
                    break;
                case 3:
                    ((OnlineAudioAdapter.FooterViewHolder) viewHolder).loadingView.setVisibility(View.GONE);
                    ((OnlineAudioAdapter.FooterViewHolder) viewHolder).statusText.setVisibility(View.VISIBLE);
                    ((OnlineAudioAdapter.FooterViewHolder) viewHolder).statusText.setText(this.mContext.getString(R.string.str_push_load_more));
            }

            ((OnlineAudioAdapter.FooterViewHolder) viewHolder).content.setVisibility(this.hasMore ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public final int getItemCount() {
        return this.mItemCount;
    }

    // the last position is the footer
    @Override
    public final int getItemViewType(int position) {
        return position == this.getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so an id stays with a row position rather than with a song.
        return (long) position;
    }

    /**
     * Handles taps on a row's download area.
     */
    final class DownloadClickListener implements View.OnClickListener {
        int position;
        SongInfo song;
        ProgressBar progressBar;
        TextView statusText;

        DownloadClickListener(ProgressBar progressBar, TextView statusText, int position, SongInfo song) {
            this.position = position;
            this.song = song;
            this.progressBar = progressBar;
            this.statusText = statusText;
        }

        @Override
        public final void onClick(View v) {
            // Only not downloaded (0) and failed (3) start a download; downloading, downloaded,
            // other values and songs with no entry are ignored.
            if (OnlineAudioAdapter.this.downloadStates.get(this.song.id) != null) {
                int state = OnlineAudioAdapter.this.downloadStates.get(this.song.id);
                switch (state) {
                    case 0:
                        OnlineAudioAdapter.this.startDownload(this.position, this.song, this.progressBar, this.statusText);
                        return;
                    case 1:
                        return;
                    case 2:
                    default:
                        return;
                    case 3:
                        OnlineAudioAdapter.this.startDownload(this.position, this.song, this.progressBar, this.statusText);
                }
            }
        }
    }

    /**
     * Receives progress, failure and success for one song's download; each callback posts its view
     * and state changes to mUiHandler.
     */
    final class DownloadListener implements DownloadProgressListener {
        ProgressBar progressBar;
        TextView statusText;
        int position;
        SongInfo song;

        DownloadListener(ProgressBar progressBar, TextView statusText, int position, SongInfo song) {
            this.progressBar = progressBar;
            this.statusText = statusText;
            this.position = position;
            this.song = song;
        }

        @Override
        public final void onProgress(final float progress) {
            OnlineAudioAdapter.this.mUiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // A bar without a tag is skipped, which also avoids unboxing null in the
                    // comparison below.
                    if (DownloadListener.this.progressBar.getTag(R.id.audio_pb_key) != null) {
                        // Progress is a fraction scaled to whole percent and truncated, so 0.537
                        // becomes 53.
                        int percent = (int) (progress * 100.0F);
                        // the progress bar may have been rebound to another song
                        if (DownloadListener.this.song.id == (Integer) DownloadListener.this.progressBar.getTag(R.id.audio_pb_key)) {
                            DownloadListener.this.progressBar.setProgress(percent);
                            DownloadListener.this.statusText.setTextColor(OnlineAudioAdapter.this.whiteColor);
                            DownloadListener.this.statusText.setText(percent + "%");
                        }
                    }
                }
            });
        }

        @Override
        public final void onFailed(final String url) {
            OnlineAudioAdapter.this.mUiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // If the failed song is the selected one, the selection is cleared and the
                    // host is told to pause before the row is marked failed.
                    if (DownloadListener.this.song.id == OnlineAudioAdapter.this.playingId) {
                        OnlineAudioAdapter.this.playState = 0;
                        if (OnlineAudioAdapter.this.listener != null) {
                            OnlineAudioAdapter.this.listener.onPause(OnlineAudioAdapter.this.channelId, DownloadListener.this.song.id);
                        }

                        OnlineAudioAdapter.this.playingId = -1;
                    }

                    OnlineAudioAdapter.this.downloadStates.put(DownloadListener.this.song.id, 3);
                    // Only this row is redrawn, using the position captured when the download
                    // began.
                    OnlineAudioAdapter.this.notifyItemChanged(DownloadListener.this.position);
                }
            });
        }

        @Override
        public final void onSuccess(String url, String target) {
            // Runs on the thread that reports success: the song gets its local path and is saved
            // through DownloadManager before the UI update is posted.
            final String path = Constants.AUDIO_DIR + "/" + Md5Utils.md5(this.song.url);
            this.song.setUsed(0);
            this.song.setPath(path);
            DownloadManager.INSTANCE.saveAudio(this.song);
            OnlineAudioAdapter.this.mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The song is marked downloaded before itemCallback runs, so the callback
                    // already sees state 2.
                    OnlineAudioAdapter.this.downloadStates.put(DownloadListener.this.song.id, 2);
                    if (OnlineAudioAdapter.this.itemCallback != null) {
                        OnlineAudioAdapter.this.itemCallback.onDownloaded(DownloadListener.this.position, DownloadListener.this.song.id, OnlineAudioAdapter.this.channelId);
                    }

                    // If this song is still the selected one, playState becomes 1 and the host
                    // gets the new local path.
                    if (DownloadListener.this.song.id == OnlineAudioAdapter.this.playingId) {
                        OnlineAudioAdapter.this.playState = 1;
                        if (OnlineAudioAdapter.this.listener != null) {
                            OnlineAudioAdapter.this.listener.onPlaying(OnlineAudioAdapter.this.channelId, DownloadListener.this.song.id, path);
                        }
                    }

                    OnlineAudioAdapter.this.notifyItemChanged(DownloadListener.this.position);
                }
            });
        }
    }

    /**
     * Holds the footer's content area, spinner and status text.
     */
    final class FooterViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout content;
        RelativeLayout loadingView;
        TextView statusText;

        public FooterViewHolder(View view) {
            super(view);
            this.content = (RelativeLayout) view.findViewById(R.id.rl_online_audio_footview_item_content);
            this.loadingView = (RelativeLayout) view.findViewById(R.id.rl_online_audio_footview_item_loading);
            this.statusText = (TextView) view.findViewById(R.id.tv_online_audio_footview_item_status);
        }
    }

    /**
     * Caches the views of one inflated song row, looked up once.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout content;
        RelativeLayout clickContent;
        ImageView downloadFailedIcon;
        TextView nameText;
        TextView statusText;
        ProgressBar progressBar;
        ImageView bottomDivider;
        Button playButton;
        Button pauseButton;
        ProgressBar tryLoading;

        public ItemViewHolder(View view) {
            super(view);
            this.content = (RelativeLayout) view.findViewById(R.id.rl_online_audio_item);
            this.clickContent = (RelativeLayout) view.findViewById(R.id.rl_online_audio_item_click_content);
            this.downloadFailedIcon = (ImageView) view.findViewById(R.id.iv_online_audio_item_download_failed);
            this.nameText = (TextView) view.findViewById(R.id.tv_online_audio_item_name);
            this.statusText = (TextView) view.findViewById(R.id.tv_online_audio_item_download_status);
            this.progressBar = (ProgressBar) view.findViewById(R.id.pb_online_audio_item_loading);
            this.bottomDivider = (ImageView) view.findViewById(R.id.iv_online_audio_item_bottom_divider);
            this.playButton = (Button) view.findViewById(R.id.btn_online_audio_item_play);
            this.pauseButton = (Button) view.findViewById(R.id.btn_online_audio_item_pause);
            this.tryLoading = (ProgressBar) view.findViewById(R.id.pb_online_audio_item_try_loading);
        }

        /**
         * Restores the idle look: play button shown, pause button and waiting spinner hidden,
         * normal name color.
         */
        final void resetControls() {
            this.playButton.setVisibility(View.VISIBLE);
            this.pauseButton.setVisibility(View.GONE);
            this.tryLoading.setVisibility(View.GONE);
            this.nameText.setTextColor(OnlineAudioAdapter.this.textColor);
        }
    }

    /**
     * Set only on the playing row; a tap stops playback.
     */
    final class ResetClickListener implements View.OnClickListener {
        SongInfo song;
        int position;

        public ResetClickListener(SongInfo song, int position) {
            this.song = song;
            this.position = position;
        }

        @Override
        public final void onClick(View v) {
            // playingId is left as it is, so the row rebinds through case 0 of the selected-song
            // switch and shows idle controls.
            OnlineAudioAdapter.this.playState = 0;
            OnlineAudioAdapter.this.notifyItemChanged(this.position);
            if (OnlineAudioAdapter.this.listener != null) {
                OnlineAudioAdapter.this.listener.onStop();
            }

        }
    }

    /**
     * Handles taps on a row's body: selects the song and either plays it or waits for its
     * download.
     */
    final class PlayClickListener implements View.OnClickListener {
        ProgressBar progressBar;
        TextView statusText;
        int position;
        SongInfo song;

        public PlayClickListener(ProgressBar progressBar, TextView statusText, int position, SongInfo song) {
            this.progressBar = progressBar;
            this.statusText = statusText;
            this.position = position;
            this.song = song;
        }

        @Override
        public final void onClick(View v) {
            // Any current playback is stopped before the new selection.
            if (OnlineAudioAdapter.this.listener != null) {
                OnlineAudioAdapter.this.listener.onStop();
            }

            // A song without a state entry is ignored after that stop.
            if (OnlineAudioAdapter.this.downloadStates.get(this.song.id) == null) {
                return;
            }

            if (OnlineAudioAdapter.this.listener != null) {
                OnlineAudioAdapter.this.listener.onPlay(OnlineAudioAdapter.this.channelId, this.song.id, this.song.name, this.song.typeName);
                OnlineAudioAdapter.reportSongEvent(this.song.typeName, this.song.name, "play_song_bgm_page");
            }

            // Read before the switch; for a downloaded song this is the local path set by
            // updateDownloadStates or onSuccess.
            final String tempPath = this.song.path;
            OnlineAudioAdapter.this.playingId = this.song.id;
            OnlineAudioAdapter.this.playingUrl = OnlineAudioAdapter.this.mPrefix + this.song.url;
            switch (OnlineAudioAdapter.this.downloadStates.get(this.song.id)) {
                case 0:
                case 3:
                    // Not downloaded or failed: wait (2) and start the download; onSuccess
                    // switches to playing.
                    OnlineAudioAdapter.this.playState = 2;
                    OnlineAudioAdapter.this.startDownload(this.position, this.song, this.progressBar, this.statusText);
                    break;
                // Already downloading, so it only waits; the running DownloadListener starts
                // playback on success.
                case 1:
                    OnlineAudioAdapter.this.playState = 2;
                    break;
                // Already downloaded, so it plays at once from tempPath.
                case 2:
                    OnlineAudioAdapter.this.playState = 1;
            }

            // A full redraw is needed because the previously selected row must also go back to
            // idle.
            OnlineAudioAdapter.this.notifyDataSetChanged();
            // The host gets onPlaying here only for a downloaded song; a waiting song gets it from
            // DownloadListener.onSuccess.
            if (OnlineAudioAdapter.this.listener != null && OnlineAudioAdapter.this.playState == 1) {
                OnlineAudioAdapter.this.listener.onPlaying(OnlineAudioAdapter.this.channelId, this.song.id, tempPath);
            }

        }
    }

    /**
     * Called on the main thread after a download is stored, with the row position, song id and
     * channel.
     */
    interface ItemCallback {
        void onDownloaded(int position, int songId, int channelId);
    }

    /**
     * Host hooks for playback and list visibility; each call that takes a channel receives this
     * adapter's channelId.
     */
    interface AdapterListener {
        void onPlay(int channelId, int songId, String name, String tag);

        void onPause(int channelId, int songId);

        void onStop();

        void onShowList(int channelId);

        void onShowEmpty(int channelId);

        void onPlaying(int channelId, int songId, String path);
    }
}
