// Stand-in for the maker's platform UITools: finds the controls of a kind (a view's tag name, e.g. "button") in a container.
package com.foundercy.pf.control;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

public class UITools {

	public static List getControlByType(Container container, String type) {
		List list = new ArrayList();
		collect(container, UIControlFactory.controlClass(type), list);
		return list;
	}

	private static void collect(Container container, Class type, List list) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				list.add(c);
			}
			if (c instanceof Container) {
				collect((Container) c, type, list);
			}
		}
	}
}
