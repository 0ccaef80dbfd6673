/*
 * One case serializes UploadParams into the failed-scene storage reached through StorageManager,
 * runs UploadLogProcessor on the returned id and then expects the row to be gone. Since the check
 * follows start directly, the removal has happened by the time start returns.
 */
package com.sollanor.fuport.setting.log;

import static org.junit.Assert.assertNull;

import android.app.Application;

import com.lm.components.utils.SerializeUtils;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.FailedSceneStorage;
import com.sollanor.fuport.common.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A stored log-upload scene is read back by its id and its record ends when the run does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadLogProcessorTest {

    @Test
    public void aSceneWithoutAFileTokenIsRemovedRatherThanLeftRunning() throws Exception {
        FuCore.init(RuntimeEnvironment.getApplication());
        UploadLogProcessor.UploadParams params = new UploadLogProcessor.UploadParams();
        params.createTime = System.currentTimeMillis();
        params.fileKey = "log-key";
        params.startDay = "20240101";
        params.validDays = "1";
        params.networkType = "mobile";
        FailedSceneStorage storage = StorageManager.getInstance().getFailedSceneStorage();
        // insert returns the row id by which start reads the scene back.
        long id = storage.insert(SerializeUtils.toByteArray(params));

        new UploadLogProcessor().start(id);

        // getById gives null once the processor has removed the row.
        assertNull(storage.getById(id));
    }
}
