/*
 * Builds the reader search screen, a filterable list of reader records with buttons and context
 * actions that act on the selected readers. The init method lays out the search fields, buttons
 * and popup entries once. Each list fill then calls getWhereCondition to turn the field contents
 * into a query condition, and calls getRowString once per fetched reader to build its label. Both
 * methods share doLeserForListing, which createListDataObjects supplies, and the fields listIndex,
 * lastLeser, lastStrasse and lastAusleihe. The two inner export classes write CSV-style files on a
 * GenericInterruptibleThread, and Restwertliste shares the outer doAusl instance with the list
 * code.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataObjectHolder;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionStd;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ExportStd;
import de.lorvatra.middle.ExportStdNew;
import de.lorvatra.middle.MustThread;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.util.KeyValuePair;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.PriceFormat;
import de.lorvatra.util.SearchItem;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.BatchThreadControllerFrame;
import de.lorvatra.wuic.ChoiceManagerByDataObject;
import de.lorvatra.wuic.DataPresentation;
import de.lorvatra.wuic.ExportStartDialogWithColumnChoosing;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MainStd;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustPopupMenu;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.Presentation;
import de.lorvatra.wuic.RadioButtonPanel;
import de.lorvatra.wuic.ReplaceInColumnFrame;
import de.lorvatra.wuic.SimpleDataListInlay;
import de.lorvatra.wuic.StandardDialog;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.util.Vector;

import javax.swing.SwingUtilities;

import lib.actions.AccountPrintAction;
import lib.actions.IdCardPrintAction;
import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;
import lib.common.IdCardPrint;
import lib.common.Parameter;
import lib.common.ReaderBookPrinting;
import lib.common.SessionUtil;
import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoBilingual;
import lib.data.DoFrmdSpra;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoLeserGru;
import lib.data.DoMedien;
import lib.data.DoReligion;
import lib.data.DoSperrung;
import lib.data.InvoiceUtil;

/**
 * Search inlay over DoLeser rows; inherits the list, select buttons and default action handling
 * from SimpleDataListInlay and adds reader-specific filters, exports and actions.
 */
public class LeserSearchListInlay extends SimpleDataListInlay {
	/**
	 * Data object that the current list query runs on; replaced on every createListDataObjects
	 * call and read row by row in getRowString.
	 */
	private DoLeser doLeserForListing;
	private DoFrmdSpra doFrmdSpra;
	private MustTextField tfNachname, tfVorname, tfInstitut, tfAusweisId;
	
	/**
	 * These combo boxes are created only when Global.isProfessional() holds, except leserGruBox
	 * and auslGru, so getWhereCondition null-checks the rest before using them.
	 */
	private HalfDataComboBox leserGruBox, auslGru, bilingualitaet, religion;
	private HalfDataComboBox fremdSpr1, fremdSpr2, fremdSpr3, fremdSpr4;
	private RadioButtonPanel sperrung, sepa;
	private DataPresentation statInfo;
	/**
	 * Decides whether getRowString appends the loan group name to each row label.
	 */
	private boolean showAuslgru;
	private DoAusl doAusl;
    private DoAuslGru doAuslGru;
	/**
	 * Row counter for the current list fill: getWhereCondition sets it to -1 and getRowString
	 * increments it first, so the first row sees 0.
	 */
	private int listIndex;
	/**
	 * Label, street and loan-count suffix of the previous row, kept so getRowString can rewrite
	 * that row when the next one has the same label.
	 */
	private String lastLeser, lastStrasse, lastAusleihe;

	public LeserSearchListInlay(AbstractDataListInlay.Owner owner) {
		super(owner);
	}


