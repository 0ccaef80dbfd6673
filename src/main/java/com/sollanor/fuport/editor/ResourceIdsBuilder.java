/*
 * Builds a map of id strings under fixed faceu_ keys from the current filter state and a global
 * config value. A single id becomes a decimal string and a list becomes a comma-separated string.
 * A missing value becomes an empty string, and poses and looks are always empty.
 */
package com.sollanor.fuport.editor;

import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ResourceIdsBuilder {
    /**
     * Null entries leave an empty slot between commas, so [3, null, 5] gives "3,,5"; a null or
     * empty list gives "".
     */
    private static String joinIds(List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            Long id = ids.get(i);
            if (id != null) {
                sb.append(String.valueOf(id));
            }
            if (i != ids.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public static Map<String, String> getResourceIds() {
        HashMap<String, String> resourceIds = new HashMap();
        String stickers =String.valueOf(GlobalConfig.delayTime);
        String filters =  String.valueOf(FilterDataCenter.getInstance().filterPanel.getSelectedFilterId());
        String poses = "";
        String looks = "";



     // The body id comes from the body_reshape entry of the category map; a null map or a missing
     // entry leaves bodyId null.
     HashMap<String, FilterInfo> currentBodyFilterMap = FilterDataCenter.getInstance().state.infoByCategoryMap();
        Long bodyId = null;
       if (currentBodyFilterMap!= null) {
            FilterInfo bodyFilterInfo = currentBodyFilterMap.get("body_reshape");
                if (bodyFilterInfo != null)  {
                    bodyId = bodyFilterInfo.getResourceId();
                }

        }
        // String.valueOf on a null Long yields the text "null", so the next line swaps in an empty
        // string.
        String bodys=String.valueOf(bodyId);
        if(bodyId==null)bodys= "";
        List<Long> reshapeIds = FilterDataCenter.getInstance().getFilterIdsByCategory("beautify");
        String reshapes =   joinIds(reshapeIds);
        List<Long> beauties = FilterDataCenter.getInstance().getBeautyFilterIds();
        String beautius = joinIds(beauties);

        // All seven keys are always present, so consumers never see a missing key, only empty
        // values.
        resourceIds.put("faceu_stickers", stickers);
        resourceIds.put("faceu_filters", filters);
        resourceIds.put("faceu_poses", poses);
        resourceIds.put("faceu_looks", looks);
        resourceIds.put("faceu_bodys", bodys);
        resourceIds.put("faceu_reshapes",reshapes);
        resourceIds.put("faceu_beautys",beautius);

        return resourceIds;

    }
}
