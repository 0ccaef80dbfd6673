/*
 * Builds the app settings screen from the app_setting_preference XML rows and removes the rows it
 * never shows. It wires click and switch listeners to rows found by string-resource keys, and
 * seeds switch states from SettingsStore and FuCore. Each row action goes through the
 * ISettingPresenter received in setPresenter. onResume re-evaluates what can change while the
 * screen is in the background: the watermark subtitle, the developer-mode row, and the language
 * and region rows. Listeners pick their action by comparing a row's key with the key fields, so
 * those fields must be filled in onCreate before any click can arrive.
 */
package com.sollanor.fuport.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.android.maya_faceu_android.service_app_settings.ISettingsService;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.reddot.RedDotManager;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.common.utlis.AppConfig;
import com.sollanor.fuport.contants.AssistProviderReader;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.setting.general.FaceuAboutActivity;
import com.sollanor.fuport.setting.general.RegionChooseActivity;
import com.sollanor.fuport.setting.general.contract.CacheSizeCallback;
import com.sollanor.fuport.setting.general.contract.ISettingPresenter;
import com.sollanor.fuport.setting.general.contract.ISettingView;
import com.sollanor.fuport.setting.general.preference.ArrowHideRunnable;
import com.sollanor.fuport.setting.general.preference.CacheSizePreference;
import com.sollanor.fuport.setting.general.preference.CacheSizeResetRunnable;
import com.sollanor.fuport.setting.general.preference.CategoryPreference;
import com.sollanor.fuport.setting.general.preference.LoadingShowRunnable;
import com.sollanor.fuport.setting.general.preference.SwitchPreference;
import com.sollanor.fuport.setting.general.preference.TextArrowPreference;
import com.sollanor.fuport.setting.general.preference.TipPreference;
import com.sollanor.fuport.setting.log.LogSharerActivity;
import com.sollanor.fuport.uimodule.LocaleUtil;
import com.sollanor.fuport.uimodule.statusbar.StatusBarHelper;
import com.sollanor.fuport.uimodule.view.MaterialTilteBar;
import com.termino.oversea.generifys.ab;

import java.util.HashMap;
import java.util.Map;

/**
 * App设置页
 */
public class AppSettingsActivity extends BaseSettingActivity implements ISettingView {

    ISettingPresenter presenter;
    /**
     * Key strings read from string resources in onCreate; findPreference uses them, so each must
     * equal the key of a row in the XML.
     */
    String cameraSettingKey, clearCacheKey, aboutKey, accountKey, updateKey, sendLogKey;
    CacheSizePreference cacheSizePref;
    /**
     * Rows kept in fields so they can be removed from the screen and later added back;
     * removePreference only detaches a row, and the field still holds it for addPreference.
     */
    private CacheSizePreference developerModePref, languagePref, regionPref, aboutPref, logPref, feedbackPref, privacyPref;
    private TextArrowPreference watermarkPref;
    SwitchPreference beautySwitch;
    private SwitchPreference nightPatronSwitch, cameraMirrorSwitch, genderBeautySwitch;
    private String developerModeKey, languageModeKey, regionModeKey;
    String beautySwitchKey;

