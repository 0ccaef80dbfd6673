/*
 * A fragment for choosing background music, either from a local list (built-in asset songs plus
 * downloaded songs from AudioStorage) or from online categories shown as one RecyclerView page
 * each inside a ViewPager, with the current pick previewed on a looping MediaPlayer. onCreateView
 * builds the local list, then calls showOnlineTab, which requests the category index;
 * CategoryLoadCallback then builds the per-category adapters, the pager and the tab bar on the
 * main thread. The current selection lives in audioId, audioPath and audioName. Local clicks set
 * it directly, online previews set it through pageStateListener.onPlaying, and the title bar's
 * right text hands it to MusicSelectListener. Playback is released in onPause and onHiddenChanged,
 * and onResume restarts either the online preview or the local audio depending on hasStarted and
 * the stored paths.
 */
package com.sollanor.fuport.online;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.storage.BaseStorage;
import com.sollanor.fuport.contants.UrlHostManagerV2;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.audiodb.SongInfo;
import com.sollanor.fuport.audiodb.AudioStorage;
import com.sollanor.fuport.uimodule.view.ConfirmDialog;
import com.sollanor.fuport.uimodule.view.MaterialTilteBar;
import com.example.libmusicselect.R;
import com.lemon.faceu.sdk.audio.AudioFocusPlayer;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.request.NetworkRequest;
import com.lm.components.utils.DeviceUtils;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.DisplayUtils;
import com.lm.components.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChooseAudioFragment extends Fragment
{
    /**
     * X coordinate of the download animation's end point, computed in onCreateView.
     */
    int anchorX;
    /**
     * Pager page most recently selected; onShowEmpty, onShowList and the retry listener act only
     * for this page.
     */
    int currentPage;
    /**
     * Index of the category whose id equals the response's "check" value; stays 0 when no id
     * matches.
     */
    int defaultPage;
    /**
     * Item id and page last announced through onPlay; onPlaying acts only when both match, and
     * onPause or a local click resets them to -1.
     */
    int pendingItemId;
    int pendingPage;
    /**
     * End point of the download fly-in animation: (anchorX, anchorY).
     */
    PointF animEndPoint;
    /**
     * Name captured by onPlay and copied into audioName once the matching onPlaying arrives while
     * the online tab is shown.
     */
    String pendingAudioName;
    /**
     * Prefix string last reported by a local item click or by an online onPlay.
     */
    String urlPrefix;
    /**
     * Gates playback: while false, onResume only stops the player and onPlaying stops every page's
     * preview instead of playing.
     */
    boolean hasStarted;
    /**
     * True while the category request is outstanding, so loadOnlineCategories shows the wait text
     * instead of sending a second request.
     */
    boolean onlineLoading;
    /**
     * Set once a non-empty category list has been built; the retry listener then reloads the
     * current page instead of the whole index.
     */
    boolean onlineReady;
    /**
     * True when the last online preview was committed as the selection while the online tab was
     * showing; cleared by onPlay, the local tab and stopPagePreviews.
     */
    boolean pendingPlay;
    CategoryTabAdapter onlineTabAdapter;
    /**
     * Single preview player shared by local and online playback; set to null by stopPlayback and
     * by a preparation for a superseded path.
     */
    MediaPlayer mMediaPlayer;
    /**
     * Main-thread handler; network, storage and adapter callbacks post through it before touching
     * views.
     */
    Handler mUiHandler;
    LinearLayoutManager localLayoutManager;
    LinearLayoutManager tabLayoutManager;
    /**
     * The page arrays below are indexed by pager position, sized to the category count, and stay
     * null until categories load, which is why callers null-check pageAdapters.
     */
    LinearLayoutManager[] pageLayoutManagers;
    /**
     * Built-in songs, replaced wholesale by loadBuiltinItems.
     */
    List<SongInfo> builtinItems;
    /**
     * Downloaded songs shown above the built-ins; new downloads are inserted at index 0.
     */
    List<SongInfo> downloadedItems;
    AudioListAdapter localAdapter;
    OnlineAudioAdapter[] pageAdapters;
    AssetFileDescriptor assetDescriptor = null;
    RecyclerView localList;
    /**
     * Current selection: path, id and name. Empty path and -1 id mean nothing is chosen, and these
     * values are what the title click reports.
     */
    String audioPath = "";
    int audioId = -1;
    String audioName = "";
    BarClickListener barClickListener;
    CancelListener cancelListener;
    MusicSelectListener audioSelectListener;
    String mPrefix;
    /**
     * Built-in songs keyed by name; used to drop downloaded copies of built-ins and shared with
     * every OnlineAudioAdapter.
     */
    HashMap<String, SongInfo> builtinByName;
    /**
     * Parsed online categories; a null or empty list makes loadOnlineCategories send a request.
     */
    List<ChannelInfo> onlineCategories;
    RecyclerView[] pageLists;
    TextView localTabText;
    TextView onlineTabText;
    TextView loadingText;
    /**
     * Path of the online preview now playing; onResume prefers it over audioPath. playAudio and
     * onStop empty it.
     */
    String onlinePath;
    PageScrollListener[] scrollListeners;
    ImageView localRedDot;
    View rootView;
    RelativeLayout localTab;
    RelativeLayout onlineTab;
    RelativeLayout onlineContainer;
    RelativeLayout loadingLayer;
    RelativeLayout animLayer;
    RelativeLayout contentLayout;
    RecyclerView onlineTabBar;
    TextView titleRightText;
    ViewPager onlinePager;
    /**
     * Pixel constants set once in the static block from dp values and screen width.
     */
    static final int topOffset;
    static final int anchorY;
    static final int targetX;
    /**
     * Receives download-finished events from the online pages and drives the fly-in animation.
     */
    final OnlineAudioAdapter.ItemCallback itemClickListener;
    /**
     * Empty click handler set on contentLayout; registering it makes the view clickable, so taps
     * on its blank area are consumed there.
     */
    final View.OnClickListener blockClickListener;
    final View.OnClickListener localTabClickListener;
    final View.OnClickListener onlineTabClickListener;
    final View.OnClickListener titleClickListener;
    final AudioListAdapter.ItemActionListener localItemListener;
    final BaseStorage.Listener downloadListener;
    final ViewPager.OnPageChangeListener pageChangeListener;
    final CategoryTabAdapter.OnTabSelectListener tabSelectListener;
    final OnlineAudioAdapter.AdapterListener pageStateListener;
    /**
     * Installed on the loading layer only when an error or empty page is shown; null is set there
     * while a load is pending.
     */
    View.OnClickListener retryClickListener;

    /**
     * Initializes collections, handler and defaults and creates every listener object up front;
     * the listeners dereference views that exist only after onCreateView, so they must not fire
     * before it.
     */
    public ChooseAudioFragment()
    {
        builtinItems = new ArrayList<>();
        downloadedItems = new ArrayList<>();
        mUiHandler = new Handler(Looper.getMainLooper());
        hasStarted = false;
        builtinByName = new HashMap<>();
        onlineLoading = false;
        defaultPage = 0;
        onlineReady = false;
        urlPrefix = "";
        itemClickListener = new OnlineAudioAdapter.ItemCallback()
        {
            // Runs on the main thread: it finds the finished item's row, animates a badge from
            // that row toward the local tab, and marks the same song as downloaded on every other
            // page that lists it.
            @Override
            public final void onDownloaded(final int position, final int songId, final int page)
            {
                ChooseAudioFragment.this.mUiHandler.post(new Runnable()
                {
                    public final void run()
                    {
                        // findViewByPosition returns null for a row scrolled off-screen; in that
                        // case neither the animation nor the cross-page marking below runs.
                        View itemView = ChooseAudioFragment.this.pageLayoutManagers[page].findViewByPosition(position);
                        // No animation while the local tab is selected or once the fragment has
                        // left its activity.
                        if (itemView != null && ChooseAudioFragment.this.getActivity() != null && !ChooseAudioFragment.this.localTab.isSelected()) {
                            // Fly-in animation from the downloaded item towards the local tab
                            final PointF startPoint = new PointF((float)targetX, (float)(topOffset + itemView.getTop()));
                            final DownloadAnimView animView = new DownloadAnimView(ChooseAudioFragment.this.getActivity(),
                                    songId, startPoint,
                                    new PointF(
                                            (animEndPoint.x + startPoint.x) / 3.0F, startPoint.y
                                    ), animEndPoint);
                            ChooseAudioFragment.this.animLayer.addView(animView);
                            // The animation view is removed after 500 ms; the null check covers a
                            // layer that is no longer set.
                            ChooseAudioFragment.this.mUiHandler.postDelayed(new Runnable()
                            {
                                public final void run()
                                {
                                    if (ChooseAudioFragment.this.animLayer != null) {
                                        ChooseAudioFragment.this.animLayer.removeView(animView);
                                    }
                                }
                            }, 500L);
                            // Other pages are updated only when their downloadStates already track
                            // this song id; the page that reported the download is skipped.
                            if (ChooseAudioFragment.this.pageAdapters != null) {
                                for (int i = 0; i < pageAdapters.length; i++) {
                                    if (i != page) {
                                        OnlineAudioAdapter mAdapter = ChooseAudioFragment.this.pageAdapters[i];
                                        if (mAdapter.downloadStates.get(songId) != null)
                                            mAdapter.mUiHandler.post(new MarkDownloadedRunnable(mAdapter, songId));
                                    }
                                }
                            }

                        }
                    }
                });
            }
        };
        blockClickListener = new View.OnClickListener()
        {
            public final void onClick(View view)
            {
            }
        };
        // Switches to the local list: stops online previews, hides the online and loading views,
        // swaps tab styles, hides the red dot and restarts the current selection from audioPath.
        localTabClickListener = new View.OnClickListener()
        {
            public final void onClick(View view)
            {
                ChooseAudioFragment.this.stopPagePlayback();
                ChooseAudioFragment.this.loadingLayer.setVisibility(View.GONE);
                ChooseAudioFragment.this.onlineContainer.setVisibility(View.GONE);
                ChooseAudioFragment.this.localList.setVisibility(View.VISIBLE);
                ChooseAudioFragment.this.localTab.setSelected(true);
                ChooseAudioFragment.this.onlineTab.setSelected(false);
                ChooseAudioFragment.this.localTab.setBackgroundResource(R.drawable.bg_switch_btn_left_selected);
                ChooseAudioFragment.this.onlineTab.setBackgroundResource(R.drawable.bg_switch_btn_right_normal);
                ChooseAudioFragment.this.localTabText.setTextColor(ChooseAudioFragment.this.getResources().getColor(R.color.white));
                ChooseAudioFragment.this.onlineTabText.setTextColor(ChooseAudioFragment.this.getResources().getColor(R.color.app_color));
                ChooseAudioFragment.this.localRedDot.setVisibility(View.GONE);
                ChooseAudioFragment.this.pendingPlay = false;
                AudioListAdapter localAdapter = ChooseAudioFragment.this.localAdapter;
                SongInfo selectedSong = null;
                // The adapter's highlighted id is synced to the current selection before the list
                // is searched.
                int selectedId = localAdapter.selectedId = ChooseAudioFragment.this.audioId;

                // Removing and re-inserting at the same index leaves the order unchanged; the loop
                // only locates the selected downloaded song, and at most one match is handled.
                for (int i = 0; i < localAdapter.downloadedList.size(); ++i) {
                    SongInfo song = localAdapter.downloadedList.get(i);
                    if (song.id == selectedId) {
                        localAdapter.downloadedList.remove(i);
                        localAdapter.downloadedList.add(i, song);
                        selectedSong = song;
                        break;
                    }
                }

                // A selected downloaded song is flagged as used and persisted; built-in songs are
                // never in downloadedList and are not saved.
                if (selectedSong != null) {
                    selectedSong.setUsed(1);
                    AudioStorage.DownloadManager.INSTANCE.saveAudio(selectedSong);
                }

                localAdapter.notifyDataSetChanged();
                // An empty audioPath (nothing chosen or cleared after focus loss) means silence
                // instead of playback.
                if (!TextUtils.isEmpty(ChooseAudioFragment.this.audioPath)) {
                    ChooseAudioFragment.this.playAudio(ChooseAudioFragment.this.audioPath);
                } else {
                    ChooseAudioFragment.this.stopPlayback();
                }

            }
        };
        // Shows the online tab, which reuses loaded categories or requests them, and reports a
        // click statistic.
        onlineTabClickListener = new View.OnClickListener()
        {
            public final void onClick(View view)
            {
                ChooseAudioFragment.this.showOnlineTab();
                StatsReporter.reportEvent("click_more_music_bgm_page",null);

            }
        };
        // Confirms the choice: stops playback, resets every page's preview state, calls the cancel
        // listener, then hands id, path and name to the select listener. With no choice made these
        // are -1, "" and "".
        titleClickListener = new View.OnClickListener()
        {
            public final void onClick(View view)
            {
                ChooseAudioFragment.this.stopPlayback();
                if (ChooseAudioFragment.this.pageAdapters != null) {
                    for (OnlineAudioAdapter adapter : ChooseAudioFragment.this.pageAdapters) {
                        adapter.resetPlayState();
                    }
                }

                if (ChooseAudioFragment.this.cancelListener != null) {
                    ChooseAudioFragment.this.cancelListener.onCancel();
                }

                if (ChooseAudioFragment.this.audioSelectListener != null) {
                    MusicSelectListener mListener = ChooseAudioFragment.this.audioSelectListener;
                    int id = ChooseAudioFragment.this.audioId;
                    String path = ChooseAudioFragment.this.audioPath;
                    String name = ChooseAudioFragment.this.audioName;
                    mListener.onMusicItemSelected(id, path, name);
                }

            }
        };
        localItemListener = new AudioListAdapter.ItemActionListener()
        {
            // Local tap: makes this song the selection and plays it.
            public final void onItemClick(int id, String path, String name, String prefix) {
                if (!TextUtils.isEmpty(name)) {
                    Logger.i("FragmentChooseAudio", "choose audio:%s", name);
                }

                // Clearing pendingItemId means a later onPlaying for the previously previewed
                // online item no longer matches, so it cannot overwrite this local choice.
                ChooseAudioFragment.this.pendingItemId = -1;
                ChooseAudioFragment.this.audioId = id;
                ChooseAudioFragment.this.audioPath = path;
                ChooseAudioFragment.this.audioName = name;
                ChooseAudioFragment.this.urlPrefix = prefix;
                ChooseAudioFragment.this.playAudio(ChooseAudioFragment.this.audioPath);
            }

            // Long press asks for confirmation, then deletes the downloaded song's file and
            // storage record and updates both the local list and the online pages.
            public final void onItemLongClick(final int songId) {
                ConfirmDialog dialog = new ConfirmDialog(ChooseAudioFragment.this.getContext());
                dialog.setConfirmText("确认");
                dialog.setCancelText("取消");
                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        SongInfo song = AudioStorage.DownloadManager.INSTANCE.getAudioById(songId);
                        // An id with no stored record returns here and none of the steps below
                        // run.
                        if (song == null) {
                            return;
                        }

                        FileUtils.safeDeleteFile(new File(song.path));
                        AudioStorage.DownloadManager.INSTANCE.deleteAudio(songId);

                        // Only the first entry with this id is removed, and the local adapter is
                        // refreshed only when one was found.
                        for (int i = 0; i < ChooseAudioFragment.this.downloadedItems.size(); ++i) {
                            if (downloadedItems.get(i).id == songId) {
                                downloadedItems.remove(i);
                                localAdapter.updateLists(downloadedItems, builtinItems);
                                break;
                            }
                        }

                        if (ChooseAudioFragment.this.pageAdapters != null) {
                            for (OnlineAudioAdapter adapter : ChooseAudioFragment.this.pageAdapters) {
                                // A page reverts to state 0 only if it tracks the song and storage
                                // no longer has it, confirming the delete took effect.
                                if (adapter.downloadStates.get(songId) != null &&
                                        AudioStorage.DownloadManager.INSTANCE.getAudioById(songId) == null) {
                                    adapter.downloadStates.put(songId, 0);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        dialogInterface.dismiss();
                    }
                });
                dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.setTitleText(ChooseAudioFragment.this.getString(R.string.str_doyou_confirm_del));
                dialog.show();
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                // Applied after show() so the dialog window spans the full width.
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(params);
            }
        };
        // Storage observer; whatever the type and extra values, each notification inserts the song
        // looked up by id at the top of the local list on the main thread.
        downloadListener = new BaseStorage.Listener()
        {
            @Override
            public final void onChanged(final int type, final long songId, long extra)
            {
                ChooseAudioFragment.this.mUiHandler.post(new Runnable() {
                    public final void run() {
                        ChooseAudioFragment.this.downloadedItems.add(0,
                                AudioStorage.DownloadManager.INSTANCE.getAudioById(songId));
                        ChooseAudioFragment.this.localAdapter.updateLists(
                                ChooseAudioFragment.this.downloadedItems, ChooseAudioFragment.this.builtinItems);
                        // The red dot hints at a new download only while the online tab is
                        // showing; the local tab click hides it.
                        if (!ChooseAudioFragment.this.localTab.isSelected()) {
                            ChooseAudioFragment.this.localRedDot.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
        };
        pageChangeListener = new ViewPager.OnPageChangeListener()
        {
            public final void onPageScrollStateChanged(int state)
            {
            }

            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            // Posted to the main thread: records the page, shows the wait text if the page has no
            // items yet, and loads the first page of this category and its two neighbours so
            // adjacent swipes already have data.
            public final void onPageSelected(final int position)
            {
                mUiHandler.post(new Runnable() {
                    public final void run() {
                        ChooseAudioFragment.this.currentPage = position;
                        if (ChooseAudioFragment.this.pageAdapters != null) {
                            if (position >= 0 && position < ChooseAudioFragment.this.pageAdapters.length) {
                                // An empty page shows the wait text without a click handler, so
                                // taps are ignored until a result arrives.
                                if (ChooseAudioFragment.this.pageAdapters[position].getItemCount() == 0) {
                                    ChooseAudioFragment.this.loadingLayer.setVisibility(View.VISIBLE);
                                    ChooseAudioFragment.this.loadingText.setText(ChooseAudioFragment.this.getString(R.string.str_master_plz_wait));
                                    ChooseAudioFragment.this.loadingLayer.setOnClickListener(null);
                                } else {
                                    ChooseAudioFragment.this.loadingLayer.setVisibility(View.GONE);
                                }

                                ChooseAudioFragment.this.pageAdapters[position].loadFirstPage();
                            }

                            // Neighbours are bounds-checked so the first and last pages skip the
                            // missing side.
                            if (position - 1 >= 0 && position - 1 < pageAdapters.length) {
                                pageAdapters[position - 1].loadFirstPage();
                            }

                            if (position + 1 >= 0 && position + 1 < pageAdapters.length) {
                                pageAdapters[position + 1].loadFirstPage();
                            }
                        }

                        ChooseAudioFragment.this.onlineTabAdapter.setSelectedIndex(position);
                        // Scrolls the tab bar so the selected tab is centred: a 1080 px screen
                        // with a 200 px tab gives an offset of (1080-200)/2 = 440 px.
                        int offset = (ScreenInfo.getScreenWidth() - CategoryTabAdapter.ITEM_WIDTH) / 2;
                        ChooseAudioFragment.this.tabLayoutManager.scrollToPositionWithOffset(position, offset);
                    }
                });
            }
        };
        tabSelectListener = new CategoryTabAdapter.OnTabSelectListener() {
            // Tab tap smoothly moves the pager; pageChangeListener then loads data and recentres
            // the tab bar.
            public final void onTabSelected(int position) {
                ChooseAudioFragment.this.onlinePager.setCurrentItem(position, true);
                ChooseAudioFragment.this.onlineTabAdapter.setSelectedIndex(position);
            }
        };
        pageStateListener = new OnlineAudioAdapter.AdapterListener() {
            // Records which online item is about to play and clears pendingPlay until playback is
            // confirmed.
            public final void onPlay(int page, int itemId, String name, String prefix) {
                ChooseAudioFragment.this.pendingPage = page;
                ChooseAudioFragment.this.pendingItemId = itemId;
                ChooseAudioFragment.this.pendingAudioName = name;
                ChooseAudioFragment.this.pendingPlay = false;
                ChooseAudioFragment.this.urlPrefix = prefix;
            }

            // Ignored unless it matches the pending page and item. It stores the path, then plays
            // it only when hasStarted is true and the online tab is shown, resetting other pages
            // first; otherwise it stops all page previews.
            public final void onPlaying(int page, int itemId, String path) {
                if (page == ChooseAudioFragment.this.pendingPage && itemId == ChooseAudioFragment.this.pendingItemId) {
                    ChooseAudioFragment.this.onlinePath = path;
                    boolean shouldPlay = false;
                    if (!ChooseAudioFragment.this.hasStarted) {
                        ChooseAudioFragment.this.stopPagePlayback();
                    } else if (ChooseAudioFragment.this.localTab.isSelected()) {
                        ChooseAudioFragment.this.stopPagePlayback();
                    } else if (ChooseAudioFragment.this.pageAdapters != null) {
                        for (int i = 0; i < pageAdapters.length; ++i) {
                            if (i != page) {
                                pageAdapters[i].resetPlayState();
                            }
                        }
                        shouldPlay = true;
                    }

                    if (shouldPlay) {
                        ChooseAudioFragment.this.playOnlinePreview(path);
                    }

                    // The selection is taken from the online item only while the online tab is
                    // shown, even when playback was suppressed by hasStarted.
                    ChooseAudioFragment.this.pendingPlay = !ChooseAudioFragment.this.localTab.isSelected();
                    if (ChooseAudioFragment.this.pendingPlay) {
                        ChooseAudioFragment.this.audioId = ChooseAudioFragment.this.pendingItemId;
                        ChooseAudioFragment.this.audioPath = ChooseAudioFragment.this.onlinePath;
                        ChooseAudioFragment.this.audioName = ChooseAudioFragment.this.pendingAudioName;
                    }
                }

            }

            // Clearing onlinePath keeps onResume from restarting a stopped preview.
            public final void onStop() {
                ChooseAudioFragment.this.stopPlayback();
                ChooseAudioFragment.this.onlinePath = "";
            }

            // Pausing the pending item clears the pending markers, so its later onPlaying is
            // ignored.
            public final void onPause(int page, int itemId) {
                if (page == ChooseAudioFragment.this.pendingPage && itemId == ChooseAudioFragment.this.pendingItemId) {
                    ChooseAudioFragment.this.pendingItemId = -1;
                    ChooseAudioFragment.this.pendingPage = -1;
                }

            }

            // For the visible page only, and only while it is still empty, the loading layer shows
            // a retry message and becomes clickable.
            public final void onShowEmpty(int page) {
                if (ChooseAudioFragment.this.currentPage == page) {
                    if (ChooseAudioFragment.this.pageAdapters != null && page < pageAdapters.length && pageAdapters[page] != null && pageAdapters[page].getItemCount() == 0) {
                        ChooseAudioFragment.this.loadingLayer.setVisibility(View.VISIBLE);
                        ChooseAudioFragment.this.loadingText.setText("网络异常，请点击重试！");
                        ChooseAudioFragment.this.loadingLayer.setOnClickListener(ChooseAudioFragment.this.retryClickListener);
                    }

                }
            }

            // A page with results hides the loading layer if it is the visible one.
            public final void onShowList(int page) {
                if (ChooseAudioFragment.this.currentPage == page) {
                    ChooseAudioFragment.this.loadingLayer.setVisibility(View.GONE);
                }

            }
        };
        retryClickListener = new View.OnClickListener() {
            // Before categories exist the whole index is requested again; afterwards only the
            // current page is reloaded, and only when it is still empty, switching the layer back
            // to a non-clickable wait state.
            public final void onClick(View view) {
                if (ChooseAudioFragment.this.onlineReady) {
                    if (ChooseAudioFragment.this.pageAdapters != null && ChooseAudioFragment.this.currentPage < pageAdapters.length && pageAdapters[ChooseAudioFragment.this.currentPage].getItemCount() == 0) {
                        ChooseAudioFragment.this.loadingText.setText(ChooseAudioFragment.this.getString(R.string.str_master_plz_wait));
                        ChooseAudioFragment.this.loadingLayer.setOnClickListener(null);
                        pageAdapters[ChooseAudioFragment.this.currentPage].loadFirstPage();
                    }
                } else {
                    ChooseAudioFragment.this.loadOnlineCategories();
                }
            }
        };
    }

    /**
     * Releases the player whenever the fragment pauses; onResume recreates it.
     */
    @Override
    public final void onPause() {
        this.stopPlayback();
        super.onPause();
    }

    /**
     * Resumes sound after a pause: the online preview path wins over the local path, and nothing
     * plays while hasStarted is false.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (!this.hasStarted) {
            this.stopPlayback();
        } else if (!TextUtils.isEmpty(this.onlinePath)) {
            this.playOnlinePreview(this.onlinePath);
        } else if (!TextUtils.isEmpty(this.audioPath)) {
            this.playAudio(this.audioPath);
        } else {
            this.stopPlayback();
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Pairs with the registration in onCreateView so the storage observer never touches a
     * destroyed view.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        AudioStorage.DownloadManager.INSTANCE.unregisterObserver(this.downloadListener);
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The storage observer is registered with each new view and removed in onDestroyView, so
        // it fires only while the lists and views exist, and again after the view is recreated.
        AudioStorage.DownloadManager.INSTANCE.registerObserver(this.downloadListener);
        // View lookups below must run before any listener that uses them is attached or fired.
        this.rootView = inflater.inflate(R.layout.frag_choose_audio, container, false);
        this.localTab = this.rootView.findViewById(R.id.rl_frag_choose_audio_local);
        this.localTabText = this.rootView.findViewById(R.id.tv_frag_choose_audio_local);
        this.localRedDot = this.rootView.findViewById(R.id.iv_frag_choose_audio_local_point);
        this.onlineTab = this.rootView.findViewById(R.id.rl_frag_choose_audio_online);
        this.onlineTabText = this.rootView.findViewById(R.id.tv_frag_choose_audio_online);
        this.onlineContainer = this.rootView.findViewById(R.id.rl_frag_choose_audio_online_audio);
        this.onlineTabBar = this.rootView.findViewById(R.id.rv_frag_choose_audio_online_audio_bar);
        this.onlinePager = this.rootView.findViewById(R.id.vp_frag_choose_audio_online_audio);
        this.localList = this.rootView.findViewById(R.id.rv_frag_choose_audio_local_audio);
        this.contentLayout = this.rootView.findViewById(R.id.rl_choose_audio_content);
        MaterialTilteBar titleBar = this.rootView.findViewById(R.id.rl_frag_choose_audio_title);
        // Left bar button is forwarded to barClickListener when one is set.
        titleBar.setOnBarClickListener(new MaterialTilteBar.OnBarClickListener() {
            public final void onLeftClick() {
                if (ChooseAudioFragment.this.barClickListener != null) {
                    ChooseAudioFragment.this.barClickListener.onBarClick();
                }

            }
        });
        this.titleRightText = titleBar.getRightTitle();
        this.titleRightText.setTextColor(this.getContext().getResources().getColor(R.color.bg_back_text));
        this.animLayer = this.rootView.findViewById(R.id.rl_choose_audio_download_anim_layout);
        this.loadingLayer = this.rootView.findViewById(R.id.rl_frag_choose_audio_loading);
        this.loadingText = this.rootView.findViewById(R.id.tv_frag_choose_audio_loading);
        // Vertical (1) manager for the local list and horizontal (0) one for the category tab bar.
        this.localLayoutManager = new LinearLayoutManager(this.getActivity(), 1, false);
        this.tabLayoutManager = new LinearLayoutManager(this.getActivity(), 0, false);
        // Quarter of the screen width less 15 dp, halved, plus 1 dp: at density 3 on a 1080 px
        // screen, (540-45)/2+3 = 250 px.
        this.anchorX = (ScreenInfo.getScreenWidth() / 2 - DisplayUtils.dpToPx(15.0F)) / 2 + DisplayUtils.dpToPx(1.0F);
        this.animEndPoint = new PointF((float)this.anchorX, (float)anchorY);
        this.contentLayout.setOnClickListener(this.blockClickListener);
        this.localTab.setOnClickListener(this.localTabClickListener);
        this.onlineTab.setOnClickListener(this.onlineTabClickListener);
        // Built-in and downloaded lists are loaded before the adapter is created so its first
        // updateLists call has data.
        this.loadBuiltinItems();
        this.localAdapter = new AudioListAdapter(this.getActivity(), this.localItemListener);
        this.localAdapter.updateLists(this.downloadedItems, this.builtinItems);
        this.localList.setLayoutManager(this.localLayoutManager);
        this.localList.setAdapter(this.localAdapter);
        this.localList.setHasFixedSize(false);
        this.titleRightText.setOnClickListener(this.titleClickListener);
        // The fragment opens on the online tab, which also starts the category request.
        this.showOnlineTab();
        Context context = this.getContext();
        // Top padding equal to the status bar height keeps content below it; no padding when the
        // height is not positive.
        int statusHeight = DeviceUtils.getStatusBarHeight(context);
        if ( statusHeight > 0) {
            this.rootView.setPadding(0, statusHeight, 0, 0);
        }

        return this.rootView;
    }

    /**
     * External selection entry point; it sets id and path (not name), plays or stops, and syncs
     * the local highlight. localAdapter is null before onCreateView, hence the check. Focus loss
     * calls it with (0, null) to silence playback.
     */
    public final void selectAudio(int id, String path) {
        this.audioId = id;
        this.audioPath = path;
        if (!TextUtils.isEmpty(this.audioPath)) {
            this.playAudio(this.audioPath);
        } else {
            this.stopPlayback();
        }

        if (this.localAdapter != null) {
            this.localAdapter.setSelectedId(id);
        }

    }

    /**
     * Resets every page whose playState is non-zero and also drops pendingPlay, unlike
     * stopPagePlayback.
     */
    public final void stopPagePreviews() {
        if (this.pageAdapters != null) {
            for (OnlineAudioAdapter adapter : this.pageAdapters) {
                if (adapter.playState != 0) {
                    adapter.resetPlayState();
                }
            }
        }

        this.pendingPlay = false;
    }

    /**
     * Marks the online tab selected and hides the local list; loadOnlineCategories decides between
     * the wait layer and the loaded pages.
     */
    final void showOnlineTab() {
        this.updateTabStyles();
        this.localList.setVisibility(View.GONE);
        this.loadOnlineCategories();
    }

    private void updateTabStyles() {
        this.localTab.setSelected(false);
        this.onlineTab.setSelected(true);
        this.localTab.setBackgroundResource(R.drawable.bg_switch_btn_left_normal);
        this.onlineTab.setBackgroundResource(R.drawable.bg_switch_btn_right_selected);
        this.localTabText.setTextColor(this.getResources().getColor(R.color.app_color));
        this.onlineTabText.setTextColor(this.getResources().getColor(R.color.white));
    }

    /**
     * Stops and releases the player, then closes any asset descriptor; a close failure is logged
     * and the descriptor is still dropped, so each call leaves both null.
     */
    public final void stopPlayback() {
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.stop();
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }

        if (assetDescriptor != null) {
            try {
                assetDescriptor.close();
            } catch (IOException e) {
                Logger.e("FragmentChooseAudio", "close audio descriptor", e);
            }

            assetDescriptor = null;
        }

    }

    /**
     * An existing player is reset to the idle state so setDataSource can be called on it again. A
     * new player is created only after stopPlayback, or a preparation for an older selection, has
     * released and nulled it.
     */
    private void initMediaPlayer() {
        if (this.mMediaPlayer == null) {
            // AudioFocusPlayer is assigned as a MediaPlayer, so it is used as one. On lost focus
            // the local tab clears the selection via selectAudio(0, null), while the online tab
            // pauses and resets the page previews.
            this.mMediaPlayer = new AudioFocusPlayer(new AudioFocusPlayer.AudioFocusListener() {
                public final void onFocusLost(boolean lost) {
                    Logger.d("FragmentChooseAudio", "loss focus");
                    if (lost) {
                        if (ChooseAudioFragment.this.localTab.isSelected()) {
                            ChooseAudioFragment.this.selectAudio(0, null);
                        } else {
                            ChooseAudioFragment.this.mMediaPlayer.pause();
                            ChooseAudioFragment.this.stopPagePlayback();
                        }
                    }

                }

                public final void onFocusGained() {
                }

                public final void onFocusAbandoned() {
                }
            });
        } else {
            this.mMediaPlayer.reset();
        }

    }

    /**
     * Local playback: clears onlinePath so onResume resumes this path, and reuses or creates the
     * player. An empty path leaves the player reset and silent.
     */
    final void playAudio(String path) {
        this.onlinePath = "";
        this.initMediaPlayer();
        if (!TextUtils.isEmpty(path)) {
            this.prepareAudioSource(path);
        }
    }

    private void prepareAudioSource(String audioPath) {
        try {
            if (this.audioPath.startsWith("assets://")) {
                this.assetDescriptor = FuCore.getContext().getAssets().openFd(audioPath.substring(9));
                // A negative declared length means the asset's length is unknown, so the whole
                // descriptor is used; otherwise only the asset's slice of the package file is
                // played.
                if (this.assetDescriptor.getDeclaredLength() < 0L) {
                    this.mMediaPlayer.setDataSource(this.assetDescriptor.getFileDescriptor());
                } else {
                    this.mMediaPlayer.setDataSource(this.assetDescriptor.getFileDescriptor(), this.assetDescriptor.getStartOffset(), this.assetDescriptor.getDeclaredLength());
                }
            } else {
                this.mMediaPlayer.setDataSource(audioPath);
            }

            // The listener captures the path at prepare time so a stale preparation can be
            // discarded; playback loops and starts asynchronously.
            this.mMediaPlayer.setOnPreparedListener(new AudioPreparedListener(this.audioPath));
            this.mMediaPlayer.setLooping(true);
            this.mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            Logger.e("FragmentChooseAudio", "setDataSource onPreviewAudioFailed!", e);
        }

    }

    /**
     * Online preview; unlike playAudio it keeps onlinePath, which the caller has set, and its
     * prepared listener starts without a staleness check.
     */
    final void playOnlinePreview(String path) {
        this.initMediaPlayer();
        if (!TextUtils.isEmpty(path)) {
            this.prepareOnlineSource(path);
        }
    }

    private void prepareOnlineSource(String audioPath) {
        try {
            this.mMediaPlayer.setDataSource(audioPath);
            this.mMediaPlayer.setOnPreparedListener(new StartOnPreparedListener());
            this.mMediaPlayer.setLooping(true);
            this.mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            Logger.e("FragmentChooseAudio", "setDataSource onPreviewAudioFailed!", e);
        }

    }

    /**
     * Builds the six built-in songs, indexes them by name, then loads all downloaded songs and
     * deletes any download whose name matches a built-in, both from the list and from storage.
     */
    private void loadBuiltinItems() {
        List<SongInfo> songs = new ArrayList<>();
        songs.add(MusicItemFactory.create(4, "Take me fly", "逗趣", "take_me_fly.mp3"));
        songs.add(MusicItemFactory.create(1, "Dance with my love", "浪漫", "dance_with_my_love.mp3"));
        songs.add(MusicItemFactory.create(5, "Disturbing moment", "舒缓", "disturbing_moment.mp3"));
        songs.add(MusicItemFactory.create(10, "Pursuit lover", "动感", "pursuit_lover.mp3"));
        songs.add(MusicItemFactory.create(9, "The starts shine", "愉悦", "the_starts_shine.mp3"));
        songs.add(MusicItemFactory.create(19, "I don't wanna see you anymore", "动感", "idon't wanna see you anymore.mp3"));
        this.builtinItems = songs;

        for (SongInfo song : this.builtinItems) {
            this.builtinByName.put(song.name, song);
        }

        this.downloadedItems = AudioStorage.DownloadManager.INSTANCE.getAllAudio();
        // Downloaded copies of built-in songs are dropped
        List<SongInfo> needRemove = new ArrayList<>();

        for (SongInfo downloaded : this.downloadedItems) {
            if (this.builtinByName.get(downloaded.name) != null) {
                needRemove.add(downloaded);
            }
        }

        for (SongInfo removing : needRemove) {
            this.downloadedItems.remove(removing);
            AudioStorage.DownloadManager.INSTANCE.deleteAudio(removing.id);
        }
    }

    /**
     * Three cases: a request in flight shows the wait layer, loaded categories show the pager, and
     * otherwise a new index request is sent with the wait layer shown.
     */
    public final void loadOnlineCategories() {
        if (this.onlineLoading) {
            this.onlineContainer.setVisibility(View.GONE);
            this.loadingLayer.setVisibility(View.VISIBLE);
            this.loadingLayer.setOnClickListener(null);
            this.loadingText.setText(this.getString(R.string.str_master_plz_wait));
        } else if (this.onlineCategories != null && this.onlineCategories.size() > 0) {
            this.loadingLayer.setVisibility(View.GONE);
            this.onlineContainer.setVisibility(View.VISIBLE);
        } else {
            this.onlineContainer.setVisibility(View.GONE);
            this.loadingLayer.setVisibility(View.VISIBLE);
            this.loadingLayer.setOnClickListener(null);
            this.loadingText.setText(this.getString(R.string.str_master_plz_wait));
            // Set before the request so a repeated tab click during loading hits the first branch
            // instead of sending again.
            this.onlineLoading = true;
            Map<String, Object> params = new HashMap<>();
            params.put("musicvr", "0");
            NetworkRequest request = new NetworkRequest(UrlHostManagerV2.onlineIndexUrl, params, null);
            NetworkManager.getInstance().request(request, new CategoryLoadCallback());
        }
    }

    /**
     * Resets only pages whose playState is non-zero; leaves pendingPlay untouched.
     */
    final void stopPagePlayback() {
        if (this.pageAdapters != null) {
            for (OnlineAudioAdapter adapter : this.pageAdapters) {
                if (adapter.playState != 0) {
                    adapter.resetPlayState();
                }
            }
        }

    }

    /**
     * Hiding stops playback; showing again starts nothing here.
     */
    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            this.stopPlayback();
        }

    }

    static {
        // Computed once at class load: at density 3 on a 1080 px screen topOffset is 555, anchorY
        // 270 and targetX 1080-240 = 840. Rows animate from targetX at topOffset plus the row top.
        topOffset = DisplayUtils.dpToPx(185.0F);
        anchorY = DisplayUtils.dpToPx(90.0F);
        targetX = ScreenInfo.getScreenWidth() - DisplayUtils.dpToPx(80.0F);
    }

    /**
     * Starts local audio only if its path is still the current selection.
     */
    final class AudioPreparedListener implements MediaPlayer.OnPreparedListener
    {
        String audioPath;
        public AudioPreparedListener(String path) {
            this.audioPath = path;
        }

        public final void onPrepared(MediaPlayer player) {
            // A newer selection replaced this one while preparing
            if (!this.audioPath.equals(ChooseAudioFragment.this.audioPath)) {
                player.stop();
                player.release();
                ChooseAudioFragment.this.mMediaPlayer = null;
            } else {
                player.start();
            }

        }
    }

    /**
     * Starts online previews as soon as they are prepared, with no staleness check.
     */
    final class StartOnPreparedListener implements MediaPlayer.OnPreparedListener
    {
        public final void onPrepared(MediaPlayer player) {
            player.start();
        }
    }

    /**
     * Callback for the title bar's left button.
     */
    public interface BarClickListener {
        void onBarClick();
    }

    /**
     * Called by the confirm click before the selection is reported.
     */
    public interface CancelListener {
        void onCancel();
    }

    /**
     * Handles the category index response; parsing happens in the callback, and view building is
     * posted to the main thread.
     */
    final class CategoryLoadCallback implements NetworkRequest.NetworkRequestCallback
    {
        /**
         * Reads data.music: "urlpre" becomes the shared prefix, "check" picks the default page,
         * and each entry of "first" yields a channel from keys "i", "n" and "r".
         */
        public final void onSuccess(NetworkRequest request, JSONObject response) {
            List<ChannelInfo> categories = new ArrayList<>();
            try {
                JSONObject mMusic = response.getJSONObject("data").getJSONObject("music");
                ChooseAudioFragment.this.mPrefix = mMusic.getString("urlpre");
                // Non-numeric strings become 0 through parseIntOrDefault.
                int checkedId = DirUtils.parseIntOrDefault(mMusic.getString("check"), 0);
                JSONArray firstArray = mMusic.getJSONArray("first");

                for(int i = 0; i < firstArray.length(); ++i) {
                    ChannelInfo channel = new ChannelInfo();
                    JSONObject item = firstArray.getJSONObject(i);
                    channel.mId = DirUtils.parseIntOrDefault(item.getString("i"), 0);
                    channel.mName = item.getString("n");
                    channel.order = DirUtils.parseIntOrDefault(item.getString("r"), 0);
                    channel.mPrefix = ChooseAudioFragment.this.mPrefix;
                    categories.add(channel);
                    if (checkedId == channel.mId) {
                        // The last matching index wins; with no match defaultPage keeps its
                        // earlier value.
                        ChooseAudioFragment.this.defaultPage = i;
                    }
                }
            } catch (JSONException e) {
                // A parse error keeps the channels added before it, so a partial list can still be
                // shown.
                Logger.e("FragmentChooseAudio", new StringBuilder("get music error:").append(e.toString()).toString());
            }

            ChooseAudioFragment.this.onlineCategories = categories;
            ChooseAudioFragment.this.mUiHandler.post(new Runnable() {
                public final void run() {
                    // A null context means the fragment was detached before the response arrived,
                    // so no views are touched.
                    if (ChooseAudioFragment.this.getContext() != null) {
                        ChooseAudioFragment.this.onlineContainer.setVisibility(View.VISIBLE);
                        ChooseAudioFragment.this.loadingLayer.setVisibility(View.GONE);
                        // An empty list leaves the container visible but builds nothing, and
                        // onlineReady stays false so retry re-requests the index.
                        if (ChooseAudioFragment.this.onlineCategories.size() > 0) {
                            ChooseAudioFragment.this.onlineReady = true;
                            ChooseAudioFragment.this.onlineTabAdapter =
                                    new CategoryTabAdapter(ChooseAudioFragment.this.getActivity(), ChooseAudioFragment.this.tabSelectListener);
                            ChooseAudioFragment.this.onlineTabBar.setLayoutManager(ChooseAudioFragment.this.tabLayoutManager);
                            ChooseAudioFragment.this.onlineTabBar.setAdapter(ChooseAudioFragment.this.onlineTabAdapter);
                            ChooseAudioFragment.this.onlineTabBar.setHasFixedSize(false);
                            ChooseAudioFragment.this.onlineTabBar.setItemAnimator(null);
                            int size = ChooseAudioFragment.this.onlineCategories.size();
                            // Four parallel arrays, one slot per category, filled in the loop
                            // below with the same index.
                            ChooseAudioFragment.this.pageLists = new RecyclerView[size];
                            ChooseAudioFragment.this.pageLayoutManagers = new LinearLayoutManager[size];
                            ChooseAudioFragment.this.pageAdapters = new OnlineAudioAdapter[size];
                            ChooseAudioFragment.this.scrollListeners = new PageScrollListener[size];
                            List<RecyclerView> pageViews = new ArrayList<>();

                            for(int i = 0; i < size; ++i) {
                                ChooseAudioFragment.this.pageLists[i] = (RecyclerView)View.inflate(ChooseAudioFragment.this.getContext(), R.layout.layout_recyclerview_base, null);
                                ChooseAudioFragment.this.pageLayoutManagers[i] = new LinearLayoutManager(ChooseAudioFragment.this.getActivity(), 1, false);
                                ChooseAudioFragment.this.pageAdapters[i] =
                                        new OnlineAudioAdapter(ChooseAudioFragment.this.getActivity(), ChooseAudioFragment.this.itemClickListener, i, ChooseAudioFragment.this.onlineCategories.get(i), ChooseAudioFragment.this.builtinByName);
                                // Each page adapter reports play and load state through
                                // pageStateListener, with its index identifying the page.
                                ChooseAudioFragment.this.pageAdapters[i].listener = ChooseAudioFragment.this.pageStateListener;
                                ChooseAudioFragment.this.scrollListeners[i] = ChooseAudioFragment.this.new PageScrollListener(i);
                                ChooseAudioFragment.this.pageLists[i].setLayoutManager(ChooseAudioFragment.this.pageLayoutManagers[i]);
                                ChooseAudioFragment.this.pageLists[i].setAdapter(ChooseAudioFragment.this.pageAdapters[i]);
                                ChooseAudioFragment.this.pageLists[i].setHasFixedSize(false);
                                ChooseAudioFragment.this.pageLists[i].setItemAnimator(null);
                                ChooseAudioFragment.this.pageLists[i].setOnScrollListener(ChooseAudioFragment.this.scrollListeners[i]);
                                pageViews.add(ChooseAudioFragment.this.pageLists[i]);
                            }

                            // Fills the tab bar with the category list, run synchronously on this
                            // thread.
                            new ChannelListUpdater(ChooseAudioFragment.this.onlineTabAdapter, ChooseAudioFragment.this.onlineCategories).run();
                            OnlinePagerAdapter pagerAdapter = new OnlinePagerAdapter();
                            ChooseAudioFragment.this.onlinePager.setAdapter(pagerAdapter);
                            ChooseAudioFragment.this.onlinePager.addOnPageChangeListener(ChooseAudioFragment.this.pageChangeListener);
                            // The page views are attached after setAdapter and applied with
                            // notifyDataSetChanged before the default page is selected.
                            pagerAdapter.pages = pageViews;
                            pagerAdapter.count = pageViews.size();
                            pagerAdapter.notifyDataSetChanged();
                            ChooseAudioFragment.this.onlinePager.setCurrentItem(ChooseAudioFragment.this.defaultPage);
                            // Page 0 gets no page-selected callback, so load it here
                            if (ChooseAudioFragment.this.pageAdapters[ChooseAudioFragment.this.defaultPage] != null && ChooseAudioFragment.this.defaultPage == 0) {
                                ChooseAudioFragment.this.pageAdapters[ChooseAudioFragment.this.defaultPage].loadFirstPage();
                            }

                            // Highlights the default tab directly, since no page-change event
                            // covers the initial position.
                            ChooseAudioFragment.this.onlineTabAdapter.setSelectedIndex(ChooseAudioFragment.this.defaultPage);
                        }

                    }
                }
            });
            // Cleared right after posting, before the posted view building runs.
            ChooseAudioFragment.this.onlineLoading = false;
        }

        public final void onError(JSONObject response) {
            // On the main thread and only while attached: ends loading, hides the pager and shows
            // a retry message whose tap reruns the request.
            ChooseAudioFragment.this.mUiHandler.post(new Runnable() {
                public final void run() {
                    if (ChooseAudioFragment.this.getContext() != null) {
                        ChooseAudioFragment.this.onlineLoading = false;
                        ChooseAudioFragment.this.onlineContainer.setVisibility(View.GONE);
                        ChooseAudioFragment.this.loadingLayer.setVisibility(View.VISIBLE);
                        ChooseAudioFragment.this.loadingLayer.setOnClickListener(ChooseAudioFragment.this.retryClickListener);
                        ChooseAudioFragment.this.loadingText.setText(ChooseAudioFragment.this.getString(R.string.str_neterror_click_tryagain));
                    }
                }
            });
            Logger.i("FragmentChooseAudio", "get music error");
        }
    }

    // Loads the next page of a category when its list is scrolled to the bottom
    final class PageScrollListener extends RecyclerView.OnScrollListener
    {
        /**
         * Pager index of the page this listener watches, used to find its adapter.
         */
        int index;
        /**
         * True when the most recent onScrolled moved the content with a positive dy.
         */
        boolean isUpOrDown;
        public PageScrollListener(int index) {
            this.isUpOrDown = false;
            this.index = index;
        }

        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            // The next page is fetched only when scrolling has stopped, the last item is fully
            // visible and the last scroll moved downward.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1 && this.isUpOrDown && pageAdapters != null && index < pageAdapters.length) {
                OnlineAudioAdapter adapter = pageAdapters[index];
                // Footer states 0 and 1 return at once; only 2 or 3 start a fetch. State 0 is set
                // before fetching, so another idle event during the fetch does nothing.
                if (adapter.footerState == 1 || adapter.footerState == 0) {
                    return;
                }

                if (adapter.footerState == 3 || adapter.footerState == 2) {
                    adapter.footerState = 0;
                    // The last row is redrawn for the new footer state, then the next page is
                    // fetched with the adapter's prefix, channel and page number.
                    adapter.notifyItemChanged(adapter.mItemCount - 1);
                    (new OnlineSongLoader(adapter.mPrefix, adapter.channelName, adapter.channelKey, adapter.page, adapter.loadCallback)).start();
                }
            }

        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Any non-positive dy, including a zero-distance event, clears the flag, so only a
            // downward last scroll can trigger loading.
            if (dy > 0) {
                this.isUpOrDown = true;
            } else {
                this.isUpOrDown = false;
            }

        }
    }
}
