// Stand-in for the native effect engine (amazing_engine / AmazingEffect), which is not rebuilt.
// It keeps each engine's state in Java so EffectEngineWrapper runs under Robolectric: it loads
// effect folders, plays the sound files an effect folder holds through the IAudioEngine given to
// Init, reports a missing effect the way the native side does (postMessageFromNative) and draws
// nothing.
package com.lemon.pieffect;

import com.lemon.pi.IAudioEngine;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class EffectEngineJNI {

    private static final class Engine {
        IAudioEngine audioEngine;
        boolean audioEnabled = true;
        final Map<String, Integer> effects = new LinkedHashMap<>();
        final Map<String, Integer> sounds = new HashMap<>();
    }

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Engine> engines = new HashMap<>();

    private EffectEngineJNI() {
    }

    private static synchronized Engine engine(long ptr) {
        return engines.get(ptr);
    }

    static synchronized long CreateEffectEngine() {
        long ptr = nextHandle.getAndIncrement();
        engines.put(ptr, new Engine());
        return ptr;
    }

    static synchronized void DeleteEffectEngine(long ptr) {
        engines.remove(ptr);
    }

    /**
     * modelsDir and videoTrigger are ignored in this stub, and only the audio engine is kept and
     * started.
     */
    static void Init(long ptr, String modelsDir, IAudioEngine audioEngine, boolean videoTrigger) {
        Engine e = engine(ptr);
        if (e != null) {
            e.audioEngine = audioEngine;
            if (audioEngine != null) {
                audioEngine.start();
            }
        }
    }

    static void Deinit(long ptr) {
        Engine e = engine(ptr);
        if (e == null) {
            return;
        }
        for (String path : e.effects.keySet().toArray(new String[0])) {
            UnloadEffect(ptr, path);
        }
        if (e.audioEngine != null) {
            e.audioEngine.stop();
        }
    }

    /** Loads the effect folder at path; its .mp3/.wav/.aac files play in a loop while it is on. */
    public static void LoadEffect(long ptr, String path, int flags) {
        // flags is ignored in this stub.
        Engine e = engine(ptr);
        if (e == null) {
            return;
        }
        File dir = path == null ? null : new File(path);
        if (dir == null || !dir.isDirectory()) {
            postMessage(EffectEngineWrapper.EFFECT_ERROR_MSG, ptr, 0, "effect not found: " + path);
            return;
        }
        e.effects.put(path, 0);
        File[] files = dir.listFiles();
        if (files == null || e.audioEngine == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (name.endsWith(".mp3") || name.endsWith(".wav") || name.endsWith(".aac")) {
                int id = e.audioEngine.createAudioId(f.getAbsolutePath());
                e.sounds.put(path + "|" + f.getName(), id);
                e.audioEngine.setLoop(id, true);
                if (e.audioEnabled) {
                    e.audioEngine.play(id, 0f);
                }
            }
        }
    }

    public static void UnloadEffect(long ptr, String path) {
        Engine e = engine(ptr);
        if (e == null || e.effects.remove(path) == null) {
            return;
        }
        for (String key : e.sounds.keySet().toArray(new String[0])) {
            if (key.startsWith(path + "|")) {
                int id = e.sounds.remove(key);
                e.audioEngine.stop(id);
                e.audioEngine.destroyAudioId(id);
            }
        }
    }

    static void SetEffectEnabled(long ptr, String path, boolean enabled) {
        Engine e = engine(ptr);
        if (e == null || e.audioEngine == null) {
            return;
        }
        for (Map.Entry<String, Integer> s : e.sounds.entrySet()) {
            if (s.getKey().startsWith(path + "|")) {
                if (enabled) {
                    e.audioEngine.resume(s.getValue());
                } else {
                    e.audioEngine.pause(s.getValue());
                }
            }
        }
    }

    /**
     * The order is stored, but nothing in this stub reads it.
     */
    static void SetEffectOrder(long ptr, String path, int order) {
        Engine e = engine(ptr);
        if (e != null && e.effects.containsKey(path)) {
            e.effects.put(path, order);
        }
    }

    static void Pause(long ptr) {
        Engine e = engine(ptr);
        if (e != null && e.audioEngine != null) {
            e.audioEngine.autoPause();
        }
    }

    static void Resume(long ptr) {
        Engine e = engine(ptr);
        if (e != null && e.audioEngine != null) {
            e.audioEngine.autoResume();
        }
    }

    static void SetAudioEnabled(long ptr, boolean audioEnabled) {
        Engine e = engine(ptr);
        if (e != null) {
            e.audioEnabled = audioEnabled;
        }
    }

    /** Calls the wrapper's callback the way the native side does, through reflection. */
    private static void postMessage(long type, long arg1, long arg2, String msg) {
        try {
            Method m = EffectEngineWrapper.class.getDeclaredMethod("postMessageFromNative",
                    long.class, long.class, long.class, String.class);
            m.setAccessible(true);
            m.invoke(null, type, arg1, arg2, msg);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    static void Load(long ptr) { }
    static void Unload(long ptr) { }
    static void RegisterExternalEngine(long ptr, long externalPtr) { }
    static void DestroyExternalEngine(long ptr, long externalPtr) { }
    static void DestroyExternalEngines(long ptr) { }
    static void SetCVBitmap(long ptr, ByteBuffer data, int width, int height) { }
    static void SetCVResult(long ptr, long addr0, long addr1, int len, int algoId, int cvResult, float cvScale) { }
    static void DrawFrame(long ptr, int texture, float[] texMatrix, double time, int width, int height, int rotation) { }
    static void SetFaceDeformationDegree(long ptr, String name, float value) { }
    static void SetFilterEnabled(long ptr, String name, boolean enabled) { }
    static void SetDeviceOrientation(long ptr, int orientation) { }
    static void SetClientState(long ptr, String state) { }
    static void SetFrontCamera(long ptr, boolean frontCamera) { }
    static void SetDuringRecording(long ptr, boolean duringRecording) { }
    static void SetIsVideoPicFromAlbum(long ptr, boolean isVideoMode) { }
    static void SetIsVideoDialog(long ptr, boolean isShow) { }
    static void EnterNewRenderView(long ptr) { }
    static void QuitVideoEditMode(long ptr) { }
    static void GamePlayResumeFromBackground(long ptr) { }
    static void RestartSticker(long ptr) { }
    static void SetPercentage(long ptr, String name, float value) { }
    static void OnTouchIcon(long ptr) { }
    static void OnMultiTouch(long ptr, int pointCnt, int[] pointIds, int[] pointStates, float[] x, float[] y,
                             float[] pressure, float[] size, long downTime) { }
    static void SetStickerRect(long ptr, float x, float y, float w, float h) { }
    static void SetScreenSize(long ptr, float width, float height) { }
    static void SetLocation(long ptr, String location) { }
    static void SetTextEditorContent(long ptr, String content) { }
    static void SetMaleMakeupEnabled(boolean enabled) { }
    static void SoundTouchInit(int sampleRate, int channel) { }
    /**
     * Returns the same samples unchanged, and no processing happens here.
     */
    static short[] ProcessPCM(short[] data) { return data; }
    static void CalDecibelWithPCMData(long ptr, short[] data) { }
}
