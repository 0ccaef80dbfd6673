/*
 * Wraps one registration controller behind static methods that obtain and cache device and install
 * identifiers. Callers first push settings such as app id, channel, URLs, headers and listeners
 * into static helpers. Then they call init, which stores the context and builds the single
 * manager. Its constructor clears stored identifiers when a migration is detected, then creates
 * and starts the controller. Before that instance exists, the plain getters return an empty
 * string, while the "WithBackup" readers and getSSIDs read SharedPreferences if only a context has
 * been set. sContext, sInstance and sInitGuard are the shared state most methods depend on.
 */
package com.ss.android.deviceregister;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.AppContext;
import com.ss.android.common.applog.NetUtil;
import com.ss.android.deviceregister.base.AppLogConstants;
import com.ss.android.deviceregister.base.ICustomMonitor;
import com.ss.android.deviceregister.base.ILogDepend;
import com.ss.android.deviceregister.base.Oaid;
import com.ss.android.deviceregister.base.RegistrationHeaderHelper;
import com.ss.android.deviceregister.core.DeviceRegisterConfig;
import com.ss.android.deviceregister.core.DeviceRegisterContextAdapter;
import com.ss.android.deviceregister.core.PrivateAgreement;
import com.ss.android.deviceregister.core.RegisterServiceController;
import com.ss.android.deviceregister.core.cache.IDeviceRegisterParameter;

import java.util.Map;
import java.util.UUID;

public class DeviceRegisterManager
{
  private static final String TAG = "DeviceRegisterManager";
  /**
   * Holds the single manager built by init. It is volatile so that the double-checked creation
   * there publishes a fully built object to other threads.
   */
  private static volatile DeviceRegisterManager sInstance;
  private static final Object sLock = new Object();
  private static volatile boolean sInitGuard = false;
  /**
   * Application context shared by the constructor and the SharedPreferences fallbacks. It is null
   * until init or setContext runs.
   */
  private static Context sContext;
  /**
   * Read only once, when the constructor passes it to DeviceRegisterConfig, so setting it after
   * the instance exists does not reach that config.
   */
  private static boolean sInitWithActivity = false;
  /**
   * Created lazily by getRequestId and then reused.
   */
  private static String sDeviceRequestId;
  private static boolean sIsLocalTest = false;
  private final RegisterServiceController mRegisterService;
  /**
   * Volatile so that a value set on one thread is seen by getAppVersionMinor on another. It stays
   * empty until it is set.
   */
  private static volatile String sAppVersionMinor = "";

  public static void setContext(Context context)
  {
    // Keeps the application context rather than the one passed in, so an Activity given to init is
    // not held. A null argument throws NullPointerException here.
    sContext = context.getApplicationContext();
  }

  public static boolean hasInit()
  {
    return sInitGuard;
  }

  public static void init(Context context)
    throws IllegalArgumentException
  {
    if (context == null)
      throw new IllegalArgumentException("context = null");
    // Must be set before the instance is built, because the constructor can reach clearDidAndIid
    // through clearMigrationInfo, and that method throws IllegalStateException while this flag is
    // false.
    sInitGuard = true;
    // Only an Activity turns the flag on. A later init with a non-Activity context leaves an
    // earlier true value in place.
    if ((context instanceof Activity))
      sInitWithActivity = true;
    setContext(context);
    // Double-checked creation. A second init still replaces sContext but reuses the existing
    // instance, so the constructor's work runs only once.
    if (sInstance == null)
    {
      synchronized (DeviceRegisterManager.class)
      {
        if (sInstance == null)
          sInstance = new DeviceRegisterManager();
      }
    }
    if (Logger.debug())
    {
      String message = "DeviceRegister init, DeviceRegister : " + sInstance.toString() + ", process : " + android.os.Process.myPid();
      Logger.d("DeviceRegisterManager", message);
    }
  }

  public static void setInitWithActivity(boolean initWithActivity)
  {
    sInitWithActivity = initWithActivity;
  }

  public static void setAppContext(AppContext appContext)
  {
    // The same AppContext feeds both the header helper and the network utility, so both read one
    // configuration.
    RegistrationHeaderHelper.setAppContext(appContext);
    NetUtil.setAppContext(appContext);
  }

