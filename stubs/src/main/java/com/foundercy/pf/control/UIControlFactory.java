// Stand-in for the maker's platform UIControlFactory: builds the controls of a view from its XML file.
package com.foundercy.pf.control;

import com.foundercy.pf.control.table.FTable;
import com.foundercy.pf.dictionary.control.FCard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A view file holds one control (mostly a panel) inside a root element of any name. Tags:
 * <pre>
 * &lt;panel id layout="border|flow|grid" columns="2" title="..."&gt;  children; a border layout places each child
 *                                                          by its at="north|south|east|west|center"
 * &lt;card id columns="1" editable="false"&gt;   FCard: its fields in a grid at its top; editable="false": read-only
 * &lt;textfield id title editable="false"/&gt;   FTextField; the id is the record key the card reads and writes
 * &lt;combobox id title refmodel="1#yes+0#no"/&gt; FComboBox; its value is the code before '#'
 * &lt;tree id checkbox="true"/&gt;               FTree (in a scroll pane); checkbox shows tick boxes
 * &lt;table id checkbox="true"&gt;                 FTable (in a scroll pane); checkbox adds a tick box column
 *   &lt;column key="sys_id" title="..." /&gt;      one per column, key is the record key shown
 * &lt;/table&gt;
 * &lt;button id title/&gt;                       FButton
 * </pre>
 * Every control may have width and height (its preferred size in pixels); id is what getSubControl and
 * getId answer. Example: &lt;view&gt;&lt;panel id="p"&gt;&lt;tree id="t" at="center"/&gt;&lt;/panel&gt;&lt;/view&gt;
 */
public class UIControlFactory {

	private static final Map TYPES = new HashMap();

	static {
		TYPES.put("panel", FPanel.class);
		TYPES.put("card", FCard.class);
		TYPES.put("textfield", FTextField.class);
		TYPES.put("combobox", FComboBox.class);
		TYPES.put("tree", FTree.class);
		TYPES.put("table", FTable.class);
		TYPES.put("button", FButton.class);
	}

	private final String path;

	private final boolean fromClasspath;

	/** @param fromClasspath whether the path names a class path resource (else a file) */
	public UIControlFactory(String path, boolean fromClasspath) {
		this.path = path;
		this.fromClasspath = fromClasspath;
	}

	/** The class of the controls of a tag name. */
	static Class controlClass(String type) {
		return (Class) TYPES.get(type);
	}

	/** The view's control. */
	public Object createControl() throws Exception {
		Element root;
		try (InputStream in = fromClasspath ? getClass().getClassLoader().getResourceAsStream(path) : new FileInputStream(path)) {
			if (in == null) {
				throw new IllegalArgumentException("no view " + path);
			}
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
		return build((Element) children(root).get(0));
	}

	/** The view's control with the id given. */
	public Object createControlById(String id) throws Exception {
		JComponent control = (JComponent) createControl();
		return id.equals(control.getName()) ? control : FPanel.find(control, id);
	}

	private static List children(Element element) {
		List list = new ArrayList();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add(n);
			}
		}
		return list;
	}

	private JComponent build(Element e) throws Exception {
		String tag = e.getTagName();
		JComponent control = (JComponent) controlClass(tag).getDeclaredConstructor().newInstance();
		control.setName(e.getAttribute("id"));
		int columns = e.hasAttribute("columns") ? Integer.parseInt(e.getAttribute("columns")) : 1;
		JComponent box = control;
		if (control instanceof FCard) {
			box = new JPanel(new GridLayout(0, columns, 4, 4));
			control.setLayout(new BorderLayout());
			control.add(box, BorderLayout.NORTH);
		} else if (control instanceof FPanel) {
			String layout = e.getAttribute("layout");
			control.setLayout("flow".equals(layout) ? new FlowLayout() : "grid".equals(layout) ? new GridLayout(0, columns, 4, 4)
					: new BorderLayout(4, 4));
		} else if (control instanceof FTextField) {
			((FTextField) control).setTitle(e.getAttribute("title"));
			((FTextField) control).setEditable(!"false".equals(e.getAttribute("editable"))
					&& !"false".equals(((Element) e.getParentNode()).getAttribute("editable")));
			if (control instanceof FComboBox) {
				((FComboBox) control).setRefModel(e.getAttribute("refmodel"));
			}
		} else if (control instanceof FButton) {
			((FButton) control).setTitle(e.getAttribute("title"));
		} else if (control instanceof FTree) {
			((FTree) control).setCheckBox("true".equals(e.getAttribute("checkbox")));
		} else if (control instanceof FTable) {
			List cols = children(e);
			String[] keys = new String[cols.size()];
			String[] titles = new String[cols.size()];
			for (int i = 0; i < keys.length; i++) {
				keys[i] = ((Element) cols.get(i)).getAttribute("key");
				titles[i] = ((Element) cols.get(i)).getAttribute("title");
			}
			((FTable) control).setColumns(keys, titles, "true".equals(e.getAttribute("checkbox")));
		}
		if (control instanceof FPanel) {
			for (Object child : children(e)) {
				Component c = build((Element) child);
				if (box.getLayout() instanceof BorderLayout) {
					String at = ((Element) child).getAttribute("at");
					box.add(c, at.isEmpty() ? BorderLayout.CENTER : at.substring(0, 1).toUpperCase() + at.substring(1));
				} else {
					box.add(c);
				}
			}
			if (e.hasAttribute("title")) {
				control.setBorder(BorderFactory.createTitledBorder(e.getAttribute("title")));
			}
		}
		JComponent shown = control instanceof FTree || control instanceof FTable ? new JScrollPane(control) : control;
		if (e.hasAttribute("width") || e.hasAttribute("height")) {
			Dimension size = shown.getPreferredSize();
			shown.setPreferredSize(new Dimension(e.hasAttribute("width") ? Integer.parseInt(e.getAttribute("width")) : size.width,
					e.hasAttribute("height") ? Integer.parseInt(e.getAttribute("height")) : size.height));
		}
		return shown;
	}
}
