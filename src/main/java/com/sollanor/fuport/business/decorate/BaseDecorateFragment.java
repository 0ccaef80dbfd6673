/*
 * onCreate copies the launch arguments into fields and opens the page's SharedPreferences.
 * onViewReady then builds every view in code on the root RelativeLayout, in drawing order from the
 * watermark up to the share text button, and wires their listeners. It then calls the subclass
 * hooks in a fixed order: setTouchEnabled, onContentViewInflated, updateLayout,
 * createVideoFragment, bindPageViews, initShareMode when auto-save is on, and onStartPage last.
 * After that, the save circle, the share button and the back key drive the page through the
 * abstract hooks, with the flag fields carrying state between them. Reports are built as
 * JSONObjects or maps and sent through StatsReporter.
 */
package com.sollanor.fuport.business.decorate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;

import com.sollanor.fuport.business.advertisement.recommend.RecommendActivity;
import com.sollanor.fuport.business.advertisement.recommend.RecommendData;
import com.sollanor.fuport.business.advertisement.recommend.RecommendHelper;
import com.sollanor.fuport.business.effect.ShareGuideDialog;
import com.sollanor.fuport.business.effect.shareguide.ConfigItemData;
import com.sollanor.fuport.business.effect.shareguide.ShareGuideListener;
import com.sollanor.fuport.business.effect.shareguide.ShareStickConfig;
import com.sollanor.fuport.business.operation.view.OperationBannerView;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.utlis.AppConfig;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.contants.SavePaths;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.decorate.publish.DecorateHelper;
import com.sollanor.fuport.editor.EditorListener;
import com.sollanor.fuport.editor.panel.a.EditData;
import com.sollanor.fuport.editor.panel.canvas.CanvasPanel;
import com.sollanor.fuport.editor.panel.canvas.FuCanvasView;
import com.sollanor.fuport.editor.panel.edit.MainDecoratePageToolLayout;
import com.sollanor.fuport.editor.panel.textx.EditTextLayoutX;
import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.uimodule.activity.DecorateFragment;
import com.sollanor.fuport.uimodule.view.ConfirmDialog;
import com.lm.share.view.ChooseShareLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The decorate page of a photo or video just captured: the content (picture or video) that the
 * subclass lays out, the edit tools (text, brush, watermark), the save button and the share
 * sheet, the operation banner below the content, and back. Subclasses supply the content layout,
 * the save, the share and the data that the editor gets.
 */
public abstract class BaseDecorateFragment extends DecorateFragment {
    /** Banner ids that were closed; kept for the whole process so no page shows them again. */
    public static final Set<String> closedBannerIds = new HashSet<>();
    /**
     * The file that onCreate opens into prefs and that the share-guide helpers read and write. All
     * of them go through FuCore.mContext, so they share one file.
     */
    static final String PREFS_FILE = "decorate_page";
    /**
     * markGuideShown sets this key to true; once it is true, showFallbackShareGuide returns at
     * once.
     */
    static final String PREFS_SAVE_GUIDE = "decorate_save_guide_shown";
    /**
     * onRequestPermissionsResult updates hasPermission only for results that carry this request
     * code.
     */
    static final int REQUEST_LOCATION = 37780;
    /**
     * Posting to this handler always runs code later on the main thread, even when the post comes
     * from the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Arguments every decorate page reads (see the camera's buildCameraBundle). */
    public int cameraRatio;
    /**
     * -1 means no effect. hasSticker is true only for ids above 0, so 0 also counts as none.
     */
    public long mEffectId = -1L;
    protected int phoneDirection;
    /**
     * Read from the argument key "phoneOrigDegress"; a key spelled any other way finds nothing and
     * gives 0.
     */
    protected int phoneOrigDegrees;
    protected int recordIntroFrom;
    protected float previewScale = 1.0f;
    /**
     * 0 until the canvas container's first layout; the layout listener in onViewReady keeps it
     * current after that.
     */
    protected int previewWidth;
    protected int mediaType;
    protected boolean isFlipped;

