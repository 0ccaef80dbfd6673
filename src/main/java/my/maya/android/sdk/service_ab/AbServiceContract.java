/*
 * Empty interface used only as a lookup key; ServiceTable maps it to RemoteSettingsFactory.
 */
package my.maya.android.sdk.service_ab;

public interface AbServiceContract {
}
