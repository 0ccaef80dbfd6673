// Stand-in for the push SDK's KeyConfiguration (outside SDK, not served): the app keys of the
// vendor push channels.
package com.ss.android.pushmanager;

import android.util.Pair;

import com.ss.android.push.Triple;

public interface KeyConfiguration {
    Pair<String, String> getMiPushConfig();

    Pair<String, String> getMzPushConfig();

    Triple<String, String, String> getUmPushConfig();

    Pair<String, String> getOpPushConfig();
}