	/**
	 * Lays out the search panels, the extra per-selection buttons and the popup and right-click
	 * handling; the component fields it sets are read later by getWhereCondition and the
	 * listeners.
	 */
	protected void initCalledBySimpleDataListDetailArea() {
		setHelpContext("Readadm");
		doFrmdSpra = new DoFrmdSpra();
		// The list is not filled on opening, so no query runs until the user searches.
		setAutoInitialListFill(false);
		showAuslgru = Global.isSchoolLibraryOrLearnigAidStuffToOffer();

		newPanel(getAppResStr("Namen"));

		tfAusweisId = createTextField(getAppResStr("Ausweis-Nr"), 15);
		tfNachname = createTextField(
				getAppResStr("Nachname"),
				20);
		// Attaches a choice manager that draws suggestions from the reader table's Nachname
		// column; Vorname and Institut get the same treatment below.
		new ChoiceManagerByDataObject(tfNachname, getDoLeserCreator(), "Nachname");
		
		tfVorname = createTextField(
				getAppResStr("Vorname"),
				20);
		new ChoiceManagerByDataObject(tfVorname, getDoLeserCreator(), "Vorname");
		tfInstitut = createTextField(
				getAppResStr("Institution"),
				20);
		new ChoiceManagerByDataObject(tfInstitut, getDoLeserCreator(), "Institut");
		createTextFieldForGlobalSearch(getAppResStr("Global"), 20);

		newPanel(getAppResStr("Gruppen"));
		leserGruBox = createComboBox(getAppResStr("Lesergruppe"), new DoLeserGru(), "LeserGruBz", cbVariant);
		auslGru = createComboBox(getAppResStr("Ausleihgruppe"), new DoAuslGru(), "AuslGruBz", cbVariant);
		// Bilingual, religion and the four foreign language boxes exist only in this branch, so
		// they stay null in other editions.
		if (Global.isProfessional()) {
			DoBilingual doBilingual = new DoBilingual();
			// The bilingual box is added only when the Bilingual table holds at least one row.
			if (doBilingual.hasGotAnyRecord()) {
				bilingualitaet= createComboBox(sd.getAppResStr("Bilingualitaet"), doBilingual,
						"BilingBz");
			}
			religion = createComboBox(getAppResStr("Religion"), new DoReligion(), "ReligionBz", cbVariant);

			fremdSpr1 = createComboBox(getAppResStr("Fremdspr."), doFrmdSpra, "FrmdSpraBz", cbVariant);
			// Each language box is limited to languages marked valid for its slot, GueltSpra1 for
			// the first box up to GueltSpra4 for the fourth, compared against the value from
			// getSqlCompareString(true).
			fremdSpr1.setFilterCondition("GueltSpra1 = " + doFrmdSpra.getSqlCompareString(true));
			fremdSpr2 = createComboBox(new DoFrmdSpra(), "FrmdSpraBz", cbVariant);
			fremdSpr2.setFilterCondition("GueltSpra2 = " + doFrmdSpra.getSqlCompareString(true));
			fremdSpr3 = createComboBox(new DoFrmdSpra(), "FrmdSpraBz", cbVariant);
			fremdSpr3.setFilterCondition("GueltSpra3 = " + doFrmdSpra.getSqlCompareString(true));
			fremdSpr4 = createComboBox(new DoFrmdSpra(), "FrmdSpraBz", cbVariant);
			fremdSpr4.setFilterCondition("GueltSpra4 = " + doFrmdSpra.getSqlCompareString(true));
		}
		// Keys used by getWhereCondition: A applies no blocking filter, S selects blocked readers
		// and N selects readers that are not blocked.
		sperrung = createRadioButtons(getAppResStr("Sperrung"), new KeyValuePair[] {
			new KeyValuePairAlpha("A", getAppResStr("alle")),
			new KeyValuePairAlpha("S", getAppResStr("gesperrt")),
			new KeyValuePairAlpha("N", getAppResStr("nicht_gesperrt") )
		});

		// Free search over the listed reader columns; entries with a third string argument search
		// a related table through the given subquery prefix, for example the Kurs value goes into
		// a LeserKurse subquery that returns LeserNi values.
		newDynamicSearchPanel(getAppResStr("Dynamische_Recherche"), 4, new SearchItem[] {
			new SearchItem(getAppResStr("Ausweis-Nummer"), "AusweisId"),
			new SearchItem(getAppResStr("Institution"), "Institut"),
			new SearchItem(getAppResStr("Zusatzzeile_1"), "AdrZusatz1"),
			new SearchItem(getAppResStr("Zusatzzeile_2"), "AdrZusatz2"),
			new SearchItem(getAppResStr("Nachname"), "Nachname"),
			new SearchItem(getAppResStr("Vorname"), "Vorname"),
			new SearchItem(getAppResStr("Strasse"), "Strasse"),
			new SearchItem(getAppResStr("LandId"), "LandId"),
			new SearchItem(getAppResStr("PLZ"), "PLZ"),
			new SearchItem(getAppResStr("Ort"), "Ort"),
			new SearchItem(getAppResStr("Geburtsdatum"), "Geboren", 8),
			new SearchItem(getAppResStr("Geburtsjahr"), A.GEBURTSJAHR, 1),
			new SearchItem(getAppResStr("e-mail_privat"), "emailPriv"),
			new SearchItem(getAppResStr("Privat_Fon"), "FonPrivat"),
			new SearchItem(getAppResStr("e-mail_geschaeftlich"), "emailGesch"),
			new SearchItem(getAppResStr("Geschaeftlich_Fon"), "FonGesch"),
			new SearchItem(getAppResStr("Fax"), "FaxPrivat"),
			new SearchItem(getAppResStr("Mobiltelefon"), "HandyNr"),
			new SearchItem("URL", "URL"),
			new SearchItem(getAppResStr("letzte_Ausleihe"), A.DAT_AUSL_LTZ, 8),
			new SearchItem(getAppResStr("Ausleihberechtigt_bis"), "AusleihBis", 8),
			new SearchItem(getAppResStr("Jahrgang"), A.JAHRGANG),
			new SearchItem(getAppResStr("Zweig"),
					"ZweigBz", "ZweigId in (select ZweigId from Zweig where "),
			new SearchItem(getAppResStr("Bilingualitaet"),
					"BilingBz", "BilingId in (select BilingId from Bilingual where "),
			new SearchItem(getAppResStr("Kurs"),
					"KursKb", "LeserNi in (select LeserNi from LeserKurse where ")
		});
		// The SEPA filter exists only with the invoice module or the cloud setup; otherwise sepa
		// stays null and getWhereCondition skips it.
		if (Global.isInvoiceModuleOrCloud()) {
            newPanel(getAppResStr("SEPA"));
            sepa = createRadioButtons(getAppResStr("SEPA"), new KeyValuePair[] {
                    new KeyValuePairAlpha("A", getAppResStr("alle")),
                    new KeyValuePairAlpha("E", getAppResStr("erteilt")),
                    new KeyValuePairAlpha("N", getAppResStr("nicht_erteilt")),
                    new KeyValuePairAlpha("F", getAppResStr("fehlend"))
            });
		}
		
		// The extra buttons go to positions 3, 4, 5 and 6 in this order, so each lands right after
		// the one added before it; when the panel holds too few components, the button is appended
		// instead.
		MustButton buttonHistory = MustButton.create("History24.gif", "Hst");
		buttonHistory.setToolTipText(getAppResStr("Aktivitaet"));
		if (panelButtons.getComponentCount() >= 3) {
			panelButtons.add(buttonHistory, 3);
		}
		else {
			panelButtons.add(buttonHistory);
		}
		// The button only becomes usable when something is selected in centerList, following the
		// select dependence.
		buttonHistory.setSelectDependence(centerList, true);
		buttonHistory.setEnabled(false);
		// The history presentation is created lazily on first use, then reused to show the
		// activity of all selected readers.
		buttonHistory.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
           		generalActionBeginnung();
           		if (statInfo == null) {
           			statInfo = (DataPresentation)Presentation.getOrCreateMainInstance(FrLeserHist.class);
           		}
           		statInfo.present(getSelectedIdentifierVector());
           	}
        });


		// Account printing runs an AccountPrintAction for each selected reader in turn.
		MustButton buttonAccountPrint = MustButton.create("Print24.gif", "Pri");
		buttonAccountPrint.setToolTipText(getAppResStr("Konto-Druck"));
		if (panelButtons.getComponentCount() >= 4) {
			panelButtons.add(buttonAccountPrint, 4);
		}
		else {
			panelButtons.add(buttonAccountPrint);
		}
		buttonAccountPrint.setSelectDependence(centerList, true);
		buttonAccountPrint.setEnabled(false);
		buttonAccountPrint.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
           		generalActionBeginnung();
           		Identifier[] identifiers = getSelectedIdentifiers();
        	    for (int i=0; i<identifiers.length; i++) {
            	    new AccountPrintAction(identifiers[i].getIntIdentifier(), LeserSearchListInlay.this).run();
            	    // Clears the global counter of loans not yet printed after each account print.
            	    Global.getInstance().lastLeserLoanNotPrinted = 0;
        	    }
           		setMessage(getAppResStr("Kontodruck_veranlasst"));
           	}
        });

		// Prints ID cards for all selected readers in one action and shows a kept message such as
		// "3 <text>", followed by the printer name in brackets when a printer name is configured
		// for IdCardPrint.
		MustButton buttonIdCard = new MustButton("ID");
		buttonIdCard.setToolTipText(getAppResStr("Ausweise_drucken"));
		if (panelButtons.getComponentCount() >= 5) {
			panelButtons.add(buttonIdCard, 5);
		}
		else {
			panelButtons.add(buttonIdCard);
		}
		buttonIdCard.setSelectDependence(centerList, true);
		buttonIdCard.setEnabled(false);
		buttonIdCard.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
           		generalActionBeginnung();
           		Vector<Identifier> ids = getSelectedIdentifierVector();
           		new IdCardPrintAction(ids, getFrame()).run();
           		String printerName = Global.getInstance().getParametersForPrintingUser().getPrinterName(IdCardPrint.class);
           		String message = ids.size() + " " + getAppResStr("Ausweise_gedruckt");
           		if (printerName != null && printerName.length() > 0) {
           			message = message + " (" + printerName + ")"; 
           		}
           		setMessageToKeep(message);
           		generalActionEnding();
           	}
        });
        
		// Opens one reader notice dialog and presents every selected reader through it, one after
		// another.
		MustButton buttonHint = MustButton.create("TipOfTheDay24.gif", "Inf");
        buttonHint.setToolTipText(getAppResStr("Leser-Mitteilung"));
        if (panelButtons.getComponentCount() >= 6) {
			panelButtons.add(buttonHint, 6);
		}
		else {
			panelButtons.add(buttonHint);
		}
        buttonHint.setSelectDependence(centerList, true);
        buttonHint.setEnabled(false);
        // Unlike the other handlers, this one does not call generalActionEnding.
        buttonHint.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
           		generalActionBeginnung();
           		DlLeserMitteilung dlg = new DlLeserMitteilung(getFrame());
                Identifier[] identifiers = getSelectedIdentifiers();
        	    for (int i=0; i<identifiers.length; i++) {
            	    dlg.present(identifiers[i]);
        	    }
       		}
        });

		// Writes a residual value list of lent media for every reader matching the current search,
		// not only for the selected ones.
		MustButton rwlButton = new MustButton(getAppResStr("Rwl"));
		rwlButton.setToolTipText(getAppResStr("Restwertliste_der_ausgeliehenen_Buecher"));
		panelSelectButtons.add(rwlButton);
       	rwlButton.addActionListener(new ActionListener(){
   			public void actionPerformed(ActionEvent ae) {
   				generalActionBeginnung();
   				closeRefreshIfNecessary();
                // The output file has a fixed name, Restwert.csv, in the user data directory, so
                // each run overwrites the previous file.
                final String outputFileName = Global.getPerpustakaanUserDataDir() + File.separatorChar + "Restwert.csv";
                GenericInterruptibleThread thread = new GenericInterruptibleThread(
						GlobalInWui.getInstance(),
                        getAppResStr("Restwertliste_der_ausgeliehenen_Buecher") );
                // The export takes the full current search condition and reports its progress to
                // the thread's controller frame.
                final Restwertliste restwertliste = new Restwertliste(thread, outputFileName);
                restwertliste.setStatusInfoPresenter(thread.getThreadControllerFrame()); 
                // getElaboratedWhereCondition is read here on the event thread, before the export
                // thread starts.
                restwertliste.setWhereCondition(getElaboratedWhereCondition());
                
                Runnable runnable = new Runnable() {
                    public void run() {
                    	try {
							restwertliste.processExport();
						}
						catch (IOException e) {
							Logger.getInstance().error(this.getClass(), e);
							StandardDialog.presentText(getFrame(),
									new String[] { e.getMessage() });
						}
                    }
                };
                // Once the thread finishes, a further thread tries to open the file; if opening
                // succeeds the main frame goes behind the opened window, otherwise a dialog shows
                // the file path.
                thread.addThreadDoneListener(new ThreadDoneListener() {
                    public void threadDone(ThreadDoneEvent e) {
                    	new MustThread(new Runnable() {
                    		public void run() {
                    			// openFile is given the file name and the value 1000L; only its
                    			// boolean result is used here.
                    			if (GlobalInWui.getInstance().openFile(outputFileName, 1000L)) {
                    				if (MainStd.getMainFrame() != null) {
                    					MainStd.getMainFrame().toBack();
                    				}
                    			}
                    			else {
                    				StandardDialog.presentText(getFrame(), new String[] {
                    						"Exportdatei erstellt. Siehe", outputFileName });
                    			}
                    		}
                    	}).start();
                    }
                });
                thread.start(runnable);
           	}
   		});

		// Exports the complete search result with user-chosen columns; the dialog stores the
		// chosen columns and file name under the two Parameter keys passed to it.
		MustButton expButton = new MustButton(getAppResStr("Exp"));
		expButton.setToolTipText(getAppResStr("Exportiert_das_Ergebnis_vollstaendig.") );
		panelSelectButtons.add(expButton);
       	expButton.addActionListener(new ActionListener(){
   			public void actionPerformed(ActionEvent ae) {
   				generalActionBeginnung();
   				// The dialog is shown before any export work starts, so a cancel leaves the list
   				// query and the files untouched.
   				ExportStartDialogWithColumnChoosing dlg = new ExportStartDialogWithColumnChoosing(
   						getFrame(),
   						getAppResStr("Exportiert_das_Ergebnis_vollstaendig."),
   						DoLeser.attributes,
   						Parameter.getInstance(),
   						Parameter.LESER_EXPORT_COLUMNS, 
   						Parameter.LESER_EXPORT_OUTPUT_FILE_NAME);
		        dlg.setVisible(true);
		        // Only when the dialog is confirmed does the open list query get closed and the
		        // export thread started.
		        if (! dlg.isCanceled()) {
                	closeRefreshIfNecessary();
                	final String outputFileName = dlg.getFileSpec();
                	GenericInterruptibleThread thread = new GenericInterruptibleThread(
                			GlobalInWui.getInstance(),
                			"Export" );
                	// The Export instance receives the columns chosen in the dialog and writes to
                	// the file name the dialog returned.
                	final Export export = new Export(thread, dlg.getSelectedColumns(), outputFileName);
                	export.setStatusInfoPresenter(thread.getThreadControllerFrame());
                	export.setWhereCondition(getElaboratedWhereCondition());
                	
                	Runnable runnable = new Runnable() {
                		public void run() {
                			try {
                				export.processExport();
                			}
                			catch (IOException e) {
                				Logger.getInstance().error(this.getClass(), e);
                				StandardDialog.presentText(getFrame(),
                						new String[] { e.getMessage() });
                			}
                		}
                	};
                	thread.addThreadDoneListener(new ThreadDoneListener() {
                		public void threadDone(ThreadDoneEvent e) {
                			new MustThread(new Runnable() {
                				public void run() {
                					if (GlobalInWui.getInstance().openFile(outputFileName, 1000L)) {
                						if (MainStd.getMainFrame() != null) {
                							MainStd.getMainFrame().toBack();
                						}
                					}
                					else {
                						StandardDialog.presentText(getFrame(), new String[] {
                								"Exportdatei erstellt. Siehe", outputFileName });
									}
                				}
                			}).start();
                		}
                	});
                	thread.start(runnable);
		        }
           	}
   		});

		// Builds the list's popup menu from the user's group id, using string comparison: "1" and
		// "5" compare at or before "5", while "5W" and "6" compare after it.
		centerList.setPopupReceiver(this, new MustPopupMenu.PopupReceiver() {
			public void setPopupMenu(MustPopupMenu popupMenu) {
				// The learning aid removal list is offered only when learning aid items are on
				// offer, the group passes the "5" check and at least one reader is selected.
				if (Global.isLearnigAidStuffToOffer() &&
                        GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5") <= 0 &&
						centerList.getSelectedIndices().length >= 1) {
	       	       	popupMenu.addMenuItem(getImageIcon("Print16.gif"), getAppResStr("Lernmittel-Entnahmeliste")+"...", "lmelAction");
				}
                // Merging needs exactly two selected readers; multiple change needs at least two.
                if (GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5") <= 0 &&
        			centerList.getSelectedIndices().length == 2) {
                	popupMenu.addMenuItem(getAppResStr("Zusammenfuehrung").concat("..."), "mergeAction");
                }
                if (GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5") <= 0 &&
                        centerList.getSelectedIndices().length >= 2) {
                    popupMenu.addMenuItem(getImageIcon("Edit16.gif"), getAppResStr("Mehrfach-Nachtrag").concat("..."), "multChange");
                }
                // Search and replace on names is limited to groups that compare at or before "1".
                if (GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("1") <= 0) {
                	popupMenu.addMenuItem(getImageIcon("Edit16.gif"), sd.getFrameworkResourceString("TEXT_SEARCH_AND_REPLACE").concat("..."), "replaceAction");
                }
                // The menu is shown only when at least one entry was added, so a popup that
                // received no items stays hidden.
                if (popupMenu.getComponentCount() > 0) {
					popupMenu.setVisible(true);
				}
			}
		});
		// A right click opens a separate popup holding only the merge entry, placed relative to
		// the list's absolute position on screen.
		centerList.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					Logger.getInstance().debug(this.getClass(), "right click on " + centerList.getSelectedIdentifier());
					MustPopupMenu mustPopupMenu = new MustPopupMenu(LeserSearchListInlay.this, centerList);
		                if (GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5") <= 0 &&
		                		centerList.getSelectedIndices().length == 2) {
		                	mustPopupMenu.addMenuItem(getAppResStr("Zusammenfuehrung").concat("..."), "mergeAction");
		                }
						if (mustPopupMenu.getComponentCount() > 0) {
							Point absPos = GlobalInWui.getInstance().getAbsoluteLocationOf(centerList);
							// The popup is shifted 20 pixels right and 10 up from the click point;
							// a click at (100, 50) on a list at (300, 200) puts the menu at (420,
							// 240).
							mustPopupMenu.setLocation(new Point(
								(int)(absPos.getX() + e.getPoint().getX() + 20),
								(int)(absPos.getY() + e.getPoint().getY() - 10) ) );
							mustPopupMenu.setVisible(true);
						}
				}
			}
		} );
		// Focus goes to the institution field here; delayedInititialActions later moves it to the
		// last name field.
		tfInstitut.requestFocusInWindow();
	}

	/**
	 * Gives the choice managers a way to create a DoLeser for any connection they hand in.
	 */
	private DataObjectHolder.Creator getDoLeserCreator() {
		return new DataObjectHolder.Creator() {
			protected DataObject create(Connection connection) {
				return new DoLeser(connection);
			}
		};
	}

	/**
	 * Wraps the framework's construction details with session data and keeps the resulting DoLeser
	 * as the object the list iterates.
	 */
	protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
		ExtendedDataObjectConstructionDetails edocd = SessionUtil.getExtendedDataObjectConstructionDetails(docd, GlobalInWui.getInstance());
		doLeserForListing = new DoLeser(edocd);
		return doLeserForListing;
	}

	/**
	 * Only on MySQL-type databases and only when listRefreshState is 1: resets that state to 0 and
	 * closes the list's open query before an export starts.
	 */
	private void closeRefreshIfNecessary() {
		if ((Global.getInstance().isDbMySQLorDerivative()) &&
				(listRefreshState == 1)) {
			listRefreshState = 0;
			getListDataObject().closeQuery();
		}
	}

	/**
	 * Puts the focus on the last name field and then runs the inherited delayed initial actions.
	 */
	@Override
	protected void delayedInititialActions() {
		tfNachname.requestFocusInWindow();
		super.delayedInititialActions();
	}

	/**
	 * Columns fetched for each list row; getRowString and the delete path read values from these,
	 * among them LeserNi, Institut, Strasse and AuslGruNi.
	 */
	public String getSelectionFields() {
		return "LeserNi, Institut, Nachname, Vorname, AkademGrad, AusweisId, Strasse, AuslGruNi";
	}

	/**
	 * Also resets the row merging state, so the first row of a new result cannot be merged with a
	 * row from the previous result.
	 */
	public String getWhereCondition() {
		listIndex = -1;
		lastLeser = null;
		lastStrasse = null;
		lastAusleihe = null;
		WhereCondition wc = createWhereCondition();
		// The last name and the institution are matched with truncation on both sides, so "mann"
		// finds "Hartmann" and "Manner".
		wc.append("Nachname", tfNachname, new WhereConditionStd.AppendVariant() {
			public boolean isLeftTruncation() {
				return true;
			}
			public boolean isRightTruncation() {
				return true;
			}
		});
	    // A first name matches when it starts with the text or contains a word that starts with
	    // it: "Ann" finds "Anna" and "Marie Anne" but not "Johann".
	    if (! tfVorname.getText().equals("")) {
			wc.openBracket();
			wc.append("Vorname", tfVorname.getText() + "%");
			wc.appendOr("Vorname", "% " + tfVorname.getText() + "%");
			wc.closeBracket();
		}
		wc.append("Institut", tfInstitut, new WhereConditionStd.AppendVariant() {
			public boolean isLeftTruncation() {
				return true;
			}
			public boolean isRightTruncation() {
				return true;
			}
		});
		wc.append("AusweisId", tfAusweisId);
		// The group boxes add a condition only when a special choice is selected; the other boxes
		// add one only for an index above 0, the first entry meaning no filter.
		if (leserGruBox.isSpecialChoice()) {
			wc.append("LeserGruNi", leserGruBox.getSelectedIdentifier().getIntIdentifier());
		}
		if (auslGru.isSpecialChoice()) {
			wc.append("AuslGruNi", auslGru.getSelectedIdentifier().getIntIdentifier());
		}
		// The bilingual, religion and language boxes may be null, because they are created only in
		// the professional branch of the init method.
		if ((bilingualitaet != null) && (bilingualitaet.getSelectedIndex() > 0)) {
			wc.append(A.BILINGUAL_ID, bilingualitaet.getSelectedIdentifier().getStringIdentifier(0));
		}
		if ((religion != null) && (religion.getSelectedIndex() > 0)) {
			wc.append("ReligionId", religion.getSelectedIdentifier().getStringIdentifier(0));
		}
		if ((fremdSpr1 != null) && (fremdSpr1.getSelectedIndex() > 0)) {
			wc.append("FrSpra1Id", fremdSpr1.getSelectedIdentifier().getStringIdentifier(0));
		}
		if ((fremdSpr2 != null) && (fremdSpr2.getSelectedIndex() > 0)) {
			wc.append("FrSpra2Id", fremdSpr2.getSelectedIdentifier().getStringIdentifier(0));
		}
		if ((fremdSpr3 != null) && (fremdSpr3.getSelectedIndex() > 0)) {
			wc.append("FrSpra3Id", fremdSpr3.getSelectedIdentifier().getStringIdentifier(0));
		}
		if ((fremdSpr4 != null) && (fremdSpr4.getSelectedIndex() > 0)) {
			wc.append("FrSpra4Id", fremdSpr4.getSelectedIdentifier().getStringIdentifier(0));
		}
		// S gives blocked readers, or readers with loans overdue longer than the configured number
		// of days; N requires both to be false; with the parameter at 0 or below, only SperrungNi
		// is checked.
		if ("S".equals(sperrung.getSelectedKey())) {
			wc.openBracket();
			wc.append("SperrungNi > 0");
			int dueDaysNoLoan;
			// The value is assigned inside the condition; with 14 the clause selects readers with
			// a loan overdue longer than 14 days, using the SQL from doLeserForListing.
			if ((dueDaysNoLoan = Parameter.getInstance().getValueAsInt(Parameter.DUE_DAYS_CAUSING_NO_LOAN)) > 0) {
				if (doAusl == null) {
					doAusl = new DoAusl();
				}
				wc.appendOr("LeserNi in (select LeserNi from Ausleihe where "
						+ doLeserForListing.getWhereConditionDueMediaLongerThan(dueDaysNoLoan, doAusl) + ")" );
			}
			wc.closeBracket();
		}
		else if ("N".equals(sperrung.getSelectedKey())) {
			wc.append("SperrungNi = 0");
			int dueDaysNoLoan;
			if ((dueDaysNoLoan = Parameter.getInstance().getValueAsInt(Parameter.DUE_DAYS_CAUSING_NO_LOAN)) > 0) {
				if (doAusl == null) {
					doAusl = new DoAusl();
				}
				wc.append("LeserNi not in (select LeserNi from Ausleihe where "
						+ doLeserForListing.getWhereConditionDueMediaLongerThan(dueDaysNoLoan, doAusl) + ")" );
			}
		}
		// The SEPA extensions are added through doLeserForListing, so they depend on the object
		// created by createListDataObjects; key A adds nothing.
		if (sepa != null) {
			if ("E".equals(sepa.getSelectedKey())) {
				doLeserForListing.extendReadyForSepa(wc);
			}
			else if ("N".equals(sepa.getSelectedKey())) {
				doLeserForListing.extendNotReadyForSepa(wc);
			}
			else if ("F".equals(sepa.getSelectedKey())) {
				doLeserForListing.extendMissingSepa(wc);
			}
		}
		return wc.toString();
	}

	public String getOrderByFields() {
		return "Nachname, Vorname";
	}

	/**
	 * Builds one row label from the current record of doLeserForListing; it is called once per row
	 * in query order, and the order matters for merging rows with the same label.
	 */
	public String getRowString() {
		String temp2, temp;
		listIndex++;
		temp2 = doLeserForListing.getTitledFullName();
		temp = doLeserForListing.getText("Institut");
		if (!temp.equals("")) {
			temp2 = temp2 + " / " + temp;
		}
		
		// With loan groups shown, the label gets ", <group name>" appended; the group object is
		// created once and reloaded for each row.
		int auslGruNi = doLeserForListing.getInt("AuslGruNi");
        if (showAuslgru && auslGruNi > 0) {
        	if (doAuslGru == null) {
        		doAuslGru = new DoAuslGru();
        	}
        	doAuslGru.load(auslGruNi);
        	temp2 = temp2 + ", " + doAuslGru.getText("AuslGruBz");
        }
		// When this label equals the previous row's label and the row falls within the visible row
		// count, both rows get the street so they can be told apart; the previous row is rewritten
		// later on the event thread.
		if (temp2.equals(lastLeser) && (listIndex > 0) && (listIndex < centerList.getVisibleRowCount())) {		// change last row content
			final int index = listIndex - 1;
			// Copies are taken because the fields change on the next call before the queued update
			// runs.
			final String leser = lastLeser, strasse = lastStrasse, ausleihe = lastAusleihe;
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					centerList.getIdModel().setElementAt(leser + " / " + strasse + (ausleihe != null ? ausleihe : ""), index);
				}
			});
			// Example: two rows labelled "Dr. Hans Meyer" become "... / Lindenweg 3" and "... /
			// Gartenstr. 8"; lastLeser is not updated, so a third duplicate is compared with the
			// same label.
			temp2 = temp2 + " / " + doLeserForListing.getText("Strasse");
		}
		else {
			lastLeser = temp2;
		}
		// The street and, further down, the loan suffix are stored for every row, so the next call
		// can rebuild this row if needed.
		lastStrasse = doLeserForListing.getText("Strasse");
        // With loan display enabled, each row runs a count query; a reader with 2 loans gets " (2
        // <text>)" added, and a reader with none gets an empty suffix.
        if (Parameter.getInstance().getValueAsBoolean(Parameter.AUSLEIHEN_IN_LESERUEBSICHT_ANZEIGEN)) {
    		if (doAusl == null) {
    			doAusl = new DoAusl();
    		}
        	int ausl = doAusl.countLends(doLeserForListing.getIdentifyValueInt());
        	lastAusleihe = "";
        	if (ausl > 0) {
        		// The suffix is stored in lastAusleihe and appended within the same expression.
        		temp2 = temp2 + (lastAusleihe = " (" + ausl + " " + getAppResStr("Ausleihen") + ")");
        	}
        }

		return temp2;
	}
	
	/**
	 * Export of all reader columns chosen in the dialog, where the three group and blocking number
	 * columns are written as their description texts.
	 */
	class Export extends ExportStdNew {
		private DoAuslGru doAuslGru = new DoAuslGru();
		private DoLeserGru doLeserGru = new DoLeserGru();
		private DoSperrung doSperrung = new DoSperrung();
		
		public Export(GenericInterruptibleThread thread, Vector<String> columnsToExport, String fileName) {
			super(thread, new DoLeser(GlobalInWui.getInstance()), columnsToExport, fileName);
		}
		
		/**
		 * For AuslGruNi, LeserGruNi and SperrungNi the number is looked up and its description
		 * written, or an empty value when no record loads; every other column uses the inherited
		 * output.
		 */
		protected void addField(StringBuffer line, String columnName) {
			if ("AuslGruNi".equals(columnName)) {
				if (doAuslGru.load(mainDataObject.getInt(columnName))) {
					addValue(line, doAuslGru.getText("AuslGruBz"));
				}
				else {
					addValue(line, "");
				}
			}
			else if ("LeserGruNi".equals(columnName)) {
				if (doLeserGru.load(mainDataObject.getInt(columnName))) {
					addValue(line, doLeserGru.getText("LeserGruBz"));
				}
				else {
					addValue(line, "");
				}
			}
            else if ("SperrungNi".equals(columnName)) {
                if (doSperrung.load(mainDataObject.getInt(columnName))) {
                    addValue(line, doSperrung.getText("SperrungBz"));
                }
                else {
                    addValue(line, "");
                }
            }
			else {
				super.addField(line, columnName);
			}
		}
	}
	
    /**
     * Creation is allowed for group ids that compare at or before "5W": "1", "5" and "5A" pass,
     * "6" does not.
     */
    protected boolean isNewItemCreationAllowed() {
		if (GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5W") <= 0) {
			return true;
		}
		else {
			return false;
		}
    }
	
    /**
     * Changes are allowed for group ids that compare at or before "5", apart from "5W".
     */
    protected boolean isModificationAllowed() {
		if ((GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5") <= 0) &&
            (!GlobalInWui.getInstance().getCurrentUser().getGroupId().equals("5W"))) {
			return true;
		}
		else {
			return false;
		}
    }

	/**
	 * Handles the popup commands added in the init method; any other command goes to the inherited
	 * handler.
	 */
	public void actionPerformed(ActionEvent ae) {
		if ("lmelAction".equals(ae.getActionCommand())) {
			generalActionBeginnung();
			Identifier[] sel = getSelectedIdentifiers();
			if (sel.length > 0) {
				ReaderBookPrinting thread = new ReaderBookPrinting(GlobalInWui.getInstance(), sel, false);
				BatchThreadControllerFrame controller = new BatchThreadControllerFrame();
				controller.setTitle(getAppResStr("Lernmittel-Entnahmeliste"));
				thread.setThreadController(controller);
				thread.start();
				setMessageToKeep(getAppResStr("Listenerstellung_gestartet"));
			}
			generalActionEnding();
		}
		else if ("mergeAction".equals(ae.getActionCommand())) {
			generalActionBeginnung();
			// Merging takes the first two selected readers in selection array order; the menu
			// entry exists only when exactly two are selected.
			FrSbUserMerge frSbUserMerge = new FrSbUserMerge(owner.getFrame(), getSelectedIdentifiers()[0], getSelectedIdentifiers()[1]);
			frSbUserMerge.setVisible(true);
			generalActionEnding();
		}
		else if ("multChange".equals(ae.getActionCommand())) {
			generalActionBeginnung();
			new DlLeserNachtrag(getFrame()).present(centerList.getSelectedIdentifiers());
		}
		else if ("replaceAction".equals(ae.getActionCommand())) {
			generalActionBeginnung();
			ReplaceInColumnFrame replaceFrame = new ReplaceInColumnFrame(register(new DoLeser()),
					new String[] { "Nachname", "Vorname" }, null, null, "interne Nummer");
			Identifier[] sel = getSelectedIdentifiers();
			// Example: selecting readers 12 and 40 gives a condition that matches LeserNi 12 or 40
			// only.
			if (sel.length > 1) {
				WhereCondition wc = new WhereCondition(getListDataObject());
				for (int i=0; i < sel.length; i++) {
					wc.appendOr("LeserNi", sel[i].getIntIdentifier());
				}
				replaceFrame.setWhereConditionBasis(wc.toString());
			}
			else {
				replaceFrame.setWhereConditionBasis(getElaboratedWhereCondition());
			}
			replaceFrame.setSelectedColumn("Nachname");
			replaceFrame.setVisible(true);
			generalActionEnding();
		}
		else {
			super.actionPerformed(ae);
		}
	}

	/**
	 * Deleting several readers always uses the inherited path; a single reader gets special
	 * handling below.
	 */
	protected void deleteButtonAction() {
		if (getSelectedItems().length > 1) {
			super.deleteButtonAction();
			return;
		}
		Identifier[] identifiers = getSelectedIdentifiers();
		// The inherited delete is used when deletion is allowed or the reader has open invoices;
		// otherwise DlLeserDelConf takes over.
		if (getListDataObject().isDeletionAllowed(identifiers[0]) ||
				((DoLeser)getListDataObject()).hasGotOpenInvoices(identifiers[0])) {
			super.deleteButtonAction();
		}
		else {
			// After a confirmed delete in that dialog, the selection is cleared, any linked
			// property inlay is closed and a kept message is shown.
			DlLeserDelConf dlg = new DlLeserDelConf(getFrame(), GlobalInWui.getInstance());
			if (dlg.present(identifiers[0])) {
				clearSelection();
				if (getAssociatedPropertyAdministrationInlay() != null) {
					getAssociatedPropertyAdministrationInlay().closeInstance();
				}
				setMessageToKeep(getTranslation("TEXT_ENTRY_DELETED"));
			}
		}
	}

    /**
     * Residual value export writing one line per lent medium of each matching reader, with the
     * reader's fields repeated on each line.
     */
    class Restwertliste extends ExportStd {
        private DoMedien doMedien;
        private DoKata doKata;
        private DoAuslGru doAuslGru;
        private InvoiceUtil invoiceUtil;

        public Restwertliste(GenericInterruptibleThread thread, String importFile) {
            super(thread, new DoLeser(GlobalInWui.getInstance()), importFile);
            doMedien = new DoMedien(sessionResources);
            doKata = new DoKata(sessionResources);
            doAuslGru = new DoAuslGru(sessionResources);
            invoiceUtil = new InvoiceUtil();
            // Uses the outer inlay's doAusl, creating it when the list has not needed it yet;
            // exportRow locks on this shared instance.
            if (doAusl == null) {
				doAusl = new DoAusl();
			}
        }

		/**
		 * Writes the fixed header of nine columns, ending with CRLF; exportedColumns is reset so
		 * the first value starts a new line.
		 */
		protected void writeColumnHeader() throws IOException {
            StringBuffer line = new StringBuffer();
            exportedColumns = 0;
			addValue(line, "Nachname");
			addValue(line, "Vorname");
			addValue(line, "Geboren");
			addValue(line, "Ausleihgruppe");
			// Medien
			addValue(line, "Medien-Etikett");
			addValue(line, "Kaufpreis");
			addValue(line, "Restwert");
			addValue(line, "Besch\u00e4digung");
			addValue(line, "Raum");
			line.append("\r\n");
			fileWriter.write(line.toString());
		}

		/**
		 * For each loan of the current reader, writes the reader fields plus the medium's label,
		 * price, residual price, damage and room, then starts a fresh line buffer.
		 */
		protected void exportRow() throws IOException {
            StringBuffer line = new StringBuffer();
            exportedColumns = 0;
            int counter = 0;
			// The lock keeps the list code from using doAusl while this select and row loop run on
			// the export thread.
			synchronized(doAusl) {
				doAusl.select("*", "LeserNi = " + mainDataObject.getInt("LeserNi"));
				// The loop stops early when the thread is told to stop; the query is still closed
				// afterwards.
				while (aliveConfirmer.isToRun() && doAusl.nextRow()) {
					counter++;
					doAuslGru.load(mainDataObject.getInt("AuslGruNi"));
					addReaderFields(line);
                    doMedien.load(doAusl.getInt("MedienNi"));
                    addValue(line, doMedien.getText("MedienEtik"));
                    addValue(line, PriceFormat.format(doMedien.getDouble("Preis")));
                    addValue(line, PriceFormat.format(invoiceUtil.getResidualPrice(doMedien)));
                    addValue(line, doMedien.getText("Beschaed"));
                    addValue(line, doMedien.getText("RaumBez"));
                    line.append("\r\n");
                    fileWriter.write(line.toString());
                    // A new buffer and a reset column counter are needed because each loan becomes
                    // its own CSV line.
                    line = new StringBuffer();
                    exportedColumns = 0;
				}
				doAusl.closeQuery();
			}
			// A reader without loans still gets one line holding only the four reader columns.
			if (counter == 0) {
				addReaderFields(line);
	    		line.append("\r\n");
	    		fileWriter.write(line.toString());
			}
        }

        /**
         * Writes last name, first name, birth date and loan group name; a missing birth date or
         * group gives an empty value so the columns keep their positions.
         */
        private void addReaderFields(StringBuffer line) {
			addField(line, "Nachname");
			addField(line, "Vorname");
			// A date such as 2010-03-15 is written in the form String.valueOf gives for
			// java.sql.Date.
			Date geboren = mainDataObject.getDate("Geboren");
			if (geboren != null) {
				addValue(line, String.valueOf(geboren));
			}
			else {
				addValue(line, "");
			}
			if (doAuslGru.load(mainDataObject.getInt("AuslGruNi"))) {
				addValue(line, doAuslGru.getText("AuslGruBz"));
			}
			else {
				addValue(line, "");
			}
		}
    }

}
