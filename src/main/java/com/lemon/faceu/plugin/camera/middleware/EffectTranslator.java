/*
 * Turns a stored effect package into a renderable GPU filter chain and drives that chain for each
 * camera frame. setCurrentEffectId records the requested effect. applyEffect then rebuilds only
 * when the unzip path matches, going through updateFilter, getTraditionFilter, parseNormalEffect,
 * parseEffect and parseEffectFilter, which picks a filter class from the type read out of the
 * package. The result sits at render id 3 of a new RenderIdFilterGroup and becomes mCurrentFilter,
 * which the lifecycle, size, rotation, detection, scene and draw methods all forward to. Hint,
 * render id and face count reach the StatusListener on the main thread, and the makeup part maps
 * item types to strength keys reported through that same listener.
 */
package com.lemon.faceu.plugin.camera.middleware;

import android.net.Uri;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.util.Pair;

import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectItem;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.filter.FilterStrengthManager;
import com.lemon.faceu.openglfilter.gpuimage.config.FilterConfig;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.templatestg.TemplateInfo;
import com.sollanor.fuport.common.templatestg.TemplateStorage;
import com.lemon.faceu.openglfilter.core.GlCubeData;
import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.config.FilterConfigCodec;
import com.lemon.faceu.openglfilter.gpuimage.config.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.base.FilterLifecycle;
import com.lemon.faceu.openglfilter.gpuimage.config.SectionInfo;
import com.lemon.faceu.openglfilter.gpuimage.deform.DeformFilter;
import com.lemon.faceu.openglfilter.gpuimage.effect.EffectParams;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionFilter;
import com.lemon.faceu.openglfilter.gpuimage.filter.EffectConfig;
import com.lemon.faceu.openglfilter.gpuimage.filter.RenderIdFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.filter.GroupFactory;
import com.lemon.faceu.openglfilter.gpuimage.filter.MultiSectionControl;
import com.lemon.faceu.openglfilter.gpuimage.filter.NestedFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.beauty.BeautifyFilter;
import com.lemon.faceu.openglfilter.gpuimage.tabler.FlowerFilter;
import com.lemon.faceu.openglfilter.gpuimage.tabler.LipsFilter;
import com.lemon.faceu.openglfilter.gpuimage.mask.MaskBlendFilter;
import com.lemon.faceu.openglfilter.gpuimage.mask.MaskConfig;
import com.lemon.faceu.openglfilter.gpuimage.tips.TipsConfig;
import com.lemon.faceu.openglfilter.gpuimage.tips.TipsFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoords;
import com.lemon.faceu.plugin.camera.misc.FaceLevelifyCompat;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.FileUtils;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.detect.DetectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Keeps no filter logic of its own beyond choosing and wiring filters. Each interface method
 * delegates to mCurrentFilter, which updateFilter swaps as a whole object.
 */
public class EffectTranslator implements FilterGroup.SectionChangeListener, FilterLifecycle, FilterLevelCallback, FilterConfig {

    private static final String TAG = "EffectTranslator";

    private static final boolean DEBUG_LOCAL_MAKEUP_SWITCHER = false; // debug switch

    /**
     * Direct, native-order float buffers filled once in the constructor, with position reset to 0
     * so GL reads from the first vertex. They hold the full-screen quad and its texture
     * coordinates.
     */
    private final FloatBuffer mGLCubeBuffer;
    private final FloatBuffer mGLTextureBuffer;
    /**
     * onDraw passes this flipped set to every render call, not the unrotated mGLTextureBuffer.
     */
    private final FloatBuffer mGLTextureFlipBuffer;

    /**
     * Starts as an empty NestedFilterGroup so delegating calls have a target before any effect is
     * applied.
     */
    private FilterGroup mCurrentFilter = new NestedFilterGroup();

    private UiChangeInfo mUiChangeInfo;
    private int mMaxFaceCount = 1;
    /**
     * mEffectId, mIsStoryEffect and mEffectInfo are written together under the lock in
     * setCurrentEffectId and read by applyEffect and updateFilter.
     */
    private long mEffectId = EffectInfo.DEFAULT_EFFECT_ID;
    /**
     * The effect that applyEffect last built, as opposed to mEffectInfo, which is only the
     * requested one. unApplyEffect and setEffectEnabled compare unzip paths against this field.
     */
    private EffectInfo mCurrentEffectInfo;
    private EffectInfo mEffectInfo;
    private boolean mIsStoryEffect = false;
    private long mReactEffectId = EffectInfo.DEFAULT_EFFECT_ID;
    /**
     * parseEffectFilter sets this true before branching. Type 9, a failed parse, unApplyEffect and
     * destroy set it false.
     */
    private boolean mIsNeedDraw;
    private int mPictureType;
    private int mWidth;
    private int mHeight;
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * The last detection result, kept so applyEffect can hand face data to a freshly built filter
     * before the next detection arrives.
     */
    private DetectResult mFaceDetectResult;

