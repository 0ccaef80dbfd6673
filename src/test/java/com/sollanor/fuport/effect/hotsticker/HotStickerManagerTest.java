/*
 * Writes hot sticker JSON into the prefs, reloads it and hands it to the manager, checking
 * isEnable: true for a complete entry, false when icon_url is empty, and false when the stored
 * text is not JSON.
 */
package com.sollanor.fuport.effect.hotsticker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sollanor.fuport.common.appstate.FuCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HotStickerManagerTest {

    @Test
    public void storedHotStickerShowsOnlyWhenEnabledAndComplete() {
        FuCore.mContext = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so loadHotSticker reads the new value.
        EffectPrefs.INSTANCE.getSp().edit().putString("key_hot_first_sticker",
                "{\"enable\":true,\"report_name\":\"hot\",\"icon_url\":\"http://127.0.0.1/i.png\",\"deeplink\":\"faceu://main/camera\"}").commit();
        HotStickerManager.INSTANCE.setHotSticker(EffectPrefs.INSTANCE.loadHotSticker());
        assertTrue(HotStickerManager.INSTANCE.isEnable());

        EffectPrefs.INSTANCE.getSp().edit().putString("key_hot_first_sticker",
                "{\"enable\":true,\"report_name\":\"hot\",\"icon_url\":\"\",\"deeplink\":\"faceu://main/camera\"}").commit();
        HotStickerManager.INSTANCE.setHotSticker(EffectPrefs.INSTANCE.loadHotSticker());
        assertFalse(HotStickerManager.INSTANCE.isEnable());

        // Unparsable text must leave the manager disabled rather than throw.
        EffectPrefs.INSTANCE.getSp().edit().putString("key_hot_first_sticker", "not json").commit();
        HotStickerManager.INSTANCE.setHotSticker(EffectPrefs.INSTANCE.loadHotSticker());
        assertFalse(HotStickerManager.INSTANCE.isEnable());
    }
}
