/*
 * Extends a column data list of titles with a label-printing button, a mandator check on
 * selection, a right-click menu and property editors chosen by medium type. The button's listener
 * either buffers labels globally or prints them at once. The popup menu offers items based on the
 * user's group id, the selection size and the duplicate groups. Each item carries an action
 * command that actionPerformed dispatches. currentMedartKb records the medium type of the selected
 * row, and getAssociatedPropertyAdministrationInlay turns it into one of seven lazily built
 * property inlays, which free and destroy release again.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectHolder;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.wuic.AbstractDataListFrame;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.AnySelectionChangedEvent;
import de.lorvatra.wuic.AnySelectionListener;
import de.lorvatra.wuic.ColumnDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustPopupMenu;
import de.lorvatra.wuic.ReplaceInColumnFrame;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import lib.actions.LabelPrintAction;
import lib.common.ExtendedSessionResources;
import lib.common.Global;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoKata;
import lib.data.DoKataDupl;
import lib.data.DoMedArt;
import lib.data.DoMedien;

public abstract class KataSearchListInlayStd extends ColumnDataListInlay {

/**
 * Shared scratch object that the button listener, the selection listener and the popup reuse; each
 * handler creates it on first use and then loads whichever title it needs, so its content reflects
 * the last load only.
 */
protected DoKata doKata2;
protected boolean katPendingIdentifier;

/**
 * Lazily built property inlays, one per editor kind, which several medium types may share; they
 * are cached until destroyAllPropertyInlays clears them.
 */
protected KataPropertyInlayBk kpiBk;
protected KataPropertyInlayNp kpiNp;
protected KataPropertyInlaySc kpiSc;
protected KataPropertyInlayGm kpiGm;
protected KataPropertyInlayEs kpiEs;
protected KataPropertyInlayVideo kpiVideo;
protected KataPropertyInlayOt kpiOt;

/**
 * Property frames opened only when the owner frame is a KataDataListFrame; in that mode the
 * matching kpi field holds the inlay taken from the frame.
 */
protected FrKataPrBk frKataPrBk;
protected FrKataPrNp frKataPrNp;
protected FrKataPrSc frKataPrSc;
protected FrKataPrGm frKataPrGm;
protected FrKataPrEs frKataPrEs;
protected FrKataPrVideo frKataPrVideo;
protected FrKataPrOt frKataPrOt;

/**
 * Short description of the medium type whose property inlay
 * getAssociatedPropertyAdministrationInlay returns; it is refreshed from the selected row before
 * property and copy actions.
 */
protected String currentMedartKb;

public KataSearchListInlayStd(AbstractDataListInlay.Owner parentWindowRequest) {
	super(parentWindowRequest);
}

protected void initCalledByColumnDataListArea() {
	// Defaults to the first medium type, so before any property or copy action the associated
	// inlay resolves to the Bk inlay.
	currentMedartKb = DoMedArt.StaticShortDescriptions[0]; 
}	

