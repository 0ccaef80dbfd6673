/*
 * Builds a filter chain from an EffectConfig whose hints split option keys into named sections.
 * initLocations turns each section's options into filters once, and groups runs of consecutive
 * ImageStickerInfo options into one StickerFilter. The live chain is the before-filters, then the
 * current section's filters, then the after-filters. refreshFilters rebuilds it after every
 * section switch or size change. On each frame, onPreDraw matches frameData triggers or an elapsed
 * duration against the current section's stage map to pick the next section, then notifies
 * sectionListener. initLocations must run before drawing because it sets currentSection,
 * sectionStartTime and sectionFilters. pause and resume shift sectionStartTime so that paused time
 * does not count toward a timed stage.
 */
package com.lemon.faceu.openglfilter.gpuimage.filter;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Pair;

import androidx.collection.ArrayMap;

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
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionFilter;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionGroupConfig;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.AlignedStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.BlendStickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.FlaggedStickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.FlaggedStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.HandStickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.ImageStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.NormalStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.SecondTextureStickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.Sticker3DFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfoRelative;
import com.lemon.faceu.openglfilter.gpuimage.filter.EffectConfig.Hint;
import com.lemon.faceu.openglfilter.gpuimage.filter.EffectConfig.Option;
import com.lemon.faceu.openglfilter.gpuimage.filter.EffectConfig.Stage;
import com.lemon.faceu.openglfilter.gpuimage.k.StickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.k.StickerItem;
import com.lm.camerabase.utils.CameraFlags;
import com.lm.components.utils.FileUtils;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基于section概念的group
 */
public final class MultiSectionGroup2 extends FilterGroup implements FilterConfig, MultiSectionControl {

    /**
     * Stays -1 until initLocations; pause uses the negative value to tell that no section has
     * started yet.
     */
    private long sectionStartTime = -1;
    /**
     * A positive value is the last moment paused time was accounted for; 0 means there is nothing
     * to add back on resume.
     */
    private long pausedTime = 0;
    /**
     * Kept so notifySectionChanged can reapply it to filters created for a newly entered section.
     */
    private int strength;
    /**
     * Applies only to activeFilter; the rest of the chain follows isEnable().
     */
    private boolean enabled = true;

    /**
     * Key into config.hints, config.stages and sectionFilters; initLocations sets it to
     * config.description.
     */
    String currentSection;
    EffectConfig config;
    List<GPUImageFilter> beforeFilters;
    List<GPUImageFilter> afterFilters;
    /**
     * The live chain returned by getFilters; refreshFilters replaces it with a new list on each
     * rebuild.
     */
    List<GPUImageFilter> filters;
    /**
     * Keyed by option key, so an option that appears in several sections shares one filter
     * instance; grouped sticker filters are not stored here.
     */
    private ArrayMap<String, GPUImageFilter> filterCache = new ArrayMap<>();
    /**
     * Section name to ordered (key, value) pairs; a value may be a List of grouped
     * ImageStickerInfo pairs under a synthetic key.
     */
    private ArrayMap<String, List<Pair<String, Object>>> sectionItems = new ArrayMap<>();
    /**
     * Section name to the filters built from sectionItems, in the same order.
     */
    private ArrayMap<String, List<Pair<String, GPUImageFilter>>> sectionFilters = new ArrayMap<>();

    String dirPath;
    /**
     * The current section's filter whose key equals config.basePath, toggled by setGroupEnable.
     */
    private GPUImageFilter activeFilter = null;

    /**
     * Filters are checked against this set only when buildSectionFilters creates them, so classes
     * must be added before initLocations.
     */
    private Set<Class<? extends GPUImageFilter>> filterClasses = new HashSet<>();
    AssetManager assetManager;
    private int filterId;
    private int mType;

    /**
     * Only stores inputs; no filter is created until initLocations.
     */
    public MultiSectionGroup2(AssetManager assetManager, String dirPath, EffectConfig config) {
        this.dirPath = dirPath;
        this.config = config;
        beforeFilters = new ArrayList<>();
        afterFilters = new ArrayList<>();
        filters = new ArrayList<>();
        this.assetManager = assetManager;
    }

