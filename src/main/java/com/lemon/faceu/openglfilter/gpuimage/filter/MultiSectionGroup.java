/*
 * Turns an EffectConfig into one filter per option, then runs the chain for the current section:
 * head filters, then the filters named by that section's hint lines, then tail filters, keeping
 * only reusable ones. initLocations must run first, because it fills filterMap, initializes the
 * head and tail filters, sets currentSection from config.description and builds the first chain.
 * On each frame, onPreDraw matches frameData against the current section's stage map. When the
 * section changes, it sets currentSection, restarts the section timer, rebuilds activeFilters and
 * reports through sectionListener. Each rebuild compares the old chain with the new one and
 * destroys or releases the filters that dropped out.
 */
package com.lemon.faceu.openglfilter.gpuimage.filter;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.lemon.faceu.openglfilter.gpuimage.beauty.BeautifyFilter;
import com.lemon.faceu.openglfilter.gpuimage.bgmask.BgMaskFilter;
import com.lemon.faceu.openglfilter.gpuimage.segment.SegmentStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.config.FilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.config.FilterConfigCodec;
import com.lemon.faceu.openglfilter.gpuimage.config.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.config.MultiImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.config.SectionInfo;
import com.lemon.faceu.openglfilter.gpuimage.deform.DeformConfig;
import com.lemon.faceu.openglfilter.gpuimage.deform.DynamicMakeUpFilter;
import com.lemon.faceu.openglfilter.gpuimage.deform.FaceMaskFilter;
import com.lemon.faceu.openglfilter.gpuimage.deform.ResourceDeformFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.AlignedStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.BlendStickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.DynamicSticker;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.FlaggedStickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.FlaggedStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.HandStickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.ImageStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.NormalStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.SecondTextureStickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.Sticker3DFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerGroupFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfoRelative;
import com.lm.camerabase.utils.CameraFlags;
import com.lm.components.utils.FileUtils;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MultiSectionGroup extends FilterGroup implements FilterConfig, MultiSectionControl {
    /**
     * When true, collectSectionFilters skips the basePath line and packs runs of Sticker3DFilter
     * into a StickerGroupFilter. When false, it keeps hint order and uses the basePath line to
     * refill an existing BeautifyFilter.
     */
    public static boolean useDynamicOrder = true;
    /**
     * Stage key checked after the trigger chain in onPreDraw. Once the time spent in the section
     * exceeds that stage's duration, it overrides any trigger match.
     */
    private static final int DURATION_ANY_FACE = 4;
    /**
     * Compared with BeautifyFilter.mType in the static ordering branch, where only a filter with
     * this type is refilled from the basePath option.
     */
    private static final int TYPE_FILTER_LRL_GOOD_SKIN = 1 ;
    EffectConfig config;
    /**
     * Maps each option name to its filter and adds an "__empty__" entry. It is built once in
     * initLocations, and onDestroy or releaseNoGLESRes sweeps every entry.
     */
    Map<String, GPUImageFilter> filterMap ;
    /**
     * Filled by addFilter2. These filters are initialized only inside initLocations, so they must
     * be added before it runs.
     */
    List<GPUImageFilter> headFilters;
    /**
     * Filled by removeFilter, which appends here. Like the head list, these filters are
     * initialized in initLocations.
     */
    List<GPUImageFilter> tailFilters;
    /**
     * Reusable filters from the latest rebuild. The list is replaced, not edited, so callers of
     * getFilters can hold a stale list after a section switch.
     */
    List<GPUImageFilter> activeFilters;
    AssetManager assetManager;
    String currentSection;
    /**
     * Stays -1 until initLocations. It is reset only when the section actually changes and is
     * compared against the DURATION_ANY_FACE stage's duration.
     */
    long sectionStartTime = -1;
    String paramsDir;
    /**
     * Set through setGroupEnable and read only in the static ordering branch. When false, the
     * basePath line leaves every BeautifyFilter untouched.
     */
    boolean reuseFilters=true;
    /**
     * Classes whose MultiImageFilter instances get useLocalBitmaps in initLocations. The check
     * uses the exact class, so subclasses do not match, and classes added after initLocations have
     * no effect.
     */
    private Set<Class<? extends GPUImageFilter>> forcedInitClasses = new HashSet<>();

    private int filterId = 0;

    private int filterType = 0;

    /**
     * Last value passed to setStrength. notifySectionChanged reapplies it, so filters that enter
     * the chain on a section switch get the same strength.
     */
    private int strength = 0;


    /**
     * True only when a config exists and its basePath is non-empty.
     */
    @Override
    public boolean needsExtraPass() {
        if (config == null) {
            return false;
        } else {
            return !TextUtils.isEmpty(config.basePath);
        }
    }


    @Override
    public void setGroupEnable(boolean isEnable) {
        // Affects only the static ordering branch's handling of the basePath line, on the next
        // rebuild.
        reuseFilters = isEnable ;
    }

    @Override
    public void addFilterClass(Class<? extends GPUImageFilter> type) {
        // Must be called before initLocations, which is the only place this set is read.
        forcedInitClasses.add(type);
    }


    @Override
    public String getExtraInfo() {
        return config.detectFlags;
    }

    /**
     * Only stores its arguments and allocates empty lists; no filter exists until initLocations
     * runs.
     */
    public MultiSectionGroup(AssetManager assetManager, String paramsDir, EffectConfig config) {
        this.paramsDir = paramsDir;
        this.config = config;
        filterMap = new HashMap<>();
        headFilters = new ArrayList<>();
        tailFilters = new ArrayList<>();
        activeFilters = new ArrayList<>();
        this.assetManager = assetManager;
    }

    @Override
    public void initLocations() {
        super.initLocations();
        // The map key names the option in hint lines, while the option's own key field is passed
        // on as the filter's resource location.
        for (Map.Entry<String, EffectConfig.Option> entry : config.options.entrySet()) {
            Object params = entry.getValue().value;
            GPUImageFilter filter = null ;

            // The first matching instanceof wins, so a params object that fits several types goes
            // to the earliest branch.
            if (params instanceof ImageStickerInfo){
                filter = new Sticker3DFilter("file://"+entry.getValue().key ,(ImageStickerInfo) params) ;
            }else if (params instanceof FlaggedStickerInfo ) {
                filter = new FlaggedStickerFilter("file://"+entry.getValue().key, (FlaggedStickerInfo)params) ;
            } else if (params instanceof StickerInfoRelative ) {
                filter = new BlendStickerFilter("file://"+entry.getValue().key, (StickerInfoRelative)params) ;
            } else if (params instanceof SegmentStickerInfo) {
                filter = new BgMaskFilter("file://"+entry.getValue().key, (SegmentStickerInfo)params) ;
            } else if (params instanceof AlignedStickerInfo) {
                filter = new HandStickerFilter("file://"+entry.getValue().key, (AlignedStickerInfo)params) ;
            } else if (params instanceof FaceFilterConfig) {
                FaceFilterConfig cfg = (FaceFilterConfig) params;
                FaceFilter faceFilter = new FaceFilter(entry.getValue().key, cfg);
                // Mode 2 switches to local bitmaps and initializes the filter right away. Other
                // modes leave init to the chain build, which calls it only when the filter reports
                // as uninitialized.
                if (2 == cfg.mode) {
                    faceFilter.useLocalBitmaps = true;
                    faceFilter.init();
                }
                filter = faceFilter ;
            } else if (params instanceof DeformConfig) {
                DeformConfig cfg = (DeformConfig) params;
                // Picks the deform filter by the type of cfg.params: image configs become
                // FaceMaskFilter, resource configs become ResourceDeformFilter, and anything else
                // becomes DynamicMakeUpFilter.
                if (cfg.params instanceof DeformConfig.ImageDeformConfig) {
                    FaceMaskFilter faceFilter = new FaceMaskFilter(entry.getValue().key, cfg);
                    if (2 == cfg.mode) {
                        faceFilter.useLocalBitmaps = true;
                        faceFilter.init();
                    }
                    filter = faceFilter ;
                } else if (cfg.params instanceof DeformConfig.ResourceDeformConfig) {
                    ResourceDeformFilter faceFilter = new ResourceDeformFilter(entry.getValue().key, cfg);
                    if (2 == cfg.mode) {
                        faceFilter.useLocalBitmaps = true;
                        faceFilter.init();
                    }
                    filter = faceFilter ;
                } else {
                    DynamicMakeUpFilter dynaFilter = new DynamicMakeUpFilter(entry.getValue().key, cfg);
                    if (2 == cfg.mode) {
                        dynaFilter.useLocalBitmaps = true;
                        dynaFilter.init();
                    }
                    filter = dynaFilter ;
                }
            } else if (params instanceof NormalStickerInfo) {
                StickerInfo rs = (StickerInfo)params;
                filter = new SecondTextureStickerFilter(rs, "file://"+entry.getValue().key);
            } else {
                // Unrecognised params still get a plain GPUImageFilter, so every option name
                // resolves in filterMap.
                filter = new GPUImageFilter();
            }

            if (filter instanceof MultiImageFilter) {
                if (forcedInitClasses.contains(filter.getClass())) {
                    ((MultiImageFilter) filter).useLocalBitmaps = true;
                }
            }

            filterMap.put(entry.getKey(), filter);
        }
        // Makes a hint line named "__empty__" resolve to a plain filter instead of null.
        filterMap.put("__empty__", new GPUImageFilter());
        // This is the only place the head and tail filters are initialized.
        for (int i=0;i<headFilters.size();i++) {
            headFilters.get(i).init();
        }
        for (int i=0;i<tailFilters.size();i++) {
            tailFilters.get(i).init();
        }
        // config.hints must contain this section, because collectSectionFilters dereferences its
        // hint without a null check.
        currentSection = config.description;
        sectionStartTime = System.currentTimeMillis();
        // The chain is built before notifySectionChanged, because that call reads activeFilters
        // for draw mode, section info and strength.
        rebuildFilterChain();
        notifySectionChanged();
    }

    /**
     * Rebuilding passes the new size to every chain filter through onOutputSizeChanged. It also
     * re-collects the section filters, which resets required options again.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        rebuildFilterChain();
    }

    /**
     * Flattens NestedFilterGroup head and tail entries and keeps only reusable filters. Any filter
     * from the previous chain that is absent from the new one is destroyed or released.
     */
    private void rebuildFilterChain() {
        // The previous chain is kept so that filters absent from the new one can be freed after
        // the new one is built.
        List<GPUImageFilter> lastFilters = activeFilters;
        List<GPUImageFilter> filters = new ArrayList<>();
        for (GPUImageFilter filter : headFilters) {
            // A nested group is flattened and its flat children are spliced in its place. A null
            // or empty result adds nothing.
            if (filter instanceof NestedFilterGroup) {
                NestedFilterGroup grp = (NestedFilterGroup) filter;
                grp.flatten();
                List<GPUImageFilter> childFilters = grp.getFlatFilters();
                if (childFilters != null && !childFilters.isEmpty()) {
                    filters.addAll(childFilters);
                }
            } else {
                filters.add(filter);
            }
        }
        collectSectionFilters(filters);
        for (GPUImageFilter filter : tailFilters) {
            if (filter instanceof NestedFilterGroup) {
                NestedFilterGroup grp = (NestedFilterGroup) filter;
                grp.flatten();
                List<GPUImageFilter> childFilters = grp.getFlatFilters();
                if (childFilters != null && !childFilters.isEmpty()) {
                    filters.addAll(childFilters);
                }
            } else {
                filters.add(filter);
            }
        }
        // Reset on every rebuild and set again only if a reusable BgMaskFilter remains in the new
        // chain.
        useFramebuffer = false;
        List<GPUImageFilter> realFilters = new ArrayList<>();
        List<GPUImageFilter> finalFilters = new ArrayList<>();
        // Every collected filter gets the size and frame data, including those dropped below
        // because they are not reusable.
        for (GPUImageFilter f : filters) {
            f.onOutputSizeChanged(outputWidth, outputHeight);
            f.updateFrameData(frameData, viewWidth, viewHeight);
            if (f.isReusable()) {
                if (f instanceof BgMaskFilter) {
                    useFramebuffer = true;
                }
                realFilters.add(f);
                // A group's stickers count as in use for the release check below, while the chain
                // itself holds only the group.
                if (f instanceof StickerGroupFilter) {
                    finalFilters.addAll(((StickerGroupFilter) f).stickers);
                }
            }
        }
        // finalFilters serves only the release check; activeFilters becomes realFilters.
        finalFilters.addAll(realFilters);
        //release or destroy unused filters
        for (GPUImageFilter f : lastFilters) {
            if (!finalFilters.contains(f)) {
                if (f instanceof StickerGroupFilter) {
                    StickerGroupFilter grp = (StickerGroupFilter) f;
                    for (DynamicSticker sticker : grp.stickers) {
                        if (!finalFilters.contains(sticker)) {
                            destroyOrRelease(sticker);
                        }
                    }
                } else {
                    destroyOrRelease(f);
                }
            }
        }
        activeFilters = realFilters;
    }

    /**
     * Calls destroy when the filter reports ready, otherwise only releaseNoGLESRes.
     */
    private static void destroyOrRelease(GPUImageFilter filter) {
        if (filter.isReady()) {
            filter.destroy();
        } else {
            filter.releaseNoGLESRes();
        }
    }

    /**
     * Appends the current section's filters in hint-line order. Every line other than basePath
     * must map to a filterMap entry, or the calls below throw a NullPointerException.
     */
    private void collectSectionFilters(List<GPUImageFilter> filters) {
        EffectConfig.Hint hint = config.hints.get(currentSection);
        if (useDynamicOrder) {
            List<GPUImageFilter> localFilters = new ArrayList<>();
            for (String line : hint.lines) {
                if (line.equals(config.basePath)) {
                    continue;
                }
                GPUImageFilter filter = filterMap.get(line);
                EffectConfig.Option option = config.options.get(line);
                localFilters.add(filter);
                // Required options reset state every time the section is collected, and that
                // includes rebuilds caused by size changes.
                if (option != null && option.required) {
                    filter.resetState();
                }
                // In this branch, state, suspend or resume, and rotation are applied before the
                // init step further down.
                if (suspended) {
                    filter.onSuspend();
                } else {
                    filter.onResume();
                }
                filter.setRotationMode(rotationMode);
            }
            List<GPUImageFilter> normalFilters = new ArrayList<>();
            List<DynamicSticker> stickers = new ArrayList<>();
            boolean inGroup = false;
            // Example: [F1, S1, S2, F2, S3] gives [F1, G{S1, S2}, F2, S3]. F2 closes the S1,S2
            // run, which is inserted before F2. The last element S3 is a sticker, so it is
            // appended at the end.
            for (int i = 0; i < localFilters.size(); i++) {
                GPUImageFilter filter = localFilters.get(i);
                boolean isSticker = filter instanceof Sticker3DFilter;
                if (isSticker) {
                    stickers.add((DynamicSticker) filter);
                    inGroup = true;
                } else {
                    normalFilters.add(filter);
                }
                // 末尾元素特殊处理
                boolean positionBias = i == localFilters.size() - 1;
                // A run is flushed only when a non-sticker follows stickers or the last element is
                // a sticker.
                if ((isSticker && !positionBias) || !inGroup) {
                    continue;
                }
                // 添加保存的贴纸
                if (stickers.size() > 1) {
                    // A new StickerGroupFilter is made on every rebuild, so the old group never
                    // matches in the release check of rebuildFilterChain.
                    insertFilter(normalFilters, positionBias && isSticker, new StickerGroupFilter(new ArrayList<>(stickers)));
                } else {
                    insertFilter(normalFilters, positionBias && isSticker, stickers.get(0));
                }
                stickers.clear();
                inGroup = false;
            }
            // Ungrouped Sticker3DFilter entries that are already initialized are destroyed or
            // released before the init check below. New groups and other filters are initialized
            // only when they report as uninitialized.
            for (GPUImageFilter filter : normalFilters) {
                if (filter instanceof Sticker3DFilter) {
                    if (filter.isInitialized()) {
                        if (filter.isReady()) {
                            filter.destroy();
                        } else {
                            filter.releaseNoGLESRes();
                        }
                    }
                }
                if (!filter.isInitialized()) {
                    filter.init();
                    filter.onOutputSizeChanged(outputWidth, outputHeight);
                }
            }
            filters.addAll(normalFilters);
        } else {
            for (String line : hint.lines) {
                if (line.equals(config.basePath)) {
                    // 特殊处理磨皮算法
                    for (GPUImageFilter filter : filters) {
                        // Scans only what is collected so far, meaning head filters and earlier
                        // hint lines. The first BeautifyFilter of type 1 is destroyed, refilled
                        // from the basePath filter, reloaded and reinitialized. The basePath
                        // filter itself never joins the chain.
                        if (reuseFilters) {
                            if (filter instanceof BeautifyFilter && ((BeautifyFilter) filter).mType == TYPE_FILTER_LRL_GOOD_SKIN) {
                                BeautifyFilter bf = (BeautifyFilter) (filter);
                                bf.destroy();
                                bf.copyFrom((MultiImageFilter) filterMap.get(line));
                                bf.reloadResourceReader();
                                bf.init();
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    continue;
                }
                GPUImageFilter filter = filterMap.get(line);
                EffectConfig.Option option = config.options.get(line);

                filters.add(filter);
                // Initializes and sizes the filter only once, before applying state, suspend or
                // resume, and rotation.
                if (!filter.isInitialized()) {
                    filter.init();
                    filter.onOutputSizeChanged(outputWidth, outputHeight);
                }
                if (option != null && option.required) {
                    filter.resetState();
                }
                if (suspended) {
                    filter.onSuspend();
                } else {
                    filter.onResume();
                }
                filter.setRotationMode(rotationMode);
            }
        }
    }

    /**
     * Example: with 3 filters, bias false inserts at index 2, before the non-sticker that ended
     * the run, and bias true appends at 3. An empty list always inserts at 0.
     */
    private static void insertFilter(List<GPUImageFilter> normalFilters, boolean positionBias, GPUImageFilter sticker) {
        int position = normalFilters.size() <= 0 ? 0 : normalFilters.size() - (positionBias ? 0 : 1);
        normalFilters.add(position, sticker);
    }

    private void notifySectionChanged() {
        // zOrder ends as the largest draw mode in the chain and never goes below 0. info ends as
        // the last SectionInfo with a non-empty name.
        int zOrder = 0;
        SectionInfo info = null;
        for (GPUImageFilter filter : activeFilters) {
            if (filter.getDrawMode() > zOrder) {
                zOrder = filter.getDrawMode();
            }
            if (filter instanceof SectionInfo) {
                SectionInfo info1 = ((SectionInfo) filter);
                if (!TextUtils.isEmpty(info1.getSectionName())) {
                    info = info1;
                }
            }
            if (filter instanceof FaceFilter) {
                // 强度
                ((FaceFilter) filter).setStrength(strength);
                // A FaceFilter gets its own setStrength, and continue keeps it from also taking
                // the FilterConfig branch.
                continue;
            }
            if (filter instanceof FilterConfig) {
                // 强度
                ((FilterConfig) filter).setStrength(strength);
            }

        }
        if (sectionListener != null) {
            EffectConfig.Hint hint = config.hints.get(currentSection);
            Map<Integer, EffectConfig.Stage> stage = config.stages.get(currentSection);
            // Reports the key that the stage map's iteration order yields first, or -1 when the
            // map is missing or empty.
            int firstStage = -1;
            if (stage != null) {
                for (Map.Entry<Integer, EffectConfig.Stage> section : stage.entrySet()) {
                    firstStage = section.getKey();
                    break;
                }
            }

            // A hint level of -1 is reported as 65535.
            sectionListener.onSectionChanged(
                    zOrder, hint.tips, firstStage, -1 == hint.level ? 65535 : hint.level,
                    config.detectFlags, info);
        }
    }

    /**
     * Destroys head filters, tail filters and every filterMap entry before the superclass
     * teardown.
     */
    @Override
    public void onDestroy() {
        for (GPUImageFilter filter : headFilters) {
            filter.destroy();
        }
        for (GPUImageFilter filter : tailFilters) {
            filter.destroy();
        }
        for (Map.Entry<String, GPUImageFilter> entry : filterMap.entrySet()) {
            entry.getValue().destroy();
        }
        super.onDestroy();
    }

    @Override
    public void releaseNoGLESRes() {
        for (GPUImageFilter filter : headFilters) {
            filter.releaseNoGLESRes();
        }
        for (GPUImageFilter filter : tailFilters) {
            filter.releaseNoGLESRes();
        }
        for (Map.Entry<String, GPUImageFilter> entry : filterMap.entrySet()) {
            entry.getValue().releaseNoGLESRes();
        }
        // When CameraFlags.dumpParams is set, the config is written as one JSON line named
        // "params" in paramsDir. Any failure is logged and swallowed, so the release still
        // finishes.
        if (CameraFlags.dumpParams) {
            try {
                String configStr = FilterConfigCodec.toJson(config).toString();
                List<String> lines = new ArrayList<>();
                lines.add(configStr);
                FileUtils.writeLines(paramsDir, "params", lines);
            } catch (Exception e) {
                Logger.e("GPUImageMultiSectionGroup", "save failed");
            }
        }
        super.releaseNoGLESRes();
    }

    @Override
    public void onPreDraw() {
        super.onPreDraw();
        // 检查状态，切换
        Map<Integer, EffectConfig.Stage> section = config.stages.get(currentSection);
        // A section without a stage map is fatal unless CameraFlags.skipSectionCheck is set, in
        // which case the frame is drawn without a section check.
        if(!CameraFlags.skipSectionCheck) {
            if (section == null) {
                throw new RuntimeException("section state is null");
            }
        }
        if (section != null) {
            String nextSection = null;
            // Only the first condition in this chain that holds and whose key is present is used.
            // Key 5 shares key 17's condition, so it is reached only when 17 is absent.
            // containsKey picks the branch, so a key mapped to null stops the chain without
            // switching.
            if (frameData.isMouthOpen() && section.containsKey(0)) {
                EffectConfig.Stage ms = section.get(0);
                if (ms != null) {
                    nextSection = ms.id;
                }
            } else if (frameData.isFirstFaceOpenMouth() && section.containsKey(17)) {
                EffectConfig.Stage ms = section.get(17);
                if (ms != null) {
                    nextSection = ms.id;
                }
            } else if (frameData.hasFirstFaceEyeOpen() && section.containsKey(3)) {
                EffectConfig.Stage ms = section.get(3);
                if (ms != null) {
                    nextSection = ms.id;
                }
            } else if (frameData.isFirstFaceOpenMouth() && section.containsKey(5)) {
                EffectConfig.Stage ms = section.get(5);
                if (ms != null) {
                    nextSection = ms.id;
                }
            } else if (frameData.faceCount > 0 && section.containsKey(2)) {
                EffectConfig.Stage ms = section.get(2);
                if (ms != null) {
                    nextSection = ms.id;
                }
            } else if (frameData.isExtraFlag20000() && section.containsKey(14)) {
                EffectConfig.Stage ms = section.get(14);
                if (ms != null) {
                    nextSection = ms.id;
                }
            } else if (frameData.isExtraFlag40000() && section.containsKey(15)) {
                EffectConfig.Stage ms = section.get(15);
                if (ms != null) {
                    nextSection = ms.id;
                }
            } else if (frameData.isExtraFlag0800() && section.containsKey(11)) {
                EffectConfig.Stage ms = section.get(11);
                if (ms != null) {
                    nextSection = ms.id;
                }
            } else if (frameData.isExtraFlag8000() && section.containsKey(13)) {
                EffectConfig.Stage ms = section.get(13);
                if (ms != null) {
                    nextSection = ms.id;
                }
            } else if (frameData.isExtraFlag4000() && section.containsKey(12)) {
                EffectConfig.Stage ms = section.get(12);
                if (ms != null) {
                    nextSection = ms.id;
                }
            } else if (frameData.isExtraFlag1000() && section.containsKey(10)) {
                EffectConfig.Stage ms = section.get(10);
                if (ms != null) {
                    nextSection = ms.id;
                }
            } else if (frameData.isHeadPitch()  && section.containsKey(1)) {
                EffectConfig.Stage ms = section.get(1);
                if (ms != null) {
                    nextSection = ms.id;
                }
            } else if (frameData.isHeadYaw()  && section.containsKey(16)) {
                EffectConfig.Stage ms = section.get(16);
                if (ms != null) {
                    nextSection = ms.id;
                }
            }
            // Example: the section starts at 1000 ms with a duration of 3000. A frame at 4500 ms
            // measures 3500, which is more than 3000, so the switch goes to this stage's id even
            // if a trigger matched above.
            if (section.containsKey(DURATION_ANY_FACE)) {
                EffectConfig.Stage cs = section.get(DURATION_ANY_FACE);
                long duration = System.currentTimeMillis() - sectionStartTime;
                if (duration > cs.duration) {
                    nextSection = cs.id;
                }
            }

            // Nothing changes for an empty id or the current id, and the section timer keeps
            // running.
            if (!TextUtils.isEmpty(nextSection) && !nextSection.equals(currentSection)) {
                currentSection = nextSection;
                sectionStartTime = System.currentTimeMillis();
                Logger.d("GPUImageMultiSectionGroup", "new section: " + currentSection);
                rebuildFilterChain();
                notifySectionChanged();
            }
        }
    }

    @Override
    public List<GPUImageFilter> getFilters() {
        return activeFilters;
    }

    /**
     * Head filters must be added before initLocations, since they are initialized only there.
     */
    @Override
    public void addFilter2(GPUImageFilter filter) {
        headFilters.add(filter);
    }

    /**
     * Appends the filter to the tail list rather than removing anything.
     */
    @Override
    public void removeFilter(GPUImageFilter filter) {
        tailFilters.add(filter);
    }

    /**
     * Only the current chain is suspended. Section filters outside it pick up the state from the
     * suspended flag the next time they are collected.
     */
    @Override
    public void onSuspend() {
        super.onSuspend();
        for (GPUImageFilter filter : activeFilters) {
            filter.onSuspend();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (GPUImageFilter filter : activeFilters) {
            filter.onResume();
        }
    }

    /**
     * Uses the same FaceFilter-first rule as notifySectionChanged and stores the value so later
     * section switches reapply it.
     */
    @Override
    public void setStrength(int strength) {
        // 设置存储strength
        this.strength = strength;
        if (activeFilters != null) {
            for (GPUImageFilter filter : activeFilters) {
                if (filter instanceof FaceFilter) {
                    // 强度
                    ((FaceFilter) filter).setStrength(strength);
                    continue;
                }
                if (filter instanceof FilterConfig) {
                    // 强度
                    ((FilterConfig) filter).setStrength(strength);
                }

            }
        }
    }

    @Override
    public String getFilterId() {
        // Returns null unless filterId is positive.
        return filterId > 0 ? String.valueOf(filterId) : null;
    }

    @Override
    public int getType() {
        return filterType;
    }
}
