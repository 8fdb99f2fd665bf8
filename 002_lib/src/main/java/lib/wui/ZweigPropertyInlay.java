/*
 * Edits one branch record. The init hook binds a main DoZweig and a duplicate-check DoZweig,
 * builds one panel with code, description and sort-position fields, and sets the titles.
 * dialogPrepared later picks the field that gets the focus.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextComponent;
import de.lorvatra.wuic.DataTextField;

import lib.data.A;
import lib.data.DoZweig;

public class ZweigPropertyInlay extends DataPropertyAdministrationInlay {

	private DataTextField zweigId;
	private DataTextField zweigBz;

	public ZweigPropertyInlay(DataPropertyAdministrationInlay.Owner owner) {
		super(owner);
	}

	protected final void initCalledByDataPropertyAdministrationInlay() {
		setTitle(getAppResStr("Zweig"));

		setMainDataObject(new DoZweig());
		// The duplicate check gets its own DoZweig instance, separate from the main data object.
		setDuplicateCheckDataObject(new DoZweig());

		newPanel();
		zweigId = createTextField(getAppResStr("Kuerzel"), A.ZWEIGID.getFieldName());
		// The description is bound by the literal column name ZweigBz, with width 40. The code
		// field is bound by the attribute's field name instead.
		zweigBz = createTextField(getAppResStr("Bezeichnung"), "ZweigBz", 40);

		createIntField(getTranslation("TEXT_POS"), A.SORTPOS.getFieldName());
		// The tooltip is set right after the position field is created.
		setToolTipText(getTranslation("TEXT_POS_TT"));

		setFrameTitleNew(getAppResStr("Zweig") + ": " + getTranslation("TEXT_NEW_ENTRY"));
		// A frame's update title is taken from the description field. The code field serves as the
		// record's unique string identifier.
		setFrameUpdateTitleField(new DataTextComponent[] {zweigBz});
		setUniqueStringIdentifyDataComponent(zweigId);
	}

	@Override
	public void dialogPrepared() {
		// Mode 2 moves focus to the description, otherwise to the code field.
		if (getAdministrationMode() == 2) {
			zweigBz.requestFocusInWindow();
		} else {
			zweigId.requestFocusInWindow();
		}
	}

}
