/*
 * Merges two filter groups into one flat draw list and splits detection results so that each group
 * sees at most one face. getFilters builds the list in this order: head filters, the second
 * group's filters, the first group's filters, then tail filters, with NestedFilterGroup entries
 * expanded. The list is rebuilt only when either group returns a different list object. Lifecycle
 * calls for init, destroy, release, resize, pre-draw, suspend and resume are forwarded to the two
 * groups, and some of them also reach the head and tail lists. updateFrameData gives the first
 * face to the first group and the second face to the second group, reusing two DetectResult
 * holders on every frame.
 */
package com.lemon.faceu.openglfilter.gpuimage.filter;

import com.lemon.faceu.openglfilter.gpuimage.config.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceTracker;

import java.util.ArrayList;
import java.util.List;

public final class CompositeFilter extends FilterGroup {
    /**
     * These holders are reused across frames. updateFrameData writes only slot 0 of each five-slot
     * faces array.
     */
    DetectResult firstInput;
    DetectResult secondInput;

    FilterGroup first;
    FilterGroup second;

    List<GPUImageFilter> headFilters;
    List<GPUImageFilter> tailFilters;

    /**
     * These are cache keys compared by reference. Changes made in place to the same list object,
     * or later additions to the head and tail lists, do not trigger a rebuild until a group
     * returns a different list.
     */
    List<GPUImageFilter> lastFirstList;
    List<GPUImageFilter> lastSecondList;

    List<GPUImageFilter> mergedFilters;

    public CompositeFilter(FilterGroup first, FilterGroup second) {
        this.first = first;
        this.second = second;
        this.firstInput = new DetectResult();
        this.firstInput.faces = new FaceTracker[5];

        this.secondInput = new DetectResult();
        this.secondInput.faces = new FaceTracker[5];

        this.headFilters = new ArrayList<>();
        this.tailFilters = new ArrayList<>();
    }

    /**
     * Each NestedFilterGroup is re-flattened and its leaf filters are appended. Any other entry is
     * appended as is, including null, which the init loop in getFilters skips.
     */
    private static void flattenInto(List<GPUImageFilter> src, List<GPUImageFilter> dest) {
        for (GPUImageFilter filter : src) {
            if (filter instanceof NestedFilterGroup) {
                NestedFilterGroup filterGroup = (NestedFilterGroup) filter;
                filterGroup.flatten();
                List<GPUImageFilter> flatFilters = filterGroup.getFlatFilters();
                if (flatFilters != null && !flatFilters.isEmpty()) {
                    dest.addAll(flatFilters);
                }
            } else {
                dest.add(filter);
            }
        }
    }

    @Override
    public final List<GPUImageFilter> getFilters() {
        List<GPUImageFilter> firstFilters = this.first.getFilters();
        List<GPUImageFilter> secondFilters = this.second.getFilters();

        if (firstFilters != this.lastFirstList || secondFilters != this.lastSecondList) {
            this.mergedFilters = new ArrayList<>();

            // For example, head [H], first group [A], second group [B] and tail [T] give [H, B, A,
            // T], so the second group's filters come before the first group's.
            flattenInto(this.headFilters, this.mergedFilters);
            flattenInto(secondFilters, this.mergedFilters);
            flattenInto(firstFilters, this.mergedFilters);
            flattenInto(this.tailFilters, this.mergedFilters);

            this.lastFirstList = firstFilters;
            this.lastSecondList = secondFilters;

            // Only filters that are not yet initialized get init and the current output size.
            // Filters already set up keep their state.
            for (GPUImageFilter filter : this.mergedFilters) {
                if (filter != null && !filter.isInitialized()) {
                    filter.init();
                    filter.onOutputSizeChanged(outputWidth, outputHeight);
                }
            }
        }
        return this.mergedFilters;
    }

    @Override
    public final void initLocations() {
        // The groups and the head and tail filters are initialized before super.initLocations
        // runs.
        this.first.init();
        this.second.init();

        int index = 0;
        while (index < this.headFilters.size()) {
            this.headFilters.get(index).init();
            index++;
        }
        index = 0;
        while (index < this.tailFilters.size()) {
            this.tailFilters.get(index).init();
            index++;
        }
        super.initLocations();
    }

