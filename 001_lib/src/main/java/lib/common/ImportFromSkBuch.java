/*
 * Imports pupils and books from two semicolon-delimited CSV files. The pupil file is optional and
 * is read first: each line becomes a DoLeser row, and DoAuslGru groups are created by class name
 * as needed. The book file then creates a DoKata entry for each new title, a DoMedien copy for
 * each barcode and, for lent books, a DoAusl loan to the reader whose card id heads the last
 * filled pupil column. Because of this order, loans can find the readers imported just before.
 * Column names carry a type and width suffix unless excel is set.
 */
package lib.common;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataTextObjectWithDelimiterAndLabels;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.io.CSVImport;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.InterruptibleProcess2;
import de.lorvatra.middle.StatusInfoPresenter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedArt;
import lib.data.DoMedien;
import lib.wui.GlobalInWui;

public class ImportFromSkBuch extends CSVImport implements InterruptibleProcess2 {

	/**
	 * Field separator for both CSV files.
	 */
	private char delimiter = ';';
	private String buecherCsvFile;
	private String schuelerCsvFile;
	/**
	 * True selects plain header names such as "BARCODE"; false selects names with a type and width
	 * suffix such as "BARCODE,C,7".
	 */
	private boolean excel = true;
	/**
	 * Counts the catalogue entries created, not the copies; it is never reset, so repeated perform
	 * calls add up.
	 */
	private int buecherCount;

	public ImportFromSkBuch(DesktopExtendedSessionResources session) {
		super(session);
	}

	/**
	 * Runs the import against a fixed embedded Derby database and fixed file paths, printing
	 * status lines to standard output.
	 */
	public static void main(String[] args) {

		Logger.setLoggingFilePath(Global.getPerpustakaanUserDataDir() + File.separatorChar + "application.log", true,
			"Launching Version 6.2.042 using Java " + System.getProperty("java.version") + " by user " + System.getProperty("user.name") +
				" on " + System.getProperty("os.name") + " - " + System.getProperty("os.arch"));

		// IdManager is set up before any row gets an allocated identifier.
		IdManager.setIdTableNames("IdentCnt", "Entity", "IdentNr");
		
		Global.getInstance().connectionSpecification = new ConnectionSpecification("jdbc:derby:C:\\Users\\Public\\databases\\perpustakaan", "org.apache.derby.jdbc.EmbeddedDriver", "default", "default");
		
		Global.getInstance().createOrCheckConnections();
		ImportFromSkBuch buch = new ImportFromSkBuch(GlobalInWui.getInstance());
		buch.setSchuelerCsvFile("C:\\Temp\\SK-Buch_Sample\\SCHUELER.csv");
		buch.setBuecherCsvFile("C:\\Temp\\SK-Buch_Sample\\BUECHERsortiert.csv");
		
		// The confirmer always answers true, so the import runs to the end of both files.
		buch.perform(GlobalInWui.getInstance(), new AliveConfirmer() {public boolean isToRun() {return true;}}, new StatusInfoPresenter() {
			public void setStatusInformation(String msg) {
				System.out.println(msg);
			}
		});
		Global.getInstance().closeMainConnection();
		System.exit(0);
	}

	public void setExcel(boolean excel) {
		this.excel = excel;
	}

	public void setSchuelerCsvFile(String schuelerCsvFile) {
		this.schuelerCsvFile = schuelerCsvFile;
	}

	public void setBuecherCsvFile(String buecherCsvFile) {
		this.buecherCsvFile = buecherCsvFile;
	}

	public String getName() {
		return "SK-Buch-Import";
	}

