/*
 * Wraps a native vision detector: it creates the detector, chooses which detection abilities (a
 * bit mask) and tracking ids (an int set) it runs, feeds it camera frames and returns pooled
 * result objects. The Builder collects the start-up settings, and the private constructor turns
 * them into native calls. The Ability and Track editors change the manager's mask and id set, and
 * their commit() sends the new state to native code. Frames go through doDetect, which stamps each
 * one with a time in seconds, taken from the IMU helper when it runs. destroy() ends the native
 * handle and frees the native results held in the pool.
 */
package com.lm.cvlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.SparseIntArray;

import com.lm.cvlib.common.TTDetectResult;
import com.lm.cvlib.jni.LMDetector;
import com.lm.cvlib.jni.LMSetupParam;
import com.lm.cvlib.utils.CvlibLog;
import com.lm.cvlib.utils.ImuManager;
import com.lm.cvlib.utils.TTResHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds one native detector handle for its whole life. Each public call after destroy() passes a
 * zero handle to the native layer.
 */
public class CvlibManager extends CvlibDefinition {
    private static final String TAG = "CvlibManager";
    /**
     * Passed as the device name in the SLAM setup parameters.
     */
    private static final String DEVICE = Build.MODEL;
    // eye blink, mouth open, head yaw, head pitch, brow jump, mouth pout
    private static final Integer[] FACEACTION_CONFIG = {
            0,
            1,
            2,
            3,
            4,
            5
    };

    /**
     * Values accepted by resizeSkeleton: 9:16 and 3:4 share one size, and 1:1 (or any other value)
     * uses the default size.
     */
    public static final int RATIO_9_16 = 0;
    public static final int RATIO_3_4 = 1;
    public static final int RATIO_1_1 = 2;
    /**
     * Source-only marker annotation; it has no members and is not present at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Ratio {
    }

    private Context mContext;
    /**
     * Bit mask of the abilities that addAbility has added with success; setAbilityConfig sends
     * this value to native code.
     */
    private int mAbilityConfig;
    /**
     * Stays 0 when native creation fails; addAbility and removeAbility then return false without
     * calling native code.
     */
    private long mLMDetectorHandle;
    /**
     * Read by setEnableTtFace when it builds the face setup param, so it must be set before the
     * face ability is added.
     */
    private boolean useFastFace;
    private boolean useSmallMatting = true;
    private boolean useFaceBeautyV3 = false;
    private ImuManager mImuManager;

    /**
     * Size of the result ring buffer: a returned TTDetectResult is reused, and overwritten, four
     * doDetect calls later.
     */
    private int RST_BUFFER_LEN = 4;
    private int mRstBufferIndex = 0;
    /**
     * Slots are filled lazily by getDetectResult; destroy() frees the native handles kept in them.
     */
    private TTDetectResult[] mRstBufferArray = new TTDetectResult[RST_BUFFER_LEN];
    /**
     * Caps doDetect error logging at 10 entries over the manager's life, so a failing stream does
     * not flood the log.
     */
    private int mDoDetectErrorLogCount = 0;

    private LMDetector mJniDetector = new LMDetector();
    /**
     * Tracking ids are stored as key equal to value, so a repeated id collapses to one entry and
     * valueAt walks them in ascending key order.
     */
    private SparseIntArray mTrackConfigArray = new SparseIntArray();

    /**
     * Field initializers run before the constructor body, so both editors exist before the
     * constructor calls into mAbility.
     */
    private Ability mAbility = new Ability(this);
    private Track mTrack = new Track(this);

    /**
     * Takes its state only from Builder.create(). context must not be null, because
     * getApplicationContext is called on it at once.
     */
    private CvlibManager(Context context, int abilityConfig,
                         List<Integer> trackingConfig, boolean detectVideo, boolean useFastFace, boolean smallMatting, boolean useFaceBeautyV3) {
        // Assigned first because the face ability added below copies this flag into its setup
        // param.
        this.useFastFace = useFastFace;
        mContext = context.getApplicationContext();

        // One-element array used as an out parameter: the native call writes the new handle into
        // handle[0].
        long[] handle = new long[1];
        int code = mJniDetector.createInstance(handle, detectVideo);
        // Creation counts as a success only when the native call returns 0 and yields a nonzero
        // handle; in any other case the handle stays 0 and later native calls get 0.
        if (code == 0 && handle[0] != 0) {
            mLMDetectorHandle = handle[0];
            CvlibLog.i(TAG, "create LMDetector success，and use useFastFace:" + useFastFace + ", useSmallMatting:" + smallMatting);
        } else {
            CvlibLog.i(TAG, "create LMDetector fail , code = " + code);
        }

        // Bit 8 is the only bit of abilityConfig used here; it adds the face ability through the
        // same path as Ability.setEnableFace. Other bits the Builder set are ignored.
        if ((abilityConfig & 8) > 0) {
            mAbility.setEnableTtFace(true);
        }

        // For example, detectFace() with face actions plus detectVideo() gives 28,0,1,2,3,4,5,26,
        // which is stored as the set {0,1,2,3,4,5,26,28}.
        for (Integer i : trackingConfig) {
            mTrackConfigArray.put(i, i);
        }

        // The fast-face mode also needs tracking id 40; setUseFastFace adds or removes the same id
        // at run time.
        if (useFastFace) {
            mTrackConfigArray.put(40, 40);
        }

        this.useSmallMatting = smallMatting;
        this.useFaceBeautyV3 = useFaceBeautyV3;

        // Sends the mask built by addAbility and then the tracking ids. Both go out once here, so
        // callers get a configured detector without calling commit.
        setAbilityConfig();
        setTrackingConfig();
    }

