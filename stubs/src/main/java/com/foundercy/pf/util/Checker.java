// Stand-in for the maker's platform Checker: input checks.
package com.foundercy.pf.util;

public class Checker {

	/** Whether the code has only letters, digits, '-' and '_' (and at least one of them). */
	public static boolean isLogicalBusinessCode(String code) {
		return code != null && code.matches("[A-Za-z0-9_-]+");
	}
}
