/*
 * Acts as a single filter in the chain while holding many. Init, frame data, pre-draw, pending
 * tasks, pause, suspend and destroy are each passed on to every child stored in filters, whether
 * or not its id is in renderIds. The updating AtomicBoolean is at once the cache flag for the
 * flattened list and the monitor that guards pendingChanges, so getFilters, onPreDraw,
 * getExtraInfo and the section wrapper all lock on it. A size change, a section change or an
 * applied swap each clears the flag, so the next getFilters call rebuilds.
 */
package com.lemon.faceu.openglfilter.gpuimage.filter;

import android.util.Pair;
import android.util.SparseArray;

import com.lemon.faceu.openglfilter.gpuimage.config.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.config.SectionInfo;
import com.lemon.faceu.openglfilter.gpuimage.config.VideoFilter;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceTracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Child filters are keyed by render id in filters, and renderIds sets the draw order. getFilters
 * flattens nested groups into flatFilters and keeps that list until updating is set back to false.
 */
final public class RenderIdFilterGroup extends FilterGroup {
    /**
     * An id may appear more than once, and each time it appears its filter is added to the
     * flattened list again.
     */
    public List<Integer> renderIds = new ArrayList<>();
    /**
     * Holds every child, drawn or not. The lifecycle loops walk this array, so a child whose id is
     * missing from renderIds is still initialised, fed frame data and destroyed. Every stored
     * value must be non-null, because those loops call it without a check.
     */
    public SparseArray<GPUImageFilter> filters = new SparseArray<>();
    /**
     * A rebuild replaces this with a new list, so a list handed out earlier keeps its old
     * contents.
     */
    private List<GPUImageFilter> flatFilters = new ArrayList<>();

    // 为 false 时 getFilters 会重新展开 filters
    public final AtomicBoolean updating = new AtomicBoolean(false);

    /**
     * Each pair is (filter to bring up, filter to tear down). The list is guarded by the updating
     * monitor and applied on the next onPreDraw.
     */
    private final List<Pair<GPUImageFilter, GPUImageFilter>> pendingChanges = new ArrayList<>();

    /**
     * Empty until a caller sets it, in which case wrapped listeners receive an empty section name.
     */
    public String sectionName = "";

    public boolean destroyed = false;

    /**
     * Sits between a child group and the caller's listener, so every section change in that child
     * first invalidates this group's flattened list.
     */
    final class SectionListenerWrapper implements SectionChangeListener {
        private final SectionChangeListener delegate;

        public SectionListenerWrapper(SectionChangeListener lis) {
            delegate = lis;
        }

        @Override
        public final void onSectionChanged(int groupId, String oldName, int segment, int weight, String name, SectionInfo sectionInfo) {
            // Clear the flag under the same lock getFilters takes, so the next getFilters call
            // rebuilds the flattened list after a section change.
            synchronized (RenderIdFilterGroup.this.updating) {
                RenderIdFilterGroup.this.updating.set(false);
            }
            if (this.delegate != null) {
                // Passes this group's sectionName on in place of the name that came in.
                this.delegate.onSectionChanged(groupId, oldName, segment, weight, RenderIdFilterGroup.this.sectionName, sectionInfo);
            }
        }
    }

    /**
     * A filter brought in through pendingChanges is sized later, by onPreDraw, from the group's
     * outputWidth and outputHeight.
     */
    @Override
    public final void onOutputSizeChanged(int width, int height) {
        // Only nested groups are resized here.
        for (int i = 0; i < filters.size(); i++) {
            int key = filters.keyAt(i);
            final GPUImageFilter filter = filters.get(key);
            if (filter instanceof FilterGroup) {
                filter.setOutputSize(width, height);
            }
        }

        super.onOutputSizeChanged(width, height);
        // A size change invalidates the flattened list.
        updating.set(false);
    }

    /**
     * The group has no program of its own.
     */
    @Override
    public final void createProgram() {

    }