    /**
     * Stops the IMU, releases the native detector, and then releases the per-result native handles
     * in the pool. Each handle is set to 0 after release, so a second destroy() skips it.
     */
    public void destroy() {
        if (null != mImuManager) {
            mImuManager.stop();
        }
        mJniDetector.destroyInstance(mLMDetectorHandle);
        mLMDetectorHandle = 0;

        for (TTDetectResult item : mRstBufferArray) {
            if (item != null && item.cvResultHandle != 0) {
                mJniDetector.destroyLMResult(item.cvResultHandle);
                item.cvResultHandle = 0;
            }
            if (item != null && item.cvFaceFittingResultHandle != 0) {
                mJniDetector.destroyFaceFittingResult(item.cvFaceFittingResultHandle);
                item.cvFaceFittingResultHandle = 0;
            }
        }
    }

    /**
     * Returns the same Ability editor on every call; its changes reach native code only through
     * its commit().
     */
    public Ability editAbility() {
        return mAbility;
    }

    /**
     * Passes the bits straight to native code; mAbilityConfig is not changed, so later add and
     * remove calls still see these abilities as present.
     */
    public void suspendAbility(int config) {
        CvlibLog.d(TAG, "suspendAbility: " + Integer.toHexString(config));
        mJniDetector.suspendAbility(mLMDetectorHandle, config);
    }

    public void resumeAbility(int config) {
        CvlibLog.d(TAG, "resumeAbility: " + Integer.toHexString(config));
        mJniDetector.resumeAbility(mLMDetectorHandle, config);
    }

    /**
     * Returns true without a native call when any bit of config is already in the mask. So to
     * re-add an ability with new setup params, it must be removed first, as setUseFastFace does.
     */
    private boolean addAbility(int config, LMSetupParam param) {
        // Uses a nonzero test on the AND; a config of 0 never matches and goes on to the native
        // call.
        if ((mAbilityConfig & config) > 0) {
            return true;
        }
        if (mLMDetectorHandle == 0) {
            return false;
        }
        int code = mJniDetector.addDetection(mLMDetectorHandle, config, param);
        if (code == 0) {
            mAbilityConfig |= config;
            CvlibLog.i(TAG, "addAbility success, type = " + config);
            return true;
        } else {
            CvlibLog.e(TAG, "addAbility fail, type = " + config + ", code = " + code);
            return false;
        }
    }

    /**
     * Mirror of addAbility: an ability that is absent counts as removed already, and a zero handle
     * returns false.
     */
    private boolean removeAbility(int config) {
        if ((mAbilityConfig & config) == 0) {
            return true;
        }
        if (mLMDetectorHandle == 0) {
            return false;
        }
        int code = mJniDetector.removeDetection(mLMDetectorHandle, config);
        // The bit is cleared whatever the native result, so after a failed removal the mask no
        // longer lists the ability, and a later add makes a new native call.
        mAbilityConfig &= ~config;
        if (code == 0) {
            CvlibLog.e(TAG, "removeAbility success , config = " + config);
            return true;
        } else {
            CvlibLog.e(TAG, "removeAbility fail, config = " + config + ", code = " + code);
            return false;
        }
    }

    /**
     * Sends the whole current mask, not a change, so calling it more than once is harmless.
     */
    private void setAbilityConfig() {
        CvlibLog.d(TAG, "setAbilityConfig: " + Integer.toHexString(mAbilityConfig));
        mJniDetector.setAbility(mLMDetectorHandle, mAbilityConfig);
    }

