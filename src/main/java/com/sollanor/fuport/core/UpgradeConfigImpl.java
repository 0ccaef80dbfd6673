/*
 * Supplies the upgrade module's device id and install id, each read on every call from
 * ReportFacade's device info.
 */
package com.sollanor.fuport.core;

import com.sollanor.fuport.upgrade.UpgradeConfig;
import com.lm.components.report.ReportFacade;

final class UpgradeConfigImpl extends UpgradeConfig {
	@Override
	public final String getDeviceId() {
		return ReportFacade.INSTANCE.getDeviceInfo().getServerDeviceId();
	}

	@Override
	public final String getInstallId() {
		return ReportFacade.INSTANCE.getDeviceInfo().getInstallId();
	}
}
