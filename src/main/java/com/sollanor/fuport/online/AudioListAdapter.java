/*
 * Shows a selectable list of songs as RecyclerView rows: a fixed "no music" head row at position
 * 0, a section title, the downloaded songs if there are any, a second title and then the local
 * songs. updateLists stores both lists and the row count. getItemViewType maps each position to
 * head (0), song (1) or title (2), and onBindViewHolder uses the same offsets to turn a song
 * position back into a list index. Binding and the click listeners share selectedId: a click
 * stores the chosen id, tells the ItemActionListener and redraws every row, so only matching rows
 * show the selected mark. Downloaded songs whose used flag is 0 show a point until tapped; the tap
 * sets the flag and saves the song through AudioStorage.
 */
package com.sollanor.fuport.online;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.audiodb.AudioStorage;
import com.sollanor.fuport.audiodb.SongInfo;
import com.example.libmusicselect.R;
import com.lm.components.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AudioListAdapter extends RecyclerView.Adapter {
    Context mContext;
    ItemActionListener listener;
    /**
     * Id of the selected song; 0 means the head row is selected, so a song whose id is also 0 is
     * drawn as selected too.
     */
    int selectedId = 0;
    int highlightColor;
    int normalTextColor;

    /**
     * True only when the last updateLists call got a non-empty downloaded list; every position
     * offset in this class depends on it.
     */
    Boolean hasDownloadedSection = false;
    List<SongInfo> localList = new ArrayList<>();
    List<SongInfo> downloadedList = new ArrayList<>();

    /**
     * Row count kept in step with the two lists by updateLists; it stays 0 until that is first
     * called, so nothing is shown before then.
     */
    int mItemCount = 0;

    public AudioListAdapter(Context context, ItemActionListener l) {
        this.mContext = context;
        this.listener = l;
        this.highlightColor = this.mContext.getResources().getColor(R.color.app_color);
        this.normalTextColor = this.mContext.getResources().getColor(R.color.app_text);
    }

    /**
     * The previously selected row is not tracked, so every row is redrawn to move the mark.
     */
    public final void setSelectedId(int id) {
        this.selectedId = id;
        this.notifyDataSetChanged();
    }

    /**
     * A null local list leaves the adapter unchanged, while a null or empty downloaded list only
     * drops the downloaded section; both lists are kept by reference and ItemClickListener later
     * edits downloadedList in place.
     */
    public final void updateLists(List<SongInfo> downloaded, List<SongInfo> local) {
        if (local == null) {
            return;
        }
        this.downloadedList = downloaded;
        this.localList = local;

        if (this.downloadedList == null || downloaded.size() <= 0) {
            this.hasDownloadedSection = false;
            // Head row plus one title: for 5 local songs the count is 7, with songs at positions 2
            // to 6.
            this.mItemCount = this.localList.size() + 2;
        } else {
            this.hasDownloadedSection = true;
            // Head row plus two titles: with 3 downloaded and 4 local songs the count is 10,
            // downloaded songs sit at 2 to 4, the local title at 5 and local songs at 6 to 9.
            this.mItemCount = this.downloadedList.size() + this.localList.size() + 3;
        }

        this.notifyDataSetChanged();
    }


    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType values match getItemViewType: 0 head, 1 song, 2 section title; each view is
        // given RecyclerView layout params because it is inflated without a parent.
        if (viewType == 0) {
            View view = View.inflate(mContext, R.layout.my_audio_item_head, null);
            // Song and head rows are 45dp high, and section titles are 26dp.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45.0F));
            view.setLayoutParams(params);
            return new HeadViewHolder(view);
        } else if (viewType == 1) {
            View view = View.inflate(mContext, R.layout.my_audio_item, null);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45.0F));
            view.setLayoutParams(params);
            return new ItemViewHolder(view);
        } else if (viewType == 2) {
            View view = View.inflate(mContext, R.layout.my_audio_item_title, null);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(26.0F));
            view.setLayoutParams(params);
            return new TitleViewHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        RelativeLayout.LayoutParams params;
        if (this.getItemViewType(position) == 0) {
            // "no music" header row
            HeadViewHolder headHolder = (HeadViewHolder)holder;
            headHolder.titleText.setText(R.string.str_no_music);
            // Both branches set the background, so a recycled head view never keeps an old mark;
            // the head is marked only while selectedId is 0.
            if (this.selectedId == 0) {
                headHolder.chooseButton.setBackgroundResource(R.drawable.set_ic_select_press);
            } else {
                headHolder.chooseButton.setBackgroundResource(0);
            }

            // HeadClickListener always selects id 0.
            headHolder.itemLayout.setOnClickListener(new HeadClickListener());
        } else if (this.getItemViewType(position) == 1) {
            // song item
            SongInfo musicItem = null;
            if (position < 2) {
                musicItem = null;
            } else {
                // Downloaded songs fill positions 2 to size+1, and local songs start one row later
                // because of the second title; with 3 downloaded songs, position 6 gives local
                // index 6 - 3 - 3 = 0.
                if (this.hasDownloadedSection) {
                    if (position < this.downloadedList.size() + 2) {
                        musicItem = this.downloadedList.get(position - 2);
                    } else {
                        musicItem = this.localList.get(position - this.downloadedList.size() - 3);
                    }
                } else {
                    musicItem = this.localList.get(position - 2);
                }
            }

            // The last row's divider reaches the left edge, while the other rows use a 10dp left
            // inset.
            if (position == this.getItemCount() - 1) {
                params = (RelativeLayout.LayoutParams)((ItemViewHolder)holder).dividerView.getLayoutParams();
                params.leftMargin = 0;
                ((ItemViewHolder)holder).dividerView.setLayoutParams(params);
            } else {
                if (this.hasDownloadedSection) {
                    // The last downloaded song hides its divider because the local title follows
                    // it; with 3 downloaded songs that is position 4. Visibility is set in every
                    // branch because holders are recycled.
                    if (position == this.downloadedList.size() + 1) {
                        ((ItemViewHolder)holder).dividerView.setVisibility(View.GONE);
                    } else {
                        ((ItemViewHolder)holder).dividerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    ((ItemViewHolder)holder).dividerView.setVisibility(View.VISIBLE);
                }

                params = (RelativeLayout.LayoutParams)((ItemViewHolder)holder).dividerView.getLayoutParams();
                params.leftMargin = DisplayUtils.dpToPx(10.0F);
                ((ItemViewHolder)holder).dividerView.setLayoutParams(params);
            }

            ItemViewHolder itemHolder = (ItemViewHolder)holder;
            itemHolder.nameText.setText(musicItem.name);
            itemHolder.typeText.setText(MusicTypeTranslator.translate(FuCore.getContext(), musicItem.typeName));
            // Both branches set the background and text color, so a recycled holder never shows
            // another row's state.
            if (this.selectedId == musicItem.id) {
                itemHolder.chooseButton.setBackgroundResource(R.drawable.set_ic_select_press);
                itemHolder.nameText.setTextColor(this.highlightColor);
            } else {
                itemHolder.chooseButton.setBackgroundResource(0);
                itemHolder.nameText.setTextColor(this.normalTextColor);
            }

            if (this.shouldShowPoint(position, musicItem)) {
                itemHolder.pointView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.pointView.setVisibility(View.GONE);
            }

            // Listeners are rebuilt on every bind, so the captured position and song match the row
            // now shown.
            itemHolder.itemLayout.setOnClickListener(new ItemClickListener(position, musicItem, musicItem.path));
            // Long clicks carry the song id; ItemLongClickListener forwards them only for
            // downloaded rows.
            itemHolder.itemLayout.setOnLongClickListener(new ItemLongClickListener(musicItem.id, position));
        } else if (this.getItemViewType(position) == 2) {
            // section title
            if (this.hasDownloadedSection) {
                // Position 1 names the downloaded section only when that section exists; the
                // second title, at downloaded size + 2, names local music.
                if (position == 1) {
                    ((TitleViewHolder)holder).titleView.setText(R.string.str_downloaded);
                } else {
                    ((TitleViewHolder)holder).titleView.setText(R.string.str_local_music);
                }
            } else {
                ((TitleViewHolder)holder).titleView.setText(R.string.str_local_music);
            }
        }

    }

    @Override
    public final int getItemViewType(int position) {
        // Position 0 is always the head row; the other positions depend on whether the downloaded
        // section exists.
        if (position == 0) {
            return 0;
        } else {
            if (this.hasDownloadedSection) {
                // Titles sit at 1 and right after the last downloaded song: with 3 downloaded
                // songs, at 1 and 5.
                if (position == 1 || position == this.downloadedList.size() + 2) {
                    return 2;
                }
            } else if (position == 1) {
                return 2;
            }

            return 1;
        }
    }

    @Override
    public final int getItemCount() {
        return this.mItemCount;
    }

    /**
     * True only for downloaded rows whose song has used equal to 0; without a downloaded section
     * it is false for every row.
     */
    final boolean shouldShowPoint(int position, SongInfo musicItem) {
        if (!this.hasDownloadedSection) {
            return false;
        } else {
            return position < this.downloadedList.size() + 2 && musicItem.used == 0;
        }
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so a song's id changes whenever the lists change.
        return position;
    }

    /**
     * Created on each bind with the song id and the row position.
     */
    final class ItemLongClickListener implements View.OnLongClickListener {
        int itemId = 0;
        int position;

        ItemLongClickListener(int itemId, int position) {
            this.itemId = itemId;
            this.position = position;
        }

        @Override
        public final boolean onLongClick(View v) {
            if (AudioListAdapter.this.listener != null) {
                // Long clicks on local songs are ignored, so only downloaded songs reach
                // onItemLongClick.
                if (inLoadedList(this.position)) {
                    AudioListAdapter.this.listener.onItemLongClick(itemId);
                }
            }

            // Returns true even when nothing was forwarded, so a long click never also fires the
            // row's click listener.
            return true;
        }

        boolean inLoadedList(int position) {
            // Same downloaded range as onBindViewHolder: positions 2 to size+1.
            return hasDownloadedSection.booleanValue() && position >= 2 && position < downloadedList.size() + 2;
        }
    }

    /**
     * Handles a tap on a song row: it records the selection, marks a new downloaded song as used
     * and saves it, tells the listener and sends a stats event.
     */
    final class ItemClickListener implements View.OnClickListener {
        SongInfo musicItem;
        int position;
        String path;
        int itemId = 0;

        public ItemClickListener(int pos, SongInfo musicItem, String path) {
            this.musicItem = musicItem;
            this.position = pos;
            this.path = path;
            this.itemId = musicItem.id;
        }

        @Override
        public final void onClick(View v) {
            // Position 1 is a title row and is never selectable.
            if (this.position == 1) {
                return;
            }

            // selectedId changes even when no listener is set, so the mark still moves on the
            // redraw at the end.
            AudioListAdapter.this.selectedId = this.itemId;
            if (AudioListAdapter.this.listener != null) {
                if (this.position == 0) {
                    AudioListAdapter.this.listener.onItemClick(0, "", "", "");
                } else {
                    // Checked before the used flag changes, so the save happens only on the first
                    // tap of a new song.
                    if (AudioListAdapter.this.shouldShowPoint(this.position, this.musicItem)) {
                        this.musicItem.setUsed(1);
                        // replace the matching downloaded entry with the updated item
                        for (int i = 0; i < AudioListAdapter.this.downloadedList.size(); i++) {
                            // Matches by id and replaces only the first hit, so the list keeps its
                            // order and size.
                            if (AudioListAdapter.this.downloadedList.get(i).id == this.musicItem.id) {
                                AudioListAdapter.this.downloadedList.remove(i);
                                AudioListAdapter.this.downloadedList.add(i, this.musicItem);
                                break;
                            }
                        }
                        // Saves the item with its used flag now set to 1.
                        AudioStorage.DownloadManager.INSTANCE.saveAudio(this.musicItem);
                    }

                    // The listener gets the song's id, stored path, name and raw type name before
                    // the stats event is sent.
                    AudioListAdapter.this.listener.onItemClick(this.itemId, this.path, this.musicItem.name, this.musicItem.typeName);
                    String songGenre = this.musicItem.typeName;
                    String songName = this.musicItem.name;
                    Map<String, String> map = new HashMap<>();
                    map.put("song", songName);
                    map.put("tag", songGenre);
                    // The event carries the song name and its untranslated type name.
                    StatsReporter.reportEvent("select_song_bgm_page", map);
                }
            }

            // Redraws all rows, so the old selection loses its mark and the point of a used song
            // disappears.
            AudioListAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Selects the head row: it sets selectedId to 0 and reports id 0 with empty strings to the
     * listener.
     */
    final class HeadClickListener implements View.OnClickListener {
        int itemId = 0;

        @Override
        public final void onClick(View v) {
            AudioListAdapter.this.selectedId = this.itemId;
            AudioListAdapter.this.notifyDataSetChanged();
            if (AudioListAdapter.this.listener != null) {
                AudioListAdapter.this.listener.onItemClick(0, "", "", "");
            }

        }
    }

    /**
     * Holds the text view of a section title row.
     */
    final class TitleViewHolder extends ViewHolder {
        TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.tv_my_audio_item_title_name);
        }
    }

    /**
     * Looks up a song row's views once per holder, so binding reuses them.
     */
    final class ItemViewHolder extends ViewHolder {
        Button chooseButton;
        TextView nameText;
        TextView typeText;
        RelativeLayout itemLayout;
        ImageView dividerView;
        ImageView pointView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = (RelativeLayout)itemView.findViewById(R.id.rl_my_audio_item);
            this.nameText = (TextView)itemView.findViewById(R.id.tv_my_audio_item_name);
            this.typeText = (TextView)itemView.findViewById(R.id.tv_my_audio_item_type_name);
            this.dividerView = (ImageView)itemView.findViewById(R.id.iv_my_audio_item_bottom_divider);
            this.chooseButton = (Button)itemView.findViewById(R.id.btn_my_audio_item_choosed);
            this.pointView = (ImageView)itemView.findViewById(R.id.iv_my_audio_item_point);
        }
    }

    /**
     * Holds the views of the "no music" head row.
     */
    final class HeadViewHolder extends ViewHolder {
        Button chooseButton;
        TextView titleText;
        RelativeLayout itemLayout;

        public HeadViewHolder(View itemView) {
            super(itemView);
            this.titleText = (TextView)itemView.findViewById(R.id.tv_my_audio_item_head_name);
            this.chooseButton = (Button)itemView.findViewById(R.id.btn_my_audio_item_head_choosed);
            this.itemLayout = (RelativeLayout)itemView.findViewById(R.id.rl_my_audio_item_head);
        }
    }

    /**
     * Callbacks for the screen using this adapter: onItemClick gets id 0 and empty strings for the
     * head row, and onItemLongClick is called only for downloaded songs.
     */
    interface ItemActionListener {
        void onItemClick(int audioId, String path, String name, String typeName);

        void onItemLongClick(int audioId);
    }
}
