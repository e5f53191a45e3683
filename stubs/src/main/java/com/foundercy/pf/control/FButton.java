// Stand-in for the maker's platform FButton: a button of a view that answers its id.
package com.foundercy.pf.control;

import javax.swing.JButton;

public class FButton extends JButton {

	private static final long serialVersionUID = 1L;

	public String getId() {
		return getName();
	}

	public void setTitle(String title) {
		setText(title);
	}
}
