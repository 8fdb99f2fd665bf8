/*
 * Imports library data from two semicolon-separated CSV files: a reader file that fills reader
 * records and their groups, then a book file that fills catalog entries and their physical copies.
 * perform runs the two passes in that order, reading row by row until the file ends or the
 * AliveConfirmer asks to stop, and sends each row's key fields to the status presenter. The excel
 * flag picks which column labels are looked up. buecherCount keeps the number of catalog entries
 * created.
 */
package lib.common;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataTextObjectWithDelimiterAndLabels;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.InterruptibleProcess2;
import de.lorvatra.middle.StatusInfoPresenter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedArt;
import lib.data.DoMedien;
import lib.wui.GlobalInWui;

/**
 * Import aus SK-Buch
 */
public class ImportFromSkBuch extends de.lorvatra.io.CSVImport implements InterruptibleProcess2 {
	
	/**
	 * Standalone run: sets up logging, the id counter tables and an embedded Derby connection,
	 * imports both files with status lines printed to the console, then closes the connection and
	 * exits.
	 */
	public static void main(String[] args) {
		de.lorvatra.io.Logger.setLoggingFilePath(Global.getPerpustakaanUserDataDir() + java.io.File.separatorChar + "application.log", true, "Launching Version 6.2.026 using Java " + System.getProperty("java.version") + " by user " + System.getProperty("user.name") + " on " + System.getProperty("os.name") + " - " + System.getProperty("os.arch"));
		IdManager.setIdTableNames("IdentCnt", "Entity", "IdentNr");
		Global.getInstance().connectionSpecification = new ConnectionSpecification("jdbc:derby:C:\\Users\\Public\\databases\\perpustakaan", "org.apache.derby.jdbc.EmbeddedDriver", "default", "default");
		Global.getInstance().createOrCheckConnections();
		ImportFromSkBuch sk = new ImportFromSkBuch(GlobalInWui.getInstance());
		sk.setSchuelerCsvFile("C:\\Temp\\SK-Buch_Sample\\SCHUELER.csv");
		sk.setBuecherCsvFile("C:\\Temp\\SK-Buch_Sample\\BUECHERsortiert.csv");
		sk.perform(GlobalInWui.getInstance(), new AliveConfirmer() {
			@Override
			public boolean isToRun() {
				return true;
			}
		}, new StatusInfoPresenter() {
			@Override
			public void setStatusInformation(String info) {
				System.out.println(info);
			}
		});
		Global.getInstance().closeMainConnection();
		System.exit(0);
	}

	/*
	 * Exportdateien aus Excel?
	 */
	private boolean excel = true;
	
	private String buecherCsvFile;
	private String schuelerCsvFile;
	
	/**
	 * Never reset, so repeated perform calls on one instance add up.
	 */
	private int buecherCount;
	
	public ImportFromSkBuch(DesktopExtendedSessionResources resources) {
		super(resources);
	}
	
	/**
	 * True looks columns up by plain labels such as "TITEL"; false uses labels with a type and
	 * width suffix such as "TITEL,C,30".
	 */
	public void setExcel(boolean excel) {
		this.excel = excel;
	}

	public void setSchuelerCsvFile(String schuelerCsvFile) {
		this.schuelerCsvFile = schuelerCsvFile;
	}

	public void setBuecherCsvFile(String buecherCsvFile) {
		this.buecherCsvFile = buecherCsvFile;
	}

	@Override
	public String getName() {
		return "SK-Buch-Import";
	}