protected void createBREButton() {
	
	final MustButton etikButton =  createButton("AlignCenter24.gif", "E", sd.getAppResStr("Buchruecken-Etikett_drucken"));

	// Inserts the new button just before the last existing button; an empty panel gives -1, which
	// is clamped to 0.
	int insertPos = panelButtons.getComponentCount() - 1;
	if (insertPos < 0)
		insertPos = 0;

	panelButtons.add(etikButton, insertPos);
	etikButton.setSelectDependence(selectTable, true);

	etikButton.addActionListener(new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			generalActionBeginnung();
			
			if (doKata2 == null)
				doKata2 = new DoKata(GlobalInWui.getInstance());
			
			katPendingIdentifier = (getClass().equals(FrKatPending.class) && e.getSource().equals(buttonDelete));
			
			Identifier[] identifiers = getSelectedIdentifiers();
			int countSuccess = 0;
			int countFail = 0;
			// Buffered mode adds each label to the global label buffer; otherwise every label is
			// printed immediately.
			if (Parameter.getInstance().isBufferedLabelPrint()) {
				for (int i = 0; i < identifiers.length; i++) {
					doKata2.load(identifiers[i]);
					int amount = 1;
					// The label count per title follows LABEL_AMOUNT: "n" uses the count of newest
					// media, "a" the full media count, and any other value keeps 1. A count of 0
					// is raised to 1. Example: with "a" and three titles holding 2, 0 and 4 media,
					// addLabel runs 2+1+4 = 7 times.
					String amountChoice = Parameter.getInstance().getValue(Parameter.LABEL_AMOUNT);
					if ("n".equals(amountChoice))
						amount = doKata2.getCountNewestMedia();
					else if ("a".equals(amountChoice)) {
						amount = doKata2.getMediaCount();
					}
					if (amount == 0) {
						amount = 1;
					}
					for (int j = 0; j < amount; j++) {
						if (Global.getInstance().addLabel(doKata2)) {
							countSuccess++;
						} else {
							countFail++;
						}
					}
				}
				if (identifiers.length > 0) {
					String message = String.valueOf(countSuccess) + " " + sd.getAppResStr("Etiketten_gepuffert");
					if (countFail > 0) {
						message = String.valueOf(countFail) + " " + sd.getAppResStr("mal_fehlende_Signaturangabe") + " / " + message;
					}
					// The global buffer may already hold labels from earlier clicks, so a buffer
					// larger than this run's successes is reported as outstanding.
					if (countSuccess < Global.getInstance().labels.size()) {
						message += " / " + Global.getInstance().labels.size() + " " + sd.getAppResStr("Buchruecken-Etiketten_ausstehend");
					}
					setMessage(message);
				}
			} else {
				// Each identifier is repeated once per medium (at least once), so the print action
				// receives one entry per label; loading only the KatalogNi column is enough to
				// obtain the media count.
				Vector<Identifier> labelKatIds = new Vector<Identifier>();
				for (int i = 0; i < identifiers.length; i++) {
					doKata2.load(identifiers[i], "KatalogNi");
					int amount = doKata2.getMediaCount();
					if (amount == 0) {
						amount = 1;
					}
					for (int j = 0; j < amount; j++) {
						labelKatIds.add(identifiers[i]);
					}
				}
				if (labelKatIds.size() > 0) {
					new LabelPrintAction(doKata2, labelKatIds).run();
					setMessage(sd.getAppResStr("Etiketten_gedruckt."));
				}
			}
		}
	});

	// Registered only for users with a mandator limitation; -1 means the user has none.
	if (GlobalInWui.getInstance().getCurrentUser().getMandatorLimitation() != -1) {
		selectTable.addAnySelectionListener(new AnySelectionListener() {
	
			public void selectionChanged(AnySelectionChangedEvent e) {
	
				// Runs only while the properties button is enabled. The first selected title of
				// another mandator disables both editing and deleting, and the remaining titles
				// are not loaded.
				if (buttonProperties.isEnabled()) {
	
					if (doKata2 == null)
						doKata2 = new DoKata(GlobalInWui.getInstance());
	
					int limitedMandator = GlobalInWui.getInstance().getCurrentUser().getMandatorLimitation();
	
					// titles of other mandators must not be edited or deleted
					Identifier[] selectedIdentifiers = getSelectedIdentifiers();
					for (Identifier id : selectedIdentifiers) {
						doKata2.load(id);
						if (doKata2.getInt(A.MANDANT_NI) != limitedMandator) {
							buttonProperties.setEnabled(false);
							buttonDelete.setEnabled(false);
							break;
						}
					}
					return;
				}
			}
		});
	}
	
	selectTable.addMouseListener(new MouseAdapter() {
		
		@Override
		public void mousePressed(MouseEvent e) {
			if (SwingUtilities.isRightMouseButton(e)) {
				ExtendedSessionResources esr = GlobalInWui.getInstance();
				Logger.getInstance().debug(this.getClass(), "right click on " + selectTable.getSelectedIdentifier());
				MustPopupMenu popupMenu = new MustPopupMenu(KataSearchListInlayStd.this, selectTable);
				
				if (selectTable.getSelectedRowCount() >= 1) {
					popupMenu.addMenuItem(getImageIcon("hypertext16.png"), 
							sd.getAppResStr("Ausgeliehene_Exemplare") + "...", "itemsOnLoanAction");
				}
				if (selectTable.getSelectedRowCount() >= 1) {
					popupMenu.addMenuItem(getImageIcon("hypertext16.png"), 
							sd.getAppResStr("Zurueckzugebende_Medien") + "...", "returnListAction");
				}
				// Group ids are compared as strings, character by character, so "3" passes the "5"
				// bound and "6" does not.
				if (esr.getCurrentUser().getGroupId().compareTo("5") <= 0 &&
						selectTable.getSelectedRowCount() > 1) {
					popupMenu.addMenuItem(getImageIcon("Edit16.gif"), 
							sd.getAppResStr("Zusammenfuehrung") + "...", "mergeAction");
				}
				if (esr.getCurrentUser().getGroupId().compareTo("5") <= 0 &&
						getSelectedIdentifiers().length >= 2) {
					popupMenu.addMenuItem(getImageIcon("Edit16.gif"), 
							getAppResStr("Mehrfach-Nachtrag") + "...", "multChange");
				}
				if (esr.getCurrentUser().getGroupId().compareTo("1") <= 0) {
					popupMenu.addMenuItem(getImageIcon("Edit16.gif"), 
							sd.getFrameworkResourceString("TEXT_SEARCH_AND_REPLACE") + "...", "replaceAction");
				}
				
				if (esr.getCurrentUser().getGroupId().compareTo("5") <= 0
						&& selectTable.getSelectedRowCount() > 0) {
					// Each selected row is classified by whether it belongs to any duplicate
					// group. The duplicate lists of all rows are gathered into the first row's
					// vector so they can be checked for one common group.
					Boolean atLeastOneInDuplicate = false;
					Boolean allInDuplicate = true;
					
					if (doKata2 == null)
						doKata2 = new DoKata(esr);
					
					DoKataDupl.KataDuplVector entireDuplicates = null;
					for (int row : selectTable.getSelectedRows()) {

						DoKataDupl.KataDuplVector duplicates = doKata2.getDuplicateKatNis(selectTable.getIdentifier(row));
						if (duplicates.size() > 0) {
							atLeastOneInDuplicate = true;
						} else {
							allInDuplicate = false;
						}
						if (entireDuplicates == null) {
							entireDuplicates = duplicates;
						} else {
							entireDuplicates.addAll(duplicates);
						}
					}
					
					// entireDuplicates is non-null here because this block requires at least one
					// selected row. If all entries share one group or there are none, the remove,
					// add or create item is chosen: remove when every row is in a group, add when
					// only some are, and create when none are. Add and create also need two or
					// more rows.
					if (entireDuplicates.checkAllDuplTheSameOrNon()) {
						
						if (allInDuplicate) {
							popupMenu.addMenuItem(getImageIcon("Edit16.gif"), 
									sd.getAppResStr("Aus_Duplikatsgruppe_entfernen") + "...", "duplRemoveAction");
						} else {
							if (selectTable.getSelectedRowCount() > 1) {
								if (atLeastOneInDuplicate) {
									popupMenu.addMenuItem(getImageIcon("Edit16.gif"), 
											sd.getAppResStr("Zu_Duplikatsgruppe_hinzufuegen") + "...", "duplAddAction");
								} else {
									popupMenu.addMenuItem(getImageIcon("Edit16.gif"), 
											sd.getAppResStr("Duplikatsgruppe_bilden") + "...", "duplCreateAction");
								}
							}
						}
					} else {
						// The status label may not exist outside an AbstractDataListFrame, so it
						// is built before the message is set.
						if (!(getFrame() instanceof AbstractDataListFrame)) {
							buildStatusLabel();
						}
						statusLabel.setStatus(sd.getAppResStr("Die_Titel_befinden_sich_in_unterschiedlichen_Duplikatsgruppen!"));
					}
				}
							
				// The menu opens only if at least one item was added, placed 20 pixels right of
				// and 10 pixels above the click point in screen coordinates.
				if (popupMenu.getComponentCount() > 0) {
					Point absPos = GlobalInWui.getInstance().getAbsoluteLocationOf(selectTable);
					popupMenu.setLocation(
							new Point((int) (absPos.getX() + e.getPoint().getX() + 20), (int) (absPos.getY() + e.getPoint().getY() - 10)));
					popupMenu.setVisible(true);
				}				
			}
		}
		
	});

}

