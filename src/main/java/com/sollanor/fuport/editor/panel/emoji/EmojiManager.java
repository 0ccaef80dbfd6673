/*
 * Loads the emoji catalog for the current user, either from a per-user file written with Java
 * serialization or from the static sticker endpoint. requestEmojiData decides whether the network
 * is needed. It skips the call when cached data is under 24 hours old and neither a forced refresh
 * nor a login state change is pending. DataLoadCallback stores the emoji records, writes the file,
 * records version and time, and notifies the listener. loadLocalData must run before
 * getFlavorItems or getEmojiGroups, which read emojiData without a null check. The static loading
 * flag is shared by all instances and blocks a second request while one is pending.
 */
package com.sollanor.fuport.editor.panel.emoji;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.appstate.UserInfo;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.common.storage.EmojiInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.storage.StorageManager;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.contants.UrlHostManagerV2;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.imagecache.ImageLoader;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.request.NetworkRequest;
import com.lm.components.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojiManager {
    /**
     * Cleared on the fresh-cache early return and on every result and failure path of
     * DataLoadCallback.
     */
    static boolean loading;

    /**
     * One-shot: a true value bypasses the freshness check once and is reset as soon as the request
     * is sent.
     */
    boolean forceRefresh = false;
    /**
     * True only when the static sticker flag is set and the data file exists; passed to
     * onEmojiLoadFailed.
     */
    boolean hasCache;
    String dataFilePath;
    EmojiStruct emojiData;

    /**
     * Saved under previous_login_state; the default of 0 matches neither state, so the first
     * request always forces a full load.
     */
    private final int loggedOutState = 1;
    private final int loggedInState = 2;

    EmojiListener listener;

    public EmojiManager(EmojiListener emojiListener) {
        if (emojiListener == null) {
            throw new RuntimeException("onEvent can't been null");
        }
        this.listener = emojiListener;
        // The file path comes from the user id at construction, so this instance keeps using that
        // user's file.
        dataFilePath = FileStorage.getUserDir(FuCore.mContext, String.valueOf(UserInfo.getUserId())) + "/emojiV3.dat";
    }

    @NonNull
    public FlavorItem[] getFlavorItems() {
        return this.emojiData.flavorItems;
    }

    @NonNull
    public EmojiGroup[] getEmojiGroups() {
        // Only the first flavor's groups are offered; with no flavors an empty array is returned.
        if (this.emojiData.flavorItems != null && this.emojiData.flavorItems.length > 0) {
            return this.emojiData.flavorItems[0].emojiGroups;
        }
        return new EmojiGroup[0];
    }

    @NonNull
    public static EmojiInfo[] getEmojiItems(@NonNull EmojiGroup emojiGroup) {
        // Each id is looked up in the emoji storage, keeping the order of emojiIds.
        int[] ids = emojiGroup.emojiIds;
        EmojiInfo[] infos = new EmojiInfo[ids.length];
        for (int i = 0; i < ids.length; i++) {
            infos[i] = StorageManager.InstanceHolder.INSTANCE.getEmojiStorage().getById(ids[i]);
        }
        return infos;
    }


    public String getUrlPrefix() {
        // Empty string until data has been loaded.
        if (emojiData != null) {
            return this.emojiData.prefix;
        }
        return "";
    }

    public String getCdnPrefix() {
        if (emojiData != null) {
            return this.emojiData.cdnPrefix;
        }
        return "";
    }


    public void requestEmojiData() {
        if (loading) {
            return;
        }

        // Time of the last successful load in milliseconds; onFailure backdates it to schedule a
        // retry.
        final long lastUpdateTime = SettingsStore.CameraPrefs.INSTANCE.getLong(20022, 0);

        File file = new File(dataFilePath);
        hasCache = FuCore.instance.isStaticStickerDataExists();
        // The flag says data exists but the file is gone, so the stored version is reset to 0;
        // readCachedData then refuses the file and the request asks for version 0.
        if (hasCache && !file.exists()) {
            SettingsStore.CameraPrefs.INSTANCE.setInt(20021, 0);
            hasCache = false;
        }
        final int currentState = UserInfo.isLogin() ? loggedInState : loggedOutState;
        // Switching between logged in and logged out forces a full download with resource_version
        // 0; the new state is saved at once, so one switch forces one load.
        final boolean needForceLoad = currentState != FuCore.instance.preferences.getInt("previous_login_state", 0);
        if (needForceLoad) {
            SharedPreferences.Editor editor = FuCore.instance.preferences.edit();
            editor.putInt("previous_login_state", currentState);
            editor.apply();
        }
        // 86400000 ms is 24 hours; Math.abs treats a stored time in the future like one in the
        // past, so a clock change of over 24 hours either way makes the cache stale.
        if (hasCache && Math.abs(System.currentTimeMillis() - lastUpdateTime) < 86400000 && !forceRefresh && !needForceLoad) {
            loading = false;
            this.listener.onEmojiReady();
            return;
        }
        loading = true;
        EmojiStructHandler handler = new EmojiStructHandler(new DataLoadCallback());

        handler.forceUpdate = needForceLoad;
        Map<String, Object> param = new HashMap<>();
        param.put("pf", String.valueOf(FuCore.instance.getPlatform()));
        param.put("vr", String.valueOf(Constants.VERSION_CODE));
        param.put("manu", StringUtils.formatParam(Build.MANUFACTURER));
        param.put("model", StringUtils.formatParam(Build.MODEL));
        param.put("agent", "com.sollanor.fuport".equals(FuCore.mContext.getPackageName()) ? "FACEUINTERNAL" : "FACEUGLOBAL");
        if (needForceLoad) {
            param.put("resource_version", "0");
        } else {
            // Sends the stored version so the server can reply relative to what is already cached.
            param.put("resource_version", String.valueOf(SettingsStore.CameraPrefs.INSTANCE.getInt(20021, 0)));
        }

        NetworkRequest request = new NetworkRequest(UrlHostManagerV2.staticStickerUrl, param, null);
        NetworkManager.getInstance().request(request, handler);
        forceRefresh = false;
    }

    private EmojiStruct readCachedData() throws IOException {
        // Locks on the class, the same lock saveData uses, so reading and writing the file never
        // overlap, even across instances.
        synchronized (EmojiManager.class) {
            int curVer = SettingsStore.CameraPrefs.INSTANCE.getInt(20021, 0);

            Logger.d("EmojiManager", "curVer: " + curVer);

            // A stored version of 0 means no valid file, reported as an IOException; a file that
            // cannot be deserialized gives null instead, since readObject swallows errors.
            if (curVer > 0) {
                return (EmojiStruct) readObject(new FileInputStream(dataFilePath));
            } else {
                throw new IOException("no emoji data");
            }
        }
    }

    void saveData(EmojiStruct emojiStruct) throws IOException {
        synchronized (EmojiManager.class) {
            if (!writeObject(emojiStruct, new FileOutputStream(dataFilePath))) {
                throw new IOException("write emoji data failed");
            }

            Logger.i("EmojiManager", "write emoji data");
        }
    }

    public void loadLocalData() {
        try {
            // If reading throws, emojiData keeps any earlier value; if it returns null or nothing
            // was loaded before, the finally block installs an empty struct with empty prefix, no
            // flavors and a null cdnPrefix.
            emojiData = readCachedData();
            Logger.i("EmojiManager", "read emoji manager succeed from file");
        } catch (Exception e) {
            Logger.e("EmojiManager", "deserialize emoji info failed, " + e.getMessage());
        } finally {
            if (emojiData == null) {
                emojiData = new EmojiStruct();
                emojiData.prefix = "";
                emojiData.flavorItems = new FlavorItem[0];
            }
        }
    }

    /**
     * Returns null on any exception, and closes both streams whether or not reading succeeded.
     */
    private static <T> T readObject(FileInputStream fis) {
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(fis);
            T result = (T) ois.readObject();

            fis.close();
            ois.close();
            return result;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                fis.close();
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException ioEx) {
            }
        }
    }

    /**
     * Returns false on any exception, which saveData turns into an IOException.
     */
    private static <T> boolean writeObject(T obj, OutputStream os) {
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(os);
            oos.writeObject(obj);

            os.close();
            oos.close();
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                os.close();
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException ioEx) {
            }
        }
    }

    final class DataLoadCallback implements EmojiStructHandler.Callback2 {

        @Override
        public void onResult(boolean result, int version, String prefix, FlavorItem[] flavorItems, List<EmojiInfo> emojis, String cdnPrefix) {
            // An unsuccessful result is reported as ready, not as a failure, and leaves version
            // and time unchanged, so existing data stays in use.
            if (!result) {
                loading = false;
                listener.onEmojiReady();
                return;
            }
            final EmojiStruct emojiStruct = new EmojiStruct();
            emojiStruct.prefix = prefix;
            emojiStruct.flavorItems = flavorItems;
            emojiStruct.cdnPrefix = cdnPrefix;
            if (emojis != null && emojis.size() > 0) {
                // Emoji records are stored first; if that fails, neither the file nor the version
                // is written.
                boolean emojiResult = StorageManager.InstanceHolder.INSTANCE.getEmojiStorage().saveAll(emojis);
                if (!emojiResult) {
                    Logger.e("EmojiManager", "insert emoji failed");
                    loading = false;
                    onFailure();
                    return;
                }
            }
            try {
                // Prefetching the group folders is posted to the main looper and runs apart from
                // the save below.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (flavorItems != null && flavorItems.length > 0) {
                            EmojiGroup[] emojiGroups = flavorItems[0].emojiGroups;
                            for (int i = 0; i < emojiGroups.length; i++) {
                                String dirPath = prefix + emojiGroups[i].folderName;
                                ImageLoader.INSTANCE.prefetch(FuCore.mContext, dirPath);
                            }
                        }
                    }
                });

                // The file is written before version and time are recorded, so a failed write
                // keeps the old version and the catch reports a failure.
                saveData(emojiStruct);

                SettingsStore.CameraPrefs.INSTANCE.setInt(20021, version);
                SettingsStore.CameraPrefs.INSTANCE.setLong(20022, System.currentTimeMillis());

                // Marks the data as present so the next requestEmojiData counts the file as cache.
                if (!FuCore.instance.isStaticStickerDataExists()) {
                    SharedPreferences.Editor editor = FuCore.instance.preferences.edit();
                    editor.putBoolean("is_static_sticker_data_exists", true);
                    editor.apply();
                }

                listener.onEmojiReady();
                loading = false;
                Logger.d("EmojiManager", "write emoji struct to file, curVer: " + version);
            } catch (Exception ex) {
                Logger.e("EmojiManager", "serialize to file failed, " + ex.getMessage());
                onFailure();
            }
        }

        @Override
        public void onFailure() {
            loading = false;
            // Backdates the last update to now − 24 h + 1 h, so with a cache a request in the next
            // hour is skipped: 30 minutes later the age is 23.5 h, under 24 h, while 61 minutes
            // later it exceeds 24 h and a request goes out.
            SettingsStore.CameraPrefs.INSTANCE.setLong(20022,
                    System.currentTimeMillis() - 24 * 60 * 60 * 1000 + 60 * 60 * 1000);
            listener.onEmojiLoadFailed(hasCache);
        }
    }

    public static class FlavorItem implements Serializable {
        public String flavorKey;
        public String name;
        public int flavorType;
        public EmojiGroup[] emojiGroups;
    }

    public static class EmojiGroup implements Serializable {
        public int groupId;
        public String groupKey;
        public String name;
        public String folderName;
        public int version;
        public int[] emojiIds;
    }

    /**
     * Written to and read from the data file as one object; none of these classes declares a
     * serialVersionUID, so changing their fields makes older files unreadable, and loadLocalData
     * then falls back to empty data.
     */
    public static class EmojiStruct implements Serializable {
        public String prefix;
        public String cdnPrefix;
        FlavorItem[] flavorItems;
    }

    public interface EmojiListener {
        void onEmojiReady();

        void onEmojiLoadFailed(boolean cachedDataAvailable);
    }
}
