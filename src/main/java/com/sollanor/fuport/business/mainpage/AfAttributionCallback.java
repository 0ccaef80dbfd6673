/*
 * Turns install-attribution callbacks into deeplink launches through a shared DeeplinkState.
 * onAppOpenAttribution sets the handled flag, rebuilds a uri from the map, and launches it 500 ms
 * later on the state's handler. onConversionData does nothing once that flag is set. Otherwise, on
 * a first launch, it launches the af_dp value unless it equals the last one launched. Exceptions
 * in either method are swallowed.
 */
package com.sollanor.fuport.business.mainpage;

import com.sollanor.fuport.core.deeplink.DeeplinkRouter;

import java.util.Map;

final class AfAttributionCallback {
    final DeeplinkState deeplinkState;

    AfAttributionCallback(DeeplinkState afAttributionListener) {
        this.deeplinkState = afAttributionListener;
    }

    public final void onConversionData(Map<String, Object> map) {
        if (!this.deeplinkState.attributionHandled) {
            DeeplinkState state = this.deeplinkState;
            try {
                // String.valueOf on a missing key gives "null", which parses as false.
                if (Boolean.parseBoolean(String.valueOf(map.get("is_first_launch")))) {
                    String deeplink = String.valueOf(map.get("af_dp"));
                    // lastAfDeeplink starts empty, so the first deeplink always launches and a
                    // repeated one is skipped.
                    if (!deeplink.equals(state.lastAfDeeplink)) {
                        DeeplinkRouter.launchDeeplink(state.mActivity, deeplink);
                        state.lastAfDeeplink = deeplink;
                    }
                }
                for (String str : map.keySet()) {
                    StringBuilder sb = new StringBuilder("attribute: ");
                    sb.append(str);
                    sb.append(" = ");
                    sb.append(map.get(str));
                }
            } catch (Exception e) {
            }
        }
    }

    public final void onAppOpenAttribution(Map<String, String> map) {
        // Set before parsing, so onConversionData stays inert even if building the uri throws.
        this.deeplinkState.attributionHandled = true;
        final DeeplinkState state = this.deeplinkState;
        try {
            // rebuild the deeplink uri from the attribution parameters
            final StringBuilder builder = new StringBuilder();
            if (map.containsKey("scheme")) {
                builder.append(map.get("scheme"));
            }
            builder.append("://");
            if (map.containsKey("host")) {
                builder.append(map.get("host"));
            }
            if (map.containsKey("path")) {
                builder.append(map.get("path"));
            }
            builder.append("?");
            int i = 0;
            for (String str : map.keySet()) {
                new StringBuilder("attribute: ").append(str).append(" = ").append(map.get(str));
                if (!str.equals("scheme") && !str.equals("host") && !str.equals("path")) {
                    // i counts only appended query keys, so the first key gets no leading "&".
                    if (i == 0) {
                        builder.append(str);
                        builder.append("=");
                        builder.append(map.get(str));
                    } else {
                        builder.append("&");
                        builder.append(str);
                        builder.append("=");
                        builder.append(map.get(str));
                    }
                    i++;
                }
            }
            // The launch runs 500 ms later on the thread of the state's handler, using the
            // finished builder.
            state.mUiHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    DeeplinkRouter.launchDeeplink(state.mActivity, builder.toString());
                }
            }, 500L);
        } catch (Exception e) {
        }
    }
}