	/**
	 * Rows written before an I/O error or a stop request stay saved.
	 */
	@Override
	public void perform(DataObjectConstructionDetails details, AliveConfirmer confirmer, StatusInfoPresenter presenter) {
		setStatusInfoPresenter(presenter);
		// A null or empty reader file skips only the reader pass; the book pass still runs.
		if (schuelerCsvFile != null && !"".equals(schuelerCsvFile)) {
			try (InputStreamReader isr = new InputStreamReader(new FileInputStream(schuelerCsvFile))) {
				DataTextObjectWithDelimiterAndLabels dtowdal = new DataTextObjectWithDelimiterAndLabels(new BufferedReader(isr), ';');
				DoLeser leser = new DoLeser();
				leser.setSilentUpdate(true);
				DoAuslGru gru = new DoAuslGru();
				gru.setSilentUpdate(true);
				// The stop request is checked before each row, so the current row always finishes.
				while (confirmer.isToRun() && dtowdal.nextRow()) {
					leser.newRowWithNextIdentifierAllocation();
					leser.setText(A.AUSWEIS_ID, dtowdal.getText(excel ? "" : "BARCODE,C,7"));
					leser.setText("Nachname", dtowdal.getText(excel ? "" : "ZUNAME_S,C,20"));
					leser.setText("Vorname", dtowdal.getText(excel ? "" : "VORNAME_S,C,20"));
					setStatusInformation(dtowdal.getText(excel ? "" : "BARCODE,C,7") + " / " + dtowdal.getText(excel ? "" : "ZUNAME_S,C,20") + " / " + dtowdal.getText("VORNAME_S,C,20"));
					// Auslesgruppe
					String auslGruString = dtowdal.getText(excel ? "" : "KLASSE,C,14").trim();
					// A blank class leaves the reader without a group.
					if (auslGruString.length() > 0) {
						// Groups are matched by name, so each distinct class creates one group
						// row, which later readers reuse.
						if (!gru.loadByAuslGruBz(auslGruString)) {
							gru.newRowWithNextIdentifierAllocation();
							gru.setText("AuslGruBz", auslGruString);
							gru.save();
						}
						leser.setInt("AuslGruNi", gru.getIdentifyValueInt());
					}
					leser.save();
				}
				dtowdal.close();
				leser.free();
				gru.free();
			} catch (FileNotFoundException fnfe) {
				// Errors are logged and not rethrown.
				Logger.getInstance().error(getClass(), fnfe);
			} catch (IOException ioe) {
				Logger.getInstance().error(getClass(), ioe);
			}
		}
		
		
		try (InputStreamReader isr = new InputStreamReader(new FileInputStream(buecherCsvFile))) {
			DataTextObjectWithDelimiterAndLabels dtowdal = new DataTextObjectWithDelimiterAndLabels(new BufferedReader(isr), ';');
			DoKata kata = new DoKata();
			kata.setSilentUpdate(true);
			DoMedien medien = new DoMedien();
			medien.setSilentUpdate(true);
			
			// Holds the previous row's title, so consecutive rows with the same title count as
			// copies of one book.
			String oldTitel = null;
			while (confirmer.isToRun() && dtowdal.nextRow()) {
				String barcode = dtowdal.getText(excel ? "BBARCODE" : "BBARCODE,C,7");
				String isbn = dtowdal.getText(excel ? "ISBN" : "ISBN,C,17");
				String titel = dtowdal.getText(excel ? "TITEL" : "TITEL,C,30");
				setStatusInformation(barcode + " / " + titel + " / " + isbn);
				// A catalog entry is created only when the title differs from the previous row and
				// the ISBN is empty or not found. Example: rows "A", "A", "B" with empty ISBNs
				// give two entries and three copies. Otherwise kata keeps the previous or loaded
				// entry, and the copy below links to it.
				if (!titel.equals(oldTitel) && ("".equals(isbn) || !kata.loadByISBN(isbn))) {
					// Counts catalog entries, not copies.
					buecherCount++;
					kata.newRowWithNextIdentifierAllocation();
					kata.setText("ISBN", isbn);
					kata.setText("MedArtKb", DoMedArt.StaticShortDescriptions[0]);
					kata.setText("Titel", titel);
					kata.setText("Verlag", dtowdal.getText(excel ? "VERLAG" : "VERLAG,C,30"));
					kata.save();
				}
				oldTitel = titel;
				// Rows without a barcode add no copy.
				if (barcode != null && barcode.length() > 0) {
					medien.newRowWithNextIdentifierAllocation();
					medien.setInt("KatalogNi", kata.getIdentifyValueInt());
					medien.setText("MedienEtik", barcode);
					// An unparsable price or condition leaves that field unset, and the copy is
					// still inserted.
					try {
						medien.setDouble("Preis", dtowdal.getDouble(excel ? "PREIS_EURO" : "PREIS_EURO,N,6,2",true));
					} catch (NumberFormatException nfe) {
						// do nothing
					}
					try {
						medien.setInt(A.ZUSTAND, dtowdal.getInt(excel ? "ZUSTAND" : "ZUSTAND,N,2,0"));
					} catch (NumberFormatException nfe) {
						// do nothing
					}
					medien.insert();
				}
			}
			dtowdal.close();
			kata.free();
			medien.free();
		} catch (FileNotFoundException fnfe) {
			Logger.getInstance().error(getClass(), fnfe);
		} catch (IOException ioe) {
			Logger.getInstance().error(getClass(), ioe);
		}
	}
	
	/**
	 * The number of catalog entries created by perform.
	 */
	public int getBuecherCount() {
		return buecherCount;
	}
}