    @Override
    public final void setGroupEnable(boolean enable) {
        // The stored flag is reapplied to whichever filter becomes active after a section switch.
        enabled = enable;
        if (activeFilter != null) {
            activeFilter.setEnable(enable);
        }
    }

    @Override
    public final void addFilterClass(Class<? extends GPUImageFilter> clazz) {
        filterClasses.add(clazz);
    }

    // 提供外界查询检测标记的接口
    @Override
    public final String getExtraInfo() {
        return config.detectFlags;
    }

    @Override
    public final boolean needsExtraPass() {
        // A null config means no extra pass; otherwise one is needed whenever basePath is
        // non-empty.
        if (config == null)
            return false;
        return !TextUtils.isEmpty(config.basePath);
    }

    /**
     * 构建section filter信息
     */
    private void buildSectionFilters() {
        // 用于保存之前创建的sticker
        ArrayMap<String, StickerItem> stickerCache = new ArrayMap<>();

        // 存储每个Section的所有filter
        for (ArrayMap.Entry<String, List<Pair<String, Object>>> section : sectionItems.entrySet()) {
            // Runs once from initLocations after sectionItems is filled, and turns each section's
            // pairs into filters in the same order.
            String sectionName = section.getKey();
            List<Pair<String, Object>> pairList = section.getValue();
            int count = pairList.size();
            List<Pair<String, GPUImageFilter>> filterList = new ArrayList<>(count);

            // The list is stored before it is filled, so the map entry exists even if a later item
            // throws.
            sectionFilters.put(sectionName, filterList);
            for (Pair<String, Object> item : pairList) {
                Option opt = config.options.get(item.first);
                Object o = item.second;
                boolean needCache = true;
                // A cache hit means the option was already built for an earlier section, and that
                // same instance is reused.
                GPUImageFilter filter = filterCache.get(item.first);
                if (filter != null) {
                    filterList.add(new Pair<>(item.first, filter));
                    continue;
                }

                // A List value is a grouped sticker run. Each item becomes a StickerItem that is
                // shared through stickerCache across sections, but every section gets a new
                // StickerFilter around them.
                if (o instanceof java.util.List) {
                    StickerFilter stickerFilter = new StickerFilter();
                    for (Pair<String, Object> itemPair : ((List<Pair<String, Object>>) o)) {
                        StickerItem stickerItem = stickerCache.get(itemPair.first);
                        if (null == stickerItem) {
                            // The path comes from each item's own option key, because the group
                            // key is synthetic and has no option.
                            String path = "file://" + config.options.get(itemPair.first).key;
                            stickerItem = new StickerItem((ImageStickerInfo) itemPair.second, path);

                            stickerCache.put(itemPair.first, stickerItem);
                        }

                        // Adding items to an already prepared StickerFilter is rejected with a
                        // RuntimeException.
                        if (stickerFilter.prepared) {
                            throw new RuntimeException("forbidden to add part");
                        }
                        if (stickerItem != null) {
                            stickerFilter.items.add(stickerItem);
                        }
                        // The first item's config becomes the filter's config; later items do not
                        // change it.
                        if (stickerFilter.stickerConfig == null) {
                            stickerFilter.stickerConfig = stickerItem.config;
                        }
                    }
                    filter = stickerFilter;
                    needCache = false;
                } else if (o instanceof ImageStickerInfo) {
                    // Non-list items always have an option, because initLocations skips keys
                    // missing from config.options.
                    String path = "file://" + opt.key;
                    ImageStickerInfo imageStickerInfo = (ImageStickerInfo) o;
                    filter = new Sticker3DFilter(path, imageStickerInfo);
                } else if (o instanceof FlaggedStickerInfo) {
                    String path = "file://" + opt.key;
                    FlaggedStickerInfo flaggedStickerInfo = (FlaggedStickerInfo) o;
                    filter = new FlaggedStickerFilter(path, flaggedStickerInfo);
                } else if (o instanceof StickerInfoRelative) {
                    String path = "file://" + opt.key;
                    StickerInfoRelative stickerInfoRelative = (StickerInfoRelative) o;
                    filter = new BlendStickerFilter(path, stickerInfoRelative);
                } else if (o instanceof SegmentStickerInfo) {
                    String path = "file://" + opt.key;
                    SegmentStickerInfo stickerInfoRelative = (SegmentStickerInfo) o;
                    filter = new BgMaskFilter(path, stickerInfoRelative);
                } else if (o instanceof AlignedStickerInfo) {
                    String path = "file://" + opt.key;
                    AlignedStickerInfo stickerInfoRelative = (AlignedStickerInfo) o;
                    filter = new HandStickerFilter(path, stickerInfoRelative);
                } else if (o instanceof FaceFilterConfig) {
                    FaceFilterConfig faceInfo = (FaceFilterConfig) o;
                    String path = opt.key;
                    filter = new FaceFilter(path, faceInfo);
                    if (2 == faceInfo.mode) {
                        ((FaceFilter) filter).useLocalBitmaps = true;
                        ((FaceFilter) filter).init();
                    }
                } else if (o instanceof DeformConfig) {
                    DeformConfig deformConfig = (DeformConfig) o;
                    // The params type picks the filter: image deform gives FaceMaskFilter,
                    // resource deform gives ResourceDeformFilter, anything else gives
                    // DynamicMakeUpFilter.
                    if (deformConfig.params instanceof DeformConfig.ImageDeformConfig) {
                        String path = opt.key;
                        filter = new FaceMaskFilter(path, deformConfig);
                        if (2 == deformConfig.mode) {
                            ((FaceMaskFilter) filter).useLocalBitmaps = true;
                            ((FaceMaskFilter) filter).init();
                        }
                    } else if (deformConfig.params instanceof DeformConfig.ResourceDeformConfig) {
                        String path = opt.key;
                        filter = new ResourceDeformFilter(path, deformConfig);
                        if (2 == deformConfig.mode) {
                            ((ResourceDeformFilter) filter).useLocalBitmaps = true;
                            ((ResourceDeformFilter) filter).init();
                        }
                    } else {
                        String path = opt.key;
                        filter = new DynamicMakeUpFilter(path, deformConfig);
                        if (2 == deformConfig.mode) {
                            ((DynamicMakeUpFilter) filter).useLocalBitmaps = true;
                            ((DynamicMakeUpFilter) filter).init();
                        }
                    }
                } else if (o instanceof NormalStickerInfo) {
                    StickerInfo stickerInfo = (StickerInfo) o;
                    String path = "file://" + opt.key;
                    String glslType = opt.key + "/glsl";
                    filter = new SecondTextureStickerFilter(stickerInfo, path);
                } else if (o instanceof DistortionGroupConfig) {
                    DistortionGroupConfig groupConfig = (DistortionGroupConfig) o;
                    String path = "file://" + opt.key;
                    filter = new DistortionFilter(path, groupConfig);
                } else {
                    // Unknown value types still get a plain GPUImageFilter, so every pair yields
                    // one filter.
                    filter = new GPUImageFilter();
                }

                // 指定类型的filter设为使用本地bitmap
                if (filter instanceof MultiImageFilter && filterClasses.contains(filter.getClass())) {
                    ((MultiImageFilter) filter).useLocalBitmaps = true;
                }
                filterList.add(new Pair<>(item.first, filter));

                if (needCache) {
                    filterCache.put(item.first, filter);
                }
            }
        }
    }

