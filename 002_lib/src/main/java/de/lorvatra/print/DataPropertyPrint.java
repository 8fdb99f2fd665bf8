package de.lorvatra.print;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.util.Callback;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints the properties of one record as a list of labels and values under a title. A subclass
 * sets the main data object and creates the rows in its constructor; print(Identifier) prints a
 * record with the print dialog. Rows with an empty value are left out.
 */
public abstract class DataPropertyPrint extends SimplePrinting {

	private static final Font FONT = new Font("SansSerif", Font.PLAIN, 10);
	private static final Font LABEL_FONT = FONT.deriveFont(Font.BOLD);
	private static final Font TITLE_FONT = new Font("SansSerif", Font.BOLD, 14);
	private static final int[] PROPORTION = { 1, 3 };

	private DataObject mainDataObject;
	/** the rows in order; null stands for a space */
	private final List<PrintableCallback> rows = new ArrayList<>();
	private RowLayout layout;

	protected void setMainDataObject(DataObject mainDataObject) {
		this.mainDataObject = mainDataObject;
	}

	/**
	 * The title of the printed record (the main data object is loaded).
	 */
	protected abstract String getTitle();

	/**
	 * A row with the text of the main data object's field.
	 */
	protected PrintableCallback createTextPresenter(String label, String field) {
		PrintableCallback presenter = createCallbackPresenter(label, null);
		presenter.setCallback(() -> presenter.setText(mainDataObject.getText(field)));
		return presenter;
	}

	/**
	 * A row with the number of the main data object's field; 0 is left out.
	 */
	protected PrintableCallback createIntPresenter(String label, String field) {
		PrintableCallback presenter = createCallbackPresenter(label, null);
		presenter.setCallback(() -> presenter.setText(mainDataObject.getIntAsStringZeroSuppressed(field)));
		return presenter;
	}

	/**
	 * A row whose callback sets the value.
	 */
	protected PrintableCallback createCallbackPresenter(String label, Callback callback) {
		PrintableCallback presenter = new PrintableCallback(label);
		presenter.setCallback(callback);
		rows.add(presenter);
		return presenter;
	}

	/**
	 * A row with the text field of the record of refDo whose key is in the main data object's
	 * field.
	 */
	protected PrintableCallback createReference(String label, String field, DataObject refDo, String refTextField) {
		PrintableCallback presenter = createCallbackPresenter(label, null);
		presenter.setCallback(() -> {
			Object key = mainDataObject.getObject(field);
			boolean found;
			if (key instanceof Number) {
				found = ((Number) key).intValue() != 0 && refDo.load(((Number) key).intValue());
			} else {
				found = key != null && key.toString().length() > 0 && refDo.load(key.toString());
			}
			presenter.setText(found ? refDo.getText(refTextField) : "");
		});
		return presenter;
	}

	/**
	 * An empty line between the rows before and after.
	 */
	protected void addSpaceSeparator() {
		rows.add(null);
	}

	/**
	 * Loads the record and prints it; the print dialog offers the printer.
	 */
	public void print(Identifier identifier) {
		if (!mainDataObject.load(identifier)) {
			Logger.getInstance().error(getClass(), "record " + identifier + " not found, nothing printed");
			return;
		}
		for (PrintableCallback row : rows) {
			if (row != null) {
				row.refresh();
			}
		}
		layout = null;
		setPrinterDialog(Printers.PRINT_DIALOG);
		print(getTitle());
	}

	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
		if (layout == null) {
			layout = createLayout(pageFormat);
		}
		if (pageIndex >= layout.getPageCount()) {
			return NO_SUCH_PAGE;
		}
		layout.draw((Graphics2D) g, pageIndex);
		return PAGE_EXISTS;
	}

	private RowLayout createLayout(PageFormat pageFormat) {
		RowLayout rowLayout = new RowLayout(pageFormat);
		rowLayout.addRow(new String[] { getTitle() }, null, null, TITLE_FONT, true);
		rowLayout.addSpace(0.5, FONT);
		for (PrintableCallback row : rows) {
			if (row == null) {
				rowLayout.addSpace(1, FONT);
			} else if (row.getText().trim().length() == 0) {
				continue;
			} else if (row.isExtendedWidth()) {
				rowLayout.addRow(new String[] { row.getLabel() + ":" }, null, null, LABEL_FONT, false);
				rowLayout.addRow(new String[] { row.getText() }, null, null, FONT, false);
			} else {
				rowLayout.addRow(new String[] { row.getLabel() + ":", row.getText() }, PROPORTION, null, FONT, false);
			}
		}
		return rowLayout;
	}

}
