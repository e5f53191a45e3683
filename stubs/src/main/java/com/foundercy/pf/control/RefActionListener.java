// Stand-in for the maker's platform RefActionListener: a key bound to a button (Enter) does what pressing the button does.
package com.foundercy.pf.control;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

public class RefActionListener implements ActionListener {

	/** The target is the window the key works in; the button the key is bound to says what is done. */
	public RefActionListener(Object target) {
	}

	public void actionPerformed(ActionEvent e) {
		AbstractButton button = (AbstractButton) e.getSource();
		if (button.isEnabled()) {
			button.doClick();
		}
	}
}
