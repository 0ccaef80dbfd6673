/*
 * Hosts the upgrade prompt as a fragment. On every resume it reads the "APP_UPGRADE_ARG" string
 * extra and closes at once if that is empty; otherwise it pushes a single UpgradeFragment with the
 * argument and the no-tips flag. When the fragment reports an apk ready through upgradeCallback,
 * the activity drops the fragment, closes itself and posts the install to the main looper half a
 * second later. Back presses and fragment results with request code 100 both just finish the
 * activity.
 */
package com.sollanor.fuport.upgrade.normal;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.uimodule.activity.BaseGalleryActivity;
import com.sollanor.fuport.upgrade.AppUpgradeUtils;
import com.sollanor.fuport.upgrade.R;
import com.lemon.faceu.sdk.utils.Logger;

public class NormalUpgradeActivity extends BaseGalleryActivity {

    UpgradeFragment upgradeFragment;

    @Override
    public final void initContent(FrameLayout content, Bundle savedInstanceState) {
    }

    @Override
    public final int getContentLayout() {
        return R.layout.activity_app_upgrade_layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        String upgradeArg = getIntent().getStringExtra("APP_UPGRADE_ARG");

        if (TextUtils.isEmpty(upgradeArg)) {
            finish();
            return;
        }

        // The fragment is kept across resumes, and the isAdded check below stops onResume from
        // pushing it a second time.
        if (upgradeFragment == null) {
            upgradeFragment = new UpgradeFragment();
        }

        if (!upgradeFragment.isAdded()) {
            upgradeFragment.finishListener = upgradeCallback;
            Bundle upgradeBundle = new Bundle();
            upgradeBundle.putString(UpgradeFragment.UPGRADE_ARG_KEY, upgradeArg);
            // With no-tips set, the fragment hides its checkbox and downloads or installs itself
            // instead of returning a result.
            upgradeBundle.putBoolean(UpgradeFragment.UPGRADE_MSG_NO_TIPS, true);
            pushFragmentWithArgs(upgradeFragment, upgradeBundle);
            Logger.d("NormalUpgradeActivity", "have new version = %s ", upgradeArg);
        }
    }

    /**
     * Runs when the apk is already on disk or a download has completed. The install is posted 500
     * ms later on the main looper and uses the app-wide context, so it does not depend on this
     * activity, which has been asked to finish by then.
     */
    UpgradeFragment.UpgradeFinishListener upgradeCallback = (apkPath, md5, isOk) -> {
        if (upgradeFragment != null) {
            Logger.d("NormalUpgradeActivity", "finish upgrade fragment");
            upgradeFragment.finish();
            // Nulling the field keeps a second callback from finishing again, but that callback
            // still schedules its own install.
            upgradeFragment = null;
            onBackPressed();
        }

        new Handler(FuCore.getContext().getMainLooper()).postDelayed(() -> AppUpgradeUtils.installApk(FuCore.getInstance().isAppForeground(), apkPath, md5), 500);
    };

    @Override
    public final void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            Logger.d("NormalUpgradeActivity", "close upgrade activity ");
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
