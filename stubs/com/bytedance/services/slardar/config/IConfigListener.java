// Stand-in for the Slardar SDK's config listener: told when the server config is ready or
// refreshed.
package com.bytedance.services.slardar.config;

import org.json.JSONObject;

public interface IConfigListener {
    void onReady();

    void onRefresh(JSONObject config, boolean isUserRefresh);
}
