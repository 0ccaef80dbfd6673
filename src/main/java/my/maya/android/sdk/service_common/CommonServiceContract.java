/*
 * Empty interface; ServiceTable keys CommonServiceFactory by it, so lookups yield a
 * CommonServiceImpl.
 */
package my.maya.android.sdk.service_common;

public interface CommonServiceContract {
}
