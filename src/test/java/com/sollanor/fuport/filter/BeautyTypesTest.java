/*
 * Checks that beauty choices made for the camera outlive the manager that made them, while a
 * non-camera manager starts from the defaults. BeautyTypeManager is built from categories made by
 * the category helper. Style levels are saved through FaceDecorateStore, and a second camera
 * manager built on the same categories reads back the style, type and levels. The last test gives
 * ChooseBeautifyLayout a struct with only filter and body-shape categories and expects its type
 * bar to list nothing.
 */
package com.sollanor.fuport.filter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.FilterStruct;
import com.sollanor.fuport.filter.facedecorate.FaceDecorateParams;
import com.sollanor.fuport.filter.facedecorate.FaceDecorateStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Beauty sliders and face styles (jobs 17, 18): the camera's choices outlive the panel. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own (shared with FilterStorageTest): camera pages hosted in the common one load the
// filter stores and the face settings, which live in static fields
@Config(application = Application.class, instrumentedPackages = "com.sollanor.fuport.filter.BeautyTypesTest")
public class BeautyTypesTest {

    /**
     * Makes one FilterInfo per id, each tagged with the category name; with no ids, the category's
     * list is empty.
     */
    private static FilterCategory category(String name, long... ids) {
        List<FilterInfo> infos = new ArrayList<>();
        for (long id : ids) {
            FilterInfo info = new FilterInfo();
            info.setResourceId(id);
            info.setCategory(name);
            infos.add(info);
        }
        FilterCategory category = new FilterCategory();
        category.setCategory(name);
        category.setFilterInfoList(infos);
        return category;
    }

    @Test
    public void cameraFaceStyleAndItsLevelsAreRestoredWhileTheDecoratePageStartsFresh() {
        FuCore.init(RuntimeEnvironment.getApplication());
        FilterCategory beautify = category("beautify", 101L, 102L, 103L, 104L);
        FilterCategory skin = category("skin", 201L);

        // The first argument true marks the camera manager; with no saved choice it takes the
        // first id of each category, 101 and 201.
        BeautyTypeManager camera = new BeautyTypeManager(true, beautify, skin);
        // a first start picks the first style and the first skin
        assertEquals(101L, camera.getTypeData().decorateId);
        assertEquals(201L, camera.getTypeData().skinId);
        assertEquals(101L, camera.getCurrentDecorate().mId);

        camera.setDecorateId(102L);
        FaceDecorateParams style = camera.getCurrentDecorate();
        assertEquals(102L, style.mId);
        style.setEye(20);
        style.setEntirety(80);
        // The levels reach the store before the type is set and a new camera manager is built, so
        // that manager has them to read back.
        FaceDecorateStore.Holder.INSTANCE.update(style);
        camera.setType(1);

        BeautyTypeManager reopened = new BeautyTypeManager(true, beautify, skin);
        assertEquals(102L, reopened.getTypeData().decorateId);
        assertEquals(1, reopened.getTypeData().type);
        // The eye level set with setEye is read at key 1 and the entirety level at key 10001; the
        // saved 20 comes out as 70 from getPercentValue.
        assertEquals(20, reopened.getCurrentDecorate().getValue(1));
        assertEquals(80, reopened.getCurrentDecorate().getValue(10001));
        // the engine takes the two-sided eye level moved to 0..100
        assertEquals(70, reopened.getCurrentDecorate().getPercentValue(1));

        // A manager built with false ignores the camera's saved choice: it starts on style 101
        // with an eye level of 0.
        BeautyTypeManager decorate = new BeautyTypeManager(false, beautify, skin);
        assertEquals(101L, decorate.getTypeData().decorateId);
        assertEquals(0, decorate.getCurrentDecorate().getValue(1));
    }

    @Test
    public void aStyleIsChosenWhenTheServerListsNoStyles() {
        FuCore.init(RuntimeEnvironment.getApplication());
        // Both categories are empty, yet setDecorateId must still record 102.
        BeautyTypeManager empty = new BeautyTypeManager(false, category("beautify"), category("skin"));
        empty.setDecorateId(102L);
        assertEquals(102L, empty.getTypeData().decorateId);
    }

    @Test
    public void theTypeBarTakesAListOfOnlyFiltersAndBodyShapes() {
        FuCore.init(RuntimeEnvironment.getApplication());
        ChooseBeautifyLayout layout = new ChooseBeautifyLayout(RuntimeEnvironment.getApplication());
        // The adapter is set up before the struct arrives, so its item count can be read; the
        // "filter" and "body_reshape" categories are expected to add no items.
        layout.typeBar.setUpAdapter(null);
        FilterStruct struct = new FilterStruct();
        struct.setFilterCategoryList(new ArrayList<>(Arrays.asList(category("filter", 201L), category("body_reshape", 301L))));
        layout.setFilterStruct(struct, "", "beautify", false);
        assertEquals(0, layout.typeBar.adapter.getItemCount());
    }
}