    /**
     * Only edits the local id set. Enabling twice keeps one entry, and deleting an absent id has
     * no effect. Nothing reaches native code until setTrackingConfig.
     */
    private void setEnableTrack(int track, boolean enable) {
        if (enable) {
            mTrackConfigArray.put(track, track);
        } else {
            mTrackConfigArray.delete(track);
        }
    }

    /**
     * Copies the values into a fresh int array and hands the full set to native code, so it
     * replaces any earlier tracking config.
     */
    private void setTrackingConfig() {
        int[] trackArray = new int[mTrackConfigArray.size()];
        for (int i = 0; i < mTrackConfigArray.size(); i++) {
            trackArray[i] = mTrackConfigArray.valueAt(i);
        }
        CvlibLog.d(TAG, "setTrackingConfig: " + Arrays.toString(trackArray));
        mJniDetector.setTrackingConfig(mLMDetectorHandle, trackArray);
    }

    /**
     * Returns the same Track editor each time; its setters chain and need commit().
     */
    public Track editTrack() {
        return mTrack;
    }

    /**
     * Picks the next ring slot, creating its object on first use, and resets the counts, mask and
     * result code, so results from an older frame do not leak into the new one. Native handles in
     * the slot are kept until destroy().
     */
    private TTDetectResult getDetectResult() {
        // Wraps the counter before it is used: after slot 3 the counter is 4, so this call resets
        // it to 0 and slot 0 is reused.
        if (mRstBufferIndex == RST_BUFFER_LEN) {
            mRstBufferIndex = 0;
        }
        // The modulo is a second bound; with the reset above, the index is always one of 0, 1, 2
        // or 3.
        int index = (mRstBufferIndex++) % RST_BUFFER_LEN;
        if (mRstBufferArray[index] == null) {
            mRstBufferArray[index] =  new TTDetectResult();
        }
        TTDetectResult output = mRstBufferArray[index];
        output.faceCount = 0;
        output.cvBagMask = null;
        output.hasCvBgMask = false;
        // -1 marks the slot as not yet filled by this detection; the native call's return value
        // then replaces it.
        output.resultCode = -1;
        output.faceAttributeCount = 0;
        output.handCount = 0;
        output.faceExtraCount = 0;
        return output;
    }

    /**
     * Detects on a raw byte frame and returns a pooled result whose resultCode is the native
     * return (0 is success). The caller must read it before four more detections reuse the slot.
     */
    public TTDetectResult doDetect(byte[] data, int fmt, int rotate, int width, int height) {
        TTDetectResult result = getDetectResult();
        long time;
        // With the IMU running, the frame time comes from ImuManager so that the frame and sensor
        // times line up; otherwise the monotonic clock is used as it is.
        if (mImuManager == null) {
            time = System.nanoTime();
        } else {
            time = mImuManager.updateImageTimestamp(System.nanoTime());
        }
        // Nanoseconds become seconds as a double, for example 2,500,000,000 ns gives 2.5.
        result.resultCode = mJniDetector.doDetectWithByte(result, mLMDetectorHandle, data, width, height, fmt, rotate, time / 1000000000.0);
        // Only this byte path logs errors; the buffer and bitmap paths return the code without
        // logging.
        if (result.resultCode != 0 && mDoDetectErrorLogCount < 10) {
            mDoDetectErrorLogCount++;
            CvlibLog.e(TAG, "doDetect err = " + result.resultCode);
        }
        return result;
    }

    /**
     * A direct buffer goes to native code as it is; any other buffer falls back to its backing
     * array through the byte[] path, which also does the error logging.
     */
    public TTDetectResult doDetect(ByteBuffer data, int fmt, int rotate, int width, int height) {
        if (!data.isDirect()) {
            return doDetect(data.array(), fmt, rotate, width, height);
        }
        TTDetectResult result = getDetectResult();
        long time;
        if (mImuManager == null) {
            time = System.nanoTime();
        } else {
            time = mImuManager.updateImageTimestamp(System.nanoTime());
        }
        result.resultCode = mJniDetector.doDetectWithBuffer(result, mLMDetectorHandle, data,  width, height, fmt, rotate, time / 1000000000.0);
        return result;
    }

    /**
     * Same timing and pooling as the byte path; the fixed 0 argument is passed to native code for
     * every bitmap.
     */
    public TTDetectResult doDetect(Bitmap bitmap) {
        TTDetectResult result = getDetectResult();
        long time;
        if (mImuManager == null) {
            time = System.nanoTime();
        } else {
            time = mImuManager.updateImageTimestamp(System.nanoTime());
        }
        result.resultCode = mJniDetector.doDetectWithBitmap(result, mLMDetectorHandle, bitmap, 0, time / 1000000000.0);
        return result;
    }

