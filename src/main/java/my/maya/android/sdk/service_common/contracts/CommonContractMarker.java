/*
 * Empty interface with no members, usable only as a type or lookup key.
 */
package my.maya.android.sdk.service_common.contracts;

public interface CommonContractMarker {
}
