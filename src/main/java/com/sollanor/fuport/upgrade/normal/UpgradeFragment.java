/*
 * Shows the upgrade dialog. onViewReady parses the upgrade argument into an UpgradeResponse, fills
 * in title, version and content, and wires the cancel button, the "do not remind" checkbox and the
 * confirm button. Confirm can take one of four paths: it reattaches to a running download, starts
 * a new download, uses an apk already on disk, or returns the path and md5 as a fragment result
 * when the update is neither forced nor in no-tips mode. Downloads are coordinated through the
 * static downloading flag, listener and downloadHandler in AppUpgradeUtils, and progress and
 * completion come back through the UpgradeListener callbacks, which post view changes to the main
 * looper.
 */
package com.sollanor.fuport.upgrade.normal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.uimodule.activity.DecorateFragment;
import com.sollanor.fuport.upgrade.AppUpgradeUtils;
import com.sollanor.fuport.upgrade.R;
import com.sollanor.fuport.upgrade.AppUpgradeDownloadListener;
import com.sollanor.fuport.upgrade.UpgradeResponse;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.AppUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.NetworkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpgradeFragment extends DecorateFragment implements AppUpgradeUtils.UpgradeListener {

    public static final String TAG = "a";
    public static final String UPGRADE_ARG_KEY = "upgrade_arg";
    public static final String UPGRADE_MSG_NO_TIPS = "upgrade_msg_show_no_tips";

    private Button cancelButton;
    Button sureButton;

    private RelativeLayout downloadContainer;
    private LinearLayout contentContainer;
    private RelativeLayout updateContentContainer;
    private TextView titleView;
    NumberProgressBar progressBar;
    private TextView versionView;
    private TextView contentView;
    private TextView errorTipsView;

    LinearLayout checkboxContainer;
    ImageButton privateCheckButton;

    /**
     * onProgress and onFinished post their view changes through this handler, so they can be
     * called from any thread.
     */
    private Handler mUiHandler = new Handler(FuCore.getContext().getMainLooper());

    // 多次重复点击，只触发一次完成事件
    private boolean finishHandled = false;

    /**
     * True when the arguments ask for it, or when the view is rebuilt without arguments but with
     * an upgradeArg kept from an earlier pass.
     */
    boolean noTipsMode = false;

    /**
     * Parity encodes the checkbox state, and odd means checked: after 3 clicks, 3 % 2 = 1, so it
     * is checked, and after 2 clicks it is not.
     */
    int checkClickCount = 0;
    /**
     * The last percentage received, used to restore the bar when confirm reattaches to a running
     * download.
     */
    int progress = 0;

    UpgradeResponse upgradeInfo = null;
    String upgradeArg = "";
    /**
     * Set for forced updates. Declining one in dismissUpgrade kills the process, and the checkbox
     * is not reported.
     */
    boolean needsInstall = false;

    public interface UpgradeFinishListener {
        void onUpgradeFinished(String apkPath, String md5, boolean isSymbol);
    }

    /**
     * Set by NormalUpgradeActivity before the push. When it is null, this fragment installs the
     * apk itself.
     */
    public UpgradeFinishListener finishListener;


    @Override
    public final void onViewReady(View view, Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.tv_update_title);
        progressBar = view.findViewById(R.id.update_number_progress_bar);
        downloadContainer = view.findViewById(R.id.rl_download_container);
        versionView = view.findViewById(R.id.tv_version_number);
        contentView = view.findViewById(R.id.tv_update_content);

        checkboxContainer = view.findViewById(R.id.update_checkbox_container);
        privateCheckButton = view.findViewById(R.id.btn_check_private);
        cancelButton = view.findViewById(R.id.btn_update_cancel);
        sureButton = view.findViewById(R.id.btn_update_sure);
        updateContentContainer = view.findViewById(R.id.rl_update_content_container);
        contentContainer = view.findViewById(R.id.rl_fragment_update_content);
        errorTipsView = view.findViewById(R.id.tv_upgrade_error_tips);

        // Reported each time the view is ready, including rebuilds.
        StatsReporter.reportEvent("show_upgrade_notice_popup_page", (Map) null);

        Bundle data = getArguments();
        boolean hasArguments = (data != null && !TextUtils.isEmpty(data.getString(UPGRADE_ARG_KEY)));
        // Covers a view rebuilt with no arguments while upgradeArg still holds a value from
        // before; that case forces noTipsMode below.
        boolean removeUpgradeState = (data == null && !TextUtils.isEmpty(upgradeArg));

        if (!hasArguments && !removeUpgradeState) {
            finish();
        } else {
            if (hasArguments) {
                upgradeArg = (String) data.get(UPGRADE_ARG_KEY);
                noTipsMode = data.getBoolean(UPGRADE_MSG_NO_TIPS, false);
            } else {
                noTipsMode = true;
            }

            upgradeInfo = new UpgradeResponse();
            upgradeInfo.parse(upgradeArg);

            versionView.setText(getResources().getString(R.string.upgrade_new_version, upgradeInfo.version));
            contentView.setText(upgradeInfo.updateContent);

            // Only a non-forced update records upgrade state 1.
            needsInstall = AppUpgradeUtils.isForceUpdate(upgradeInfo);
            if (!needsInstall) {
                AppUpgradeUtils.setUpgradeState(1);
            }

            titleView.setText(upgradeInfo.title);

            // The checkbox is hidden for forced updates and in no-tips mode, and its visibility
            // later decides whether "do_not_notice_again" is reported.
            if ((needsInstall && checkboxContainer != null) || noTipsMode) {
                if (checkboxContainer != null) {
                    checkboxContainer.setVisibility(View.GONE);
                }
            }
        }

        // Pointing the shared listener at this instance makes an ongoing download's progress and
        // completion reach this view.
        if (AppUpgradeUtils.downloading.get()) {
            // A download is already running: follow its progress
            AppUpgradeUtils.listener = this;
            sureButton.setTextColor(getResources().getColor(R.color.text_color_sub));
            showDownloading();
        }

        cancelButton.setOnClickListener(v -> {

            Map<String, Object> repData = new HashMap<>();
            repData.put("click", "cancel");
            if (!needsInstall && checkboxContainer.getVisibility() == View.VISIBLE) {
                // For example, one click gives 1 % 2 != 0, so it is reported as 1, while zero
                // clicks report 0.
                boolean checked = (checkClickCount > 0 && checkClickCount % 2 != 0);
                repData.put("do_not_notice_again", checked ? 1 : 0);
            }

            StatsReporter.reportEventWithParams("click_upgrade_notice_popup_page_option", new HashMap<>(repData));
            dismissUpgrade();
        });

        checkboxContainer.setOnClickListener(v -> {

            // An even count before the click means the box is unchecked, so the click selects it:
            // a count of 0 selects it and becomes 1.
            if (checkClickCount % 2 == 0) {
                privateCheckButton.setSelected(true);
            } else {
                privateCheckButton.setSelected(false);
            }

            checkClickCount++;
        });

        sureButton.setOnClickListener(v -> {
            // Retry after a failed download, only when a network is available
            if (TextUtils.equals(sureButton.getText(), getResources().getString(R.string.upgrade_redownload_apk))) {
                int netType = NetworkUtils.getNetworkType(AppUtils.getApp().getApplicationContext());
                if (netType == 0) {
                    return;
                }
                updateDownloadState(false);
            }

            // While a download is running, this only reshows progress with the last stored
            // percentage and skips the click report.
            if (AppUpgradeUtils.downloading.get()) {
                AppUpgradeUtils.listener = UpgradeFragment.this;
                showDownloading();
                progressBar.setProgress(progress);
                return;
            }

            sureButton.setTextColor(getResources().getColor(R.color.text_color_sub));

            Map<String, Object> repData = new HashMap<>();
            repData.put("click", "upgrade");
            if (!needsInstall && checkboxContainer.getVisibility() == View.VISIBLE) {
                boolean checked = (checkClickCount > 0 && checkClickCount % 2 != 0);
                repData.put("do_not_notice_again", checked ? 1 : 0);
            }

            StatsReporter.reportEventWithParams("click_upgrade_notice_popup_page_option", new HashMap<>(repData));

            // An empty path means no usable target, so the dialog just closes.
            String apkPath = AppUpgradeUtils.getApkPath(upgradeArg);

            if (TextUtils.isEmpty(apkPath)) {
                finish();
                return;
            }

            // Only forced updates and no-tips mode download or install here; otherwise the caller
            // gets the path and md5 and installs.
            if (needsInstall || noTipsMode) {
                AppUpgradeUtils.listener = UpgradeFragment.this;

                File upgradeDir = new File(Constants.UPGRADE_DIR);
                // mkdir creates only the last directory level, and its result is ignored.
                if (!upgradeDir.exists()) {
                    upgradeDir.mkdir();
                }

                File apkFile = new File(apkPath);

                // Download the apk unless it is already on disk
                if (!apkFile.exists()) {
                    showDownloading();
                    // The flag is checked again and set before downloading, so repeated taps start
                    // only one download.
                    if (!AppUpgradeUtils.downloading.get()) {
                        AppUpgradeUtils.downloading.set(true);
                        Logger.d("AppUpgradeUtils", String.valueOf(apkPath));
                        AppUpgradeUtils.downloadHandler.download(upgradeInfo.downloadUrl, apkPath, new AppUpgradeDownloadListener(upgradeInfo, upgradeArg));
                    }
                } else {
                    // With a listener, the activity owns the install and closing, and the return
                    // skips the local install.
                    if (finishListener != null) {
                        if (AppUpgradeUtils.isForceUpdate(upgradeInfo)) {
                            finishListener.onUpgradeFinished(apkPath, upgradeInfo.md5Apk, false);
                        } else {
                            finishListener.onUpgradeFinished(apkPath, upgradeInfo.md5Apk, true);
                        }
                        return;
                    }

                    AppUpgradeUtils.installApk(FuCore.getInstance().isAppForeground(), apkPath, upgradeInfo.md5Apk);
                    sureButton.setTextColor(getResources().getColor(R.color.app_color));

                    // In no-tips mode without a listener, the dialog closes after starting the
                    // install; a forced update stays open with the button colour restored.
                    if (noTipsMode) {
                        finish();
                        return;
                    }
                }

            } else {
                // Hand the install path and md5 back to the caller
                AppUpgradeUtils.setDialogShowType(5);

                // The result carries the keys "upgrade_install_path" and "upgrade_install_md5"
                // with RESULT_OK.
                Bundle result = new Bundle();
                result.putString("upgrade_install_path", apkPath);
                result.putString("upgrade_install_md5", upgradeInfo.md5Apk);
                setResultWithData(Activity.RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * When the update is not forced and the box is checked, it records dialog type 4 and deletes
     * the apk for this argument. When the box is unchecked but visible it records type 5, and when
     * the box is hidden it records nothing. Declining a forced update ends the process. Called
     * from onBackPressed2 with finishHandled already true, so finish is then not called here.
     */
    final void dismissUpgrade() {

        if (!isAdded()) {
            return;
        }

        if (!needsInstall) {
            if (privateCheckButton != null && privateCheckButton.isSelected()) {
                AppUpgradeUtils.setDialogShowType(4);
                FileUtils.safeDeleteFileOrDir(new File(AppUpgradeUtils.getApkPath(upgradeArg)));
            } else {
                if (checkboxContainer != null) {
                    if (checkboxContainer.getVisibility() == View.VISIBLE) {
                        AppUpgradeUtils.setDialogShowType(5);
                    }
                }
            }
        } else {
            // Force update declined: the app cannot go on
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        if (!finishHandled) {
            finishHandled = true;
            finish();
        }
    }

    /**
     * Switches the dialog to its download view by making confirm unclickable, hiding the update
     * text and checkbox, and showing the progress container. The title and text colour change only
     * when the download container exists.
     */
    final void showDownloading() {

        if (!isAdded()) {
            return;
        }

        sureButton.setClickable(false);
        sureButton.setBackground(getResources().getDrawable(R.drawable.upgrade_btn_right_unselector));

        if (updateContentContainer != null) {
            updateContentContainer.setVisibility(View.GONE);
        }

        if (checkboxContainer != null) {
            checkboxContainer.setVisibility(View.GONE);
        }

        if (downloadContainer != null) {
            titleView.setText("\u6b63\u5728\u4e0b\u8f7d\u4e2d\uff01");
            sureButton.setTextColor(getResources().getColor(R.color.text_color_sub));
            downloadContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onProgress(float val) {

        mUiHandler.post(() -> {
            Logger.d(TAG, "onProgress progress = %.2f ", val);

            int intProgress = (int) (val * 100.0f);
            progress = intProgress;
            progressBar.setProgress(intProgress);
        });
    }

    @Override
    public final void onFinished(boolean isSuccess) {

        if (isSuccess) {
            if (needsInstall || noTipsMode) {
                if (noTipsMode && finishListener != null) {
                    if (AppUpgradeUtils.isForceUpdate(upgradeInfo)) {
                        finishListener.onUpgradeFinished(AppUpgradeUtils.getApkPath(upgradeArg), upgradeInfo.md5Apk, true);
                    } else {
                        finishListener.onUpgradeFinished(AppUpgradeUtils.getApkPath(upgradeArg), upgradeInfo.md5Apk, false);
                    }
                    return;
                }

                AppUpgradeUtils.installApk(FuCore.getInstance().isAppForeground(), AppUpgradeUtils.getApkPath(upgradeArg), upgradeInfo.md5Apk);

                if (!isAdded()) {
                    return;
                }

                mUiHandler.post(() -> {
                    sureButton.setClickable(true);
                    sureButton.setBackground(getResources().getDrawable(R.drawable.upgrade_btn_right_selector));
                    sureButton.setTextColor(getResources().getColor(R.color.app_color));
                });
            }
        } else {

            if (needsInstall || noTipsMode) {
                mUiHandler.post(() -> updateDownloadState(true));
            }

            // Removing the directory, including any partial apk, means the next confirm finds no
            // file and downloads again.
            FileUtils.safeDeleteFileOrDir(Constants.UPGRADE_DIR);
            Logger.d(TAG, "download apk failed!");
        }
    }

    /**
     * true hides the bar and resets it to 0, shows the error tips, makes confirm clickable in the
     * app colour and sets the redownload text that the confirm listener matches. false reverses
     * this and shows the plain "download" text on an unclickable button.
     */
    public final void updateDownloadState(boolean isError) {

        if (!isAdded()) {
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(isError ? View.GONE : View.VISIBLE);
        }

        if (errorTipsView != null) {
            errorTipsView.setVisibility(isError ? View.VISIBLE : View.GONE);
        }

        if (sureButton != null) {

            sureButton.setClickable(isError);
            int textColor = getResources().getColor(R.color.text_color_sub);
            int resRedownload = R.string.upgrade_download;

            if (isError) {
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }
                textColor = getResources().getColor(R.color.app_color);
                resRedownload = R.string.upgrade_redownload_apk;
            }

            sureButton.setTextColor(textColor);
            sureButton.setText(resRedownload);
        }
    }

    @Override
    public final void finish() {
        if (getActivity() != null && getActivity() instanceof NormalUpgradeActivity) {
            getActivity().onBackPressed();
            return;
        }
        super.finish();
    }

    @Override
    public final int getContentLayout() {
        return R.layout.fragment_remind_update_layout;
    }

    @Override
    public final int getBackgroundColor() {
        return R.color.transparent;
    }

    @Override
    public final boolean keepsContentWhenHidden() {
        return true;
    }

    @Override
    public final void applyBackground() {
    }

    /**
     * Setting finishHandled first ignores later back presses and stops dismissUpgrade from calling
     * finish again.
     */
    @Override
    public final void onBackPressed2() {
        super.onBackPressed2();

        if (finishHandled) {
            return;
        }

        finishHandled = true;

        dismissUpgrade();
    }
}
