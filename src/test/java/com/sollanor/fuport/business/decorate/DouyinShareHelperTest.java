/*
 * Checks that DouyinShareHelper.shareToDouyin obeys the remote share settings. With the app's
 * package installed in Robolectric's package manager and default settings, it returns true. After
 * douyin_show_open is set false on that same settings object, it returns false.
 */
package com.sollanor.fuport.business.decorate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;

import com.sollanor.fuport.business.remotesettings.ShareSettingsFacade;
import com.sollanor.fuport.common.appstate.FuCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DouyinShareHelperTest {

    @Test
    public void theRemoteSwitchClosesTheDouyinEntryEvenWithTheAppInstalled() {
        // Sets FuCore's static context directly instead of calling init.
        FuCore.mContext = RuntimeEnvironment.getApplication();
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = "com.ss.android.ugc.trill";
        // Registers the package with the shadow package manager, so the helper sees the app as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(douyin);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ShareSettingsFacade.DouyinShareSettingsEntity settings = new ShareSettingsFacade.DouyinShareSettingsEntity();
        // The facade singleton keeps this very entity, so the field change below is seen without
        // setting it again.
        ShareSettingsFacade.getInstance().douyinShareSettings = settings;
        assertTrue(DouyinShareHelper.shareToDouyin(activity));

        settings.douyin_show_open = false;
        assertFalse(DouyinShareHelper.shareToDouyin(activity));
    }
}
