// Stand-in for the maker's platform FPanel: a panel of a view whose controls are found by id.
package com.foundercy.pf.control;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;

public class FPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public String getId() {
		return getName();
	}

	/** The control inside this panel whose id is given, or null. */
	public Object getSubControl(String id) {
		return find(this, id);
	}

	static Component find(Container container, String id) {
		for (Component c : container.getComponents()) {
			if (id.equals(c.getName())) {
				return c;
			}
			if (c instanceof Container) {
				Component found = find((Container) c, id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
