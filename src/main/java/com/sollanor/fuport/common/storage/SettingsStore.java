/*
 * Persists string settings in a SQLite table with an in-memory map in front of it. Writes update
 * the map at once and queue the database replace on a dedicated handler thread, so callers never
 * wait on disk. Reads check the map first and fall back to a synchronous query only until
 * preloadAll has run. Typed getters and setters convert int and long through their decimal string
 * form, and int keys through String.valueOf.
 */
package com.sollanor.fuport.common.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SettingsStore {

    /**
     * 内部缓存
     */
    private Map<String, String> memoryCache = new ConcurrentHashMap<>(160);
    /**
     * 标志位，如果已经preload了就不用再查询数据库了
     */
    private volatile boolean preloaded = false;

    /**
     * 数据库帮助类
     */
    SQLiteOpenHelper dbHelper = new KvDbHelper();
    @NonNull
    private Handler handler;

    /**
     * Started before the Handler is built, because getLooper waits until the thread's looper
     * exists.
     */
    private SettingsStore() {
        HandlerThread settingsThread = new HandlerThread("KV-Thread");
        settingsThread.start();
        handler = new Handler(settingsThread.getLooper());
    }

    /**
     * 存储long
     */
    public final void setLong(int key, long value) {
        setLong(String.valueOf(key), value);
    }

    /**
     * 存储long
     */
    public final void setLong(String key, long value) {
        set(key, String.valueOf(value));
    }


    /**
     * 获取long值
     */
    public final long getLong(int key, long defValue) {
        return getLong(String.valueOf(key), defValue);
    }

    /**
     * 获取long值
     */
    public final long getLong(String key, long defValue) {
        // A value that doesn't parse is logged and defValue returned; for example a stored "abc"
        // yields defValue.
        long result = defValue;
        String value = get(key);
        if (value != null) {
            try {
                result = Long.parseLong(value);
            } catch (Exception e) {
                Logger.e("KVSysConfigStorage", "parse long failed: " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * 存储int值
     */
    public final void setInt(int key, int value) {
        setInt(String.valueOf(key), value);
    }

    /**
     * 存储int值
     */
    public final void setInt(String key, int value) {
        set(key, String.valueOf(value));
    }

    /**
     * 获取int值
     */
    public final int getInt(int key, int defValue) {
        return getInt(String.valueOf(key), defValue);
    }

    /**
     * 获取int值
     */
    public final int getInt(String key, int defValue) {
        // Out-of-range text such as "3000000000" throws NumberFormatException here, so defValue is
        // returned.
        int result = defValue;
        String value = get(key);
        if (value != null) {
            try {
                result = Integer.parseInt(value);
            } catch (Exception e) {
                Logger.e("KVSysConfigStorage", "parse int failed: " + e);
            }
        }
        return result;
    }

    /**
     * 存储字符串
     */
    public final void setString(int key, String value) {
        // TextUtils.isEmpty is true for null as well, so null and empty are both stored as "".
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        set(String.valueOf(key), value);
    }

    /**
     * 存储字符串
     */
    public final void setString(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        set(key, value);
    }

    /**
     * 获取String值
     */
    public final String getString(int key, String defValue) {
        // Delegates to getString(int), which converts the key and reads through get.
        String value = getString(key);
        if (null == value) {
            return defValue;
        } else {
            return value;
        }
    }

    /**
     * 获取String值
     */
    public final String getString(String key, String defValue) {
        String value = get(key);
        if (null == value) {
            return defValue;
        }
        return value;
    }

    /**
     * 获取数据
     */
    public final String getString(int key) {
        return get(String.valueOf(key));
    }


    /**
     * 设置数据，同时更新缓存
     *
     * @param key   key
     * @param value value
     */
    private void set(final @NonNull String key, final @NonNull String value) {
        // The map is updated before the write is posted, so a get right after set sees the new
        // value before the database write has run.
        memoryCache.put(key, value);

        // Writes run one at a time in posting order on the KV thread, so the last set for a key
        // also wins in the table; a failed write is only logged, and the map keeps the new value.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                    if (value == null) {
                        writableDatabase.delete("sys_kv_config", "key=?", new String[]{String.valueOf(key)});
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("key", key);
                        values.put("value", value);
                        writableDatabase.replace("sys_kv_config", null, values);
                    }
                } catch (Exception e) {
                    Logger.e("KVSysConfigStorage", "updateKV error: " + e);
                }

            }
        });
    }

    /**
     * 获取数据！
     *
     * @param key 查询的key
     * @return value
     */
    public final String get(@NonNull String key) {
        String values = memoryCache.get(key);
        // Before preloadAll, a miss queries the table on the calling thread and does not store the
        // result in the map; after it, a miss returns null without touching the database.
        if (values == null && !preloaded) {
            values = queryValue(key);
        }
        return values;
    }


    /**
     * Runs on the caller's thread and reads the whole table at once.
     */
    public final void preloadAll() {
        try {
            long loadTime = System.currentTimeMillis();
            HashMap<String, String> entry = loadAllEntries();
            for (Map.Entry<String, String> entrySet : entry.entrySet()) {
                // values already in memory are newer than the stored ones
                if (!memoryCache.containsKey(entrySet.getKey())) {
                    memoryCache.put(entrySet.getKey(), entrySet.getValue());
                }
            }
            long timeSpent = System.currentTimeMillis() - loadTime;
            Logger.i("KVSysConfigStorage", "preloadKVData->success, spent time :" + timeSpent);
        } catch (Exception e) {
            Logger.e("KVSysConfigStorage", "preloadKVData->failed, " + e);
        } finally {
            // Set in finally, so it becomes true even when loading throws; from then on get
            // answers from the map alone.
            preloaded = true;
        }
    }

    /**
     * Returns the value column of the first row matching key, or null when there is no row or the
     * query throws.
     */
    private String queryValue(String key) {
        String result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqlDB = dbHelper.getReadableDatabase();
            String dbSQL = String.format(Locale.ENGLISH, "select * from %s where %s=?", "sys_kv_config", "key");
            cursor = sqlDB.rawQuery(dbSQL, new String[]{key});
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            Logger.e("KVSysConfigStorage", "getKVItem(String) failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Never returns null; if reading throws partway, the rows read before the error are returned.
     */
    @NonNull
    private HashMap<String, String> loadAllEntries() {
        Cursor cursor = null;
        HashMap<String, String> dbKVMap = new HashMap<>(160);
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String dbSQL = String.format("select * from %s order by %s asc", "sys_kv_config", "key");
            cursor = db.rawQuery(dbSQL, null);

            if (cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    dbKVMap.put(String.valueOf(key), value);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e("KVSysConfigStorage", "getAllKVs-> failed, " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dbKVMap;
    }

    /**
     * The holder class creates INSTANCE when first touched, and class initialization runs once, so
     * every caller gets the same store.
     */
    public static SettingsStore getInstance() {
        return CameraPrefs.INSTANCE;
    }

    public static final class CameraPrefs {
        public static SettingsStore INSTANCE = new SettingsStore();
    }
}