	public void perform(DataObjectConstructionDetails configuration, AliveConfirmer aliveConfirmer, StatusInfoPresenter statusInfoPresenter) {
		this.setStatusInfoPresenter(statusInfoPresenter);
		// A null or empty pupil file path skips the pupil import; the book import below still
		// runs.
		if (schuelerCsvFile != null && !"".equals(schuelerCsvFile)) {
			try (InputStreamReader isr = new InputStreamReader(new FileInputStream(schuelerCsvFile))){
				DataTextObjectWithDelimiterAndLabels csv = new DataTextObjectWithDelimiterAndLabels(new BufferedReader(isr), delimiter);
	
				DoLeser leser = new DoLeser();
				leser.setSilentUpdate(true);
				DoAuslGru auslGru = new DoAuslGru();
				auslGru.setSilentUpdate(true);
	
				// Ends at the end of the file or as soon as the confirmer stops the process.
				while (aliveConfirmer.isToRun()) {
					if (csv.nextRow()) {
						leser.newRowWithNextIdentifierAllocation();
						leser.setText(A.AUSWEIS_ID, csv.getText(excel ? "BARCODE" : "BARCODE,C,7"));
						leser.setText("Nachname", csv.getText(excel ? "ZUNAME_S" : "ZUNAME_S,C,20"));
						leser.setText("Vorname", csv.getText(excel ? "VORNAME_S" : "VORNAME_S,C,20"));
	
						this.setStatusInformation(csv.getText(excel ? "BARCODE" : "BARCODE,C,7") + " / " + csv.getText(excel ? "ZUNAME_S" : "ZUNAME_S,C,20") + " / " + csv.getText(excel ? "VORNAME_S" : "VORNAME_S,C,20"));
						// A blank class leaves the reader without a group. Otherwise the group is
						// loaded by name or created once, and auslGru then holds that row, so
						// later pupils of the same class reuse its identifier.
						String auslGruBz = csv.getText(excel ? "KLASSE" : "KLASSE,C,14").trim();
						if (auslGruBz.length() > 0) {
							if (!auslGru.loadByAuslGruBz(auslGruBz)) {
								auslGru.newRowWithNextIdentifierAllocation();
								auslGru.setText("AuslGruBz", auslGruBz);
								auslGru.save();
							}
							leser.setInt("AuslGruNi", auslGru.getIdentifyValueInt());
						}
						leser.save();
					} else {
						break;
					}
				}
				csv.close();
				leser.free();
				auslGru.free();
			} catch (FileNotFoundException fnfe) {
				Logger.getInstance().error(this.getClass(), fnfe);
			} catch (IOException ioex) {
				Logger.getInstance().error(this.getClass(), ioex);
			}
			
		}
		try (InputStreamReader isr = new InputStreamReader(new FileInputStream(buecherCsvFile))) {
			DataTextObjectWithDelimiterAndLabels csv = new DataTextObjectWithDelimiterAndLabels(new BufferedReader(isr), delimiter);
	
			DoKata kata = new DoKata();
			kata.setSilentUpdate(true);
			DoMedien medien = new DoMedien();
			medien.setSilentUpdate(true);
			DoLeser leser = new DoLeser();
			leser.setSilentUpdate(true);
			DoAusl ausl = new DoAusl();
			medien.setSilentUpdate(true);
			
			String previousTitel = null;
			while (aliveConfirmer.isToRun()) {
				if (csv.nextRow()) {
					String barcode = csv.getText(excel ? "BBARCODE" : "BBARCODE,C,7");
					String isbn = csv.getText(excel ? "ISBN" : "ISBN,C,17");
					String titel = csv.getText(excel ? "TITEL" : "TITEL,C,30");
					String schueler = "";
					int raus = -1;
					// the highest numbered pupil column holding an ID is the current borrower
					for (int i = 9; i > 0; i--) {
						String eintrag = csv.getText(excel ? "SCHUELER" + i : "SCHUELER" + i + ",C,45");
						// Entries shorter than 7 characters count as empty; raus keeps the column
						// index, so the matching RAUS date is read later.
						if (eintrag.length() >= 7) {
							schueler = eintrag;
							raus = i;
							break;
						}
					}
					// Only the exact text "WAHR" marks a book as lent.
					boolean entliehen = "WAHR".equals(csv.getText(excel ? "ENTLIEHEN" : "ENTLIEHEN,L"));
					this.setStatusInformation(barcode + " / " + titel + " / " + isbn + " / " + schueler);
					// A new catalogue entry is made only when the title differs from the previous
					// row and the ISBN is blank or unknown. Rows that repeat the previous title
					// keep using the entry still held in kata, and a known ISBN leaves kata
					// holding the loaded entry.
					if ((!titel.equals(previousTitel)) && (("".equals(isbn) || !kata.loadByISBN(isbn)))) {
						++buecherCount;
						kata.newRowWithNextIdentifierAllocation();
						kata.setText("ISBN", isbn);
						kata.setText("MedArtKb", DoMedArt.StaticShortDescriptions[0]);
						kata.setText("Titel", titel);
						kata.setText("Verlag", csv.getText(excel ? "VERLAG" : "VERLAG,C,30"));
						kata.save();
					}
					previousTitel = titel;
	
					// Rows without a barcode create no copy.
					if (barcode != null && barcode.length() > 0) {
						medien.newRowWithNextIdentifierAllocation();
						medien.setInt("KatalogNi", kata.getIdentifyValueInt());
						medien.setText("MedienEtik", barcode);
						// A price or condition that cannot be parsed is left unset, and the copy
						// is still inserted.
						try {
							medien.setDouble("Preis", csv.getDouble(excel ? "PREIS_EURO" : "PREIS_EURO,N,6,2", true));
						} catch (NumberFormatException nfe) {
						}
						try {
							medien.setInt(A.ZUSTAND, csv.getInt(excel ? "ZUSTAND" : "ZUSTAND,N,2,0"));
						} catch (NumberFormatException nfe) {
						}
						medien.insert();
					}
	
					if (entliehen && schueler.length() >= 7) {
						// Only the first 7 characters are used as the reader's card id; the rest
						// of the column is ignored.
						String schuelerAusweisId = schueler.substring(0, 7);
						if (leser.loadByBarcode(schuelerAusweisId)) {
							ausl.newRow();
							ausl.setInt(A.MEDIEN_NI, medien.getIdentifyValueInt());
							ausl.setInt(A.LESER_NI, leser.getIdentifyValueInt());
							// The loan date comes from the RAUS column with the same index as the
							// chosen pupil column.
							ausl.setDate("AuslDatum", csv.getDate(excel ? "RAUS" + raus : "RAUS" + raus + ",C,10"));
							// due back in 31 days
							ausl.setDate("Rueckgabe", new Date(System.currentTimeMillis() + (44640L * 60000)));
							ausl.save();
						} else {
							Logger.getInstance().info(this.getClass(), schuelerAusweisId + " not found");
						}
					}
				} else {
					break;
				}
			}
			csv.close();
			kata.free();
			medien.free();
			ausl.free();
		} catch (FileNotFoundException fnfex) {
			Logger.getInstance().error(this.getClass(), fnfex);
		} catch (IOException ioex) {
			Logger.getInstance().error(this.getClass(), ioex);
		}
	}
	
	public int getBuecherCount() {
		return buecherCount;
	}
}