    private boolean mIsRerecord = false;
    private String mFilterLevelKey;
    private boolean mSelfFilterEnable = false;
    private boolean mAudioEnable = true;
    /**
     * A pending flag that the next onDraw consumes, so the resume or suspend call happens on the
     * render path.
     */
    private boolean mChangeAudioStatus = false;

    // 9: pi effect
    private int mEffectType = 9;
    /**
     * The last item passed to updateFilterLevelKey. getFilterId and getType read its id, type and
     * filterLevel.
     */
    private EffectItem mChangeEngineInfo;

    /**
     * onSceneUpdated compares against these values. Only CAPTURE selects "capture", and any other
     * value, null included, selects "preview".
     */
    String SCENE_NORMAL = "NORMAL";
    String SCENE_CAPTURE = "CAPTURE";

    public EffectTranslator(StateChangedListener listener) {
        this.mStateChanged = listener;

        mUiChangeInfo = new UiChangeInfo();

        // Each buffer is sized at 4 bytes per float, so a coordinate array of length n takes n * 4
        // bytes.
        mGLCubeBuffer = ByteBuffer.allocateDirect(GlCubeData.CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLCubeBuffer.put(GlCubeData.CUBE).position(0);

        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureCoords.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLTextureBuffer.put(TextureCoords.TEXTURE_NO_ROTATION).position(0);

        // Coordinates for the NORMAL rotation with the flip flag set, giving a vertically mirrored
        // sampling of the input texture.
        float[] flipTexture = TextureCoords.getRotation(Rotation.NORMAL, true);
        mGLTextureFlipBuffer = ByteBuffer.allocateDirect(flipTexture.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLTextureFlipBuffer.put(flipTexture).position(0);
    }

    /************* section state changed listener *************/
    @Override
    public void onSectionChanged(int lastIndex, @NonNull String lastGroupName, int currentIndex, int groupId, @NonNull String groupName, @NonNull SectionInfo groupInfo) {
        // Becomes a no-op after removeGroupStateChanged clears the listener.
        if (mStateChanged != null) {
            mStateChanged.onSectionChanged(lastIndex, lastGroupName, currentIndex, groupId, groupName, groupInfo);
        }
    }

    private StateChangedListener mStateChanged;
    public interface StateChangedListener {
        void onSectionChanged(int lastIndex, @NonNull String lastGroupName, int currentIndex, int groupId, @NonNull String groupName, @NonNull SectionInfo groupInfo);
    }

    public static interface StatusListener {
        void onUiInfoChanged(UiChangeInfo uiChangeInfo);

        void onFilterLevelChanged(int level, String key);
    }

    private StatusListener mStatusListener;

    public void setEffectTranslatorStatusListener(StatusListener listener) {
        this.mStatusListener = listener;
    }

    /**
     * From here on, section changes raised by the filter group are dropped without notice.
     */
    public void removeGroupStateChanged() {
        this.mStateChanged = null;
    }

    /********* effect business变更监听-----------------------------*/
    public void setCurrentEffectId(long resId, boolean isStoryResouce, EffectInfo effectInfo) {
        // Uses the same lock as applyEffect, so a rebuild sees id, story flag and info from a
        // single call, never a mix of two selections.
        synchronized (this) {
            mEffectId = resId;
            mIsStoryEffect = isStoryResouce;
            mEffectInfo = effectInfo;
        }
    }



    /************************* unify start *************************/

    @WorkerThread
    public void applyEffect(final int resouceType, @NonNull String unzipePath) {
        synchronized (this) {

            // A request whose unzip path differs from the selected effect's does nothing, so a
            // late apply for an earlier selection cannot replace the filter. The order is:
            // rebuild, init, size to the last known output, replay the stored detection, and only
            // then record the effect as current.
            if (mEffectInfo != null && mEffectInfo.getUnzipPath() != null && mEffectInfo.getUnzipPath().equals(unzipePath)) {
                updateFilter();
                mCurrentFilter.init();
                mCurrentFilter.onOutputSizeChanged(mWidth, mHeight);
                if (null != mFaceDetectResult) {
                    mCurrentFilter.updateFrameData(mFaceDetectResult, mWidth, mHeight);
                }
                mCurrentEffectInfo = mEffectInfo;
            }
        }
    }

    @WorkerThread
    public void unApplyEffect(@NonNull String unzipPath) {
        // Tears down only when the path matches the applied effect. mCurrentEffectInfo keeps its
        // value afterwards, so later path checks against it still pass.
        if (null != mCurrentEffectInfo && mCurrentEffectInfo.getUnzipPath() != null && mCurrentEffectInfo.getUnzipPath().equals(unzipPath)) {
            mIsNeedDraw = false;
            mCurrentFilter.destroy();
            mCurrentFilter.releaseNoGLESRes();
        }
    }

    public void setEffectEnabled(@NonNull String unZipPath, boolean enabled) {
        if (mCurrentEffectInfo == null || mCurrentEffectInfo.getUnzipPath() == null || !mCurrentEffectInfo.getUnzipPath().equals(unZipPath)) {
            return;
        }

        // Type 9 leaves the draw flag as parseEffectFilter set it, which is false for that type.
        if (mEffectType == 9) {
            return;
        }

        mIsNeedDraw = enabled;
    }

    public boolean getIsFilterNeedDraw() {
        return mIsNeedDraw;
    }

    /**
     * Stored so that a type 4 effect parsed later starts with the same group setting, and also
     * pushed directly into the filter already sitting at render id 3.
     */
    public void setFilterEnabled(boolean enabled) {

        mSelfFilterEnable = enabled;

        if (mCurrentFilter instanceof RenderIdFilterGroup) {

            // Render id 3 is the slot where getTraditionFilter places the parsed effect filter.
            GPUImageFilter filter = ((RenderIdFilterGroup) mCurrentFilter).filters.get(3);
            if (filter instanceof MultiSectionControl) {
                ((MultiSectionControl) filter).setGroupEnable(enabled);
            }
        }
    }

    /**
     * Only records the request; the next onDraw calls onResume or onSuspend once and clears the
     * flag.
     */
    public void setAudioEnabled(boolean enabled){
        mChangeAudioStatus = true;
        mAudioEnable = enabled;
    }

    public void onDraw(int textureId, double timeStamp, int frameBuffer, int frameBufferW, int frameBufferH) {

        // Resizes the chain only when the framebuffer size differs from the stored one. For
        // example, 720x1280 after 1080x1920 triggers one resize, and later frames at 720x1280
        // trigger none.
        if (mWidth != frameBufferW || mHeight != frameBufferH) {
            mCurrentFilter.onOutputSizeChanged(frameBufferW, frameBufferH);
        }

        mWidth = frameBufferW;
        mHeight = frameBufferH;

        if (mCurrentFilter instanceof FilterGroup) {

            // While rerecording, every frame sets trigger type 1002 and a timestamp cut to int, so
            // 1234.9 becomes 1234.
            if (mIsRerecord) {
                mCurrentFilter.setTriggerType(1002);
                mCurrentFilter.setTriggerTimestamp((int) timeStamp);
            }

            // The audio change is applied once, then cleared, so onResume or onSuspend is not
            // repeated each frame.
            if (mChangeAudioStatus) {
                if (mAudioEnable) {
                    mCurrentFilter.onResume();
                } else {
                    mCurrentFilter.onSuspend();
                }
                mChangeAudioStatus = false;
            }

            // Renders the whole chain from textureId into frameBuffer with the quad and flipped
            // coordinates.
            mCurrentFilter.renderFilterChain(textureId, frameBuffer, mGLCubeBuffer,
                    mGLTextureFlipBuffer);
        } else {
            if (-1 != frameBuffer) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
            }

            mCurrentFilter.draw(textureId, mGLCubeBuffer, mGLTextureFlipBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    @Override
    public void onOutputSizeChanged(int frameBufferW, int frameBufferH) {
        // Stores the size as well, so the next onDraw at the same size does not resize again.
        mWidth = frameBufferW;
        mHeight = frameBufferH;
        mCurrentFilter.onOutputSizeChanged(mWidth, mHeight);
    }

    @Override
    public void onPhoneDirection(int phoneDirection) {
        mCurrentFilter.setRotationMode(phoneDirection);
    }

    @Override
    public void setCvResult(DetectResult faceDetectResult, int frameRotation,
                            int timeStamp) {
        // Kept for applyEffect to replay after a rebuild.
        mFaceDetectResult = faceDetectResult;
        mCurrentFilter.updateFrameData(faceDetectResult, frameRotation, timeStamp);
    }

    @Override
    public void onSceneUpdated(String scene) {
        if (SCENE_CAPTURE.equals(scene)) {
            // sourceName is a static field on GPUImageFilter, so this choice applies to every
            // filter in the process, not just the current group.
            GPUImageFilter.sourceName = "capture";
        } else {
            GPUImageFilter.sourceName = "preview";
        }

        mCurrentFilter.setScene(scene);
    }

    @Override
    public void releaseNoGLESRes() {
        mCurrentFilter.releaseNoGLESRes();
    }

    @Override
    public boolean isInitialized() {
        return mCurrentFilter.isInitialized();
    }

    @Override
    public void destroy() {
        // Clears the draw flag so getIsFilterNeedDraw reports false after teardown.
        mIsNeedDraw = false;
        mCurrentFilter.destroy();
    }

    @Override
    public void pause() {
        mCurrentFilter.pause();
    }

    @Override
    public void resume() {
        mCurrentFilter.resume();
    }

    @Override
    public void init() {
        mCurrentFilter.init();
    }

    /************************* unify end *************************/

    public void setPictureType(int pictureType) {
        mPictureType = pictureType;
    }

    public FilterGroup getCurrentFilter() {
        return mCurrentFilter;
    }

    /************** 所有切换特效的逻辑公共部分--start ***************/
    private ParsedEffect parseEffect(long resourceId, boolean isStoryResource) {

        // An id with no stored record returns this object untouched: null filter, maxFaceCount 5,
        // effectType 0, and mEffectType left at its previous value.
        ParsedEffect parsedEffect = new ParsedEffect();
        EffectInfo info = null;

        // 获取资源信息
        if (isStoryResource) {
            TemplateInfo templateInfo = TemplateStorage.InstanceHolder.instance.getEffect(resourceId);
            if (templateInfo != null) {
                info = templateInfo.toEffectInfo();
            }
        } else {
            info = EffectStgManager.getInstance().getEffect(resourceId);
        }

        if (info == null) {
            return parsedEffect;
        }

        // Reset before reading, so a throw inside getParamType leaves type 0 rather than the
        // previous effect's type.
        mEffectType = 0;

        boolean hasSuccess = false;
        // 读取配置
        try {
            // 获取特效类型
            mEffectType = FilterConfigCodec.getParamType(info.getUnzipPath(), resourceId);
            // 解析特效
            parseEffectFilter(mEffectType, resourceId, info.getUnzipPath(), parsedEffect);

            // Reached only when both calls return normally. Exceptions other than IOException and
            // JSONException are not caught here.
            hasSuccess = true;
        } catch (IOException e) {

            Logger.e(TAG, "read effect filter data failed, " + e.getMessage());
            parsedEffect.errorUri = null;

        } catch (JSONException e) {

            Logger.e(TAG, "parse effect filter data failed, " + e.getMessage());
            parsedEffect.errorUri = null;
        }

        // On a read or parse failure the stored record is reset to a not-downloaded state with
        // type 0, so the broken package is not offered as ready again. The filter becomes an empty
        // GPUImageFilter so that a drawable filter is still returned.
        if (!hasSuccess) {
            // 移除配置数据
            if (isStoryResource) {
                // A fresh record carrying only the id and the reset fields is written, so any
                // other stored fields of the template are not part of this update.
                TemplateInfo updateTemplateInfo = new TemplateInfo();
                updateTemplateInfo.setResourceId(resourceId);
                updateTemplateInfo.setDownloadLocal("");
                updateTemplateInfo.setDownloadState(1);
                updateTemplateInfo.setEffectType(0);
                mIsNeedDraw = false;
                TemplateStorage.InstanceHolder.instance.updateEffect(updateTemplateInfo);
            } else {
                info.setDownloadStatus(EffectInfo.STATUS_NOT_DOWNLOAD);
                info.setUnzipUrl("");
                info.setEffectType(0);
                mIsNeedDraw = false;
                EffectStgManager.getInstance().saveEffect(info);
            }

            // clear filter
            parsedEffect.filter = new GPUImageFilter();
        }

        // After a failure this holds 0, or whatever type was read before the exception if
        // getParamType itself succeeded.
        parsedEffect.effectType = mEffectType;

        return parsedEffect;

    }

    /**
     * Fills parsedEffect for the given type and returns the same filter. Types outside 1 to 9 set
     * nothing, leaving a null filter with the draw flag true.
     */
    private GPUImageFilter parseEffectFilter(int effectType, long effectId, String unzipePath, ParsedEffect parsedEffect) throws IOException, JSONException {
        mIsNeedDraw = true;

        // 解析配置文件
        if (effectType == 1) {
            // tabler
            File paramsFile = new File(unzipePath, "params.txt");
            // Falls back from params.txt to params. If neither exists, FileInputStream throws
            // FileNotFoundException, an IOException, which parseEffect treats as a failed parse.
            if (!paramsFile.exists()) {
                paramsFile = new File(unzipePath, "params");
            }

            EffectParams deformTabler = FilterConfigCodec.parseEffectParams(
                    FileUtils.readToString(new FileInputStream(paramsFile), false));
            File glsl = new File(unzipePath, "glsl");
            // The shader source comes from the package file named glsl and replaces whatever the
            // parsed params held.
            deformTabler.shader = FileUtils.readToString(new FileInputStream(glsl), false);

            DeformFilter deformationFilter = new DeformFilter(unzipePath,
                    deformTabler);
            parsedEffect.filter = deformationFilter;
            parsedEffect.hint = deformTabler.tips;
            // Deform effects handle a single face.
            parsedEffect.maxFaceCount = 1;

        } else  if (effectType == 2) {

            File paramsFile = new File(unzipePath, "params.txt");
            if (!paramsFile.exists()) {
                paramsFile = new File(unzipePath, "params");
            }

            EffectConfig config = FilterConfigCodec.buildFilterFromStickers(unzipePath, FilterConfigCodec.parseStickers(
                    FileUtils.readToString(new FileInputStream(paramsFile), false)));

            // The sticker list is turned into a config, adjusted per effect id by
            // FaceLevelifyCompat, then built into a group using app assets.
            GPUImageFilter ef = GroupFactory.create(FuCore.mContext.getAssets(), unzipePath, FaceLevelifyCompat.getInstance().applyFaceCompat(effectId, config));
            parsedEffect.filter = ef;
            parsedEffect.maxFaceCount = 5;
            parsedEffect.hint = "";
        } else if (effectType == 3) {

            // tabler
            File paramsFile = new File(unzipePath, "params.txt");
            if (!paramsFile.exists()) {
                paramsFile = new File(unzipePath, "params");
            }

            TipsConfig pointTabler = FilterConfigCodec.parsePointParams(
                    FileUtils.readToString(new FileInputStream(paramsFile), false));
            File glsl = new File(unzipePath, "glsl");
            pointTabler.fragmentShader = FileUtils.readToString(new FileInputStream(glsl), false);

            GPUImageFilter deformationFilter = new TipsFilter(unzipePath,
                    pointTabler);

            parsedEffect.filter = deformationFilter;
            parsedEffect.hint = pointTabler.tips;
            // Tips effects take their face count from angleCount, which can be 0.
            parsedEffect.maxFaceCount = pointTabler.angleCount;

        } else if (effectType == 4) {

            // Type 4 reads its whole config through the codec instead of reading a params file
            // here.
            EffectConfig config = FilterConfigCodec.parseParamsFile(unzipePath);
            EffectConfig adjustedConfig = FaceLevelifyCompat.getInstance().applyFaceCompat(effectId, config);

            FilterGroup effectFilter = GroupFactory.create(FuCore.mContext.getAssets(),
                    unzipePath,
                    adjustedConfig);

            ((MultiSectionControl) effectFilter).setGroupEnable(mSelfFilterEnable);
            parsedEffect.filter = effectFilter;
            parsedEffect.maxFaceCount = 5;
            parsedEffect.hint = "";
            // Taken from the adjusted config, so the per-effect compat step decides whether face
            // handling is on.
            parsedEffect.isFaceEnabled = adjustedConfig.enabled;

            // 取当前分段中第一个渲染id
            int trackRenderId = -1;
            // Uses the first entry of the render map for the current section. Which entry comes
            // first depends on the Map implementation EffectConfig uses. If the section has no
            // renders, the id stays -1.
            Map<Integer, EffectConfig.Stage> renders = adjustedConfig.stages.get(adjustedConfig.description);
            if (null != renders) {
                Set<Map.Entry<Integer, EffectConfig.Stage>> entrys = renders.entrySet();
                for (Map.Entry<Integer, EffectConfig.Stage> entry : entrys) {
                    trackRenderId = entry.getKey();
                    break;
                }
            }
            // Stays -1 when the current section has no render map.
            parsedEffect.renderId = trackRenderId;

            // With the self filter switched on, the effect's own skin filter (BeautifyFilter) is
            // removed from the group, which is set up just above after setGroupEnable.
            if (mSelfFilterEnable) {
                effectFilter.removeFilter(BeautifyFilter.class);
            }

        } else if (effectType == 5) {

            File paramsFile = new File(unzipePath, "params.txt");
            if (!paramsFile.exists()) {
                paramsFile = new File(unzipePath, "params");
            }
            MaskConfig effectParams = FilterConfigCodec.parseTemplateConfig(
                    FileUtils.readToString(new FileInputStream(paramsFile), false));
            MaskBlendFilter template = new MaskBlendFilter(unzipePath, effectParams);

            parsedEffect.filter = template;
            // One face per mask item. An empty item list gives 0, which getTraditionFilter raises
            // to 5 when the beauty setting is 1.
            parsedEffect.maxFaceCount = effectParams.items.size();
            parsedEffect.hint = effectParams.tips;

        } else if (effectType == 6) {

            // Types 6 and 7 build fixed filters and read nothing from the package.
            parsedEffect.filter = new FlowerFilter();
            parsedEffect.maxFaceCount = 2;
            parsedEffect.hint = "";

        } else if (effectType == 7) {

            parsedEffect.filter = new LipsFilter();
            parsedEffect.maxFaceCount = 5;
            parsedEffect.hint = "";

        } else if (effectType == 8) {

            // Built from the package directory together with app assets.
            GPUImageFilter ef = FilterConfigCodec.loadTwoPeople(unzipePath, FuCore.mContext.getAssets());

            parsedEffect.maxFaceCount = 2;
            parsedEffect.hint = "";
            parsedEffect.filter = ef;

        } else if (effectType == 9) {

            // Type 9 leaves the filter null, so parseNormalEffect returns null and nothing is
            // placed at render id 3.
            mIsNeedDraw = false;
            // pi
            Logger.i(TAG, "this effect is pi type ");

        }

        return parsedEffect.filter;
    }

    /**
     * 解析特效并创建滤镜组
     */
    public TraditionFilterResult getTraditionFilter(long effectId, boolean isTemplateResource) {

        // Always returns a new RenderIdFilterGroup, which stays empty when parsing yields no
        // filter.
        TraditionFilterResult traditionFilterResult = new TraditionFilterResult();

        RenderIdFilterGroup multiGroupFilter = new RenderIdFilterGroup();

        // The Boolean half of the pair is not read here; only the filter is used.
        Pair<GPUImageFilter, Boolean> pair = parseNormalEffect(effectId, isTemplateResource, traditionFilterResult);
        if (pair.first != null) {
            GPUImageFilter first = pair.first;
            // 将特效滤镜放入渲染id 3
            synchronized (multiGroupFilter.updating) {
                if (first != null) {
                    // The group was just created, so slot 3 is empty at this point; the error
                    // branch only logs.
                    if (multiGroupFilter.filters.get(3) != null) {
                        Logger.e("MultiGroupFilter", "addFilter error",
                                new IllegalArgumentException("renderId: " + 3 + " has already exists!!"));
                    } else {
                        multiGroupFilter.renderIds.add(Integer.valueOf(3));
                        multiGroupFilter.updating.set(false);
                        multiGroupFilter.filters.put(3, first);
                        String filterName = first.getFilterName();
                        // The filter name is appended to sectionName once. For example, "" plus
                        // "Glow" gives "Glow", and a name already contained is not added again.
                        if (filterName != null && !multiGroupFilter.sectionName.contains(filterName)) {
                            multiGroupFilter.sectionName = multiGroupFilter.sectionName + filterName;
                        }
                    }
                }
            }
            // Set false whenever an effect filter is placed; nothing in this class sets it back to
            // true.
            mUiChangeInfo.isUiVisible = false;
        }

        multiGroupFilter.setSectionListener2(EffectTranslator.this);
        traditionFilterResult.filter = multiGroupFilter;

        Logger.d(TAG, "updatefilter filter count: " + multiGroupFilter.filters.size());

        // 未配置人脸数时按开关启用默认美颜
        int openBeauty = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_enable_beauty_opt", 1);
        // A face count of 0, for example from a mask with no items, becomes 5 when the setting is
        // 1, which is also its default when unset. Any other setting keeps 0.
        if (traditionFilterResult.maxFaceCount == 0 && openBeauty == 1) {
            traditionFilterResult.maxFaceCount = 5;
        }

        return traditionFilterResult;
    }

    /**
     * 解析特效配置
     */
    private Pair<GPUImageFilter, Boolean> parseNormalEffect(long effectId, boolean isTemplate, TraditionFilterResult traditionFilterResult) {

        // Copies the parse results into the caller's result object before preparing the filter.
        ParsedEffect parsedEffect = parseEffect(effectId, isTemplate);
        traditionFilterResult.maxFaceCount = parsedEffect.maxFaceCount;
        traditionFilterResult.hint = parsedEffect.hint;
        traditionFilterResult.renderId = parsedEffect.renderId;
        traditionFilterResult.isPlaceholder = parsedEffect.isPlaceholder;
        traditionFilterResult.isFaceEnabled = parsedEffect.isFaceEnabled;

        // True for the default effect or a type 2 effect. The pair carries the inverse.
        boolean preserveFilter = effectId == EffectInfo.DEFAULT_EFFECT_ID || parsedEffect.effectType == 2;

        GPUImageFilter deformationFilter = parsedEffect.filter;
        // Only FilterGroup results are prepared here. Plain GPUImageFilter results, such as types 6
        // and 7 or the empty filter left after a failed parse, are handed on unprepared.
        if (deformationFilter instanceof FilterGroup) {
            FilterGroup gpuImageFilter = (FilterGroup) deformationFilter;
            // Prepares the group before it is wrapped at render id 3.
            gpuImageFilter.prepare();
        }

        return new Pair<>(parsedEffect.filter, !preserveFilter);
    }

    public void updateFilter() {

        // Rebuilds from the id stored by setCurrentEffectId and copies render id and hint into the
        // shared mUiChangeInfo.
        TraditionFilterResult result = getTraditionFilter(mEffectId, mIsStoryEffect);
        mCurrentFilter = result.filter;
        mMaxFaceCount = result.maxFaceCount;
        mUiChangeInfo.renderId = result.renderId;
        mUiChangeInfo.hint = result.hint;

        // Goes through the overload so listener wiring and the UI post happen the same way for
        // rebuilt and externally supplied filters.
        updateFilter(mCurrentFilter, mMaxFaceCount, mPictureType);
    }



    /**
     * RenderIdFilterGroup gets a group listener and any other group gets a section listener, so
     * section changes always reach this class. The UI callback runs on the main looper and
     * receives the same mutable mUiChangeInfo object, not a copy.
     */
    public void updateFilter(FilterGroup filter, int maxFaceCount, int pictureType) {
        mPictureType = pictureType;
        mCurrentFilter = filter;
        if (mCurrentFilter instanceof RenderIdFilterGroup) {
            ((RenderIdFilterGroup) mCurrentFilter).setSectionListener2(EffectTranslator.this);
        } else {
            mCurrentFilter.setSectionListener(EffectTranslator.this);
        }

        // Only the face count is written here; hint and render id are set by the caller
        // beforehand.
        mUiChangeInfo.maxFaceCount = maxFaceCount;

        // mStatusListener is read when the runnable runs on the main looper, so a listener set or
        // cleared in between decides whether the update is delivered.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStatusListener != null) {
                    mStatusListener.onUiInfoChanged(mUiChangeInfo);
                }
            }
        });
    }

