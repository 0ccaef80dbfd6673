/*
 * Loads effect packages bundled with the app when the cached selection can't be used. A caller
 * first passes a FilterCache to onResult and then calls execute. execute picks the main or
 * alternate category-to-id map and looks up each category's id in the filter database. For each of
 * five categories whose record is missing, or whose download status isn't 3, it builds a
 * FilterInfo for a bundled zip and gives it to a new LocalFilterLoader with that category's
 * callback. It returns null once all loads have been started.
 */
package com.sollanor.fuport.filter.data.data.command;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.data.data.DataCallback;
import com.sollanor.fuport.filter.data.data.DataSetterBase;
import com.sollanor.fuport.filter.data.data.FilterCache;
import com.sollanor.fuport.filter.data.data.LocalFilterLoader;
import com.sollanor.fuport.filter.db.FilterStorage;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;

public final class LocalFilterCommand implements DataTask<Object>, DataCallback<FilterCache> {
    /**
     * Each callback is passed to LocalFilterLoader.load only for its own category's package.
     */
    private final LocalFilterLoader.LoaderCallback filterLoader;
    private final LocalFilterLoader.LoaderCallback beautyLoader;
    private final LocalFilterLoader.LoaderCallback decorateLoader;
    private final LocalFilterLoader.LoaderCallback whiteLoader;
    private final LocalFilterLoader.LoaderCallback whiteTeethLoader;
    private final LocalFilterLoader.LoaderCallback nasolabialLoader;

    /**
     * Set by onResult and read without a null check, so onResult must run before execute.
     */
    FilterCache filterState;

    @Override
    public final void onResult(FilterCache setter) {
        filterState = setter;
    }

    @Override
    public final Object execute() {
        // The result is always null; the work is the loads started as side effects.
        return applyLocalFilters();
    }

    public LocalFilterCommand(LocalFilterLoader.LoaderCallback filterLoader, LocalFilterLoader.LoaderCallback beautyLoader,
                       LocalFilterLoader.LoaderCallback decorateLoader, LocalFilterLoader.LoaderCallback whiteLoader,
                       LocalFilterLoader.LoaderCallback whiteTeethLoader, LocalFilterLoader.LoaderCallback nasolabialLoader) {

        this.filterLoader = filterLoader;
        this.beautyLoader = beautyLoader;
        this.decorateLoader = decorateLoader;
        this.whiteLoader = whiteLoader;
        this.whiteTeethLoader = whiteTeethLoader;
        this.nasolabialLoader = nasolabialLoader;
    }

    private Void applyLocalFilters() {
        //滤镜保底逻辑，在未更新缓存和更新失败的情况下，使用assets中保底数据
        HashMap<String, Long> idsMap =
                (filterState.isMainSet ?
                        filterState.resourceIdByCategory :
                        filterState.resourceIdByCategoryAlt);
        FilterInfo info = null, info0 = null, info1 = null, info2 = null, info3 = null;
        // An id that is present in the map but has no database row also leaves info null, so the
        // bundled package is loaded.
        if (idsMap.size() != 0 && idsMap.get("filter") != null) {
            long id = idsMap.get("filter");
            info = FilterStorage.InstanceHolder.instance.getFilterById(id);
        }
        // Example: if the map has no "filter" entry, info stays null and the bundled 5001021.zip
        // is loaded with resource id -517 and detail type 5. A stored record whose download status
        // is anything but 3 takes the same path.
        if (info == null || info.getDownloadStatus() != 3) {
            FilterInfo filterInfo = new FilterInfo();
            filterInfo.setResourceId(-517);
            filterInfo.setZipUrl("5001021.zip");
            filterInfo.setDetailType(5);
            // A new loader is created for each package, and this method never reads a result back
            // from it.
            new LocalFilterLoader().load(filterInfo, filterLoader);
            Logger.i("UseLocalFilterCommand", "local filter");
        }
        if (idsMap.size() != 0 && idsMap.get("skin") != null) {
            long id = idsMap.get("skin");
            info0 = FilterStorage.InstanceHolder.instance.getFilterById(id);
        }
        // Checked on its own, so the skin fallback runs whatever happened to the filter category
        // above.
        if (info0 == null || info0.getDownloadStatus() != 3) {
            FilterInfo beautyInfo = new FilterInfo();
            beautyInfo.setResourceId(-518);
            beautyInfo.setVersion(4);
            beautyInfo.setZipUrl("beauty_face.zip");
            beautyInfo.setDetailType(3);
            new LocalFilterLoader().load(beautyInfo, beautyLoader);

            Logger.i("UseLocalFilterCommand", "local beauty");
        }
        if (idsMap.size() != 0 && idsMap.get("beautify") != null) {
            long id = idsMap.get("beautify");
            info1 = FilterStorage.InstanceHolder.instance.getFilterById(id);
        }
        if (info1 == null || info1.getDownloadStatus() != 3) {
            FilterInfo decorateInfo = new FilterInfo();
            decorateInfo.setResourceId(-519);
            decorateInfo.setVersion(7);
            decorateInfo.setZipUrl("decorate_face_normal.zip");
            decorateInfo.setDetailType(4);
            new LocalFilterLoader().load(decorateInfo, decorateLoader);

            Logger.i("UseLocalFilterCommand", "local decorate");
        }
        // This check has no size test, but get on an empty map also returns null, so the fallback
        // still runs.
        if (idsMap.get("white") != null) {
            long id = idsMap.get("white");
            info2 = FilterStorage.InstanceHolder.instance.getFilterById(id);
        }
        if (info2 == null || info2.getDownloadStatus() != 3) {
            FilterInfo whiteInfo = new FilterInfo();
            whiteInfo.setResourceId(-521);
            whiteInfo.setVersion(1);
            whiteInfo.setZipUrl("meibai.zip");
            whiteInfo.setDetailType(18);
            new LocalFilterLoader().load(whiteInfo, whiteLoader);
            Logger.i("UseLocalFilterCommand", "local white filter");
        }
        if (idsMap.get("wrinkles_teeth") != null) {
            long id = idsMap.get("wrinkles_teeth");
            info3 = FilterStorage.InstanceHolder.instance.getFilterById(id);
        }
        // A single bundled package covers the wrinkles_teeth category, and it is reported through
        // whiteTeethLoader.
        if (info3 == null || info3.getDownloadStatus() != 3) {
            FilterInfo teethItemInfo = new FilterInfo();
            teethItemInfo.setResourceId(-522);
            teethItemInfo.setVersion(1);
            teethItemInfo.setZipUrl("Beautify_2Item.zip");
            teethItemInfo.setDetailType(20);
            new LocalFilterLoader().load(teethItemInfo, whiteTeethLoader);
            Logger.i("UseLocalFilterCommand", "local whitening teeth and nasolabial folds");
        }
        return null;
    }
}
