// Stand-in for the maker's platform ISysFrame: the platform service that changes a user's password.
package com.foundercy.pf.framework.interfaces;

public interface ISysFrame {

	boolean changePwd(String userCode, String oldPwd, String newPwd) throws Exception;
}
