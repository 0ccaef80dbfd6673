/*
 * Empty interface with no members, so it can serve only as a type or key.
 */
package my.maya.android.sdk.service_background_switcher;

public interface BackgroundSwitcherContract {
}