    /** Where the page came from and what it did so far. */
    public boolean isPublishEnter;
    protected boolean isFollowShot;
    protected boolean cameFromMultiCamera = true;
    protected boolean fromSceneFlag;
    protected int fromScene;
    /**
     * setFromScene reads this once, so it must be set before setFromScene to affect the flag.
     */
    protected boolean enableWatermark;
    protected boolean hasSaveBehavior;
    protected boolean hasSaveEnterFlag;
    protected boolean hasRecommendPage;
    protected boolean hasNavBar;
    /**
     * false until the result of a location request comes back granted.
     */
    protected boolean hasPermission;
    public boolean pendingGallery;
    public long stickerId;
    /**
     * Empty unless a subclass fills it.
     */
    protected String[] locationPermissions = new String[0];
    protected String currentBannerProjectName;
    /** The face-model level chosen on the page (name and level), reported with the save. */
    protected String faceModeName;
    protected String faceModeLevel;

    /** The video pages: long video, IM record, imitation (following shot), and their layout. */
    protected boolean isLongVideo;
    protected boolean isImMode;
    protected boolean isImitation;
    protected int sceneType;
    protected int pageType;
    protected int pageId;
    protected int videoRatio;
    protected float contentRatio = 1.0f;
    protected int contentTopMargin;
    protected int bottomBarHeight;
    protected boolean hasSticker;
    protected boolean isCoverAdded;
    protected boolean isAutoDownloadDisabled;
    protected boolean isSaving;
    protected boolean isAutoSaving;
    protected boolean isVideoSaved;
    /**
     * Opened in onCreate and null before then.
     */
    protected SharedPreferences prefs;
    protected View videoContainer;
    protected View imitationTip;

    /** Who gets the result: the editor that opened the page, and the gallery page. */
    protected EditorListener editorListener;
    protected DecorateHelper galleryCallback;

    /** Views of the page. */
    protected RelativeLayout rootLayout2;
    protected View decorateView;
    protected View canvasContainer;
    public WaterMarkImageView waterMarkView;
    public MainDecoratePageToolLayout toolLayout;
    public DecorateBottomBar bottomBar;
    public DecorateBottomBar.Callback bottomBarCallback;
    public EditTextLayoutX textLayout;
    public CanvasPanel canvasController;
    /**
     * null before onViewReady, which is why every helper that touches it checks for null first.
     */
    protected SaveCircleView saveButton;
    public View nextButton;
    protected ChooseShareLayout shareLayout;
    protected ChooseShareLayout.ShowStateListener shareChooseListener;
    protected OperationBannerView operationBanner;
    protected Dialog shareGuideDialog;
    public PopupWindow sendTipsPopup;
    /** Set once WatermarkLayoutListener has placed the watermark. */
    public boolean waterMarkLaidOut;
    /**
     * At most one hint popup exists at a time, because showShareBanner dismisses the old one
     * first.
     */
    PopupWindow sharePopup;

    public interface SaveReadyCallback {
        void onSaveReady();
    }

    public interface EditPanelListener {
        void onEditDataReady(EditData data);
    }

    public void setDecorateHelper(DecorateHelper helper) {
        galleryCallback = helper;
    }

    public void setEditorListener(EditorListener listener) {
        editorListener = listener;
    }

    public void setEnableWatermark(boolean enable) {
        enableWatermark = enable;
    }