    /**
     * Static, so the logger is shared by every manager instance.
     */
    public static void setLogger(ICvlibLog logger) {
        CvlibLog.setLog(logger);
    }

    /**
     * Forwarded only while an ImuManager exists, that is after startImu(true) or
     * setEnableSlam(true); otherwise the call does nothing.
     */
    public void updateSlamLocation(float x, float y) {
        if (mImuManager != null) {
            mJniDetector.updateSlamLocation(x, y);
        }
    }

    /**
     * Idempotent: starting when already started, or stopping when already stopped, does nothing.
     * The ImuManager is built with the current detector handle.
     */
    public void startImu(boolean start) {
        if (start && mImuManager == null) {
            mImuManager = new ImuManager(mContext, mLMDetectorHandle);
            mImuManager.start();
        }
        if (!start && mImuManager != null) {
            mImuManager.stop();
            mImuManager = null;
        }
    }

    /**
     * Each setter below sends one tuning value to native code under a fixed parameter id, with
     * ints widened to float. They take effect at once, with no commit.
     */
    public void setTtFaceDetectInterval(int interval) {
        mJniDetector.setParamDynamic(mLMDetectorHandle, 1000, interval);
        CvlibLog.i(TAG, "setTtFaceDetectInterval " + interval);
    }

    /**
     * setEnableTtFace calls this with 1.6 each time the face ability is enabled, which replaces
     * any level set before it.
     */
    public void setTtFaceSmoothLevel(float level) {
        mJniDetector.setParamDynamic(mLMDetectorHandle, 1001, level);
        CvlibLog.i(TAG, "setTtFaceSmoothLevel " + level);
    }

    /**
     * Ability.setEnableHandPair drives this with 2 for pairs and 1 otherwise.
     */
    public void setTtHandDetectLimit(float limit) {
        mJniDetector.setParamDynamic(mLMDetectorHandle, 1002, limit);
        CvlibLog.i(TAG, "setTtHandDetectLimit " + limit);
    }

    /**
     * Sends the male score value under id 1003; the female value below uses its own id, 1006.
     */
    public void setTtFaceMaleScoreRange(float score) {
        mJniDetector.setParamDynamic(mLMDetectorHandle, 1003, score);
        CvlibLog.i(TAG, "setTtFaceMaleScoreRange=" + score);
    }

    /**
     * Same pattern as the male score setter, under parameter id 1006.
     */
    public void setTtFaceFemaleScoreRange(float score) {
        mJniDetector.setParamDynamic(mLMDetectorHandle, 1006, score);
        CvlibLog.i(TAG, "setTtFaceFemaleScoreRange=" + score);
    }

    /**
     * Sends the threshold under parameter id 1004.
     */
    public void setFaceAttrativeThreshold(float threshold) {
        mJniDetector.setParamDynamic(mLMDetectorHandle, 1004, threshold);
        CvlibLog.i(TAG, "setFaceAttrativeThreshold=" + threshold);

    }

    /**
     * 属性检测步长
     */
    public void setFaceAttributeDetectStep(int step){
        mJniDetector.setParamDynamic(mLMDetectorHandle, 1005,step);
        CvlibLog.i(TAG, "setFaceAttributeDetectStep: " + step);
    }

    /**
     * The int is sent as it is, under parameter id 1013.
     */
    public void setFaceAttributeForceDetect(int forceDetect){
        mJniDetector.setParamDynamic(mLMDetectorHandle, 1013, forceDetect);
        CvlibLog.i(TAG, "setFaceAttributeForceDetect: " + forceDetect);

    }

    /**
     * The boolean is sent as 1.0 or 0.0.
     */
    public void setSkeletonForceDetect(boolean forceDetect){
        mJniDetector.setParamDynamic(mLMDetectorHandle, 1014, forceDetect?1.0f:0.0f);
        CvlibLog.i(TAG, "setSkeletonForceDetect: " + forceDetect);
    }

    /**
     * 是否开启双手手势识别
     */
    public void setTtHandUseDoubleGesture(int useDoubleGesture) {
        mJniDetector.setParamDynamic(mLMDetectorHandle, 1007, useDoubleGesture);
        CvlibLog.i(TAG, "setTtHandUseDoubleGesture: " + useDoubleGesture);
    }

    /**
     * 是否开启手势低功耗模式
     */
    public void setTtHandAlgoLowPowerMode(int option) {
        mJniDetector.setParamDynamic(mLMDetectorHandle, 1008, option);
        CvlibLog.i(TAG, "setTtHandAlgoLowPowerMode: " + option);
    }

