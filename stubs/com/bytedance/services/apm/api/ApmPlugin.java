// Stand-in for the APM SDK's plugin marker interface.
package com.bytedance.services.apm.api;

public interface ApmPlugin {
}
