/*
 * Runs upgrade tasks by posting each runnable to ThreadPools under the fixed name
 * iUpgradeTaskPoster.
 */
package com.sollanor.fuport.core;

import com.sollanor.fuport.upgrade.UpgradeConfig;
import com.lm.components.threadpool.ThreadPools;

final class ThreadPoolTaskExecutor implements UpgradeConfig.TaskExecutor {
	@Override
	public final void post(Runnable runnable) {
		ThreadPools.post(runnable, "iUpgradeTaskPoster");
	}
}
