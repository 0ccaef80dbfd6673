// Stand-in for the memory monitor's APM plugin module: keeps its config and callback; heap dumps
// and their analysis are not part of this build, so it never calls back.
package com.bytedance.memory;

import com.bytedance.frameworks.apm.a;
import com.bytedance.memory.g.b;
import com.bytedance.memory.model.MemoryWidgetConfig;

public final class MemoryWidget extends a {
    final MemoryWidgetConfig config;
    final b callback;

    public MemoryWidget(MemoryWidgetConfig config, b callback) {
        this.config = config;
        this.callback = callback;
    }
}
