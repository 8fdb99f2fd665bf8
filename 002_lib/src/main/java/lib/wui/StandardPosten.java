/*
 * Edits, for one doLeser record, a three-way setting for every doPosten record. The constructor
 * queries all doPosten rows ordered by POSTEN_KB. For each row it appends a labelled radio panel
 * to this attribute list and preloads it with the value stored via doLeserPostn. As a
 * DataComponent it reports itself modified when any panel changed. saveValue writes each changed
 * panel back to doLeserPostn.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.ComponentModificationListener;
import de.lorvatra.wuic.DataComponent;
import de.lorvatra.wuic.RadioButtonPanel;

import java.util.Vector;

import javax.swing.JPanel;

import lib.data.A;
import lib.data.DoLeser;
import lib.data.DoLeserPostn;
import lib.data.DoPosten;

public class StandardPosten extends AttributeList implements DataComponent {

	/**
	 * Keys are "", "Y" and "N", labelled standard, yes and no. saveValue treats the empty key as
	 * "remove the link" rather than storing it.
	 */
	public class StandardTextCheck extends RadioButtonPanel {

		public StandardTextCheck(DataObject dO) {
			super(new String[]{"", "Y", "N"},
					new String[]{getTranslation("TEXT_STANDARD"),
							getTranslation("TEXT_YES"), getTranslation("TEXT_NO")});
		}

	}
	
	/**
	 * One row per doPosten record: the code is the link key for doLeserPostn, and check holds the
	 * user's choice.
	 */
	private class Line {
		
		String postenKb;
		
		StandardTextCheck check;

		public Line(String postenKb, String postenBez) {
			this.postenKb = postenKb;
			check = new StandardTextCheck(doLeser);
			// Each row is appended to the enclosing attribute list, so a code 10 named Foo is
			// labelled "10 / Foo".
			append(new StringBuilder().append(postenKb).append(" / ")
					.append(postenBez).toString(), check);
		}

		/**
		 * Setting the stored value as the edit-begin value makes isModified false until the user
		 * picks a different key.
		 */
		public void loadValue(Identifier id) {
			check.setSelectedKeyAsEditBeginValue(
					doLeserPostn.getLinkValue
					(id.getIntIdentifier(), postenKb));
		}

		private boolean isModified() {
			return check.isModified();
		}
		
	}

	private DoLeser doLeser;
	
	private DoPosten doPosten;
	
	private DoLeserPostn doLeserPostn;

	private JPanel standardPostenList;

	private Vector<Line> lines;

	public StandardPosten(DoLeser doLeser, DoPosten doPosten, DoLeserPostn doLeserPostn) {
		this.doLeser = doLeser;
		this.doPosten = doPosten;
		this.doLeserPostn = doLeserPostn;
		lines = new Vector<Line>();
		WhereCondition wc = new WhereCondition(doLeserPostn);
		// The select, nextRow and closeQuery calls use doPosten's cursor state. Holding the lock
		// keeps another thread from interleaving its own query on the same object.
		synchronized (doPosten) {
			doPosten.select("*", wc, A.POSTEN_KB.getFieldName());
			while (doPosten.nextRow()) {
				Line line = new Line(doPosten.getText(A.POSTEN_KB),
						doPosten.getText("PostenBez"));
				lines.add(line);
				// Uses doLeser's current identify value, so the panels show that record's settings
				// from the start.
				String linkValue = doLeserPostn.getLinkValue(doLeser.getIdentifyValueInt(),
						doPosten.getText(A.POSTEN_KB));
				line.check.setSelectedKeyAsEditBeginValue(linkValue);
			}
			doPosten.closeQuery();
		}
	}

	public DataObject getAssignedDataObject() {
		return doLeser;
	}

	public void setRequired(boolean required) {
		// Keine Mögliche Implementierung
	}

	/**
	 * Refreshes every row from doLeserPostn for doLeser's current identifier and resets the
	 * edit-begin values, for example after another record has been loaded.
	 */
	public void loadValue() {
		for (Line line : lines) {
			line.loadValue(this.doLeser.getIdentifier());
		}
	}

	public JPanel getKursList() {
		return standardPostenList;
	}

	public boolean isFilled() {
		return true;
	}

	/**
	 * Returns true as soon as one row differs from its edit-begin value, and false when nothing
	 * changed.
	 */
	public boolean isModified() {
		if (lines == null) {
			return false;
		}
		for (Line line : lines) {
			if (line.isModified()) {
				return true;
			}
		}
		return false;
	}

	public boolean isToSave() {
		return isModified();
	}

	public boolean isContentValid() {
		return true;
	}

	public boolean isRequirementUnfulfilled() {
		return false;
	}

	public void selectAll() {
		// Kann nicht implementiert werden
	}

	public void requestFocus() {
		// Kann nicht implementiert werden
	}

	/**
	 * Only changed rows are written. Choosing standard (the empty key) unlinks, so no value is
	 * stored for that pair. "Y" or "N" is stored through link.
	 */
	public void saveValue() {
		if (lines == null) {
			return;
		}
		for (Line line : lines) {
			if (line.isModified() && line.check.isModified()) {
				if ("".equals(line.check.getSelectedKey())) {
					doLeserPostn.unlink(doLeser.getIdentifier(), line.postenKb);
				} else {
					doLeserPostn.link(doLeser.getIdentifier(), line.postenKb,
							line.check.getSelectedKey());
				}
			}
		}
	}

	/**
	 * Applies to every row's radio panel alike.
	 */
	public void setEditable(boolean editable) {
		if (lines == null) {
			return;
		}
		for (Line line : lines) {
			line.check.setEnabled(editable);
		}

	}

	public void setToolTipText(String toolTipText) {
		// Nicht zu implementieren
	}

	public void addComponentModificationListener (ComponentModificationListener l) {
		// Nicht zu implementieren
	}
	public void removeComponentModificationListener (ComponentModificationListener l) {
		// Nicht zu implementieren
	}

	public void free() {
		// Nicht zu implementieren
	}

}