    /******* 切换特效的逻辑公共部分 -- end *********/


    public static final class UiChangeInfo {

        public long effectId = EffectInfo.DEFAULT_EFFECT_ID;

        public String hint = "";

        /**
         * -1 means no render id was found for the current section.
         */
        public int renderId = -1;

        public int maxFaceCount = 5;

        public boolean isFaceEnabled = true;

        public boolean isUiVisible = true;

        public DistortionFilter distortion = null;
    }

    /****************** 美颜相关 ********************/

    public void updateFilterLevelKey(EffectItem item, boolean defaultMakeup) {

        // These start as a single space and are replaced only for the plain filter type. They are
        // used only in the two-report path, which only that type can reach.
        String filterKey = " ";
        String makeupKey = " ";
        switch (item.type) {
            case EffectInfo.FILTER_TYPE_FILTER:
                filterKey = "Internal_Filter";
                makeupKey = "Internal_Filter_Makeup";
                // With defaultMakeup true, mFilterLevelKey keeps whatever value it held before,
                // including null.
                if (!defaultMakeup) {
                    if (item.filterLevel == EffectInfo.FILTER_TYPE_FILTER_SUB_MAKEUP) {
                        mFilterLevelKey = "Internal_Filter_Makeup";
                    } else {
                        mFilterLevelKey = "Internal_Filter";
                    }
                }
                break;
            case EffectInfo.FILTER_TYPE_LIPSTICK:
                mFilterLevelKey = "Internal_Lips";
                break;
            case EffectInfo.FILTER_TYPE_BLUSHER:
                mFilterLevelKey = "Internal_Blusher";
                break;
            case EffectInfo.FILTER_TYPE_EYEBROW:
                mFilterLevelKey = "Internal_Brow";
                break;
            case EffectInfo.FILTER_TYPE_SHADOW:
                mFilterLevelKey = "Internal_Features";
                break;
            case EffectInfo.FILTER_TYPE_EYE_SHADOW:
                mFilterLevelKey = "Internal_EyeShadow";
                break;
            case EffectInfo.FILTER_TYPE_EYE_LINE:
                mFilterLevelKey = "Internal_EyeLiner";
                break;
            case EffectInfo.FILTER_TYPE_HAIR_DYE:
                mFilterLevelKey = "ColorHair";
                break;
            case EffectInfo.FILTER_TYPE_CONTACTS:
                mFilterLevelKey = "Internal_Pupil";
                break;
            // Unknown types clear the key, so afterwards setStrength does nothing, getFilterId
            // returns null and getType returns 0.
            default:
                mFilterLevelKey = null;
                break;
        }

        // Returning here also leaves mChangeEngineInfo pointing at the previous item.
        if (TextUtils.isEmpty(mFilterLevelKey)) {
            return;
        }

        // Registers this object through a weak reference, so the strength manager does not keep
        // the translator reachable.
        FilterStrengthManager.getInstance().filterRef = new WeakReference<>(this);
        String idStr = String.valueOf(item.effectID);
        // The stored strength is looked up by effect id as a string together with the item type.
        int level = FilterStrengthManager.getInstance().get(idStr, item.type);

        int filterMakeupLevel = -1;
        if (item.type == EffectInfo.FILTER_TYPE_FILTER) {
            // 读取滤镜美妆强度
            String makeupId = idStr + "filter_makeup";
            FilterStrengthManager levelStore = FilterStrengthManager.getInstance();
            // The makeup strength key is the id plus a suffix; id 42 gives "42filter_makeup". In
            // primary mode it is read from shared preferences with a default of -1. Otherwise it
            // comes from the in-memory map, and an absent entry leaves -1.
            if (GlobalConfig.primaryMode) {
                filterMakeupLevel = levelStore.mSharedPreferences.getInt(makeupId, -1);
            } else if (levelStore.localStrengths.get(makeupId) != null) {
                filterMakeupLevel = levelStore.localStrengths.get(makeupId).intValue();
            }
        }

        // Stored before the listener check, so getFilterId and getType work even when no listener
        // is set.
        mChangeEngineInfo = item;

        if (mStatusListener == null) return;

        // With a stored makeup strength, two reports are sent, for example 80 under
        // Internal_Filter and then 40 under Internal_Filter_Makeup. Otherwise one report goes out
        // under mFilterLevelKey.
        if (filterMakeupLevel != -1) {
            mStatusListener.onFilterLevelChanged(level, filterKey);
            mStatusListener.onFilterLevelChanged(filterMakeupLevel, makeupKey);
            return;
        }

        mStatusListener.onFilterLevelChanged(level, mFilterLevelKey);

    }