    /** Scene 2 is the publish page of a host app: its pictures get no watermark. */
    public void setFromScene(int scene) {
        fromScene = scene;
        // Scene 2 with enableWatermark false sets the flag. Scene 2 with the watermark enabled, or
        // any other scene, clears it.
        fromSceneFlag = scene == 2 && !enableWatermark;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        // Without arguments every field keeps its default: no effect (-1), ratio 0 and no sticker.
        if (args != null) {
            cameraRatio = args.getInt("camera_ratio", 0);
            mEffectId = args.getLong("effect_id", -1L);
            isFlipped = args.getBoolean("is_flipped", false);
            phoneDirection = args.getInt("phoneDirection", 0);
            phoneOrigDegrees = args.getInt("phoneOrigDegress", 0);
            isPublishEnter = args.getBoolean("is_publish_enter", false);
            isFollowShot = args.getBoolean("is_follow_shot", false);
            isLongVideo = args.getBoolean("is_long_video", false);
            isImMode = args.getBoolean("is_im_mode", false);
            isImitation = args.getBoolean("is_imitation", false);
            sceneType = args.getInt("scene_type", 0);
            pageId = args.getInt("page_id", 0);
            // Derived after mEffectId is read: the default -1 gives false, and 12345 gives true.
            hasSticker = mEffectId > 0;
        }
        // Copied after the arguments are read, so a page without arguments also gets ratio 0 here.
        videoRatio = cameraRatio;
        prefs = FuCore.mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    @Override
    protected void onViewReady(View contentView, Bundle bundle) {
        // The content view must be a RelativeLayout, or this cast throws a ClassCastException.
        // Every view below is added to it.
        rootLayout2 = (RelativeLayout) contentView;
        // A subclass may set decorateView before this runs; only when it has not does the root
        // take its place.
        if (decorateView == null) {
            decorateView = contentView;
        }
        // The text and brush layers join canvasContainer when it is a ViewGroup, and join the root
        // otherwise.
        canvasContainer = decorateView;
        // The edits are captured at the display width by previewWidth: the overlay's laid-out height.
        canvasContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                previewWidth = bottom - top;
            }
        });
        Bundle args = getArguments();
        // Read here, not in onCreate; missing arguments give false.
        hasNavBar = args != null && args.getBoolean("has_nav_bar", false);
        // The hook chooses the button layout. The base answer, false, gives the default layout.
        if (!shouldIgnoreNavChange(contentView)) {
            layoutButtonsDefault();
        } else {
            layoutButtonsBottom();
        }
        // Added first, so every view added after it draws above the watermark.
        waterMarkView = new WaterMarkImageView(getContext());
        rootLayout2.addView(waterMarkView, watermarkParams());
        toolLayout = new MainDecoratePageToolLayout(getContext());
        RelativeLayout.LayoutParams toolParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout2.addView(toolLayout, toolParams);
        // The picture page gives its tools dark labels (MainDecoratePageToolLayout.resetButtonStyles): a light strip under them.
        if (!isVideoPage()) {
            toolLayout.setBackgroundColor(0xFFFFFFFF);
        }
        // DecorateBottomBar is built on the tool strip, not on the save or share buttons.
        bottomBar = new DecorateBottomBar(toolLayout);
        // When the container is the root, the text layer is added before the editor container and
        // the brush canvas, so both of those draw above it.
        textLayout = new EditTextLayoutX(getContext());
        // The text lies on the content with the brush canvas, in the view that the save captures.
        ((ViewGroup) (canvasContainer instanceof ViewGroup ? canvasContainer : rootLayout2)).addView(textLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The text editor opens in this container, as the album's decorate page does.
        android.widget.FrameLayout textContainer = new android.widget.FrameLayout(getContext());
        // This id links the container to textLayout.containerId below. Both must name the same id,
        // or the text editor has no container to open in.
        textContainer.setId(R.id.fl_frag_decorate_text);
        rootLayout2.addView(textContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The child fragment manager ties the text editor's fragment to this page's lifecycle.
        textLayout.fragmentManager = getChildFragmentManager();
        textLayout.containerId = R.id.fl_frag_decorate_text;
        // Each listener receives the fragment itself and calls back into it.
        toolLayout.setTextClkLsn(new TextToolClickListener(this));
        toolLayout.setPenClkLsn(new BrushClickListener(this));
        toolLayout.setLocalClkLsn(new OpenGalleryClickListener(this));
        // Runs on every layout pass of the root, and it is not removed here.
        rootLayout2.getViewTreeObserver().addOnGlobalLayoutListener(new WatermarkLayoutListener(this));
        textLayout.setIEditTextAction(new TextEditCallback(this));
        // The brush: a canvas over the picture, and the pen toolbar that the first brush tap inflates.
        FuCanvasView canvasView = new FuCanvasView(getContext());
        ((ViewGroup) (canvasContainer instanceof ViewGroup ? canvasContainer : rootLayout2)).addView(canvasView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Placed at the bottom of the root; a ViewStub costs no layout work until it is inflated.
        ViewStub penStub = new ViewStub(getContext(), R.layout.layout_decorate_pen_toolbar);
        RelativeLayout.LayoutParams penParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        penParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout2.addView(penStub, penParams);
        // Showing the brush hides the tool strip and both bottom buttons, and hiding it brings
        // them back, so the brush and the tools take turns.
        canvasController = new CanvasPanel(penStub, canvasView, new CanvasPanel.ToggleListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                canvasController.setVisible(visible);
                setEditToolsVisible(!visible);
            }
        });
        saveButton = new SaveCircleView(getContext());
        RelativeLayout.LayoutParams saveParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        saveParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        saveParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout2.addView(saveButton, saveParams);
        // The enter animation plays only on a fresh start; after a state restore (non-null bundle)
        // the button appears without it.
        saveButton.playEnterAnimation(bundle == null);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A page opened from publishing saves and sends in one step; otherwise the tap
                // only saves.
                if (isPublishEnter) {
                    onSaveAndSendClicked();
                } else {
                    startSave();
                }
            }
        });
        // The share button is a text view in the bottom-right corner. nextButton keeps a reference
        // so setBottomButtonsVisible hides it together with the save circle.
        android.widget.TextView send = new android.widget.TextView(getContext());
        send.setText(R.string.str_share);
        send.setTextColor(0xFFFFFFFF);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBeforeShare();
            }
        });
        RelativeLayout.LayoutParams sendParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sendParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        sendParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout2.addView(send, sendParams);
        nextButton = send;
        // null when the content layout has no view with this id.
        videoContainer = contentView.findViewById(R.id.fl_decorate_video_container);
        // An empty, hidden placeholder view.
        imitationTip = new View(getContext());
        imitationTip.setVisibility(View.GONE);
        rootLayout2.addView(imitationTip, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // These hooks run after every base view exists, so a subclass may use toolLayout,
        // saveButton or nextButton inside them.
        setTouchEnabled(true);
        onContentViewInflated(contentView);
        updateLayout();
        createVideoFragment();
        bindPageViews(contentView);
        // The camera's auto-save setting: the page saves as soon as it opens.
        if (SettingsStore.CameraPrefs.INSTANCE.getInt(20098, 0) == 1) {
            initShareMode();
        }
        // Runs last, after initShareMode when auto-save is on.
        onStartPage();
    }

    /** From the top left: WatermarkLayoutListener places it by margins, at the corner the save draws it in. */
    private RelativeLayout.LayoutParams watermarkParams() {
        // No layout rules, so the view sits at the top-left of the root until margins move it.
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Back closes the share sheet, then the page (asking first when there are edits). */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in order: an open share sheet closes first, unsaved edits then ask for
        // confirmation, and otherwise the page leaves. Back is always consumed; other keys go to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shareLayout != null && shareLayout.getVisibility() == View.VISIBLE) {
                shareLayout.hide();
                return true;
            }
            // Edits means text or brush strokes (hasEdit). A detached fragment skips the dialog
            // and falls through to leaving.
            if (hasEdit() && getContext() != null) {
                ConfirmDialog dialog = new ConfirmDialog(getContext());
                dialog.positiveListener = new ExitConfirmClickListener(this);
                dialog.negativeListener = new DismissClickListener(this);
                dialog.setTitleText(getString(R.string.str_not_save_tip));
                dialog.setCancelText(getString(R.string.str_cancel));
                dialog.setConfirmText(getString(R.string.str_exit));
                dialog.show();
                return true;
            }
            // Without edits the page reports "return", sets RESULT_CANCELED and finishes at once.
            reportEvent("return");
            finishWithCancel();
            fadeOutAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            // 0 is PackageManager.PERMISSION_GRANTED. Only the first permission is checked, and an
            // empty result array, as from a cancelled request, counts as refused.
            hasPermission = grantResults.length > 0 && grantResults[0] == 0;
        }
    }

    // ---- hooks the pages fill in ----

    protected abstract String getPageName();

    /**
     * Supplies the type field of buildEnterParams.
     */
    protected abstract int getMediaType();

    /** The camera's auto-save is on: the page saves at once. */
    protected abstract void initShareMode();

    /** The save button. */
    protected abstract void startSave();

    /** Save and hand the result to the editor that opened the page. */
    protected abstract void onSaveAndSendClicked();

    /** The share button. */
    protected abstract void onBeforeShare();

    /** Builds what the editor gets (the edited picture or video). */
    public abstract void loadEditData(EditPanelListener listener);

    /**
     * Called last among the view hooks, after createVideoFragment.
     */
    public void bindPageViews(View view) {
    }

    /** The video pages: their views once the content is inflated, layout and player. */
    protected void onContentViewInflated(View contentView) {
    }

    protected void updateLayout() {
    }

    protected void createVideoFragment() {
    }

    protected void onVisibilityChanged(boolean visible) {
        // A subclass may override either method; the base version only forwards.
        onVisibilityUpdate(visible);
    }

    protected void onVisibilityUpdate(boolean visible) {
    }

    protected void onMusicClick() {
    }

    protected void setMute(boolean mute) {
    }

    protected boolean needSaveTip() {
        return true;
    }

    /**
     * Read during onViewReady to choose the tool strip's background, so an override must not
     * depend on state that onViewReady sets later.
     */
    protected boolean isVideoPage() {
        return false;
    }

    protected void onResetLayout() {
    }

    /** The publish button: reports the post page, then the page saves and publishes. */
    protected void onPublishButtonClick() {
        // prepareSave is empty in this class, so a page gives it its work by overriding it.
        prepareSave();
    }

    protected void onSaveFlowFinished() {
        // Re-enables taps on the save circle only; its visibility stays as it is.
        enableButtons();
    }

    protected void onExitPage() {
    }

    public void onStartPage() {
    }

    protected boolean shouldIgnoreNavChange(View view) {
        return false;
    }

    protected void layoutButtonsBottom() {
    }

    protected void layoutButtonsDefault() {
    }

    protected void setTouchEnabled(boolean enabled) {
    }

    /**
     * GONE rather than INVISIBLE, so the buttons also give up their layout space. Both views may
     * still be null before onViewReady.
     */
    public void setBottomButtonsVisible(boolean visible) {
        if (saveButton != null) {
            saveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (nextButton != null) {
            nextButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The save button's animation ended; pages show their tips. */
    protected void onSaveAnimationEnd() {
    }

    /** Whether a tip is still waiting to be shown over the content. */
    public boolean hasPendingUi() {
        return false;
    }

    boolean hasTipsConfig() {
        return false;
    }

    protected void onImUnlock() {
        // Runs close: onExitPage, then RESULT_CANCELED, then finish.
        close();
    }

    /** The save for publishing: asks once for the save guide, then the subclass saves. */
    protected void onSaveRequested() {
        prepareSave();
    }

    protected void prepareSave() {
    }

    protected JSONObject buildEnterParams() {
        return buildReportParams(getMediaType());
    }

    /** Shows the share guide once; later saves go straight to sharing. */
    protected void showFallbackShareGuide() {
        // Reads the same file as prefs each time. The first call marks the key; every later call,
        // in this run or a later one, returns here.
        if (FuCore.mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getBoolean(PREFS_SAVE_GUIDE, false)) {
            return;
        }
        markGuideShown();
    }

    static void markGuideShown() {
        // apply writes to disk in the background but updates the in-memory value at once, so the
        // very next read already sees true.
        FuCore.mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().putBoolean(PREFS_SAVE_GUIDE, true).apply();
    }

    /** Asks for the storage permission of the save ("picture" or "video"), then goes on. */
    protected void checkWritePermissionThen(String type, SaveReadyCallback callback) {
        // In this class the callback runs at once, on the caller's thread, before this method
        // returns.
        callback.onSaveReady();
    }

    /**
     * Shows the share guide of the page's effect, if it has one; the listener is told what the user
     * did. Without a guide the listener hears that it was dismissed.
     */
    protected void showShareGuide(ShareGuideListener listener) {
        // The guide comes from ShareStickConfig, looked up by the page's effect id.
        ConfigItemData guide = ShareStickConfig.Companion.getInstance().findByEffectId(mEffectId);
        // The listener always hears an outcome: with no guide, or with the fragment detached,
        // onGuideDismiss runs at once.
        if (guide == null || getActivity() == null) {
            listener.onGuideDismiss();
            return;
        }
        ShareGuideDialog dialog = new ShareGuideDialog(getActivity(), mEffectId, guide.getSubtitle(), guide.getBtntitle(), guide.getPicurl());
        dialog.setStickerCallback(listener);
        // Kept so the page can reach the open dialog later.
        shareGuideDialog = dialog;
        dialog.show();
    }

    // ---- state of the page ----

    protected void disableButtons() {
        if (saveButton != null) {
            // Blocks taps only; the button stays visible.
            saveButton.setClickable(false);
        }
    }

    protected void enableButtons() {
        if (saveButton != null) {
            saveButton.setClickable(true);
        }
    }

    public void setEditToolsVisible(boolean show) {
        // The tool strip and the two bottom buttons always change visibility together here.
        if (toolLayout != null) {
            toolLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        setBottomButtonsVisible(show);
    }

    public void hideEditTools() {
        setEditToolsVisible(false);
    }

    public void showEditTools() {
        setEditToolsVisible(true);
    }

    protected void setBottomBarVisibleInternal(boolean visible) {
        setBottomButtonsVisible(visible);
    }

    /** Closes the share sheet and the text editor. */
    protected void hideAllPanels() {
        if (shareLayout != null) {
            shareLayout.hide();
        }
        // setToolsHidden(false) shows the tools again, so this also undoes showTextEditor.
        setToolsHidden(false);
    }

    protected boolean isPageClosed() {
        // True before attach, after detach, and while the fragment is being removed.
        return getActivity() == null || isRemoving();
    }

    /** The save circle shows on the camera's pages; the IM record page has its own send. */
    protected boolean isSaveCircleEnabled() {
        // The IM record page (isImMode) answers false.
        return !isImMode;
    }

    protected void refreshSaveCircle() {
        if (saveButton != null) {
            // Clickable exactly when no save is running.
            saveButton.setClickable(!isSaving);
        }
    }

    protected void showSavedState() {
        if (saveButton != null) {
            saveButton.onSaveResult(true, true);
        }
        if (nextButton != null) { // the save's progress hid it with the tools
            nextButton.setVisibility(View.VISIBLE);
        }
        enableButtons();
    }

    public void resetSaveButton() {
        // Clears hasSaveBehavior so the page acts as if no save had happened yet, and makes the
        // button tappable again.
        hasSaveBehavior = false;
        enableButtons();
    }

    public void setSaveButtonIconAndText(int icon, int text) {
        if (saveButton != null) {
            saveButton.setImageResource(icon);
            saveButton.setContentDescription(getString(text));
        }
    }

    public void setToolsHidden(boolean hidden) {
        // Inverted: hidden true hides the tools and the bottom buttons.
        setEditToolsVisible(!hidden);
    }

    public void showTextEditor() {
        setToolsHidden(true);
    }

    /** The share hint above the save button; dismissSharePopup takes it down. */
    public void showShareBanner(String text) {
        // Needs a context and a save button to anchor to; without them nothing shows.
        if (getContext() == null || saveButton == null) {
            return;
        }
        // The old popup is dismissed first, so only one hint shows at a time.
        dismissSharePopup();
        android.widget.TextView hint = new android.widget.TextView(getContext());
        hint.setText(text);
        hint.setTextColor(0xFFFFFFFF);
        hint.setBackgroundColor(0xCC000000);
        // Not focusable, so the popup takes no key events and back still reaches the page.
        sharePopup = new PopupWindow(hint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // showAsDropDown places the popup below its anchor, and a y offset of twice the button
        // height lifts it. With a 120 px button, the popup's top lands 240 px above the button's
        // bottom, which is 120 px above its top. An unmeasured button gives offset 0.
        sharePopup.showAsDropDown(saveButton, 0, -saveButton.getHeight() * 2);
    }

    public void dismissSharePopup() {
        // Does nothing when no popup is open; clearing the field makes a second call do nothing
        // too.
        if (sharePopup != null) {
            sharePopup.dismiss();
            sharePopup = null;
        }
    }

    protected void showTip(String msg) {
        // Uses color 0 and the same 2000 that showTipsText passes as its duration.
        showTip(msg, 0, 2000, 0);
    }

    /** A short text tip at the top; the color is the tip's background (DecorateFragment.showTip's level). */
    protected void showSaveTip(String text, int color, long duration, boolean large) {
        // Empty text or a detached fragment shows nothing.
        if (getContext() == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The long duration is cast to int for DecorateFragment.showTip.
        showTip(text, color, (int) duration, 0);
    }

    /** A remote watermark image; WatermarkImageLoadCallback shows it when it arrives. */
    void loadWatermarkUrl(String url) {
        // The callback holds this fragment and shows the image once loading finishes.
        com.lm.components.imagecache.ImageLoader.INSTANCE.loadImage(getContext(), url, new WatermarkImageLoadCallback(this));
    }

    protected void showTipsText(int resId, int color) {
        if (getContext() != null) {
            showSaveTip(getString(resId), color, 2000L, false);
        }
    }

    protected String getTempPath(boolean temp) {
        return getTempPathStatic(temp);
    }

    /** Cache copies go to the secondary cache, which the media scanner leaves out; saves go to the user's save folder. */
    protected static String getTempPathStatic(boolean temp) {
        return temp ? SavePaths.secondaryCache : com.sollanor.fuport.common.bitmap.FileStorage.getSavePath();
    }

    protected static void runOnUiThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs after the current work.
        // Activity.runOnUiThread would run it inline on that thread.
        MAIN.post(runnable);
    }

    // ---- text, location and banner ----

    protected boolean hasTextEdit() {
        // Before onViewReady, textLayout is null and these text helpers answer false, 0 or "".
        return textLayout != null && textLayout.hasTextViews();
    }

    protected boolean hasLocation() {
        return textLayout != null && !TextUtils.isEmpty(textLayout.getLocationPosition());
    }

    protected boolean hasTextOrLocation() {
        return hasTextEdit() || hasLocation();
    }

    protected int getTextLength() {
        return textLayout == null ? 0 : textLayout.getTextLength();
    }

    protected String getTextContent() {
        return textLayout == null ? "" : textLayout.getTextContent();
    }

    protected boolean hasEdit() {
        // Counts text or brush strokes. A location alone does not count, so in that case back
        // leaves without asking.
        return hasTextEdit() || (canvasController != null && canvasController.getCanvasView().hasStrokes());
    }

    protected boolean hasDecoration() {
        return hasEdit();
    }

    protected boolean isStickerUsed() {
        return hasSticker;
    }

    /** The sticker ids a long video's share title is built from: the effect it was shot with. */
    protected long[] getShareTimestamps() {
        // Returns null rather than an empty array when no sticker was used; effect 12345 gives
        // {12345}.
        return hasSticker ? new long[]{mEffectId} : null;
    }

    protected boolean hasFilter() {
        return false;
    }

    protected boolean hasBackgroundMusic() {
        return false;
    }

    protected boolean shouldShowDouyinGuide() {
        return false;
    }

    protected boolean shouldShowWaterMarkTip() {
        // The tip shows only when WaterMarkTip allows it and the page was not entered with the
        // save flag set.
        return new WaterMarkTip(TipsPriority.HEIGHT, AppConfig.watermarkEnabled).shouldShow() && !hasSaveEnterFlag;
    }

    protected void showEffectBar(EffectInfo info) {
    }

    /**
     * The banner shows an operation item (OperationBannerView.operation), and nothing in the program
     * gives one: no banner is placed, and operationBanner stays null.
     */
    protected void showOperationBanner(String page, OperationBannerView.BannerCallback callback) {
    }

    /** Keeps the banner above the save button. */
    protected void updateBannerMargin() {
        // Nothing happens while either view is null. Before layout the save button's height is 0,
        // so the margin would be 0 too.
        if (operationBanner == null || saveButton == null) {
            return;
        }
        ViewGroup.LayoutParams lp = operationBanner.getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).bottomMargin = saveButton.getHeight();
            operationBanner.setLayoutParams(lp);
        }
    }

    /** After a save: the global config's promo page, when RecommendHelper has one to show now; the show is counted. */
    protected void showRecommendPageIfReady() {
        // The launch arguments go to RecommendHelper, which decides whether a promo page is due
        // now. When it returns null, nothing is counted.
        RecommendData data = RecommendHelper.getRecommendToShow(getArguments());
        if (data == null || getActivity() == null) {
            return;
        }
        startActivity(new Intent(getActivity(), RecommendActivity.class).putExtra("recommend_data", data));
        // Counted only after startActivity: today's count and the total each go up by one, so 2
        // becomes 3.
        RecommendHelper.setTodayCount(RecommendHelper.getTodayCount() + 1);
        SettingsStore.CameraPrefs.INSTANCE.setInt("sys_info_sticker_recommend_total_count",
                SettingsStore.CameraPrefs.INSTANCE.getInt("sys_info_sticker_recommend_total_count", 0) + 1);
        // The path of the promo page's image is stored as the current background.
        SettingsStore.CameraPrefs.INSTANCE.setString("sys_info_sticker_recommend_current_bg_url", data.imagePath);
    }

    /** Whether the save came from the volume key and the page closed itself. */
    protected boolean finishAfterVolumeSave() {
        return false;
    }

    protected static void resetPublishState() {
    }

    // ---- reports ----

    protected JSONObject buildReportParams(int type) {
        // effect_id is sent as a string, "-1" when there is no effect. A null page name leaves the
        // page key out, because JSONObject.put with a null value removes the mapping.
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            params.put("page", getPageName());
            params.put("effect_id", String.valueOf(mEffectId));
            params.put("camera_ratio", cameraRatio);
        } catch (JSONException e) {
            // a report field is optional
        }
        return params;
    }

    protected void putSaveEnterFrom(JSONObject params) {
        try {
            // "publish" or "camera", chosen by isPublishEnter.
            params.put("enter_from", isPublishEnter ? "publish" : "camera");
        } catch (JSONException e) {
            // a report field is optional
        }
    }

    protected void putTextParams(JSONObject params) {
        try {
            params.put("text_cnt", getTextLength());
            // "yes" or "no" by hasLocation; text_cnt is 0 before onViewReady.
            params.put("is_location", hasLocation() ? "yes" : "no");
        } catch (JSONException e) {
            // a report field is optional
        }
    }

    protected void appendEffectInfo(JSONObject params) {
        try {
            params.put("sticker_id", String.valueOf(mEffectId));
            // is_sticker follows isStickerUsed, which a subclass may override. The id is sent even
            // when it is -1.
            params.put("is_sticker", isStickerUsed() ? "1" : "0");
        } catch (JSONException e) {
            // a report field is optional
        }
    }

    protected void appendOperationInfo(JSONObject params) {
        try {
            // A page without a banner sends an empty project name instead of leaving the key out.
            params.put("banner_project", currentBannerProjectName == null ? "" : currentBannerProjectName);
        } catch (JSONException e) {
            // a report field is optional
        }
    }

    protected void reportShareToWorld() {
        reportEvent("share_world");
    }

    void reportEvent(String action) {
        // Every click report uses the same event name: action says what was tapped and type names
        // the page. Back without edits, for example, sends action "return".
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("action", action);
        params.put("type", getPageName());
        StatsReporter.reportEvent("click_edit_page_option", params);
    }

    // ---- leaving the page ----

    void finishWithCancel() {
        // Only sets the result; the page stays open until finish runs.
        setResult(Activity.RESULT_CANCELED);
    }

    void fadeOutAndFinish() {
        // Only finish runs here; this class plays no fade.
        finish();
    }

    protected void close() {
        // The exit hook runs first, while the page is still in place, then the cancelled result,
        // then finish.
        onExitPage();
        finishWithCancel();
        finish();
    }

    void openGallery() {
        // Needs both a helper set through setDecorateHelper and an attached activity; otherwise
        // the tap does nothing.
        if (galleryCallback != null && getActivity() != null) {
            galleryCallback.startPublish(getActivity());
        }
    }
}
