/*
 * Stores a Context in a static instance that AudioFocusManager reads to reach the audio service,
 * so init must run before that manager is built.
 */
package com.lemon.faceu.sdk.audio;

import android.content.Context;

public final class AudioContext {

    Context mContext;
    static AudioContext instance;

    public static void init(Context context) {
        instance = new AudioContext();
        instance.mContext = context;
    }

}
