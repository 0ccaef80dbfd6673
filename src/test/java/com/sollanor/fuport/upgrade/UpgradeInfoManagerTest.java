/*
 * Writes an upgrade info JSON and a last_update_time straight into the UpgradeInfoManager
 * preferences file, then builds an UpgradeInfoManager for a chosen build version code and checks
 * what it loads. Info for code 560, seen by a build at 554, written now and with force_update 1,
 * is kept and makes the dialog needed. Info written three days earlier, or for a code the build
 * already has, is deleted from the store.
 */
package com.sollanor.fuport.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cached upgrade info that the upgrade screens show from: what is kept and what is dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpgradeInfoManagerTest {

    /**
     * The device and install ids are fixed. buildVersionCode is what the cached real_version_code
     * of 560 is compared with.
     */
    private static UpgradeConfig config(int buildVersionCode) {
        UpgradeConfig config = new UpgradeConfig() {
            @Override
            protected String getDeviceId() {
                return "device";
            }

            @Override
            protected String getInstallId() {
                return "install";
            }
        };
        config.application = RuntimeEnvironment.getApplication();
        config.buildVersionCode = buildVersionCode;
        return config;
    }

    /**
     * Only force_update and the timestamp vary between calls; every other field is the same each
     * time, and updatedAt is stored as last_update_time.
     */
    private static SharedPreferences store(String info, long updatedAt) throws Exception {
        JSONObject obj = new JSONObject()
                .put("tip_version_code", "560").put("tip_version_name", "5.6.0")
                .put("title", "New").put("whats_new", "faster").put("real_version_code", "560")
                .put("real_version_name", "5.6.0").put("download_url", "http://127.0.0.1/a.apk")
                .put("force_update", info).put("md5", "abc");
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = app.getSharedPreferences("UpgradeInfoManager", Context.MODE_PRIVATE);
        // commit writes synchronously, so a manager built right after reads these values.
        sp.edit().putString("info", obj.toString()).putLong("last_update_time", updatedAt).commit();
        return sp;
    }

    @Test
    public void newerCachedInfoIsKeptAndForcesTheDialog() throws Exception {
        // A fresh timestamp, with 560 newer than 554, so neither age nor version drops the info.
        store("1", System.currentTimeMillis());
        UpgradeInfoManager manager = new UpgradeInfoManager(config(554));
        assertTrue(manager.hasUpgradeAvailable());
        assertTrue(manager.isForceUpgrade());
        assertTrue(manager.needShowUpgradeDialog());
        assertEquals("5.6.0", manager.getUpgradeInfo().realVersionName);
    }

    @Test
    public void infoOlderThanTwoDaysOrNotNewerThanTheBuildIsDropped() throws Exception {
        // 3 * 24 * 60 * 60 * 1000 gives 259,200,000 ms, past two days' 172,800,000 ms, so the
        // manager drops the info and deletes the key.
        SharedPreferences sp = store("0", System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L);
        assertNull(new UpgradeInfoManager(config(554)).getUpgradeInfo());
        assertFalse(sp.contains("info"));

        // Rewritten with a fresh time so that only the version check decides the next case.
        store("0", System.currentTimeMillis());
        // 560 is not newer than a build of 560, so an equal version counts as no upgrade and its
        // info is deleted as well.
        UpgradeInfoManager installed = new UpgradeInfoManager(config(560));
        assertFalse(installed.hasUpgradeAvailable());
        assertFalse(sp.contains("info"));
    }
}
