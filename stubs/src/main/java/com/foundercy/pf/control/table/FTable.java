// Stand-in for the maker's platform FTable: a table of records (XMLData rows) in named columns, with optional tick boxes.
package com.foundercy.pf.control.table;

import com.foundercy.pf.util.XMLData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class FTable extends JTable {

	private static final long serialVersionUID = 1L;

	private List rows = new ArrayList();

	private List ticks = new ArrayList();

	private String[] keys = new String[0];

	private String[] titles = new String[0];

	private boolean checkBox;

	private final AbstractTableModel model = new AbstractTableModel() {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return keys.length + (checkBox ? 1 : 0);
		}

		public String getColumnName(int column) {
			return checkBox ? (column == 0 ? "" : titles[column - 1]) : titles[column];
		}

		public Class getColumnClass(int column) {
			return checkBox && column == 0 ? Boolean.class : Object.class;
		}

		public boolean isCellEditable(int row, int column) {
			return checkBox && column == 0;
		}

		public Object getValueAt(int row, int column) {
			if (checkBox && column == 0) {
				return ticks.get(row);
			}
			return ((Map) rows.get(row)).get(keys[column - (checkBox ? 1 : 0)]);
		}

		public void setValueAt(Object value, int row, int column) {
			ticks.set(row, value);
			fireTableCellUpdated(row, column);
		}
	};

	public FTable() {
		setModel(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/** The columns: record keys, their titles, and whether a tick box column comes first. */
	public void setColumns(String[] keys, String[] titles, boolean checkBox) {
		this.keys = keys;
		this.titles = titles;
		this.checkBox = checkBox;
		model.fireTableStructureChanged();
		if (checkBox) {
			getColumnModel().getColumn(0).setMaxWidth(30);
		}
	}

	public String getId() {
		return getName();
	}

	public void setData(List data) {
		rows = data == null ? new ArrayList() : new ArrayList(data);
		ticks = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			ticks.add(Boolean.FALSE);
		}
		model.fireTableDataChanged();
	}

	/** The rows, or null when there are none. */
	public List getData() {
		return rows.isEmpty() ? null : new ArrayList(rows);
	}

	public int getSelectedRowModelIndex() {
		return getSelectedRow() < 0 ? -1 : convertRowIndexToModel(getSelectedRow());
	}

	public int getCurrentRowIndex() {
		return getSelectedRowModelIndex();
	}

	public XMLData getCurrentRow() {
		int index = getCurrentRowIndex();
		return index < 0 ? null : (XMLData) rows.get(index);
	}

	/** The highlighted (selected) rows. */
	public List getHighLightRows() {
		List list = new ArrayList();
		for (int row : getSelectedRows()) {
			list.add(rows.get(convertRowIndexToModel(row)));
		}
		return list;
	}

	/** The ticked rows. */
	public List getSelectedDataByCheckBox() {
		List list = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			if (Boolean.TRUE.equals(ticks.get(i))) {
				list.add(rows.get(i));
			}
		}
		return list;
	}

	public List getSelectedData() {
		return getSelectedDataByCheckBox();
	}

	public void setCheckBoxSelectedAtRow(int row, boolean selected) {
		ticks.set(row, Boolean.valueOf(selected));
		model.fireTableRowsUpdated(row, row);
	}

	public void deleteRow(int row) {
		rows.remove(row);
		ticks.remove(row);
		model.fireTableRowsDeleted(row, row);
	}

	/** Writes the values given into the row. */
	public void modifyRow(XMLData data, int row) {
		((Map) rows.get(row)).putAll(data);
		model.fireTableRowsUpdated(row, row);
	}

	public void stopEditing() {
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}
	}
}