    /**
     * Acts only on an item of the same type whose filterLevel differs from the stored one. It
     * writes the new level into the stored item object itself, then picks the matching key. Other
     * level values update the stored level but keep the current key.
     */
    public void updateSubLevelKey(EffectItem item) {
        if (mChangeEngineInfo == null || item == null) {
            return;
        }

        if (mChangeEngineInfo.type != item.type) {
            return;
        }

        if (mChangeEngineInfo.filterLevel == item.filterLevel) {
            return;
        }

        mChangeEngineInfo.filterLevel = item.filterLevel;

        if (item.filterLevel == EffectInfo.FILTER_TYPE_FILTER_SUB_MAKEUP) {
            mFilterLevelKey = "Internal_Filter_Makeup";
            return;
        }

        if (item.filterLevel == EffectInfo.FILTER_TYPE_FILTER) {
            mFilterLevelKey = "Internal_Filter";
            return;
        }

    }

    @Override
    public void setStrength(int strength) {
        // Sends the strength under the current key and stores nothing itself.
        if (TextUtils.isEmpty(mFilterLevelKey)) {
            return;
        }

        if (mStatusListener == null) {
            return;
        }

        mStatusListener.onFilterLevelChanged(strength, mFilterLevelKey);

    }


    @Override
    public String getFilterId() {
        // A non-empty key implies that updateFilterLevelKey has stored mChangeEngineInfo. The id gets
        // the makeup suffix only for entry 101, which matches the key used when reading.
        if (!TextUtils.isEmpty(mFilterLevelKey)) {
            // mChangeEngineInfo is set in updateFilterLevelKey before any key lookup, so this read
            // follows an earlier call on the same object.
            String idStr = String.valueOf(mChangeEngineInfo.effectID);
            if (mChangeEngineInfo.filterLevel == EffectInfo.FILTER_TYPE_FILTER_SUB_MAKEUP) {
                idStr = idStr + "filter_makeup";
            }

            return idStr;
        } else {
            return null;
        }
    }


