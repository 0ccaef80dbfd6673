/*
 * Walks a view tree and changes views so that only the wanted ones stay visible. For each changed
 * view it records both the original values and the values set, in a map the caller owns. Views
 * whose ids are to be kept are forced visible, and covered views are pushed down and disabled.
 * Every other visible leaf, and every visible group that contains no kept id, is hidden through
 * visibility, alpha, translation and enabled state. The stored pairs let the caller restore a
 * property only when it still holds the applied value.
 */
package com.sollanor.fuport.effect.gameeffect.engine;

import android.view.View;
import android.view.ViewGroup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用于存储视图的原始状态
 */
final class ViewBackup {

    /**
     * 保存视图原始状态的拷贝
     */
    static final class ViewState {
        /**
         * There are two hide kinds: alpha-hide changes visibility, alpha, translation and enabled
         * state, while position-hide changes only translation and enabled state.
         */
        private static final int TYPE_ALPHA_HIDE = 16;
        private static final int TYPE_POS_HIDE = 17;
        /**
         * Each restore field holds the value before the change and each hidden field the value
         * applied; for a property left untouched, both are equal.
         */
        final int restoreVisibility;
        final int hiddenVisibility;
        final float restoreAlpha;
        final float hiddenAlpha;
        final float restoreTranslationY;
        final float hiddenTranslationY;
        final boolean restoreEnabled;
        final boolean hiddenEnabled;
        private final int type;

        private ViewState(int type, int restoreVisibility, int hiddenVisibility, float restoreAlpha,
                          float hiddenAlpha, float restoreTranslationY, float hiddenTranslationY, boolean restoreEnabled, boolean hiddenEnabled) {
            this.type = type;
            this.restoreVisibility = restoreVisibility;
            this.hiddenVisibility = hiddenVisibility;
            this.restoreAlpha = restoreAlpha;
            this.hiddenAlpha = hiddenAlpha;
            this.restoreTranslationY = restoreTranslationY;
            this.hiddenTranslationY = hiddenTranslationY;
            this.restoreEnabled = restoreEnabled;
            this.hiddenEnabled = hiddenEnabled;
        }
    }

