/*
 * Builds the tree from the table level by level. Starting at superordinate 0, each level's rows
 * are selected by their superordinate column, ordered by description, and then read in turn as the
 * parents of the next level, down to "levels" levels. New entries, renames and deletions are saved
 * through assignedDataObject one row at a time. After each save the tree model is updated in place
 * rather than reloaded, so the tree and the table stay in step without a new read. Subclasses
 * supply the data objects, the columns to read and the in-use check.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.SelfChainingDataObject;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Editor of a self-chaining classification table as a tree of at most "levels" levels: each row
 * names its superordinate row (0 at the top level). Entries are added, renamed and deleted at
 * once; an entry in use or with subordinate entries is not deleted.
 */
public abstract class DataClassificationAdministration extends MustFrameWithStatusLabel {

	private static final long serialVersionUID = 1L;

	/** one entry of the tree */
	private static class Entry {
		/**
		 * The row's key; newEntry stores it in the superordinate column of child rows, and rename
		 * and delete load the row by it.
		 */
		final int internalNumber;
		String description;

		Entry(int internalNumber, String description) {
			this.internalNumber = internalNumber;
			this.description = description;
		}

		@Override
		public String toString() {
			return description;
		}
	}

	protected DataObject assignedDataObject;
	private final String descriptionColumn;
	private final String superordinateColumn;
	private final int levels;
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private final DefaultTreeModel treeModel = new DefaultTreeModel(root);
	private final JTree tree = new JTree(treeModel);

	public DataClassificationAdministration(String descriptionColumn, String superordinateColumn, int levels) {
		this.descriptionColumn = descriptionColumn;
		this.superordinateColumn = superordinateColumn;
		this.levels = levels;
		// This abstract call runs before any subclass constructor body, so an implementation must
		// not rely on fields the subclass sets.
		assignedDataObject = getAssignedDataObject();
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
		addButton(getTranslation("TEXT_NEW_ENTRY") + " (" + getTranslation("TEXT_SUPERORDINATE") + ")",
				() -> newEntry(false));
		addButton(getTranslation("TEXT_NEW_ENTRY"), () -> newEntry(true));
		addButton(getTranslation("TEXT_EDIT_OPTION"), () -> rename());
		addButton(getTranslation("TEXT_BUTTON_DELETE"), () -> delete());
		addButton(getTranslation("TEXT_CLOSE_BUTTON"), () -> closeInstance());
		if (!isLaidOut()) {
			setSize(500, 500);
			setLocationRelativeTo(null);
		}
	}

	protected abstract DataObject getAssignedDataObject();

	/** a new instance of the table, for reading one level while another is read */
	protected abstract SelfChainingDataObject getNewIndependentInstance();

	/** the columns to read; the first is the description */
	protected abstract String[] getColumnNames();

	/** whether the entry with this internal number is referenced */
	protected abstract boolean isInUseRegardedLevel(int regardedNi);

	@Override
	public void open() {
		// The tree is read again only when the window is not already showing, so opening a visible
		// window keeps its tree and selection.
		if (!isVisible()) {
			loadValues();
		}
		super.open();
	}

	private void loadValues() {
		root.removeAllChildren();
		// Top-level rows are those whose superordinate column is 0, and they count as level 1.
		addChildren(root, 0, 1);
		treeModel.reload();
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
	}

