/*
 * Keeps dialog field values in a ParameterStore between uses. Each bound component goes into
 * paramComp through bind(), either directly when it implements ParamComponent or wrapped in a
 * small adapter for plain fields; loadValues and saveValues walk that list in binding order. The
 * adapters set the loaded value as the edit-begin value, so saveValue writes only what the user
 * changed. bind returns its argument, which lets one expression create, register and place a
 * component in the form.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.ParametersForPrinting;
import de.lorvatra.middle.ParameterStore;
import de.lorvatra.util.KeyValuePair;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.Vector;

/**
 * Parameter dialog whose fields keep their values between uses: the create methods with a
 * ParameterStore.Entry bind the field to it. The values are loaded when the form is complete
 * (creationEnding) and saved by act().
 */
public abstract class ParameterDialogWithStorage extends ParameterDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Store shared by every field bound here; the printer chooser writes to the store of its
	 * ParametersForPrinting instead.
	 */
	protected ParameterStore parameterStore;
	/** the bound fields; subclasses add their own bound components */
	protected Vector<ParamComponent> paramComp = new Vector<>();
	/**
	 * Null means no size is set here.
	 */
	private Dimension defaultSize;

	public ParameterDialogWithStorage(Frame ownerFrame, ParameterStore parameterStore) {
		super(ownerFrame);
		this.parameterStore = parameterStore;
	}

	@Override
	protected void creationEnding() {
		// Loading comes before the inherited ending, and components bound after creationEnding are
		// never loaded.
		loadValues();
		super.creationEnding();
		// Applied only without a stored layout; the dialog is then centered on its owner.
		if (defaultSize != null && !isLaidOut()) {
			setSize(defaultSize);
			setLocationRelativeTo(getOwner());
		}
	}

	/** the size the dialog gets unless a stored layout applies */
	public void setDefaultSize(Dimension defaultSize) {
		this.defaultSize = defaultSize;
	}

	/** saves the values; subclasses that override it call super.act() */
	protected void act() {
		// Runs only after OK with accepted input, so Cancel or rejected input leaves the store
		// untouched.
		saveValues();
	}

	protected void loadValues() {
		for (ParamComponent component : paramComp) {
			component.loadValue();
		}
	}

	protected void saveValues() {
		for (ParamComponent component : paramComp) {
			component.saveValue();
		}
	}

	<T extends ParamComponent> T bind(T component) {
		// Binding the same component twice makes it load and save twice.
		paramComp.add(component);
		return component;
	}

	/** a check box in the current row */
	public MustCheckBox createCheckBox(String text) {
		// Not bound, so its state is not stored.
		return form.append(currentAttributeList, null, new MustCheckBox(text));
	}

	public ParamCheckBox createCheckBox(String label, ParameterStore.Entry entry, String text) {
		return form.append(currentAttributeList, label, bind(new ParamCheckBox(text, parameterStore, entry)));
	}

	public ParamCheckBox createCheckBox(ParameterStore.Entry entry, String text) {
		return createCheckBox(null, entry, text);
	}

	public ParamTextField createTextField(String label, ParameterStore.Entry entry, int cols) {
		return form.append(currentAttributeList, label, bind(new ParamTextField(cols, parameterStore, entry)));
	}

	public ParamTextField createTextField(ParameterStore.Entry entry, int cols) {
		return createTextField(null, entry, cols);
	}

	public ParamIntField createIntField(String label, ParameterStore.Entry entry) {
		// Integer fields are 6 columns wide.
		return form.append(currentAttributeList, label, bind(new ParamIntField(6, parameterStore, entry)));
	}

	public ParamIntField createIntField(ParameterStore.Entry entry) {
		return createIntField(null, entry);
	}

	public ParamRadioButtonPanel createRadioButtons(String label, String[] keys, String[] texts,
			ParameterStore.Entry entry) {
		return form.append(currentAttributeList, label, bind(new ParamRadioButtonPanel(keys, texts, parameterStore, entry)));
	}

	public ParamRadioButtonPanel createRadioButtons(String[] keys, String[] texts, ParameterStore.Entry entry) {
		return createRadioButtons(null, keys, texts, entry);
	}

	public ParamChoice createChoice(String label, KeyValuePair[] pairs, ParameterStore.Entry entry) {
		return form.append(currentAttributeList, label, bind(new ParamChoice(pairs, parameterStore, entry)));
	}

	public MustTextArea createTextArea(String label, final ParameterStore.Entry entry) {
		final MustTextArea area = createTextArea(label);
		bind(new ParamComponent() {
			public void loadValue() {
				area.setTextAsEditBeginValue(parameterStore.getValue(entry));
			}

			public void saveValue() {
				// Same edit-begin rule as the Param fields: a text area the user did not touch is
				// not written back.
				if (area.isModified()) {
					parameterStore.setValue(entry, area.getText());
				}
			}
		});
		return area;
	}

	/** an amount in the current row; the entry keeps it in cents */
	public MustDecimalField createDecimalField(final ParameterStore.Entry entry) {
		final MustDecimalField field = form.append(currentAttributeList, null, new MustDecimalField());
		bind(new ParamComponent() {
			public void loadValue() {
				// Stored cents become the shown amount, e.g. 1250 shows as 12.5.
				field.setDoubleAsEditBeginValue(parameterStore.getValueAsInt(entry) / 100.0);
			}

			public void saveValue() {
				if (field.isModified()) {
					// Math.round is needed because 0.29 * 100 is 28.999999999999996 in double; a
					// plain cast would store 28, rounding stores 29. An edited but invalid entry
					// stores 0.
					parameterStore.setValue(entry, (int) Math.round(field.getDoubleValueOrZeroIfInvalid() * 100));
				}
			}
		});
		return field;
	}

	public FileSpecification createFileSpecification(String label, String path) {
		return addSpecification(label, new FileSpecification(ownerFrame, path));
	}

	public ParamFileSpecification createFileSpecification(String label, ParameterStore.Entry entry) {
		// bind inside addSpecification both registers and places the specification.
		return addSpecification(label, bind(new ParamFileSpecification(ownerFrame, parameterStore, entry)));
	}

	public FileSpecification2 createFileSpecification2(String label, String paths) {
		FileSpecification2 specification = addSpecification(label, new FileSpecification2(ownerFrame));
		// The paths are set once and not stored.
		specification.setFilePaths(paths);
		return specification;
	}

	/** the recently used files are kept in the entry */
	public FileSpecification2 createFileSpecification2(String label, final ParameterStore.Entry entry) {
		final FileSpecification2 specification = addSpecification(label, new FileSpecification2(ownerFrame));
		// These fields must be set before loadValues runs, since the adapter only forwards to the
		// specification's own loadValue and saveValue.
		specification.parameterStore = parameterStore;
		specification.entry = entry;
		bind(new ParamComponent() {
			public void loadValue() {
				specification.loadValue();
			}

			public void saveValue() {
				specification.saveValue();
			}
		});
		return specification;
	}

	public ParamDirectorySpecification createDirectorySpecification(String label, ParameterStore.Entry entry) {
		return addSpecification(label, bind(new ParamDirectorySpecification(ownerFrame, parameterStore, entry)));
	}

	public ParamDirectorySpecification2 createDirectorySpecification2(String label, ParameterStore.Entry entry) {
		return addSpecification(label, bind(new ParamDirectorySpecification2(ownerFrame, parameterStore, entry)));
	}

	public HalfDataComboBox createComboBox(String label, DataObject dataObject, String visibleColumn,
			ParameterStore.Entry entry) {
		return bindComboBox(createComboBox(label, dataObject, visibleColumn), entry);
	}

	public HalfDataComboBox createComboBox(String label, DataObject dataObject, String visibleColumn,
			String orderBy, String nameForNoChoice, ParameterStore.Entry entry) {
		return bindComboBox(createComboBox(label, dataObject, visibleColumn, orderBy, nameForNoChoice), entry);
	}

	/** the entry keeps the number of the chosen row, -1 for none */
	private HalfDataComboBox bindComboBox(final HalfDataComboBox comboBox, final ParameterStore.Entry entry) {
		bind(new ParamComponent() {
			public void loadValue() {
				// Loading selects the row numbered by the stored int, and resetting the edit-begin
				// value afterwards keeps that selection from counting as a change.
				comboBox.setSelectedIdentifier(new Identifier(parameterStore.getValueAsInt(entry)));
				comboBox.resetEditBeginValue();
			}

			public void saveValue() {
				if (comboBox.isModified()) {
					// When isSpecialChoice() is false -1 is stored, otherwise the chosen row's
					// number.
					parameterStore.setValue(entry,
							comboBox.isSpecialChoice() ? comboBox.getSelectedIdentifier().getIntIdentifier() : -1);
				}
			}
		});
		return comboBox;
	}

	public ParamPrinterChooser createPrinterChooser(String label, Class<?> job, ParametersForPrinting parametersForPrinting) {
		// The chooser writes to the store of parametersForPrinting, not to parameterStore, so
		// saving that store is left to the caller.
		return form.append(currentAttributeList, label, bind(new ParamPrinterChooser(job, parametersForPrinting)));
	}
}
