/*
 * Registers the gallery module's hooks at startup: a name filter for search, a task executor
 * backed by the shared thread pools, a page-load logger, and the string resource ids the gallery
 * shows. Each hook is a static field assigned inside onInit. Gallery code that reads one of them
 * before this module's init runs will not find the value set here.
 */
package com.sollanor.fuport.core.launch.init;

import android.content.Context;

import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.gallery.CallbackHolder;
import com.sollanor.fuport.gallery.FilterHolder;
import com.sollanor.fuport.gallery.GalleryExecutors;
import com.sollanor.fuport.gallery.ResourceIds;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.threadpool.thread.ThreadPoolManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 初始化gallery、相册/多场景图片选择模块
 */
public final class GalleryModuleInit extends ModuleInit {
    @Override
    protected final void onInit(Context context) {
        // Search keeps only names that begin with the prefix. The check is case-sensitive, so a
        // name with the prefix in upper case is filtered out, and a null name would throw a
        // NullPointerException.
        FilterHolder.searchFilter = new Function1<String, Boolean>() {
            @Override
            public Boolean invoke(String s) {
                return s.startsWith("faceu_");
            }
        };

        // Background work runs on the shared "gallery" pool; removeTask drops a task that still
        // waits there.
        GalleryExecutors.executor = new GalleryExecutors.TaskExecutor() {

            @Override
            public void execute(@NotNull Runnable task) {
                ThreadPools.post(task, "gallery");
            }

            @Override
            public void removeTask(@Nullable Runnable task) {
                ThreadPoolManager.Holder.INSTANCE.remove(task);
            }
        };

        // Logs the value passed for each loaded page. It returns Unit.INSTANCE because a Kotlin
        // Function1 with no useful result must still return Unit to Java callers.
        CallbackHolder.pageListener = page -> {
            Logger.i("ModuleInit", "load media, size:" + page);
            return Unit.INSTANCE;
        };

        // These map gallery labels to the host app's own strings. The gallery looks them up by id,
        // so each must name a string in this app's R.
        ResourceIds.cancel = R.string.str_cancel;
        ResourceIds.selectAll = R.string.str_select_all;
        ResourceIds.unselectAll = R.string.str_unselect_all;
        ResourceIds.selectTitleCount = R.string.gallery_pic_or_video_selected;
        ResourceIds.imagesVideos = R.string.gallery_all_pic_and_video;
        ResourceIds.appDirName = R.string.new_app_name;
        ResourceIds.cropConfirm = R.string.str_finish;
    }
}