    /**
     * 控制手势算法模式
     */
    public void setTtHandAlgoAutoMode(int option) {
        mJniDetector.setParamDynamic(mLMDetectorHandle, 1009, option);
        CvlibLog.i(TAG, "setTtHandAutoMode: " + option);
    }

    /**
     * 设置手势算法自动切换模式下检测手势的耗时阈值
     */
    public void setTtHandAlgoTimeElapsedThreshold(float elapsedTime) {
        mJniDetector.setParamDynamic(mLMDetectorHandle, 1010, elapsedTime);
        CvlibLog.i(TAG, "setTtHandAlgoTimeElapsedThreshold: " + elapsedTime);
    }

    /**
     * 设置手势进行检测模式下，连续检测的总帧数
     */
    public void setTtHandAlgoMaxTestFrame(float frameCount) {
        mJniDetector.setParamDynamic(mLMDetectorHandle, 1011, frameCount);
        CvlibLog.i(TAG, "setTtHandAlgoMaxTestFrame: " + frameCount);
    }

    /**
     * 设置火影忍者印手势开关
     * @param option 0 - close, 1 - open
     */
    public void setTtHandNarutoGesture(int option) {
        // Ability.setEnableNarutoGesture calls this with 1 or 0.
        mJniDetector.setParamDynamic(mLMDetectorHandle, 1015, option);
        CvlibLog.i(TAG, "setTtHandNarutoGesture: " + option);
    }

    /**
     * Ability.setEnableTwoHeadSeg calls this with 2 for two heads and 1 otherwise.
     */
    public void setTtTwoHeadSeg(int headCount) {
        mJniDetector.setParamDynamic(mLMDetectorHandle, 1017, headCount);
        CvlibLog.i(TAG, "setTtHeadSegCount: " + headCount);
    }

    /**
     * Forwards a resize for the ability type given; resizeSkeleton uses the skeleton bit, 8192.
     */
    public void resize(int type, int w, int h) {
        mJniDetector.resize(mLMDetectorHandle, type, w, h);
    }

    /**
     * Does nothing if the mode is unchanged. Otherwise it removes and re-adds the face ability so
     * addAbility builds new setup params, sends the mask, and then adds or removes tracking id 40
     * and sends the tracking set.
     */
    public void setUseFastFace(boolean useFastFace) {
        if (this.useFastFace != useFastFace) {
            this.useFastFace = useFastFace;
            // Removal must come first: addAbility returns early when the face bit is still set, so
            // the new flag would never reach native code.
            mAbility.setEnableFace(false);
            // Re-adding also reloads the face resources and sets the smoothing level to 1.6 again.
            mAbility.setEnableFace(true);
            mAbility.commit();
            setEnableTrack(40, this.useFastFace);
            setTrackingConfig();
        }
    }

    /**
     * Maps a Ratio to a skeleton input size: RATIO_9_16 and RATIO_3_4 fall through to 98 by 168,
     * while RATIO_1_1 and unknown values keep 128 by 128.
     */
    public void resizeSkeleton(int ratio){
        int w = 128,h = 128;
        switch (ratio){
            case RATIO_9_16:
            case RATIO_3_4:
                w = 98;
                h = 168;
                break;
            default:
                break;
        }
        resize(8192, w, h);
    }

    /**
     * Logging hook set through setLogger; the manager writes its d, i and e messages through
     * CvlibLog.
     */
    public interface ICvlibLog {
        void d(String tag, String msg);

        void i(String tag, String msg);

        void e(String tag, String msg);

        void e(String tag, String msg, Throwable e);
    }

    /**
     * Fluent editor for tracking ids: each setter adds or removes one fixed id in the manager's
     * set, and commit() sends the whole set.
     */
    public static class Track {
        private CvlibManager manager;

        public Track(CvlibManager manager) {
            this.manager = manager;
        }

        /**
         * The ids used by the six face-action setters, 0 to 5, match the FACEACTION_CONFIG values.
         */
        public Track setEnableEyeBlink(boolean enable) {
            manager.setEnableTrack(0, enable);
            return this;
        }

        public Track setEnableMouthOpen(boolean enable) {
            manager.setEnableTrack(1, enable);
            return this;
        }

        public Track setEnableHeadYaw(boolean enable) {
            manager.setEnableTrack(2, enable);
            return this;
        }

        public Track setEnableHeadPitch(boolean enable) {
            manager.setEnableTrack(3, enable);
            return this;
        }

        public Track setEnableBrowJump(boolean enable) {
            manager.setEnableTrack(4, enable);
            return this;
        }

        public Track setEnableMouthPout(boolean enable) {
            manager.setEnableTrack(5, enable);
            return this;
        }

