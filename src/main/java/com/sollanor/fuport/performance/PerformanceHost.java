/*
 * Abstract host whose subclasses must supply a Context and a way to post tagged Runnables; report
 * does nothing unless it is overridden.
 */
package com.sollanor.fuport.performance;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;

public abstract class PerformanceHost {
    @NonNull
    public abstract Context getContext();
    public abstract void post(@NonNull Runnable r, @NonNull String tag);
    public void report(@NonNull String serviceName, HashMap<String, Object> data){}
}
