/*
 * Runs a subclass's onInit at most once per instance and logs how long it took. Callers go through
 * init, which is final, so every subclass passes the same guard.
 */
package com.sollanor.fuport.core.launch.init;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lm.components.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ModuleInit {

    protected volatile AtomicBoolean initialized = new AtomicBoolean(false);

    private void runOnce(@NonNull Context context){
        // 如已经初始化过，不再进行初始化
        if(!initialized.getAndSet(true)){
            long startTime = System.currentTimeMillis();
            onInit(context);
            long endTime = System.currentTimeMillis();
            Logger.debugFormat("ModuleInit", "ModuleInit, module name = %s, init cost = %d", getClass().getSimpleName(),
                    endTime - startTime);
        }
    }

    protected abstract void onInit(Context context);

    public final void init(@NonNull Context context){
        runOnce(context);
    }
}
