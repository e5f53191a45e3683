// Stand-in for the maker's platform FCard: a form of fields (FTextField, FComboBox) filled from and read into a record by field id.
package com.foundercy.pf.dictionary.control;

import com.foundercy.pf.control.FPanel;
import com.foundercy.pf.control.FTextField;
import com.foundercy.pf.control.UITools;
import com.foundercy.pf.util.XMLData;

import java.util.List;
import java.util.Map;

public class FCard extends FPanel {

	private static final long serialVersionUID = 1L;

	/** Shows the record's values in the fields of the same id; null empties every field. */
	public void setData(Map data) {
		List fields = UITools.getControlByType(this, "textfield");
		for (int i = 0; i < fields.size(); i++) {
			FTextField field = (FTextField) fields.get(i);
			field.setValue(data == null ? null : data.get(field.getId()));
		}
	}

	/** A new record of field id to value, "" for an empty field. */
	public XMLData getData() {
		XMLData data = new XMLData();
		List fields = UITools.getControlByType(this, "textfield");
		for (int i = 0; i < fields.size(); i++) {
			FTextField field = (FTextField) fields.get(i);
			data.put(field.getId(), field.getValue() == null ? "" : field.getValue());
		}
		return data;
	}
}
