/*
 * Dialog that collects options for a delivery-table list: variant, location, lending group, course
 * selection, next-year preview, archive exclusion, sort order and gender separation. The
 * constructor builds the controls in display order and finishes with creationEnding. Changing the
 * location narrows the lending-group combo through refreshAuslGrupp. act copies the current
 * selections into a DeliveryTableListESOV and starts it in the background. When it finishes, the
 * output file is opened in the browser and the owner frame, if it is a MessageReceiver, is told
 * the list is done.
 */
package lib.wui;

import de.lorvatra.dataobj.DataChangedEvent;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.util.Browser;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.ParamCheckBox;
import de.lorvatra.wuic.ParamRadioButtonPanel;
import de.lorvatra.wuic.ParameterDialogWithStorage;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import lib.common.DeliveryTableListESOV;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoAuslGru;
import lib.data.DoKurse;
import lib.data.DoStandort;

public final class FrSbDeliveryTableESOV extends ParameterDialogWithStorage {
	
	private ParamRadioButtonPanel variant;
	protected HalfDataComboBox standort;
	protected HalfDataComboBox auslGru;
	private KursSelectionPanel kurse;
	private ParamCheckBox preview;
	private ParamCheckBox withoutArchive;
	private ParamRadioButtonPanel sort;
	private ParamCheckBox genderSeparation;
	
	/**
	 * @wbp.parser.constructor
	 */
	public FrSbDeliveryTableESOV(Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance());
		this.setImageIcon("hypertext16.png");
		this.setTitle(getAppResStr("Lernmittel-Klassenuebersicht"));
		this.newPanel();
		// Keys "D" and "A" pair by position with the two labels. The selected key goes to
		// setVariant and is written back to DELIVERY_VARIANT at the end of act.
		this.variant = this.createRadioButtons(getAppResStr("Variante"),
				new String[] { "D", "A" }, 
				new String[] { getAppResStr("nur_auszuhaendigende"), getAppResStr("alle_ausgeliehene") },
				Parameter.DELIVERY_VARIANT);
		// Every variant change re-runs controlDependencies, and loadValues runs it as well, so
		// rules placed there apply both after loading and after user edits.
		this.variant.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controlDependencies();
			}
		});
		this.standort = this.createComboBox(getAppResStr("Standort"), new DoStandort(), "StOrtBz");
		// The lending-group list depends on the location, so each location change refilters it.
		this.standort.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				refreshAuslGrupp();
			}
		});
		this.auslGru = this.createComboBox(R.getString("Ausleihgruppe"), new DoAuslGru(), "AuslGruBz");
		// The course panel is not built by a create helper, so it is appended to the attribute
		// list by hand under a combined year/course label.
		this.kurse = new KursSelectionPanel(ownerFrame, new DoKurse(), "toptext....", false);
		this.currentAttributeList.append(getAppResStr("Jahrgang") + "/" + getAppResStr("Kurse"), this.kurse);
		this.preview = this.createCheckBox(getAppResStr("Vorschau"), Parameter.PREVIEW_NEXT_SCHOOL_YEAR, getAppResStr("Ausgabe_fuer_naechstes_Schuljahr"));
		this.withoutArchive = this.createCheckBox(getAppResStr("Archiv"), Parameter.EXCLUDE_ARCHIVE_GROUPS, getAppResStr("ArchivAusleihgruppen_ausschliessen"));
			
		this.sort = this.createRadioButtons(getAppResStr("Sortierung"),
				new String[] { "N", "V" }, 
				new String[] { getAppResStr("Nachname"), getAppResStr("Vorname") },
				Parameter.LOANER_BARCODE_LIST_SORT);
		this.genderSeparation = this.createCheckBox(getAppResStr("Geschlecht"), Parameter.LOANER_BARCODE_SEPARATE_GENDER, getAppResStr("separat_listen"));
		// Called only after every control exists, so the dialog is finished with its full set of
		// controls.
		this.creationEnding();
	}
	
	protected void loadValues() {
		// Stored values are loaded first, so controlDependencies sees the restored settings rather
		// than defaults.
		super.loadValues();
		this.controlDependencies();
	}
	
	private void controlDependencies() {
	}
	
	protected boolean isInputAccepted() {
		// other checks you might insert here
		return true;
	}
	
	protected void act() {
		super.act();
		final DeliveryTableListESOV deliveryTableList = new DeliveryTableListESOV(GlobalInWui.getInstance());
		// Location and lending group are set on the list only when isSpecialChoice is true.
		// Otherwise the setters are not called and the list keeps its own default for them.
		if (this.standort.isSpecialChoice()) {
			deliveryTableList.setStOrtNi(this.standort.getSelectedIdentifier().getIntIdentifier());
		}
		if (this.auslGru.isSpecialChoice()) {
			deliveryTableList.setAuslGruNi(this.auslGru.getSelectedIdentifier().getIntIdentifier());
		}
		deliveryTableList.setVariant(this.variant.getSelectedKey());
		deliveryTableList.setSortVariant(this.sort.getSelectedKey());
		deliveryTableList.setGenderSeparation(this.genderSeparation.isSelected());
		deliveryTableList.set(this.kurse.getKursChoices());
		deliveryTableList.setPreview(this.preview.isSelected());
		deliveryTableList.setWithoutArchive(this.withoutArchive.isSelected());
		// The listener is registered before start so the completion event cannot be missed.
		// invokeLater moves the owner-frame message onto the AWT event dispatch thread.
		deliveryTableList.addThreadDoneListener(new ThreadDoneListener() {
			public void threadDone(ThreadDoneEvent e) {
				Browser.visitURL("file://" + deliveryTableList.getOutputPath());
				if (ownerFrame instanceof MessageReceiver) {
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							((MessageReceiver) ownerFrame).receive(
									getAppResStr("Listenerstellung_abgeschlossen"));
						}
					});
				}
			}
		});
		deliveryTableList.start();
		// This message is sent right after the background list has started, not after it has
		// finished.
		if (ownerFrame instanceof MessageReceiver) {
			((MessageReceiver) ownerFrame).receive(
					this.getAppResStr("Listenerstellung_gestartet"));
		}
		// The variant is stored explicitly here in addition to the dialog's own parameter storage
		// done in super.act.
		Parameter.getInstance().set(Parameter.DELIVERY_VARIANT, this.variant.getSelectedKey());
	}
	
	/**
	 * With a special location choice, the filter becomes "StOrtNi = <id>" (for id 7, "StOrtNi =
	 * 7"). Otherwise an empty condition removes the filter.
	 */
	private void refreshAuslGrupp() {
		if (this.standort.isSpecialChoice()) {
			this.auslGru.setFilterCondition("StOrtNi = " + this.standort.getSelectedIdentifier().getIntIdentifier());
		} else {
			this.auslGru.setFilterCondition("");
		}
		// A synthetic data-change event makes the combo reload under the new filter condition.
		this.auslGru.dataChangePerformed(new DataChangedEvent(
				"AuslGrupp", 
				32, 
				128,
				this.getClass(), 
				null));
		// Runs after the reload so the recorded begin value matches the refilled combo.
		this.auslGru.resetEditBeginValue();
	}	
	
} // FrSbDeliveryTableESOV
