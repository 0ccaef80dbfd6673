/*
 * Checks EffectTokenManager.tryParseClipboardToken, which looks in the system clipboard for a
 * shared sticker token and keeps the two ids it carries. setUp turns on both the stored share
 * setting and the manager's own flag. The second test shows that the flag at 0 alone stops the
 * read. After a successful read the clip is replaced, so the same token cannot be taken twice.
 */
package com.sollanor.fuport.effect.sharetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectTokenManagerTest {

    private Context context;
    private ClipboardManager clipboard;
    private EffectTokenManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        FuCore.mContext = context;
        SettingsStore.getInstance().setInt("sys_share_effect_token_enable", 1);
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // One shared instance is reached through the Kotlin companion, so setUp sets its flag back
        // to 1 before each test.
        manager = EffectTokenManager.Companion.getINSTANCE();
        manager.setTokenEnabled(1);
    }

    @Test
    public void sharedTokenInClipboardSelectsTheStickerOnce() {
        // The token sits inside other text between two identical delimiter characters. The number
        // pair is split at the hyphen, so 12-345 gives sticker 12 and effect 345.
        clipboard.setPrimaryClip(ClipData.newPlainText("chat",
                "look \uffe5\u8d34\u7eb8ID\u662f12-345\uffe5 here"));

        assertTrue(manager.tryParseClipboardToken(context));
        assertEquals(12L, manager.getStickerId());
        assertEquals(345L, manager.getEffectId());
        // the clip is replaced by the app's own empty one, which is not read again
        assertEquals("from faceu", clipboard.getPrimaryClip().getDescription().getLabel().toString());
        assertFalse(manager.tryParseClipboardToken(context));
    }

    @Test
    public void nothingIsReadWhileTheFeatureIsOffOrTheTextHasNoToken() {
        // A well-formed token is placed first, so the false result below comes from the flag being
        // 0 and not from the text.
        clipboard.setPrimaryClip(ClipData.newPlainText("chat", "\uffe5\u8d34\u7eb8ID\u662f1-2\uffe5"));
        manager.setTokenEnabled(0);
        assertFalse(manager.tryParseClipboardToken(context));

        manager.setTokenEnabled(1);
        // A bare "1-2" without the surrounding marker text is not taken as a token.
        clipboard.setPrimaryClip(ClipData.newPlainText("chat", "sticker 1-2"));
        assertFalse(manager.tryParseClipboardToken(context));
    }
}
