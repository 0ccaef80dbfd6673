/*
 * Holds the registry that ServiceLocator searches: three maps keyed by service interface class,
 * pointing to a factory object, an implementation Class, or an implementation class name. The
 * constructor stores the caller's maps and pre-fills two of them with built-in bindings, so they
 * are visible before any ServiceImplTable loads. getServiceUncached reads serviceFactories first;
 * ServiceInstantiator then tries serviceImplClasses and serviceClassNames in that order, and
 * ServiceTableLoader merges more entries into all three.
 */
package my.maya.android.service_registry;

import com.android.maya_faceu_android.callback.CallbackRegistrar;
import com.android.maya_faceu_android.callback.LifecycleCallback;
import com.android.maya_faceu_android.launch.AppLaunchListener;
import com.android.maya_faceu_android.applog.AppLogService;
import com.android.maya_faceu_android.record.stage.RecordStageMarker;
import com.android.maya_faceu_android.record.control.ControlProvider;
import com.android.maya_faceu_android.record.tracking.TrackingMarker;
import com.android.maya_faceu_android.record.record.RecorderFactory;
import com.android.maya_faceu_android.router.ShellRouterServiceApi;
import com.android.maya_faceu_android.service.FaceuService;
import com.android.maya_faceu_android.service.FaceuServiceImpl;
import com.android.maya_faceu_android.service_app_settings.ISettingsService;
import com.android.maya_faceu_android.service_app_settings.SettingsListener;
import com.android.maya_faceu_android.service_login.LoginActionListener;
import com.android.maya_faceu_android.service_login.LoginListener;
import com.android.maya_faceu_android.service_login.LoginStateListener;
import com.android.maya_faceu_android.service_remote_setting.IRemoteSettingService;
import com.bytedance.maya.splash.ad.SplashAdService;
import com.sollanor.fuport.serviceimpl.ShellRouterServiceImpl;
import com.bytedance.service_jsbridge.JsBridgeService;
import com.bytedance.service_jsbridge.WebJsBridge;
import com.weldeno.report.ReportListener;

import java.util.Map;

import my.maya.android.sdk.service_ab.AbServiceContract;
import my.maya.android.sdk.service_common.CommonServiceContract;
import my.maya.android.sdk.service_common.contracts.CameraRatioListener;
import my.maya.android.sdk.service_publish_share.PublishShareContract;
import my.maya.android.service_registry.core_factories.CoreHandlerFactory;
import my.maya.android.service_registry.core_factories.CoreImageFactory;
import my.maya.android.service_registry.core_factories.CoreRendererFactory;
import my.maya.android.service_registry.settings_factories.SettingsFactory;
import my.maya.android.service_registry.business_factories.AppFactory;
import my.maya.android.service_registry.business_factories.DecorateFactory;
import my.maya.android.service_registry.business_factories.LoginServiceFactory;
import my.maya.android.service_registry.business_factories.LoginStateServiceFactory;
import my.maya.android.service_registry.business_factories.LoginEventServiceFactory;
import my.maya.android.service_registry.business_factories.RemoteSettingsFactory;
import my.maya.android.service_registry.business_factories.RemoteSettingsServiceFactory;
import my.maya.android.service_registry.business_factories.DesignFactory;
import my.maya.android.service_registry.business_factories.WebJsFactory;
import my.maya.android.service_registry.business_factories.CameraFactory;
import my.maya.android.service_registry.business_factories.LaunchFactory;
import my.maya.android.service_registry.business_factories.AppLogParamsFactory;
import my.maya.android.service_registry.business_factories.EditorFactory;
import my.maya.android.service_registry.business_factories.RecorderProviderFactory;
import my.maya.android.service_registry.business_factories.ReportServiceFactory;
import my.maya.android.service_registry.business_factories.SendTimeServiceFactory;
import my.maya.android.service_registry.business_factories.CommonServiceFactory;
import my.maya.android.service_registry.business_factories.RecordServiceFactory;

