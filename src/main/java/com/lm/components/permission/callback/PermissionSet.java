/*
 * Groups permission names into granted, denied and pending sets. Each constructor copies its lists
 * into new HashSets, so duplicates collapse and later changes to the input lists do not reach this
 * object.
 */
package com.lm.components.permission.callback;

import java.util.HashSet;
import java.util.List;

public final class PermissionSet {
    public final HashSet<String> grantedPermissions;
    public final HashSet<String> deniedPermissions;
    public final HashSet<String> pendingPermissions;

    /**
     * Only the granted list is given, so the denied and pending sets start empty.
     */
    public PermissionSet(List<String> granted) {
        this(granted, null, null);
    }

    /**
     * A null list becomes an empty set, so no field is ever null. For example, granted [A, A, B]
     * with a null denied list gives granted {A, B} and denied {}.
     */
    public PermissionSet(List<String> granted, List<String> denied, List<String> pending) {

        if (granted != null) {
            this.grantedPermissions = new HashSet<>(granted);
        } else {
            this.grantedPermissions = new HashSet<>(0);
        }

        if (denied != null) {
            this.deniedPermissions = new HashSet<>(denied);
        } else {
            this.deniedPermissions = new HashSet<>(0);
        }

        if (pending != null) {
            this.pendingPermissions = new HashSet<>(pending);
        } else {
            this.pendingPermissions = new HashSet<>(0);
        }

    }

}