  public static void setAppContext(DeviceRegisterContext context)
  {
    // Adapts the simpler context type so it takes the same path as the AppContext overload.
    setAppContext(new DeviceRegisterContextAdapter(context));
  }

  public static void setAntiCheatingSwitch(boolean antiCheatingSwitch)
  {
    DeviceRegisterConfig.setAntiCheatingSwitch(antiCheatingSwitch);
  }

  public static void setDeviceRegisterURL(String[] urls)
  {
    DeviceRegisterConfig.setDeviceRegisterURL(urls);
  }

  public static void setAccount(Context context, Account account)
  {
    DeviceRegisterParameterFactory.setAccount(context, account);
  }

  public static String getSigHash(Context context)
  {
    return RegistrationHeaderHelper.getSigHash(context);
  }

  public static void addCustomerHeaser(Bundle bundle)
  {
    // Null or empty bundles are dropped before they reach the controller.
    if ((bundle != null) && (bundle.size() > 0))
      RegisterServiceController.addCustomHeader(bundle);
  }

  public static void setAppId(int appId)
  {
    RegistrationHeaderHelper.setAppId(appId);
  }

  public static void setChannel(String channel)
  {
    RegistrationHeaderHelper.setChannel(channel);
  }

  public static void setCustomMonitor(ICustomMonitor customMonitor)
  {
    RegisterServiceController.setCustomMonitor(customMonitor);
  }

  public static void setSDKVersion(String sdkVersion)
  {
    RegistrationHeaderHelper.setSDKVersion(sdkVersion);
  }

  @Deprecated
  public static void setUseGoogleAdId(boolean useGoogleAdId)
  {
  }

  public static String getAppVersionMinor()
  {
    return sAppVersionMinor;
  }

  public static void setAppVersionMinor(String appVersionMinor)
  {
    sAppVersionMinor = appVersionMinor;
  }

  /**
   * Migration cleanup runs first, so any identifiers it clears are already gone when the
   * controller is created. The controller is handed to the header helper before its init is
   * called. The constructor relies on sContext having been set by init.
   */
  private DeviceRegisterManager()
  {
    clearMigrationInfo();
    Oaid.instance(sContext);
    this.mRegisterService = new RegisterServiceController(sContext);
    DeviceRegisterConfig.setInitWithActivity(sInitWithActivity);
    RegistrationHeaderHelper.setRegisterController(this.mRegisterService);
    this.mRegisterService.init();
    PrivateAgreement.setAccepted(sContext);
  }

  public static void clearValue(Context context, String key)
  {
    // Only a DeviceParamsProvider can clear a single key; other provider types are left untouched.
    // The refresh call after it dereferences sInstance, so init must have run first.
    IDeviceRegisterParameter provider = DeviceRegisterParameterFactory.getProvider(context);
    if ((provider instanceof DeviceParamsProvider))
      ((DeviceParamsProvider)provider).clear(key);
    sInstance.tryUpdateDeviceId();
  }

  public static void setPreInstallChannelCallback(PreInstallChannelCallback preInstallChannelCallback)
  {
    RegisterServiceController.setPreInstallChannelCallback(preInstallChannelCallback);
  }

  private void tryUpdateDeviceId()
  {
    if (this.mRegisterService != null)
      this.mRegisterService.tryUpdateDeviceId();
  }

  private void clearMigrationInfo()
  {
    // On a detected migration, the stored GAID preferences, the device identifier keys and the
    // did/iid pair are all cleared. The detector's component is disabled whether or not a
    // migration was found.
    MigrateDetector migrateDetector = new MigrateDetector(sContext);
    if (migrateDetector.isMigrate())
    {
      GaidGetter.clearSp(sContext);
      IDeviceRegisterParameter provider = DeviceRegisterParameterFactory.getProvider(sContext);
      // Captures the current device id before the clears below remove it, so the header helper
      // still has the old value.
      RegistrationHeaderHelper.setOldDeviceId(provider.getDeviceId());
      provider.clear("openudid");
      provider.clear("clientudid");
      provider.clear("serial_number");
      provider.clear("sim_serial_number");
      provider.clear("udid");
      provider.clear("udid_list");
      provider.clear("device_id");
      clearDidAndIid(sContext, "clearMigrationInfo");
    }
    migrateDetector.disableComponent();
  }