        public Track setEnableVideo(boolean enable) {
            manager.setEnableTrack(26, enable);
            return this;
        }

        public Track setEnableImage(boolean enable) {
            manager.setEnableTrack(27, enable);
            return this;
        }

        public Track setEnableFaceExtra(boolean enable) {
            manager.setEnableTrack(36, enable);
            return this;
        }

        public Track setEnableFace(boolean enable) {
            manager.setEnableTrack(28, enable);
            return this;
        }

        public Track setEnableHand(boolean enable) {
            manager.setEnableTrack(30, enable);
            return this;
        }

        public Track setEnableIris(boolean enable) {
            manager.setEnableTrack(32, enable);
            return this;
        }

        public Track setEnableHandGood(boolean enable) {
            manager.setEnableTrack(12, enable);
            return this;
        }

        public Track setEnableHandPalm(boolean enable) {
            manager.setEnableTrack(11, enable);
            return this;
        }

        public Track setEnableHandLove(boolean enable) {
            manager.setEnableTrack(6, enable);
            return this;
        }

        public Track setEnableHandHoldUp(boolean enable) {
            manager.setEnableTrack(16, enable);
            return this;
        }

        public Track setEnableHandCongretulate(boolean enable) {
            manager.setEnableTrack(24, enable);
            return this;
        }

        public Track setEnableHandFingerheart(boolean enable) {
            manager.setEnableTrack(9, enable);
            return this;
        }

        public Track setEnableHandKeyPoint(boolean enable) {
            manager.setEnableTrack(37, enable);
            return this;
        }

        public Track setEnableGender(boolean enable) {
            manager.setEnableTrack(39, enable);
            return this;
        }

        public Track setEnableAge(boolean enable) {
            manager.setEnableTrack(60, enable);
            return this;
        }

        public Track setEnableHappyScore(boolean enable) {
            manager.setEnableTrack(61, enable);
            return this;
        }

        public Track setEnableAttrative(boolean enable) {
            manager.setEnableTrack(62, enable);
            return this;
        }

        public Track setEnableExpression(boolean enable) {
            manager.setEnableTrack(63, enable);
            return this;
        }

        public Track setEnableRacial(boolean enable) {
            manager.setEnableTrack(64, enable);
            return this;
        }

        public Track setEnableHairReflector(boolean enable) {
            manager.setEnableTrack(65, enable);
            return this;
        }

        public Track setEnableFaceFittingLight(boolean enable) {
            manager.setEnableTrack(100, enable);
            return this;
        }

        public Track setEnableMouthMask(boolean enable) {
            manager.setEnableTrack(101, enable);
            return this;
        }

        /**
         * Required after the setters; without it the native detector keeps the previous tracking
         * set.
         */
        public void commit() {
            manager.setTrackingConfig();
        }
    }

    /**
     * Editor for the ability bit mask. Each setter first loads its resources through TTResHelper
     * and returns false if that fails, then calls addAbility or removeAbility. commit() sends the
     * mask.
     */
    public static class Ability {
        private CvlibManager manager;

        public Ability(CvlibManager manager) {
            this.manager = manager;
        }

        public boolean setEnableFace(boolean enable) {
            return setEnableTtFace(enable);
        }

        public boolean setEnableFaceAttribute(boolean enable) {
            return setEnableTtFaceAttribute(enable);
        }

        public boolean setEnableHand(boolean enable) {
            return setEnableTtHand(enable);
        }

        /**
         * Face ability, bit 8; it carries the current fast-face flag in its setup param.
         */
        private boolean setEnableTtFace(boolean enable) {
            if (enable) {
                if (!TTResHelper.handleTtFaceRes(manager.mContext)) return false;
                LMSetupParam param = new LMSetupParam();
                param.useFastFace = manager.useFastFace;
                boolean result = manager.addAbility(8, param);
                // Runs even when addAbility fails or returns early, so the level is always reset
                // to 1.6 on enable.
                manager.setTtFaceSmoothLevel(1.6f);
                return result;
            } else {
                return manager.removeAbility(8);
            }
        }

        private boolean setEnableTtFaceAttribute(boolean enable) {
            if (enable) {
                if (!TTResHelper.handleTtFaceAttriRes(manager.mContext)) return false;
                return manager.addAbility(16, null);
            } else {
                return manager.removeAbility(16);
            }
        }

        private boolean setEnableTtHand(boolean enable) {
            if (enable) {
                if (!TTResHelper.handleTtHandRes(manager.mContext)) return false;
                return manager.addAbility(32, null);
            } else {
                return manager.removeAbility(32);
            }
        }