/**
 * Supplies a factory that builds a DoKata on the given connection and registers it, for holders
 * that create data objects on demand.
 */
protected DataObjectHolder.Creator getDoKataCreator() {
	return new DataObjectHolder.Creator() {

		protected DataObject create(Connection connection) {
			return register(new DoKata(connection));
		}
	};
}

@Override
protected void propertyButtonAction() {
	// currentMedartKb must be updated before the superclass handler runs, so that
	// getAssociatedPropertyAdministrationInlay resolves the inlay for the selected row's medium
	// type rather than the previous one.
	currentMedartKb = getSelectedMedart();
	
	super.propertyButtonAction();
}

@Override
protected void copyButtonAction() {
	currentMedartKb = getSelectedMedart();
	
	super.copyButtonAction();
}

/**
 * The medium column shows either an icon, whose description carries the short code, or the code as
 * a String. A null cell yields null, and any other type fails the String cast with a
 * ClassCastException.
 */
protected String getSelectedMedart() {
	Object medart = selectTableModel.getValueAsShownAt(selectTable.getSelectedRow(), getMedartColumn());
	String result = null;;
	if (medart instanceof ImageIcon) {
		ImageIcon icon = (ImageIcon) medart; 
		result = icon.getDescription();
	} else {
		result = (String) medart;
	}
	return result;
}

