// Stand-in for the vendor service lookup under its shortened name: hands on to ServiceManager.
package com.bytedance.frameworks.a.a;

import com.bytedance.news.common.service.manager.ServiceManager;

public final class b {
    private b() {
    }

    public static <T> T c(Class<T> clazz) {
        return ServiceManager.getService(clazz);
    }
}
