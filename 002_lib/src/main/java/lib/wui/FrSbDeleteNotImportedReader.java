/*
 * Shows the readers that a reader import left unmatched, narrowed by a delete option and a reader
 * group, and deletes the ticked ones. fillList asks leserImport to recompute the unmatched set
 * only when the option changed. It then loads each candidate and keeps those in the chosen group.
 * act deletes every ticked row by its reader identifier.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.wuic.AttributeList;

import java.awt.BorderLayout;
import java.awt.Frame;

import lib.common.LeserImport;
import lib.common.Parameter;
import lib.data.DoLeserGru;

public class FrSbDeleteNotImportedReader extends NotImportedReaderDialog {

	public FrSbDeleteNotImportedReader(Frame ownerFrame,
			LeserImport leserImport) {
		super(ownerFrame, leserImport);

		setTitle(getAppResStr("Nicht_importierte_Leser_loeschen"));

		currentAttributeList.appendInfoLine(getAppResStr("Es_gibt_Leser_im_Bestand,_die_nicht_abgeglichen_wurden."));
		currentAttributeList.appendInfoLine(getAppResStr("Schraenken_Sie_diese_ggf._ein_und_entscheiden,_ob_sie_geloescht_werden_sollen."));
		currentAttributeList.appendInfoLine(" ");

		deleteOption = 
				createRadioButtons(getAppResStr("Loesch-Angebot"), 
						new String[] {
							"A",
							"I",
							"K" 
						}, 
						new String[] {
								getAppResStr("alle_Leser_nicht_in_Datei"),
								getAppResStr("nur_frueher_importierte"),
								getAppResStr("keines")
						}, Parameter.IMPORT_LOESCH_ANGEBOT);		
		
		leserGru = createComboBox(
			getAppResStr("Lesergruppe"), new DoLeserGru(),
			"LeserGruBz", Parameter.DELETE_GROUP_ONLY_AFTER_READER_IMPORT);
		
		currentAttributeList.appendInfoLine(getAppResStr(
			"Sollen_diese_Leser,_die_keine_Ausleihen_haben,_entfernt_werden?"));

		buttonOk.setPreferredWidth(-1);
		buttonOk.setText(getTranslation("TEXT_BUTTON_DELETE"));
		panelButtons.add(buttonCancel);

		panelBottom.setLayout(new BorderLayout());
		AttributeList listBottom = new AttributeList();
		panelBottom.add(listBottom, BorderLayout.NORTH);
		panelBottom.add(panelButtons, BorderLayout.CENTER);
		panelBottom.add(statusLabel, BorderLayout.SOUTH);
		createSelectDeselectButtons();

		creationEnding();
	}
	@Override
	protected String getApplyDescription(){
		return getTranslation("TEXT_REMOVE");
	}
	@Override
	protected void fillList() {
		setCursor(waitCursor);
		
		// The unmatched set is recomputed only when the option differs from the one last used.
		// Otherwise the previous result from leserImport is reused.
		if (!deleteOption.getSelectedKey().equals(leserImport.getLastOption())) {
			leserImport.determineNotMatched(deleteOption.getSelectedKey());
		}
		tableModel.removeAll();
		// 0 keeps readers of every group. Only when isSpecialChoice is true is the selected
		// group's number compared with each reader's LeserGruNi.
		int leserGruNi = 0;
		if (leserGru.isSpecialChoice()) {
			leserGruNi = leserGru.getSelectedIdentifier().getIntIdentifier();
		}
		for (Identifier identifier : leserImport.getToDeleteIds()) {
			// Loads only the four columns needed for the filter and for the row.
			doLeser.load(identifier, "Nachname, Vorname, AuslGruNi, LeserGruNi");
			if (leserGruNi == 0 || leserGruNi == doLeser.getInt("LeserGruNi")){				
				// Unlike the media dialog, every candidate starts ticked.
				Object[] colObj = new Object[] {
						Boolean.TRUE,
						doLeser.getText("Nachname"),
						doLeser.getText("Vorname"),
						doAuslGru.getAuslGruBz(doLeser)
					};
				tableModel.addIndexedRow(colObj, doLeser.getIdentifier());
			}
		}
		setMessageToKeep(getAppResStr("Gesamt") + ": "
				+ tableModel.getRowCount(), "acceptRM");
		setCursor(defaultCursor);
	}
	@Override
	protected void act() {
		int counter = 0;
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			// Only ticked rows are deleted. counter also feeds the status message.
			if (isToApplyRow(i)) {
				counter++;
				doLeser.delete(tableModel.getIdentifier(i));
			}
		}
		setMessageToKeep(counter + " " + getAppResStr("Leser_geloescht"));
		Logger.getInstance().debug(getClass(), counter + " reader deleted");
		super.act();
	}

}
