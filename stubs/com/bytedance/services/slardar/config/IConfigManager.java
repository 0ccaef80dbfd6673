// Stand-in for the Slardar SDK's config service, which the host registers with ServiceManager.
package com.bytedance.services.slardar.config;

public interface IConfigManager {
    void registerConfigListener(IConfigListener listener);
}
