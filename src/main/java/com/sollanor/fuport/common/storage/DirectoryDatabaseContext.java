/*
 * Wraps a Context so that SQLite databases opened through it live in a given directory instead of
 * the default database location. getDatabasePath first calls DirUtils.ensureDirectory on that
 * directory, then joins it with the name. Both openOrCreateDatabase overloads route through
 * getDatabasePath and ignore the mode flags.
 */
package com.sollanor.fuport.common.storage;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.lm.components.utils.DirUtils;

import java.io.File;

public final class DirectoryDatabaseContext extends ContextWrapper {
    private String dataDir;

    public DirectoryDatabaseContext(Context base, String dataDir) {
        super(base);
        this.dataDir = dataDir;
    }

    @Override
    public final File getDatabasePath(String name) {
        DirUtils.ensureDirectory(this.dataDir, false);
        return new File(this.dataDir + File.separator + name);
    }

    @Override
    public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), factory, errorHandler);
    }
}
