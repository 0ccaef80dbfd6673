/*
 * Starts FilterLoadManager's silent load on a new thread named t_filter_silent_load and returns
 * null without waiting for it to finish.
 */
package com.sollanor.fuport.filter.data.data.command;

import com.sollanor.fuport.filter.data.FilterLoadManager;

public final class SilentLoadFilterCommand implements DataTask<Object>
{
    public SilentLoadFilterCommand()
    {
    }

    @Override
    public final Object execute()
    {
        FilterLoadManager loadManager = FilterLoadManager.InstanceHolder.INSTANCE;
        loadManager.new SilentLoadThread("t_filter_silent_load", loadManager).start();
        return null;
    }
}
