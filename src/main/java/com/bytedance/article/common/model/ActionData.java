/*
 * Holds the state of one action as public fields and treats two instances as equal when every
 * field matches.
 */
package com.bytedance.article.common.model;

import com.bytedance.utils.commonutils.keep.SerializableCompat;

public class ActionData implements SerializableCompat {
    public int actionId;
    public int actionType;
    public int count;
    public boolean enabled;
    public int offset;
    public int position;
    public boolean visible;

    @Override
    public boolean equals(Object other) {
        // For a null or non-ActionData argument this falls back to Object's identity check, which
        // returns false.
        if (!(other instanceof ActionData)) {
            return super.equals(other);
        }
        ActionData actionData = (ActionData) other;
        if (this.actionId != actionData.actionId || this.actionType != actionData.actionType || this.position != actionData.position || this.offset != actionData.offset || this.count != actionData.count || this.enabled != actionData.enabled || this.visible != actionData.visible || this.actionId != actionData.actionId) {
            return false;
        }
        return true;
    }
}
