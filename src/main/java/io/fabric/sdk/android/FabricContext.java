/*
 * Redirects a kit's storage into its own area: databases and files go under a per-kit subdirectory
 * of the normal locations, and shared preference names get a prefix. Kit.injectParameters builds
 * one per kit, with the kit identifier as prefix and Kit.getPath() as the directory. Every call
 * not overridden here goes straight to the wrapped context.
 */
package io.fabric.sdk.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Context that gives each kit its own subdirectory and preference namespace.
 */
final class FabricContext extends ContextWrapper {
    /**
     * A relative path such as ".Fabric/X", appended under each base directory.
     */
    private final String componentPath;
    private final String componentName;

    public FabricContext(Context context, String namePrefix, String directoryName) {
        super(context);
        this.componentName = namePrefix;
        this.componentPath = directoryName;
    }

    @Override
    public final File getDatabasePath(String name) {
        // Uses the normal database directory's parent so the kit folder sits beside default
        // databases.
        File baseDir = super.getDatabasePath(name).getParentFile();
        // Example: if the normal path is /d/databases/db, baseDir is /d/databases and the result
        // is /d/databases/.Fabric/X/db.
        File prefixedDir = new File(baseDir, this.componentPath);
        // Creates the folder on every call; the result is ignored, and opening fails later if it
        // could not be made.
        prefixedDir.mkdirs();
        return new File(prefixedDir, name);
    }

    @Override
    public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The mode argument is dropped; the database opens with the library default mode.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    @TargetApi(11)
    public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler databaseErrorHandler) {
        // This overload passes a path string and forwards the error handler, but it too never
        // reads mode.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, databaseErrorHandler);
    }

    @Override
    public final File getFilesDir() {
        // Files, cache and external paths are returned without creating the subdirectory.
        return new File(super.getFilesDir(), this.componentPath);
    }

    @Override
    @TargetApi(8)
    public final File getExternalFilesDir(String type) {
        // May throw if external storage is unavailable and the parent path is null.
        return new File(super.getExternalFilesDir(type), this.componentPath);
    }

    @Override
    public final File getCacheDir() {
        return new File(super.getCacheDir(), this.componentPath);
    }

    @Override
    @TargetApi(8)
    public final File getExternalCacheDir() {
        // If external storage is unavailable the parent File is null, and java.io.File then builds
        // the path from the child alone, relative to the working directory; the same holds for
        // getExternalFilesDir.
        return new File(super.getExternalCacheDir(), this.componentPath);
    }

    @Override
    public final SharedPreferences getSharedPreferences(String name, int mode) {
        // Prefix keeps preferences apart, e.g. prefix "K" and name "p" gives "K:p".
        return super.getSharedPreferences(this.componentName + ':' + name, mode);
    }
}