/**
 * Subclasses whose medium type sits in another column override this index.
 */
protected int getMedartColumn() {
	return 0;
}

@Override
public DataPropertyAdministrationInlay getAssociatedPropertyAdministrationInlay() {
	return getPropertyAdministrationInlay(currentMedartKb);
}

/**
 * Maps the medium type's position in DoMedArt.StaticShortDescriptions to an editor: 0 and 6 to Bk,
 * 1 and 10 to Np, 2, 3, 7 and 8 to Sc, 4 to Gm, 5 to Es, and 9, 11 and 12 to Video. Every
 * unmatched code falls back to Ot. Each branch also stores the result in the inherited
 * associatedPropertyAdministrationInlay. A null code returns null and leaves that field unchanged.
 */
protected DataPropertyAdministrationInlay getPropertyAdministrationInlay(String medartKb) {

	if (medartKb == null)
		return null;
	
	if (DoMedArt.StaticShortDescriptions[0].equals(medartKb)) {
		
		return associatedPropertyAdministrationInlay = getInlayBk();
		
	} else if (medartKb.equals(DoMedArt.StaticShortDescriptions[1])) {
		
		return associatedPropertyAdministrationInlay = getInlayNp();
		
	} else if (medartKb.equals(DoMedArt.StaticShortDescriptions[2])) {
		
		return associatedPropertyAdministrationInlay = getInlaySc();
		
	} else if (medartKb.equals(DoMedArt.StaticShortDescriptions[3])) {
		
		return associatedPropertyAdministrationInlay = getInlaySc();
		
	} else if (medartKb.equals(DoMedArt.StaticShortDescriptions[4])) {
		
		return associatedPropertyAdministrationInlay = getInlayGm();
		
	} else if (medartKb.equals(DoMedArt.StaticShortDescriptions[5])) {
		
		return associatedPropertyAdministrationInlay = getInlayEs();

	} else if (medartKb.equals(DoMedArt.StaticShortDescriptions[6])) {
		
		return associatedPropertyAdministrationInlay = getInlayBk();

	} else if (medartKb.equals(DoMedArt.StaticShortDescriptions[7])) {
		
		return associatedPropertyAdministrationInlay = getInlaySc();
		
	} else if (medartKb.equals(DoMedArt.StaticShortDescriptions[8])) {
		
		return associatedPropertyAdministrationInlay = getInlaySc();
		
	} else if (medartKb.equals(DoMedArt.StaticShortDescriptions[9])) {
		
		return associatedPropertyAdministrationInlay = getInlayVideo();
		
	} else if (medartKb.equals(DoMedArt.StaticShortDescriptions[10])) {
		
		return associatedPropertyAdministrationInlay = getInlayNp();

	} else if (medartKb.equals(DoMedArt.StaticShortDescriptions[11])) {
		
		return associatedPropertyAdministrationInlay = getInlayVideo();

	} else if (medartKb.equals(DoMedArt.StaticShortDescriptions[12])) {
		
		return associatedPropertyAdministrationInlay = getInlayVideo();
	}
	
	return associatedPropertyAdministrationInlay = getInlayOt();
}

