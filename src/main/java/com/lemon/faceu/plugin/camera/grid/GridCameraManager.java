/*
 * Holds the shared grid camera state and forwards composition results to one GridCameraListener.
 * That state is the chosen GridLayout, one capture path slot per layout region, and a composing
 * flag. A layout must be set through initStruct, or the lazy default in getGridStruct, before
 * startCompose hands the layout and paths to a new GridVideoComposer. The composer reports back
 * through composeCallback, which clears composing and notifies the listener. Setting a layout also
 * empties the grid cache directory in the background.
 */
package com.lemon.faceu.plugin.camera.grid;

import com.sollanor.fuport.contants.Constants;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridCameraManager {

    private static final String TAG = "GridCameraManager";

    static volatile GridCameraManager instance;

    /**
     * Double-checked locking: the volatile field lets the second, locked null check see an
     * instance fully built by another thread.
     */
    public static GridCameraManager getInstance() {
        if (GridCameraManager.instance == null) {
            synchronized (GridCameraManager.class) {
                if (GridCameraManager.instance == null) {
                    GridCameraManager.instance = new GridCameraManager();
                }
            }
        }
        return GridCameraManager.instance;
    }

    // 视频合成结果回调
    public interface GridCameraListener {

        void onComposeStart();
        void onComposeFailed();
        void onComposeSuccess(String path);

    }

    public GridLayout gridStruct;
    public int selectedIndex;
    public int count;
    public List<String> paths;
    public GridCameraListener listener;

    /**
     * A null layout is ignored and leaves the previous state untouched; layouts from GridConfig
     * have one region, so count becomes 1.
     */
    public final void initStruct(GridLayout gridStruct) {
        if (gridStruct == null) {
            return;
        }

        this.gridStruct = gridStruct;
        this.count = this.gridStruct.getCount();
        this.selectedIndex = 0;

        // A fresh list with one empty-string slot per region; slot i is the input for region i and
        // is passed as-is to the composer.
        this.paths = new ArrayList<String>();
        for (int i = 0; i < this.count; i++) {
            this.paths.add("");
        }

        this.clearCache();
    }

    public final GridLayout getGridStruct() {
        // When no layout was set, this installs layout 1 from GridConfig, which also resets the
        // paths and clears the cache, and then logs.
        if (this.gridStruct == null) {
            this.initStruct(GridConfig.getLayout(1));
            Logger.e(TAG, "gridStruct is null");
        }
        return this.gridStruct;
    }

    private void clearCache() {
        String dir = Constants.GRID_CACHE_DIR;

        // Listing runs synchronously on the calling thread; a missing directory gives null and an
        // empty one gives no names, and both end here.
        String[] files = new File(dir).list();
        if (files == null || files.length == 0) {
            return;
        }

        // Names are emitted on the main thread and each delete runs on the io scheduler, so this
        // returns before the files are gone.
        Observable.fromArray(files)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public final void accept(String name) throws Exception {
                        String path = Constants.GRID_CACHE_DIR + "/" + name;
                        FileUtils.safeDeleteFile(path);
                    }
                });
    }

    public boolean composing;
    /**
     * Both outcomes clear composing before notifying the listener, which may be null.
     */
    GridVideoComposer.ComposeCallback composeCallback = new GridVideoComposer.ComposeCallback() {
        @Override
        public final void onComposeSuccess(String path) {
            GridCameraManager.this.onComposeSuccess(path);
        }

        @Override
        public final void onComposeFailed() {
            Logger.i(TAG, "compose video failed");
            composing = false;
            if (listener != null) {
                listener.onComposeFailed();
            }
        }
    };

    /**
     * gridStruct must already be set because the composer reads its regions in its constructor;
     * composing becomes true only through onComposeStart.
     */
    public final void startCompose() {
        GridVideoComposer composer = new GridVideoComposer(this.gridStruct, this.paths, this.composeCallback);
        composer.compose();
    }

    public final void onComposeStart() {
        this.composing = true;
        if (this.listener != null) {
            listener.onComposeStart();
        }
    }

    public final void onComposeSuccess(String path) {
        this.composing = false;
        if (this.listener != null) {
            listener.onComposeSuccess(path);
        }
    }

}
