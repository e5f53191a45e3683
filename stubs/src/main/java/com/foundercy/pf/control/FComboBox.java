// Stand-in for the maker's platform FComboBox: a titled choice among "code#label" entries whose value is the code.
package com.foundercy.pf.control;

import javax.swing.JComboBox;

public class FComboBox extends FTextField {

	private static final long serialVersionUID = 1L;

	private static class Item {
		final String code;
		final String label;

		Item(String code, String label) {
			this.code = code;
			this.label = label;
		}

		public String toString() {
			return label;
		}
	}

	public FComboBox() {
		super(new JComboBox());
	}

	private JComboBox box() {
		return (JComboBox) editor;
	}

	/** Entries "code#label" joined by "+", e.g. "0#off+1#on". */
	public void setRefModel(String model) {
		box().removeAllItems();
		for (String entry : model.split("\\+")) {
			int mark = entry.indexOf('#');
			String code = mark < 0 ? entry : entry.substring(0, mark);
			box().addItem(new Item(code.trim(), mark < 0 ? entry : entry.substring(mark + 1)));
		}
	}

	public void setEditable(boolean editable) {
		box().setEnabled(editable);
	}

	public String getValue() {
		Item item = (Item) box().getSelectedItem();
		return item == null ? "" : item.code;
	}

	public void setValue(Object value) {
		String code = value == null ? "" : value.toString().trim();
		box().setSelectedIndex(-1);
		for (int i = 0; i < box().getItemCount(); i++) {
			if (((Item) box().getItemAt(i)).code.equals(code)) {
				box().setSelectedIndex(i);
			}
		}
	}
}
