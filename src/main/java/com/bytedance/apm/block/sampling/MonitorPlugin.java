/*
 * Marker interface adding no members to the ApmPlugin type it extends.
 */
package com.bytedance.apm.block.sampling;

import com.bytedance.services.apm.api.ApmPlugin;

public interface MonitorPlugin extends ApmPlugin {
}
