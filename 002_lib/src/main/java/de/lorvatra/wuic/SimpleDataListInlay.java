/*
 * Backs the list part of AbstractDataListInlay with an IdentifiedList, in which each record
 * becomes one text line paired with its Identifier. createListArea builds the list and binds the
 * Properties, Copy and Delete buttons to it. The parent then fills it one record at a time through
 * addCurrentRow and empties it through removeAllOfTheList, both of which hand the model change to
 * EQP. The selection queries read straight from the list, so row indices follow the order in which
 * records were added.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.Identifier;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.ListSelectionModel;

/**
 * A list inlay that shows one line (getRowString()) per record.
 */
public abstract class SimpleDataListInlay extends AbstractDataListInlay {

	private static final long serialVersionUID = 1L;

	protected IdentifiedList centerList;

	/** for the choices of the search form: headed by "<all>", which means no filter */
	protected HalfDataComboBox.Variant cbVariant;

	public SimpleDataListInlay(AbstractDataListInlay.Owner owner) {
		super(owner);
	}

	/** builds the search form */
	protected abstract void initCalledBySimpleDataListDetailArea();

	/** the line of the current row of the list DataObject */
	protected abstract String getRowString();

	@Override
	void createListArea() {
		// assigned here, not by an initializer, since the init hook runs within the constructor
		cbVariant = new HalfDataComboBox.Variant() {
			protected String getNameForNoChoice() {
				return getTranslation("TEXT_ALL_WITH_BRACKETS");
			}

			protected boolean containsNoSpecification() {
				return true;
			}
		};
		centerList = new IdentifiedList();
		centerList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		listScrollPane.setViewportView(centerList);
		centerList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click acts like the Properties button, but only while that button is
				// visible and enabled, so it cannot open what the button itself would not.
				if (e.getClickCount() == 2 && buttonProperties.isVisible() && buttonProperties.isEnabled()) {
					buttonProperties.doClick();
				}
			}
		});
		buttonProperties.setSelectDependence(centerList, false);
		buttonCopy.setSelectDependence(centerList, false);
		buttonDelete.setSelectDependence(centerList, true);
	}

	@Override
	void initCalledByListArea() {
		initCalledBySimpleDataListDetailArea();
	}

	@Override
	void addCurrentRow() {
		// The row text and the Identifier are read here, from the list DataObject's current row,
		// and captured as finals, so the Runnable carries fixed values instead of reading the
		// DataObject when EQP runs it.
		final String row = getRowString();
		final Identifier identifier = getListDataObject().getIdentifier();
		EQP.run(new Runnable() {
			public void run() {
				centerList.getIdModel().addElement(row, identifier);
			}
		});
	}

	@Override
	public void removeAllOfTheList() {
		// Clearing goes through EQP in the same way as adding does.
		EQP.run(new Runnable() {
			public void run() {
				centerList.getIdModel().removeAllElements();
			}
		});
	}

	@Override
	public Identifier[] getSelectedIdentifiers() {
		return centerList.getSelectedIdentifiers();
	}

	@Override
	public void clearSelection() {
		centerList.clearSelection();
	}

	@Override
	int[] getSelectedRows() {
		return centerList.getSelectedIndices();
	}

	/**
	 * Returns the displayed lines of the selected rows in list order, or an empty array when
	 * nothing is selected.
	 */
	public String[] getSelectedItems() {
		List<String> items = centerList.getSelectedValuesList();
		return items.toArray(new String[items.size()]);
	}

	@Override
	public String getItem(int index) {
		// The index counts rows in the order in which addCurrentRow added them.
		return centerList.getIdModel().getElementAt(index);
	}

	@Override
	protected void requestListingFocus() {
		centerList.requestFocusInWindow();
	}
}
