package com.service.middleware.applog;

/**
 * Wrapper class for the resources that are App Log specific
 */
public final class R {

    /**
     * Wraps the strings defined by the App Log library
     */
    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755050;
    }
}
