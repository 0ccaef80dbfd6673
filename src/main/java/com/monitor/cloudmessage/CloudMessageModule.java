/*
 * On init, marks CloudMessageManager as initialized, stores the application context and eagerly
 * creates the manager; start and notifyParams add nothing of their own, and isOnlyMainProcess
 * reports false.
 */
package com.monitor.cloudmessage;

import android.content.Context;

import com.bytedance.frameworks.apm.a;
import com.bytedance.services.apm.api.i;

public final class CloudMessageModule extends a {
    @Override
    public void init(Context context) {
        super.init(context);
        CloudMessageManager.sIsInit = true;
        CloudMessageManager.sContext = context.getApplicationContext();
        CloudMessageManager.getInstance();
    }



    @Override
    public void start() {
        super.start();
    }

    @Override
    public void notifyParams(i params) {

    }

    @Override
    public boolean isOnlyMainProcess() {
        return false;
    }



}