public final class ServiceTable {
    /**
     * Raw map from interface class to ServiceFactory; each factory builds a new object per create
     * call, and ServiceLocator.getService caches the first non-null one.
     */
    public Map serviceFactories;
    /**
     * Values are instantiated with Class.newInstance, so each needs an accessible no-arg
     * constructor or the lookup yields null.
     */
    public Map<Class<? extends Object>, Class<? extends Object>> serviceImplClasses;
    /**
     * Values are fully qualified names passed to Class.forName; a null or empty name makes
     * instantiate return null.
     */
    public Map serviceClassNames;

    /**
     * The maps are kept by reference and written to here, so each must be non-null and mutable;
     * ServiceLocator passes fresh HashMaps. The parameter order is impl classes, names, factories,
     * unlike the field order.
     */
    public ServiceTable(Map serviceImplClasses, Map serviceClassNames, Map serviceFactories) {
        this.serviceImplClasses = serviceImplClasses;
        // These two bindings resolve through ServiceInstantiator, not a factory; the raw map types
        // mean nothing checks at compile time that a value implements its key.
        this.serviceImplClasses.put(ShellRouterServiceApi.class, ShellRouterServiceImpl.class);
        this.serviceImplClasses.put(FaceuService.class, FaceuServiceImpl.class);
        this.serviceFactories = serviceFactories;
        // Factories are built once here and reused for every uncached lookup. The key, not the
        // factory's name, decides what is served: ISettingsService yields a SettingsServiceImpl
        // from CoreImageFactory.
        this.serviceFactories.put(LifecycleCallback.class, new CoreHandlerFactory());
        this.serviceFactories.put(WebJsBridge.class, new CoreRendererFactory());
        this.serviceFactories.put(ISettingsService.class, new CoreImageFactory());
        this.serviceFactories.put(SettingsListener.class, new SettingsFactory());
        // Map.put replaces, so a second entry for an existing key keeps only the later factory.
        this.serviceFactories.put(LoginActionListener.class, new LoginStateServiceFactory());
        this.serviceFactories.put(CommonServiceContract.class, new CommonServiceFactory());
        this.serviceFactories.put(PublishShareContract.class, new DecorateFactory());
        // Served by a RemoteSettingsAbServiceImpl, separate from the IRemoteSettingService binding
        // that returns RemoteSettingsService.
        this.serviceFactories.put(AbServiceContract.class, new RemoteSettingsFactory());
        this.serviceFactories.put(ControlProvider.class, new SendTimeServiceFactory());
        // No host network service in the app's own table: NetModuleInit sets up the app's TTNet
        // stack and NetworkManager sends through it.
        this.serviceFactories.put(ReportListener.class, new ReportServiceFactory());
        this.serviceFactories.put(RecorderFactory.class, new RecorderProviderFactory());
        this.serviceFactories.put(SplashAdService.class, new DesignFactory());
        this.serviceFactories.put(IRemoteSettingService.class, new RemoteSettingsServiceFactory());
        this.serviceFactories.put(AppLogService.class, new AppLogParamsFactory());
        this.serviceFactories.put(LoginStateListener.class, new LoginServiceFactory());
        this.serviceFactories.put(CallbackRegistrar.class, new AppFactory());
        this.serviceFactories.put(JsBridgeService.class, new WebJsFactory());
        this.serviceFactories.put(TrackingMarker.class, new RecordServiceFactory());
        this.serviceFactories.put(CameraRatioListener.class, new CameraFactory());
        this.serviceFactories.put(AppLaunchListener.class, new LaunchFactory());
        this.serviceFactories.put(LoginListener.class, new LoginEventServiceFactory());
        this.serviceFactories.put(RecordStageMarker.class, new EditorFactory());
        // No class names are pre-filled, so this map holds only what the caller passed in plus
        // what ServiceTableLoader merges.
        this.serviceClassNames = serviceClassNames;
    }
}
