/*
 * Shows one gallery picture on a decorate screen, renders it with effects through a preview
 * renderer on a GL surface, and saves or publishes the result. initFragment reads the file path
 * argument and builds the renderer around a frame source that decodes the file into an ABGR
 * buffer. It sizes the views from the picture's oriented dimensions and starts a render loop
 * driven by a timed handler on the main looper. Effect, section and filter-level callbacks push
 * their changes into the renderer. saveOrShare captures the rendered bitmap, merges extra content
 * and runs SavePictureTask, whose result decides between showing a tip, publishing on a pool
 * thread, or exiting; resultBitmap, sourceBitmap and saveTask are shared between the capture
 * callback, the task and onDestroyView.
 */
package com.sollanor.fuport.decorate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollanor.fuport.common.bitmap.BitmapUtil;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectItem;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.utlis.AppConfig;
import com.sollanor.fuport.common.utlis.WatermarkInfo;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.decorate.data.FaceuPublisherData;
import com.sollanor.fuport.decorate.preview.BitmapSource;
import com.sollanor.fuport.decorate.preview.FrameSource;
import com.sollanor.fuport.decorate.preview.ImageFile;
import com.sollanor.fuport.decorate.preview.PreviewRenderer;
import com.sollanor.fuport.decorate.report.ReportParams;
import com.sollanor.fuport.effect.camerareport.FaceuPublishReportService;
import com.sollanor.fuport.effect.share.ShareInfo;
import com.sollanor.fuport.libdecorate.R;
import com.sollanor.fuport.uimodule.activity.DecorateFragment;
import com.sollanor.fuport.uimodule.activity.UiFragment;
import com.sollanor.fuport.uimodule.view.CommonCenterTip;
import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lemon.faceu.openglfilter.gpuimage.config.SectionInfo;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.middleware.EffectTranslator;
import com.lemon.faceu.plugin.camera.render.EffectRender;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.utils.TJpegUtils;
import com.lm.components.imagecache.ImageLoader;
import com.lm.components.permission.Permission;
import com.lm.components.thread.TimedHandler;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.ScreenUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class GalleryPictureDecorateFragment extends DecorateBaseFragment {
    ImageView pictureView;
    /**
     * The same object as renderer, cast in initFragment; saveOrShare calls capture() on it to get
     * the rendered frame as a bitmap.
     */
    public BitmapSource capturable;

    /**
     * Set only when mPicturePath is non-null; the frame source returns no frame while this is
     * null.
     */
    ImageFile pictureInfo;
    public String mPicturePath;

    EffectRender renderer;
    /**
     * The captured render output; once it is set, later saves skip the capture and merge this
     * bitmap again.
     */
    Bitmap resultBitmap;
    /**
     * resultBitmap merged with extra content, read by SavePictureTask on its background thread; it
     * is recycled by the task's onCancelled, or by onDestroyView when no task is pending.
     */
    Bitmap sourceBitmap;
    /**
     * Subscription of the pending capture, disposed in onDestroyView so the callback does not run
     * against a destroyed view.
     */
    private Disposable disposable;

    /**
     * When true, back and save take the save-share branches: a save without a captured bitmap is
     * deferred through pendingSave, and becoming visible does not restart the render loop.
     */
    boolean inSaveShare = false;
    /**
     * Becomes true the first time the fragment turns invisible; onFragmentVisible restarts
     * rendering only after that.
     */
    private boolean resumed2;
    /**
     * True while mEffectId differs from the default id; it selects which event name is reported on
     * back and Home.
     */
    private boolean hasEffect = false;

    /**
     * Records a save requested in save-share mode before any bitmap was captured; the next capture
     * callback runs the save and clears it.
     */
    boolean pendingSave = false;
    /**
     * Non-null only while a save is running; onPostExecute and onDestroyView reset it to null.
     */
    SavePictureTask saveTask = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Both values are assigned before super.onCreate, so they are already in place during the
        // base class's creation.
        mediaType = 1;
        GlobalConfig.code = 1001;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getInnerLayout() {
        return R.layout.frag_decorate_gallery_picture_extra;
    }

    @Override
    public void cancel() {
        getActivity();

        // In save-share mode the method returns here, so neither the effect events below nor the
        // "return" action report are sent.
        if (inSaveShare) {
            if (hasUnsavedChanges()) {
                showExitDialog();
            } else {
                exitPage();
                EventReporter.reportEvent("1205_album_import_decorate_picture_in_save_share", "返回");
            }
            return;
        }

        /* event log */
        if (hasEffect) {
            EventReporter.reportEvent("1204_album_import_decorate_picture_with_effect", "返回");
        } else {
            EventReporter.reportEvent("1203_album_import_decorate_picture_without_effect", "返回");
        }

        // Unsaved changes open the exit dialog instead of leaving; the page exits directly only
        // when nothing would be lost.
        if (hasUnsavedChanges()) {
            showExitDialog();
        } else {
            reportAction("return");
            exitPage();
        }
    }

    @Override
    public void saveOrShare(boolean publishAfterSave) {
        // While the album-save permission check asks for a request, this call saves nothing.
        if (Permission.shouldRequest("album_save_picture")) {
            return;
        }
        // With the effect panel open, the first save tap only closes it and shows the type list;
        // no save happens on that tap.
        if (fxHandler != null && fxHandler.isActive()) {
            dismissEffectPanel();
            pageLayout.showTypeList();
            return;
        }

        if (!publishAfterSave) {
            reportAction("save");
        }
        // Effects that show a share entry but are not IM shares open the effect panel and abort
        // the save; IM-share effects and effects without a share entry fall through to saving.
        boolean preventSave = false;
        EffectInfo effectInfo = EffectStgManager.getInstance().getEffect(mEffectId);
        if (ShareInfo.isImShare(effectInfo)) {
        } else if (ShareInfo.shouldShowShareEntry(effectInfo) && !ShareInfo.isImShare(effectInfo)) {
            showEffectPanel();
            preventSave = true;
        }
        if (preventSave) {
            return;
        }

        // Merges every value from the edit panel into the base report params and records "yes" for
        // a local save or "no" when publishing; JSON errors are ignored so reporting cannot stop
        // the save.
        if (pageLayout.getEditPanelLayout() != null) {
            HashMap<String, String> editValueMap = pageLayout.getEditPanelLayout().getEditValueMap();
            JSONObject jsonObject = buildReportParams(1);
            try {
                for (String key : editValueMap.keySet()) {
                    jsonObject.put(key, editValueMap.get(key));
                }
            } catch (Exception e) {

            }
            Logger.i("FragmentDecorateGallery", "picture save report " + jsonObject.toString());
            String saveLocal = publishAfterSave ? "no" : "yes";

            try {
                jsonObject.put("import_album_save_picture", saveLocal);
            } catch (Exception e) {

            }
            StatsReporter.getInstance().reportEventJson("import_album_save_picture", jsonObject);
        }


        // Three paths: no bitmap and not in save-share captures now and saves in the callback; no
        // bitmap in save-share only sets pendingSave for a later callback; an existing bitmap is
        // merged and saved at once.
        if (resultBitmap == null) {
            if (!inSaveShare) {
                // The capture result is observed on the main thread, which is also where
                // AsyncTask.execute must be called to start the save.
                disposable = capturable.capture()
                        .doFinally(new Action() {
                            @Override
                            public void run() {
                            }
                        })
                        .unsubscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(@NonNull Bitmap bitmap) throws Exception {
                                resultBitmap = bitmap;
                                // inSaveShare is read when the capture arrives, not when it was
                                // requested; in that mode the bitmap is shown in the image view
                                // and the render loop is stopped before any save.
                                if (inSaveShare) {
                                    pictureView.setImageBitmap(resultBitmap);
                                    if (frameHandler != null) {
                                        if (renderer != null) {
                                            frameHandler.cancel();
                                            ((PreviewRenderer) renderer).postEvent(3, null);
                                        }
                                    }
                                    // Runs a save that was requested while no bitmap existed, then
                                    // clears the flag so the same request is not saved twice.
                                    if (pendingSave) {
                                        sourceBitmap = mergeExtraContent(resultBitmap);
                                        saveTask = new SavePictureTask(publishAfterSave);
                                        saveTask.execute();
                                        pendingSave = false;
                                    }
                                } else {
                                    sourceBitmap = mergeExtraContent(resultBitmap);
                                    saveTask = new SavePictureTask(publishAfterSave);
                                    saveTask.execute();
                                }
                            }
                        }, new Consumer<Object>() {
                            // A failed capture starts no save task, so the user gets no success or
                            // failure tip from this path.
                            @Override
                            public void accept(Object throwable) throws Exception {
                                // 不上报
                            }
                        });
            } else {
                pendingSave = true;
            }
        } else {
            sourceBitmap = mergeExtraContent(resultBitmap);
            saveTask = new SavePictureTask(publishAfterSave);
            saveTask.execute();
        }

        // Reported right after the save is started or deferred, before the task finishes, so the
        // event does not reflect whether the file was written.
        if (!inSaveShare) {
            EventReporter.reportEvent("1203_album_import_decorate_picture_without_effect", "保存");
        } else {
            EventReporter.reportEvent("1205_album_import_decorate_picture_in_save_share", "保存");
        }
    }

    @Override
    protected void onSaveStateChanged(boolean publishAfterSave) {
        JSONObject jsonObject = buildReportParams(1);
        JSONObject reportJson = FaceuPublishReportService.CameraReportManager.getInstance().copyWithParams(ReportParams.addEnterFrom(jsonObject), "pic", "0");
        FaceuPublishReportService.CameraReportManager.getInstance().location = reportJson.toString();
    }

    /**
     * Frame source the renderer pulls from: reads the whole file, accepts only format 1 per the
     * header check, swaps width and height for 90 or 270 degree orientation, and decodes into a
     * heap buffer. It returns null for no picture, an unreadable file or any other format.
     */
    private FrameSource imageLoader = new FrameSource() {
        @Nullable
        @Override
        public FrameSource.Frame nextFrame() {
            if (pictureInfo == null) {
                return null;
            }
            ImageFile picture = pictureInfo;
            int screenWidth = com.sollanor.fuport.common.bitmap.ScreenInfo.getDisplayMetrics().widthPixels;
            String path = picture.path;
            // A null, empty or whitespace-only path counts as blank and is read as a null file, so
            // data stays null and the format falls to 0.
            boolean isBlankPath = true;
            if (path != null) {
                for (int i = 0; i < path.length(); i++) {
                    if (!Character.isWhitespace(path.charAt(i))) {
                        isBlankPath = false;
                        break;
                    }
                }
            }
            byte[] data = FileUtils.readFileBytes(isBlankPath ? null : new File(path));
            // 根据文件头判断格式：1 为 JPEG，2 为 PNG，0 为其他
            int format;
            // Fewer than 8 bytes cannot hold the longest header compared below, so short or unread
            // files are format 0.
            if (data != null && data.length >= 8) {
                if (data[0] == -1 && data[1] == -40) {
                    format = 1;
                } else if (data[0] == -119 && data[1] == 80 && data[2] == 78 && data[3] == 71 && data[4] == 13
                        && data[5] == 10 && data[6] == 26 && data[7] == 10) {
                    format = 2;
                } else {
                    format = 0;
                }
            } else {
                format = 0;
            }
            if (format != 1) {
                Logger.e("GalleryPictureImageLoader", "not support format = ".concat(String.valueOf(format)));
                return null;
            }
            int orignalHeight = picture.getHeight();
            int orignalWidth = picture.getWidth();
            int rotate = picture.getOrientation();
            FrameSource.Frame frame = new FrameSource.Frame();
            // Orientation 90 or 270 swaps the sides: a 4000x3000 file with orientation 90 gives a
            // 3000-wide, 4000-tall frame.
            if (rotate != 90 && rotate != 270) {
                frame.width = orignalWidth;
                frame.height = orignalHeight;
            } else {
                frame.width = orignalHeight;
                frame.height = orignalWidth;
            }
            // The ratio is taken before any halving, so the screen-width fallback keeps the
            // oriented aspect.
            float ratio = (float) frame.height / frame.width;
            // Example: 4000x3000 halves to 2000x1500 and is kept; 7000x5000 halves to 3500x2500,
            // still over 3000, so with a 1080 screen it becomes 1080 by (int)(1080*0.714...) =
            // 771.
            if (Math.max(frame.width, frame.height) > 3000) {
                frame.width /= 2;
                frame.height /= 2;
            }
            if (Math.max(frame.width, frame.height) > 3000) {
                Logger.e("GalleryPictureImageLoader", "not support w = %d and h = %d",
                        Integer.valueOf(orignalWidth), Integer.valueOf(orignalHeight));
                frame.width = screenWidth;
                frame.height = (int) (screenWidth * ratio);
            }
            // Four bytes per pixel match the ABGR output: a 2000x1500 frame needs 12,000,000
            // bytes.
            ByteBuffer buffer = ByteBuffer.allocate(frame.width * frame.height * 4); // its array() is filled below, which a direct buffer need not have
            TJpegUtils.decodeToAbgr(data, buffer.array(), rotate, frame.width, frame.height);
            frame.data = buffer;
            frame.rotation = picture.getOrientation();
            return frame;
        }
    };

    /**
     * Ticks of this handler drive the render loop: each tick cancels itself and calls
     * scheduleRender, which requests a render and arms a new tick 33 ms later, about 30 requests a
     * second until cancelled.
     */
    TimedHandler frameHandler;
    private TimedHandler.TimerListener frameCallback = new TimedHandler.TimerListener() {
        @Override
        public void onTick() {
            frameHandler.cancel();
            scheduleRender();
        }
    };

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        // Without a "file_path" argument mPicturePath stays null and no ImageFile is built below.
        if (getArguments() != null) {
            mPicturePath = getArguments().getString("file_path");
        }
        glView.setOnDetachedListener(new FuFrameGLSurfaceView.OnDetachedListener() {
            @Override
            public void onDetached() {
                if (renderer != null) {
                    // Blocks the detaching thread until the render thread, handling the event
                    // posted with this object, notifies on the same object. It is posted under the
                    // lock, so that the notify can't come before the wait.
                    final Long forSync = oldEngineId;
                    // 等待渲染线程处理完该事件后唤醒
                    synchronized (forSync) {
                        ((PreviewRenderer) renderer).postEvent(10, forSync);
                        try {
                            forSync.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        });
        pictureView = (ImageView) contentView.findViewById(R.id.iv_decorate_picture);

        // 用于异形屏兼容
        Context context = getContext();
        // A positive notch height pushes the title bar down by that many pixels, so it is not
        // hidden under the cut-out.
        int height = ScreenUtils.instance.getNotchStatusBarHeight(context);
        if (height > 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
            lp.topMargin += height;
            titleBar.setLayoutParams(lp);
        }


        // Created before the renderer and before scheduleRender, which arms it on its first call.
        frameHandler = new TimedHandler(Looper.getMainLooper(), frameCallback);
        renderer = new PreviewRenderer(engineWrapper, engineId, imageLoader, pageLayout.getImageEditing());
        try {
            // Capture in saveOrShare depends on this cast; a renderer that is not a BitmapSource
            // fails here with a clearer message.
            capturable = (BitmapSource) renderer;
        } catch (ClassCastException e) {
            throw new ClassCastException("mImagerender must implement ICapturable");
        }
        renderer.attachSurfaceView(glView);

        if (mPicturePath != null) {
            pictureInfo = new ImageFile(mPicturePath);
        }

        {
            // displayWidth and displayHeight take the same oriented size the frame source uses, so
            // the layout params computed next match the rendered frame.
            long o = pictureInfo.getOrientation();
            if (o != 90 && o != 270) {
                displayWidth = pictureInfo.getWidth();
                displayHeight = pictureInfo.getHeight();
            } else {
                displayWidth = pictureInfo.getHeight();
                displayHeight = pictureInfo.getWidth();
            }
        }

        // The GL view and the touch layer get the same layout, so touches line up with the
        // rendered picture.
        glView.setLayoutParams(computeLayoutParams());
        touchEffectLayout.setLayoutParams(computeLayoutParams());
        ((PreviewRenderer) renderer).filter = effectTranslator;
        ((PreviewRenderer) renderer).effectListener = statusListener;
        faceModelHolder.renderer = renderer;


        // Starts the render loop that frameCallback keeps running.
        scheduleRender();

        // 设置下滤镜强度+美型的回调
        effectTranslator.setEffectTranslatorStatusListener(this.mStatusListener);
    }


    final void scheduleRender() {
        ((PreviewRenderer) renderer).requestRender();
        // Each call renders once and arms exactly one next tick; startOnce does not repeat by
        // itself.
        frameHandler.startOnce(33);
    }

    @Override
    public void onDestroyView() {
        // Teardown stops the render loop, drops any pending capture, pauses the renderer, then
        // frees or hands off sourceBitmap.
        super.onDestroyView();
        frameHandler.cancel();
        if (frameHandler != null) {
            frameHandler.cancel();
        }
        if (disposable != null) {
            disposable.dispose();
        }

        if (renderer != null) {
            renderer.onPause();
        }
        // A running save still reads sourceBitmap: its onCancelled recycles it instead.
        if (sourceBitmap != null && saveTask == null) {
            sourceBitmap.recycle();
        }
        if (saveTask != null) {
            // cancel(false) lets a running doInBackground finish writing; AsyncTask then calls
            // onCancelled instead of onPostExecute, which recycles the bitmap.
            saveTask.cancel(false);
            saveTask = null;
        }
    }

    @Override
    protected void onShareStateChanged(boolean publishAfterSave) {
        // The params are always built, which also updates the report manager's location, but the
        // event is sent only when publishing.
        JSONObject jsonObject = buildEventParams(publishAfterSave);
        if (publishAfterSave) {
            StatsReporter.getInstance().reportEventJson("enter_moment_post_page", jsonObject);
        }
    }

    @Override
    protected JSONObject buildEventParams(boolean publishAfterSave) {
        JSONObject jsonObject = buildReportParams(1);
        FaceuPublishReportService.CameraReportManager.getInstance().fillUploadParams("pic", jsonObject);
        try {
            // Entering from "import_album" gives "album_edit", anything else "take_edit"; for a
            // plain save, a mutex or special effect overrides it and also becomes the report
            // manager's default enter-from.
            String enterFrom = getEnterFrom();
            if (enterFrom.equals("import_album")) {
                jsonObject.put("enter_from", "album_edit");
            } else {
                jsonObject.put("enter_from", "take_edit");
            }
            if (!publishAfterSave) {
                if (isMutexEffect()) {
                    jsonObject.put("enter_from", "unlock_sticker_to_friends");
                    FaceuPublishReportService.CameraReportManager.getInstance().setDefaultEnterFrom("unlock_sticker_to_friends");
                } else if (isSpecialEffect()) {
                    jsonObject.put("enter_from", "share_sticker_to_friend");
                    FaceuPublishReportService.CameraReportManager.getInstance().setDefaultEnterFrom("share_sticker_to_friend");
                }
            }
        } catch (JSONException e) {
        }

        // The location string is built from a copy of the params, and the returned object gets
        // enter-from added once more.
        JSONObject reportJson = FaceuPublishReportService.CameraReportManager.getInstance().copyWithParams(ReportParams.addEnterFrom(jsonObject), "pic", "0");
        FaceuPublishReportService.CameraReportManager.getInstance().location = reportJson.toString();
        return ReportParams.addEnterFrom(jsonObject);
    }

    @Override
    public void onEffectChanged(EffectItem item) {
        super.onEffectChanged(item);
        if (renderer != null) {
            // A null item removes the effect only when mEffectId equals the default id; otherwise
            // the current effect stays on the renderer.
            if (item != null) {
                renderer.applyEffect(item);
            } else {
                if (mEffectId == EffectInfo.DEFAULT_EFFECT_ID) {
                    renderer.removeEffect(mEffectId);
                }
            }
        }
        // Computed after super.onEffectChanged has run, so it uses mEffectId as left by the base
        // class.
        hasEffect = (mEffectId != EffectInfo.DEFAULT_EFFECT_ID);
    }

    @Override
    public void onSectionChanged(int mode, String sourceTag, int cid, int soundId, String url, SectionInfo sectionInfo) {
        super.onSectionChanged(mode, sourceTag, cid, soundId, url, sectionInfo);
        // The section mode is passed straight through as the renderer's maximum face count.
        renderer.setMaxFaceCount(mode);
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Rendering restarts 50 ms after becoming visible, and only after the fragment has been
        // invisible once and while not in save-share mode.
        if (resumed2 && !inSaveShare) {
            if (frameHandler != null) {
                frameHandler.startOnce(50);
            }
            if (renderer != null) {
                // Detect flags are sent only when a section tag is set or a non-default effect is
                // active; the face count is restored in either case.
                if (!TextUtils.isEmpty(sectionTag) || mEffectId != EffectInfo.DEFAULT_EFFECT_ID) {
                    renderer.setDetectFlags(sectionTag);
                }
                renderer.setMaxFaceCount(mMaxFaceCount);
            }
        }
    }

    @Override
    public void onFragmentInvisible(UiFragment nextFragment, boolean isChooseDecorateTypeVideo) {
        super.onFragmentInvisible(nextFragment, isChooseDecorateTypeVideo);
        // Marks that the fragment has been hidden once, which onFragmentVisible checks before
        // restarting rendering.
        resumed2 = true;
        if (!inSaveShare) {
            // Stops the render loop and posts event 3 to the renderer while the fragment is
            // hidden, unless it is in save-share mode.
            if (frameHandler != null && renderer != null) {
                frameHandler.cancel();
                ((PreviewRenderer) renderer).postEvent(3, null);
            }
        }
    }

    private EffectStatusListener statusListener = new EffectStatusListener() {
        @Override
        public void onEffectStatusesChanged(final List<EffectStatus> list) {
            // Joins the detect flags of every enabled status with a trailing "|" after each, and
            // applies the filter and its percentage for each enabled status with a non-zero effect
            // id.
            StringBuilder stringBuilder = new StringBuilder();
            for (EffectStatus item : list) {
                if (!TextUtils.isEmpty(item.getDetectFlags()) && !item.isDisable()) {
                    stringBuilder.append(item.getDetectFlags());
                    stringBuilder.append("|");
                }
                if (!item.isDisable() && item.getEffectID() != 0) {
                    applyStatusFilter(item);
                    effectTranslator.setFilterPercentage(engineWrapper, item);
                }
            }
            // The UI update of the status list is posted to the UI handler, while the flags below
            // are set on the calling thread.
            GalleryPictureDecorateFragment.this.mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateEffectStatuses(list);
                }
            });

            sectionTag = stringBuilder.toString();
            renderer.setDetectFlags(stringBuilder.toString() + sectionTag);
            // Style levels are restored after the detect flags are updated.
            restoreStyleLevels();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only reports which key was pressed in which state; handling is left to the base class,
        // whose result is returned.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            if (inSaveShare) {
                EventReporter.reportEvent("1205_album_import_decorate_picture_in_save_share", "Home返回");
            } else {
                if (hasEffect) {
                    EventReporter.reportEvent("1204_album_import_decorate_picture_with_effect", "Home返回");
                } else {
                    EventReporter.reportEvent("1203_album_import_decorate_picture_without_effect", "Home返回");
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inSaveShare) {
                EventReporter.reportEvent("1205_album_import_decorate_picture_in_save_share", "返回");
            } else {
                if (hasEffect) {
                    EventReporter.reportEvent("1204_album_import_decorate_picture_with_effect", "返回");
                } else {
                    EventReporter.reportEvent("1203_album_import_decorate_picture_without_effect", "返回");
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void publishPicture(final String saveFilePath, final boolean publishAfterSave, final boolean finishAfterPublish) {
        // Runs on a pool thread: reports share and save state, builds the publish data with the
        // edit text or an empty string, and publishes in mode 2 when publishing or 1 otherwise.
        ThreadPools.post(new Runnable() {
            @Override
            public void run() {
                onShareStateChanged(publishAfterSave);
                onSaveStateChanged(publishAfterSave);
                String decorateEditText = "";
                if (!TextUtils.isEmpty(pageLayout.getDecorateEditTextValue())) {
                    decorateEditText = pageLayout.getDecorateEditTextValue();
                }
                FaceuPublisherData publishParams = new FaceuPublisherData(saveFilePath, 0, "", null, sourceTag, 0, 0, decorateEditText, getActivity());
                if (pageData != null) {
                    pageData.publish(publishParams, mEffectId, publishAfterSave ? 2 : 1);
                }

                // Finishing the activity is posted back to the UI handler and happens only for an
                // IM entry while the activity is still attached.
                if (finishAfterPublish) {
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (imEnter && getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    });
                }
            }
        }, "xplus_publisher_callback");
    }


    /**
     * Writes sourceBitmap to a JPEG file in the background and returns its path, or null on
     * failure; onPostExecute turns that into a tip, a publish or an exit.
     */
    public final class SavePictureTask extends AsyncTask {

        private boolean publishAfterSave;

        public SavePictureTask(boolean publishAfterSave) {
            this.publishAfterSave = publishAfterSave;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveBitmapToFile();
        }

        @Override
        protected void onCancelled() {
            // Pairs with onDestroyView, which leaves sourceBitmap alone while a task exists, so
            // the bitmap is recycled once the cancelled work stops.
            sourceBitmap.recycle();
        }

        @Override
        protected void onPostExecute(Object o) {
            String saveFilePath = (String) o;

            // Cleared first so onDestroyView no longer treats a save as running.
            saveTask = null;
            String description;
            if (TextUtils.isEmpty(saveFilePath)) {
                description = "保存失败";
            } else {
                description = FileStorage.getSaveToDescription();
            }
            // Example: a null path sets the failure text, giving false; a written file succeeds
            // only if the storage description is non-empty.
            boolean saveSuccess = !TextUtils.isEmpty(description) && !description.equals("保存失败");

            // The mask is shown before the activity check, so it appears even when the rest is
            // skipped.
            if (maskView != null) {
                maskView.setVisibility(View.VISIBLE);
            }
            if (getActivity() == null) {
                return;
            }

            // The tip appears only for a plain local save: not an IM entry, not publishing, and
            // not a mutex or special effect.
            if (!imEnter && !publishAfterSave && !isMutexEffect() && !isSpecialEffect()) {
                int icon = saveSuccess ? R.drawable.editor_ic_finish_w : R.drawable.editor_ic_close_w;
                String hint = getActivity().getString(saveSuccess ? R.string.str_save_file_success : R.string.str_save_failed);
                DecorateFragment tipFragment = GalleryPictureDecorateFragment.this;
                // The tip view is inflated from its stub on first use and found again in the root
                // layout.
                if (tipFragment.centerTip == null && tipFragment.centerTipStub != null) {
                    tipFragment.centerTipStub.inflate();
                    tipFragment.centerTip = (CommonCenterTip) tipFragment.rootLayout.findViewById(com.sollanor.fuport.uimodule.R.id.rl_common_center_tip);
                }
                if (tipFragment.centerTip != null && tipFragment.getContext() != null) {
                    // Drops any pending hide so a tip shown earlier does not vanish early; the new
                    // tip fades in and hides after 1800 ms.
                    tipFragment.mUiHandler.removeCallbacks(tipFragment.hideCenterTipTask);
                    CommonCenterTip centerTip = tipFragment.centerTip;
                    ImageView iconView = centerTip.ivIcon;
                    if (iconView != null) {
                        iconView.setImageResource(icon);
                    }
                    TextView textView = centerTip.tvText;
                    if (textView != null) {
                        textView.setText((CharSequence) hint);
                    }
                    tipFragment.centerTip.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(tipFragment.getContext(),
                            com.sollanor.fuport.uimodule.R.anim.fadein);
                    tipFragment.centerTip.startAnimation(animation);
                    tipFragment.mUiHandler.postDelayed(tipFragment.hideCenterTipTask, 1800);
                }
            }

            if (saveSuccess) {
                // Publishing or an IM entry with page data publishes and finishes; mutex or
                // special effects publish without finishing; a plain save exits the page after 1
                // second, leaving time for the tip.
                if ((publishAfterSave || imEnter) && pageData != null) {
                    publishPicture(saveFilePath, publishAfterSave, true);
                } else {

                    if (isMutexEffect() || isSpecialEffect()) {
                        publishPicture(saveFilePath, publishAfterSave, false);
                    } else {
                        mUiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                exitPage();
                            }
                        }, 1000);
                    }
                }
            } else {
                // On failure with page data, the page data is cancelled and the activity finished;
                // without page data only the failure tip remains.
                if (pageData != null) {
                    pageData.cancel();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }

        }

        private String saveBitmapToFile() {
            boolean saveSuccess;

            boolean exitWithImEffect = false;
            // IM-style effects are treated like publishing for the storage choice below.
            if (isMutexEffect() || isSpecialEffect()) {
                exitWithImEffect = true;
            }
            String saveFilePath;
            try {
                Bitmap watermarkmap = null;
                // A watermark is considered only when publishing is off or the entry is IM; it
                // also needs the watermark enabled and skipSave false.
                if (!(publishAfterSave && !imEnter)) {
                    if (AppConfig.isWatermarkEnabled() && !skipSave) {
                        WatermarkInfo wkInfo = AppConfig.getWatermarkInfo();
                        if (wkInfo.localRes) {
                            watermarkmap = BitmapFactory.decodeResource(FilterCore.instance.mContext.getResources(),
                                    wkInfo.markRes);
                        } else {
                            watermarkmap = ImageLoader.instance.fetchBitmap(getContext(), wkInfo.markUrl);
                        }
                    }
                }

                // Without a watermark the source bitmap is written as is; with one, the watermark
                // bitmap is recycled after it is merged.
                Bitmap bitmap = watermarkmap == null ? sourceBitmap : BitmapUtil.addWatermark(sourceBitmap, watermarkmap, decorateType);
                if (watermarkmap != null) {
                    watermarkmap.recycle();
                }
                String name = FileStorage.generateFileName();
                String saveDir;
                // IM entries, publishing and IM-style effects write to the temporary directory;
                // plain saves go to the user save path.
                if (imEnter || publishAfterSave || exitWithImEffect) {
                    saveDir = Constants.TMP_DIR;
                } else {
                    saveDir = FileStorage.getSavePath();
                }

                // The file is the target directory, a slash, a generated name and ".jpg", e.g. a
                // name "x" in dir "d" gives "d/x.jpg".
                String saveFile = saveDir + "/" + name + ".jpg";
                saveFilePath = saveFile;
                DirUtils.ensureDirectory(saveDir, false);
                saveSuccess = BitmapUtil.saveBitmapAs(bitmap, new File(saveFile), Bitmap.CompressFormat.JPEG);

                // Only files in the user save path are scanned into the media store; temporary
                // files are left out.
                if (!imEnter && !publishAfterSave && !exitWithImEffect) {
                    FileStorage.scanFileToMediaStoreWithContext(FuCore.mContext, saveFile);
                }
            } catch (Exception e) {
                // Any exception while building or writing returns null, which onPostExecute
                // reports as a failed save.
                return null;
            }
            return saveSuccess ? saveFilePath : null;

        }

    }

    @Override
    public void refreshEffectView() {
        // 设置贴纸可触摸的区域
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) glView.getLayoutParams();
        // The touchable sticker area matches the GL view's layout: top margin as y, with its width
        // and height.
        engineWrapper.setStickerRect(0, lp.topMargin, lp.width, lp.height);
        Logger.i("FragmentDecorateGallery", "updateTouchableStickerRect pic lp.topMargin:" + lp.topMargin + "lp.width:" + lp.width + "lp.height:" + lp.height);
    }

    @Override
    public void setPercentage(String type, float percentage) {
        if (renderer != null) {
            // Ignored until initFragment has created the renderer.
            renderer.setPercentage(type, percentage);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected EffectTranslator.StatusListener mStatusListener = new EffectTranslator.StatusListener() {
        @Override
        public void onUiInfoChanged(EffectTranslator.UiChangeInfo entity) {
            if (renderer != null) {
                distortionFilter = entity.distortion;
                // The face count is applied to the renderer and kept in mMaxFaceCount, which
                // onFragmentVisible applies again.
                renderer.setMaxFaceCount(entity.maxFaceCount);
                mMaxFaceCount = entity.maxFaceCount;
            }
        }

        @Override
        public void onFilterLevelChanged(int level, String filterId) {
            if (renderer != null) {
                // Levels are on a 0 to 100 scale and passed as a fraction: level 80 becomes 0.8.
                renderer.setPercentage(filterId, level / 100.0f);
            }
        }
    };

    @Override
    protected void onImUnlock() {
        // Does nothing once detached; otherwise the page exits after 1 second.
        if (getActivity() == null) {
            return;
        }
        Logger.e("lolol", "Gallery Pic doUnlockImStickerFinish enter");
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPage();
            }
        }, 1000);
    }
}
