// Stand-in for the maker's platform RefMouseAdapter: hands mouse clicks to the target's own mouseClicked(MouseEvent), where it has one.
package com.foundercy.pf.control;

import com.foundercy.pf.util.interfaces.LogClient;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RefMouseAdapter extends MouseAdapter {

	private final Object target;

	public RefMouseAdapter(Object target) {
		this.target = target;
	}

	public void mouseClicked(MouseEvent e) {
		Method method;
		try {
			method = target.getClass().getMethod("mouseClicked", MouseEvent.class);
		} catch (NoSuchMethodException none) {
			return;
		}
		try {
			method.invoke(target, e);
		} catch (InvocationTargetException ex) {
			LogClient.error(String.valueOf(ex.getCause()));
		} catch (IllegalAccessException ex) {
			LogClient.error(ex.getMessage());
		}
	}
}
