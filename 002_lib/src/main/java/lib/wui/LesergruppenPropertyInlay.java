/*
 * Edit form for one reader-group record, built in a single initialisation call that binds each
 * widget to a column of DoLeserGru. A first panel holds the name, sort position and the per-group
 * overrides for salutation, loan limit, loan period and reminder texts. A second panel holds the
 * media types that members of the group may not borrow.
 */
package lib.wui;

import de.lorvatra.wuic.DataMultChoice;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextComponent;
import de.lorvatra.wuic.DataTextField;

import lib.data.A;
import lib.data.DoLegrMedart;
import lib.data.DoLeserGru;
import lib.data.DoMedArt;

public class LesergruppenPropertyInlay extends DataPropertyAdministrationInlay {
	
	private DataTextField leserGruBz;

	public LesergruppenPropertyInlay(DataPropertyAdministrationInlay.Owner owner) {
		super(owner);
	}
	
	protected final void initCalledByDataPropertyAdministrationInlay() {
		setTitle( getAppResStr("Lesergruppen") ); //$NON-NLS-1$
		// Separate DoLeserGru instances are used for the edited record and for the duplicate
		// check, so the check does not move the cursor of the record being edited.
		setMainDataObject(new DoLeserGru());
		setDuplicateCheckDataObject(new DoLeserGru());
		
		newPanel(getAppResStr("Basisangaben")); //$NON-NLS-1$
		// The field is kept so it can be handed to setFrameUpdateTitleField at the end;
		// setRequired right after it marks this name as mandatory.
		leserGruBz = createTextField(getAppResStr("Bezeichnung"), "LeserGruBz"); //$NON-NLS-1$
		setRequired(true);
		createIntField(getTranslation("TEXT_POS"), A.SORTPOS);  //$NON-NLS-1$
		
		currentAttributeList.appendInfoLine(" "); //$NON-NLS-1$
		currentAttributeList.appendInfoLine( getAppResStr("Wenn_von_Angaben_in_Basis-Parametern_abweichend") + ":" );  //$NON-NLS-1$
		// Stored values and labels pair by index: an empty value means no choice, so the basic
		// parameters apply, while choosing the third label (first name with Hallo) stores "true"
		// and the fourth stores "Lieber".
		createRadioButtons( getAppResStr("Anrede"), "Anrede", //$NON-NLS-1$
				new String[]{"", "false", "true", "Lieber"}, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				new String[]{getTranslation("TEXT_NO_CHOICE_WITH_BRACKETS"), getAppResStr("Sehr_geehrteHerrFrauNachname"), getAppResStr("HalloVorname"), getAppResStr("LieberVorname")} );			 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		createIntField(getAppResStr("Ausleihemenge"), "AusleihMax");  //$NON-NLS-1$
		setToolTipText( getAppResStr("Max_Menge_TT") );		 //$NON-NLS-1$
		// The tooltip and unit text that follow belong to this field; an empty entry leaves the
		// media type's own loan period in force.
		createIntField(getAppResStr("Ausleihfrist"), "Frist");  //$NON-NLS-1$
		append(  getAppResStr("Kalendertage") + " (" + getTranslation("TEXT_OPTIONAL_ENTRY") + ")"  );  //$NON-NLS-1$
		setToolTipText( getAppResStr("außergewoehnliche_Ausleihfrist,_die_die_Frist_bei_der_Medienart_ueberschreibt") );	 //$NON-NLS-1$
		createTextArea(getAppResStr("Saeumnis-Einleitung"), "MahnTxBeg");  //$NON-NLS-1$
		createTextArea(getAppResStr("Saeumnis-Abschluss"), "MahnTxEnd");  //$NON-NLS-1$
		
		newPanel(getAppResStr("Nicht_ausleihbare_Medienarten")); //$NON-NLS-1$
		// Options come from DoMedArt and each ticked type is kept as a DoLegrMedart link record;
		// the MedArtBz column is shown under the heading Bezeichnung.
		DataMultChoice choice = createMultChoice(getAppResStr("Medienart"), new DoMedArt(), new DoLegrMedart(), new String[]{"MedArtBz"}, new String[]{"Bezeichnung"} ); //$NON-NLS-1$
		choice.setPreferedColumnSize(new int[] {20, 500});
		// The options are loaded once here with a null argument, before any record has been
		// selected.
		choice.reload(null);
		
		// The group name is the field the frame uses for its title.
		setFrameUpdateTitleField(new DataTextComponent[] {leserGruBz});
		
	}
	
}
