/*
 * Footer entry of the filter panel list, with the footer view type, a fixed id and no filter data.
 */
package com.sollanor.fuport.filter.filterpanel.item;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.filterpanel.FilterPanelConstants;

public final class AddItem implements FilterItem {

    public long addItemId = FilterPanelConstants.secondMaxId;

    @Override
    public final int getType() {
        return FilterPanelConstants.footerViewType;
    }

    @Override
    public final long getItemId() {
        return addItemId;
    }

    @Override
    public final FilterInfo getFilterInfo() {
        // Callers must handle null, as this item carries no filter.
        return null;
    }
}
