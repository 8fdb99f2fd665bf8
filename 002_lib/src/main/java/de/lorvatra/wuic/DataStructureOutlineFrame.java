package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The rows of a code table (key and description) as a tree: a key lies below the longest other
 * key that begins it ("Ma" above "Ma 1"). Opened for text fields, choosing a row writes its key
 * into the first field.
 */
public abstract class DataStructureOutlineFrame extends MustFrameWithStatusLabel {

	private static final long serialVersionUID = 1L;

	/** structure type: no hierarchy, all rows directly below the root */
	public static final int FLAT = 9;

	/** a node of a row */
	private static class Row {
		final String key;
		final String description;

		Row(String key, String description) {
			this.key = key;
			this.description = description;
		}

		public String toString() {
			return key + "  " + description;
		}
	}

	protected MustTextField filterTextField = new MustTextField(20);

	private final DataObject dataObject;
	private final int structureType;
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private final JTree tree = new JTree(new DefaultTreeModel(root));
	private MustTextField[] targetFields;

	/**
	 * @param structureType FLAT for a plain list, any other value orders the keys by their
	 *            beginnings
	 */
	public DataStructureOutlineFrame(DataObject dataObject, int structureType) {
		this.dataObject = dataObject;
		this.structureType = structureType;
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		newPanel();
		currentAttributeList.append(getTranslation("TEXT_LIMITING"), filterTextField);
		filterTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				fill();
			}
		});
		getContentPane().remove(form.formArea);
		getContentPane().add(form.formArea, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					choose();
				}
			}
		});
		MustButton buttonChoose = new MustButton(getTranslation("TEXT_CHOOSE_BUTTON"));
		buttonChoose.addActionListener(e -> choose());
		panelButtons.add(buttonChoose);
		MustButton buttonClose = new MustButton(getTranslation("TEXT_CLOSE_BUTTON"));
		buttonClose.addActionListener(e -> setVisible(false));
		panelButtons.add(buttonClose);
		creationEnding();
	}

	protected abstract String getKeyColumName();

	protected abstract String getDescriptionColumName();

	/** the text of the root */
	protected abstract String getRootNoteDescription();

	/** shows the tree without fields to write into */
	@Override
	public void open() {
		open(new MustTextField[0]);
	}

	public void open(MustTextField targetField) {
		open(new MustTextField[] { targetField });
	}

	/** shows the tree; the key chosen goes into the first field, focus to the next */
	public void open(MustTextField[] targetFields) {
		this.targetFields = targetFields;
		fill();
		super.open();
		filterTextField.requestFocusInWindow();
	}

	/** builds the tree of the rows that contain the filter text, with their upper rows */
	private void fill() {
		String keyColumn = getKeyColumName();
		String descriptionColumn = getDescriptionColumName();
		Vector<Row> rows = new Vector<Row>();
		dataObject.select(keyColumn + ", " + descriptionColumn, (String) null, keyColumn);
		while (dataObject.nextRow()) {
			rows.add(new Row(dataObject.getText(keyColumn).trim(), dataObject.getText(descriptionColumn)));
		}
		dataObject.closeQuery();
		String filter = filterTextField.getText().trim().toLowerCase();
		root.removeAllChildren();
		root.setUserObject(getRootNoteDescription());
		Vector<DefaultMutableTreeNode> nodes = new Vector<DefaultMutableTreeNode>();
		for (Row row : rows) {
			DefaultMutableTreeNode parent = root;
			if (structureType != FLAT) {
				// the rows come sorted by key, so an upper row is already there
				for (DefaultMutableTreeNode node : nodes) {
					String key = ((Row) node.getUserObject()).key;
					if (row.key.startsWith(key) && row.key.length() > key.length()
							&& (parent == root || key.length() > ((Row) parent.getUserObject()).key.length())) {
						parent = node;
					}
				}
			}
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(row);
			parent.add(node);
			nodes.add(node);
		}
		if (filter.length() > 0) {
			prune(root, filter);
		}
		((DefaultTreeModel) tree.getModel()).reload();
		if (filter.length() > 0 || structureType == FLAT) {
			for (int i = 0; i < tree.getRowCount(); i++) {
				tree.expandRow(i);
			}
		}
	}

	/** removes the nodes that neither contain the filter nor have such a node below them */
	private static boolean prune(DefaultMutableTreeNode node, String filter) {
		for (int i = node.getChildCount() - 1; i >= 0; i--) {
			if (!prune((DefaultMutableTreeNode) node.getChildAt(i), filter)) {
				node.remove(i);
			}
		}
		return node.getChildCount() > 0 || (node.getUserObject() instanceof Row
				&& node.getUserObject().toString().toLowerCase().contains(filter));
	}

	private void choose() {
		TreePath path = tree.getSelectionPath();
		if (path == null || !(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof Row)) {
			return;
		}
		Row row = (Row) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		if (targetFields.length > 0) {
			targetFields[0].setText(row.key);
			setVisible(false);
			if (targetFields.length > 1) {
				targetFields[1].requestFocusInWindow();
			} else {
				targetFields[0].requestFocusInWindow();
			}
		}
	}
}
