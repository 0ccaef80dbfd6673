package com.sollanor.fuport.filter.filterpanel;

import com.sollanor.fuport.filter.data.FilterCategory;

/**
 * Runnable that applies a category to the manager when it runs, so that setCategory can be
 * deferred or posted to another thread.
 */
public final class FilterPanelDataManager$1 implements Runnable {
    final FilterPanelDataManager val$this$0;
    final FilterCategory val$category;

    public FilterPanelDataManager$1
            (FilterPanelDataManager manager, FilterCategory category) {
        super();
        this.val$this$0 = manager;
        this.val$category = category;
    }

    public final void run() {
        this.val$this$0.setCategory(this.val$category);
    }
}
