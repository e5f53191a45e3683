// Stand-in for the maker's platform Tools: window helpers.
package com.foundercy.pf.util;

import java.awt.Window;

public class Tools {

	public static void centerWindow(Window window) {
		window.setLocationRelativeTo(null);
	}
}
