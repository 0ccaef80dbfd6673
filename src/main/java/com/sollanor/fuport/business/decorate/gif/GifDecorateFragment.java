/*
 * Turns a recorded clip into a GIF that the user can decorate, save or share. The clip plays muted
 * in a child video fragment. The user can type up to 16 characters over it and switch between the
 * original clip and a sped-up copy. A speed switch or a save disables the controls;
 * loadVideoFragment or the encoder callbacks turn them back on. Saving and sharing draw the text
 * layer (or the watermark when the editor is empty) into a bitmap and pass it with the clip path
 * to MaskVideoComposer, and the resulting path stays cached in cachedGifPath until the text or
 * speed changes. Volume keys act as a save shortcut that closes the page once the save finishes,
 * and doFinish reports whether a save or share happened.
 */
package com.sollanor.fuport.business.decorate.gif;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sollanor.fuport.business.decorate.EffectStats;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.common.bitmap.ReactiveTask;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.bitmap.TextLimitUtil;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.ffmpeg.FFmpegTools;
import com.sollanor.fuport.common.ffmpeg.MaskVideoComposer;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.common.utlis.AppConfig;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.core.av.widget.SimpleVideoFragment;
import com.sollanor.fuport.core.camera.CameraFilterBase;
import com.sollanor.fuport.core.deeplink.DeeplinkRouter;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.decorate.publish.DecorateHelper;
import com.sollanor.fuport.decorate.report.ReportRecorder;
import com.sollanor.fuport.editor.panel.keyboard.OnHeightChangedListener;
import com.sollanor.fuport.editor.panel.keyboard.SoftInputPopup;
import com.sollanor.fuport.editor.panel.text.KeyDownEditText;
import com.sollanor.fuport.effect.camerareport.FaceuPublishReportService;
import com.sollanor.fuport.effect.decoratebar.DecorateBar;
import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.libpermission_tips.PermissionGuideActivity;
import com.sollanor.fuport.uimodule.activity.DecorateFragment;
import com.sollanor.fuport.uimodule.activity.UiFragment;
import com.sollanor.fuport.uimodule.view.EffectsButton;
import com.sollanor.fuport.uimodule.view.ImageTextBtn;
import com.lemon.faceu.openglfilter.movie.IRecorder;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.permission.PermissionRequest;
import com.lm.components.permission.callback.PermissionCallback;
import com.lm.components.permission.callback.PermissionListener;
import com.lm.components.permission.callback.PermissionSet;
import com.lm.components.utils.AppUtils;
import com.lm.components.utils.CompositeDeviceChecker;
import com.lm.components.utils.CountryCodeUtils;
import com.lm.components.utils.DeviceUtils;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.DisplayUtils;
import com.lm.components.utils.KeyboardUtils;
import com.lm.components.utils.ScreenUtils;
import com.lm.components.utils.ToastUtils;
import com.lm.share.ShareInitializer;
import com.lm.share.pojo.ShareAppType;


import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Implements GifFactory through getGifObservable, so share code can ask this fragment for the
 * composed GIF at the currently selected speed and text.
 */
public class GifDecorateFragment extends DecorateFragment implements GifFactory {
    /**
     * Gap of 2dp, converted to pixels once when the class loads, left between the raised text
     * editor and the top of the soft keyboard by computeTextOffset.
     */
    static final int dividerPaddingPx;

    static {
        dividerPaddingPx = DisplayUtils.dpToPx(2.f);
    }

    /**
     * The speed selector's original params inside the linear content area, kept so a configuration
     * change can put the selector back where it started.
     */
    LinearLayout.LayoutParams speedLayoutParams;
    /**
     * Params for the speed selector when it floats, centered, just below the top toolbar in the
     * relative content layout on tablet layouts. Created either in onViewReady or lazily in
     * onConfigurationChanged.
     */
    RelativeLayout.LayoutParams floatingSpeedLayoutParams;
    ImageView watermarkImage;
    FrameLayout watermarkContainer;
    /**
     * Set once a normal-speed GIF has been written; together with speedUpSaved it lets a volume
     * key press close the page without saving again at the current speed.
     */
    boolean normalSaved = false;
    //是否保存了加速的GIF
    boolean speedUpSaved = false;
    /**
     * Picks the clip that is shown, shared and encoded: videoPath when true, speedUpVideoPath when
     * false.
     */
    boolean isNormalSpeed = true;
    /**
     * Output of the FFmpeg speed change; empty until the first conversion succeeds, then reused by
     * later switches to the fast speed.
     */
    String speedUpVideoPath;
    /**
     * Probe that measures the keyboard height; created only while keyboardHeight is still 0 and
     * closed after the first positive height.
     */
    SoftInputPopup textPanel;
    View maskView;
    View speedMaskView;
    /**
     * True from entering text edit until exitTextEdit or saveGif closes it; both check it so
     * closing runs only once.
     */
    boolean isEditingText;
    Button speedNormalButton;
    Button speedQuickButton;
    String videoPath;
    String effectName;
    long mEffectId;
    /**
     * Player inside fl_decorate_video; every loadVideoFragment call replaces it with a new
     * instance.
     */
    SimpleVideoFragment videoFragment;
    /**
     * Created only for business stickers, so it stays null otherwise and each use checks for null.
     */
    DecorateBar decorateBar;
    KeyboardRelativeLayout keyboardRoot;
    /**
     * Keyboard height in pixels from textPanel; 0 means it has not been measured yet, which is
     * what makes textClickListener start the probe.
     */
    int keyboardHeight = 0;
    /**
     * Vertical shift that moves the editor to sit just above the keyboard; computed once, then
     * reused for both the raise and the slide back.
     */
    int textTranslationY = 0;
    RelativeLayout contentLayout;
    TextView textPreview;
    KeyDownEditText textEditor;
    ProgressBar speedProgressBar;
    RelativeLayout textContainer;
    ImageTextBtn backButton;
    ImageTextBtn saveButton;
    EffectsButton wechatShareButton;
    ImageTextBtn shareButton;
    /**
     * Set in onPause and cleared in onResume, so a speed conversion that finishes in the
     * background does not swap the player while the page is hidden.
     */
    boolean isPaused;
    /**
     * Path of the last GIF built for the current text and speed. A speed switch or a text change
     * clears it, so the next save or share encodes again.
     */
    String cachedGifPath;
    /**
     * True from the start of saveGif until the encoder reports back; a volume key press while it
     * is true does not start a second save.
     */
    boolean isGifSaving;
    /**
     * Marks that a volume key asked for the save, so finishAfterVolumeKey closes the page once the
     * file is written.
     */
    private boolean volumeKeyPressed = false;
    /**
     * 是否发起过保存GIF
     */
    private boolean hasSaveBehavior = false;
    /**
     * Reported to the caller in doFinish together with hasSaveBehavior; set by a direct share or
     * by a share result code from the share page.
     */
    boolean hasShareBehavior = false;
    /**
     * Encoder used by saveGif; stopped before a newer save or share encode starts so only one
     * writes at a time.
     */
    IRecorder gifEncodeTask;
    /**
     * Subscription of a running direct share; disposed before the share page opens, before a save,
     * and when the view is destroyed.
     */
    Disposable gifDisposable;
    protected DecorateHelper decorateCallback;
    /**
     * 上一次编辑完成时的文字内容
     */
    String lastInputText;

