package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataChangeListener;
import de.lorvatra.dataobj.DataChangedEvent;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;

import java.awt.Dimension;
import java.util.Objects;

/**
 * Combo box filled with the rows of a table (select visible columns [where filter] order by ..),
 * optionally headed by an entry for "no choice" (e.g. "&lt;all&gt;") and some special entries. It
 * is not bound to a column; DataComboBox is.
 */
@SuppressWarnings("serial")
public class HalfDataComboBox extends MustComboBox implements DataChangeListener {

	/**
	 * Decides whether and with which text the "no choice" entry heads the list.
	 */
	public static abstract class Variant {
		protected abstract boolean containsNoSpecification();

		protected abstract String getNameForNoChoice();
	}

	/** an entry; id is null for the "no choice" and the special entries */
	private static class Item {
		final String text;
		final Identifier id;

		Item(String text, Identifier id) {
			this.text = text;
			this.id = id;
		}

		public String toString() {
			return text;
		}
	}

	/** what getSelectedIdentifier() returns when no row is chosen */
	static final Identifier NOTHING = new Identifier(new Object[] { null });

	protected final DataObject sourceDataObject;
	private final String[] visibleColumns;
	private final String orderBy;
	private final String nameForNoChoice;
	private String[] specialChoices = new String[0];
	private String filterCondition;
	private String fillCondition;
	private Object editBeginKey;

	public HalfDataComboBox(DataObject sourceDataObject, String visibleColumns) {
		this(sourceDataObject, visibleColumns, visibleColumns, FormSupport.getTranslation("TEXT_ALL_WITH_BRACKETS"), -1);
	}

	public HalfDataComboBox(DataObject sourceDataObject, String visibleColumns, String orderBy, Variant variant) {
		this(sourceDataObject, visibleColumns, orderBy,
				variant.containsNoSpecification() ? variant.getNameForNoChoice() : null, -1);
	}

	/**
	 * @param nameForNoChoice text of the leading "no choice" entry, null for none
	 * @param width preferred width in pixels, 0 or less for the natural width
	 */
	public HalfDataComboBox(DataObject sourceDataObject, String visibleColumns, String orderBy, String nameForNoChoice,
			int width) {
		this(sourceDataObject, visibleColumns, orderBy, nameForNoChoice, width, true, true);
	}

	/**
	 * @param fillNow false leaves the list empty until fill(..) is called
	 * @param followDataChanges refill when rows of the source table are changed
	 */
	public HalfDataComboBox(DataObject sourceDataObject, String visibleColumns, String orderBy, String nameForNoChoice,
			int width, boolean fillNow, boolean followDataChanges) {
		this.sourceDataObject = sourceDataObject;
		this.visibleColumns = visibleColumns.split("\\s*,\\s*");
		this.orderBy = orderBy;
		this.nameForNoChoice = nameForNoChoice;
		if (followDataChanges) {
			sourceDataObject.addDataChangeListener(this);
		}
		if (fillNow) {
			refill();
		} else {
			addHeadEntries();
		}
		if (width > 0) {
			setPreferredSize(new Dimension(width, getPreferredSize().height));
		}
		resetEditBeginValue();
	}

	private void addHeadEntries() {
		if (nameForNoChoice != null) {
			addItem(new Item(nameForNoChoice, null));
		}
		for (String special : specialChoices) {
			addItem(new Item(special, null));
		}
	}

	/**
	 * Fills the list again, with condition (an SQL where clause without "where", null for none)
	 * in addition to the filter condition; the chosen row stays chosen if it is still there.
	 */
	public void fill(String condition) {
		fillCondition = condition;
		refill();
	}

	protected void refill() {
		Object selectedKey = keyOf(getSelected());
		removeAllItems();
		addHeadEntries();
		String where = combine(filterCondition, fillCondition);
		synchronized (sourceDataObject) {
			if (sourceDataObject.select("*", where, orderBy)) {
				while (sourceDataObject.nextRow()) {
					StringBuilder text = new StringBuilder();
					for (String column : visibleColumns) {
						String value = sourceDataObject.getText(column).trim();
						if (value.length() > 0) {
							text.append(text.length() > 0 ? " " : "").append(value);
						}
					}
					addItem(new Item(text.toString(), sourceDataObject.getIdentifier()));
				}
			}
			sourceDataObject.closeQuery();
		}
		selectByKey(selectedKey);
	}

