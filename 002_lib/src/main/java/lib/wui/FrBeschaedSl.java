/*
 * Shows damage records in a filterable list, one row per damage with reader, date, description,
 * media label, title and upgrade, and exports them to a CSV file in a background thread. The list
 * frame builds its data objects through createListDataObjects, filters and orders through
 * getWhereCondition and getOrderByFields, and calls getRowObjects once per damage row.
 * getRowObjects loads the matching media item, catalogue entry and reader into the shared
 * doMedien, doKata, doLeser and doLeserAbg fields. The Export inner class iterates its own
 * DoBeschaed object but reuses these same fields, so it relies on createListDataObjects having
 * created them. Global.isInvoiceModuleOrCloud decides whether two extra columns appear in the
 * headers, widths and row values, and three extra fields in the export.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataObjectHolder;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionStd;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ExportStd;
import de.lorvatra.middle.MustThread;
import de.lorvatra.middle.StandardDecimalFormat;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.util.DateString;
import de.lorvatra.wuic.ChoiceManagerByDataObject;
import de.lorvatra.wuic.ColumnDataListFrame;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MainStd;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.Connection;
import java.util.Vector;

import lib.common.Global;
import lib.common.R;
import lib.data.A;
import lib.data.DoBeschaed;
import lib.data.DoBeschaedLeser;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoLeserAbg;
import lib.data.DoMedien;

public class FrBeschaedSl extends ColumnDataListFrame {
	private DoBeschaedLeser doBeschaedLeser;
	private DoMedien doMedien;
	private DoKata doKata;
	private DoLeser doLeser;
	private DoLeserAbg doLeserAbg;
	private MustDateField fromDate;
	private MustDateField toDate;
	private MustTextField tfNachname;
	/**
	 * Restricts the list to one media item when greater than 0; 0 leaves the list unrestricted.
	 */
	private int medienNi;
	
	public static void openMainInstance(Frame ownerFrame) {
		getOrCreateMainInstance(ownerFrame).open();
	}
	
	public static FrBeschaedSl getOrCreateMainInstance(Frame ownerFrame) {
		return getOrCreateMainInstance(ownerFrame,0);
	}
        
    public static FrBeschaedSl getOrCreateMainInstance(Frame ownerFrame, int medienNi) {
        return getOrCreateMainInstance(ownerFrame,medienNi,true);
    }
        
    /**
     * Reuses or creates the shared instance and sets the media filter each time. It refreshes the
     * list only for a real media item (medienNi > 0), and attaches a new FrBeschaedPr on every
     * call while propertyAdministrationActive is true.
     */
    public static FrBeschaedSl getOrCreateMainInstance(Frame ownerFrame, int medienNi, boolean propertyAdministrationActive) {
        FrBeschaedSl frBeschaedSl = (FrBeschaedSl)getOrCreateMainInstance(FrBeschaedSl.class, ownerFrame);
        frBeschaedSl.setMedienNi(medienNi);
        if (medienNi>0) frBeschaedSl.refreshList();
        if (propertyAdministrationActive) frBeschaedSl.setAssociatedPropertyAdministration(new FrBeschaedPr());
        return frBeschaedSl;
    }

    /**
     * The order of these headers must match the widths in the constructor and the values in
     * getRowObjects: six columns, or eight with the invoice module.
     */
    private static String[] getColumnNames() {
        Vector<String> headers = new Vector<String>();
        headers.add(R.getString("Leser"));			// 0
        headers.add(R.getString("Datum")); 			// 1
        headers.add(R.getString("Beschaedigung")); 	// 2
        headers.add(R.getString("Medien-Etikett")); 		// 3
        headers.add(R.getString("Titel")); 			// 4
        headers.add(R.getString("Hochstufung")); 	// 5
        if (Global.isInvoiceModuleOrCloud()) {
	        headers.add(R.getString("Rechnung")); 		// 6
	        headers.add(R.getString("Prozentsatz")); 	// 7
        }
        // The inner toArray returns an array of exactly headers.size() elements, and the outer
        // call returns that array unchanged, so the result is simply the header array.
        return headers.toArray(headers.toArray(new String[headers.size()]));
    }

    public FrBeschaedSl() {
		this(null);
	}
	
	/**
	 * Builds the frame with the date range and surname filters, an export button, and the
	 * list-only button set.
	 */
	public FrBeschaedSl(Frame ownerFrame) {
		super(ownerFrame,getColumnNames());
		// Needs one width per column from getColumnNames, so the two invoice widths are added
		// under the same condition.
		Vector<Integer> widths = new Vector<Integer>();
		widths.add(Integer.valueOf(100));
		widths.add(Integer.valueOf(30));
		widths.add(Integer.valueOf(150));
		widths.add(Integer.valueOf(50));
		widths.add(Integer.valueOf(100));
		widths.add(Integer.valueOf(50));
		if (Global.isInvoiceModuleOrCloud()) {
			widths.add(Integer.valueOf(20));
			widths.add(Integer.valueOf(30));
		}
		setPreferredColumnWidth(widths);
		
		setTitle(R.getString("Beschaedigungen"));

		newPanel();
		fromDate = createDateField(R.getString("Von_Datum"));
		toDate = createDateField(R.getString("Bis_Datum"));
		tfNachname = createTextField(R.getString("Nachname"),20);
		// Gives the surname field choices from DoLeser objects by their Nachname column; the
		// creator returns a fresh DoLeser for each connection it is handed.
		new ChoiceManagerByDataObject(tfNachname,getDoLeserCreator(),"Nachname");

		setAutoInitialListFill(true);
		// getOrCreateMainInstance may attach another FrBeschaedPr later, replacing this one.
		if (!Global.isEsov()) setAssociatedPropertyAdministration(new FrBeschaedPr());
	
		MustButton expButton = new MustButton(R.getString("Exp"));
		expButton.setToolTipText(R.getString("Exportiert_das_Ergebnis_vollstaendig."));
		panelSelectButtons.add(expButton);	
		expButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				
				// The export always writes the same file name in the user data directory, so each
				// export overwrites the previous one.
				final String outputFileName = Global.getPerpustakaanUserDataDir()+"/Beschaedigungen.csv";
				final GenericInterruptibleThread thread = new GenericInterruptibleThread(GlobalInWui.getInstance(),"Export");
				final Export export = new Export(thread,outputFileName);
				export.setStatusInfoPresenter(thread.getThreadControllerFrame());
				// The where condition is read at click time, so the export uses the filter inputs
				// as they are when the button is pressed.
				export.setWhereCondition(getElaboratedWhereCondition());
				Runnable runnable = new Runnable() {
					public void run() {
						try {
							export.processExport();
						} catch (IOException e) {
							Logger.getInstance().error(getClass(),e);
							StandardDialog.presentText(ownerFrame,new String[]{e.getMessage()});
						}
					}
				};
				
				thread.addThreadDoneListener(new ThreadDoneListener() {
					public void threadDone(ThreadDoneEvent e) {
						// Opens the file from a separate MustThread so the thread-done callback
						// does not wait for the file viewer. If opening succeeds, the main frame
						// is sent to the back; otherwise a dialog shows the file path.
						new MustThread(new Runnable() {
							public void run() {
								if (GlobalInWui.getInstance().openFile(outputFileName,1000)) {
									if (MainStd.getMainFrame()!=null) MainStd.getMainFrame().toBack();
								}else {
									StandardDialog.presentText(ownerFrame,new String[]{"Exportdatei erstellt. Siehe",outputFileName});
								}
							}
						}).start();
					}
				});
			
				thread.start(runnable);
			}
		});

		creationEnding();
		
		// These buttons are hidden after creationEnding, so the frame offers no new, copy or
		// properties actions.
		buttonNew.setVisible(false);
		buttonCopy.setVisible(false);
		buttonProperties.setVisible(false);    	
	}
        
	private DataObjectHolder.Creator getDoLeserCreator() {    	
		return new DataObjectHolder.Creator() {
			protected DataObject create(Connection connection) {
				return new DoLeser(connection);
			}	
		};
	} 
	
	public void setMedienNi(int medienNi) {
		this.medienNi = medienNi;
	}
	
	/**
	 * Checks run in this order: from-date valid, to-date valid, then date order. The order is
	 * compared only when the to-date is filled, using millisecond times, so equal dates pass.
	 */
	protected boolean isInputAccepted() {
		if (!fromDate.isContentValid()) {
			setMessageToKeep(R.getString("Von-Datum_ungueltig"));
			return false;
		} else if (!toDate.isContentValid()) {
			setMessageToKeep(R.getString("Bis-Datum_ungueltig"));
			return false;
		} else if (toDate.isFilled()
			&&
			fromDate.getSqlDate().getTime()>toDate.getSqlDate().getTime()
		) {
			setMessageToKeep(R.getString("Von-Datum_spaeter_als_Bis-Datum"));
			return false;
		}
		return true;
	}

	/**
	 * All five objects share the same construction details. Only doBeschaedLeser is returned as
	 * the list's main object; the others serve as per-row lookups.
	 */
	protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
		doMedien = new DoMedien(docd);
		doKata = new DoKata(docd);
		doLeser = new DoLeser(docd);
		doLeserAbg = new DoLeserAbg(docd);
		return doBeschaedLeser = new DoBeschaedLeser(docd);
	}


	public String getSelectionFields() {
		return "*";
	}

	/**
	 * Builds the filter as follows: media item (when set), then ErkennDat bounds (both inclusive),
	 * then surname. Right truncation makes the surname a prefix match, so "Mei" also finds
	 * "Meier".
	 */
	public String getWhereCondition() {
		WhereCondition wc = createWhereCondition();
		if (medienNi>0) wc.append(A.MEDIEN_NI,medienNi);
		if (fromDate.isFilled()) wc.append("ErkennDat",">=",fromDate.getSqlDate(),doBeschaedLeser);
		if (toDate.isFilled()) wc.append("ErkennDat","<=",toDate.getSqlDate(),doBeschaedLeser);		
		wc.append("Nachname",tfNachname,new WhereConditionStd.AppendVariant() {
			public boolean isRightTruncation() {
				return true;
			}
			});
		return wc.toString();
	}

	public String getOrderByFields() {
		return "ErkennDat";
	}

	/**
	 * Finds the reader's name in DoLeser first and falls back to DoLeserAbg. A LeserNi of 0, or a
	 * reader found in neither, gives the anonymised placeholder.
	 */
	public Object[] getRowObjects() {
		doMedien.load(doBeschaedLeser.getInt("MedienNi"));
		doKata.load(doMedien.getInt("KatalogNi"));
		String leser = null;
		int leserNi = doBeschaedLeser.getInt("LeserNi");
		if (leserNi>0) {
			if (doLeser.load(doBeschaedLeser.getInt("LeserNi"))) {
				leser = doLeser.getTitledFullName();
			} else if (doLeserAbg.load(doBeschaedLeser.getInt("LeserNi"))) {
				leser = doLeserAbg.getTitledFullName();
			}
		}
		if (leser==null) leser = "- "+R.getString("anonymisiert")+" -";
		Vector<Object> objects = new Vector<Object>();
		objects.add(leser); 									// 0
		objects.add(getListDataObject().getDate("ErkennDat")); 	// 1
		objects.add(getListDataObject().getText("BeschaedBz")); // 2
		objects.add(doMedien.getText("MedienEtik")); 			// 3
		objects.add(doKata.getRAKline1()); 						// 4
		objects.add(Integer.valueOf(getListDataObject().getInt("Hochstuf"))); 	// 5
		// The two invoice values are added under the same condition as their headers, keeping each
		// row the same length as the header row.
		if (Global.isInvoiceModuleOrCloud()) {
		objects.add(Boolean.valueOf(getListDataObject().getBoolean("RechnStell"))); 	// 6
		objects.add(Integer.valueOf(getListDataObject().getInt("ProzPrRech"))); 	    // 7
		}
		return objects.toArray();
	}

	/**
	 * Writes one CSV line per DoBeschaed row. The constructor receives the output file path as
	 * importFile.
	 */
	class Export extends ExportStd {
		public Export(GenericInterruptibleThread thread, String importFile) {
			super(thread,new DoBeschaed(GlobalInWui.getInstance()),importFile);
		}	

		/**
		 * The header line has 21 names, or 24 with the invoice module, and exportRow must produce
		 * the same count in the same order. exportedColumns is reset before each line.
		 */
		protected void writeColumnHeader() throws IOException {
			StringBuffer line = new StringBuffer();
			exportedColumns = 0;
			addValue(line,"ErkennDat");
			addValue(line,"BeschaedBz");
			addValue(line,"MedienEtik");
			addValue(line,"MedArtKb");
			addValue(line,"Signatur");
			addValue(line,"Titel");
			addValue(line,"Preis");
			addValue(line,"Normalpreis");
			addValue(line,"Hochstufung");
			if (Global.isInvoiceModuleOrCloud()) {
				addValue(line,"ProzPrRech");
				addValue(line,"RechnStell");
				addValue(line,"RechnErf");
			}
			addValue(line,"Nachname");
			addValue(line,"Vorname");
			addValue(line,"Geschlecht");
			addValue(line,"Anrede");
			for (int i=1; i<=8; i++) {
				addValue(line,"Adresszeile "+i);
			}
			line.append("\r\n");
			fileWriter.write(line.toString());
		}
		
		/**
		 * Looks up the reader only in DoLeser, not DoLeserAbg, so readers found only in DoLeserAbg
		 * are exported with empty reader fields.
		 */
		protected void exportRow() throws IOException {
			doMedien.load(mainDataObject.getInt("MedienNi"));
			doKata.load(doMedien.getInt("KatalogNi"));
			boolean leserBezug = false;
			int leserNi = mainDataObject.getInt("LeserNi");
			if (leserNi>0) leserBezug = doLeser.load(mainDataObject.getInt("LeserNi"));

			StringBuffer line = new StringBuffer();
			exportedColumns = 0;			
			addValue(line,new DateString(mainDataObject.getDate("ErkennDat")).getEditableDateStringShort());
			addValue(line,mainDataObject.getText("BeschaedBz"));
			addValue(line,doMedien.getText("MedienEtik"),true);
			addValue(line,doKata.getText("MedArtKb"));
			addValue(line,doKata.getSignature());
			addValue(line,doKata.getRAKline1());
			addValue(line,StandardDecimalFormat.getInstance().format(doMedien.getDouble("Preis")));
			addValue(line,StandardDecimalFormat.getInstance().format(doKata.getDouble("NormPreis")));
			addValue(line,Integer.toString(mainDataObject.getInt("Hochstuf")));
			if (Global.isInvoiceModuleOrCloud()) {
				addValue(line,Integer.toString(mainDataObject.getInt("ProzPrRech")));
				addValue(line,Boolean.toString(mainDataObject.getBoolean("RechnStell")));
				addValue(line,Boolean.toString(mainDataObject.getBoolean("RechnErf")));
			}
			if (leserBezug) {
				// The same flag is passed to getSalutation and getAdresslines, so the salutation
				// and the address lines are chosen on the same basis.
				boolean writeToGuardianIfAvailable = true;
				addValue(line,doLeser.getText("Nachname"));
				addValue(line,doLeser.getText("Vorname"));
				addValue(line,doLeser.getText("Geschlecht"));
				addValue(line,doLeser.getSalutation(writeToGuardianIfAvailable));
				String[] addressLines = doLeser.getAdresslines(writeToGuardianIfAvailable);
				// Pads or cuts the address to exactly 8 values. For example, 3 address lines give
				// 3 values followed by 5 empty ones.
				for (int i=0; i<8; i++) {
					if (i<addressLines.length) {
						addValue(line,addressLines[i]);
					} else {
						addValue(line,"");
					}
				}
			} else {
				// Writes 12 empty values: 4 name fields plus 8 address lines, matching the reader
				// part of the header.
				for (int i=1; i<=12; i++) {
					addValue(line,"");
				}
			}
			line.append("\r\n");
			fileWriter.write(line.toString());
		}

	}
}
