/*
 * Shows a video as a horizontal strip of thumbnails in a RecyclerView: a header at position 0, one
 * thumbnail item per frame, and a footer at the last position that shows the total duration. The
 * constructor reads the duration and lets getItemCount choose between a fixed item count for clips
 * under 15 seconds and one item per secondsPerItem seconds for longer ones. It also reserves a
 * cache file path for each thumbnail item. onBindViewHolder tags each ImageView with its file path
 * and shows whatever file is already there. loadFrames extracts the frames for a range of
 * positions on a pool thread, writes them to those files and reloads the tagged views on the UI
 * thread.
 */
package com.sollanor.fuport.editor.panel.cut;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.bitmap.BitmapUtil;
import com.sollanor.fuport.common.ffmpeg.VideoInfoReader;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.editor.R;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.DisplayUtils;
import com.lm.components.utils.Md5Utils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 视频预览adapter
 */

public final class VideoThumbAdapter extends RecyclerView.Adapter {
    //随机数,生成帧文件名用
    static Random random = new Random(System.currentTimeMillis());
    /**
     * Set as a side effect of getItemCount: true for clips under 15 seconds, which switches frame
     * times to stepTime and shows only the first time label.
     */
    boolean isShortVideo;
    int secondsPerItem;
    float stepTime;//短视频提取每帧的间隔时间

    /**
     * Index n belongs to adapter position n + 1; entries are only added in the constructor, one
     * per thumbnail item, so extraction and binding agree on each file name.
     */
    List<String> framePaths = new ArrayList<>();//存储提取帧的路径

    private RecyclerView recyclerView;
    private float videoDuration;//视频时长
    Context mContext;
    private String videoPath;
    /**
     * In pixels; scaleFrameSize may enlarge it together with frameWidth to keep the aspect ratio.
     */
    private int frameHeight = DisplayUtils.dpToPx(57);//提取帧高
    private int frameWidth;//提取帧宽
    /**
     * Fractional part of videoDuration / secondsPerItem for long clips, used to narrow the last
     * thumbnail; short clips never change it from 0.
     */
    private float remainderRatio = 0;
    /**
     * Read in scaleFrameSize and applied to every extracted frame in extractFrame.
     */
    private long rotation;//视频角度
    private VideoInfoReader extractor;//视频提取工具类
    /**
     * The header type is returned for both the first and the last position, so the footer reuses
     * the header layout.
     */
    private final int viewTypeHeader = 1001;
    private final int viewTypeItem = 1002;

    public VideoThumbAdapter(RecyclerView recyclerView, Context context, String videoPath, int secondsPerItem) {
        this.mContext = context;
        this.videoPath = videoPath;
        this.recyclerView = recyclerView;
        this.secondsPerItem = secondsPerItem;
        if (this.videoPath != null) {
            extractor = new VideoInfoReader(this.videoPath);
        }
        // The duration must be known before getItemCount is called below, because the item count,
        // isShortVideo and remainderRatio are all derived from it; with no path it is 0, so the
        // clip counts as short and stepTime is 0.
        this.videoDuration = this.getVideoDuration();
        stepTime = videoDuration / VideoSeekBarView.segmentCount;
        String cacheDir = Constants.VOLATILE_CACHE_DIR;
        DirUtils.ensureDirectory(cacheDir, false);
        // getItemCount() - 2 is the number of thumbnail items without header and footer.
        for (int i = 0; i < getItemCount() - 2; i++) {
            // Hashing the current time with a random number makes it unlikely that two items or
            // two adapters share a file in the common cache directory.
            String caDirName = Md5Utils.md5(System.currentTimeMillis() + "-" + random.nextInt(1000000));
            String framePath = cacheDir + "/" + caDirName + ".jpg";
            framePaths.add(framePath);
        }

        // Needs the extractor; without one the call throws inside, the error is logged and
        // frameWidth stays 0.
        scaleFrameSize();
    }


    /**
     * Converts the extractor's microsecond duration to seconds, e.g. 12,500,000 µs becomes 12.5 s;
     * returns 0 when there is no extractor or reading fails.
     */
    public float getVideoDuration() {
        if (extractor == null) {
            return 0;
        }

        float duration;
        try {
            duration = extractor.getDuration() / 1000000f; //us to s
        } catch (Exception e) {
            Logger.d("VideoPreviewAdapter", e.getMessage());
            return 0;
        }

        return duration;
    }

