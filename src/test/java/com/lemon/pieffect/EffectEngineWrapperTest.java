/*
 * Checks that EffectEngineWrapper.loadEffect stays silent before init. After init, a path that
 * does not exist is reported through the static message handler as an EFFECT_ERROR_MSG whose text
 * names that path.
 */
package com.lemon.pieffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EffectEngineWrapperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsAnEffectPathOnlyOnceInitAndReportsAMissingOne() throws Exception {
        List<String> errors = new ArrayList<>();
        // Keeps only EFFECT_ERROR_MSG texts and answers true for every message type.
        EffectEngineWrapper.MessageHandler handler = (type, a1, a2, msg) -> {
            if (type == EffectEngineWrapper.EFFECT_ERROR_MSG) errors.add(msg);
            return true;
        };
        EffectEngineWrapper.setMessageHandler(handler);
        EffectEngineWrapper engine = new EffectEngineWrapper();
        String missing = new File(tmp.getRoot(), "none").getPath();

        // Before init, even a missing path is expected to leave the engine pointer at 0 and report
        // nothing.
        engine.loadEffect(missing, 0);
        assertEquals(0, engine.getEnginePtr());
        assertTrue(errors.isEmpty());

        engine.init(tmp.newFolder("models").getPath(), null, false);
        // An existing but empty folder loads without error, so only the later missing path adds an
        // entry.
        engine.loadEffect(tmp.newFolder("effect").getPath(), 0);
        assertTrue(errors.isEmpty());
        engine.loadEffect(missing, 0);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).contains(missing));
    }
}
