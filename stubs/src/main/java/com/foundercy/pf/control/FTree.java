// Stand-in for the maker's platform FTree: a tree of records whose levels come from 3-character code prefixes, with optional tick boxes.
package com.foundercy.pf.control;

import com.foundercy.pf.util.XMLData;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class FTree extends JTree {

	private static final long serialVersionUID = 1L;

	private static final int LEVEL = 3;

	private String codeField;

	public FTree() {
		super(new DefaultTreeModel(new DefaultMutableTreeNode()));
	}

	public String getId() {
		return getName();
	}

	/** Shows a tick box before each node; a click on it ticks or unticks that node. */
	public void setCheckBox(boolean checkBox) {
		if (!checkBox) {
			return;
		}
		final JCheckBox box = new JCheckBox();
		box.setBackground(UIManager.getColor("Tree.selectionBackground"));
		setCellRenderer((tree, value, selected, expanded, leaf, row, focus) -> {
			PfTreeNode node = pfNode(value);
			box.setText(String.valueOf(node));
			box.setSelected(node != null && node.getIsSelect());
			box.setOpaque(selected);
			return box;
		});
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				TreePath path = getPathForLocation(e.getX(), e.getY());
				Rectangle bounds = path == null ? null : getPathBounds(path);
				PfTreeNode node = path == null ? null : pfNode(path.getLastPathComponent());
				if (node != null && e.getX() < bounds.x + box.getPreferredSize().height) {
					node.setIsSelect(!node.getIsSelect());
					repaint();
				}
			}
		});
	}

	/**
	 * Shows the records under a root titled rootTitle; a record whose code minus its last 3 characters
	 * is the code of another record goes under that one ("001002" under "001").
	 */
	public void setDataBySpecCode(List data, String codeField, String nameField, String rootTitle) {
		this.codeField = codeField;
		DefaultMutableTreeNode root = node(null, rootTitle, null);
		Map byCode = new HashMap();
		List nodes = new ArrayList();
		for (int i = 0; data != null && i < data.size(); i++) {
			Map row = (Map) data.get(i);
			String code = (String) row.get(codeField);
			DefaultMutableTreeNode node = node(row, code + " " + row.get(nameField), code);
			byCode.put(code, node);
			nodes.add(node);
		}
		for (int i = 0; i < nodes.size(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.get(i);
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) byCode.get(parentCode(pfNode(node).getValue()));
			(parent == null ? root : parent).add(node);
		}
		setModel(new DefaultTreeModel(root));
		for (int i = 0; i < getRowCount(); i++) {
			expandRow(i);
		}
	}

	private static DefaultMutableTreeNode node(Object data, String text, String code) {
		PfTreeNode pf = new PfTreeNode();
		pf.setShowContent(text);
		pf.setValue(code);
		pf.setCustomerObject(data);
		return new DefaultMutableTreeNode(pf);
	}

	private static String parentCode(String code) {
		return code == null || code.length() <= LEVEL ? null : code.substring(0, code.length() - LEVEL);
	}

	private static PfTreeNode pfNode(Object node) {
		Object user = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : null;
		return user instanceof PfTreeNode ? (PfTreeNode) user : null;
	}

	private static XMLData dataOf(Object node) {
		PfTreeNode pf = pfNode(node);
		return pf == null ? null : (XMLData) pf.getCustomerObject();
	}

	private List allNodes() {
		List list = new ArrayList();
		Enumeration e = ((DefaultMutableTreeNode) getModel().getRoot()).preorderEnumeration();
		while (e.hasMoreElements()) {
			list.add(e.nextElement());
		}
		return list;
	}

	/** The records of all nodes, in the order they are shown. */
	public List getData() {
		List list = new ArrayList();
		for (Object node : allNodes()) {
			if (dataOf(node) != null) {
				list.add(dataOf(node));
			}
		}
		return list;
	}

	/** The record of the selected node; null when none is selected or the node holds none (the root). */
	public XMLData getSelectedData() {
		return dataOf(getLastSelectedPathComponent());
	}

	public void deleteSelectedData() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
		if (node != null && node.getParent() != null) {
			((DefaultTreeModel) getModel()).removeNodeFromParent(node);
		}
	}

	public void updateSelectedData(XMLData data) {
		PfTreeNode pf = pfNode(getLastSelectedPathComponent());
		if (pf != null) {
			pf.setCustomerObject(data);
		}
	}

	/** The node whose record has the code of the given code minus its last 3 characters, or null. */
	public DefaultMutableTreeNode getParentNodeByChildCode(String childCode) {
		String code = parentCode(childCode);
		for (Object node : allNodes()) {
			XMLData data = dataOf(node);
			if (code != null && data != null && code.equals(data.get(codeField))) {
				return (DefaultMutableTreeNode) node;
			}
		}
		return null;
	}

	public void markSelectionBySpecFieldValue(String field, Object value) {
		for (Object node : allNodes()) {
			XMLData data = dataOf(node);
			if (data != null && value != null && value.equals(data.get(field))) {
				pfNode(node).setIsSelect(true);
			}
		}
		repaint();
	}

	/** The records of the ticked leaf nodes. */
	public List getAllLeafSelectedDatas() {
		List list = new ArrayList();
		for (Object node : allNodes()) {
			if (((DefaultMutableTreeNode) node).isLeaf() && dataOf(node) != null && pfNode(node).getIsSelect()) {
				list.add(dataOf(node));
			}
		}
		return list;
	}
}
