package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;

import java.awt.Frame;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lists the rows of getAssignedDataObject() that match getWhereCondition(), one check box each
 * (text getLineInfo()), and deletes the ticked ones.
 */
public abstract class PartialRemoveDialog extends ParameterDialog {

	private static final long serialVersionUID = 1L;

	private final Map<MustCheckBox, Identifier> rows = new LinkedHashMap<>();

	public PartialRemoveDialog(Frame ownerFrame) {
		super(ownerFrame);
	}

	protected abstract DataObject getAssignedDataObject();

	protected abstract String getWhereCondition();

	/** the text of the current row of getAssignedDataObject() */
	protected abstract String getLineInfo();

	/** builds the list; the subclass calls it once its data objects are ready */
	protected void construct() {
		newPanel();
		DataObject dataObject = getAssignedDataObject();
		dataObject.select("*", getWhereCondition());
		while (dataObject.nextRow()) {
			rows.put(form.append(currentAttributeList, "", new MustCheckBox(getLineInfo())), dataObject.getIdentifier());
		}
		dataObject.closeQuery();
		buttonOk.setText(getTranslation("TEXT_REMOVE"));
		creationEnding();
	}

	protected void act() {
		for (Map.Entry<MustCheckBox, Identifier> row : rows.entrySet()) {
			if (row.getKey().isSelected()) {
				getAssignedDataObject().delete(row.getValue());
			}
		}
	}
}