    /**
     * The group's own locations come first, then each stored child is initialised in ascending
     * render id order.
     */
    @Override
    public final void initLocations() {
        super.initLocations();

        for (int i = 0; i < filters.size(); i++) {
            int key = filters.keyAt(i);
            filters.get(key).init();
        }
    }


    @Override
    public final FaceTracker[] updateFrameData(DetectResult frameData, int w, int h) {
        // SparseArray walks its keys in ascending order, so children get frame data by render id,
        // not in renderIds order.
        for (int i = 0; i < filters.size(); i++) {
            int key = filters.keyAt(i);
            filters.get(key).updateFrameData(frameData, w, h);
        }
        // The faces come back from frameData unchanged, whatever the children do.
        return frameData.faces;
    }

    @Override
    public final List<GPUImageFilter> getFilters() {
        synchronized (updating) {
            // Only the first call after a reset rebuilds the list, and later calls return the
            // cached one. A renderId with no entry adds null, because SparseArray.get returns null
            // for it.
            if (updating.compareAndSet(false, true)) {
                flatFilters = new ArrayList<>();

                // Example: renderIds [1, 3], where id 3 holds a group of two filters, gives a flat
                // list of three: the filter at 1, then the group's two.
                for (int renderId : renderIds) {
                    GPUImageFilter filter = filters.get(renderId);
                    if (filter instanceof FilterGroup) {
                        // The nested group's list is fetched while this group's lock is held and
                        // then copied in, so later changes to that group show up here only after
                        // this group's flag is cleared.
                        flatFilters.addAll(((FilterGroup) filter).getFilters());
                        // useFramebuffer is only OR-ed in and is never cleared by a rebuild.
                        this.useFramebuffer |= ((FilterGroup) filter).useFramebuffer;
                    } else {
                        flatFilters.add(filter);
                    }
                }
            }
        }

        // This is the same list object until the next rebuild, not a copy.
        return flatFilters;
    }

    @Override
    public final void onPreDraw() {
        // Take a snapshot and clear it under the lock, so destroy and init run outside it.
        List<Pair<GPUImageFilter, GPUImageFilter>> pending = null;
        synchronized (updating) {
            if (!pendingChanges.isEmpty()) {
                pending = new ArrayList<>(pendingChanges);
                pendingChanges.clear();
            }
        }

        if (pending != null) {
            for (Pair<GPUImageFilter, GPUImageFilter> pair : pending) {
                // The outgoing filter is destroyed before the incoming one is initialised and
                // sized.
                if (pair.second != null) {
                    pair.second.destroy();
                }

                if (pair.first != null) {
                    if (!pair.first.isInitialized()) {
                        pair.first.init();
                    }
                    // The group's current output size is used, so a filter swapped in after a
                    // resize still matches it.
                    pair.first.onOutputSizeChanged(outputWidth, outputHeight);
                }
            }

            // The flattened list is rebuilt only if changes were applied.
            updating.set(false);
        }

        // Runs after the swaps, so a swapped-in filter that is already stored in filters has been
        // initialised before its own onPreDraw.
        for (int i = 0; i < filters.size(); i++) {
            int key = filters.keyAt(i);
            filters.get(key).onPreDraw();
        }
    }

    /**
     * super is not called, so only the children's queued tasks run here.
     */
    @Override
    public final void runPendingTasks() {
        for (int i = 0; i < filters.size(); i++) {
            int key = filters.keyAt(i);
            filters.get(key).runPendingTasks();
        }
    }

    /**
     * Only VideoFilter children get the call, so other children, nested groups included, are not
     * suspended.
     */
    @Override
    public final void onSuspend() {
        for (int i = 0; i < filters.size(); i++) {
            int key = filters.keyAt(i);
            GPUImageFilter filter = filters.get(key);
            if (filter instanceof VideoFilter) {
                filter.onSuspend();
            }
        }
    }