	private static String combine(String a, String b) {
		if (a == null || a.trim().length() == 0) {
			return b == null || b.trim().length() == 0 ? null : b;
		}
		if (b == null || b.trim().length() == 0) {
			return a;
		}
		return "(" + a + ") and (" + b + ")";
	}

	/**
	 * Only rows meeting condition (an SQL where clause without "where") are offered.
	 */
	public void setFilterCondition(String condition) {
		filterCondition = condition;
		refill();
	}

	/**
	 * Only rows whose boolean column has value are offered (false includes rows without value).
	 */
	public void setFilterCondition(String column, boolean value) {
		String condition = column + " = " + sourceDataObject.getSqlCompareString(value);
		setFilterCondition(value ? condition : "(" + condition + " or " + column + " is null)");
	}

	/**
	 * Entries put after the "no choice" entry and before the rows; they stand for no row.
	 */
	public void setSpecialChoices(String[] specialChoices) {
		this.specialChoices = specialChoices;
		refill();
	}

	private Item getSelected() {
		Object selected = dataModel.getSelectedItem();
		return selected instanceof Item ? (Item) selected : null;
	}

	/**
	 * The text of the chosen entry.
	 */
	public Object getSelectedItem() {
		Item item = getSelected();
		return item == null ? null : item.text;
	}

	/**
	 * The key of the chosen row; an Identifier that represents nothing if no row is chosen.
	 */
	public Identifier getSelectedIdentifier() {
		Item item = getSelected();
		return item == null || item.id == null ? NOTHING : item.id;
	}

	/**
	 * Chooses the row of identifier, or the first entry if there is no such row.
	 */
	public void setSelectedIdentifier(Identifier identifier) {
		selectByKey(identifier);
	}

	private static Object keyOf(Item item) {
		return item == null ? null : item.id != null ? item.id : item.text;
	}

	private void selectByKey(Object key) {
		for (int i = 0; i < getItemCount(); i++) {
			if (key != null && key.equals(keyOf((Item) getItemAt(i)))) {
				setSelectedIndex(i);
				return;
			}
		}
		setSelectedIndex(getItemCount() > 0 ? 0 : -1);
	}

	/**
	 * True if a row of the table is chosen (not the "no choice" or a special entry).
	 */
	public boolean isSpecialChoice() {
		Item item = getSelected();
		return item != null && item.id != null;
	}

	public void setNoSpecialChoice() {
		setSelectedIndex(getItemCount() > 0 ? 0 : -1);
	}

	/**
	 * The text of the chosen entry, "" for the "no choice" entry.
	 */
	public String getSelectedItemWithoutNameForNoChoice() {
		Item item = getSelected();
		if (item == null || (nameForNoChoice != null && getSelectedIndex() == 0)) {
			return "";
		}
		return item.text;
	}

	public boolean isModified() {
		return !Objects.equals(keyOf(getSelected()), editBeginKey);
	}

	/**
	 * The current choice becomes the value that isModified() compares with.
	 */
	public void resetEditBeginValue() {
		editBeginKey = keyOf(getSelected());
	}

	/**
	 * Refills the list when rows of the source table were changed (on the event dispatch thread).
	 */
	public void dataChangePerformed(DataChangedEvent e) {
		if (e.getEntityName() == null || e.getEntityName().equalsIgnoreCase(sourceDataObject.getTableName())) {
			EQP.run(() -> {
				boolean modified = isModified();
				refill();
				if (!modified) {
					resetEditBeginValue();
				}
			});
		}
	}

	/**
	 * Stops following data changes and releases the source data object.
	 */
	public void free() {
		sourceDataObject.removeDataChangeListener(this);
		sourceDataObject.free();
	}
}