        /**
         * Portrait ability, bit 256; it carries the manager's small-matting flag.
         */
        public boolean setEnableTtPortrait(boolean enable) {
            if (enable) {
                if (!TTResHelper.handleTtPmRes(manager.mContext)) return false;
                LMSetupParam param = new LMSetupParam();
                param.useSmallMatting = manager.useSmallMatting;
                return manager.addAbility(256, param);
            } else {
                return manager.removeAbility(256);
            }
        }

        public boolean setEnableTtHair(boolean enable) {
            if (enable) {
                if (!TTResHelper.handleTtHairRes(manager.mContext)) return false;
                return manager.addAbility(512, null);
            } else {
                return manager.removeAbility(512);
            }
        }

        public boolean setEnableCatFace(boolean enable) {
            if (enable) {
                if (!TTResHelper.handleTtCatFaceRes(manager.mContext)) return false;
                return manager.addAbility(64, null);
            } else {
                return manager.removeAbility(64);
            }
        }

        public boolean setEnableSky(boolean enable) {
            if (enable) {
                if (!TTResHelper.handleTtSkyRes(manager.mContext)) return false;
                return manager.addAbility(1024, null);
            } else {
                return manager.removeAbility(1024);
            }
        }

        /**
         * SLAM ability, bit 4096. It starts the IMU before reading its sensor flags into the setup
         * param, so the dereferences below have an object to use; an IMU that is already running
         * is reused.
         */
        public boolean setEnableSlam(boolean enable) {
            if (enable) {
                if (!TTResHelper.handleTtSlamRes(manager.mContext)) return false;
                manager.startImu(true);
                LMSetupParam param = new LMSetupParam();
                param.diviceName = DEVICE;
                param.hasAcceleratorSeneor = manager.mImuManager.hasAcceleratorSeneor();
                param.hasGravitySensor = manager.mImuManager.hasGravitySensor();
                param.hasGyroscopeSensor = manager.mImuManager.hasGyroscopeSensor();
                param.hasRotationVectorSensor = manager.mImuManager.hasRotationVectorSensor();
                return manager.addAbility(4096, param);
            } else {
                // The IMU stops before the removal, whatever the removal returns.
                manager.startImu(false);
                return manager.removeAbility(4096);
            }
        }

        public boolean setEnableMug(boolean enable) {
            if (enable) {
                if (!TTResHelper.handleTtMugRes(manager.mContext)) return false;
                return manager.addAbility(128, null);
            } else {
                return manager.removeAbility(128);
            }
        }

        public boolean setEnableSkeleton(boolean enable) {
            if (enable) {
                if (!TTResHelper.handleTtSkeletonRes(manager.mContext)) return false;
                return manager.addAbility(8192, null);
            } else {
                return manager.removeAbility(8192);
            }
        }


        /**
         * The only ability here with no resource step; it goes straight to the mask.
         */
        public boolean setEnableBling(boolean enable) {
            if (enable) {
                return manager.addAbility(16384, null);
            } else {
                return manager.removeAbility(16384);
            }
        }

        /**
         * Both resource sets must load, in this order; if either fails, nothing is added.
         */
        public boolean setEnableFaceBeauty(boolean enable) {
            if (enable) {
                if (!TTResHelper.handleTtFaceBeautyRes(manager.mContext)) return false;
                if (!TTResHelper.handleTtFaceBeautyV3Res(manager.mContext)) return false;
                LMSetupParam param = new LMSetupParam();
                param.useBeautyModelV3 = manager.useFaceBeautyV3;
                return manager.addAbility(32768, param);
            } else {
                return manager.removeAbility(32768);
            }
        }

        /**
         * Not a mask bit: it only changes the hand detect limit and always returns true.
         */
        public boolean setEnableHandPair(boolean enable) {
            manager.setTtHandDetectLimit(enable ? 2f : 1f);
            return true;
        }

        public boolean setEnableFaceFitting(boolean enable) {
            if (enable) {
                if (!TTResHelper.handleFaceFittingRes(manager.mContext)) return false;
                return manager.addAbility(262144, null);
            } else {
                return manager.removeAbility(262144);
            }
        }

        public boolean setEnableFaceFitting1220(boolean enable) {
            if (enable) {
                if (!TTResHelper.handleFaceFitting1220Res(manager.mContext)) return false;
                return manager.addAbility(33554432, null);
            } else {
                return manager.removeAbility(33554432);
            }
        }

        public boolean setEnableFeast(boolean enable) {
            if (enable) {
                if (!TTResHelper.handleTtFeastRes(manager.mContext)) return false;
                return manager.addAbility(8388608, null);
            } else {
                return manager.removeAbility(8388608);
            }
        }

