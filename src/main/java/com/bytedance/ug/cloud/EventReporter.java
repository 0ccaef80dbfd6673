/*
 * A package-private sink for named JSON events, which ReporterHolder selects once per process.
 */
package com.bytedance.ug.cloud;

import org.json.JSONObject;

interface EventReporter {

    void report(String name, JSONObject param);
}
