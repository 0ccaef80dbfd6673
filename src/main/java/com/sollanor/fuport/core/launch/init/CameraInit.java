/*
 * Connects the camera base library to the app at startup. It sets the library's application
 * context, installs two log backends and routes reported throwables to a stack monitor. It then
 * copies device-compat camera config into global flags and installs suppliers that read camera
 * settings each time they are queried. Finally it selects lighter vision-library modes on devices
 * that are not high end. FuCore.instance must already exist when this runs, because it is
 * dereferenced without a check.
 */
package com.sollanor.fuport.core.launch.init;

import android.content.Context;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.compatibility.SvrDeviceInfo;
import com.bytedance.article.common.monitor.stack.StackMonitor;
import com.lm.camerabase.common.Supplier;
import com.lm.camerabase.config.AppContext;
import com.lm.camerabase.config.GlobalFlags;
import com.lm.camerabase.utils.Logger;
import com.lm.camerabase.utils.LogBackend;
import com.lm.camerabase.utils.RemoteLog;
import com.lm.camerabase.utils.ThrowableLogger;
import com.sollanor.fuport.common.appstate.FuCore;
import com.lm.cvlib.CvlibConfig;

public class CameraInit extends ModuleInit {
    @Override
    protected void onInit(Context context) {
        // Only the application context is stored, so no activity context is held by the static
        // field.
        AppContext.mContext = context.getApplicationContext();
        // This logger passes format arguments through unformatted for Logger to handle.
        Logger.logger = new LogBackend() {
            @Override
            public void d(String tag, String msg, Object... objects) {
                com.lemon.faceu.sdk.utils.Logger.debug(tag, msg, objects);
            }

            @Override
            public void i(String tag, String msg, Object... objects) {
                com.lemon.faceu.sdk.utils.Logger.info(tag, msg, objects);
            }

            @Override
            public void w(String tag, String msg, Object... objects) {
                com.lemon.faceu.sdk.utils.Logger.warn(tag, msg, objects);
            }

            @Override
            public void e(String tag, String msg, Object... objects) {
                com.lemon.faceu.sdk.utils.Logger.error(tag, msg, objects);
            }

            @Override
            public void e(String tag, String msg, Throwable throwable) {
                com.lemon.faceu.sdk.utils.Logger.error(tag, msg, throwable);
            }
        };

        // This backend calls String.format eagerly on every call, so msg must be a valid format
        // string for its arguments. For example, ("%d items", 3) logs "3 items", while a "%d" with
        // no argument throws a format exception.
        LogBackend loggle = new LogBackend() {
            @Override
            public void d(String tag, String msg, Object... objects) {
                com.lemon.faceu.sdk.utils.Logger.debug(tag, String.format(msg, objects));
            }

            @Override
            public void i(String tag, String msg, Object... objects) {
                com.lemon.faceu.sdk.utils.Logger.info(tag, String.format(msg, objects));
            }

            @Override
            public void w(String tag, String msg, Object... objects) {
                com.lemon.faceu.sdk.utils.Logger.warn(tag, String.format(msg, objects));
            }

            @Override
            public void e(String tag, String msg, Object... objects) {
                com.lemon.faceu.sdk.utils.Logger.error(tag, String.format(msg, objects));
            }

            @Override
            public void e(String tag, String msg, Throwable throwable) {
                // The throwable overload is passed through unformatted, the same as in the first
                // backend.
                com.lemon.faceu.sdk.utils.Logger.error(tag, msg, throwable);
            }
        };
        // Throwables reported as warnings by the camera library are sent to
        // StackMonitor.ensureNotReachHere.
        ThrowableLogger throwableLogger = new ThrowableLogger() {
            @Override
            public void w(Throwable throwable) {
                StackMonitor.ensureNotReachHere(throwable);
            }
        };
        // RemoteLog gets the formatting backend, while Logger.logger above gets the pass-through
        // one.
        RemoteLog.logger = loggle;
        RemoteLog.throwableLogger = throwableLogger;


        // Device Compat
        GlobalFlags.cameraReady = SvrDeviceInfo.cameraConfig.forcePortrait;
        // These assignments read the config once, at this moment. Unlike the suppliers below, they
        // are not re-evaluated later.
        GlobalFlags.autoEnabled = SvrDeviceInfo.cameraConfig.forbidPboReader;
        GlobalFlags.debugMode = SvrDeviceInfo.cameraConfig.useSurfaceTexturePreview;
        GlobalFlags.testMode = SvrDeviceInfo.cameraConfig.supportCameraV2;

        // Each get() queries CameraPrefs again, so a setting changed after init takes effect on
        // the next call. The default of 1 makes the flag true when the key is unset, and any value
        // other than exactly 1 gives false.
        GlobalFlags.autoSupplier = new Supplier.BooleanSupplier() {
            @Override
            public Boolean get() {
                return SettingsStore.CameraPrefs.INSTANCE.getInt("sys_enable_mtk_zsd_config", 1) == 1;
            }
        };
        // Returns null when the key has never been stored.
        GlobalFlags.nullSupplier = new Supplier.StringSupplier() {
            @Override
            public String get() {
                return SettingsStore.CameraPrefs.INSTANCE.getString("sys_unsupported_zsd_mtk_platforms", null);
            }
        };

        // Same pattern as above: defaults to enabled, and only a stored 1 counts as true.
        AppContext.settings.previewBufferOpt = new Supplier.BooleanSupplier() {
            @Override
            public Boolean get() {
                return SettingsStore.CameraPrefs.INSTANCE.getInt("sys_preview_buffer_opt", 1) == 1;
            }
        };


        // Always answers false, whatever the settings hold.
        AppContext.settings.disabledSupplier = new Supplier.BooleanSupplier() {
            @Override
            public Boolean get() {
                return Boolean.FALSE;
            }
        };


        // A stored 0 (or any value other than 1) turns this off; when the key is absent it
        // defaults to on.
        AppContext.settings.tjCompressV2 = new Supplier.BooleanSupplier() {
            @Override
            public Boolean get() {
                return SettingsStore.CameraPrefs.INSTANCE.getInt("sys_enable_tj_compress_v2", 1) == 1;
            }
        };
        // Both flags are the inverse of isHighEnd(). A high-end device gets false for both, and
        // any other device gets true.
        CvlibConfig.useFastFaceMode = !FuCore.instance.isHighEnd();
        CvlibConfig.useSmallMatting = !FuCore.instance.isHighEnd();
    }
}
