/*
 * Holds the app's current AB experiment entities and refreshes them from the AB service. At
 * construction, each registered class is indexed by its annotation name and restored from the JSON
 * saved under that name. requestAbLib fetches parameters at most once an hour unless forced, and
 * waits for a server device id. Each response replaces the in-memory map, persists every entity as
 * JSON and reports the experiment vid. getEntity reads the map under the same lock the response
 * handler holds while rewriting it.
 */
package com.sollanor.fuport.core.ablib;

import com.sollanor.fuport.business.mainpage.HomePageAbTest;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.contants.UrlHostManagerV2;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.request.NetworkRequest;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AbLibManager {

    private static volatile AbLibManager mInstance;
    /**
     * Entity per class. After construction it is written only inside the synchronized block of the
     * response handler, and read by getEntity under the same lock.
     */
    Map<Class<?>, Object> entityMap = new HashMap<>();
    private List<Class<? extends AbEntity>> entityClasses = new ArrayList<>(
            Collections.<Class<? extends AbEntity>>singletonList(HomePageAbTest.class));
    /**
     * Names restored at construction; responses blank their stored values but never add to this
     * list.
     */
    List<String> abLibNames = new ArrayList<>();
    /**
     * Annotation name to class, the registry the parser looks names up in.
     */
    Map<String, Class<? extends AbEntity>> nameToClass = new HashMap<>();

    private Map<Class<?>, List<WeakReference<AbLabListener>>> classListeners = new HashMap<>();
    private List<WeakReference<AbLabListener>> globalListeners = new ArrayList<>();

    AbLabStorage storage = new AbLabStorage();

    AbLabParser parser = new AbLabEntityParser();

    private DeviceIdChecker deviceIdChecker = new DeviceIdChecker();

    AbReporter reporter = new ClientAbReporter();

    private EventListener deviceIdListener;

    private AbLibManager() {
        initEntities();
    }

    /**
     * Runs once from the private constructor. A class without the annotation makes getInstance
     * throw IllegalArgumentException. A stored value that is null or empty leaves its class
     * without an entity until a response arrives.
     */
    private void initEntities() {
        for (Class<? extends AbEntity> clazz : entityClasses) {
            AbLabEntitySymbol annotation = clazz.getAnnotation(AbLabEntitySymbol.class);
            if (annotation == null) {
                throw new IllegalArgumentException("IAbEntity must have AbLabEntitySymbol!");
            }

            String abLibName = annotation.abLibName();
            if (abLibName == null) {
                throw new IllegalArgumentException("AbLabEntitySymbol abLibName can't be null");
            }
            nameToClass.put(abLibName, clazz);

            String value = SettingsStore.getInstance().get(abLibName);
            if (value != null && !value.equals("")) {
                AbEntity entity = EntityFactory.createEntity(clazz, value);
                if (entity != null) {
                    entityMap.put(clazz, entity);
                    abLibNames.add(abLibName);
                }
            }
            AbLog.logInfo(" abEntityMap : " + entityMap);
        }
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls still build one
     * instance.
     */
    public static AbLibManager getInstance() {
        if (mInstance == null) {
            synchronized (AbLibManager.class) {
                if (mInstance == null) {
                    mInstance = new AbLibManager();
                }
            }
        }

        return mInstance;
    }


    /**
     * 请求AB参数,注意网络申请不应该太过于频繁
     */
    public final void requestAbLib(boolean force) {
        AbLog.logInfo("request");
        // Without a server device id nothing is requested. A single listener is registered, and it
        // forces a request once a DeviceIDChangeEvent finds an id.
        if (!DeviceIdChecker.hasDeviceId()) {
            if (this.deviceIdListener == null) {
                this.deviceIdListener = new EventListener() {
                    @Override
                    public final void onEvent(Event event) {
                        if (DeviceIdChecker.hasDeviceId()) {
                            AbLibManager.this.requestAbLib(true);
                        }
                    }
                };
                EventBus.getInstance().addListener("DeviceIDChangeEvent", this.deviceIdListener);
            }
        } else if (force || Math.abs(System.currentTimeMillis() - SettingsStore.getInstance().getLong("request_ab_lib_time", 0L)) > 3600000L) {
            AbLibRequest abLibRequest = new AbLibRequest(UrlHostManagerV2.libraUrl);
            // Sent as user_type, "1" for a new user and "0" otherwise.
            int isNewUser = FuCore.getInstance().isNewUser ? 1 : 0;
            final AbLibRequest.AbLibResponseListener responseListener = new AbLibRequest.AbLibResponseListener() {
                @Override
                public final void onResponse(JSONObject response) {
                    // Stored before parsing, so even a malformed response holds off the next
                    // unforced request for an hour.
                    SettingsStore.getInstance().setLong("request_ab_lib_time", System.currentTimeMillis());
                    AbLog.logInfo("onResponse -- jsonObject : " + response);
                    List<AbEntity> entities;
                    try {
                        // A missing field or a failed cast ends the handler in the catches below,
                        // leaving entityMap and storage as they were.
                        JSONObject data = (JSONObject) response.get("data");
                        JSONObject abParams = (JSONObject) data.get("clientABParam");
                        entities = AbLibManager.this.parser.parseEntities(abParams, AbLibManager.this.nameToClass);
                        String vid = (String) data.get("clientABVid");
                        if (vid != null) {
                            AbLibManager.this.reporter.reportClientAbVid(vid);
                        }
                    } catch (JSONException e) {
                        return;
                    } catch (Exception e) {
                        return;
                    }
                    // Restored names are blanked in storage first, so a name missing from this
                    // response is not restored on the next start.
                    for (String abLibName : AbLibManager.this.abLibNames) {
                        AbLibManager.this.storage.putValue(abLibName, "");
                    }
                    synchronized (AbLibManager.this) {
                        // Cleared before the empty check, so a response with no entities makes
                        // getEntity return null for every class.
                        AbLibManager.this.entityMap.clear();
                        if (entities == null || entities.isEmpty()) {
                            return;
                        }
                        for (AbEntity entity : entities) {
                            AbLibManager.this.entityMap.put(entity.getClass(), entity);
                        }
                    }
                    for (AbEntity entity : entities) {
                        String jsonString = com.alibaba.fastjson.JSONObject.toJSONString(entity);
                        // Stored under getKey, while initEntities reads by annotation name, so the
                        // entity is restored only when the two match.
                        AbLibManager.this.storage.putValue(entity.getKey(), jsonString);
                        AbLibManager.removeCleared(AbLibManager.this.globalListeners);
                        List<WeakReference<AbLabListener>> listeners = AbLibManager.this.classListeners.get(entity.getClass());
                        if (listeners != null) {
                            AbLibManager.removeCleared(listeners);
                        }
                    }
                    AbLog.logInfo("onResponse -- abEntityMap : " + AbLibManager.this.entityMap);
                }
            };
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("user_type", String.valueOf(isNewUser));
            NetworkRequest networkRequest = new NetworkRequest(abLibRequest.url, requestParams, null);
            NetworkManager instance = NetworkManager.getInstance();
            NetworkRequest.NetworkRequestCallback requestCallback = new NetworkRequest.NetworkRequestCallback() {
                @Override
                public final void onSuccess(NetworkRequest request, JSONObject response) {
                    responseListener.onResponse(response);
                }

                @Override
                public final void onError(JSONObject response) {
                }
            };
            // onError is empty, so a failed request leaves the stored time unchanged and the next
            // call may try again.
            instance.request(networkRequest, requestCallback);
        }
    }

    /**
     * The entity held for the class (restored or from the last response), or null when none.
     */
    public synchronized <T extends AbEntity> T getEntity(Class<T> clazz) {
        return clazz.cast(entityMap.get(clazz));
    }

    /**
     * Drops references whose listener has been collected; removing through the iterator keeps the
     * loop valid as the list shrinks.
     */
    private static void removeCleared(List<WeakReference<AbLabListener>> list) {
        Iterator<WeakReference<AbLabListener>> it = list.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
    }
}
