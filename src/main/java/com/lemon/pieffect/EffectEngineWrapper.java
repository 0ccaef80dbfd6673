/*
 * Wraps one native effect engine per instance and forwards most calls to EffectEngineJNI along
 * with the engine pointer. Static listener fields receive tips, messages, touches, record commands
 * and white-balance changes through the private post...FromNative methods. Orientation, camera
 * facing, screen size, sticker rect and client state are cached in fields under the instance lock,
 * so values set before init are replayed by initState once Init has run. Most instance methods do
 * nothing while the pointer is 0, but init and the external-engine methods create the engine on
 * demand. The audio helpers choose their native PCM calls from bit flags.
 */
package com.lemon.pieffect;

import com.lemon.pi.IAudioEngine;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class EffectEngineWrapper {
	/**
	 * Bit flags tested by renderSoundData; a mask can combine them, so 0x03 selects both decibel
	 * measurement and morphing.
	 */
	private static final int AudioProcess_Morph = 0x01;
	private static final int AudioPorcess_Decibel = 0x02;

	public static int Orientation_0 = 0;
	public static int Orientation_90 = 90;
	public static int Orientation_180 = 180;
	public static int Orientation_270 = 270;
	
	public static int EventType_ACTION_DOWN = 0;
    public static int EventType_ACTION_MOVE = 1;
    public static int EventType_ACTION_UP = 2;
    public static int EventType_NONE = 3;
	
	public static long EFFECT_ERROR_MSG = 1;
	public static long EFFECT_EVENT_TRACKING_MSG = 2;
	
	/**
	 * Native engine handle, where 0 means no engine has been created yet. It is assigned only in
	 * createEffectEngine and reset to 0 only in finalize.
	 */
	private long mEnginePtr = 0;
	/**
	 * Cached engine state that initState replays. The defaults describe a 720x1280 screen, a
	 * sticker rect covering that whole screen, the front camera, orientation 0 and the "preview"
	 * state.
	 */
	private int mDeviceOrientation = Orientation_0;
	private boolean mFrontCamera = true;
	private float mScreenWidth = 720;
    private float mScreenHeight = 1280;
    private float mStickerRectX = 0;
    private float mStickerRectY = 0;
    private float mStickerRectW = 720;
    private float mStickerRectH = 1280;
    private String mStateName = "preview";

	/**
	 * Static flags shared by every instance. mLibLoaded becomes true on the first init of any
	 * wrapper. After that, setMaleMakeupEnabled sends its value to native code at once; before
	 * that, the value is only stored.
	 */
	private static boolean mLibLoaded = false;
	private static boolean mMaleMakeupEnabled = false;

	/**
	 * The handler's return value goes back as the result of postMessageFromNative, which is false
	 * when no handler is reachable.
	 */
	public interface MessageHandler {
		boolean onMessage(long msgType, long arg1, long arg2, String msg);
	}
	/**
	 * Held weakly, so registering does not keep the handler alive; the caller must keep its own
	 * strong reference or messages stop arriving.
	 */
	private static WeakReference<MessageHandler> mMsgHandler;

	public interface OnShowTipsListener {
		void onShowTips(String tips, float time);
		void onTipsCommand(String command, String data);
	}

	private static WeakReference<OnShowTipsListener> mOnShowTipsListener;

	public interface OnTouchCommandListener {
		void onClick(float x, float y);
	}

	/**
	 * Unlike the tips, message and white-balance listeners, this listener and the record listener
	 * are held strongly until they are replaced.
	 */
	private static OnTouchCommandListener mOnTouchCommandListener;

	public interface OnRecordCommandListener {
		void onStartRecordCommand();
		void onEndRecordCommand();
		void onPauseRecordCommand();
		void onResumeRecordCommand();
		void onStopRecordCommand();
	}

	private static OnRecordCommandListener mOnRecordCommandListener;

	public interface OnFixWhiteBalanceListener {
		void OnFixWhiteBalance(boolean fix, String stickerName);
	}
	private static WeakReference<OnFixWhiteBalanceListener> mOnFixWhiteBalanceListener;


	public EffectEngineWrapper() {

	}

	/**
	 * Frees the native engine when the wrapper is garbage-collected. deinit does not delete the
	 * engine, so this is the only place the handle is released.
	 */
	@Override
	protected void finalize() throws Throwable{
		super.finalize();

		if (mEnginePtr != 0){
			EffectEngineJNI.DeleteEffectEngine(mEnginePtr);
			mEnginePtr = 0;
		}
	}

	/**
	 * The pointer is checked again inside the lock, so two threads that both saw 0 still create
	 * only one engine.
	 */
	private void createEffectEngine() {
		synchronized (this) {
			if (mEnginePtr == 0) {
				mEnginePtr = EffectEngineJNI.CreateEffectEngine();
			}
		}
	}

	/**
	 * A zero external pointer is ignored. Otherwise this wrapper's own engine is created first if
	 * needed, so external engines can be registered before init.
	 */
	public void registerExternalEngine (long externalEnginePtr) {
		if (externalEnginePtr == 0) {
			return;
		}
		if (mEnginePtr == 0) {
			createEffectEngine();
		}
		EffectEngineJNI.RegisterExternalEngine (mEnginePtr, externalEnginePtr);
	}

	public void destroyExternalEngine(long externalEnginePtr) {
		if (externalEnginePtr == 0) {
			return;
		}
		if (mEnginePtr == 0) {
			createEffectEngine();
		}
		EffectEngineJNI.DestroyExternalEngine (mEnginePtr, externalEnginePtr);
	}

	public void destroyExternalEngines() {
		if (mEnginePtr == 0) {
			createEffectEngine();
		}
		EffectEngineJNI.DestroyExternalEngines (mEnginePtr);
	}

	/**
	 * Order matters here: create the engine, push the stored male-makeup flag on the first init of
	 * any instance, run native Init, and only then replay the cached state with initState.
	 */
	public void init(String modelsDir, IAudioEngine audioEngine, boolean videoTrigger) {
		if (mEnginePtr == 0) {
			createEffectEngine();
		}

		if (!mLibLoaded) {
			mLibLoaded = true;
			synchronized (EffectEngineWrapper.class) {
				EffectEngineJNI.SetMaleMakeupEnabled(mMaleMakeupEnabled);
			}
		}
		EffectEngineJNI.Init(mEnginePtr, modelsDir, audioEngine, videoTrigger);
		initState();
	}

	/**
	 * Reads the cached fields under the same lock the setters use, so every value sent here is a
	 * complete one; for example, all four rect values come from a single setStickerRect call.
	 */
	private void initState() {
		synchronized (this) {
			EffectEngineJNI.SetDeviceOrientation(mEnginePtr, mDeviceOrientation);
			EffectEngineJNI.SetFrontCamera(mEnginePtr, mFrontCamera);
			EffectEngineJNI.SetScreenSize(mEnginePtr, mScreenWidth, mScreenHeight);
			EffectEngineJNI.SetStickerRect(mEnginePtr, mStickerRectX, mStickerRectY, mStickerRectW, mStickerRectH);
			EffectEngineJNI.SetClientState(mEnginePtr, mStateName);
		}
	}

	public long getEnginePtr() {
		return mEnginePtr;
	}
	
	/**
	 * mEnginePtr stays set after deinit, so later calls still reach the native engine instead of
	 * returning early.
	 */
	public void deinit(){
		if (mEnginePtr == 0) {
			return;
		}
		EffectEngineJNI.Deinit(mEnginePtr);
	}

	public void pause() {
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.Pause(mEnginePtr);
	}

	public void resume() {
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.Resume(mEnginePtr);
	}

	public void load() {
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.Load(mEnginePtr);
	}

	public void unload() {
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.Unload(mEnginePtr);
	}

	/**
	 * unloadEffect, setEffectEnabled and setEffectOrder take the same path argument to refer to
	 * the effect.
	 */
	public void loadEffect(String path, int flags) {
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.LoadEffect(mEnginePtr, path, flags);
	}

	public void unloadEffect(String path) {
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.UnloadEffect(mEnginePtr, path);
	}

	public void setEffectEnabled(String path, boolean enabled){
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.SetEffectEnabled(mEnginePtr, path, enabled);
	}

	public void setEffectOrder(String path, int order){
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.SetEffectOrder(mEnginePtr, path, order);
	}

	public void setCVBitmap(ByteBuffer data, int width, int height){
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.SetCVBitmap(mEnginePtr, data, width, height);
	}

	/**
	 * Single-buffer form: passes 0 as the second address to the shared native SetCVResult call.
	 */
	public void setCVResult(long addr, int len, int algoId, int cvResult, float cvScale){
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.SetCVResult(mEnginePtr, addr, 0, len, algoId, cvResult, cvScale);
	}

	public void setCVResult(long addr0, long addr1, int len, int algoId, int cvResult, float cvScale){
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.SetCVResult(mEnginePtr, addr0, addr1, len, algoId, cvResult, cvScale);
	}

	/**
	 * Passes a null texture matrix; use the other overload to supply one.
	 */
	public void drawFrame(int texture, double time, int width, int height, int rotation){
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.DrawFrame(mEnginePtr, texture, null, time, width, height, rotation);

	}

	public void drawFrame(int texture, float[] texMatrix, double time, int width, int height, int rotation){
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.DrawFrame(mEnginePtr, texture, texMatrix, time, width, height, rotation);

	}

	public void setFaceDeformationDegree(String name, float value) {
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.SetFaceDeformationDegree(mEnginePtr, name, value);
	}

	public void setFilterEnabled(String name, boolean enabled) {
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.SetFilterEnabled(mEnginePtr, name, enabled);
	}
	
	/**
	 * The value is cached first so it survives until initState even if the engine does not exist
	 * yet; it is forwarded immediately only when the engine is present.
	 */
	public void setDeviceOrientation(int orientation) {
		synchronized (this) {
			mDeviceOrientation = orientation;
		}
		if (mEnginePtr == 0) {
			return;
		}
		
	    EffectEngineJNI.SetDeviceOrientation(mEnginePtr, orientation);
	}

	public void setAudioEnabled(boolean audioEnabled) {
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.SetAudioEnabled(mEnginePtr, audioEnabled);
	}

	public void setClientState(String state) {
		synchronized (this) {
			mStateName = state;
		}
		if (mEnginePtr == 0) {
			return;
		}
		EffectEngineJNI.SetClientState(mEnginePtr, state);
	}

	/**
	 * Replaces any earlier listener. Passing null yields a reference whose get() returns null, so
	 * later tips are dropped.
	 */
	public static void setOnShowTipsListener(OnShowTipsListener listener) {
		mOnShowTipsListener = new WeakReference<OnShowTipsListener>(listener);
	}

	/**
	 * Delivers the tip only if a listener was registered and has not been collected; otherwise the
	 * tip is silently dropped.
	 */
	private static void postTipsFromNative(String tips, float time) {
		OnShowTipsListener listener = null;
		if (mOnShowTipsListener != null) {
			listener = mOnShowTipsListener.get();
		}
		if (listener != null) {
			listener.onShowTips(tips, time);
		}
	}

	private static void postTipsCommandFromNative(String command, String data) {
		OnShowTipsListener listener = null;
		if (mOnShowTipsListener != null) {
			listener = mOnShowTipsListener.get();
		}
		if (listener != null) {
			listener.onTipsCommand(command, data);
		}
	}

	public static void setMessageHandler(MessageHandler msgHandler) {
		mMsgHandler = new WeakReference<MessageHandler>(msgHandler);
	}

	/**
	 * Returns the handler's answer, or false when no handler was set or the handler has been
	 * collected.
	 */
	private static boolean postMessageFromNative(long msgType, long ext1, long ext2, String msg) {
		boolean result = false;
		MessageHandler handler = null;
		if (mMsgHandler != null) {
			handler = mMsgHandler.get();
		}

		if (handler != null) {
			result = handler.onMessage(msgType, ext1, ext2, msg);
		}
		return result;
	}

	public static void setOnTouchCommondListener(OnTouchCommandListener listener) {
		mOnTouchCommandListener = listener;
	}

	private static void postTouchCommandFromNative(float x, float y) {
		if (mOnTouchCommandListener != null) {
			mOnTouchCommandListener.onClick(x, y);
		}
	}

	public static void setOnRecordCommondListener(OnRecordCommandListener listener) {
		mOnRecordCommandListener = listener;
	}

	/**
	 * Maps command codes 0 start, 1 end, 2 stop, 3 pause and 4 resume; any other code is ignored.
	 * Stop is code 2 even though it is declared last in the interface.
	 */
	private static void postRecordCommandFromNative(int command) {
		if (mOnRecordCommandListener == null) {
			return;
		}

		switch (command) {
			case 0:
				mOnRecordCommandListener.onStartRecordCommand();
				break;
			case 1 :
				mOnRecordCommandListener.onEndRecordCommand();
				break;
			case 2 :
				mOnRecordCommandListener.onStopRecordCommand();
				break;
			case 3:
				mOnRecordCommandListener.onPauseRecordCommand();
				break;
			case 4 :
				mOnRecordCommandListener.onResumeRecordCommand();
				break;
		}
	}

	public static void setOnFixWhiteBalanceListener(OnFixWhiteBalanceListener listener) {
		mOnFixWhiteBalanceListener = new WeakReference<OnFixWhiteBalanceListener>(listener);
	}

	/**
	 * Same weak-reference lookup as the tips path; the call is dropped if the listener is gone.
	 */
	private static void postFixWhiteBalanceFromNative(boolean fix, String stickerName) {
		OnFixWhiteBalanceListener listener = null;
		if (mOnFixWhiteBalanceListener != null) {
			listener = mOnFixWhiteBalanceListener.get();
		}
		if (listener != null) {
			listener.OnFixWhiteBalance(fix, stickerName);
		}
	}
	
	public void setFrontCamera(boolean frontCamera) {
		synchronized (this) {
			mFrontCamera = frontCamera;
		}
		if (mEnginePtr == 0) {
			return;
		}
	    EffectEngineJNI.SetFrontCamera(mEnginePtr, frontCamera);
	}

	public void setDuringRecording(boolean duringRecording) {
		if (mEnginePtr == 0) {
			return;
		}
		EffectEngineJNI.SetDuringRecording(mEnginePtr, duringRecording);
	}

	public void setIsVideoPicFromAlbum(boolean isVideoMode) {
		if (mEnginePtr == 0) {
			return;
		}
		EffectEngineJNI.SetIsVideoPicFromAlbum(mEnginePtr, isVideoMode);
	}

	public void setIsVideoDialog(boolean isShow) {
		if (mEnginePtr == 0) {
			return;
		}
		EffectEngineJNI.SetIsVideoDialog(mEnginePtr, isShow);
	}

	public void enterNewRenderView() {
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.EnterNewRenderView(mEnginePtr);
	}

	public void quitVideoEditMode() {
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.QuitVideoEditMode(mEnginePtr);
	}

	public void gamePlayResumeFromBackground() {
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.GamePlayResumeFromBackground(mEnginePtr);
	}

	public void restartSticker() {
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.RestartSticker(mEnginePtr);
	}

	public void setPercentage(String name , float value) {
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.SetPercentage(mEnginePtr, name, value);
	}

	public void onTouchIcon() {
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.OnTouchIcon(mEnginePtr);
	}

	/**
	 * Forwards parallel per-pointer arrays unchanged; nothing in Java checks their lengths against
	 * pointCnt.
	 */
	public void onMultiTouch(int pointCnt, int[] pointIds, int[] pointStates, float[] x, float[] y, float[] pressure, float[] size, long downTime) {
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.OnMultiTouch(mEnginePtr, pointCnt, pointIds, pointStates,
				x, y, pressure, size, downTime);
	}

	/**
	 * All four values are cached together under the lock so that initState never replays a
	 * half-updated rect.
	 */
	public void setStickerRect(float x, float y, float w, float h) {
		synchronized (this) {
			mStickerRectX = x;
			mStickerRectY = y;
			mStickerRectW = w;
			mStickerRectH = h;
		}
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.SetStickerRect(mEnginePtr, x, y, w, h);
	}

	public void setScreenSize(float width, float height) {
		synchronized (this) {
			mScreenWidth = width;
			mScreenHeight = height;
		}
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.SetScreenSize(mEnginePtr, width, height);
	}

	public void setLocation(String location) {
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.SetLocation(mEnginePtr, location);
	}

	public void setTextEditorContent(String content) {
		if (mEnginePtr == 0) {
			return;
		}

		EffectEngineJNI.SetTextEditorContent(mEnginePtr, content);
	}

	/**
	 * The value is stored under the class lock. It is forwarded now only if some init has already
	 * run; otherwise it is applied during the first init.
	 */
	public static void setMaleMakeupEnabled(boolean enabled) {
		synchronized (EffectEngineWrapper.class) {
			mMaleMakeupEnabled = enabled;
		}
		if (!mLibLoaded) {
			return;
		}

		EffectEngineJNI.SetMaleMakeupEnabled(enabled);
	}

	//sound touch
	public static void soundTouchInit(int sampleRate, int channel) {
		EffectEngineJNI.SoundTouchInit(sampleRate, channel);
	}

	public static short[] processPCM(short[] data) {
		return EffectEngineJNI.ProcessPCM(data);
	}

	/**
	 * The decibel step runs first and feeds the engine, then the morph step returns processed
	 * samples. Filter 0x02 only measures and returns null, 0x01 returns the ProcessPCM result, and
	 * 0x03 does both.
	 */
	public short[] renderSoundData(short[] data, int videoRecordMusicFilter) {
		if(true == isFlag(videoRecordMusicFilter, AudioPorcess_Decibel)){
			EffectEngineJNI.CalDecibelWithPCMData(mEnginePtr, data);
		}
		if(true == isFlag(videoRecordMusicFilter, AudioProcess_Morph)){
			return EffectEngineJNI.ProcessPCM(data);
		}
		return null;
	}

	/**
	 * Worked example: isFlag(0x03, 0x02) gives 0x02 == 0x02, which is true, while isFlag(0x01,
	 * 0x02) gives 0 != 0x02, which is false.
	 */
	private static boolean isFlag(int type, int flag){
		// type中包含flag的所有位时返回true
		return (type & flag) == flag;
	}
}
