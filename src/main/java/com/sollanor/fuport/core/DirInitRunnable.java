/*
 * Runs a fixed start-up sequence: it initialises device info, makes sure each app directory
 * exists, and then builds DebugSettings with the Application.
 */
package com.sollanor.fuport.core;

import android.app.Application;

import com.sollanor.fuport.compatibility.SvrDeviceInfo;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.debug.DebugSettings;
import com.lm.components.utils.DirUtils;

final class DirInitRunnable implements Runnable {
	final Application application;

	DirInitRunnable(Application application) {
		this.application = application;
	}

	@Override
	public final void run() {
		// The byte overload is the only constructor reachable here because the one-argument
		// constructor is private; the wrapped Application is what DebugSettings receives at the
		// end.
		AppInitializer app = new AppInitializer(application, (byte) 0);

		SvrDeviceInfo.init(false);

        DirUtils.ensureDirectory(Constants.APP_DIR, true);
        //确保目录存在，如果不存在则创建
        DirUtils.ensureDirectory(Constants.TMP_DIR, false);
        DirUtils.ensureDirectory(Constants.DOWNLOAD_DIR, false);
        DirUtils.ensureDirectory(Constants.APP_ROOT_DIR, false);
        DirUtils.ensureDirectory(Constants.CRASH_DIR, false);
        DirUtils.ensureDirectory(Constants.DUMP_DIR, false);
        DirUtils.ensureDirectory(Constants.VOLATILE_CACHE_DIR, false);
        DirUtils.ensureDirectory(Constants.DOWNLOAD_TEMP_DIR, false);
        DirUtils.ensureDirectory(Constants.SPREAD_DIR, false);
        DirUtils.ensureDirectory(Constants.AUDIO_DIR, false);
        DirUtils.ensureDirectory(Constants.RES_UNLIMIT_DIR, false);
        DirUtils.ensureDirectory(Constants.ONEOFF_LIMIT_DIR, false);
        DirUtils.ensureDirectory(Constants.COMMON_LIMIT_DIR, false);
        DirUtils.ensureDirectory(Constants.THUMB_PHOTO_DIR, false);
        DirUtils.ensureDirectory(Constants.FILTER_DIR, false);
        DirUtils.ensureDirectory(Constants.GRID_CACHE_DIR, false);
        DirUtils.ensureDirectory(Constants.FS_RES_DIR, false);

		// The DebugSettings instance is not kept, and it is built only after every directory above
		// has been ensured.
		new DebugSettings(app.mApplication);
	}
}