    /**
     * Mirrors onSuspend: only VideoFilter children are resumed.
     */
    @Override
    public final void onResume() {
        for (int i = 0; i < filters.size(); i++) {
            int key = filters.keyAt(i);
            GPUImageFilter filter = filters.get(key);
            if (filter instanceof VideoFilter) {
                filter.onResume();
            }
        }
    }

    @Override
    public final void addFilter2(final GPUImageFilter filter) {
        // This always throws. Children are managed only through filters, keyed by render id.
        throw new RuntimeException("no more support, please use addFilter(int renderId, GPUImageFilter filter)");
    }

    /**
     * Always throws, as addFilter2 does, so the set of children changes only through filters and
     * pendingChanges.
     */
    @Override
    public final void removeFilter(final GPUImageFilter filter) {
        throw new RuntimeException("no more support, please use addFilter(int renderId, GPUImageFilter filter)");
    }

    /**
     * The group's own resources go first, then every stored child. Filters still waiting in
     * pendingChanges are not destroyed here.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        for (int i = 0; i < filters.size(); i++) {
            int key = filters.keyAt(i);
            filters.get(key).destroy();
        }
    }

    /**
     * Same order as onDestroy: the group first, then each stored child.
     */
    @Override
    public final void releaseNoGLESRes() {
        super.releaseNoGLESRes();

        for (int i = 0; i < filters.size(); i++) {
            int key = filters.keyAt(i);
            filters.get(key).releaseNoGLESRes();
        }
    }


    /**
     * A null listener is still wrapped, so section changes in the child keep clearing this group's
     * cache even when there is no one to tell.
     */
    public final void setSectionListener2(SectionChangeListener lis) {
        SectionListenerWrapper wrapper = new SectionListenerWrapper(lis);

        // Only the child at key 3 gets the listener. If it is not a FilterGroup, the listener is
        // dropped.
        GPUImageFilter filter = filters.get(3);
        if (filter instanceof FilterGroup) {
            ((FilterGroup) filter).setSectionListener(wrapper);
        }


    }


    /**
     * Routed through setSectionListener2 without calling super, so the base implementation is
     * never reached.
     */
    @Override
    public final void setSectionListener(SectionChangeListener lis) {
        setSectionListener2(lis);
    }

    @Override
    public final String getExtraInfo() {
        synchronized (updating) {
            // 汇总当前及待加入的 filter，去重后拼接它们的 extra info
            List<GPUImageFilter> allFilters = new ArrayList<>(filters.size() + pendingChanges.size());

            for (int i = 0; i < filters.size(); i++) {
                GPUImageFilter filter = filters.valueAt(i);
                // Null values are skipped, so an empty slot adds nothing.
                if (filter == null) continue;

                allFilters.add(filter);
            }

            for (int i = 0; i < pendingChanges.size(); i++) {
                // Only the incoming filter of each pending pair counts, and the outgoing one is
                // ignored.
                GPUImageFilter filter = pendingChanges.get(i).first;
                if (filter == null) continue;

                allFilters.add(filter);
            }

            // The HashSet drops repeated strings, so children that report the same info add it
            // once. Its iteration order, not render order, sets the order of the joined text.
            HashSet<String> extras = new HashSet<>(allFilters.size());
            for (GPUImageFilter filter : allFilters) {
                extras.add(filter.getExtraInfo());
            }

            StringBuilder sb = new StringBuilder();
            for (String extra : extras) {
                sb.append(extra);
            }

            return sb.toString();
        }
    }

    /**
     * Passed to every stored child without calling super, and resume below does the same.
     */
    @Override
    public final void pause() {
        for (int i = 0; i < filters.size(); i++) {
            int key = filters.keyAt(i);
            filters.get(key).pause();
        }
    }

    @Override
    public final void resume() {
        for (int i = 0; i < filters.size(); i++) {
            int key = filters.keyAt(i);
            filters.get(key).resume();
        }
    }
}
