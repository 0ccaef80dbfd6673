/*
 * Starts the app through AppStart against an edited copy of the server data, so start-up meets
 * both a forced and a normal upgrade. announce must run before startApp. A LifecycleReporter added
 * to ReportBroadcaster records every reported event name, because the upgrade manager's download
 * is seen only through those events. The test follows the main activity to each prompt in turn,
 * registers a resolver so the install intent has a target, taps update and waits for that intent.
 * It then waits for the manager's failure event and checks that nothing was kept under
 * files/upgrade.
 */
package com.sollanor.fuport.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.upgrade.force.ForceUpgradeActivity;
import com.sollanor.fuport.upgrade.normal.NormalUpgradeActivity;
import com.lm.components.report.LifecycleReporter;
import com.lm.components.report.ReportBroadcaster;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Upgrades from the global config at start: a forced one (checkconfig's update) and a normal one
 * (the upgrade section, a newer version) show their prompts; the normal one downloads its apk
 * through the app's downloader and installs it only when the apk's MD5 is the announced one.
 */
@Config(instrumentedPackages = {"com.sollanor.fuport.upgrade.UpgradePromptTest"})
public class UpgradePromptTest extends AppStart {

    // These bytes are served as the apk, and their MD5 is the one the upgrade section announces.
    private static final byte[] APK = "the new version's apk".getBytes(StandardCharsets.UTF_8);

    /**
     * Serves a copy of the stand-in's data: its global config announces a forced upgrade and version
     * 6.0.0 with the apk's MD5; the upgrade manager's own info announces version 6.0.0 too, with another MD5.
     */
    private void announce() throws Exception {
        // Edits a copy so the original data stays as it was; serverData is pointed at the copy
        // only at the end.
        Path data = Files.createTempDirectory("appserver");
        // Files.walk visits a directory before its entries, so each parent folder exists before
        // its files are copied into it.
        try (Stream<Path> files = Files.walk(serverData.toPath())) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(serverData.toPath().relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to);
                }
            }
        }
        // The same URL, with its {server} token kept as written, goes into both the global config
        // and the manager's info.
        String apkUrl = "{server}/upgrade/faceu_6.0.0.apk";
        Path configFile = data.resolve("faceu/v3/globalconfig.json");
        JSONObject config = new JSONObject(new String(Files.readAllBytes(configFile), StandardCharsets.UTF_8));
        JSONObject sections = config.getJSONObject("data").getJSONObject("config_map");
        // These checkconfig values are what yield the forced prompt that the test follows first.
        JSONObject check = sections.getJSONObject("checkconfig").getJSONObject("cd");
        check.getJSONObject("server").put("isnew", "1");
        check.getJSONObject("update").put("power", "1").put("downloadurl", apkUrl);
        // This section's title and content are asserted on the normal prompt later, and its md5apk
        // is the MD5 of APK.
        sections.getJSONObject("upgrade").getJSONObject("cd").put("version", "6.0.0").put("title", "New look")
                .put("content", "Faster camera").put("downloadurl", apkUrl).put("md5apk", md5(APK));
        Files.write(configFile, config.toString().getBytes(StandardCharsets.UTF_8));
        // Same version and URL as the config, but the MD5 of other bytes, so the manager's
        // download of APK cannot match.
        JSONObject info = new JSONObject().put("tip_version_code", "6000").put("tip_version_name", "6.0.0")
                .put("title", "New look").put("whats_new", "Faster camera").put("real_version_code", "6000")
                .put("real_version_name", "6.0.0").put("download_url", apkUrl).put("force_update", "1")
                .put("md5", md5("another apk".getBytes(StandardCharsets.UTF_8)));
        // Wrapped as a response with a message and a data object holding the info.
        Files.write(data.resolve("upgrade/info.json"),
                new JSONObject().put("message", "success").put("data", info).toString().getBytes(StandardCharsets.UTF_8));
        // Requests drop the .json suffix, so this file answers the apk URL.
        Files.write(data.resolve("upgrade/faceu_6.0.0.apk.json"), APK);
        // Pointed at the copy last, so the app started afterwards is served the edited data.
        serverData = data.toFile();
    }

    // Lower-case hex, two digits per byte, 32 characters for an MD5.
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void upgradesFromTheGlobalConfigShowTheirPromptsAndOnlyAnApkWithTheAnnouncedMd5IsKept() throws Exception {
        announce();
        // A thread-safe list, since the reporter adds names while await reads them from the test
        // thread.
        List<String> events = new CopyOnWriteArrayList<>();
        // Only the reportParams and reportJson overloads record the event name; the lifecycle
        // callbacks and reportEvent ignore theirs.
        ReportBroadcaster.INSTANCE.getReporters().add(new LifecycleReporter() {
            public void onActivityCreate(Context context) { }
            public void onPause(Context context) { }
            public void onResume(Context context) { }
            public void reportParams(String name, HashMap<String, Object> params) { events.add(name); }
            public void reportParams(String name, Map<String, String> params) { events.add(name); }
            public void reportJson(String name, JSONObject json) { events.add(name); }
            public void reportEvent(Context context, String category, String tag, String label, Long value, Long extValue, JSONObject extJson) { }
        });
        // The reporter is added before start, so events raised during start-up are caught.
        MainActivity main = startApp();

        // The forced prompt comes first; follow is called again on the same main activity to reach
        // the next one.
        Activity forced = follow(main);
        assertTrue(forced instanceof ForceUpgradeActivity);
        assertNotNull(find(forced, "btn_positive"));
        shot(forced, "upgrade_forced");
        // the rest of the global config is stored after the forced prompt
        assertEquals("https://m.appsite.example/feedback", SettingsStore.CameraPrefs.INSTANCE.getString(21011));

        Activity prompt = follow(main);
        // The prompt is passed as the failure message, so a wrong activity is named in the report.
        assertTrue(String.valueOf(prompt), prompt instanceof NormalUpgradeActivity);
        assertEquals("New look", ((TextView) find(prompt, "tv_update_title")).getText().toString());
        assertEquals("Faster camera", ((TextView) find(prompt, "tv_update_content")).getText().toString());
        shot(prompt, "upgrade_normal");
        // the device's package installer takes the apk
        File apk = new File(Constants.UPGRADE_DIR, "faceu_6.0.0.apk");
        // Registered for a VIEW intent on the apk's content uri with an empty type, so the install
        // intent the app builds can resolve to an activity.
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new ActivityInfo();
        installer.activityInfo.packageName = "com.android.packageinstaller";
        installer.activityInfo.name = "com.android.packageinstaller.InstallStart";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(app(), "com.elrivik.sweetface.provider", apk), ""), installer);
        // Starts the download of the normal upgrade's apk.
        tap(find(prompt, "btn_update_sure"));
        // downloaded through the app's downloader; its MD5 is the announced one, so it is installed
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // The prompt is finishing once the installer has been started.
        assertTrue(prompt.isFinishing());
        // getNextStartedActivity takes the intent that peekNextStartedActivity only looked at.
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().toString().endsWith("faceu_6.0.0.apk"));
        // This apk lives in Constants.UPGRADE_DIR, apart from the files/upgrade folder checked
        // below.
        assertTrue(apk.isFile());

        // the upgrade manager, set up at start, downloads the version it is told of on a resume; that apk's MD5 is not the announced one
        await(() -> events.contains("upgrade_downloadapk_fail"));
        // A start event without a success event shows the download ran and was rejected, not that
        // it never began.
        assertTrue(events.contains("upgrade_downloadapk_start"));
        assertFalse(events.contains("upgrade_downloadapk_success"));
        // The rejected apk leaves nothing under files/upgrade.
        assertFalse(new File(app().getFilesDir(), "upgrade/faceu_6.0.0.apk").exists());
    }
}
