/*
 * Extracts a filter zip bundled in the app's assets into the filter directory, as a one-shot job
 * driven by a small state machine. load copies the info and runs state 0, which posts the unzip
 * work to a thread pool. That work either reuses an existing extracted directory or copies the
 * asset into the one-off cache, unzips it to a temp directory and renames its resource folder into
 * place. It then fires action 0 or 1, moving to state 1 or 2, whose handlers set the download
 * status and call the callback on the pool thread.
 */
package com.sollanor.fuport.filter.data.data;

import com.sollanor.fuport.common.cache.CacheFactory;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.filter.db.FilterStorage;
import com.lemon.faceu.openglfilter.gpuimage.config.BaseResFileReader;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.state.StateMachine;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.IoUtils;
import com.lm.components.utils.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public final class LocalFilterLoader {

  private static final String TAG = "FilterLoaderLocalData";
  private static final int ACTION_SUCCESS = 0;
  private static final int ACTION_FAIL = 1;
  /**
   * A non-null value marks this loader as used; it holds the FilterInfo built from the argument,
   * and that object is the one the callback receives.
   */
  FilterInfo mFilterInfo = null;
  /**
   * Per-load temp extraction directory; resourceDir is the first directory found inside it, which
   * is renamed into the filter directory.
   */
  File tempDir;
  File resourceDir;
  /**
   * Only used to build cache keys; the asset itself is opened by the zip URL alone.
   */
  String mUrlPrefix = "local://";
  private LoaderCallback callback;
  /**
   * States 1 and 2 have no outgoing transitions, so any further action after a result is logged as
   * having no rule and ignored.
   */
  private StateMachine stateMachine = new StateMachine();

  {
    // state 0: success -> state 1, fail -> state 2
    stateMachine.addTransition(0, 0, 1);
    stateMachine.addTransition(0, 1, 2);
  }

  public LocalFilterLoader() {
  }

  public final void load(FilterInfo filterInfo, LoaderCallback callback) {
    // A second call throws, even after the first load has finished.
    if (mFilterInfo != null) {
      throw new RuntimeException(
              "this object can't use twice, please instantiate another object!");
    }

    this.mFilterInfo = new FilterInfo(filterInfo);
    this.callback = callback;
    execute();
  }

  /**
   * Runs state 0 on the caller's thread, where it only posts work; states 1 and 2 run on the pool
   * thread that made the transition.
   */
  private void execute() {
    switch (stateMachine.mState) {
      case 0:
        startUnzipTask();
        break;
      case 1:
        onLoadSuccess();
        break;
      case 2:
        onLoadFailed();
        break;
    }
  }

  private void startUnzipTask() {
    ThreadPools.post(new Runnable() {
      @Override
      public final void run() {
        // For resource id 12 and version 3 this is FILTER_DIR + "/12_3_d"; if that directory
        // already exists, it is reused and nothing is extracted.
        String resourcePath =
                Constants.FILTER_DIR + "/" + mFilterInfo.getResourceId() + "_" + mFilterInfo
                        .getVersion() + "_d";

        if (new File(resourcePath).exists()) {
          mFilterInfo.setUnzipUrl(resourcePath);
          transition(ACTION_SUCCESS);
          return;
        }

        boolean result = extractZip(); //解压到temp目录

        if (result) {

          String toPath =
                  Constants.FILTER_DIR + "/" + mFilterInfo.getResourceId() + "_" + mFilterInfo
                          .getVersion() + "_d";
          int renameFlag = 0;
          // An existing destination is deleted before the rename; if that deletion fails,
          // renameFlag stays 0 and the load ends as a failure.
          if (FileUtils.isFileExists(toPath) && !FileUtils.safeDeleteFileOrDir(toPath)) {
            Logger.e(TAG, "remove directory failed, " + toPath);
          } else {
            boolean ret = resourceDir.renameTo(new File(toPath));
            if (!ret) {
              Logger.e(TAG, "rename to %s failed!", toPath);
            } else {
              renameFlag = 1;
              FileUtils.safeDeleteFileOrDir(tempDir.getAbsolutePath());
              mFilterInfo.setUnzipUrl(toPath);
            }
          }

          // From here, success depends only on whether the rename succeeded.
          result = false;
          if (renameFlag != 0) {
            // the zip is extracted, drop its cached copy
            String url = Md5Utils.md5(mUrlPrefix + mFilterInfo.getZipUrl());
            InputStream inputStream = CacheFactory.getInputStream(CacheFactory.getOneOffCache(), url);
            boolean success = inputStream != null;
            IoUtils.safeClose(inputStream);
            if (success) {
              CacheFactory.getOneOffCache().delete(url);
            }
            result = true;
          }

          if (result) {
            transition(ACTION_SUCCESS);
            return;
          }
        }
        transition(ACTION_FAIL);
      }
    }, "unzip_local_filter");
  }

  /**
   * Returns true only after the asset is cached, its entry list is read, it is extracted, and a
   * directory is found inside the temp folder; it sets tempDir and resourceDir for the caller.
   */
  final boolean extractZip() {
    String url = mUrlPrefix + mFilterInfo.getZipUrl();

    boolean success;
    long filterId = mFilterInfo.getResourceId();
    // (1) get zip cache key
    String cacheKey = Md5Utils.md5(url);
    // (2) copy zip from assets into cache
    InputStream inputStream;
    if (!copyZipFromAssets(cacheKey)) {
      return false;
    }

    // (3) prepare temp dir
    String tempPath = Constants.VOLATILE_CACHE_DIR + "/" + mFilterInfo.getResourceId() + "_" + mFilterInfo.getVersion();

    long timeFlag = System.currentTimeMillis();
    int codeHashCode = hashCode();
    // The current time and this object's hash code are added to the name, so two loads of the same
    // id and version use different temp folders.
    tempDir = new File(tempPath + "_temp" + timeFlag + codeHashCode);
    if (tempDir.exists()) {
      FileUtils.safeDeleteFile(tempDir);
    }

    Map<String, ArrayList<BaseResFileReader.FileEntry>> zipEntries = null;
    // The entries are listed from one stream and extracted from a second one, because the first is
    // consumed and closed.
    inputStream = CacheFactory.getInputStream(CacheFactory.getOneOffCache(), cacheKey);

    try {
      zipEntries = BaseResFileReader.readEntries(inputStream);
    } catch (Exception e) {
      success = false;
      Logger.e(TAG, "Exception on get file list from zip, errorMsg:%s, filterId:%d, url:%s",
              e.getMessage(), filterId, url);
    } finally {
      IoUtils.safeClose(inputStream);
    }

    // A read exception or a null entry map ends the extraction here.
    if (zipEntries == null) {
      return false;
    }

    success = false;

    // (4) unzip to temp dir
    inputStream = CacheFactory.getInputStream(CacheFactory.getOneOffCache(), cacheKey);
    try {
      // A null stream leaves success false, so the extraction fails without an exception.
      if (inputStream != null) {
        BaseResFileReader.extractEntries(inputStream, tempDir, zipEntries);
        success = true;
      }
    } catch (Exception e) {
      Logger.e(TAG, "Exception on unzip " + cacheKey + " " + e.getMessage());
    } finally {
      IoUtils.safeClose(inputStream);
    }

    if (!success) {
      return false;
    }

    File[] sourceFiles = tempDir.listFiles();
    if (sourceFiles == null) {
      Logger.e(TAG, "unzip file? have not file");
      return false;
    }

    // More than one top-level entry is only logged; the first directory found is still used.
    if (sourceFiles.length != 1) {
      Logger.e(TAG, "zip file have multiple files, count: " + sourceFiles.length);
    }

    resourceDir = null;
    int resDirIndex;
    // Plain files are skipped; the first directory in listFiles order becomes the resource folder.
    for (resDirIndex = 0; resDirIndex < sourceFiles.length; resDirIndex++) {
      if (sourceFiles[resDirIndex].isDirectory()) {
        resourceDir = sourceFiles[resDirIndex];
        break;
      }
    }

    if (resourceDir == null) {
      Logger.e(TAG, "res folder can't found!");
      return false;
    }

    return true;
  }

  private void onLoadSuccess() {
    Logger.i(TAG, "loader filter finish success");
    // The successful copy is saved to FilterStorage before the callback runs; the failure path
    // below saves nothing, so callers must read the status to tell the two outcomes apart.
    mFilterInfo.setDownloadStatus(3);
    FilterStorage.InstanceHolder.instance.saveFilterWithMask(mFilterInfo);
    if (callback != null) {
      callback.onLoaded(mFilterInfo);
    }
  }

  private void onLoadFailed() {
    Logger.i(TAG, "filter download finish failed");
    mFilterInfo.setDownloadStatus(2);
    if (callback != null) {
      callback.onLoaded(mFilterInfo);
    }
  }

  /**
   * Returns false if the asset cannot be opened or the cache write fails.
   */
  private boolean copyZipFromAssets(String key) {
    // The stream is closed in the finally block whether the open, the copy or neither fails.
    InputStream inputStream = null;
    boolean success = false;
    try {
      inputStream = FuCore.mContext.getResources().getAssets().open(mFilterInfo.getZipUrl());
      success = CacheFactory.copyStreamToCache(inputStream, CacheFactory.getOneOffCache(), key);
    } catch (IOException e) {
      Logger.e(TAG, "copy zip from assert failed, errMsg: " + e.getMessage());
    } finally {
      IoUtils.safeClose(inputStream);
    }
    return success;
  }

  /**
   * An action with no rule for the current state is logged and ignored. Otherwise the state
   * changes and execute runs the new state's handler synchronously, so the callback finishes
   * before transition returns.
   */
  final void transition(int action) {
    if (!stateMachine.hasTransition(stateMachine.mState, action)) {
      Logger.e(TAG, "no rule for state-action %d-%d", stateMachine.mState, action);
    } else {
      Logger.i(TAG, "state-action %d-%d", stateMachine.mState, action);

      stateMachine.transition(action);
      execute();
    }
  }

  public interface LoaderCallback {

    void onLoaded(FilterInfo filterInfo);
  }
}