    /**
     * Bottom padding of keyboardRoot before the tablet layout set it to 0, restored when the
     * device leaves the tablet layout.
     */
    int originalBottomPadding;
    /**
     * Read from the effect's meta JSON; true means the sticker draws its own text, so the text
     * preview and editor stay hidden.
     */
    boolean hasTextSticker = false;

    public final void setDecorateHelper(DecorateHelper decorateHelper) {
        this.decorateCallback = decorateHelper;
    }

    @Override
    public final int getContentLayout() {
        return R.layout.frag_decorate_gif;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is not resized for the keyboard; instead the editor is moved with
        // translationY by the offset from computeTextOffset.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Fades in on entry; the exit animation is left to the parent class.
        if (enter) {
            return AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Gif编辑Fragment初始化
     * 界面为{@link #textPreview}和{@link #textEditor}
     */
    @Override
    public final void onViewReady(View contentView, Bundle savedInstanceState) {
        contentLayout = (RelativeLayout) findView(contentView, R.id.rl_gif_content);

        // Arguments carry the clip path, effect name and effect id. With no arguments, or with an
        // id of -1, the effect lookup is skipped and hasTextSticker stays false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            videoPath = bundle.getString("video_path");
            effectName = bundle.getString("effect_name");
            mEffectId = bundle.getLong("effect_id", -1L);
            if (mEffectId != -1) {
                EffectInfo effectInfo = EffectStgManager.getInstance().getEffect(mEffectId);
                if (effectInfo != null) {
                    try {
                        String meta = effectInfo.getMeta();
                        if (meta != null) {
                            JSONObject jsonObject = new JSONObject(meta);
                            // contain_text equal to 1 marks a sticker that renders its own text. A
                            // missing key reads as 0, and malformed meta is caught, so in both
                            // cases the flag stays false.
                            hasTextSticker = jsonObject.optInt("contain_text") == 1;
                        }
                    } catch (JSONException e) {

                    }

                    if (effectInfo.isBusinessSticker()) {
                        // Business stickers get a DecorateBar with four callbacks: open a
                        // deeplink, compute the space left under the preview, allow showing, and
                        // show a message by resource id in red.
                        decorateBar = new DecorateBar(contentLayout,
                                new Function1<String, Unit>() {
                                    @Override
                                    public Unit invoke(String s) {
                                        DeeplinkRouter.launchDeeplink(getActivity(), s);
                                        return null;
                                    }
                                },
                                new Function0<Integer>() {
                                    @Override
                                    public Integer invoke() {
                                        int status = DeviceUtils.isLongScreen() ? CameraFilterBase.topToolBarHeight : 0;
                                        // Space taken above the bar by the 3:4 preview, toolbar
                                        // and status bar. For example, with width 1080, no long
                                        // screen, 8dp as 24px and a 60px status bar: 1080/3*4 =
                                        // 1440, minus 24 is 1416, plus 60 is 1476, so the bar gets
                                        // rootLayout height minus 1476.
                                        int topH = ScreenInfo.getDisplayMetrics().widthPixels / 3 * 4 + status - DisplayUtils.dpToPx(8.f);
                                        topH += ScreenUtils.instance.getStatusBarHeight(FuCore.mContext);
                                        return rootLayout.getHeight() - topH;
                                    }
                                }, new Function0<Boolean>() {
                            @Override
                            public Boolean invoke() {
                                return true;
                            }
                        }, new Function1<Integer, Unit>() {
                            @Override
                            public Unit invoke(Integer integer) {
                                showMessageResource(integer.intValue(), 0xFFFF7A7A);
                                return null;
                            }
                        });
                        decorateBar.bind(effectInfo, "save");
                    }
                }
            }
        }
        Context context = getContext();
        int statusBarHeight = ScreenUtils.instance.getStatusBarHeight(context);
        // Worked example: with width 1080 the 3:4 height is 1440, the excess is 360, and half of
        // it, 180, is added to the status bar height.
        if (DeviceUtils.isLongScreen()) {
            //长屏时补偿3:4画面高度超出宽度部分的一半
            statusBarHeight += (int) ((ScreenInfo.getDisplayMetrics().widthPixels * (4.0 / 3.0) - ScreenInfo.getDisplayMetrics().widthPixels) / 2.0);
        }
        LinearLayout llContentLayout = (LinearLayout) findView(contentView, R.id.ll_gif_decorate_area);
        RelativeLayout.LayoutParams contentLP = (RelativeLayout.LayoutParams) llContentLayout.getLayoutParams();
        // The decorate area and the text overlay share one LayoutParams object, so the text layer
        // lines up exactly over the video frame.
        contentLP.topMargin = CameraFilterBase.topToolBarHeight + CameraFilterBase.sideMargin + statusBarHeight;
        llContentLayout.setLayoutParams(contentLP);
        LinearLayout llTxtLayout = (LinearLayout) findView(contentView, R.id.ll_gif_txt_content);
        llTxtLayout.setLayoutParams(contentLP);
        FrameLayout flVideoLayout = (FrameLayout) findView(contentView, R.id.fl_decorate_video);
        LinearLayout.LayoutParams videoLp = (LinearLayout.LayoutParams) flVideoLayout.getLayoutParams();
        // Square video frame: screen width minus a side margin on each side. The text container
        // reuses these params, so the captured text bitmap has the same size as the video.
        videoLp.height = videoLp.width = ScreenInfo.getDisplayMetrics().widthPixels - CameraFilterBase.sideMargin * 2;
        flVideoLayout.setLayoutParams(videoLp);
        backButton = (ImageTextBtn) findView(contentView, R.id.btn_gif_back);
        saveButton = (ImageTextBtn) findView(contentView, R.id.btn_gif_save);
        shareButton = (ImageTextBtn) findView(contentView, R.id.btn_gif_share);
        textPreview = (TextView) findView(contentView, R.id.txt_gif_text);
        textEditor = (KeyDownEditText) findView(contentView, R.id.et_gif_text);
        textContainer = (RelativeLayout) findView(contentView, R.id.rl_gif_txt);
        wechatShareButton = (EffectsButton) findView(contentView, R.id.btn_gif_wx_share);
        AccessibilityHelper.setContentDescription(wechatShareButton, "weixin");
        AccessibilityHelper.setContentDescription(shareButton, "share_more");
        shareButton.setBtnText(R.string.str_decorate_gallery_send);
        View placeHolderView = findView(contentView, R.id.view_place_holder);
        // The direct share button and its placeholder start hidden; the speed and save paths still
        // toggle the button's enabled state.
        wechatShareButton.setVisibility(View.GONE);
        placeHolderView.setVisibility(View.GONE);
        textContainer.setLayoutParams(videoLp);
        keyboardRoot = (KeyboardRelativeLayout) findView(contentView, R.id.rl_root_view);
        maskView = findView(contentView, R.id.bg_mask);
        watermarkContainer = (FrameLayout) findView(contentView, R.id.fl_watermark);
        watermarkImage = (ImageView) findView(contentView, R.id.iv_waterview);
        // The watermark image depends on the country code; it ends up in the GIF only when the
        // editor is empty.
        if (CountryCodeUtils.isJapan()) {
            watermarkImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gif_watermark_jp));
        } else {
            watermarkImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gif_watermark));
        }
        speedNormalButton = (Button) findView(contentView, R.id.btn_gif_speed_normal);
        speedQuickButton = (Button) findView(contentView, R.id.btn_gif_speed_quickly);
        speedMaskView = findView(contentView, R.id.view_mask_change_speed);
        speedProgressBar = (ProgressBar) findView(contentView, R.id.pb_change_gif_speed_loading);
        maskView.setVisibility(View.GONE);
        backButton.setOnClickListener(backClickListener);
        saveButton.setOnClickListener(saveClickListener);
        shareButton.setOnClickListener(shareClickListener);
        textPreview.setOnClickListener(textClickListener);
        speedNormalButton.setOnClickListener(normalSpeedClickListener);
        speedQuickButton.setOnClickListener(speedUpClickListener);
        textEditor.setKeyDownLsn(keyDownListener);
        //点击遮罩完成编辑
        maskView.setOnClickListener(maskClickListener);
        //完成编辑
        textEditor.setOnEditorActionListener(mOnEditorActionListener);
        //限制输入长度为16
        textEditor.addTextChangedListener(TextLimitUtil.limitInputLength(textEditor, 16));
        // With watermarks off, the image is hidden, so a GIF without text captures the watermark
        // container with nothing drawn from the image.
        if (!AppConfig.isWatermarkEnabled()) {
            watermarkImage.setVisibility(View.GONE);
        }

        // Without a text sticker the preview shows the tap-to-add prompt. With one, both text
        // views are hidden, the editor stays empty and captureTextBitmap uses the watermark layer.
        if (!hasTextSticker) {
            textPreview.setText(getString(R.string.str_click_add_txt));
        } else {
            textPreview.setVisibility(View.GONE);
            textEditor.setVisibility(View.GONE);
        }

        //为分享做准备
        ShareInitializer.init(getContext().getApplicationContext());

        // Applies only when the device checker matches. It records the speed selector's params and
        // the original bottom padding for onConfigurationChanged. On a tablet it also removes the
        // bottom padding and moves the selector out of the linear area so it floats under the
        // toolbar.
        if (CompositeDeviceChecker.INSTANCE.isHuaweiDevice()) {
            originalBottomPadding = keyboardRoot.getPaddingBottom();
            View speedView = findView(contentView, R.id.ll_gif_speed);
            speedLayoutParams = (LinearLayout.LayoutParams) speedView.getLayoutParams();
            if (CompositeDeviceChecker.INSTANCE.isTablet()) {
                keyboardRoot.setPadding(keyboardRoot.getPaddingLeft(), keyboardRoot.getPaddingTop(), keyboardRoot.getPaddingRight(), 0);
                floatingSpeedLayoutParams = new RelativeLayout.LayoutParams(speedLayoutParams.width, speedLayoutParams.height);
                floatingSpeedLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                floatingSpeedLayoutParams.topMargin = CameraFilterBase.topToolBarHeight;
                llContentLayout.removeView(speedView);
                contentLayout.addView(speedView, floatingSpeedLayoutParams);
            }
        }
    }

    /*完成编辑*/
    private View.OnClickListener maskClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            KeyboardUtils.hideSoftInput(getActivity(), textEditor);
            exitTextEdit();
        }
    };

    @Override
    public final boolean keepsContentWhenHidden() {
        return true;
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        // Reports the back option and finishes through doFinish, so the save and share flags are
        // returned to the caller.
        @Override
        public void onClick(View v) {
            EffectStats.reportEmojiEditOption("return");
            doFinish();
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            requestSaveWithPermission();
        }
    };

    private KeyDownEditText.KeyDownListener keyDownListener = new KeyDownEditText.KeyDownListener() {
        @Override
        public void onBackPressed() {
            if (getActivity() == null) {
                return;
            }
            finishTextEdit();
        }
    };
    View.OnClickListener shareClickListener = new View.OnClickListener() {

        // Opens the share page for the clip at the current speed with a fixed list of share
        // targets. A running direct share is disposed first, and the business bar is hidden while
        // the share page covers this one.
        @Override
        public void onClick(View v) {
            if (gifDisposable != null) {
                gifDisposable.dispose();
                gifDisposable = null;
            }
            //埋点
            EffectStats.reportEmojiEditOption("share");

            StatsReporter.getInstance().reportEventJson("video_enter_share_page", buildReportJson());

            Fragment shareFragment = GifShareFragment.newInstance(isNormalSpeed ? videoPath : speedUpVideoPath, effectName, isNormalSpeed,
                    ShareAppType.FACEBOOK,
                    ShareAppType.TWITTER,
                    ShareAppType.LINE,
                    ShareAppType.WHATS_APP,
                    ShareAppType.SYSTEM_DEFAULT
            );
            pushFragment(shareFragment, false);
            if (decorateBar != null) {
                decorateBar.hide();
            }
        }
    };
    private EffectsButton.EffectButtonClickListener wechatShareListener = new EffectsButton.EffectButtonClickListener() {

        // Direct share to one messaging app. It stops with a toast if the app's package is
        // missing. Otherwise it starts shareToPlatform with this fragment as the GifFactory and
        // keeps the Disposable so it can be cancelled. It then reports the event, stores the share
        // type and flags the share.
        @Override
        public void onClick2() {
            if (!AppUtils.isPackageInstalled(getActivity(), "com.tencent.mm")) {
                ToastUtils.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                return;
            }

            GifShareFragment gifShareFragment = GifShareFragment.newInstance(isNormalSpeed ? videoPath : speedUpVideoPath, effectName, isNormalSpeed);
            gifDisposable = gifShareFragment.shareToPlatform(getActivity(), isNormalSpeed ? videoPath : speedUpVideoPath, effectName, isNormalSpeed, GifDecorateFragment.this, ShareAppType.WE_CHAT.getType());
            String effectParam = effectName;
            String speedParam = isNormalSpeed ? "正常" : "加速";
            HashMap<String, String> eventParams = EffectStats.buildEffectParams(effectParam);
            eventParams.put("平台", "微信");
            eventParams.put("速度", speedParam);
            StatsReporter.getInstance().reportEvent("gif_share_paramsV2", eventParams);

            reportTextState();
            SettingsStore.CameraPrefs.INSTANCE.setInt("decorate_share_icon_type", ShareAppType.WE_CHAT.getType());
            hasShareBehavior = true;
        }
    };
    private View.OnClickListener textClickListener = new View.OnClickListener() {

        // Enters text edit. On the first tap the keyboard height is unknown, so a SoftInputPopup
        // measures it, and the editor is raised only once a positive height arrives, since
        // computeTextOffset depends on it. Later taps reuse keyboardHeight and raise the editor at
        // once.
        @Override
        public void onClick(View v) {
            //埋点
            EffectStats.reportEmojiEditOption("text");

            if (keyboardHeight == 0) {
                textPanel = new SoftInputPopup(getActivity());
                textPanel.registerLayoutListener();
                textPanel.heightListener = new OnHeightChangedListener() {
                    @Override
                    public void onHeightChanged(int height) {
                        // Zero heights, and reports that arrive after the view is gone, are
                        // ignored; the probe is closed after the first usable height, so it runs
                        // once.
                        if (height > 0 && keyboardRoot != null) {
                            keyboardHeight = height;
                            if (!isEditingText) {
                                isEditingText = true;
                                textPreview.setVisibility(View.GONE);
                                textEditor.setVisibility(View.VISIBLE);
                                setMaskVisible(true);
                                computeTextOffset();
                                // The text before editing is kept so exitTextEdit can tell whether
                                // it changed and drop the cached GIF.
                                lastInputText = textPreview.getText().toString();
                                // A null listener is set so the end callback left over from
                                // exitTextEdit does not fire and hide the editor at the end of
                                // this raise.
                                textEditor.animate().setListener(null).translationYBy(
                                        textTranslationY).setDuration(250).start();
                            }
                            textPanel.close();
                        }
                    }
                };
                textPanel.start();
            } else {
                if (!isEditingText) {
                    isEditingText = true;
                    textPreview.setVisibility(View.GONE);
                    textEditor.setVisibility(View.VISIBLE);
                    setMaskVisible(true);
                    computeTextOffset();
                    lastInputText = textPreview.getText().toString();
                    textEditor.animate().setListener(null).translationYBy(
                            textTranslationY).setDuration(250).start();
                }
            }
            // The keyboard is requested on every tap, whether or not its height is already known.
            KeyboardUtils.showSoftInput2(textEditor);
        }
    };
    private View.OnClickListener normalSpeedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EffectStats.reportEmojiEditOption("normal_speed");
            boolean useNormalSpeed = true;
            isNormalSpeed = useNormalSpeed;

            speedNormalButton.setBackground(getResources().getDrawable(useNormalSpeed ? R.drawable.bg_gif_speed_left_press : R.drawable.bg_gif_speed_left_normal));
            speedQuickButton.setBackground(getResources().getDrawable(useNormalSpeed ? R.drawable.bg_gif_speed_right_normal : R.drawable.bg_gif_speed_right_press));
            speedNormalButton.setTextColor(useNormalSpeed ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.material_dialog_ok_color));
            speedQuickButton.setTextColor(useNormalSpeed ? ContextCompat.getColor(getContext(), R.color.material_dialog_ok_color) : Color.WHITE);

            speedMaskView.setVisibility(View.VISIBLE);
            speedProgressBar.setVisibility(View.VISIBLE);
            speedNormalButton.setEnabled(false);
            speedQuickButton.setEnabled(false);
            textPreview.setEnabled(false);
            saveButton.setEnabled(false);
            shareButton.setEnabled(false);
            wechatShareButton.setEnabled(false);
            cachedGifPath = null;

            // Playback is paused before the player is swapped.
            if (videoFragment != null) videoFragment.pauseVideo();
            if (useNormalSpeed) {
                loadVideoFragment(videoPath);
            } else {
                if (TextUtils.isEmpty(speedUpVideoPath)) {
                    String effectId = FileStorage.generateFileNameWithId(mEffectId);
                    String dir = Constants.VOLATILE_CACHE_DIR;
                    DirUtils.ensureDirectory(dir, false);
                    final String output = dir + "/" + effectId + ".mp4";
                    FFmpegTools.getInstance().changeSpeed(videoPath, output, useNormalSpeed, new FFmpegTools.ResultCallback() {
                        @Override
                        public void onSuccess() {
                            speedUpVideoPath = output;
                            if (!isPaused) {
                                loadVideoFragment(speedUpVideoPath);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (!isPaused) {
                                loadVideoFragment(videoPath);
                            }
                            showMessage("切换失败", 0xFFFF7A7A, 1500, 0);
                        }
                    });
                } else {
                    loadVideoFragment(speedUpVideoPath);
                }
            }
        }
    };

    private View.OnClickListener speedUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EffectStats.reportEmojiEditOption("speed_up");
            boolean useNormalSpeed = false;
            isNormalSpeed = useNormalSpeed;

            speedNormalButton.setBackground(getResources().getDrawable(useNormalSpeed ? R.drawable.bg_gif_speed_left_press : R.drawable.bg_gif_speed_left_normal));
            speedQuickButton.setBackground(getResources().getDrawable(useNormalSpeed ? R.drawable.bg_gif_speed_right_normal : R.drawable.bg_gif_speed_right_press));
            speedNormalButton.setTextColor(useNormalSpeed ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.material_dialog_ok_color));
            speedQuickButton.setTextColor(useNormalSpeed ? ContextCompat.getColor(getContext(), R.color.material_dialog_ok_color) : Color.WHITE);

            speedMaskView.setVisibility(View.VISIBLE);
            speedProgressBar.setVisibility(View.VISIBLE);
            speedNormalButton.setEnabled(false);
            speedQuickButton.setEnabled(false);
            textPreview.setEnabled(false);
            saveButton.setEnabled(false);
            shareButton.setEnabled(false);
            wechatShareButton.setEnabled(false);
            cachedGifPath = null;

            if (videoFragment != null) videoFragment.pauseVideo();
            if (useNormalSpeed) {
                loadVideoFragment(videoPath);
            } else {
                // Conversion runs only while no sped-up path exists; later taps load the stored
                // file directly.
                if (TextUtils.isEmpty(speedUpVideoPath)) {
                    String effectId = FileStorage.generateFileNameWithId(mEffectId);
                    String dir = Constants.VOLATILE_CACHE_DIR;
                    DirUtils.ensureDirectory(dir, false);
                    final String output = dir + "/" + effectId + ".mp4";
                    FFmpegTools.getInstance().changeSpeed(videoPath, output, useNormalSpeed, new FFmpegTools.ResultCallback() {
                        @Override
                        public void onSuccess() {
                            speedUpVideoPath = output;
                            if (!isPaused) {
                                loadVideoFragment(speedUpVideoPath);
                            }
                        }

                        @Override
                        public void onFailure() {
                            // On failure the mode falls back to normal, so save and share use the
                            // original clip. Reloading the original also re-enables the controls;
                            // if the page is paused, onResume's load does that instead.
                            isNormalSpeed = true;
                            if (!isPaused) {
                                loadVideoFragment(videoPath);
                            }
                            showMessage("切换失败", 0xFFFF7A7A, 1500, 0);
                        }
                    });
                } else {
                    loadVideoFragment(speedUpVideoPath);
                }
            }
        }
    };

    /*完成编辑*/
    final void finishTextEdit() {
        if (getActivity() != null) {
            KeyboardUtils.hideSoftInput(getActivity(), textEditor);
        }
        exitTextEdit();
    }

    /**
     * Showing the mask is immediate. Hiding is delayed 500ms, so the mask stays up until the 250ms
     * slide-back animation has finished.
     */
    private void setMaskVisible(final boolean visible) {
        if (!visible) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    maskView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }, 500);
        } else
            maskView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Offset = screen height − keyboard height − editor height − editor's top on screen − 2dp. For
     * example, screen 2340, keyboard 900, editor 120 tall at y 1500: 2340−900−120−1500 = −180,
     * minus a 6px gap gives −186, which moves the editor up 186px. Once nonzero, the value is
     * reused even if keyboardHeight changes.
     */
    private void computeTextOffset() {
        if (textTranslationY == 0) {
            int position[] = {0, 0};
            textEditor.getLocationOnScreen(position);
            textTranslationY = ScreenInfo.getDisplayMetrics().heightPixels - keyboardHeight - textEditor.getHeight() - position[1];
            textTranslationY -= dividerPaddingPx;
        }
    }

    /**
     * Leaves text edit. It schedules the mask to hide, drops the cached GIF if the text changed,
     * copies the text to the preview and slides the editor back by the same offset. The editor is
     * swapped for the preview only when the animation ends.
     */
    final void exitTextEdit() {
        if (!isEditingText) {
            return;
        }
        isEditingText = false;
        setMaskVisible(false);

        computeTextOffset();
        String currentInputText = textEditor.getText().toString();
        if (!DirUtils.nullToEmpty(currentInputText).equals(DirUtils.nullToEmpty(lastInputText))) {
            cachedGifPath = null;
        }
        lastInputText = currentInputText;
        //避免未设置编辑文案显示为空
        if (TextUtils.isEmpty(currentInputText) && !hasTextSticker) {
            if (textPreview.getHint() != null) {
                currentInputText = textPreview.getHint().toString();
            } else {
                currentInputText = getString(R.string.str_click_add_txt);
            }
        }
        textPreview.setText(currentInputText);

        // This listener stays attached after the slide-back; the raise in textClickListener clears
        // it so its end callback does not hide the editor.
        textEditor.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                textEditor.setVisibility(View.GONE);
                textPreview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).translationYBy(-textTranslationY).setDuration(250).start();
    }

    /**
     * Puts in a fresh muted player for path and clears the busy state left by a speed switch. An
     * empty path returns early and leaves the controls as they were. For example, onResume with
     * the fast speed chosen before conversion finished passes an empty path, so nothing changes.
     */
    final void loadVideoFragment(String path) {
        if (TextUtils.isEmpty(path))
            return;
        FragmentManager fragmentManager = getChildFragmentManager();
        // Any player already in the container is removed in the same transaction that adds the new
        // one.
        videoFragment = (SimpleVideoFragment) fragmentManager.findFragmentById(R.id.fl_decorate_video);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (videoFragment != null) {
            transaction.remove(videoFragment);
        }
        videoFragment = new SimpleVideoFragment();
        //静音播放
        if (videoFragment != null) videoFragment.muted();
        videoFragment.autoPlay = false;
        videoFragment.controlLayerHidden = true;
        // The player reads its clip from arguments; dont_fit_camera_ratio is passed so it fills
        // the square frame sized in onViewReady.
        Bundle args = new Bundle();
        args.putString("video_path", path);
        args.putBoolean("dont_fit_camera_ratio", true);
        videoFragment.setArguments(args);
        transaction.replace(R.id.fl_decorate_video, videoFragment, null);
        transaction.commit();
        // The spinner, mask and button states undo what the speed listeners and saveGif set, so
        // every path that disabled the controls ends here or in an encoder callback.
        speedMaskView.setVisibility(View.GONE);
        speedProgressBar.setVisibility(View.GONE);
        wechatShareButton.setEnabled(true);
        saveButton.setEnabled(true);
        shareButton.setEnabled(true);
        speedNormalButton.setEnabled(true);
        speedQuickButton.setEnabled(true);
        textPreview.setEnabled(true);
    }

    @Override
    public final void onFragmentVisible() {
        // Coming back from a pushed page, the preview is shown again (unless the sticker has its
        // own text), and the business bar hidden by shareClickListener is shown again.
        super.onFragmentVisible();
        if (!hasTextSticker) {
            textPreview.setVisibility(View.VISIBLE);
        }

        //业务素材
        if (decorateBar != null) {
            decorateBar.show();
        }
    }

    @Override
    public final void onFragmentInvisible(UiFragment child, boolean isPush) {
        // Any text edit is closed before a child covers this page. When a child is pushed and no
        // text was entered, the prompt is hidden and the parent's content view is hidden. The
        // parent fragment must be a DecorateFragment, or the cast throws.
        super.onFragmentInvisible(child, isPush);
        finishTextEdit();
        if (child != null && !hasInputText()) {
            textPreview.setVisibility(View.GONE);
        }

        if (child != null) {
            View dcContent = ((DecorateFragment) getParentFragment()).getContentView();
            if (dcContent != null) {
                dcContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes the GIF to the public save folder. It returns early while a save_gif permission
     * request is pending. Otherwise it cancels a direct share, closes any open edit at once,
     * pauses playback, disables the controls and starts MaskVideoComposer with the captured text
     * layer.
     */
    private void saveGif() {
        if (PermissionChecker.isRequesting("save_gif")) {
            return;
        }

        if (gifDisposable != null) {
            gifDisposable.dispose();
            gifDisposable = null;
        }

        // Closes the edit without animation and resets translation to 0, so the text views are
        // already in their final state when captureTextBitmap draws them below.
        if (isEditingText) {   // 保存操作时关闭编辑
            isEditingText = false;
            textEditor.setTranslationY(0);
            setMaskVisible(false);
            String currentInputText = textEditor.getText().toString();
            if (!DirUtils.nullToEmpty(currentInputText).equals(DirUtils.nullToEmpty(lastInputText))) {
                cachedGifPath = null;
            }
            lastInputText = currentInputText;
            //避免未设置编辑文案显示为空
            if (TextUtils.isEmpty(currentInputText) && !hasTextSticker && textPreview.getHint() != null) {
                currentInputText = textPreview.getHint().toString();
            }
            textPreview.setText(currentInputText);
            textPreview.setVisibility(View.VISIBLE);
            textEditor.setVisibility(View.GONE);
        }

        isGifSaving = true;
        if (videoFragment != null) videoFragment.pauseVideo();

        wechatShareButton.setEnabled(false);
        saveButton.setEnabled(false);
        shareButton.setEnabled(false);
        speedNormalButton.setEnabled(false);
        speedQuickButton.setEnabled(false);
        textPreview.setEnabled(false);

        // The file name comes from the effect id. Share encodes write into the volatile cache
        // instead, so a saved GIF and a shared one live in different folders.
        String effectId = FileStorage.generateFileNameWithId(mEffectId);
        String dir = FileStorage.getSavePath();
        DirUtils.ensureDirectory(dir, false);
        final String output = dir + "/" + effectId + ".gif";
        if (gifEncodeTask != null) {
            gifEncodeTask.stop();
        }

        // The capture needs a laid-out text container, because Bitmap.createBitmap throws on a
        // zero width; onKeyDown checks the width before a volume-key save for this reason.
        Bitmap bitmap = captureTextBitmap();
        gifEncodeTask = new MaskVideoComposer(videoPath, bitmap, output, isNormalSpeed, (byte) 0);
        gifEncodeTask.start();
        // onFinished handles encoding failure and onError receives the written path. Both post
        // their UI changes to mUiHandler instead of changing views inside the callback.
        gifEncodeTask.setListener(new IRecorder.RecorderListener() {
            @Override
            public void onFinished() {//编码失败
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Failure clears the saving flag, resumes playback and re-enables most
                        // controls, then shows the failure message if the fragment is still
                        // attached.
                        isGifSaving = false;
                        if (videoFragment != null) videoFragment.playVideo();
                        saveButton.setEnabled(true);
                        shareButton.setEnabled(true);
                        speedNormalButton.setEnabled(true);
                        speedQuickButton.setEnabled(true);
                        textPreview.setEnabled(true);
                        if (getContext() != null) showMessageResource(R.string.str_save_failed, 0xFFFF7A7A);
                    }
                });
            }

            @Override
            public void onError(String path) {
                // Success registers the file with the media store so gallery apps can list it, and
                // caches the path so a following share reuses it without encoding.
                gifEncodeTask = null;
                //通知媒体库更新
                FileStorage.scanFileToMediaStoreWithContext(FuCore.mContext, path);
                final String modifiedPath = path;
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cachedGifPath = modifiedPath;
                        isGifSaving = false;
                        if (videoFragment != null) videoFragment.playVideo();
                        dismissMessage();
                        wechatShareButton.setEnabled(true);
                        saveButton.setEnabled(true);
                        shareButton.setEnabled(true);
                        speedNormalButton.setEnabled(true);
                        speedQuickButton.setEnabled(true);
                        textPreview.setEnabled(true);
                        // Marks the current speed as saved, so the next volume key press only
                        // closes the page.
                        if (isNormalSpeed) {
                            normalSaved = true;
                        } else {
                            speedUpSaved = true;
                        }
                        //由音量键触发的保存完成后关闭当前页
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            // Closes the page 500ms later, but only if a volume key started this
                            // save.
                            finishAfterVolumeKey();
                        }
                        if (getContext() != null) showMessageResource(R.string.str_save_file_success, 0xFFFF5A84);
                    }
                });
            }
        });
        // The saving message is shown with a 10 second duration; dismissMessage clears it when the
        // file is written.
        showMessage(getString(R.string.str_saving), 0xFFFF5A84, 10000, -2);
        //上报参数
        String effectParam = effectName;
        String speedParam = isNormalSpeed ? "正常" : "加速";
        HashMap<String, String> eventParams = EffectStats.buildEffectParams(effectParam);
        eventParams.put("速度", speedParam);
        StatsReporter.getInstance().reportEvent("gif_save_paramsV2", eventParams);
        //上报
        EffectStats.reportEmojiEditOption("save");
        JSONObject jsonObject = buildReportJson();
        FaceuPublishReportService.CameraReportManager.getInstance().fillEnterFrom(jsonObject);
        StatsReporter.getInstance().reportEventJson("video_save_video", jsonObject);

        // Returned to the caller through doFinish.
        hasSaveBehavior = true;
    }

    /**
     * Saves at once when write-storage permission is held. Otherwise it requests the permission
     * under the save_gif scene and saves only if it is granted. When the rationale callback fires,
     * it opens the guide activity with the denied permissions and request code 14.
     */
    private void requestSaveWithPermission() {
        if(!PermissionChecker.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionRequest request = PermissionRequest.ofSingle("save_gif", Manifest.permission.WRITE_EXTERNAL_STORAGE);
            request.activity = getActivity();
            request.rationaleListener = new PermissionCallback() {
                @Override
                public void requestPermissions(ArrayList<String> deniedPermissions, PermissionRequest request) {
                    Logger.d("FragmentDecorateGif", "onShowNoPermissionGuide ");
                    Intent intent = new Intent(getActivity(), PermissionGuideActivity.class);
                    intent.putStringArrayListExtra("permission_guide_permissions", deniedPermissions);
                    intent.putExtra("permission_enter_from", request.scene);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    if (getActivity() != null) {
                        getActivity().startActivityForResult(intent, 14);
                    }
                }
            };
            PermissionChecker.request(request, new PermissionListener() {
                @Override
                public void onResult(PermissionSet result) {
                    Logger.d("FragmentDecorateGif", "onPermissionDone " + result);
                    if (result.grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        saveGif();
                    } else {
                        Logger.w("FragmentDecorateGif", "fuck failure !!!");
                    }
                }
            });
        } else {
            saveGif();
        }
    }

    /**
     * 截取文字图层，无文字时截取水印图层
     */
    final Bitmap captureTextBitmap() {
        // ARGB_8888 bitmap sized to the text container, which matches the square video frame; it
        // stays transparent except where the chosen layer draws. Requires layout to have run,
        // since a zero width or height makes creation throw.
        Bitmap gifContent = Bitmap.createBitmap(textContainer.getWidth(), textContainer.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas contentCanvas = new Canvas(gifContent);
        if (hasInputText()) {
            textContainer.draw(contentCanvas);
        } else {
            watermarkContainer.draw(contentCanvas);
        }
        return gifContent;
    }

    /**
     * 生成用于分享的GIF，已生成过则直接返回缓存路径
     */
    @Override
    public final Observable<String> getGifObservable() {
        // The encoder is held in a one-slot array so the anonymous task can set it and doFinally
        // can stop it when the stream completes, fails or is disposed.
        final MaskVideoComposer[] encoder = new MaskVideoComposer[]{null};
        return ReactiveTask.<String>toObservable(new ReactiveTask<String>() {
            @Override
            public void load() {
                // A cached path from an earlier save or share is emitted without encoding; the
                // cache is cleared whenever text or speed changes.
                if (!TextUtils.isEmpty(cachedGifPath)) {
                    onNext(cachedGifPath);
                    return;
                }
                String effectId = FileStorage.generateFileNameWithId(mEffectId);
                String dir = Constants.VOLATILE_CACHE_DIR;
                DirUtils.ensureDirectory(dir, false);
                final String output = dir + "/" + effectId + ".gif";
                // A running save encoder is stopped so it does not compete with this encode.
                if (gifEncodeTask != null) {
                    gifEncodeTask.stop();
                    gifEncodeTask = null;
                }
                final Bitmap mask = captureTextBitmap();
                // Loading and subscription happen on the main thread, so captureTextBitmap reads
                // and draws the views on that thread.
                encoder[0] = new MaskVideoComposer(videoPath, mask, output, isNormalSpeed, (byte) 0);
                encoder[0].listener = new IRecorder.RecorderListener() {
                    @Override
                    public void onFinished() {
                        // Encoder failure becomes a stream error carrying a RuntimeException.
                        forwardError(new RuntimeException("can not get gif!"));
                    }

                    @Override
                    public void onError(final String path) {
                        // The path is emitted at once; the cache write is posted so cachedGifPath
                        // changes only on the UI handler, and later shares reuse it.
                        onNext(path);
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cachedGifPath = path;
                            }
                        });
                    }
                };
                encoder[0].start();
            }
        }).doFinally(new Action() {
            @Override
            public void run() {
                if (encoder[0] != null) {
                    encoder[0].stop();
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).unsubscribeOn(AndroidSchedulers.mainThread());
    }

    private boolean hasInputText() {
        // True only when the editor holds non-empty text; the prompt or hint shown in the preview
        // does not count.
        return textEditor.getText() != null && !TextUtils.isEmpty(textEditor.getText().toString());
    }


    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // Reloads the player for the current speed on each resume. This also re-enables controls
        // left disabled by a speed switch that finished while paused.
        final String videoPath = isNormalSpeed ? this.videoPath : speedUpVideoPath;
        loadVideoFragment(videoPath);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    public final void reportTextState() {
        // Records "1" when the editor has text and "0" otherwise, together with the effect id, for
        // the report events.
        String r = TextUtils.isEmpty(textEditor.getText().toString()) ? "0" : "1";
        ReportRecorder.setText(r);
        ReportRecorder.setStickerId(mEffectId);
    }

    protected final JSONObject buildReportJson() {
        // Text state is refreshed before the event JSON is built, so the report matches the
        // current editor content.
        reportTextState();
        return ReportRecorder.buildEventJson(2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard probe is closed and any direct share cancelled when the view goes, so
        // neither calls back into the removed views.
        if (getActivity() != null && textPanel != null) {
            textPanel.close();
        }
        if (gifDisposable != null) {
            gifDisposable.dispose();
            gifDisposable = null;
        }
    }

    @Override
    public final void onBackPressed2() {
        super.onBackPressed2();
        EffectStats.reportEmojiEditOption("return");
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys act as save-and-close and are consumed in every case. During a speed switch
        // they are ignored. If the current speed is already saved, the page closes after 500ms.
        // Otherwise a save starts unless one is running or layout has not run. The flag is set
        // either way, so a save that succeeds later closes the page.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {//调节音量时
            EffectStats.reportEmojiEditOption("volumn");
            if (speedProgressBar.getVisibility() == View.VISIBLE){
                return true;
            }

            if ((isNormalSpeed && normalSaved) || (!isNormalSpeed && speedUpSaved)) {
                volumeKeyPressed = true;
                finishAfterVolumeKey();
            } else {
                if (!isGifSaving) {
                    //尚未完成布局时无法截取
                    if (textContainer.getWidth() <= 0) {
                        return true;
                    }
                    requestSaveWithPermission();
                }
                volumeKeyPressed = true;
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public final void finishAfterVolumeKey() {
        // Does nothing unless a volume key set the flag; otherwise waits 500ms and finishes if
        // still attached.
        if (volumeKeyPressed) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    doFinish();
                }
            }, 500);
        }
    }

    @Override
    public final void onFragmentResult(int requestCode, int resultCode, Bundle args, Bundle result) {
        // A result for request 1001 with a non-negative key_last_share_type counts as sharing; a
        // value of -1 or a missing key leaves the flag as it was.
        if (requestCode == 1001 && result != null) {
            int lastShareType = result.getInt("key_last_share_type", -1);
            if (lastShareType >= 0) {
                hasShareBehavior = true;
            }
        }

        super.onFragmentResult(requestCode, resultCode, args, result);
    }

    @Override
    public final void doFinish() {
        // Adds both behavior flags to any existing result bundle, or to a new one, and keeps the
        // current result code before finishing.
        Bundle result = getResultData();
        if (result == null)
            result = new Bundle();
        result.putBoolean("has_save_behavior", hasSaveBehavior);
        result.putBoolean("has_share_behavior", hasShareBehavior);
        setResultWithData(getResultCode(), result);
        super.doFinish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On devices the checker matches, it reapplies the sizing from onViewReady for the new
        // screen width. It then moves the speed selector between the floating tablet position and
        // the linear area according to isTabletLayout. speedLayoutParams was stored in onViewReady
        // under the same device check, and the parent checks keep a view from being added where it
        // already is.
        super.onConfigurationChanged(newConfig);
        if (CompositeDeviceChecker.INSTANCE.isHuaweiDevice()) {
            Context context = getContext();
            int statusBarHeight = ScreenUtils.instance.getStatusBarHeight(context);
            if (DeviceUtils.isLongScreen()) {
                //长屏时补偿3:4画面高度超出宽度部分的一半
                statusBarHeight += (int) ((ScreenInfo.getDisplayMetrics().widthPixels * (4.0 / 3.0) - ScreenInfo.getDisplayMetrics().widthPixels) / 2.0);
            }
            View contentView = getContentView();
            LinearLayout llContentLayout = (LinearLayout) findView(contentView, R.id.ll_gif_decorate_area);
            RelativeLayout.LayoutParams contentLP = (RelativeLayout.LayoutParams) llContentLayout.getLayoutParams();
            contentLP.topMargin = CameraFilterBase.topToolBarHeight + CameraFilterBase.sideMargin + statusBarHeight;
            llContentLayout.setLayoutParams(contentLP);
            LinearLayout llTxtLayout = (LinearLayout) findView(contentView, R.id.ll_gif_txt_content);
            llTxtLayout.setLayoutParams(contentLP);
            FrameLayout flVideoLayout = (FrameLayout) findView(contentView, R.id.fl_decorate_video);
            LinearLayout.LayoutParams videoLp = (LinearLayout.LayoutParams) flVideoLayout.getLayoutParams();
            videoLp.height = videoLp.width = ScreenInfo.getDisplayMetrics().widthPixels - CameraFilterBase.sideMargin * 2;
            flVideoLayout.setLayoutParams(videoLp);
            textContainer.setLayoutParams(videoLp);

            View speedView = findView(contentView, R.id.ll_gif_speed);
            if (CompositeDeviceChecker.INSTANCE.isTabletLayout()) {
                keyboardRoot.setPadding(keyboardRoot.getPaddingLeft(), keyboardRoot.getPaddingTop(), keyboardRoot.getPaddingRight(), 0);
                if (floatingSpeedLayoutParams == null) {
                    floatingSpeedLayoutParams = new RelativeLayout.LayoutParams(speedLayoutParams.width, speedLayoutParams.height);
                    floatingSpeedLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    floatingSpeedLayoutParams.topMargin = CameraFilterBase.topToolBarHeight;
                }
                speedView.setLayoutParams(floatingSpeedLayoutParams);
                if (speedView.getParent() != contentLayout) {
                    llContentLayout.removeView(speedView);
                    contentLayout.addView(speedView);
                }
            } else {
                keyboardRoot.setPadding(keyboardRoot.getPaddingLeft(), keyboardRoot.getPaddingTop(), keyboardRoot.getPaddingRight(), originalBottomPadding);
                if (speedView.getParent() != llContentLayout) {
                    contentLayout.removeView(speedView);
                    llContentLayout.addView(speedView, speedLayoutParams);
                }
            }
        }
    }

    /**
     * The Done action, or an Enter key down, ends editing; other actions return false and fall
     * through to the default handling.
     */
    TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                finishTextEdit();
                return true;
            }
            return false;
        }
    };
}