    String shutterSoundKey, nightPatronKey, faceModelKey, skinToneKey, waterMarkKey, facialCustomKey, feedbackKey, privacyKey;
    String cameraMirrorKey;
    String genderBeautyKey;
    // 打开开发者模式
    private boolean developerModeShown = false;
    // 高清拍照入口是否开放
    private boolean hqCaptureEnabled = false;
    // 用户打开了高清拍照
    private boolean userSwitchHqCapture = false;
    /**
     * Keeps the hidden rows looked up in onCreate, together with the activity that owns them.
     */
    private SettingsPreferences settingsHelper;
    private boolean preferenceInitialized = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes before
        // super.onCreate and setContentView; MaterialTilteBar takes the place of the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Both flags stay false when the intent lacks the extras.
            hqCaptureEnabled = intent.getBooleanExtra("hq_capture_config_enable", false);
            userSwitchHqCapture = intent.getBooleanExtra("user_switch_hq_capture", false);
        }
        // Rows are inflated before any lookup, because every findPreference below depends on them;
        // each cast assumes the XML declares that preference class for that key, else a
        // ClassCastException is thrown.
        addPreferencesFromResource(R.xml.app_setting_preference);

        // With a custom layout, a PreferenceActivity needs a ListView with id android:id/list in
        // that layout for the rows to appear.
        setContentView(R.layout.setting_layout);
        // 状态栏和标题栏
        StatusBarHelper.setStatusBarColor(this, R.color.status_bar_color);
        StatusBarHelper.setLightStatusBar(this);
        MaterialTilteBar materialTilteBar = findViewById(R.id.mtb_title_bar);
        materialTilteBar.setOnBarClickListener(new MaterialTilteBar.OnBarClickListener() {
            @Override
            public void onLeftClick() {
                AppSettingsActivity.this.onBackPressed();
            }
        });
        materialTilteBar.setLeftIconDescription("close");
        // presenter is assigned only through setPresenter, and loadCacheSize below dereferences it, so
        // the view must be attached before that line.
        new SettingPresenter(this);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        cameraSettingKey = getString(R.string.basis_platform_camera_set_key);
        clearCacheKey = getString(R.string.basis_platform_clear_cache_key);
        aboutKey = getString(R.string.basis_platform_about_faceu_key);
        // the listener's field names aside, each key is that of the row whose page its branch opens
        feedbackKey = getString(R.string.basis_platform_privacy_policy_key);
        privacyKey = getString(R.string.basis_platform_licenses_key);
        accountKey = getString(R.string.basis_platform_terms_key);
        faceModelKey = getString(R.string.basis_platform_feedback_key);
        updateKey = getString(R.string.basis_platform_save_path_key);
        sendLogKey = getString(R.string.basis_platform_send_log_key);

        developerModeKey = getString(R.string.basis_platform_developer_mode_key);
        languageModeKey = getString(R.string.basis_platform_language_mode_key);
        regionModeKey = getString(R.string.basis_platform_region_mode_key);

        beautySwitchKey = getString(R.string.basis_platform_beauty_key);
        shutterSoundKey = getString(R.string.basis_platform_camera_shutter_sound_key);
        nightPatronKey = getString(R.string.basis_platform_night_patron_key);
        waterMarkKey = getString(R.string.basis_platform_water_mark_key);
        facialCustomKey = getString(R.string.basis_platform_facial_custom_key);
        cameraMirrorKey = getString(R.string.basis_platform_enable_camera_mirror_key);
        genderBeautyKey = getString(R.string.basis_platform_gender_beauty_key);
        // getSerializableExtra returns null when the extra is absent, and null passes the cast, so
        // enterSource may be null.
        ISettingsService.EnterSource enterSource = (ISettingsService.EnterSource) (getIntent().getSerializableExtra("enter_source"));
        settingsHelper = new SettingsPreferences(enterSource);

        // 隐藏这些设置项
        SettingsPreferences helper = settingsHelper;
        // activity is set first because every lookup that follows goes through helper.activity.
        helper.activity = this;
        helper.addUserPlanKey = getString(R.string.basis_platform_str_add_user_plan_key);
        helper.checkUpdateKey = helper.activity.getString(R.string.basis_platform_check_update_key);
        helper.checkUpdatePref = (CacheSizePreference) helper.activity.findPreference(helper.checkUpdateKey);
        // These five rows are removed once here, and nothing in this class adds them back.
        helper.activity.getPreferenceScreen().removePreference(helper.checkUpdatePref);
        helper.imSettingsKey = helper.activity.getString(R.string.basis_platform_im_settings_key);
        helper.imSettingsPref = (CategoryPreference) helper.activity.findPreference(helper.imSettingsKey);
        helper.activity.getPreferenceScreen().removePreference(helper.imSettingsPref);
        helper.duoshanIdKey = helper.activity.getString(R.string.basis_platform_duoshan_id_key);
        helper.duoshanIdPref = (TextArrowPreference) helper.activity.findPreference(helper.duoshanIdKey);
        helper.activity.getPreferenceScreen().removePreference(helper.duoshanIdPref);
        helper.privacySettingsKey = helper.activity.getString(R.string.basis_platform_privacy_settings_key);
        helper.privacySettingsPref = (TipPreference) helper.activity.findPreference(helper.privacySettingsKey);
        helper.activity.getPreferenceScreen().removePreference(helper.privacySettingsPref);
        helper.accountExciteKey = helper.activity.getString(R.string.basis_platform_account_excite_key);
        helper.accountExcitePref = (TipPreference) helper.activity.findPreference(helper.accountExciteKey);
        helper.activity.getPreferenceScreen().removePreference(helper.accountExcitePref);

        // 清除缓存
        cacheSizePref = (CacheSizePreference) findPreference(clearCacheKey);
        // The click reaches preferenceClickListener, which matches clearCacheKey and calls
        // presenter.clearCache.
        cacheSizePref.setOnPreferenceClickListener(preferenceClickListener);
        CacheSizePreference clearCachePref = cacheSizePref;
        // Set before the post below, so the queued runnable reads arrowHidden as true when it runs
        // after onCreate returns.
        clearCachePref.arrowHidden = true;
        new Handler(Looper.getMainLooper()).post(new ArrowHideRunnable(clearCachePref));
        // The size is shown with an appended "M", e.g. 12.5 becomes "12.5M"; Java's
        // float-to-string keeps one decimal, so 3 shows as "3.0M".
        presenter.loadCacheSize(new CacheSizeCallback() {
            @Override
            public void onCacheSizeLoaded(float cacheSize) {
                cacheSizePref.setCacheSize(cacheSize + "M");
            }
        });

        // 开发者模式
        developerModePref = (CacheSizePreference) findPreference(developerModeKey);
        developerModePref.setOnPreferenceClickListener(developerModeClickListener);
        // The listener is attached before the row is removed, so it still works when onResume adds
        // the row back; developerModeShown starts false to match this removed state.
        getPreferenceScreen().removePreference(developerModePref);

        // 语言
        languagePref = (CacheSizePreference) findPreference(languageModeKey);
        languagePref.setOnPreferenceClickListener(languageClickListener);
        // Hidden by default; onResume shows the language and region rows again only when the
        // provider flag reads exactly "true".
        getPreferenceScreen().removePreference(languagePref);

        // 地区
        regionPref = (CacheSizePreference) findPreference(regionModeKey);
        regionPref.setOnPreferenceClickListener(regionClickListener);
        getPreferenceScreen().removePreference(regionPref);

        // 关于
        aboutPref = (CacheSizePreference) findPreference(aboutKey);
        aboutPref.setOnPreferenceClickListener(preferenceClickListener);
        // These six rows share preferenceClickListener, which picks the action by key; each key
        // must exist in the XML, or findPreference returns null and this loop throws.
        for (String key : new String[]{feedbackKey, privacyKey, accountKey, faceModelKey, updateKey, sendLogKey}) {
            findPreference(key).setOnPreferenceClickListener(preferenceClickListener);
        }

        beautySwitch = (SwitchPreference) findPreference(beautySwitchKey);
        // The beauty row stays only when sys_show_beauty_swicher_item is 1, which is also the
        // default when unset; any other value removes the row, and its listener is never attached.
        // Its checked state comes from sys_enable_beauty_opt, where 1 (the default) means on.
        int showBeautySwicherItem = SettingsStore.getInstance().getInt("sys_show_beauty_swicher_item",
                1);
        if (showBeautySwicherItem == 1) {
            int isBeautyOpen = SettingsStore.getInstance().getInt("sys_enable_beauty_opt", 1);
            beautySwitch.setChecked(isBeautyOpen == 1);
            beautySwitch.setListener(switchChangeListener, beautySwitchKey);
        } else {
            getPreferenceScreen().removePreference(beautySwitch);
        }


        genderBeautySwitch = (SwitchPreference) findPreference(genderBeautyKey);
        genderBeautySwitch.setListener(switchChangeListener, genderBeautyKey);
        // Checked when sys_is_gender_beauty_enable is 1 or unset; e.g. a stored 0 shows the switch
        // off.
        boolean isGenderBeautyOpen = SettingsStore.getInstance().getInt("sys_is_gender_beauty_enable",
                1) == 1;
        genderBeautySwitch.setChecked(isGenderBeautyOpen);

        nightPatronSwitch = (SwitchPreference) findPreference(nightPatronKey);
        nightPatronSwitch.setListener(switchChangeListener, nightPatronKey);
        // Unlike the other switches, this state comes from FuCore rather than SettingsStore;
        // toggling it calls presenter.setFillLightEnabled.
        boolean enableDenoising = FuCore.getInstance().isDenoisingOn();
        nightPatronSwitch.setChecked(enableDenoising);

        // 水印
        watermarkPref = (TextArrowPreference) findPreference(waterMarkKey);
        watermarkPref.setOnPreferenceClickListener(preferenceClickListener);
        // Sets the accessibility label on the row's view.
        AccessibilityHelper.setContentDescription(watermarkPref.mView, "水印设置入口");

        // 镜像
        cameraMirrorSwitch = (SwitchPreference) findPreference(cameraMirrorKey);
        cameraMirrorSwitch.setListener(switchChangeListener, cameraMirrorKey);
        // The switch is checked when sys_disable_camera_mirror holds 1, which is also the value
        // used when it is unset.
        boolean cameraMirror = SettingsStore.getInstance().getInt("sys_disable_camera_mirror",
                1) == 1;
        cameraMirrorSwitch.setChecked(cameraMirror);

        HashMap<String, String> params = new HashMap<>();
        // The event is sent with an empty parameter map.
        StatsReporter.reportEvent("click_camera_setting_page_more", params);
        ab.fbFullscreenads_action(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 水印开关状态
        watermarkPref.setSubTitle(getString(AppConfig.isWatermarkEnabled() ? R.string.str_open : R.string.str_close));
        //开发者选项
        boolean devModeOn = FuCore.getInstance().isIntroShown();
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // developerModeShown tracks whether developerModePref is currently on the screen. A row is
        // added or removed only when FuCore's flag differs from it, so the row is never added
        // twice.
        if (developerModeShown) {
            // 关闭
            if (!devModeOn) {
                preferenceScreen.removePreference(developerModePref);
                developerModeShown = false;
            }
        } else {
            // 打开
            if (devModeOn) {
                developerModeShown = true;
                preferenceScreen.addPreference(developerModePref);
            }
        }
        // 日志开关打开时才显示语言和地区
        String needToLog = AssistProviderReader.queryProvider(FuCore.getContext(), "pref_log_to_logcat");
        if (TextUtils.isEmpty(needToLog) || !needToLog.equals("true")) {
            getPreferenceScreen().removePreference(languagePref);
            getPreferenceScreen().removePreference(regionPref);
        } else {
            getPreferenceScreen().addPreference(languagePref);
            getPreferenceScreen().addPreference(regionPref);
        }
    }

    private Preference.OnPreferenceClickListener developerModeClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent();
            // The intent names no component, so it resolves by action; setPackage limits the match
            // to this app's own activities, and NEW_TASK applies to the activity that is started.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.sollanor.fuport.activity.command");
            intent.setPackage(getPackageName());
            startActivity(intent);
            return true;
        }
    };


    private Preference.OnPreferenceClickListener languageClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent(AppSettingsActivity.this, RegionChooseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The language and region listeners differ only in this mode extra: "lan" here and
            // "loc" for region.
            intent.putExtra("mode", "lan");
            startActivity(intent);
            return true;
        }
    };

    private Preference.OnPreferenceClickListener regionClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent(AppSettingsActivity.this, RegionChooseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("mode", "loc");
            startActivity(intent);
            return true;
        }
    };

    private Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Returning true marks the click as consumed by this row; the method returns false
            // when the key matches none of the branches.
            if (TextUtils.equals(preference.getKey(), cameraSettingKey)) {
                presenter.openCameraSettings(AppSettingsActivity.this);
                // Opening the camera settings also clears the KEY_CAMERA_SETTING red dot.
                RedDotManager.getInstance().clearRedDot("KEY_CAMERA_SETTING");
                return true;
            } else if (TextUtils.equals(preference.getKey(), clearCacheKey)) {
                presenter.clearCache();
                return true;
            } else if (TextUtils.equals(preference.getKey(), updateKey)) {
                presenter.openGalleryPathConfig(AppSettingsActivity.this);
                return true;
            } else if (TextUtils.equals(preference.getKey(), sendLogKey)) {
                Activity activity = AppSettingsActivity.this;
                // This event passes a null map as its parameters, unlike the empty HashMap used in
                // onCreate.
                StatsReporter.reportEvent("click_send_log", (Map) null);
                Intent intent = new Intent();
                intent.setClass(activity, LogSharerActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                activity.startActivity(intent);
                return true;
            } else if (TextUtils.equals(preference.getKey(), aboutKey)) {
                Activity activity = AppSettingsActivity.this;
                StatsReporter.reportEvent("click_about", (Map) null);
                Intent aboutIntent = new Intent();
                aboutIntent.setClass(activity, FaceuAboutActivity.class);
                Bundle aboutExtras = new Bundle();
                aboutIntent.putExtras(aboutExtras);
                activity.startActivity(aboutIntent);
                return true;
            } else if (TextUtils.equals(preference.getKey(), waterMarkKey)) {
                // The watermark subtitle that onResume shows is refreshed after returning from
                // this page.
                presenter.openWatermarkSettings(AppSettingsActivity.this);
                return true;
            } else if (TextUtils.equals(preference.getKey(), faceModelKey)) {
                presenter.openFeedback(AppSettingsActivity.this);
            } else if (TextUtils.equals(preference.getKey(), skinToneKey)) {
                presenter.openGallery(AppSettingsActivity.this);
            } else if (TextUtils.equals(preference.getKey(), accountKey)) {
                presenter.openTermsOfService(AppSettingsActivity.this);
            } else if (TextUtils.equals(preference.getKey(), facialCustomKey)) {
                presenter.openCameraPreview(AppSettingsActivity.this);
            } else if (TextUtils.equals(preference.getKey(), feedbackKey)) {
                presenter.openPrivacyPolicy(AppSettingsActivity.this);
                return true;
            } else if (TextUtils.equals(preference.getKey(), privacyKey)) {
                presenter.openLicenses(AppSettingsActivity.this);
                return true;
            }
            return false;
        }
    };

    @Override
    public void setPresenter(ISettingPresenter settingPresenter) {
        // Every action in this class goes through the presenter stored here.
        presenter = settingPresenter;
    }

    @Override
    public void showClearing(boolean enabled) {
        // Both branches post to the row's mUiHandler rather than changing the row directly, so the
        // change runs on that handler's thread after the current message. true shows the loading
        // state, and false resets the size display.
        if (enabled) {
            CacheSizePreference pref = cacheSizePref;
            pref.mUiHandler.post(new LoadingShowRunnable(pref));
        } else {
            CacheSizePreference pref = cacheSizePref;
            pref.mUiHandler.post(new CacheSizeResetRunnable(pref));
        }
    }

    @Override
    protected void onDestroy() {
        ab.destroyInterstitialAds();
        super.onDestroy();
    }

    private SwitchPreference.OnSwitchChangeListener switchChangeListener = new SwitchPreference.OnSwitchChangeListener() {
        @Override
        public void onSwitchChanged(View switchView, boolean isChecked) {
            // Dispatch relies on the switch view's tag holding the same key string that was passed
            // to setListener in onCreate.
            String key = switchView.getTag().toString();
            if (TextUtils.equals(key, beautySwitchKey)) {
                // The beauty branch passes the switch itself rather than isChecked, so the
                // presenter reads the state it needs from the switch.
                presenter.onRemoveAcneChanged(beautySwitch);
            } else if (TextUtils.equals(key, shutterSoundKey)) {
                // 快门声开关不做处理
            } else if (TextUtils.equals(key, nightPatronKey)) {
                presenter.setFillLightEnabled(isChecked);
            } else if (TextUtils.equals(cameraMirrorKey, key)) {
                presenter.setCameraMirrorEnabled(isChecked);
            } else if (TextUtils.equals(genderBeautyKey, key)) {
                presenter.setGenderBeautyEnabled(isChecked);
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context makes every getString in this activity, including the row keys
        // and subtitles, resolve in the locale that LocaleUtil applies.
        super.attachBaseContext(LocaleUtil.applyLocale(base));
    }

}