    /**
     * 拷贝需要隐藏或显示的View<br>
     *
     * @param intactMembers 存放被修改视图的原始状态
     * @param view          原始根布局View视图
     * @param ingoreCoverId 需要保持显示的组件id
     * @param coverId       隐藏的组件id
     */
    static void backupViews(Map<View, ViewState> intactMembers, View view,
                            List<Integer> ingoreCoverId, List<Integer> coverId, Map<Integer, Integer> hideModeMap) {
        // Mode 1 is the default, and a hideModeMap entry for this view's id overrides it; any
        // value other than 1 hides with GONE. The mode only matters for alpha-hide, which is
        // always applied to this view itself.
        final int viewId = view.getId();
        int dismissMode = 1;
        if (null != hideModeMap) {
            Integer mode = hideModeMap.get(viewId);
            if (null != mode) {
                dismissMode = mode;
            }
        }
        final int visibility = view.getVisibility();
        final float alpha = view.getAlpha();
        final float translationY = view.getTranslationY();
        final boolean enabled = view.isEnabled();
        // A kept view is shown if needed, and its subtree is not visited; its id is also dropped
        // from this call's cover list.
        if (ingoreCoverId.contains(viewId)) {
            if (View.VISIBLE != visibility) {
                showView(intactMembers, view, visibility, alpha, translationY, enabled);
            }
            coverId.remove((Integer) viewId);
            return;
        } else if (coverId.contains(viewId)) {
            hideView(intactMembers, view, ViewState.TYPE_POS_HIDE, dismissMode, visibility, alpha, translationY, enabled);
            coverId.remove((Integer) viewId);
            return;
        }
        // A leaf in neither list is hidden if it is visible; a leaf that is already hidden is left
        // alone and not recorded.
        if (!(view instanceof ViewGroup)) {
            if (View.VISIBLE == visibility) {
                hideView(intactMembers, view, ViewState.TYPE_ALPHA_HIDE, dismissMode, visibility, alpha, translationY, enabled);
            }
            return;
        }
        final ViewGroup viewGroup = (ViewGroup) view;
        {
            // Cover ids found anywhere under this group are handled first, before descending, and
            // removed so the recursion does not repeat them. The removal waits until after the
            // loop so the list is not changed while it is being iterated.
            List<Integer> tmp = new ArrayList<>();
            for (Integer integer : coverId) {
                int id = integer;
                {
                    //优先执行coverId中独立处理
                    View child = viewGroup.findViewById(id);
                    if (null != child) {
                        hideView(intactMembers, child, ViewState.TYPE_POS_HIDE, dismissMode, child.getVisibility(), child.getAlpha(),
                                child.getTranslationY(), child.isEnabled());
                        tmp.add(id);
                    }
                }
            }
            coverId.removeAll(tmp);
        }
        // Descends only once, on the first kept id found under this group, even if there are
        // several. Each child gets its own copy of both lists, so removals in one branch do not
        // affect its siblings.
        boolean bingo = false;
        for (Integer integer : ingoreCoverId) {
            int id = integer;
            {
                if (null != viewGroup.findViewById(id) && !bingo) {
                    bingo = true;
                    {
                        if (View.VISIBLE != viewGroup.getVisibility()) {
                            showView(intactMembers, viewGroup, visibility, alpha, translationY, enabled);
                        }
                        final int count = viewGroup.getChildCount();
                        for (int i = 0; i < count; i++) {
                            backupViews(intactMembers, viewGroup.getChildAt(i), new ArrayList<>(ingoreCoverId),
                                    new ArrayList<>(coverId), hideModeMap);
                        }
                    }
                }
            }
        }
        // Example: root R holds kept leaf A, covered leaf B and group G with no kept id. The cover
        // pass pushes B aside, then A is found, so R is shown if hidden and its children are
        // visited. A stays visible, G is alpha-hidden, and B's second hide is skipped because B is
        // already in the map.
        if (!bingo) {
            //该组件下无保留根组件，则隐藏
            if (View.VISIBLE == viewGroup.getVisibility()) {
                hideView(intactMembers, view, ViewState.TYPE_ALPHA_HIDE, dismissMode, visibility, alpha, translationY, enabled);
            }
        }
    }

    private static void showView(Map<View, ViewState> intactMembers, View view, int visibility,
                                 float alpha, final float translationY, final boolean enabled) {
        // The first state recorded for a view wins, so a view reached twice keeps its true
        // original values.
        if (intactMembers.containsKey(view)) {
            return;
        }
        intactMembers.put(view, new ViewState(0, visibility, View.VISIBLE, alpha, 1f, translationY, translationY, enabled, enabled));
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1);
    }

    private static void hideView(Map<View, ViewState> intactMembers, View view, int type,
                                 int mode, int visibility, float alpha, float translationY, boolean enabled) {
        if (intactMembers.containsKey(view)) {
            return;
        }
        if (ViewState.TYPE_ALPHA_HIDE == type) {
            // For example, mode 1 gives INVISIBLE and mode 0 gives GONE.
            final int hideVisibility = mode == 1 ? View.INVISIBLE : View.GONE;
            intactMembers.put(view, new ViewState(type, visibility, hideVisibility, alpha, 0, translationY, 10000, enabled, false));
            view.setVisibility(hideVisibility);
            view.setAlpha(0);
            // The 10000 offset is also stored as the hidden translation, so a later restore can
            // match it exactly.
            view.setTranslationY(10000);
            view.setEnabled(false);
        } else if (ViewState.TYPE_POS_HIDE == type) {
            // Position-hide leaves visibility and alpha unchanged and records them as they are.
            intactMembers.put(view, new ViewState(type, visibility, visibility, alpha, alpha, translationY, 10000, enabled, false));
            view.setTranslationY(10000);
            view.setEnabled(false);
        } else {
            // Any type other than the two hide kinds throws.
            throw new RuntimeException();
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DismissMode {
    }
}
