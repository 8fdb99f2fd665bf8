/*
 * Collects the settings for the class overview of learning materials and starts building it in the
 * background. The settings are the variant (D or A), the loan group, the course selection and the
 * preview flag. act copies them into a DeliveryTableList, registers a listener and starts the
 * list. When the list is finished, the listener opens the output file in the browser and posts a
 * completion message to the owner frame. The variant is also written back to Parameter.
 */
package lib.wui;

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

import lib.common.DeliveryTableList;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoAuslGru;
import lib.data.DoKurse;

/**
 * Festlegen, ob die Tabelle nur diejenigen Lernmittel enthaelt, die in diesem
 * Schuljahr auszugeben sind, oder moeglichst alle ausgeliehenen.
 */
public final class FrSbDeliveryTable extends ParameterDialogWithStorage {
	private ParamRadioButtonPanel variant;
	
	protected HalfDataComboBox auslGru;

	private KursSelectionPanel kurse;

	private ParamCheckBox preview;

	public FrSbDeliveryTable(Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance());

		setImageIcon("hypertext16.png");
		setTitle(getAppResStr("Lernmittel-Klassenuebersicht"));
		
		newPanel();

		// The keys D and A stand for only the materials to hand out and for all loaned materials.
		// The choice is stored under DELIVERY_VARIANT.
		variant = createRadioButtons(getAppResStr("Variante"), 
				new String[] { "D",
						"A" },
				new String[] { getAppResStr("nur_auszuhaendigende"),
						getAppResStr("alle_ausgeliehene") 
				},
				Parameter.DELIVERY_VARIANT);
		variant.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controlDependencies();
			}
		});
		
		auslGru = createComboBox(R.getString("Ausleihgruppe"), new DoAuslGru(),"AuslGruBz");

		// The selected courses are read in act through getKursChoices.
		kurse = new KursSelectionPanel(ownerFrame,new DoKurse(), "toptext....", false);
		currentAttributeList.append(getAppResStr("Jahrgang")+"/"+getAppResStr("Kurse"), kurse);
	
		preview = createCheckBox(getAppResStr("Vorschau"), 
				Parameter.PREVIEW_NEXT_SCHOOL_YEAR,
				getAppResStr("Ausgabe_fuer_naechstes_Schuljahr"));
		
		creationEnding();
	}

	@Override
	protected void loadValues() {
		super.loadValues();
		controlDependencies();
	}

	private void controlDependencies() {
	}

	/**
	 * Every combination of inputs is accepted, so act always runs.
	 */
	@Override
	protected boolean isInputAccepted() {
		return true;
	}

	@Override
	protected void act() {
		// The superclass act runs first, before the list is set up and started.
		super.act();
		
		DeliveryTableList deliveryTableList = new DeliveryTableList(GlobalInWui.getInstance());

		// The loan group's internal number is passed on as returned by the combo.
		deliveryTableList.setAuslGruNi(auslGru.getSelectedIdentifier().getIntIdentifier());
		deliveryTableList.setVariant(variant.getSelectedKey());
		
		deliveryTableList.set(kurse.getKursChoices());
		deliveryTableList.setPreview(preview.isSelected());
		deliveryTableList.addThreadDoneListener(new ThreadDoneListener() {
			public void threadDone(ThreadDoneEvent e) {
				Browser.visitURL("file://"
					+deliveryTableList.getOutputPath());
				if (ownerFrame instanceof MessageReceiver) {
					// deliver the message on the event dispatch thread
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							((MessageReceiver) ownerFrame).receive(
								getAppResStr("Listenerstellung_abgeschlossen"));
						}
					});
				}
			}

		});
		// The "started" message is sent right after start, without waiting for the thread.
		deliveryTableList.start();
		if (ownerFrame instanceof MessageReceiver) {
			((MessageReceiver) ownerFrame).receive(
				getAppResStr("Listenerstellung_gestartet"));
		}
		// Writes the chosen variant back to Parameter.
		Parameter.getInstance().set(Parameter.DELIVERY_VARIANT, variant.getSelectedKey());
	}
}