/**
 * Built once per cache cycle. Inside a KataDataListFrame the shared main Bk frame is fetched,
 * opened, and its inlay is reused; elsewhere an inlay is embedded with this list as its owner. The
 * other getInlay methods follow the same pattern.
 */
protected KataPropertyInlayBk getInlayBk() {
	if (kpiBk == null) {

		if (owner.getFrame() instanceof KataDataListFrame) {

			frKataPrBk = FrKataPrBk.getOrCreateMainInstance(getFrame());
			frKataPrBk.open();
			kpiBk = (KataPropertyInlayBk) frKataPrBk.getDataPropertyAdministrationInlay();

		} else {
			kpiBk = new KataPropertyInlayBk(this);
		}
	}
	
	return kpiBk; 
}

protected KataPropertyInlayEs getInlayEs() {
	if (kpiEs == null) {

		if (owner.getFrame() instanceof KataDataListFrame) {

			frKataPrEs = FrKataPrEs.getOrCreateMainInstance(getFrame());
			frKataPrEs.open();
			kpiEs = (KataPropertyInlayEs) frKataPrEs.getDataPropertyAdministrationInlay();

		} else {
			kpiEs = new KataPropertyInlayEs(this);
		}
	}
	
	return kpiEs; 
}

protected KataPropertyInlayGm getInlayGm() {
	if (kpiGm == null) {

		if (owner.getFrame() instanceof KataDataListFrame) {

			frKataPrGm = FrKataPrGm.getOrCreateMainInstance(getFrame());
			frKataPrGm.open();
			kpiGm = (KataPropertyInlayGm) frKataPrGm.getDataPropertyAdministrationInlay();

		} else {
			kpiGm = new KataPropertyInlayGm(this);
		}
	}
	
	return kpiGm; 
}

protected KataPropertyInlayNp getInlayNp() {
	if (kpiNp == null) {

		if (owner.getFrame() instanceof KataDataListFrame) {

			frKataPrNp = FrKataPrNp.getOrCreateMainInstance(getFrame());
			frKataPrNp.open();
			kpiNp = (KataPropertyInlayNp) frKataPrNp.getDataPropertyAdministrationInlay();

		} else {
			kpiNp = new KataPropertyInlayNp(this);
		}
	}
	
	return kpiNp; 
}

protected KataPropertyInlayOt getInlayOt() {
	if (kpiOt == null) {

		if (owner.getFrame() instanceof KataDataListFrame) {

			frKataPrOt = FrKataPrOt.getOrCreateMainInstance(getFrame());
			frKataPrOt.open();
			kpiOt = (KataPropertyInlayOt) frKataPrOt.getDataPropertyAdministrationInlay();

		} else {
			kpiOt = new KataPropertyInlayOt(this);
		}
	}
	
	return kpiOt; 
}

