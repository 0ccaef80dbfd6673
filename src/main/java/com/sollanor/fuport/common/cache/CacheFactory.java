/*
 * Hands out three process-wide disk caches behind the FileStorage interface, each built lazily on
 * first request, plus helpers to read an entry and to copy a stream into one. Two of the caches
 * are size-bounded LimitedDiskCache instances and the third is an UnlimitedDiskCache. Reading and
 * writing go through the same openInput, openOutput and finish contract, so the helpers work with
 * any of the three caches.
 */
package com.sollanor.fuport.common.cache;

import com.sollanor.fuport.contants.Constants;
import com.lemon.faceu.sdk.storage.FileStorage;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheFactory {

    private static volatile FileStorage oneOffCache;
    private static volatile FileStorage commonCache;

    private static FileStorage resCache;

    public static String oneOffDirName = "one_off";
    public static String commonDirName = "common";
    public static String resourceDirName = "resource";
    public static String downloadDirName = "download";

    /**
     * Double-checked lazy creation: the unlocked read skips the lock once the cache exists. If
     * construction throws, the field stays null, null is returned and the next call tries again.
     */
    public static FileStorage getOneOffCache() {
        if (oneOffCache != null) {
            return oneOffCache;
        }

        synchronized (CacheFactory.class) {
            if (oneOffCache == null) {
                try {
                    // The bound is 100 * 1024 * 1024 = 104,857,600 bytes.
                    oneOffCache = new LimitedDiskCache(Constants.ONEOFF_LIMIT_DIR, 100 * 1024 * 1024, oneOffDirName);
                } catch (IOException e) {
                    Logger.e("CacheFactory", "create oneOffCache cahce failed!", e);
                }
            }
        }

        return oneOffCache;
    }

    public static FileStorage getCommonCache() {
        if (commonCache != null) {
            return commonCache;
        }

        synchronized (CacheFactory.class) {
            if (commonCache == null) {
                try {
                    // 50 * 1024 * 1024 = 52,428,800 bytes, half the one-off cache's bound.
                    commonCache = new LimitedDiskCache(Constants.COMMON_LIMIT_DIR, 50 * 1024 * 1024, commonDirName);
                } catch (IOException e) {
                    Logger.e("CacheFactory", "create CommonCache cahce failed!", e);
                }
            }
        }
        return commonCache;
    }

    public static FileStorage getResCache() {
        if (resCache != null)
            return resCache;

        synchronized (CacheFactory.class) {
            if (resCache == null) {
                try {
                    resCache = new UnlimitedDiskCache(Constants.RES_UNLIMIT_DIR, resourceDirName);
                } catch (IOException e) {
                    Logger.e("CacheFactory", "create ResCache cahce failed!", e);
                }
            }
        }
        return resCache;
    }

    /**
     * Returns null for a null cache, otherwise whatever the cache's openInput returns, which for
     * both cache types here is null when the key has no entry.
     */
    public static InputStream getInputStream(FileStorage cache, String key) {
        if (cache == null) {
            return null;
        }

        return cache.openInput(key, null);
    }

	/**
	 * Copies is into the entry for key in 1 KB chunks until read reports end of stream, then
	 * commits through finish; returns true only when both the copy and finish succeed. The input
	 * stream is not closed here, so the caller keeps ownership of it. If openOutput yields null,
	 * the first write throws, the catch logs it, and finish receives null and returns with no
	 * effect, so false is returned.
	 */
	public static boolean copyStreamToCache(InputStream is, FileStorage cache, String key) {
		if (is == null || cache == null) {
			return false;
		}

		OutputStream os = null;
		boolean success = false;
		try {
			os = cache.openOutput(key);
			int writeTotal = 0;
			int size;
			byte[] data = new byte[1024];
			while ((size = is.read(data)) > 0) {
				os.write(data, 0, size);
				writeTotal += size;
			}

			Logger.v("CacheFactory", "writeTotal: " + writeTotal);
			success = true;
		} catch (Exception e) {
			Logger.e("CacheFactory", "copy stream to cache failed!", e);
		} finally {
			// commit the entry only when the whole stream was written, otherwise discard it
			try {
				cache.finish(os, success);
			} catch (IOException e) {
				Logger.e("CacheFactory", "completeOutput failed!", e);
				success = false;
			}
		}
		return success;
	}
}
