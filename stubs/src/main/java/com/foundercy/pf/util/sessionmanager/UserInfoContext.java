// Stand-in for the maker's platform UserInfoContext: the logged-in user's session values.
package com.foundercy.pf.util.sessionmanager;

public class UserInfoContext {

	private String setYear;

	public String getSetYear() {
		return setYear;
	}

	public void setSetYear(String setYear) {
		this.setYear = setYear;
	}
}
