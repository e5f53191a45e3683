// Stand-in for the maker's platform PfTreeNode: what a tree node holds (shown text, code, its record, tick mark).
package com.foundercy.pf.control;

public class PfTreeNode {

	private String showContent;

	private String value;

	private Object customerObject;

	private boolean isSelect;

	public String getShowContent() {
		return showContent;
	}

	public void setShowContent(String showContent) {
		this.showContent = showContent;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Object getCustomerObject() {
		return customerObject;
	}

	public void setCustomerObject(Object customerObject) {
		this.customerObject = customerObject;
	}

	public boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public String toString() {
		return showContent;
	}
}
