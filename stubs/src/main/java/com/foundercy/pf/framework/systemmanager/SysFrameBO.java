// Stand-in for the maker's platform service sys.sysFrameService: changes a user's password in sys_usermanage.
package com.foundercy.pf.framework.systemmanager;

import com.foundercy.pf.framework.interfaces.ISysFrame;
import com.foundercy.pf.util.dao.springdao.GeneralDAO;

public class SysFrameBO implements ISysFrame {

	private GeneralDAO dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	public boolean changePwd(String userCode, String oldPwd, String newPwd) {
		return dao.executeBySql("update sys_usermanage set password = ? where user_code = ? and password = ?",
				new Object[] { newPwd, userCode, oldPwd }) == 1;
	}
}
