/*
 * Adds a charset choice and a two-list column picker to the export start dialog; both are kept in
 * the parameter store. The superclass is built with complete=false so the fields can be added
 * before creationEnding is called here. isInputAccepted requires at least one chosen column and
 * then applies the superclass's file checks.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.ParameterStd;
import de.lorvatra.middle.ApplConstStd;
import de.lorvatra.middle.ParameterStore;

import java.awt.Frame;
import java.util.Arrays;
import java.util.Vector;

/**
 * Export start dialog that also asks for the columns (kept in columnsEntry, in their order) and
 * the charset of the file.
 */
public class ExportStartDialogWithColumnChoosing extends ExportStartDialog {

	private static final long serialVersionUID = 1L;

	private final TwoListTransformerAsParameter columns;
	private final VariableChoice fileEncoding;

	public ExportStartDialogWithColumnChoosing(Frame ownerFrame, String title, AbstractAttribute[] attributes,
			ParameterStore parameterStore, ParameterStore.Entry columnsEntry, ParameterStore.Entry fileEntry) {
		// Copies the array into a Vector so both constructors share one path.
		this(ownerFrame, title, new Vector<>(Arrays.asList(attributes)), parameterStore, columnsEntry, fileEntry);
	}

	public ExportStartDialogWithColumnChoosing(Frame ownerFrame, String title, Vector<AbstractAttribute> attributes,
			ParameterStore parameterStore, ParameterStore.Entry columnsEntry, ParameterStore.Entry fileEntry) {
		super(ownerFrame, title, parameterStore, fileEntry, false);
		fileEncoding = createChoice("Charset", ApplConstStd.CHARSETS_WITH_STANDARD);
		// Preselects the charset stored as the CSV standard charset.
		fileEncoding.setSelectedItemKey(parameterStore.getValue(ParameterStd.CSV_STANDARD_CHARSET));
		Vector<String> names = new Vector<>();
		for (AbstractAttribute attribute : attributes) {
			names.add(attribute.getFieldName());
		}
		// The picker offers the attributes' field names in the order given and keeps its choice in
		// columnsEntry.
		columns = bind(new TwoListTransformerAsParameter(columnsEntry, parameterStore, names));
		currentAttributeList.append(getTranslation("TEXT_PLEASE_CHOOSE_COLUMNS"), columns);
		// Has to come last: the superclass deferred creationEnding so the charset choice and
		// picker become part of the finished dialog.
		creationEnding();
	}

	/** the names of the chosen columns, in the chosen order */
	public Vector<String> getSelectedColumns() {
		return columns.getChosenNames();
	}

	/** the charset name, "" for the system's standard */
	public String getFileEncoding() {
		return fileEncoding.getSelectedItemKey();
	}

	@Override
	protected boolean isInputAccepted() {
		// The column check runs first, so an empty choice is reported without running the file
		// checks or asking whether to replace a file.
		if (getSelectedColumns().isEmpty()) {
			setMessageToKeep(getTranslation("TEXT_PLEASE_CHOOSE_COLUMNS"));
			return false;
		}
		return super.isInputAccepted();
	}
}