  public static String getInstallId()
  {
    // Before init this returns an empty string and logs nothing.
    String str = "";
    DeviceRegisterManager manager = sInstance;
    if (manager != null)
    {
      str = manager.mRegisterService.getInstallId();
      if (Logger.debug())
        Logger.d("DeviceRegisterManager", "getInstallId() called," + "return value : " + str);
    }
    return str;
  }

  public static String getDeviceId()
  {
    String str = "";
    DeviceRegisterManager manager = sInstance;
    if (manager != null)
      str = manager.mRegisterService.getDeviceId();
    if (Logger.debug())
      Logger.d("DeviceRegisterManager", "getDeviceId() called," + "return value : " + str);
    return str;
  }

  public static String getOpenUdId()
  {
    String str = "";
    DeviceRegisterManager manager = sInstance;
    if (manager != null)
      str = manager.mRegisterService.getOpenUdid();
    if (Logger.debug())
      Logger.d("DeviceRegisterManager", "getOpenUdId() called," + "return value : " + str);
    return str;
  }

  public static String getClientUDID()
  {
    String str = "";
    DeviceRegisterManager manager = sInstance;
    if (manager != null)
      str = manager.mRegisterService.getClientUDID();
    if (Logger.debug())
      Logger.d("DeviceRegisterManager", "getClientUDID() called," + "return value : " + str);
    return str;
  }

  public static void onPause()
  {
    // Pause and resume both just refresh the controller's last activity time.
    RegisterServiceController.onUpdateActivityTime();
  }

  public static void onResume()
  {
    RegisterServiceController.onUpdateActivityTime();
  }

  public static void saveAppTrack(Context context, String appTrack)
  {
    DeviceRegisterManager manager = sInstance;
    if (sInstance != null)
      manager.mRegisterService.saveAppTrack(context, appTrack);
  }

  public static void addOnDeviceConfigUpdateListener(DeviceRegisterManager.OnDeviceConfigUpdateListener onDeviceConfigUpdateListener)
  {
    RegisterServiceController.addOnDeviceRegisterConfigUpdateListener(onDeviceConfigUpdateListener);
  }

  /**
   * There are three outcomes. A null map gets nothing. If there is no instance but sContext is
   * set, device_id and install_id come from the main preferences, openudid comes from the
   * device-params preferences, and each is put only when non-empty. Otherwise all four values come
   * from the getters. For example, if the main preferences before init hold a device_id but an
   * empty install_id, only device_id is added.
   */
  public static void getSSIDs(Map<String, String> map)
  {
    DeviceRegisterManager manager = sInstance;
    SharedPreferences sharedPreferences;
    String str;
    if ((map == null) || (manager == null))
    {
      if ((map != null) && (manager == null) && (sContext != null))
      {
        sharedPreferences = sContext.getSharedPreferences(AppLogConstants.getSPName(), Context.MODE_PRIVATE);
        str = sharedPreferences.getString("device_id", "");
        if (!TextUtils.isEmpty(str))
          map.put("device_id", str);
        str = sharedPreferences.getString("install_id", "");
        if (!TextUtils.isEmpty(str))
          map.put("install_id", str);
        str = sContext.getSharedPreferences(AppLogConstants.getDeviceParamsSpName(), Context.MODE_PRIVATE).getString("openudid", null);
        if (!TextUtils.isEmpty(str))
          map.put("openudid", str);
      }
    }
    else
    {
      // Here null results are skipped, but an empty string is still put into the map.
      str = getOpenUdId();
      if (str != null)
        map.put("openudid", str);
      str = getClientUDID();
      if (str != null)
        map.put("clientudid", str);
      str = getInstallId();
      if (str != null)
        map.put("install_id", str);
      str = getDeviceId();
      if (str != null)
        map.put("device_id", str);
    }
  }

  /**
   * The preferences are used only when no instance exists but a context does. The default here is
   * an empty string, while the other backup readers default to null. With neither instance nor
   * context set, getDeviceId returns an empty string.
   */
  public static String getDeviceIdWithBackup()
  {
    if ((sInstance == null) && (sContext != null))
      return sContext.getSharedPreferences(AppLogConstants.getSPName(), Context.MODE_PRIVATE).getString("device_id", "");
    return getDeviceId();
  }

