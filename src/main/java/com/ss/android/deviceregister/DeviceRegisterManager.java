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
  private static volatile DeviceRegisterManager sInstance;
  private static final Object sLock = new Object();
  private static volatile boolean sInitGuard = false;
  private static Context sContext;
  private static boolean sInitWithActivity = false;
  private static String sDeviceRequestId;
  private static boolean sIsLocalTest = false;
  private final RegisterServiceController mRegisterService;
  /**
   * This is volatile so that a value written by the setter is visible to other threads calling the
   * getter.
   */
  private static volatile String sAppVersionMinor = "";

  public static void setContext(Context paramContext)
  {
    // Only the application context is kept, so an Activity passed to init is not held in a static
    // field.
    sContext = paramContext.getApplicationContext();
  }

  public static boolean hasInit()
  {
    return sInitGuard;
  }

  public static void init(Context paramContext)
    throws IllegalArgumentException
  {
    if (paramContext == null)
      throw new IllegalArgumentException("context = null");
    // The guard is set before the instance exists, so for a short time hasInit() can return true
    // while the getters still return "".
    sInitGuard = true;
    // This flag is only read when the instance is first constructed. Later init calls with an
    // Activity change the field but not DeviceRegisterConfig.
    if ((paramContext instanceof Activity))
      sInitWithActivity = true;
    setContext(paramContext);
    // Double-checked locking on a volatile field, so only one instance is ever constructed, even
    // under concurrent init calls.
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

  public static void setInitWithActivity(boolean paramBoolean)
  {
    sInitWithActivity = paramBoolean;
  }

  public static void setAppContext(AppContext paramAppContext)
  {
    RegistrationHeaderHelper.setAppContext(paramAppContext);
    NetUtil.setAppContext(paramAppContext);
  }

  public static void setAppContext(DeviceRegisterContext paramDeviceRegisterContext)
  {
    setAppContext(new DeviceRegisterContextAdapter(paramDeviceRegisterContext));
  }

  public static void setAntiCheatingSwitch(boolean paramBoolean)
  {
    DeviceRegisterConfig.setAntiCheatingSwitch(paramBoolean);
  }

  public static void setDeviceRegisterURL(String[] paramArrayOfString)
  {
    DeviceRegisterConfig.setDeviceRegisterURL(paramArrayOfString);
  }

  public static void setAccount(Context paramContext, Account paramAccount)
  {
    DeviceRegisterParameterFactory.setAccount(paramContext, paramAccount);
  }

  public static String getSigHash(Context paramContext)
  {
    return RegistrationHeaderHelper.getSigHash(paramContext);
  }

  /**
   * Null or empty bundles are ignored, so no empty custom header is registered.
   */
  public static void addCustomerHeaser(Bundle paramBundle)
  {
    if ((paramBundle != null) && (paramBundle.size() > 0))
      RegisterServiceController.addCustomHeader(paramBundle);
  }

  public static void setAppId(int paramInt)
  {
    RegistrationHeaderHelper.setAppId(paramInt);
  }

  public static void setChannel(String paramString)
  {
    RegistrationHeaderHelper.setChannel(paramString);
  }

  public static void setCustomMonitor(ICustomMonitor paramICustomMonitor)
  {
    RegisterServiceController.setCustomMonitor(paramICustomMonitor);
  }

  public static void setSDKVersion(String paramString)
  {
    RegistrationHeaderHelper.setSDKVersion(paramString);
  }

  /**
   * This has no effect and the flag is ignored.
   */
  @Deprecated
  public static void setUseGoogleAdId(boolean paramBoolean)
  {
  }

  public static String getAppVersionMinor()
  {
    return sAppVersionMinor;
  }

  public static void setAppVersionMinor(String paramString)
  {
    sAppVersionMinor = paramString;
  }

  /**
   * The constructor reads sContext and sInitWithActivity, so init() must set both before the first
   * instance is built. Migration data is cleared first, before the register controller is created
   * or initialized.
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

  /**
   * The key is cleared only when the provider is a DeviceParamsProvider, but a device id update is
   * attempted in every case.
   */
  public static void clearValue(Context paramContext, String paramString)
  {
    IDeviceRegisterParameter localIDeviceRegisterParameter = DeviceRegisterParameterFactory.getProvider(paramContext);
    if ((localIDeviceRegisterParameter instanceof DeviceParamsProvider))
      ((DeviceParamsProvider)localIDeviceRegisterParameter).clear(paramString);
    // sInstance is dereferenced without a null check, so this needs init() to have completed
    // first.
    sInstance.tryUpdateDeviceId();
  }

  public static void setPreInstallChannelCallback(PreInstallChannelCallback paramPreInstallChannelCallback)
  {
    RegisterServiceController.setPreInstallChannelCallback(paramPreInstallChannelCallback);
  }

  private void tryUpdateDeviceId()
  {
    if (this.mRegisterService != null)
      this.mRegisterService.tryUpdateDeviceId();
  }

  /**
   * Runs only from the constructor. When MigrateDetector reports a migration, the stored device
   * identifiers are wiped, while the old device id is kept for the registration header. The
   * detector component is disabled in every case, migration or not.
   */
  private void clearMigrationInfo()
  {
    MigrateDetector localMigrateDetector = new MigrateDetector(sContext);
    if (localMigrateDetector.isMigrate())
    {
      GaidGetter.clearSp(sContext);
      IDeviceRegisterParameter localIDeviceRegisterParameter = DeviceRegisterParameterFactory.getProvider(sContext);
      // The old device id has to be read before "device_id" is cleared below, or only an empty
      // value would be left to pass on.
      RegistrationHeaderHelper.setOldDeviceId(localIDeviceRegisterParameter.getDeviceId());
      localIDeviceRegisterParameter.clear("openudid");
      localIDeviceRegisterParameter.clear("clientudid");
      localIDeviceRegisterParameter.clear("serial_number");
      localIDeviceRegisterParameter.clear("sim_serial_number");
      localIDeviceRegisterParameter.clear("udid");
      localIDeviceRegisterParameter.clear("udid_list");
      localIDeviceRegisterParameter.clear("device_id");
      // This cannot throw here, because init() sets sInitGuard before the constructor runs.
      clearDidAndIid(sContext, "clearMigrationInfo");
    }
    localMigrateDetector.disableComponent();
  }

  /**
   * Returns "" before init. Unlike the other getters, it only logs once an instance exists.
   */
  public static String getInstallId()
  {
    String str = "";
    DeviceRegisterManager localDeviceRegisterManager = sInstance;
    if (localDeviceRegisterManager != null)
    {
      str = localDeviceRegisterManager.mRegisterService.getInstallId();
      if (Logger.debug())
        Logger.d("DeviceRegisterManager", "getInstallId() called," + "return value : " + str);
    }
    return str;
  }

  public static String getDeviceId()
  {
    String str = "";
    DeviceRegisterManager localDeviceRegisterManager = sInstance;
    if (localDeviceRegisterManager != null)
      str = localDeviceRegisterManager.mRegisterService.getDeviceId();
    if (Logger.debug())
      Logger.d("DeviceRegisterManager", "getDeviceId() called," + "return value : " + str);
    return str;
  }

  public static String getOpenUdId()
  {
    String str = "";
    DeviceRegisterManager localDeviceRegisterManager = sInstance;
    if (localDeviceRegisterManager != null)
      str = localDeviceRegisterManager.mRegisterService.getOpenUdid();
    if (Logger.debug())
      Logger.d("DeviceRegisterManager", "getOpenUdId() called," + "return value : " + str);
    return str;
  }

  public static String getClientUDID()
  {
    String str = "";
    DeviceRegisterManager localDeviceRegisterManager = sInstance;
    if (localDeviceRegisterManager != null)
      str = localDeviceRegisterManager.mRegisterService.getClientUDID();
    if (Logger.debug())
      Logger.d("DeviceRegisterManager", "getClientUDID() called," + "return value : " + str);
    return str;
  }

  /**
   * Pause and resume both record activity time in the same way.
   */
  public static void onPause()
  {
    RegisterServiceController.onUpdateActivityTime();
  }

  public static void onResume()
  {
    RegisterServiceController.onUpdateActivityTime();
  }

  /**
   * This checks sInstance but uses the local copy, which is the same reference read just before.
   */
  public static void saveAppTrack(Context paramContext, String paramString)
  {
    DeviceRegisterManager localDeviceRegisterManager = sInstance;
    if (sInstance != null)
      localDeviceRegisterManager.mRegisterService.saveAppTrack(paramContext, paramString);
  }

  public static void addOnDeviceConfigUpdateListener(DeviceRegisterManager.OnDeviceConfigUpdateListener paramOnDeviceConfigUpdateListener)
  {
    RegisterServiceController.addOnDeviceRegisterConfigUpdateListener(paramOnDeviceConfigUpdateListener);
  }

  /**
   * There are three cases. With no map, nothing happens. With a map but no instance, values are
   * read from SharedPreferences, and only if a context was set. With both, values come from the
   * live controller.
   */
  public static void getSSIDs(Map<String, String> paramMap)
  {
    DeviceRegisterManager localDeviceRegisterManager = sInstance;
    SharedPreferences localSharedPreferences;
    String str;
    if ((paramMap == null) || (localDeviceRegisterManager == null))
    {
      if ((paramMap != null) && (localDeviceRegisterManager == null) && (sContext != null))
      {
        localSharedPreferences = sContext.getSharedPreferences(AppLogConstants.getSPName(), 0);
        // In the fallback path, empty or missing values are skipped, so the map only gains keys
        // that have real values.
        str = localSharedPreferences.getString("device_id", "");
        if (!TextUtils.isEmpty(str))
          paramMap.put("device_id", str);
        str = localSharedPreferences.getString("install_id", "");
        if (!TextUtils.isEmpty(str))
          paramMap.put("install_id", str);
        // openudid is read from the device-params preferences file. The WithBackup getters below
        // read it from the main SP file instead.
        str = sContext.getSharedPreferences(AppLogConstants.getDeviceParamsSpName(), 0).getString("openudid", null);
        if (!TextUtils.isEmpty(str))
          paramMap.put("openudid", str);
      }
    }
    else
    {
      // In the live path only null is filtered out, so empty strings from the controller are still
      // put into the map.
      str = getOpenUdId();
      if (str != null)
        paramMap.put("openudid", str);
      str = getClientUDID();
      if (str != null)
        paramMap.put("clientudid", str);
      str = getInstallId();
      if (str != null)
        paramMap.put("install_id", str);
      str = getDeviceId();
      if (str != null)
        paramMap.put("device_id", str);
    }
  }

  /**
   * This falls back to SharedPreferences only when there is no instance but a context has been
   * set. If neither exists, getDeviceId() returns "".
   */
  public static String getDeviceIdWithBackup()
  {
    if ((sInstance == null) && (sContext != null))
      return sContext.getSharedPreferences(AppLogConstants.getSPName(), 0).getString("device_id", "");
    return getDeviceId();
  }

  public static String getOpenIdWithBackup()
  {
    // The fallback default here is null, while getOpenUdId() returns "" when there is no instance.
    // Callers must handle both.
    if ((sInstance == null) && (sContext != null))
      return sContext.getSharedPreferences(AppLogConstants.getSPName(), 0).getString("openudid", null);
    return getOpenUdId();
  }

  public static String getClientUDIDWithBackup()
  {
    if ((sInstance == null) && (sContext != null))
      return sContext.getSharedPreferences(AppLogConstants.getSPName(), 0).getString("clientudid", null);
    return getClientUDID();
  }

  public static String getInstallIdWithBackup()
  {
    if ((sInstance == null) && (sContext != null))
      return sContext.getSharedPreferences(AppLogConstants.getSPName(), 0).getString("install_id", null);
    return getInstallId();
  }

  public static void setCustomVersion(String paramString)
  {
    RegistrationHeaderHelper.setCustomVersion(paramString);
  }

  /**
   * Only reachable through an instance, which callers cannot obtain from this class's public API.
   */
  public void stop()
  {
    this.mRegisterService.stop();
  }

  public static void setNewUserMode(Context paramContext, boolean paramBoolean)
  {
    DeviceRegisterParameterFactory.setNewUserMode(paramContext, paramBoolean);
  }

  public static boolean isNewUserMode(Context paramContext)
  {
    return DeviceRegisterParameterFactory.isNewUserMode(paramContext);
  }

  /**
   * Throws IllegalStateException until init() has set the guard. The clear is only done for a
   * DeviceParamsProvider.
   */
  public static void clearDidAndIid(Context paramContext, String paramString)
  {
    if (!sInitGuard)
      throw new IllegalStateException("please init first");
    IDeviceRegisterParameter localIDeviceRegisterParameter = DeviceRegisterParameterFactory.getProvider(paramContext);
    if ((localIDeviceRegisterParameter instanceof DeviceParamsProvider))
      ((DeviceParamsProvider)localIDeviceRegisterParameter).clearDidAndIid(paramContext, paramString);
  }

  public static void setForbidReportPhoneDetailInfo(boolean paramBoolean)
  {
    RegistrationHeaderHelper.setForbidReportPhoneDetailInfo(paramBoolean);
  }

  public static void setAnonymous(boolean paramBoolean)
  {
    AppLogConstants.setAnonymous(paramBoolean);
  }

  public static boolean isLocalTest()
  {
    return sIsLocalTest;
  }

  public static void setLocalTest(boolean paramBoolean)
  {
    sIsLocalTest = paramBoolean;
  }

  /**
   * Passes sContext straight through, which may still be null if no context has been set.
   */
  public static void tryWaitDeviceIdInit()
  {
    RegisterServiceController.tryWaitDeviceInit(sContext);
  }

  public static void setILogDepend(ILogDepend paramILogDepend)
  {
    RegisterServiceController.setILogDepend(paramILogDepend);
  }

  public static void updateDeviceInfo()
  {
    DeviceRegisterManager localDeviceRegisterManager = sInstance;
    if (localDeviceRegisterManager != null)
    {
      localDeviceRegisterManager.mRegisterService.updateDeviceInfo();
      if (Logger.debug())
        Logger.d("DeviceRegisterManager", "updateDeviceInfo call " + " device_register");
    }
  }

  /**
   * Lazily creates one random UUID per process using double-checked locking on sLock. Later calls
   * return the same id.
   */
  public static String getRequestId()
  {
    if (TextUtils.isEmpty(sDeviceRequestId)) {
      synchronized (sLock)
      {
        // This is checked again under the lock so that two racing threads cannot each generate and
        // publish different ids.
        if (TextUtils.isEmpty(sDeviceRequestId)) {
          sDeviceRequestId = UUID.randomUUID().toString();
        }
      }
    }
    return sDeviceRequestId;
  }

  public static abstract interface OnDeviceConfigUpdateListener
  {
    public abstract void onDeviceRegistrationInfoChanged(String paramString1, String paramString2);

    public abstract void onDidLoadLocally(boolean paramBoolean);

    public abstract void onRemoteConfigUpdate(boolean paramBoolean1, boolean paramBoolean2);
  }
}
