// Stand-in for the ALog SDK's Lists helper.
package com.ss.android.agilelogger.utils;

import java.util.Collection;

public final class Lists {
    private Lists() {
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
