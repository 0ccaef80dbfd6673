/*
 * Holds filters added directly in addedFilters and keeps a derived flatFilters list. In
 * flatFilters, each nested NestedFilterGroup is replaced by its own flattened leaves. flatten
 * recomputes this list after every add, and getFilters, init, destroy, suspend and resume all work
 * on flatFilters. releaseNoGLESRes also walks addedFilters when CameraFlags.releaseAddedFilters is
 * set.
 */
package com.lemon.faceu.openglfilter.gpuimage.filter;

import com.lemon.faceu.openglfilter.gpuimage.config.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lm.camerabase.utils.CameraFlags;

import java.util.ArrayList;
import java.util.List;

public final class NestedFilterGroup extends FilterGroup {
    protected List<GPUImageFilter> addedFilters = new ArrayList<>();
    protected List<GPUImageFilter> flatFilters = new ArrayList<>();

    @Override
    public final List<GPUImageFilter> getFilters() {
        // Returns the same live list instance every time. flatten clears and refills that
        // instance, so CompositeFilter's reference check sees no change after this group is
        // re-flattened.
        return this.flatFilters;
    }

    @Override
    public final void addFilter2(GPUImageFilter filter) {
        // Null is ignored. Every add re-flattens the whole tree below this group.
        if (filter != null) {
            this.addedFilters.add(filter);
            flatten();
        }
    }

    @Override
    public final void removeFilter(GPUImageFilter filter) {
        // Delegates to addFilter2, so the filter is added, not removed.
        addFilter2(filter);
    }

    @Override
    public final void initLocations() {
        super.initLocations();
        int index = 0;
        // Only leaf filters are initialized here; nested group objects are not.
        while (index < this.flatFilters.size()) {
            this.flatFilters.get(index).init();
            index++;
        }
    }

    @Override
    public final void onDestroy() {
        for (GPUImageFilter filter : this.flatFilters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void releaseNoGLESRes() {
        for (GPUImageFilter filter : this.flatFilters) {
            filter.releaseNoGLESRes();
        }
        // With the flag set, a filter held in both lists receives the call twice.
        if (CameraFlags.releaseAddedFilters) {
            for (GPUImageFilter filter : this.addedFilters) {
                filter.releaseNoGLESRes();
            }
        }
        super.releaseNoGLESRes();
    }

    @Override
    public final void onSuspend() {
        super.onSuspend();
        for (GPUImageFilter filter : this.flatFilters) {
            filter.onSuspend();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        for (GPUImageFilter filter : this.flatFilters) {
            filter.onResume();
        }
    }

    public final List<GPUImageFilter> getFlatFilters() {
        return flatFilters;
    }

    // Rebuilds flatFilters from addedFilters, expanding nested groups recursively.
    public final void flatten() {
        if (this.addedFilters != null) {
            if (!(this.flatFilters == null || this.flatFilters.isEmpty())) {
                this.flatFilters.clear();
            }
            for (GPUImageFilter nextFilter : this.addedFilters) {
                if (nextFilter instanceof NestedFilterGroup) {
                    NestedFilterGroup childGroup = (NestedFilterGroup) nextFilter;
                    // The child is flattened before its leaves are copied. For example, added [A,
                    // G] where G holds [B, C] gives [A, B, C]. The nesting must not contain
                    // cycles, or this recursion never ends.
                    childGroup.flatten();
                    List<GPUImageFilter> childFlatFilters = childGroup.flatFilters;
                    if (!(childFlatFilters == null || childFlatFilters.isEmpty())) {
                        this.flatFilters.addAll(childFlatFilters);
                    }
                } else {
                    this.flatFilters.add(nextFilter);
                }
            }
        }
    }
}