	private void addChildren(DefaultMutableTreeNode parent, int superordinate, int level) {
		SelfChainingDataObject entries = getNewIndependentInstance();
		String keyName = entries.getUniqueKeyName();
		WhereConditionForPrepStmts where = new WhereConditionForPrepStmts(entries);
		where.append(superordinateColumn, superordinate);
		// If the select fails, no rows are added and the parent gets no children; the query is
		// closed only after a successful select.
		if (entries.select(keyName + ", " + String.join(", ", getColumnNames()), where, descriptionColumn)) {
			while (entries.nextRow()) {
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(
						new Entry(entries.getInt(keyName), entries.getText(descriptionColumn)));
				parent.add(node);
			}
			entries.closeQuery();
		}
		entries.free();
		// With levels = 2, the level-1 rows are read first, then each one's children as level 2;
		// no rows are read below level-2 nodes.
		if (level < levels) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
				addChildren(child, ((Entry) child.getUserObject()).internalNumber, level + 1);
			}
		}
	}

	private DefaultMutableTreeNode getSelectedNode() {
		TreePath path = tree.getSelectionPath();
		return path == null ? null : (DefaultMutableTreeNode) path.getLastPathComponent();
	}

	/** a new entry below the selected one (subordinate) or beside it */
	private void newEntry(boolean subordinate) {
		DefaultMutableTreeNode selected = getSelectedNode();
		DefaultMutableTreeNode parent = root;
		if (selected != null) {
			parent = subordinate ? selected : (DefaultMutableTreeNode) selected.getParent();
		} else if (subordinate) {
			return;
		}
		// The hidden root has level 0. With levels = 2, adding below a level-2 node gives a parent
		// at level 2 and is refused, while adding beside a level-1 node gives the root and is
		// allowed.
		if (parent.getLevel() >= levels) {
			setMessageToKeep(getTranslation("TEXT_NOT_ACCEPTED"));
			return;
		}
		String description = StandardDialog.getStringInput(this, getTranslation("TEXT_NEW_ENTRY"));
		if (description == null || description.trim().isEmpty()) {
			return;
		}
		// A top-level entry stores 0 as its superordinate, matching what addChildren selects at
		// level 1.
		int superordinate = parent == root ? 0 : ((Entry) parent.getUserObject()).internalNumber;
		// The row gets its identifier here, and getIdentifyValueInt reads it back after the save
		// for the new node.
		assignedDataObject.newRowWithNextIdentifierAllocation();
		assignedDataObject.setText(descriptionColumn, description.trim());
		assignedDataObject.setInt(superordinateColumn, superordinate);
		if (!assignedDataObject.save()) {
			setMessageToKeep(getTranslation("TEXT_ACTION_FAILED"));
			return;
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(
				new Entry(assignedDataObject.getIdentifyValueInt(), description.trim()));
		// Inserting through the model lets the tree repaint. The node goes last among its
		// siblings, not in description order, until the next full reload.
		treeModel.insertNodeInto(node, parent, parent.getChildCount());
		tree.setSelectionPath(new TreePath(node.getPath()));
		tree.scrollPathToVisible(new TreePath(node.getPath()));
		setMessage(getTranslation("TEXT_ENTRY_RECORDED"));
	}

	private void rename() {
		DefaultMutableTreeNode selected = getSelectedNode();
		if (selected == null) {
			return;
		}
		Entry entry = (Entry) selected.getUserObject();
		String description = StandardDialog.getStringInput(this, entry.description);
		if (description == null || description.trim().isEmpty()) {
			return;
		}
		// The row is loaded by its key so that save updates that row. If the load or the save
		// fails, the tree keeps the old text and a kept failure message is shown.
		if (assignedDataObject.load(entry.internalNumber)) {
			assignedDataObject.setText(descriptionColumn, description.trim());
			if (assignedDataObject.save()) {
				entry.description = description.trim();
				treeModel.nodeChanged(selected);
				setMessage(getTranslation("TEXT_ENTRY_RECORDED"));
				return;
			}
		}
		setMessageToKeep(getTranslation("TEXT_ACTION_FAILED"));
	}

	private void delete() {
		DefaultMutableTreeNode selected = getSelectedNode();
		if (selected == null) {
			return;
		}
		Entry entry = (Entry) selected.getUserObject();
		// Only children present in the tree are counted here; whether anything else references the
		// entry is left to the subclass check.
		if (selected.getChildCount() > 0 || isInUseRegardedLevel(entry.internalNumber)) {
			setMessageToKeep(getTranslation("TEXT_ENTRY_MUST_NOT_BE_DELETED") + " "
					+ getTranslation("TEXT_BECAUSE_IT_IS_IN_USE"));
			return;
		}
		if (!StandardDialog.deletionConfirmed(this, new String[] {entry.description})) {
			return;
		}
		// Delete is only tried once the load has succeeded; the node leaves the tree only if both
		// steps succeed.
		if (assignedDataObject.load(entry.internalNumber) && assignedDataObject.delete()) {
			treeModel.removeNodeFromParent(selected);
			setMessage(getTranslation("TEXT_ENTRY_DELETED"));
		} else {
			setMessageToKeep(getTranslation("TEXT_ENTRY_COULD_NOT_BE_DELETED"));
		}
	}
}