    @Override
    public final void initLocations() {
        // External before/after filters are initialized here; section filters are initialized
        // later, when addSectionFilters first uses them.
        super.initLocations();

        // 这里初始化外部添加的filter
        for (int i = 0; i < beforeFilters.size(); i++) {
            beforeFilters.get(i).init();
        }

        for (int i = 0; i < afterFilters.size(); i++) {
            afterFilters.get(i).init();
        }

        // 解析所有filter，便于section切换
        for (ArrayMap.Entry<String, Hint> entry : config.hints.entrySet()) {
            // Each hint lists option keys in draw order for one section.
            String section = entry.getKey();
            Hint hint = entry.getValue();
            List<Pair<String, Object>> filters = new ArrayList<>();
            this.sectionItems.put(section, filters);
            int len = hint.lines.size();

            // 将连续的ImageStickerInfo合并成一组放入ArrayList中
            List<Pair<String, Object>> sgList = null;
            // Example: section S with lines a(image), b(image), c(other), d(image) yields
            // (S-sticker3D-0,[a,b]), (c,value), (S-sticker3D-2,[d]), because the suffix is the
            // list size when the group is added.
            for (int i = 0; i < len; i++) {
                boolean is_last = i == len - 1;
                String k = hint.lines.get(i);
                Option opt = config.options.get(k);

                // Keys with no matching option are skipped.
                if (null == opt) continue;
                Object v = opt.value;
                if (v instanceof ImageStickerInfo) {
                    if (null == sgList)
                        sgList = new ArrayList<>();

                    sgList.add(new Pair<>(k, v));
                    // A run that reaches the last line is flushed here, since no later option will
                    // flush it.
                    if (is_last) {
                        //end of options
                        k = section + "-sticker3D-" + filters.size();
                        filters.add(new Pair<>(k, sgList));
                        break;
                    }

                } else {
                    // A non-sticker option ends any pending run, which is added before the option
                    // itself to keep the order.
                    if (null != sgList) {
                        String groupKey = section + "-sticker3D-" + filters.size();
                        filters.add(new Pair<>(groupKey, sgList));
                        sgList = null;
                    }
                    filters.add(new Pair<>(k, v));
                }
            }
        }

        // Needs sectionItems complete, which is why it runs after the hint loop.
        buildSectionFilters();

        currentSection = config.description;

        // Timed stages in onPreDraw measure elapsed time from here.
        sectionStartTime = System.currentTimeMillis();

        // The chain must be rebuilt first, because notifySectionChanged reads the new filters
        // list.
        refreshFilters();
        notifySectionChanged();

    }

