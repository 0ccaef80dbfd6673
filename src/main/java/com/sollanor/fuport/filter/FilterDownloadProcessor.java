/*
 * Downloads a filter's zip, extracts it on a background thread, moves the extracted resource
 * folder into the filter directory, and records the result in filter storage and with the
 * listener. start copies and saves the given FilterInfo, then puts the state machine in the
 * download state. From there execute runs the work for the current state. Each asynchronous step
 * reports back through applyAction, which advances the machine with EVENT_OK or EVENT_FAIL and
 * calls execute again. The steps hand state along in fields: the download callback sets zipFile,
 * unzipFilter sets tempDir and resourceDir, and moveResourceFolder uses them in the ready state.
 * An instance serves one filter: once start has got past its null and empty-URL checks, a second
 * call throws.
 */
package com.sollanor.fuport.filter;

import android.text.TextUtils;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.filter.db.FilterStorage;
import com.bytedance.article.common.monitor.stack.StackMonitor;
import com.lemon.faceu.openglfilter.gpuimage.config.BaseResFileReader;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.download.DownloadListener;
import com.lm.components.download.DownloadService;
import com.lm.components.download.DownloadTask;
import com.lm.components.thread.state.StateMachine;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.FileUtils3;
import com.lm.components.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FilterDownloadProcessor {
  /**
   * Prepended to the filter's zip URL for the download; it is set in start even when start then
   * returns early.
   */
  private String mUrlPrefix;
  /**
   * Stays null until start accepts a filter; start treats a non-null value as "already used". It
   * is built with the FilterInfo(FilterInfo) constructor, so later status changes go to this
   * object and not to the caller's argument.
   */
  private FilterInfo mFilterInfo = null;
  private FilterLoadListener listener;
  private StateMachine stateMachine;

  /**
   * <p>{@link FilterDownloadProcessor} 的状态和事件定义，下面是一个状态转换表</p>
   * <pre>
   * +----------+----------+----------+--------------------+--------------------+---------------------+
   * |     状态 ｜   事件   ｜   前置   ｜        事件       ｜        状态       ｜        备注        ｜
   * |         ｜          ｜   事件   ｜        处理       ｜        转换       ｜                   ｜
   * +----------+----------+----------+---------------------------------------------------------------+
   * | DOWNLOAD ｜ EVENT_OK ｜   NONE   ｜     unzipFilter()  ｜     EVENT_OK    ｜       解压       ｜
   * | DOWNLOAD ｜EVENT_FAIL｜   NONE   ｜ onDownloadFailed() ｜     EVENT_FAIL   ｜       失败       ｜
   * +----------+----------+----------+---------------------+--------------------+-------------------+
   * |  UNZIP   ｜ EVENT_OK ｜ DONWLOAD  ｜   onDownloadReady ｜     EVENT_OK    ｜       ready     ｜
   * |  UNZIP   ｜EVENT_FAIL｜ DONWLOAD  ｜ onDownloadFailed() ｜     EVENT_FAIL   ｜       失败       ｜
   * +----------+----------+----------+---------------------+--------------------+-------------------+
   * </pre>
   */

  private static final int STATE_DOWNLOAD = 0;
  /**
   * STATE_READY and STATE_FAILED have no outgoing transitions, so any event that arrives after
   * either is logged and dropped by applyAction.
   */
  private static final int STATE_UNZIP = 1;
  private static final int STATE_READY = 2;
  private static final int STATE_FAILED = 3;

  private static final int EVENT_OK = 0;
  private static final int EVENT_FAIL = 1;

  public interface FilterLoadListener {
    void onFilterDownloaded(FilterInfo info);

    void onFilterFailed(long resId);
  }

  /**
   * Only four transitions exist: download OK leads to unzip, unzip OK leads to ready, and a
   * failure in either step leads to failed.
   */
  public FilterDownloadProcessor(FilterLoadListener listener) {
    this.listener = listener;
    stateMachine = new StateMachine();
    stateMachine.addTransition(STATE_DOWNLOAD, EVENT_OK, STATE_UNZIP);
    stateMachine.addTransition(STATE_DOWNLOAD, EVENT_FAIL, STATE_FAILED);
    stateMachine.addTransition(STATE_UNZIP, EVENT_OK, STATE_READY);
    stateMachine.addTransition(STATE_UNZIP, EVENT_FAIL, STATE_FAILED);
  }

  /**
   * The given downloadStatus is saved before the download begins. A null filterInfo or an empty
   * zip URL makes start return without a listener callback and leaves the instance usable.
   */
  public final void start(String prefixUrl, FilterInfo filterInfo, int downloadStatus) {

    if (mFilterInfo != null) {
      throw new RuntimeException(
          "this object can't use twice, please instantiate another object!");
    }

    mUrlPrefix = prefixUrl;

    if (filterInfo == null)
      return;
    if (TextUtils.isEmpty(filterInfo.getZipUrl()))
      return;

    /** update info **/
    mFilterInfo = new FilterInfo(filterInfo);
    mFilterInfo.setDownloadStatus(downloadStatus);
    FilterStorage.InstanceHolder.instance.saveFilterWithMask(mFilterInfo);

    // The state is set directly because download is the entry state and has no transition into it.
    stateMachine.mState = STATE_DOWNLOAD;
    execute();

    if (!DirUtils.isEmptyString(filterInfo.getZipUrl())) {
      Logger.i(TAG, "start download filter, id:%d, name:%s", filterInfo.getResourceId(), filterInfo.getName());
    }
  }

  private static final String TAG = "FilterDownloadProc";

  /**
   * STATE_DOWNLOAD and STATE_UNZIP start asynchronous work that re-enters through applyAction;
   * STATE_READY and STATE_FAILED end the run.
   */
  private void execute() {
    Logger.i(TAG, "execute state:%d,resId: %d", stateMachine.mState, mFilterInfo.getResourceId());
    switch (stateMachine.mState) {
      case STATE_DOWNLOAD:
        downloadZip();
        return;
      case STATE_UNZIP:
        unzipInBackground();
        return;
      case STATE_READY:
        onDownloadReady();
        return;
      case STATE_FAILED:
        onDownloadFailed();
        return;
      default:
        break;
    }
  }

  private void downloadZip() {
    Logger.i(TAG, "download zip for filterId: %d", mFilterInfo.getResourceId());
    // The zip goes into DOWNLOAD_TEMP_DIR under the filter name plus ".zip"; a filter named "Warm"
    // becomes "Warm.zip".
    DownloadService.Holder.INSTANCE.download(FuCore.mContext, mUrlPrefix + mFilterInfo.getZipUrl(),
        Constants.DOWNLOAD_TEMP_DIR, mFilterInfo.getName() + ".zip", new ZipDownloadCallback());
    Logger.i("filter zip", mUrlPrefix + mFilterInfo.getZipUrl());
  }

  /**
   * Volatile because the download callback writes it and the thread-pool worker that unzips reads
   * it.
   */
  private volatile File zipFile;

  final class ZipDownloadCallback extends DownloadListener {
    @Override
    public final void onSuccess(DownloadTask task) {
      Logger.i(TAG, "download zip success, url: " + task.getUrl());
      // Stored before applyAction, so unzipFilter can find the file when the unzip state runs.
      zipFile = task.getFile();
      applyAction(EVENT_OK);
    }

    @Override
    public final void onFailed(DownloadTask task, Exception e) {
      Logger.e(TAG, "download zip failed, url: " + task.getUrl());
      applyAction(EVENT_FAIL);
    }
  }

  /**
   * unzipFilter runs on a pool thread named "unzip_update_db". The event is applied on that same
   * thread, so onDownloadReady or onDownloadFailed also run there.
   */
  private void unzipInBackground() {
    ThreadPools.post(new Runnable() {
      @Override
      public void run() {
        if (unzipFilter()) {
          applyAction(EVENT_OK);
        } else {
          applyAction(EVENT_FAIL);
        }
      }
    }, "unzip_update_db");
  }

  private File tempDir;
  private File resourceDir;

  /**
   * Returns false when zipFile is null, when the entry list can't be read, when extraction fails,
   * or when the temp directory can't be listed or contains no directory. On success resourceDir
   * points at the extracted folder.
   */
  final boolean unzipFilter() {

    String outZipDir = Constants.VOLATILE_CACHE_DIR + "/"
            + mFilterInfo.getResourceId() + "_" + mFilterInfo.getVersion();
    // For resource 42, version 3, the name is VOLATILE_CACHE_DIR/42_3_temp, then the current
    // millis, then this object's hash code. The time and hash give each run its own directory.
    tempDir = new File(outZipDir + "_temp" + System.currentTimeMillis() + hashCode());
    if (tempDir.exists()) {
      FileUtils.safeDeleteFile(tempDir);
    }
    String url = mUrlPrefix + mFilterInfo.getZipUrl();
    long filterId = mFilterInfo.getResourceId();

    if (zipFile == null) {
      Logger.e(TAG, "get zip file is null " + filterId);
      return false;
    }

    boolean result = true;

    FileInputStream fis = null;
    try {
      fis = new FileInputStream(zipFile);
    } catch (FileNotFoundException e) {
      Logger.e(TAG, "can't create input stream for zip " + zipFile.getAbsolutePath());
    }

    // The zip is opened twice: the first stream is used up by listing the entries, and the second
    // feeds the extraction of those entries.
    Map<String, ArrayList<BaseResFileReader.FileEntry>> entries = null;
    try {
      entries = BaseResFileReader.readEntries(fis);
    } catch (Exception e) {
      result = false;
      Logger.e(TAG, "Exception on get file list from zip, errorMsg:%s, filterId:%d, url:%s", e.getMessage(), filterId, url);
    } finally {
      IoUtils.safeClose(fis);
    }

    if (entries == null) {
      return false;
    }

    try {
      fis = new FileInputStream(zipFile);
    } catch (FileNotFoundException e) {
      Logger.e(TAG, "can't create input stream for zip " + zipFile.getAbsolutePath());
    }

    if (fis != null) {
      try {
        BaseResFileReader.extractEntries(fis, tempDir, entries);
      } catch (Exception e) {
        result = false;
        Logger.e(TAG, "Exception on unzip " + zipFile.getAbsolutePath() + " " + e.getMessage());
      } finally {
        IoUtils.safeClose(fis);
      }
    } else {
      result = false;
    }

    if (!result) {
      return result;
    }

    File[] files = tempDir.listFiles();
    if (files == null) {
      Logger.e(TAG, "unzip file? have not file");
      return false;
    }
    // More than one top-level item is only logged; the run continues and takes a directory from
    // among them.
    if (files.length != 1) {
      Logger.e(TAG, "zip file have multiple files, count: " + files.length);
    }

    resourceDir = null;
    // The first directory returned by listFiles wins. listFiles gives no ordering guarantee, so
    // with several folders the choice is not fixed.
    for (File file : files) {
      if (file.isDirectory()) {
        resourceDir = file;
        break;
      }
    }

    if (resourceDir == null) {
      Logger.e(TAG, "res folder can't found!");
      return false;
    }

    return true;
  }



  /**
   * The destination is FILTER_DIR/<id>_<version>. Any existing copy is deleted first, and a failed
   * delete aborts the move. After a successful rename the temp directory is removed and the
   * destination path is stored as the unzip URL.
   */
  private boolean moveResourceFolder() {

    String destPath = Constants.FILTER_DIR + "/" + mFilterInfo.getResourceId() + "_" + mFilterInfo.getVersion();
    if (FileUtils.isFileExists(destPath)) {
      if (!FileUtils.safeDeleteFileOrDir(destPath)) {
        Logger.e(TAG, "remove directory failed, " + destPath);
        return false;
      }
    }
    File destFile = new File(destPath);
    if (!resourceDir.renameTo(destFile)) {
      Logger.e(TAG, "rename to %s failed， try again!", destPath);
      // A rename can fail when the parent directories don't exist yet, so they are created before
      // the single retry.
      destFile.getParentFile().mkdirs();

      if (!resourceDir.renameTo(destFile)) {
        Logger.e(TAG, "rename to %s failed!", destPath);
        return false;
      }
    }
    FileUtils.safeDeleteFileOrDir(tempDir.getAbsolutePath());


    /* update unzip url */
    mFilterInfo.setUnzipUrl(destPath);


    return true;
  }

  /**
   * The order matters: the folder must be moved before the integrity check and the params loader
   * read the unzip path, and the status is saved before the listener hears of success.
   */
  private void onDownloadReady() {
    /**
     * rename temp directory to target directory
     */
    if (!moveResourceFolder()) {
      onDownloadFailed();
      return;
    }

    /** collect effect md5 **/
    checkZipIntegrity(mFilterInfo,zipFile.getAbsolutePath(),mFilterInfo.getUnzipPath());

    Logger.i(TAG, "filter download finish success");
    // Status 3 marks a downloaded filter; FilterSelector counts filters with this status as
    // downloaded.
    mFilterInfo.setDownloadStatus(3);
    FilterStorage.InstanceHolder.instance.saveFilterWithMask(mFilterInfo);

    FilterParamsLoader.applyParams(FilterStorage.InstanceHolder.instance, mFilterInfo.getResourceId(), mFilterInfo.getUnzipPath());

    if (listener != null) {
      listener.onFilterDownloaded(mFilterInfo);
    }
  }

  private void onDownloadFailed() {
    Logger.i(TAG, "filter download finish failed");
    // Status 2 is saved on failure, overwriting the status passed to start.
    mFilterInfo.setDownloadStatus(2);
    FilterStorage.InstanceHolder.instance.saveFilterWithMask(mFilterInfo);

    if (listener != null) {
      listener.onFilterFailed(mFilterInfo.getResourceId());
    }
  }

  /**
   * An event with no transition from the current state is logged and ignored, for example a late
   * EVENT_FAIL after STATE_READY. Otherwise the transition and the next execute run synchronously
   * on the caller's thread.
   */
  final void applyAction(int downloadEvent) {
    if (!stateMachine.hasTransition(stateMachine.mState, downloadEvent)) {
      Logger.e(TAG, "no rule for state-action %d-%d", stateMachine.mState, downloadEvent);
      return;
    }

    Logger.i(TAG, "state-action %d-%d", stateMachine.mState, downloadEvent);
    stateMachine.transition(downloadEvent);
    execute();
  }


  /**
   * 检查zip包的完整性
   */
  private static void checkZipIntegrity(FilterInfo filterInfo, String zipPath, String filterUnzipDir) {
    // Compares the number of zip entries with the number of file paths found under the unzip
    // directory. A mismatch reports the zip's MD5, the resource id and the URL to StackMonitor.
    // Exceptions are only logged and never change the download result.
    try {
      List<String> zipEntryNames = FileUtils3.listZipEntries(zipPath);
      List<String> zipEntry = FileUtils3.listFilePaths(filterUnzipDir);
      if (zipEntryNames.size() != zipEntry.size()) {
        String effectZipMd5 = FileUtils3.getFileMd5(zipPath);
        StackMonitor.ensureNotReachHere("effect zip md5 is " + effectZipMd5 +
            " effect id is " + filterInfo.getResourceId() +
            " effect zip url is " + filterInfo.getZipUrl());
        StackMonitor.ensureNotReachHere(new Throwable("effect unzip error " + filterInfo.getResourceId()));
      }
    } catch (Exception e) {
      Logger.i(TAG, "collectMessage error" + e.getMessage());
    }
  }
}
