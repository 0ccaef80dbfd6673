/*
 * Checks the filter store through its shared FilterStorage instance. Rows are saved and then
 * partly updated, read back by id lists, queried for favourites and removed by the clean-up.
 * FuCore.init runs first, before the instance is read. The two helpers build a FilterInfo with the
 * use status and collection time that the store's queries filter on, and turn results into id
 * lists so that order can be compared.
 */
package com.sollanor.fuport.filter.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.FilterInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Filter panel: the stored filters behind the list, its favourites and the clean-up. */
@RunWith(RobolectricTestRunner.class)
// BeautyTypesTest's sandbox: camera pages hosted in the common one load the filter store, a static field
@Config(application = Application.class, instrumentedPackages = "com.sollanor.fuport.filter.BeautyTypesTest")
public class FilterStorageTest {

    /**
     * Every row gets category "filter" and the name "f" plus its id. As the assertions below show,
     * use status 1 keeps a filter in the lists and 2 marks it for the clean-up.
     */
    private static FilterInfo filter(long id, int useStatus, long collectionTime) {
        FilterInfo info = new FilterInfo();
        info.setResourceId(id);
        info.setCategory("filter");
        info.setName("f" + id);
        info.setUseStatus(useStatus);
        info.setCollectionTime(collectionTime);
        return info;
    }

    /**
     * Keeps the store's order, so the assertions check the order as well as which rows are
     * present.
     */
    private static List<Long> ids(List<FilterInfo> infos) {
        List<Long> ids = new ArrayList<>();
        for (FilterInfo info : infos) {
            ids.add(info.getResourceId());
        }
        return ids;
    }

    @Test
    public void listFavouritesAndOfflineFiltersComeFromTheStore() {
        FuCore.init(RuntimeEnvironment.getApplication());
        FilterStorage storage = FilterStorage.InstanceHolder.instance;
        // Saved out of id order, so the later id-list read shows that the order follows the
        // request and not the insertion or the id.
        assertTrue(storage.saveFilter(filter(3L, 2, 0L)));
        assertTrue(storage.saveFilter(filter(1L, 1, 100L)));
        assertTrue(storage.saveFilter(filter(2L, 1, 200L)));
        // an update keeps the row and changes only what was set
        FilterInfo renamed = new FilterInfo();
        renamed.setResourceId(1L);
        renamed.setName("first");
        // Only the id and name are set here. The reads below still see collection time 100, so
        // unset fields do not overwrite the stored row.
        assertTrue(storage.saveFilter(renamed));

        // rows come back in the order the panel asks for them
        assertEquals(Arrays.asList(2L, 3L, 1L), ids(storage.getFiltersByIds(Arrays.asList(2L, 3L, 1L))));
        assertEquals("first", storage.getFilterById(1L).getName());
        // Favourites come next: filter 2 (time 200) comes before filter 1 (time 100), and filter 3
        // (status 2) is absent.
        assertEquals(100L, storage.getFilterById(1L).getCollectionTime());
        // favourites: collected and still online, newest first
        assertEquals(Arrays.asList(2L, 1L), ids(storage.getRecentlyCollectedFilters()));

        // filters taken offline are dropped by the clean-up
        assertEquals(Arrays.asList(3L), ids(storage.getUsedFilters()));
        // Only filter 3 had status 2, so after the clean-up it is gone and the two status-1 rows
        // remain.
        assertTrue(storage.clearUsedFilters());
        assertNull(storage.getFilterById(3L));
        assertEquals(2, storage.getAllFilters().size());
    }
}