    // 尺寸改变
    @Override
    public final void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // Rebuilding passes the new output size on to every filter in the chain.
        refreshFilters();
    }

    @Override
    public final void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        refreshFilters();
    }

    // 进行filter的更新
    private void refreshFilters() {
        // Final order: flattened before filters, then current-section filters, then flattened
        // after filters. A NestedFilterGroup contributes its children, never itself.
        final List<GPUImageFilter> filters2 = new ArrayList<>();
        Iterator<GPUImageFilter> iter;
        for (iter = beforeFilters.iterator(); iter.hasNext(); ) {
            GPUImageFilter filter = iter.next();
            if (filter instanceof NestedFilterGroup) {
                NestedFilterGroup subFilterGroup = (NestedFilterGroup) filter;
                subFilterGroup.flatten();
                List<GPUImageFilter> subList = subFilterGroup.getFlatFilters();
                if (null != subList && !subList.isEmpty())
                    filters2.addAll(subList);
            } else
                filters2.add(filter);
        }

        addSectionFilters(filters2);

        for (iter = afterFilters.iterator(); iter.hasNext(); ) {
            GPUImageFilter filter = iter.next();
            if (filter instanceof NestedFilterGroup) {
                NestedFilterGroup subFilterGroup = (NestedFilterGroup) filter;
                subFilterGroup.flatten();
                List<GPUImageFilter> subList = subFilterGroup.getFlatFilters();
                if (null != subList && !subList.isEmpty())
                    filters2.addAll(subList);
            } else
                filters2.add(filter);
        }
        // Recomputed on each rebuild; it is true only when a reusable BgMaskFilter is in the new
        // chain.
        useFramebuffer = false;

        ArrayList<GPUImageFilter> newFilters = new ArrayList<>();
        HashSet<StickerItem> reservedItems = new HashSet<>();

        // Every candidate gets the current size, frame data, enable state and layer index, but
        // only reusable filters are kept in the new chain.
        for (GPUImageFilter filter : filters2) {
            filter.onOutputSizeChanged(outputWidth, outputHeight);
            filter.updateFrameData(frameData, viewWidth, viewHeight);
            filter.setEnable(isEnable());
            filter.setLayerIndex(layerIndex);
            if (filter.isReusable()) {
                if (filter instanceof BgMaskFilter) {
                    useFramebuffer = true;
                }
                newFilters.add(filter);
                // Items held by kept StickerFilters are collected so that a dropped StickerFilter
                // does not free items still in use.
                if (filter instanceof StickerFilter) {
                    reservedItems.addAll(((StickerFilter) filter).items);
                }
            }
        }

        // Filters in the old chain but not the new one release their non-GL resources; membership
        // uses equals.
        for (GPUImageFilter filter : filters) {
            if (!newFilters.contains(filter)) {
                if (filter instanceof StickerFilter) {
                    ((StickerFilter) filter).releaseUnused(reservedItems);
                }

                filter.releaseNoGLESRes();
            }
        }

        if (null != this.filters) {
            if (!this.filters.isEmpty()) {
                synchronized (filters) {
                    this.filters.clear();
                }
            }
        }

        if (null != activeFilter && layerIndex != 5)
            activeFilter.setEnable(enabled);

        this.filters = newFilters;
    }

    private void addSectionFilters(List<GPUImageFilter> container) {
        // No list exists before initLocations or for an unknown section name, and then no section
        // filter is added.
        List<Pair<String, GPUImageFilter>> pairList = sectionFilters.get(currentSection);

        if (null == pairList) return;

        for (int i = 0, len = pairList.size(); i < len; i++) {
            Pair<String, GPUImageFilter> pair = pairList.get(i);
            String basePath = pair.first;
            // activeFilter changes only on a match, so with no match it keeps its earlier value.
            if (basePath.equals(config.basePath) ) {
                activeFilter = pair.second;
                if (null != activeFilter)
                    activeFilter.setEnable(enabled);
            }
            GPUImageFilter filter = pair.second;
            Option option = config.options.get(pair.first);
            container.add(filter);
            // A filter is initialized the first time its section is shown, and it gets the output
            // size right after init.
            if (!filter.isInitialized()) {
                filter.init();
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }

            // Required options restart their state each time their section becomes current.
            if (option != null && option.required)
                filter.resetState();

            // New section filters follow the group's current suspend state.
            if (suspended)
                filter.onSuspend();
            else {
                filter.onResume();
            }

            filter.setRotationMode(rotationMode);
        }

        if (null != activeFilter) {
            activeFilter.setEnable(enabled);
        }
    }

    private void notifySectionChanged() {
        SectionInfo sectionInfo = null;
        // 尝试获取渲染模式
        int maxDrawMode = 0;
        // The reported draw mode is the highest among the chain's filters, with 0 as the floor.
        for (GPUImageFilter filter : filters) {
            if (filter.getDrawMode() > maxDrawMode) {
                maxDrawMode = filter.getDrawMode();
            }

            // If several filters carry a section name, the last one in the chain wins.
            if (filter instanceof SectionInfo && !TextUtils.isEmpty(((SectionInfo) filter).getSectionName())) {
                sectionInfo = (SectionInfo) filter;
            }

            // Strength is reapplied here, because the new chain may hold filters that never
            // received it.
            if (filter instanceof FaceFilter) {
                ((FaceFilter) filter).setStrength(strength);
            } else if (filter instanceof FilterConfig) {
                ((FilterConfig) filter).setStrength(strength);
            }
        }

        if (sectionListener != null) {
            Hint hint = config.hints.get(this.currentSection);

            // A current section without a hint sends no notification.
            if (hint == null) {
                return;//不应该出现这种情况
            }

            int hintstage = -1;

            // hintstage is the first key the stage map's iterator returns, or -1 when the section
            // has no stages.
            Map<Integer, Stage> stageMap = config.stages.get(this.currentSection);
            if (null != stageMap) {
                Iterator<Map.Entry<Integer, Stage>> it = stageMap.entrySet().iterator();
                if (it.hasNext()) {
                    hintstage = it.next().getKey();
                }
            }

            // A hint level of -1 is reported as 65535.
            sectionListener.onSectionChanged(maxDrawMode, hint.tips,
                    hintstage, -1 == hint.level ? 65535 : hint.level, config.detectFlags, sectionInfo);
        }
    }

    @Override
    public final void onDestroy() {
        Iterator<GPUImageFilter> iter;
        for (iter = this.beforeFilters.iterator(); iter.hasNext(); ) {
            iter.next().destroy();
        }

        for (iter = this.afterFilters.iterator(); iter.hasNext(); ) {
            iter.next().destroy();
        }

        // Each cached filter is destroyed once for each section list it appears in.
        for (List<Pair<String, GPUImageFilter>> options : sectionFilters.values()) {
            for (Pair<String, GPUImageFilter> optionPair : options) {
                optionPair.second.destroy();
            }
        }

        // Child filters are destroyed before the group itself.
        super.onDestroy();
    }

    @Override
    public final void releaseNoGLESRes() {

        Iterator<GPUImageFilter> iter;
        for (iter = this.beforeFilters.iterator(); iter.hasNext(); ) {
            iter.next().releaseNoGLESRes();
        }

        for (iter = this.afterFilters.iterator(); iter.hasNext(); ) {
            iter.next().releaseNoGLESRes();
        }

        for (List<Pair<String, GPUImageFilter>> options : sectionFilters.values()) {
            for (Pair<String, GPUImageFilter> optionPair : options) {
                optionPair.second.releaseNoGLESRes();
            }
        }

        // When CameraFlags.saveEffectParams is set, the config is written as JSON to a "params"
        // file under dirPath, and a failure is only logged.
        if (CameraFlags.saveEffectParams) {
            try {
                String content = FilterConfigCodec.toJson(this.config).toString();
                List<String> list = new ArrayList<>();
                list.add(content);
                FileUtils.writeLines(dirPath, "params", list);
            } catch (Exception e) {
                Logger.e("GPUImageMultiSectionGroup", "save failed");
            }
        }

        super.releaseNoGLESRes();
    }


    @Override
    public final void onPreDraw() {
        super.onPreDraw();
        // The current section's stage map, keyed by trigger type, decides where to go next.
        Map<Integer, Stage> stageMap = config.stages.get(this.currentSection);
        // A missing stage map throws unless CameraFlags.tolerateMissingSection is set.
        if (!CameraFlags.tolerateMissingSection && null == stageMap) {
            throw new RuntimeException("section state is null");
        }

        // With no stage map, or while paused, no section switch happens this frame.
        if (null == stageMap || paused) {

            // While paused with a timed stage, the start time is shifted forward by the time since
            // the last adjustment every frame, so paused time does not count toward the duration.
            if (paused && null != stageMap && stageMap.containsKey(4) && pausedTime > 0) {
                // 暂停期间重置section开始时间
                long now = System.currentTimeMillis();
                sectionStartTime += now - pausedTime;
                // Moving pausedTime up to now stops resume from adding the same span a second
                // time.
                pausedTime = now;
            }

            return;
        }

        // newSection stays null when nothing triggers, which keeps the current section.
        String newSection = null;
        Stage stage;

        // 按触发条件的优先级取下一个section
        if (frameData.isMouthOpen() && stageMap.containsKey(0)) {
            // Only the first matching condition is used. If its key maps to a null stage,
            // newSection stays null and no later condition is tried.
            stage = stageMap.get(0);
            if (null != stage) newSection = stage.id;
        } else if (frameData.isFirstFaceOpenMouth() && stageMap.containsKey(17)) {
            stage = stageMap.get(17);
            if (null != stage) newSection = stage.id;
        } else if (frameData.hasFirstFaceEyeOpen() && stageMap.containsKey(3)) {
            stage = stageMap.get(3);
            if (null != stage) newSection = stage.id;
        } else if (frameData.isFirstFaceOpenMouth() && stageMap.containsKey(5)) {
            stage = stageMap.get(5);
            if (null != stage) newSection = stage.id;
        } else if (frameData.faceCount > 0 && stageMap.containsKey(2)) {
            stage = stageMap.get(2);
            if (null != stage) newSection = stage.id;
        } else if (frameData.isExtraFlag20000() && stageMap.containsKey(14)) {
            stage = stageMap.get(14);
            if (null != stage) newSection = stage.id;
        } else if (frameData.isExtraFlag40000() && stageMap.containsKey(15)) {
            stage = stageMap.get(15);
            if (null != stage) newSection = stage.id;
        } else if (frameData.isExtraFlag0800() && stageMap.containsKey(11)) {
            stage = stageMap.get(11);
            if (null != stage) newSection = stage.id;
        } else if (frameData.isExtraFlag8000() && stageMap.containsKey(13)) {
            stage = stageMap.get(13);
            if (null != stage) newSection = stage.id;
        } else if (frameData.isExtraFlag4000() && stageMap.containsKey(12)) {
            stage = stageMap.get(12);
            if (null != stage) newSection = stage.id;
        } else if(frameData.isExtraFlag1000() && stageMap.containsKey(10)) {
            stage = stageMap.get(10);
            if (null != stage) newSection = stage.id;
        } else if(frameData.isHeadPitch() && stageMap.containsKey(1)) {
            stage = stageMap.get(1);
            if (null != stage) newSection = stage.id;
        } else if(frameData.isHeadYaw() && stageMap.containsKey(16)) {
            stage = stageMap.get(16);
            if (null != stage) newSection = stage.id;
        }

        // section持续时间到达后切换
        if (stageMap.containsKey(4)) {
            // The timed stage overrides any trigger once elapsed time exceeds its duration. For
            // example, with duration 3000 and a start at 10000, a frame at 13001 switches.
            stage = stageMap.get(4);
            if ((System.currentTimeMillis() - sectionStartTime) > stage.duration) {
                newSection = stage.id;
            }
        }

        // An empty target or the same section changes nothing; a real switch restarts the timer,
        // rebuilds the chain and notifies the listener.
        if (!TextUtils.isEmpty(newSection) && !newSection.equals(currentSection)) {
            currentSection = newSection;
            sectionStartTime = System.currentTimeMillis();
            Logger.d("GPUImageMultiSectionGroup", "new section: " + currentSection);
            refreshFilters();
            notifySectionChanged();
        }

    }

    // 获取内部的filter列表
    @Override
    public final List<GPUImageFilter> getFilters() {
        // The returned list is the live chain, and the next refreshFilters clears it, so callers
        // should read it again after a switch.
        return filters;
    }

    @Override
    public final void addFilter2(final GPUImageFilter aFilter) {
        // The filter joins the chain at the next rebuild and is initialized only if initLocations
        // runs afterwards.
        beforeFilters.add(aFilter);
    }

    @Override
    public final void removeFilter(final GPUImageFilter filter) {
        // Appends to afterFilters, which the next rebuild places after the section filters.
        afterFilters.add(filter);
    }

    @Override
    public final void onSuspend() {
        super.onSuspend();
        // Only filters in the current chain are suspended; other sections' filters pick up the
        // state when addSectionFilters brings them in.
        for (GPUImageFilter filter : filters) {
            filter.onSuspend();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        for (GPUImageFilter filter : filters) {
            filter.onResume();
        }
    }

    @Override
    public final void setStrength(int strength) {
        // Filters not in the chain get the stored value when notifySectionChanged runs after a
        // switch.
        this.strength = strength;
        if (filters != null) {
            for (GPUImageFilter filter : filters) {
                if (filter instanceof FaceFilter) {
                    ((FaceFilter) filter).setStrength(strength);
                } else if (filter instanceof FilterConfig) {
                    ((FilterConfig) filter).setStrength(strength);
                }
            }
        }
    }

    @Override
    public final String getFilterId() {
        // A non-positive id is reported as null.
        if (filterId > 0) {
            return String.valueOf(filterId);
        }

        return null;
    }

    @Override
    public final int getType() {
        return mType;
    }

    @Override
    public final void pause() {
        super.pause();
        // pausedTime stores the time of the pause. If pause happens before initLocations, the
        // stored value is -1 and resume skips the adjustment.
        pausedTime = sectionStartTime < 0 ? sectionStartTime : System.currentTimeMillis();
    }

    @Override
    public final void resume() {
        if (pausedTime > 0) {
            //计算时间差值
            long diff = System.currentTimeMillis() - pausedTime;
            // Adding now minus pausedTime to sectionStartTime excludes the paused span from the
            // elapsed section time.
            sectionStartTime = sectionStartTime + diff;
            // Reset to 0 so a second resume does not shift the start time again.
            pausedTime = 0;
        }
        super.resume();
    }
}
