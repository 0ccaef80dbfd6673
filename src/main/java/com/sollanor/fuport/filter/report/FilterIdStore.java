/*
 * Resolves which filter resource is in effect for each detail type so reports can name it. The
 * setting read with key 28 picks the source. When it is empty, lookups scan the
 * semicolon-separated id list under key 20158 and resolve each id through FilterStorage. When it
 * is set, values come from the FilterDataCenter map, which is indexed by detail type, except that
 * getFilterResourceIdByType in primary mode parses the key 28 list itself. Results are returned as
 * strings, with empty meaning no match.
 */
package com.sollanor.fuport.filter.report;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.db.FilterStorage;
import com.lm.components.utils.DirUtils;

import java.util.HashMap;

public final class FilterIdStore {
    /**
     * Fills the given map, or a new one when it is null, and returns it, overwriting any entry
     * with the same label. With no key 28 setting it puts seven fixed labels, all mapped to the
     * same default value. Otherwise it adds one entry per filter whose detail type has a label.
     */
    public static HashMap<String, String> fillFilterTypeNames(HashMap<String, String> hashMap) {
        if (hashMap == null) {
            hashMap = new HashMap<>();
        }
        if (TextUtils.isEmpty(SettingsStore.CameraPrefs.INSTANCE.getString(28))) {
            hashMap.put("\u6ee4\u955c", "\u9ed8\u8ba4");
            hashMap.put("\u7f8e\u989c", "\u9ed8\u8ba4");
            hashMap.put("\u7f8e\u578b", "\u9ed8\u8ba4");
            hashMap.put("\u53e3\u7ea2", "\u9ed8\u8ba4");
            hashMap.put("\u816e\u7ea2", "\u9ed8\u8ba4");
            hashMap.put("\u7709\u6bdb", "\u9ed8\u8ba4");
            hashMap.put("\u7f8e\u77b3", "\u9ed8\u8ba4");
        } else {
            // Several filters whose detail types share a label would overwrite each other, and the
            // last one iterated wins.
            LongSparseArray<FilterInfo> filterArray = FilterDataCenter.getInstance().state.infoMap();
            for (int index = 0; index < filterArray.size(); index++) {
                FilterInfo filterInfo = filterArray.valueAt(index);
                if (filterInfo != null) {
                    String filterTypeName = getFilterTypeName(filterInfo);
                    if (!TextUtils.isEmpty(filterTypeName)) {
                        // A filter with no name is reported by its resource id, so a nameless
                        // filter with id 1234 yields "1234".
                        hashMap.put(filterTypeName, TextUtils.isEmpty(filterInfo.getName()) ? String.valueOf(filterInfo.getResourceId()) : filterInfo.getName());
                    }
                }
            }
        }
        return hashMap;
    }

    /**
     * Detail types 3 through 12, 19 and 21 get fixed labels. Any other type returns an empty
     * string, which fillFilterTypeNames uses to skip that filter.
     */
    private static String getFilterTypeName(FilterInfo filterInfo) {
        String str;
        int detailType = filterInfo.getDetailType();
        if (detailType == 19) {
            str = "\u7f8e\u77b3";
        } else if (detailType != 21) {
            switch (detailType) {
                case 3:
                    str = "\u7f8e\u989c";
                    break;
                case 4:
                    str = "\u7f8e\u578b";
                    break;
                case 5:
                    str = "\u6ee4\u955c";
                    break;
                case 6:
                    str = "\u53e3\u7ea2";
                    break;
                case 7:
                    str = "\u816e\u7ea2";
                    break;
                case 8:
                    str = "\u7709\u6bdb";
                    break;
                case 9:
                    str = "\u4fee\u5bb9";
                    break;
                case 10:
                    str = "\u773c\u5f71";
                    break;
                case 11:
                    str = "\u773c\u7ebf";
                    break;
                case 12:
                    str = "\u67d3\u53d1";
                    break;
                default:
                    str = "";
                    break;
            }
        } else {
            str = "\u7f8e\u4f53";
        }
        return str;
    }

    public static String getFilterResourceIdByType(int detailType) {
        // In primary mode the answer comes only from stored settings and never from the
        // FilterDataCenter map.
        if (GlobalConfig.primaryMode) {
            String string = SettingsStore.CameraPrefs.INSTANCE.getString(28);
            if (TextUtils.isEmpty(string)) {
                FilterInfo findFilterByType = findFilterByType(detailType);
                return findFilterByType != null ? String.valueOf(findFilterByType.getResourceId()) : "";
            }
            // Returns the first listed id string whose stored filter has this detail type, exactly
            // as it was stored. Each piece is parsed with 0 as the fallback value. If no piece
            // matches, the result is an empty string.
            for (String str : string.split(";")) {
                FilterInfo filterById = FilterStorage.InstanceHolder.instance.getFilterById(DirUtils.safeParseLong(str, 0L));
                if (filterById != null && filterById.getDetailType() == detailType) {
                    return str;
                }
            }
            return "";
        }
        LongSparseArray<FilterInfo> filterArray = FilterDataCenter.getInstance().state.infoMap();
        // Outside primary mode the map is read directly by detail type, and the entry is fetched
        // twice: once for the null check and once for its id.
        return filterArray.get((long) detailType) == null ? "" : Long.valueOf(filterArray.get((long) detailType).getResourceId()).toString();
    }

    public static String getFilterVersionByType(int detailType) {
        // Unlike getFilterResourceIdByType, this ignores primaryMode, so a non-empty key 28
        // setting always sends the lookup to FilterDataCenter.
        if (TextUtils.isEmpty(SettingsStore.CameraPrefs.INSTANCE.getString(28))) {
            FilterInfo findFilterByType = findFilterByType(detailType);
            return findFilterByType != null ? String.valueOf(findFilterByType.getVersion()) : "";
        }
        FilterInfo filterInfo = FilterDataCenter.getInstance().state.infoMap().get((long) detailType);
        return filterInfo != null ? String.valueOf(filterInfo.getVersion()) : "";
    }

    private static FilterInfo findFilterByType(int detailType) {
        // The "" default keeps split off null. Empty pieces, such as the single piece from an
        // empty setting or one left by a trailing ';', are skipped. The first match in list order
        // wins.
        for (String str : SettingsStore.CameraPrefs.INSTANCE.getString(20158, "").split(";")) {
            if (!TextUtils.isEmpty(str)) {
                FilterInfo filterById = FilterStorage.InstanceHolder.instance.getFilterById(DirUtils.safeParseLong(str, 0L));
                if (filterById != null && filterById.getDetailType() == detailType) {
                    return filterById;
                }
            }
        }
        return null;
    }
}
