/*
 * Resolves and creates, once per process, the on-device storage layout for memory dumps under the
 * app's external data folder. getInstance builds the single instance lazily from MemoryWidget's
 * context. The constructor creates the working directories and removes a legacy folder, so every
 * path field is fixed before any caller reads it.
 */
package com.bytedance.memory.storage;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.bytedance.apm.AppConfig;
import com.bytedance.memory.core.MemoryWidget;
import com.bytedance.memory.util.FileUtils;

import java.io.File;

public final class MemoryPaths {

  /**
   * Volatile so the double-checked locking in getInstance publishes a fully built instance.
   */
  private static volatile MemoryPaths instance;

  private final Context mContext;

  private final String rootDir;

  public final File widgetDir;

  public final File memoryDir;

  public final File cacheDir;

  public final File festivalImage;

  public final File heapFile;

  public final File shrinkDir;

  private MemoryPaths(@NonNull Context context) {
    this.mContext = context;
    this.rootDir = Environment.getExternalStorageDirectory().getAbsolutePath()
        + "/Android/data/" + this.mContext.getPackageName();
    // A null user id falls back to the package name, e.g. package p gives <root>/memorywidgets/p.
    String userId = AppConfig.getUserId();
    if (userId != null) {
      this.widgetDir = new File(this.rootDir + "/memorywidgets", userId);
      this.memoryDir = new File(this.rootDir + "/memory", userId);
    } else {
      this.widgetDir = new File(this.rootDir + "/memorywidgets", context.getPackageName());
      this.memoryDir = new File(this.rootDir + "/memory", context.getPackageName());
    }

    if (!this.widgetDir.exists()) {
      this.widgetDir.mkdirs();
    }

    if (!this.memoryDir.exists()) {
      this.memoryDir.mkdirs();
    }

    this.cacheDir = new File(this.widgetDir, "cache");
    if (!this.cacheDir.exists()) {
      this.cacheDir.mkdirs();
    }

    // Only a path; nothing here creates this file.
    this.festivalImage = new File(this.widgetDir, "festival.jpg");

    this.heapFile = new File(this.widgetDir, "festival.jpg" +
        ".heap");

    this.shrinkDir = new File(this.widgetDir, "shrink");
    if (!this.shrinkDir.exists()) {
      this.shrinkDir.mkdirs();
    }

    // A failure to remove the legacy memorywidget folder must not stop construction, so errors are
    // swallowed.
    try {
      File oldDir = new File(this.rootDir, "memorywidget");
      FileUtils.deleteRecursively(oldDir);

    } catch (Exception e) {
      // ignore...
    }
  }

  public final boolean hasHeapFile() {
    // Rebuilds the same path as heapFile, so each call checks whether the file exists at that
    // moment.
    File heapFile =
        new File(this.widgetDir, "festival.jpg.heap");
    return heapFile.exists();
  }

  public static MemoryPaths getInstance() {
    if (instance == null) {
      synchronized (MemoryPaths.class) {
        if (instance == null) {
          instance = new MemoryPaths(MemoryWidget.getInstance().getContext());
        }
      }
    }
    return instance;
  }
}
