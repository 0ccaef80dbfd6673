/*
 * Empty interface; ServiceTable keys DecorateFactory by it, so lookups yield
 * PublishShareServiceImpl.
 */
package my.maya.android.sdk.service_publish_share;

public interface PublishShareContract {
}