    /**
     * 加载新数据
     */
    public void loadFrames(int first, int last) {
        // Views are looked up here, on the calling thread, by the path tag set in
        // onBindViewHolder; positions not bound at the moment get null, and their frames are still
        // extracted but only appear once the item is bound again.
        final List<ImageView> showViews = new ArrayList<>();
        for (int i = first; i < last; i++) {
            int frame = i - 1;//这个页面显示的是 除去Footer和header的帧，所以少一个照片

            // i != 0 skips the header, and frame < framePaths.size() skips the footer, whose frame
            // index equals the list size.
            if (frame < framePaths.size() && i != 0) {
                final String framePath = framePaths.get(frame);
                //根据 tag找到 当前显示的 imageView
                showViews.add(((ImageView) recyclerView.findViewWithTag(framePath)));
            } else {
                showViews.add(null);
            }
        }
        // Frames are extracted one after another on a pool thread, and each finished frame posts
        // its own UI update, so thumbnails appear one at a time.
        ThreadPools.post(new Runnable() {
            @Override
            public void run() {
                for (int i = first; i < last; i++) {
                    int frame = i - 1;
                    if (frame < framePaths.size() && i != 0) {
                        final String framePath = framePaths.get(frame);
                        if (isShortVideo) {
                            //提取这帧
                            extractFrame(frame * stepTime, frame);
                        } else {
                            // Long clips take one frame per item at frame * secondsPerItem
                            // seconds, e.g. frame 4 at 3 seconds per item is taken at 12 s.
                            extractFrame(frame * secondsPerItem, frame);
                        }
                        // The inner runnable needs a fixed copy of i; showViews was filled
                        // starting at first, so index - first picks the view captured for this
                        // position.
                        final int index = i;
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (index - first < showViews.size() && showViews.get(index - first) != null) {
                                    //刷新对应的 ImageView
                                    loadImageInto(framePath, showViews.get(index - first));
                                }
                            }
                        });
                    }
                }
            }
        }, "loadNewData");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeHeader) {
            View view = View.inflate(mContext, R.layout.item_video_preview_header, null);
            return new HeaderHolder(view);
        } else {
            View view = View.inflate(mContext, R.layout.item_video_preview, null);
            return new ItemHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (viewTypeItem == getItemViewType(position)) {
            if (isShortVideo) {
                // Short clips label only the first item, which shows ":00".
                int frame = position - 1;
                if (frame == 0) {
                    ItemHolder itemHolder = (ItemHolder) holder;
                    itemHolder.timeText.setVisibility(View.VISIBLE);
                    itemHolder.timeText.setText(formatTime(frame));
                }
            } else {
                int frame = position - 1;
                // Long clips label every segmentCount-th item with its start time; the other items
                // hide the label explicitly because holders are reused.
                if (frame % VideoSeekBarView.segmentCount == 0) {
                    ItemHolder itemHolder = (ItemHolder) holder;
                    itemHolder.timeText.setVisibility(View.VISIBLE);
                    itemHolder.timeText.setText(formatTime(frame * secondsPerItem));
                } else {
                    ItemHolder itemHolder = (ItemHolder) holder;
                    itemHolder.timeText.setVisibility(View.GONE);
                }
            }

            ItemHolder item = (ItemHolder) holder;
            // Position 1 is the first thumbnail, so position - 1 is its index in framePaths.
            final String framePath = framePaths.get(position - 1);

            final ImageView imageView = item.previewImage;
            final LinearLayout timeItemLayout = item.timeItemLayout;

            final TextView timeTextView = item.timeText;
            // For long clips the last thumbnail covers only the leftover seconds: a 40 s clip at 3
            // s per item has 16 items, and position 14 is drawn at about a third of the normal
            // width because remainderRatio is 13.33 − 13.
            if (position == getItemCount() - 2 && remainderRatio != 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.width = (int) ((VideoSeekBarView.segmentWidth + 1) * remainderRatio);
                imageView.setLayoutParams(params);

                RelativeLayout.LayoutParams paramsLinearLayout = (RelativeLayout.LayoutParams) timeItemLayout.getLayoutParams();
                paramsLinearLayout.width = DisplayUtils.dpToPx(3);
                timeItemLayout.setLayoutParams(paramsLinearLayout);

                timeTextView.setVisibility(View.GONE);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                // The full width is set again because a recycled holder may have been narrowed
                // while it showed the last item.
                params.width = (int) (VideoSeekBarView.segmentWidth + 1);
                imageView.setLayoutParams(params);
            }
            // The tag is how loadFrames finds this view again after the frame is written.
            imageView.setTag(framePath);
            //加载本地照片 进来
            loadImageInto(framePath, imageView);
        } else if (position == 0) {//header
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.timeSpotImage.setVisibility(View.GONE);
            headerHolder.timeText.setVisibility(View.GONE);
        } else {//footer
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.timeSpotImage.setVisibility(View.VISIBLE);
            headerHolder.timeText.setVisibility(View.VISIBLE);
            // The footer shows the duration cut to whole seconds, e.g. 75.8 s becomes "1:15".
            headerHolder.timeText.setText(formatTime((int) videoDuration));
        }
    }

    /**
     * Decodes on the calling thread; a file that is missing or not yet written shows the
     * bg_nophoto drawable instead.
     */
    static void loadImageInto(String framePath, ImageView imageView) {
        Bitmap bitmap = BitmapFactory.decodeFile(framePath);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.bg_nophoto);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == getItemCount() - 1) {
            return viewTypeHeader;
        } else {
            return viewTypeItem;
        }
    }

    @Override
    public int getItemCount() {
        // RecyclerView calls this often, and each call also resets isShortVideo and
        // remainderRatio; since videoDuration is only set in the constructor, the results stay the
        // same.
        if (videoDuration < 15) {
            isShortVideo = true;
            return VideoSeekBarView.segmentCount + 2;//加上 header 和 footer
        } else {
            isShortVideo = false;
            // remainderRatio first holds the whole part and then the fraction: 40 / 3 gives 13,
            // then 13.33 − 13 = 0.33.
            remainderRatio = (int) (videoDuration / secondsPerItem);
            remainderRatio = videoDuration / secondsPerItem - remainderRatio;
            // ceil adds one item for a partial tail, e.g. 40 s at 3 s per item gives 14 thumbnails
            // plus header and footer, 16 items.
            return (int) (Math.ceil(videoDuration / secondsPerItem) + 2);
        }

    }

    /**
     * 时间格式化
     */
    private static String formatTime(int duration) {
        int minuter;
        // Splits seconds into minutes and seconds, e.g. 75 gives "1:15" and 9 gives ":09" with no
        // minute digit.
        minuter = duration / 60;
        duration -= minuter * 60;
        int second = duration % 60;
        if (minuter == 0) {
            return String.format(Locale.getDefault(), ":%02d", second);
        } else {
            return String.format(Locale.getDefault(), "%d:%02d", minuter, second);
        }
    }

    /**
     * RecycleView 放缩策略，以截取达标的thumbnail.
     */
    private void scaleFrameSize() {
        // Keeps the video's aspect ratio and grows both sides by a factor of 1.2, truncating to
        // int each step, until the width reaches segmentWidth; e.g. height 100, ratio 0.5625,
        // segmentWidth 80 gives widths 56, 67, 80 and heights 100, 120, 144.
        try {
            rotation = extractor.getRotation();
            float ratio = (float) extractor.getOriginalWidth() / (float) extractor.getOriginalHeight();
            frameWidth = (int) (frameHeight * ratio);

            while (frameWidth < VideoSeekBarView.segmentWidth) {
                frameWidth *= 1.2;
                frameHeight *= 1.2;
            }
        } catch (Exception e) {
            Logger.d("VideoPreviewAdapter", e.getMessage());
        }
    }


    /**
     * 提取帧
     *
     * @return 提取图片
     */
    Bitmap extractFrame(float time, int index) {
        if (extractor == null) {
            return null;
        }
        Bitmap bitmap = null;
        // Seconds to microseconds, the unit getFrame takes.
        int timeUs = (int) (time * 1000000);
        try {
            // The returned bytes are copied as ARGB_8888, four bytes per pixel, so getFrame must
            // deliver frameWidth × frameHeight × 4 bytes; a shorter buffer makes
            // copyPixelsFromBuffer throw and the frame is dropped.
            bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
            byte[] arr = extractor.getFrame(timeUs, frameWidth, frameHeight);
            ByteBuffer buffer = ByteBuffer.wrap(arr);
            bitmap.copyPixelsFromBuffer(buffer);
            Logger.i("VideoPreviewAdapter", "get frame by time us " + timeUs);
            // Rotating through a matrix creates a new bitmap, with width and height swapped for 90
            // or 270 degrees.
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            }
            // The file written is the one the tagged view for this index loads.
            String framePath = framePaths.get(index);
            //保存截图
            BitmapUtil.saveBitmapAs(bitmap, new File(framePath), Bitmap.CompressFormat.JPEG);
        } catch (Exception e) {
            Logger.d("VideoPreviewAdapter", "getBitmap error " + e);
            return null;
        }
        return bitmap;
    }

    /**
     * RecycleView item 初始化
     */
    final class ItemHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        ImageView previewImage;
        LinearLayout timeItemLayout;

        public ItemHolder(final View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_video_time_text);
            previewImage = (ImageView) itemView.findViewById(R.id.im_video_preview_item);
            timeItemLayout = (LinearLayout) itemView.findViewById(R.id.ll_time_item);

            // Starts at the normal thumbnail width, the same value onBindViewHolder uses for all
            // but a narrowed last item.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
            params.width = (int) VideoSeekBarView.segmentWidth + 1;
            previewImage.setLayoutParams(params);
        }

    }


    /**
     * Header 初始化
     */
    final class HeaderHolder extends RecyclerView.ViewHolder {
        ImageView headerImage;
        TextView timeText;
        ImageView timeSpotImage;

        public HeaderHolder(View headerView) {
            super(headerView);
            headerImage = (ImageView) headerView.findViewById(R.id.iv_header);
            timeText = (TextView) headerView.findViewById(R.id.tv_video_time_text);
            timeSpotImage = (ImageView) headerView.findViewById(R.id.im_video_time_spot);
        }

    }

}
