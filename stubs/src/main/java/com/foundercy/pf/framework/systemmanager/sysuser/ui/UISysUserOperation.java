// Stand-in for the maker's platform UISysUserOperation: the users (SYS_USER) the platform knows.
package com.foundercy.pf.framework.systemmanager.sysuser.ui;

import com.foundercy.pf.util.UIOperation;

import java.util.List;

public class UISysUserOperation extends UIOperation {

	/** user_code and user_name of every user. */
	public List getAllSysUsers() {
		return getClientDAO().findBySql("select user_code, user_name from sys_user order by user_code");
	}
}