    @Override
    public final void onDestroy() {
        for (GPUImageFilter filter : this.headFilters) {
            filter.destroy();
        }
        for (GPUImageFilter filter : this.tailFilters) {
            filter.destroy();
        }
        // Children are destroyed before super.onDestroy.
        this.first.destroy();
        this.second.destroy();
        super.onDestroy();
    }

    @Override
    public final void releaseNoGLESRes() {
        for (GPUImageFilter filter : this.headFilters) {
            filter.releaseNoGLESRes();
        }
        for (GPUImageFilter filter : this.tailFilters) {
            filter.releaseNoGLESRes();
        }
        this.first.releaseNoGLESRes();
        this.second.releaseNoGLESRes();
        super.releaseNoGLESRes();
    }

    @Override
    public final void onSuspend() {
        // Only the two groups receive this call; head and tail filters get no suspend or resume
        // here.
        super.onSuspend();
        this.first.onSuspend();
        this.second.onSuspend();
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.first.onResume();
        this.second.onResume();
    }

    // The first face goes to the first group, the second face to the second group.
    @Override
    public final FaceTracker[] updateFrameData(DetectResult detectResult, int width, int height) {
        // This is the array length, not faceCount, so a slot may be copied even when the face
        // count is lower.
        int length = detectResult.faces.length;
        if (length > 0) {
            this.firstInput.faces[0] = detectResult.faces[0];
            this.firstInput.faceCount = detectResult.faceCount > 0 ? 1 : 0;
        } else {
            this.firstInput.faceCount = 0;
        }
        // Frame and action data are copied unchanged into both holders.
        this.firstInput.hasFrame = detectResult.hasFrame;
        this.firstInput.actionFlags = detectResult.actionFlags;
        this.firstInput.faceAction = detectResult.faceAction;
        this.first.updateFrameData(this.firstInput, width, height);

        if (length > 1) {
            this.secondInput.faces[0] = detectResult.faces[1];
            this.secondInput.faceCount = detectResult.faceCount <= 1 ? 0 : 1;
        } else {
            this.secondInput.faceCount = 0;
        }
        this.secondInput.hasFrame = detectResult.hasFrame;
        this.secondInput.actionFlags = detectResult.actionFlags;
        this.secondInput.faceAction = detectResult.faceAction;
        this.second.updateFrameData(this.secondInput, width, height);
        // Returns the caller's original array, not the results from either group.
        return detectResult.faces;
    }

    @Override
    public final void onPreDraw() {
        super.onPreDraw();
        this.first.onPreDraw();
        this.second.onPreDraw();
    }

    @Override
    public final void onOutputSizeChanged(int width, int height) {
        this.first.onOutputSizeChanged(width, height);
        this.second.onOutputSizeChanged(width, height);
        super.onOutputSizeChanged(width, height);
    }

    @Override
    public final void setOutputSize(int width, int height) {
        this.first.setOutputSize(width, height);
        this.second.setOutputSize(width, height);
        super.setOutputSize(width, height);
    }

    @Override
    public final void addFilter2(GPUImageFilter gPUImageFilter) {
        // Appends the filter to headFilters, which places it before both groups in the merged
        // list.
        this.headFilters.add(gPUImageFilter);
    }

    @Override
    public final void removeFilter(GPUImageFilter gPUImageFilter) {
        // Appends the filter to tailFilters, which places it after both groups in the merged list.
        this.tailFilters.add(gPUImageFilter);
    }

    @Override
    public final void setSectionListener(SectionChangeListener sectionChangeListener) {
        // Only the first group receives the listener.
        this.first.setSectionListener(sectionChangeListener);
    }

    @Override
    public final String getExtraInfo() {
        // Java string concatenation turns a null from either group into the text "null".
        return this.first.getExtraInfo() + this.second.getExtraInfo();
    }
}
