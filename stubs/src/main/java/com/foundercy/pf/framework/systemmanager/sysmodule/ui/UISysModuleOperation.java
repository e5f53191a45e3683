// Stand-in for the maker's platform UISysModuleOperation: the subsystems (SYS_APP) the platform knows.
package com.foundercy.pf.framework.systemmanager.sysmodule.ui;

import com.foundercy.pf.util.UIOperation;

import java.util.List;

public class UISysModuleOperation extends UIOperation {

	/** sys_id and sys_name of every subsystem. */
	public List getAllSysApps() {
		return getClientDAO().findBySql("select sys_id, sys_name from sys_app order by sys_id");
	}
}