        public boolean setEnableRedEnvelope(boolean enable) {
            if (enable) {
                if (!TTResHelper.handleTtRedEnvelopeRes(manager.mContext)) return false;
                return manager.addAbility(4194304, null);
            } else {
                return manager.removeAbility(4194304);
            }
        }

        public boolean setEnableDumpling(boolean enable) {
            if (enable) {
                if (!TTResHelper.handleTtDumplingRes(manager.mContext)) return false;
                return manager.addAbility(16777216, null);
            } else {
                return manager.removeAbility(16777216);
            }
        }

        public boolean setEnableFaceVerify(boolean enable) {
            if (enable) {
                if (!TTResHelper.handleTtFaceVerifyRes(manager.mContext)) return false;
                return manager.addAbility(131072, null);
            } else {
                return manager.removeAbility(131072);
            }
        }

        /**
         * Parameter toggle, not a mask bit; it always returns true.
         */
        public boolean setEnableNarutoGesture(boolean enable) {
            manager.setTtHandNarutoGesture(enable?1:0);
            return true;
        }

        public boolean setEnableHeadSeg(boolean enable) {
            if (enable) {
                if (!TTResHelper.handleTtHeadSegRes(manager.mContext)) return false;
                return manager.addAbility(1073741824, null);
            } else {
                return manager.removeAbility(1073741824);
            }
        }

        /**
         * Parameter toggle (2 or 1 heads); it always returns true.
         */
        public boolean setEnableTwoHeadSeg(boolean enable) {
            manager.setTtTwoHeadSeg(enable?2:1);
            return true;
        }

        /**
         * Pushes the current mask through setAbility; the add and remove calls above have already
         * done their own native calls.
         */
        public void commit() {
            manager.setAbilityConfig();
        }
    }

    /**
     * Collects start-up settings. context() must be called before create(). The flag defaults come
     * from CvlibConfig when the Builder is made.
     */
    public static class Builder {
        private Context mContext;
        private int mAbilityConfig;
        private List<Integer> mTrackingConfig = new ArrayList<>();
        /**
         * Defaults to true, so a Builder that calls neither detectVideo() nor detectImage() still
         * creates a video detector.
         */
        private boolean detectVideo = true;
        private boolean useFastFace = CvlibConfig.useFastFaceMode;
        private boolean useSmallMatting = CvlibConfig.useSmallMatting;
        private boolean useFaceBeautyV3 = CvlibConfig.useFaceBeautyV3;

        /**
         * Keeps the application context; passing null here throws at once.
         */
        public Builder context(Context context) {
            mContext = context.getApplicationContext();
            return this;
        }

        /**
         * Adds the face bit and tracking id 28; the face-action ids are added only when
         * CvlibConfig.detectFaceAction is set at call time.
         */
        public Builder detectFace() {
            mAbilityConfig |= 8;
            mTrackingConfig.add(28);
            if (CvlibConfig.detectFaceAction) {
                mTrackingConfig.addAll(Arrays.asList(FACEACTION_CONFIG));
            }
            return this;
        }

        /**
         * Same as detectFace(), but the caller picks whether the face-action ids are added.
         */
        public Builder detectFace(boolean detectFaceAction) {
            mAbilityConfig |= 8;
            mTrackingConfig.add(28);
            if (detectFaceAction) {
                mTrackingConfig.addAll(Arrays.asList(FACEACTION_CONFIG));
            }
            return this;
        }

        /**
         * detectVideo and detectImage each append their own id and set the flag, and the last call
         * decides the flag. Calling both leaves ids 26 and 38 in the list, though.
         */
        public Builder detectVideo() {
            mTrackingConfig.add(26);
            detectVideo = true;
            return this;
        }

        public Builder detectImage() {
            mTrackingConfig.add(38);
            detectVideo = false;
            return this;
        }

        public Builder useFastFaceMode(boolean useFastFace) {
            this.useFastFace = useFastFace;
            return this;
        }

        public Builder useSmallMatting(boolean useSmallMatting) {
            this.useSmallMatting = useSmallMatting;
            return this;
        }

        public Builder useFaceBeautyV3(boolean useFaceBeautyV3) {
            this.useFaceBeautyV3 = useFaceBeautyV3;
            return this;
        }

        /**
         * Hands over the list as it is; the constructor copies its values into its own sparse
         * array, where duplicates collapse.
         */
        public CvlibManager create() {
            return new CvlibManager(mContext, mAbilityConfig, mTrackingConfig, detectVideo, useFastFace, useSmallMatting, useFaceBeautyV3);
        }
    }
}