protected KataPropertyInlaySc getInlaySc() {
	if (kpiSc == null) {

		if (owner.getFrame() instanceof KataDataListFrame) {

			frKataPrSc = FrKataPrSc.getOrCreateMainInstance(getFrame());
			frKataPrSc.open();
			kpiSc = (KataPropertyInlaySc) frKataPrSc.getDataPropertyAdministrationInlay();

		} else {
			kpiSc = new KataPropertyInlaySc(this);
		}
	}
	
	return kpiSc; 
}

protected KataPropertyInlayVideo getInlayVideo() {
	if (kpiVideo == null) {

		if (owner.getFrame() instanceof KataDataListFrame) {

			frKataPrVideo = FrKataPrVideo.getOrCreateMainInstance(getFrame());
			frKataPrVideo.open();
			kpiVideo = (KataPropertyInlayVideo) frKataPrVideo.getDataPropertyAdministrationInlay();

		} else {
			kpiVideo = new KataPropertyInlayVideo(this);
		}
	}
	
	return kpiVideo; 
}

protected boolean isNewItemCreationAllowed() {
	// Any group id that sorts at or below "5W" may create items, which includes "5" itself and
	// "5W".
	if (GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5W") <= 0)
		return true;
	
	return false;
}

protected boolean isModificationAllowed() {
	if (GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5") <= 0 &&
			! GlobalInWui.getInstance().getCurrentUser().getGroupId().equals("5W"))
		return true;
	
	return false;
}

/**
 * Dispatches the action commands that the popup menu assigns; the strings must match those passed
 * to addMenuItem. Unknown commands go to the superclass.
 */
public void actionPerformed(ActionEvent e) {

	if ("mergeAction".equals(e.getActionCommand())) {

		generalActionBeginnung();
		
		// Merging runs only after the user confirms the explanatory dialog; generalActionEnding
		// runs whether or not the user confirms.
		if(StandardDialog.generalConfirme(getFrame(), new String[] {
				getAppResStr("Zusammenfuehrung_EZ1"),
				getAppResStr("Zusammenfuehrung_EZ2"),
				getAppResStr("Zusammenfuehrung_EZ3"),
				getAppResStr("Zusammenfuehrung_EZ4"),
				"",
				getAppResStr("Wollen_Sie_fortfahren")})) {
			Global.getInstance().getDataManager().mergeMedia(getSelectedIdentifiers(),
					GlobalInWui.getInstance());
		}
		
		generalActionEnding();

	} else if ("multChange".equals(e.getActionCommand())) {

		generalActionBeginnung();
		
		new DlKatalogNachtrag(getFrame()).present(getSelectedIdentifiers());
		
	} else if ("replaceAction".equals(e.getActionCommand())) {
		
		generalActionBeginnung();
		
		ReplaceInColumnFrame replaceFrame =
			new ReplaceInColumnFrame(register(new DoKata()),
					new String[] {"Autor", "Titel", "ISBN"},
					new DataObject[] {register(new DoMedien())}, null,
					"interne Nummer");
		
		// With several rows selected, the replacement is limited to those titles through OR-joined
		// KatalogNi terms (for example ids 12 and 15 give two terms). A single selection falls
		// back to the list's current search condition.
		Identifier[] sel = getSelectedIdentifiers();
		if (sel.length > 1) {
			WhereCondition wc = new WhereCondition(getListDataObject());
			for (int i = 0; i < sel.length; i++) {
				wc.appendOr("KatalogNi", sel[i].getIntIdentifier());
			}
			replaceFrame.setWhereConditionBasis(wc.toString());
		} else {
			replaceFrame.setWhereConditionBasis(getElaboratedWhereCondition());
		}
		replaceFrame.setSelectedColumn("Titel");
		replaceFrame.setVisible(true);
		
		generalActionEnding();
	
	} else if ("itemsOnLoanAction".equals(e.getActionCommand())) {

		generalActionBeginnung();
		
		new FrSbKataLoanList(getFrame(), getSelectedIdentifiers()).setVisible(true);
		
		generalActionEnding();
		
	} else if ("returnListAction".equals(e.getActionCommand())) {

		generalActionBeginnung();
		
		new FrSbReturnList2(getFrame(), getSelectedIdentifiers()).setVisible(true);
		
		generalActionEnding();
		
	} else if ("duplRemoveAction".equals(e.getActionCommand())) {

		generalActionBeginnung();
		
		if(StandardDialog.generalConfirme(getFrame(), new String[] {
				getAppResStr("Aus_Duplikatsgruppe_entfernen"),
				"",
				getAppResStr("Wollen_Sie_fortfahren")})) {
			Global.getInstance().getDataManager().removeDuplicateEntries(
					getSelectedIdentifiers(), GlobalInWui.getInstance());
		}
		
		generalActionEnding();

	} else if ("duplAddAction".equals(e.getActionCommand())) {

		generalActionBeginnung();
		
		if(StandardDialog.generalConfirme(getFrame(), new String[] {
				getAppResStr("Zu_Duplikatsgruppe_hinzufuegen"),
				"",
				getAppResStr("Wollen_Sie_fortfahren")})) {
			Global.getInstance().getDataManager().addDuplicateEntries(getSelectedIdentifiers(),
					GlobalInWui.getInstance());
		}
		
		generalActionEnding();

	} else if ("duplCreateAction".equals(e.getActionCommand())) {

		generalActionBeginnung();
		
		if(StandardDialog.generalConfirme(getFrame(), new String[] {
				getAppResStr("Duplikatsgruppe_bilden"),
				"",
				getAppResStr("Wollen_Sie_fortfahren")})) {
			Global.getInstance().getDataManager().createDuplicateEntries(getSelectedIdentifiers(),
					GlobalInWui.getInstance());
		}
		
		generalActionEnding();
		
	} else {

		super.actionPerformed(e);
	}
}

@Override
protected void free() {
	// Property inlays and frames are released before the superclass frees the list.
	destroyAllPropertyInlays();
	super.free();
}

@Override
public void destroy() {
	destroyAllPropertyInlays();
	
	super.destroy();
}

/**
 * Releases resources along the same branch that getInlay used to create them. Frame-based editors
 * are closed, destroyed and their references cleared; embedded inlays are destroyed and their
 * fields nulled so the next getInlay call builds new ones.
 */
private void destroyAllPropertyInlays() {
	if (presentationInstance != null) {
		presentationInstance.closeInstance();
	}
	if (owner.getFrame() instanceof KataDataListFrame) {
		closeDestroy(frKataPrBk);
		frKataPrBk = null;
		closeDestroy(frKataPrNp);
		frKataPrNp = null;
		closeDestroy(frKataPrSc);
		frKataPrSc = null;
		closeDestroy(frKataPrEs);
		frKataPrEs = null;
		closeDestroy(frKataPrGm);
		frKataPrGm = null;
		closeDestroy(frKataPrVideo);
		frKataPrVideo = null;
		closeDestroy(frKataPrOt);
		frKataPrOt = null;
		
	} else {
		
		destroy(kpiBk);
		kpiBk = null;
		destroy(kpiNp);
		kpiNp = null;
		destroy(kpiSc);
		kpiSc = null;
		destroy(kpiGm);
		kpiGm = null;
		destroy(kpiEs);
		kpiEs = null;
		destroy(kpiVideo);
		kpiVideo = null;
		destroy(kpiOt);
		kpiOt = null;
	}
}

/**
 * Ignores null, so editors that were never opened can be passed without checks; the instance is
 * closed before it is destroyed.
 */
protected void closeDestroy(DataPropertyAdministration dpai) {
	if (dpai != null) {
		dpai.closeInstance();
		dpai.destroy();
	}
}

protected void destroy(KataPropertyInlay kpi) {
	if (kpi != null)
		kpi.destroy();
}

}