  public static String getOpenIdWithBackup()
  {
    if ((sInstance == null) && (sContext != null))
      return sContext.getSharedPreferences(AppLogConstants.getSPName(), Context.MODE_PRIVATE).getString("openudid", null);
    return getOpenUdId();
  }

  public static String getClientUDIDWithBackup()
  {
    if ((sInstance == null) && (sContext != null))
      return sContext.getSharedPreferences(AppLogConstants.getSPName(), Context.MODE_PRIVATE).getString("clientudid", null);
    return getClientUDID();
  }

  public static String getInstallIdWithBackup()
  {
    if ((sInstance == null) && (sContext != null))
      return sContext.getSharedPreferences(AppLogConstants.getSPName(), Context.MODE_PRIVATE).getString("install_id", null);
    return getInstallId();
  }

  public static void setCustomVersion(String customVersion)
  {
    RegistrationHeaderHelper.setCustomVersion(customVersion);
  }

  public void stop()
  {
    this.mRegisterService.stop();
  }

  public static void setNewUserMode(Context context, boolean newUserMode)
  {
    DeviceRegisterParameterFactory.setNewUserMode(context, newUserMode);
  }

  public static boolean isNewUserMode(Context context)
  {
    return DeviceRegisterParameterFactory.isNewUserMode(context);
  }

  /**
   * Throws IllegalStateException until init has set the guard. Only a DeviceParamsProvider
   * performs the clear, and the reason string is passed through to it.
   */
  public static void clearDidAndIid(Context context, String reason)
  {
    if (!sInitGuard)
      throw new IllegalStateException("please init first");
    IDeviceRegisterParameter provider = DeviceRegisterParameterFactory.getProvider(context);
    if ((provider instanceof DeviceParamsProvider))
      ((DeviceParamsProvider)provider).clearDidAndIid(context, reason);
  }

  public static void setForbidReportPhoneDetailInfo(boolean forbidReportPhoneDetailInfo)
  {
    RegistrationHeaderHelper.setForbidReportPhoneDetailInfo(forbidReportPhoneDetailInfo);
  }

  public static void setAnonymous(boolean anonymous)
  {
    AppLogConstants.setAnonymous(anonymous);
  }

  public static boolean isLocalTest()
  {
    return sIsLocalTest;
  }

  public static void setLocalTest(boolean isLocalTest)
  {
    sIsLocalTest = isLocalTest;
  }

  public static void tryWaitDeviceIdInit()
  {
    // Passes sContext, so it sees null if neither init nor setContext has run.
    RegisterServiceController.tryWaitDeviceInit(sContext);
  }

  public static void setILogDepend(ILogDepend logDepend)
  {
    RegisterServiceController.setILogDepend(logDepend);
  }

  public static void updateDeviceInfo()
  {
    DeviceRegisterManager manager = sInstance;
    // Does nothing before init.
    if (manager != null)
    {
      manager.mRegisterService.updateDeviceInfo();
      if (Logger.debug())
        Logger.d("DeviceRegisterManager", "updateDeviceInfo call " + " device_register");
    }
  }

  public static String getRequestId()
  {
    // Lazy double-checked creation under sLock. The first call makes a random UUID, and every
    // later call returns that same string.
    if (TextUtils.isEmpty(sDeviceRequestId)) {
      synchronized (sLock)
      {
        if (TextUtils.isEmpty(sDeviceRequestId)) {
          sDeviceRequestId = UUID.randomUUID().toString();
        }
      }
    }
    return sDeviceRequestId;
  }

  /**
   * Implementations reach the controller through addOnDeviceConfigUpdateListener. The callbacks
   * receive did and iid, a flag for a locally loaded did, and the success and permission outcome
   * of a remote config update.
   */
  public static abstract interface OnDeviceConfigUpdateListener
  {
    public abstract void onDeviceRegistrationInfoChanged(String did, String iid);

    public abstract void onDidLoadLocally(boolean hasDid);

    public abstract void onRemoteConfigUpdate(boolean success, boolean noPermission);
  }
}
