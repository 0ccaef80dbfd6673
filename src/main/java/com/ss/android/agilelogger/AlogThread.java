/*
 * Runs one background thread that takes LogItem operations from a queue in order and applies each
 * one to a log printer that it builds when it first runs. The constructor queues an init item
 * first, so init() runs before any later item. If init() returns early, aLogPrinter stays null and
 * write, flush and sharding items are skipped. Producers add items through getCacheLogQueue() or
 * addCachedLogItems() and wake the thread with notifyRun(). quit() clears the run flag and wakes
 * the thread so the loop can exit.
 */
package com.ss.android.agilelogger;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ss.android.agilelogger.constant.GlobalConfig;
import com.ss.android.agilelogger.logger.AgileLogger;
import com.ss.android.agilelogger.logger.BaseLogger;
import com.ss.android.agilelogger.logger.ILogger;
import com.ss.android.agilelogger.printer.ALogPrinter;
import com.ss.android.agilelogger.utils.FileUtils;
import com.ss.android.agilelogger.utils.FormatUtils;
import com.ss.android.agilelogger.utils.ShardingUtils;
import com.ss.android.agilelogger.utils.StackTraceUtils;
import com.ss.android.agilelogger.utils.VersionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AlogThread extends Thread {
  private final Object sync = new Object();
  /**
   * True while the loop holds the lock between waits; notifyRun() and quit() only notify when it
   * is false, that is, when the thread may be waiting.
   */
  private boolean mIsWorking;
  // 是否有效
  private volatile boolean mIsRun = true;

  private ConcurrentLinkedQueue<LogItem> mCacheLogQueue;
  // 缓存黑名单
  private volatile Set<String> mCachedBlackTagSet = null;
  /**
   * Null until init() finishes, and it stays null if init() returns early; every handler that uses
   * it checks it first.
   */
  private volatile ALogPrinter aLogPrinter;
  private volatile ALogConfig aLogConfig;

  public AlogThread(String threadName, @NonNull ALogConfig config) {
    super(threadName);
    aLogConfig = config;
    mCacheLogQueue = new ConcurrentLinkedQueue<>();
    LogItem logItem = new LogItem();
    // the first queued item triggers init()
    logItem.oprationType = 0;
    mCacheLogQueue.add(logItem);
  }

  public ConcurrentLinkedQueue<LogItem> getCacheLogQueue() {
    return mCacheLogQueue;
  }

  /**
   * Items go to the tail, behind anything already queued, including the initial init item; a null
   * or empty queue is ignored.
   */
  public void addCachedLogItems(Queue<LogItem> cacheLogList) {
    if (cacheLogList != null && cacheLogList.size() != 0) {
      mCacheLogQueue.addAll(cacheLogList);
    }
  }

  public ALogPrinter getALogPrinter() {
    return aLogPrinter;
  }

  /**
   * Before init() has built the printer, the set is kept in mCachedBlackTagSet and applied at the
   * end of init(); after that it goes straight to the printer.
   */
  public void setBlackTagSet(Set<String> blackTagSet) {
    if (aLogPrinter != null) {
      aLogPrinter.setBlackTagSet(blackTagSet);
    } else {
      mCachedBlackTagSet = blackTagSet;
    }
  }

  @Nullable
  public Set<String> getBlackTagSet() {
    // Returns null until the printer exists, even if a set is already cached.
    return aLogPrinter == null ? null : aLogPrinter.getBlackTagSet();
  }

  public ALogConfig getAlogConfig() {
    return aLogConfig;
  }

  // init workspace & init printer
  private void init() {
    // Without a buffer directory the logger is released and no printer is built.
    if (TextUtils.isEmpty(aLogConfig.getBufferDirPath())) {
      // 如果没有缓冲区路径，则停止记录
      ALog.release();
      return;
    }

    final Context context = ALog.getContext();
    // 清理老版本日志
    clearOldVersionLog(context, new File(aLogConfig.getLogDirPath()));

    String logPath = new File(aLogConfig.getLogDirPath(),
      FileUtils.getLogFileName(context)).getAbsolutePath();

    // 读取log文件的时候,检查分片是否正常,重复使用一个没组成的log文件
    String lastLogPath = SPUtil.getLastLogPath();

    if (TextUtils.isEmpty(lastLogPath) || !new File(lastLogPath).exists()) {
      // When there is no usable saved path, the new file name is saved and used.
      SPUtil.setLastLogPath(logPath);
    } else {
      FileInputStream fileInputStream = null;
      try {
        fileInputStream = new FileInputStream(new File(lastLogPath));
        // For a regular file, available() at open gives the file's byte length.
        int length = fileInputStream.available();
        // The limit is the compress sharding size when compression is on, and the per-file size
        // otherwise; ShardingUtils is seeded with the current length so later sharding counts from
        // it.
        if (length < (aLogConfig.isCompress() ? GlobalConfig.DEFAULT_COMPRESS_SHARDING_SIZE : aLogConfig.getPerSize())) {
            ShardingUtils.calcLength(length);
            logPath = lastLogPath;
        }
      } catch (IOException e) {
        // On a read failure, logPath keeps the newly built file name.
        e.printStackTrace();
      } finally {
        if (fileInputStream != null) {
          try {
            fileInputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
    // 创建日志记录器
    AgileLogger agileLogger = new AgileLogger.Builder(context)
      .logFilePath(logPath)
      .level(aLogConfig.getLevel())
      .bufferFilePath(new File(aLogConfig.getBufferDirPath(), FileUtils.getDefaultCacheName(context)).getAbsolutePath())
      .compress(aLogConfig.isCompress())
      .encrypt(aLogConfig.isEncrypt())
      .bufferSize(aLogConfig.getBufferSize())
      .create();
    // 创建日志打印器
    aLogPrinter = new ALogPrinter.Builder()
      .addLogger(agileLogger)
      .build();
    // Applies a black tag set that was given before the printer existed.
    if (mCachedBlackTagSet != null) {
      aLogPrinter.setBlackTagSet(mCachedBlackTagSet);
    }
  }

  /**
   * Deletes files in the log folder whose names end in ".hot" or ".hoting" and whose version,
   * parsed from the name, is lower than the app's current version code; the delete results are
   * ignored.
   */
  private void clearOldVersionLog(final Context context, File folder) {
    final int currentVersion = VersionUtil.getVersionCode(context);
    if (folder != null && folder.exists()) {
      File[] oldLogs = folder.listFiles(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
          boolean isHot = filename.endsWith(".hot") || filename
            .endsWith(".hoting");
          int version = VersionUtil.getVersionFromFileName(filename);
          return isHot && currentVersion > version;
        }
      });

      if (oldLogs != null) {
        for (File oldLog : oldLogs) {
          if (oldLog != null) {
            oldLog.delete();
          }
        }
      }
    }
  }

  /**
   * A notify is only needed when the thread may be waiting, because a busy loop polls the queue
   * again before it waits.
   */
  public void notifyRun() {
    if (!mIsWorking) {
      synchronized (sync) {
        sync.notify();
      }
    }
  }

  /**
   * The loop stops at its next check of mIsRun, and any items still queued are left unprocessed.
   */
  public void quit() {
    mIsRun = false;
    if (!mIsWorking) {
      synchronized (sync) {
        sync.notify();
      }
    }
  }

  @Override
  public void run() {
    super.run();
    // Each pass holds sync and polls one item; an empty queue makes the thread wait until
    // notified. An interrupt is printed, and the loop continues while mIsRun is true.
    while (mIsRun) {
      synchronized (sync) {
        mIsWorking = true;
        try {
          LogItem msg = mCacheLogQueue.poll();
          if (msg == null) {
            mIsWorking = false;
            sync.wait();
            mIsWorking = true;
          } else {
            handleMessage(msg);
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
          mIsWorking = false;
        }
      }
    }
  }

  /**
   * Builds the text body from mObj according to mFormatType, stores it in mMsg, and hands the item
   * to the printer. STACKTRACE_STR puts mObj2 in front of the stack text when it is present, and
   * an unknown type gives an empty body.
   */
  private void handleMsgWrite(final LogItem msg) {
    if (msg instanceof LogItem && aLogPrinter != null) {
      String body = "";
      switch (msg.mFormatType) {
        case MSG:
          body = (String) msg.mObj;
          break;
        case STACKTRACE_STR:
          if (msg.mObj2 == null) {
            body = StackTraceUtils.getStackTraceString((Throwable) msg.mObj);
          } else {
            body = msg.mObj2 + StackTraceUtils.getStackTraceString((Throwable) msg.mObj);
          }
          break;
        case BORDER:
          body = FormatUtils.format(msg.mFormatType, (String) msg.mObj);
          break;
        case JSON:
          body = FormatUtils.format(msg.mFormatType, (String) msg.mObj);
          break;
        case BUNDLE:
          body = FormatUtils.format(msg.mFormatType, (Bundle) msg.mObj);
          break;
        case INTENT:
          body = FormatUtils.format(msg.mFormatType, (Intent) msg.mObj);
          break;
        case THROWABLE:
          body = FormatUtils.format(msg.mFormatType, (Throwable) msg.mObj);
          break;
        case THREAD:
          body = FormatUtils.format(msg.mFormatType, (Thread) msg.mObj);
          break;
        case STACKTRACE:
          body = FormatUtils.format(msg.mFormatType, (StackTraceElement[]) msg.mObj);
          break;
        default:
          break;
      }

      msg.mMsg = body;

      aLogPrinter.println(msg);
    }
  }

  private void handleMsgFlush(final LogItem msg) {
    if (aLogPrinter != null) {
      aLogPrinter.flush();
    }
  }

  /**
   * The config level is updated even when there is no printer; after that, each BaseLogger in the
   * printer gets the int level in mObj.
   */
  private void handleMsgChangeLevel(final LogItem msg) {
    if (aLogConfig != null) {
      aLogConfig.setLevel((int) msg.mObj);
    }
    if (aLogPrinter == null) {
      return;
    }
    List<ILogger> loggerList = aLogPrinter.getLoggerList();
    if (loggerList == null) {
      return;
    }
    for (ILogger logger : loggerList) {
      if (logger instanceof BaseLogger) {
        ((BaseLogger) logger).setLevel((int) msg.mObj);
      }
    }
  }

  /**
   * Resets the sharding length count, then points each AgileLogger at a newly named file in the
   * log directory.
   */
  private void handleMsgForceSharding(final LogItem msg) {
    ShardingUtils.resetLength();
    // Nothing to shard when init() failed or was skipped.
    if (aLogPrinter == null) {
      return;
    }
    List<ILogger> loggerList = aLogPrinter.getLoggerList();
    if (loggerList == null) {
      return;
    }
    for (ILogger logger : loggerList) {
      if (logger instanceof AgileLogger) {
        ((AgileLogger) logger).changeLogPath(new File(aLogConfig.getLogDirPath(),
          FileUtils.getLogFileName(ALog.getContext())).getAbsolutePath());
      }
    }
  }

  // 0: init, 1: write, 2: flush, 3: change level, 4: force sharding
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public void handleMessage(final LogItem msg) {
    // 0 initialises, 1 writes, 2 flushes, 3 changes the level and 4 forces a new shard; any other
    // code is ignored.
    switch (msg.oprationType) {
      case 0:
        init();
        break;
      case 1:
        handleMsgWrite(msg);
        break;
      case 2:
        handleMsgFlush(msg);
        break;
      case 3:
        handleMsgChangeLevel(msg);
        break;
      case 4:
        handleMsgForceSharding(msg);
        break;
      default:
        break;
    }
  }
}