    @Override
    public int getType() {
        // Returns 0 whenever no strength key is active.
        if (TextUtils.isEmpty(mFilterLevelKey)) {
            return 0;
        }

        if (TextUtils.isEmpty(mFilterLevelKey)) {
            return 0;
        }

        return mChangeEngineInfo.type;
    }

    /**
     * Defaults match ParsedEffect's. getTraditionFilter always sets filter to a non-null group.
     */
    public static final class TraditionFilterResult {
        public FilterGroup filter = null;
        public int maxFaceCount = 5;
        public String hint = "";
        public int renderId = -1;
        public boolean isPlaceholder = false;
        public boolean isFaceEnabled = true;
    }

    public void setIsRerecord(boolean enabled) {
        mIsRerecord = enabled;
    }

    /**
     * Uses the same type-to-key mapping as updateFilterLevelKey. The switch has no default, so an
     * unmatched type keeps a null key and nothing is sent.
     */
    public void setFilterPercentage(EffectEngineWrapper wrapper, EffectStatus item) {
        String filterType = null;
        switch (item.getType()) {
            case EffectInfo.FILTER_TYPE_FILTER:
                filterType = "Internal_Filter";
                break;
            case EffectInfo.FILTER_TYPE_LIPSTICK:
                filterType = "Internal_Lips";
                break;
            case EffectInfo.FILTER_TYPE_BLUSHER:
                filterType = "Internal_Blusher";
                break;
            case EffectInfo.FILTER_TYPE_EYEBROW:
                filterType = "Internal_Brow";
                break;
            case EffectInfo.FILTER_TYPE_SHADOW:
                filterType = "Internal_Features";
                break;
            case EffectInfo.FILTER_TYPE_EYE_SHADOW:
                filterType = "Internal_EyeShadow";
                break;
            case EffectInfo.FILTER_TYPE_EYE_LINE:
                filterType = "Internal_EyeLiner";
                break;
            case EffectInfo.FILTER_TYPE_HAIR_DYE:
                filterType = "ColorHair";
                break;
            case EffectInfo.FILTER_TYPE_CONTACTS:
                filterType = "Internal_Pupil";
                break;
        }

        if (!TextUtils.isEmpty(filterType)){
            int level = FilterStrengthManager.getInstance().get(String.valueOf(item.getEffectID()), item.getType());
            // Stored strengths are percentages sent as fractions, so 75 becomes 0.75.
            wrapper.setPercentage(filterType, level / 100.f);
        }
    }

    /**
     * Filled by parseEffect and parseEffectFilter, then copied into TraditionFilterResult.
     * Branches that do not set maxFaceCount, such as type 9, unknown types or a failed parse, keep
     * the default of 5.
     */
    protected static final class ParsedEffect {
        /**
         * 滤镜
         */
        public GPUImageFilter filter;
        /**
         * 效果提示
         */
        public String hint = "";

        /**
         * 滤镜渲染id
         */
        public int renderId = -1;

        /**
         * 滤镜需要的最大人脸数
         */
        public int maxFaceCount = 5;

        public Uri errorUri = null;
        public boolean needsRetry = false;
        public boolean isPlaceholder = false;
        public boolean isLocalOnly = false;
        /**
         * Copied from mEffectType at the end of parseEffect; stays 0 when no stored record is
         * found.
         */
        public int effectType;
        public boolean isFaceEnabled = true;

    }
}
