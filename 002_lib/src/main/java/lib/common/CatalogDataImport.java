/*
 * Reads catalog records from text files in several line formats and writes them as catalog rows
 * through doKata and media rows through doMedien. importData marks the reader and lets checkData
 * scan the whole input to pick the format and collect parent ids. It then resets the reader and
 * hands it to one of three importers. The MAB importer fills kataData line by line through
 * evaluate and writes it when a record ends, holding parent records in uebKataData to merge into
 * later children. The Bond2 importer sets fields on doKata and doMedien directly and flushes them
 * with saveKata and saveMedia. The instance fields carry state between these steps, so setMode and
 * setMaxImport belong before the import call.
 */
package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.io.MustFile;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.StatusInfoPresenter;
import de.lorvatra.util.StringFunctions;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import lib.data.DoKata;
import lib.data.DoMedien;

/**
 * Importiert die MAB-Daten 
 */

public class CatalogDataImport {
	/**
	 * Codes that checkData stores in importFileFormat. importData has importers for MAB2_EKZ,
	 * MAB_BOND, XML_MARC_EKZ and MAB_BOND_2, and logs any other value as a bad format.
	 */
	public static final int FORMAT_UNKNOWN = 0;
	public static final int FORMAT_MAB2_EKZ = 1;
	public static final int FORMAT_MAB2_EHB = 2;
	public static final int FORMAT_MAB_BOND = 3;
	public static final int FORMAT_MARC_EKZ = 4;
	public static final int FORMAT_XML_MARC_EKZ = 5;
	public static final int FORMAT_MAB_BOND_2 = 6;
	
	/**
	 * Shared parser for ZUDAT values written as day.month.year, used for the media purchase date.
	 */
	private static final DateFormat dateFormatddMMyyyy = new SimpleDateFormat(
			"dd.MM.yyyy");
	
	/**
	 * When null, every read loop runs to the end of input; otherwise isToRun is checked before
	 * each line, so a stop request ends the import between lines.
	 */
	private AliveConfirmer aliveConfirmer;
	private StatusInfoPresenter statusInfoPresenter;

	/**
	 * Set by checkData and read by the importData switch and by the MAB importer for its MAB_BOND
	 * special cases.
	 */
	private int importFileFormat;
	private boolean asciiEncoded = true;

	/**
	 * Scratch values of evaluate: the three-character field id, the fourth character as indicator,
	 * and the rest of the line.
	 */
	private String indicator, mabId, actualAttributeValue;

	/**
	 * One row object reused for all titles; each importer moves it to a loaded or newly allocated
	 * row before setting fields.
	 */
	private DoKata doKata = new DoKata();
	private DoMedien doMedien;

	private SelfImportingCatalogData selfImportingCatalogData = new SelfImportingCatalogData();

	/**
	 * Per-record state of the MAB importer: the 001 id, the first ISBN found, and the record-kind
	 * letter from the header. uebWerke holds the 010 values collected by checkData, and a record
	 * whose 001 id is listed there counts as a parent work. kataData is the record being parsed,
	 * and uebKataData is the last parent kept for merging.
	 */
	private String currentSourceId, currentISBN, currentHYU;
	private Vector<String> uebWerke = new Vector<String>();
	private CatalogData kataData, uebKataData;

	/**
	 * LEAVE_EXISTENT skips writing titles matched to existing rows. setMode also passes the
	 * OVERRIDE choice on to doKata.
	 */
	public static final int MODE_LEAVE_EXISTENT = 0;
	public static final int MODE_COMPLETE_EXISTENT = 1;
	public static final int MODE_OVERRIDE_EXISTENT = 2;
	private int mode = MODE_OVERRIDE_EXISTENT;
	private boolean identifyByISBN, identifyByMAB001;
	/**
	 * importCount is compared with maxImport before a new title row is allocated and is what
	 * getImportAmount returns.
	 */
	private int maxImport = 999999999, importCount = 0;
	private boolean newTitle;
	/**
	 * Bond2 flags: openTitle and openMedia mark unsaved rows in doKata and doMedien.
	 * ignoreExemplare is set when saveKata drops an empty title so that its copy is not saved.
	 */
	private boolean openTitle, openMedia, ignoreExemplare;
	/**
	 * Bond2 accumulators for one title, reset at each title header and written by saveKata.
	 */
	private String catchwords = "", annotation = "";

	public CatalogDataImport() {
		this(true);
	}

	public CatalogDataImport(boolean asciiEncoded) {
		this.asciiEncoded = asciiEncoded;
	}

	public CatalogDataImport(AliveConfirmer aliveConfirmer) {
		this();
		this.aliveConfirmer = aliveConfirmer;
	}

	public void setAliveConfirmer(AliveConfirmer aliveConfirmer) {
		this.aliveConfirmer = aliveConfirmer;
	}

	public void setAsciiEncoded(boolean asciiEncoded) {
		this.asciiEncoded = asciiEncoded;
	}

	public void setStatusInfoPresenter(StatusInfoPresenter statusInfoPresenter) {
		this.statusInfoPresenter = statusInfoPresenter;
	}

	/**
	 * identifyByISBN makes the importers try an ISBN lookup first, and identifyByMAB001 then tries
	 * the external catalog id. If neither is on or neither finds a row, a new row is allocated.
	 */
	public void setMode(int mode, boolean identifyByISBN,
			boolean identifyByMAB001) {
		this.mode = mode;
		this.identifyByISBN = identifyByISBN;
		this.identifyByMAB001 = identifyByMAB001;
		doKata.setOverrideExistent(mode == MODE_OVERRIDE_EXISTENT);
	}

	public void setMaxImport(int maxImport) {
		this.maxImport = maxImport;
	}

	public int detectType(MustFile file) throws FileNotFoundException,
			IOException {
		return detectType(new BufferedReader(getReader(file)), file.getName());
	}

	/**
	 * Scans the input without importing it and returns the format code. checkData reads to the end
	 * of the input, so reset only succeeds if the input fits in the 10,000,000-character mark
	 * limit; otherwise BufferedReader throws IOException. The scan also fills uebWerke and may
	 * switch doKata to silent update.
	 */
	public int detectType(BufferedReader bure, String fileName)
			throws FileNotFoundException, IOException {
		bure.mark(10000000);
		checkData(bure, fileName);
		bure.reset();
		return importFileFormat;
	}

	public void importData(MustFile file) throws FileNotFoundException,
			IOException {
		importData(new BufferedReader(getReader(file)), file.getName());
	}

	public void importData(BufferedReader bure, String fileName)
			throws FileNotFoundException, IOException {
		// Same pre-scan as detectType. The reset puts the chosen importer back at the first line.
		bure.mark(10000000);
		checkData(bure, fileName);
		bure.reset();
		switch (importFileFormat) {
		case FORMAT_MAB2_EKZ:
			importCheckedData(bure);
			break;
		case FORMAT_MAB_BOND:
			importCheckedData(bure);
			break;
		case FORMAT_XML_MARC_EKZ:
			importCheckedXMLData(bure);
			break;
		case FORMAT_MAB_BOND_2:
			importCheckedDataBond2(bure);
			break;
		default:
			logInfo("Bad catalog data import format");
			break;
		}
		// The reader is closed after any format, including an unrecognised one.
		bure.close();
	}

	private void checkData(BufferedReader bure, String name)
			throws FileNotFoundException, IOException {
		// A name ending in .xml decides the format on its own, and no lines are read.
		if (name.toLowerCase().endsWith(".xml")) {
			importFileFormat = FORMAT_XML_MARC_EKZ;
			doKata.setSilentUpdate(true);
			return;
		}
		int numberOfCheckedLines = 0;
		String line = null;
		mabId = "";
		// Every line is read, but only the first 50 are tested for format markers. A later match
		// overwrites an earlier one, so the last marker found among those lines wins.
		while ((aliveConfirmer == null) || aliveConfirmer.isToRun()) {
			line = bure.readLine();
			if (line == null) {
				break;
			}
			if (numberOfCheckedLines < 50) {
				// Characters 6 to 9 equal to "pam " mark MARC; importData has no importer for that
				// code.
				if ((line.length() >= 10)
						&& line.substring(6, 10).equals("pam ")) {
					importFileFormat = CatalogDataImport.FORMAT_MARC_EKZ;
				}
			}
			if (numberOfCheckedLines < 50) {
				if ((line.length() >= 4)
						&& line.substring(0, 4).equals("### ")) {
					importFileFormat = CatalogDataImport.FORMAT_MAB2_EKZ;
				}
			}
			if (numberOfCheckedLines < 50) {
				// " 1mt" at columns 30 to 33 marks MAB BOND.
				if ((line.length() >= 34)
						&& line.substring(30, 34).equals(" 1mt")) {
					importFileFormat = CatalogDataImport.FORMAT_MAB_BOND;
				}
			}
			if (numberOfCheckedLines < 50) {
				if ((line.length() >= 9)
						&& line.substring(0, 9).equals("*I MEDNR ")) {
					importFileFormat = CatalogDataImport.FORMAT_MAB_BOND_2;
				}
			}
			// Lines starting with "010" reference a parent work. Their text from index 4 is added
			// to uebWerke, which the MAB importer checks against each record's 001 id.
			if (line.length() >= 3) {
				if (line.substring(0, 3).equals("010")) {
					actualAttributeValue = line.substring(4, line.length());
					logDebug(actualAttributeValue);
					uebWerke.add(actualAttributeValue);
				}
			}
			numberOfCheckedLines++;
		}
		// numberOfCheckedLines counts all lines read, so any input of 50 or more lines turns on
		// silent update.
		if (numberOfCheckedLines >= 50) {
			doKata.setSilentUpdate(true);
		}
	}

	private InputStreamReader getReader(MustFile file)
			throws FileNotFoundException, IOException {
		InputStream inputStream = new FileInputStream(file);
		// The charset is chosen by MustFile from these candidates, given in this order.
		return new InputStreamReader(inputStream, file.chooseSuitableCharset(
				new String[] { "UTF8", "Cp1252", "Cp850", "Unicode" }));
	}

	private void importCheckedXMLData(BufferedReader reader)
			throws FileNotFoundException, IOException {
		// Each line goes to getDataUseLine, and every non-null result is handled as one record.
		XMLMARC21CatalogDataSource query = new XMLMARC21CatalogDataSource();
		CatalogData catalogData;
		int counter = 0;
		String line = null;
		while ((line = reader.readLine()) != null) {
			line = line.replace('\u0098', '\u00ac').replace('\u009c', '\u00ac');
			catalogData = query.getDataUseLine(line);
			if (catalogData != null) {
				counter++;
				currentISBN = catalogData.ISBN;
				newTitle = false;
				// Matching chain: an existing row by ISBN if enabled, then by external id if
				// enabled, otherwise a new row. Once maxImport new rows exist, break ends the
				// whole import, so with maxImport 0 the first unmatched record stops it.
				if (!identifyByISBN || !loadByISBN()) {
					if (!identifyByMAB001 || !doKata.loadByExtKatID(catalogData.id)) {
						newTitle = true;
						if (importCount < maxImport) {
							importCount++;
							doKata.newRowWithNextIdentifierAllocation();
						} else {
							break;
						}
					}
				}
				// A matched existing row is rewritten unless the mode is LEAVE_EXISTENT.
				if (newTitle || (mode != MODE_LEAVE_EXISTENT)) {
					doKata.set(catalogData);
					doKata.save();
					if (statusInfoPresenter != null) {
						statusInfoPresenter.setStatusInformation(catalogData.titel);
					}
					importCount++;
				}
				// Only new titles with a non-empty label get a media row; a barcode already on
				// file is only logged.
				if (newTitle) {
					if (catalogData.medienEtik.length() > 0) {
						if (doMedien == null) {
							doMedien = new DoMedien();
						}
						if (!doMedien.loadByBarcode(catalogData.medienEtik)) {
							doMedien.newRowWithNextIdentifierAllocation();
							doMedien.setInt("KatalogNi",
									doKata.getIdentifyValueInt());
							doMedien.setText("MedienEtik",
									catalogData.medienEtik);
							doMedien.setText("ZugangsNr", catalogData.zugangsNr);
							doMedien.save();
						} else {
							Logger.getInstance()
									.warn(getClass(),
											"already existent media label: "
													+ catalogData.medienEtik);
						}
					}
				}
			}
		}
		// counter counts parsed records, whether or not they were stored.
		if (counter == 0) {
			logInfo("Keine XML-Katalogdaten gefunden.");
		}
	}

	private void importCheckedData(BufferedReader reader)
			throws FileNotFoundException, IOException {
		boolean specialNextLineInE100 = false;
		if (specialNextLineInE100) {
			Logger.getInstance().info(getClass(),
					"Warning: e 100 will only be divided of \\n is available");
		}
		String line = null;
		mabId = "";
		// Per-line state machine: a "### " header starts a record, a line under 3 characters ends
		// and stores it, and any other line is a field passed to evaluate.
		while ((aliveConfirmer == null || aliveConfirmer.isToRun())
				&& (line = reader.readLine()) != null) {
			logDebug("Importing " + line);
			if (line.startsWith("### ")) {
				logDebug("new title");
				currentSourceId = null;
				currentISBN = null;
				currentHYU = "";
				// The record-kind letter is taken from index 34 if the header has at least 36
				// characters. If it has exactly 28, index 27 is used when it is h, y, u, e or l;
				// otherwise the letter stays "".
				if (line.length() >= 36) {
					currentHYU = line.substring(34, 35);
				} else {
					if (line.length() == 28) {
						if (line.substring(27, 28).equals("h")
								|| line.substring(27, 28).equals("y")
								|| line.substring(27, 28).equals("u")
								|| line.substring(27, 28).equals("e")
								|| line.substring(27, 28).equals("l")) {
							currentHYU = line.substring(27, 28);
						}
					}
				}
				// A copy record ("e") keeps the previous kataData and reloads doKata's current
				// row, so copy fields are added to the title just read instead of a fresh record.
				if (!"e".equals(currentHYU)) {
					kataData = new CatalogData();
				} else {
					doKata.load();
				}
				mabId = "";
			} else if (line.length() < 3) {
				logDebug("end of title");
				// Parents are held rather than stored. That covers a record whose 001 id was
				// referenced by some 010 line and, for MAB_BOND, every "h" record.
				if (uebWerke.contains(currentSourceId)
						|| ((importFileFormat == FORMAT_MAB_BOND) && currentHYU
								.equals("h"))) {
					uebKataData = kataData;
				} else if (kataData != null) {
					newTitle = false;
					// Local records ("l") are skipped. Copy records ("e") skip identification and
					// stay on the current title row, which is rewritten unless the mode is
					// LEAVE_EXISTENT.
					if (!"l".equals(currentHYU)) {// keine Lokalsätze
						if (!"e".equals(currentHYU)) {// keine Exemplare
							if (!identifyByISBN || !loadByISBN()) {
								if (!identifyByMAB001
										|| !doKata
												.loadByExtKatID(kataData.id)) {
									newTitle = true;
									if (importCount < maxImport) {
										importCount++;
										doKata.newRowWithNextIdentifierAllocation();
									} else {
										// This leaves the read loop, so the rest of the input is
										// not imported.
										break;
									}
								}
							}
						}
						if (newTitle || mode != MODE_LEAVE_EXISTENT) {
							doKata.set(kataData);
							// Must run after set and before save so that the parent's values end
							// up in the stored row.
							if (uebKataData != null) {
								// complete with the data of the parent work
								mergeUebKataData();
							}
							doKata.save();
							if (statusInfoPresenter != null) {
								statusInfoPresenter
										.setStatusInformation(kataData.titel);
							}
							importCount++;
						}
						// A media row is added for copy records or new titles that carry a label.
						if ((("e".equals(currentHYU)) || newTitle)
								&& kataData.medienEtik.length() > 0) {
							if (doMedien == null) {
								doMedien = new DoMedien();
							}
							if (!doMedien.loadByBarcode(kataData.medienEtik)) {
								doMedien.newRowWithNextIdentifierAllocation();
								doMedien.setInt("KatalogNi",
										doKata.getIdentifyValueInt());
								doMedien.setText("MedienEtik",
										kataData.medienEtik);
								doMedien.setText("ZugangsNr", kataData.zugangsNr);
								doMedien.save();
							} else {
								Logger.getInstance().warn(
										getClass(),
										"already existent media label: "
												+ kataData.medienEtik);
							}
						}
						// In the other formats a parent completes only the next stored record. In
						// MAB_BOND it stays until the next parent replaces it.
						if (importFileFormat != FORMAT_MAB_BOND) {
							uebKataData = null;
						}
					}
				}
			} else {
				if ("e".equals(currentHYU) && line.startsWith("100")
						&& specialNextLineInE100) {
					line += reader.readLine();
				}
				evaluate(line);
			}
		}
	}

	private void importCheckedDataBond2(BufferedReader reader)
			throws FileNotFoundException, IOException {
		int nbrOfMedia = 0;
		String attributeValue, fieldId;
		String line = null;
		mabId = "";
		// Each line holds a field id in its first 9 characters, trimmed, and the value from index
		// 9. For example, "*I HST   Faust" gives id "*I HST" and value "Faust". Lines of 8
		// characters or fewer are ignored.
		while ((aliveConfirmer == null || aliveConfirmer.isToRun())
				&& (line = reader.readLine()) != null) {
			logDebug("Importing " + line);
			if (line.length() > 8) {
				fieldId = line.substring(0, 9).trim();
				attributeValue = line.substring(9, line.length());
				if (!"001".equals(fieldId)) {
					if ("*I HST".equals(fieldId)) {
						// titel
						doKata.setText("Titel", attributeValue);
					} else if ("*I HSTK".equals(fieldId)) {
						// TitelK
						if (doKata.getWorkedOnText("Titel").length() == 0) {
							doKata.setText("Titel", attributeValue);
						}
					} else if ("*I ISBN".equals(fieldId)) {
						doKata.setText("ISBN", attributeValue);
					} else if ("*I ISBNZ".equals(fieldId)) {
						// ISBNZ?
					} else if ("*I ART".equals(fieldId)) {
						// Maps ART codes to a media kind. Codes that are not mapped keep the "Buc"
						// set at the title header, and unknown codes are printed.
						if ("E".equals(attributeValue)) {
							// Ebook
						} else if ("S".equals(attributeValue)) {
							doKata.setText("MedArtKb", "Zei");
						} else if ("G".equals(attributeValue)) {
						} else if ("V".equals(attributeValue)) {
							doKata.setText("MedArtKb", "Vi");
						} else if ("A".equals(attributeValue)) {
							doKata.setText("MedArtKb", "CD");
							// medienart auf CD
						} else if ("P".equals(attributeValue)) {
							doKata.setText("MedArtKb", "CD");
							// medienart auf CD
						} else if ("Z".equals(attributeValue)) {
							doKata.setText("MedArtKb", "Zei");
						} else if ("M".equals(attributeValue)) {
						} else if ("U".equals(attributeValue)) {
							// Unbestimmt
						} else {
							System.out.println("ART = " + attributeValue);
						}
					} else if ("*I AUFL".equals(fieldId)) {
						doKata.setText("Auflage", attributeValue);
					} else if ("*I BEARB".equals(fieldId)) {
					} else if ("*I VERF1".equals(fieldId)) {
						doKata.setText("Autor", attributeValue);
						doKata.setBoolean("VerfWerk", true);
					} else if ("*I VERF2".equals(fieldId)) {
						doKata.setText("NebenEintr", attributeValue);
					} else if ("*I VERF3".equals(fieldId)) {
						// Further persons are appended with " ; ", so VERF2 "A" followed by PERS1
						// "B" gives "A ; B". If NebenEintr is still empty, the result begins with
						// " ; ".
						doKata.setText(
								"NebenEintr",
								doKata.getWorkedOnText("NebenEintr") + " ; "
										+ attributeValue);
					} else if ("*I PERS1".equals(fieldId)) {
						doKata.setText(
								"NebenEintr",
								doKata.getWorkedOnText("NebenEintr") + " ; "
										+ attributeValue);
					} else if ("*I PERS2".equals(fieldId)) {
						doKata.setText(
								"NebenEintr",
								doKata.getWorkedOnText("NebenEintr") + " ; "
										+ attributeValue);
					} else if ("*I PERS3".equals(fieldId)) {
						doKata.setText(
								"NebenEintr",
								doKata.getWorkedOnText("NebenEintr") + " ; "
										+ attributeValue);
					} else if ("*I PERS4".equals(fieldId)) {
						doKata.setText(
								"NebenEintr",
								doKata.getWorkedOnText("NebenEintr") + " ; "
										+ attributeValue);
					} else if ("*I HSTZU".equals(fieldId)) {
						doKata.setText("UntTitel", attributeValue);
					} else if ("*I VERFA".equals(fieldId)) {
						// verfaber
					} else if ("*I VERL".equals(fieldId)) {
						doKata.setText("Verlag", attributeValue);
					} else if ("*I VORT".equals(fieldId)) {
						doKata.setText("Verlagsort", attributeValue);
					} else if ("*I UMF".equals(fieldId)) {
						doKata.setText("Umfang", attributeValue);
					} else if ("*I JAHR".equals(fieldId)) {
						try {
							// Text before the digit part goes to ErschBem and the digits to
							// ErschJahr. If the digit part of "ca. 1999" is "1999", ErschBem
							// becomes "ca. " and ErschJahr 1999. A value without digits goes
							// entirely to ErschBem.
							String jahrString = StringFunctions
									.extractDigitPart(attributeValue);
							if (jahrString.length() > 0) {
								int pos = attributeValue.indexOf(jahrString);
								if (pos > 0) {
									doKata.setText("ErschBem",
											attributeValue.substring(0, pos));
								}
								doKata.setInt("ErschJahr",
										Integer.parseInt(jahrString));
							} else {
								if (attributeValue.length() > 0) {
									doKata.setText("ErschBem", attributeValue);
								}
							}
						} catch (NumberFormatException ex) {
							Logger.getInstance().error(getClass(), ex);
						}
					} else if ("*I ESDAT".equals(fieldId)) {
					} else if ("*I EXEMP".equals(fieldId)) {
					} else if ("*I IKA".equals(fieldId)) {
						addAnnotation(attributeValue);
					} else if ("*I MEDGR".equals(fieldId)) {
						doKata.setText("StatGruppe", attributeValue);
					} else if ("*I MESTA".equals(fieldId)) {
						if (!"E".equals(attributeValue)) {// belegverweis
							System.out.println("MESTA = " + attributeValue);
						}
					} else if ("*I SW0".equals(fieldId)) {
						addCatchword(attributeValue);
					} else if ("*I SW1".equals(fieldId)) {
						addCatchword(attributeValue);
					} else if ("*I SYST".equals(fieldId)) {
						// Up to three "|"-separated ids fill SystemId, System2Id and System3Id in
						// order, and further tokens are ignored; "A|B" sets only the first two.
						StringTokenizer tokenizer = new StringTokenizer(attributeValue, "|");
						if (tokenizer.hasMoreTokens()) {
							doKata.setText("SystemId", tokenizer.nextToken());
						}
						if (tokenizer.hasMoreTokens()) {
							doKata.setText("System2Id", tokenizer.nextToken());
						}
						if (tokenizer.hasMoreTokens()) {
							doKata.setText("System3Id", tokenizer.nextToken());
						}
					} else if ("*I BARCO".equals(fieldId)) {
						doMedien.setText("MedienEtik", attributeValue);
					} else if ("*I ZUDAT".equals(fieldId)) {
						try {
							// An unparsable date is printed and the purchase date is left unset.
							doMedien.setDate("KaufDat",
									new Date(dateFormatddMMyyyy.parse(attributeValue)
											.getTime()));
						}
						catch(ParseException parseException) {
							System.out.println(attributeValue + " = date?");
						}
					} else if (line.startsWith("*********M")) {
						if (openMedia) {
							saveMedia();
						}
						if (openTitle) {
							saveKata();
						}
						ignoreExemplare = false;
						doKata.newRowWithNextIdentifierAllocation();
						doKata.setText("MedArtKb", "Buc");
						catchwords = "";
						annotation = "";
						openTitle = true;
						importCount++;
					} else if (line.startsWith("*********E")) {
						// A copy header creates DoMedien on first use, saves the previous copy,
						// and opens a new media row. That row is linked to the title when it is
						// saved.
						if (doMedien == null) {
							doMedien = new DoMedien();
						}
						if (openMedia) {
							saveMedia();
						}
						doMedien.newRowWithNextIdentifierAllocation();
						openMedia = true;
						nbrOfMedia++;
						if (statusInfoPresenter != null) {
							statusInfoPresenter
									.setStatusInformation(nbrOfMedia
											+ " Medien importiert");
						}
					}
				}
			}
		}
		// At the end the title is flushed before the copy, so a final copy whose title had no
		// Titel, Autor or ISBN is not saved.
		if (openTitle) {
			saveKata();
		}
		if (openMedia) {
			saveMedia();
		}
	}

	/**
	 * Joins catchwords with " ; "; the first one gets no separator.
	 */
	private void addCatchword(String catchword) {
		if (catchwords.length() > 0) {
			catchwords += " ; ";
		}
		catchwords += catchword;
	}

	/**
	 * Joins annotation fragments with ", ".
	 */
	private void addAnnotation(String annoFragment) {
		if (annotation.length() > 0) {
			annotation += ", ";
		}
		annotation += annoFragment;
	}

	/**
	 * A title whose Titel, Autor and ISBN are all empty is not saved, and ignoreExemplare is set
	 * instead. openTitle is cleared either way.
	 */
	private void saveKata() {
		doKata.setText("Schlagwort", catchwords);
		doKata.setText("Annotation", annotation);
		if (("".equals(doKata.getWorkedOnText("Titel")))
				&& ("".equals(doKata.getWorkedOnText("Autor")))
				&& ("".equals(doKata.getWorkedOnText("ISBN")))) {
			ignoreExemplare = true;
		} else {
			doKata.save();
		}
		openTitle = false;
	}

	/**
	 * Links the copy to doKata's current row just before saving, unless its title was dropped.
	 */
	private void saveMedia() {
		if (!ignoreExemplare) {
			doMedien.setInt("KatalogNi", doKata.getIdentifyValueInt());
			doMedien.save();
		}
		openMedia = false;
	}

	/**
	 * Looks up the first catalog row with currentISBN, with single quotes doubled for the SQL
	 * literal. It then reloads that row by id so doKata stays on it for set and save. Returns
	 * whether a row was found; a null or empty ISBN returns false without a query.
	 */
	private boolean loadByISBN() {
		if ((currentISBN != null) && !(currentISBN.equals(""))) {
			doKata.select("*", "ISBN = '" + currentISBN.replace("'", "''") + "'");
			boolean loaded = doKata.nextRow();
			int id = doKata.getIdentifyValueInt();
			doKata.closeQuery();
			doKata.load(id);
			return loaded;
		}
		return false;
	}

	/**
	 * Lines reaching here have at least 3 characters. A 3-character line gets an empty indicator
	 * and value, and a 4-character line an empty value.
	 */
	private void evaluate(String line) {
		mabId = line.substring(0, 3);
		try {
			indicator = line.substring(3, 4);
		} catch (Exception ex) {
			indicator = "";
		}
		if (line.length() > 4) {
			actualAttributeValue = line
					.substring(4, line.length());
		} else {
			actualAttributeValue = "";
		}
		// Copy records go to the copy assigner, all others to the title assigner, and both fill
		// kataData.
		if ("e".equals(currentHYU)) {
			selfImportingCatalogData.assignAttributeMAB2Exmplar(mabId,
					indicator, actualAttributeValue, kataData);
		} else {
			selfImportingCatalogData.assignAttributeMAB2(mabId, indicator,
					actualAttributeValue, kataData);
		}
		if (mabId.equals("001")) {
			currentSourceId = actualAttributeValue;
		}
		String foundISBN = null;
		// ISBN from field 540 with indicator blank or "a" and at least 10 characters. With an
		// "ISBN " prefix, chars 5 to 22 are taken for 978/979 numbers and 5 to 18 otherwise;
		// without the prefix, 0 to 17 or 0 to 13. Each is clipped to the line length and trimmed.
		// "ISBN 3-12-345678-9" gives "3-12-345678-9".
		if (mabId.equals("540")
				&& (indicator.equals(" ") || indicator.equals("a"))) {
			if (actualAttributeValue.length() >= 10) {
				try {
					if ("ISBN ".equals(actualAttributeValue.substring(0, 5))) {
						String isbnBegin = actualAttributeValue
								.substring(5, 8);
						if ("978".equals(isbnBegin)
								|| "979".equals(isbnBegin)) {
							int endOfIsbn = 22;
							if (actualAttributeValue.length() < 22) {
								endOfIsbn = actualAttributeValue.length();
							}
							foundISBN = actualAttributeValue.substring(5,
									endOfIsbn).trim();
						} else {
							int endOfIsbn = 18;
							if (actualAttributeValue.length() < 18) {
								endOfIsbn = actualAttributeValue.length();
							}
							foundISBN = actualAttributeValue.substring(5,
									endOfIsbn).trim();
						}
					} else {
						String isbnBegin = actualAttributeValue.substring(0, 3);
						if ("978".equals(isbnBegin)
								|| "979".equals(isbnBegin)) {
							int endOfIsbn = 17;
							if (actualAttributeValue.length() < 17) {
								endOfIsbn = actualAttributeValue.length();
							}
							foundISBN = actualAttributeValue.substring(0,
									endOfIsbn).trim();
						} else {
							int endOfIsbn = 13;
							if (actualAttributeValue.length() < 13) {
								endOfIsbn = actualAttributeValue.length();
							}
							foundISBN = actualAttributeValue.substring(0,
									endOfIsbn).trim();
						}
					}
					// Only the first ISBN of a record is kept. Any exception in the extraction is
					// swallowed, and currentISBN is left unchanged.
					if ((currentISBN == null) || currentISBN.length() == 0) {
						currentISBN = foundISBN;
					}
				} catch (Exception ex) {}
			}
		}
	}

	/**
	 * Fills gaps in the child row from the parent, and a child value wins when it is non-empty.
	 * Titel is the exception: it takes the parent title if there is one, and the child's volume
	 * and title move to Bandangabe, so "Bd. 2" and "Winter" give "Bd. 2: Winter". Secondary
	 * entries and catchwords are joined as child " ; " parent.
	 */
	private void mergeUebKataData() {
		logDebug(kataData.autor + " / " + uebKataData.autor);
		if ((kataData.autor.length() == 0) && (uebKataData.autor.length() > 0)) {
			doKata.setText("Autor", uebKataData.autor);
		}
		if (uebKataData.titel.length() > 0) {
			doKata.setText("Titel", uebKataData.titel);
		}
		String bandangabe = "";
		if (kataData.bandangabe.length() > 0) {
			bandangabe += kataData.bandangabe;
		}
		if ((kataData.bandangabe.length() > 0) && (kataData.titel.length() > 0)) {
			bandangabe += ": ";
		}
		if (kataData.titel.length() > 0) {
			bandangabe += kataData.titel;
		}
		doKata.setText("Bandangabe", bandangabe);

		if ((kataData.reihe.length() == 0) && (uebKataData.reihe.length() > 0)) {
			doKata.setText("Reihe", uebKataData.reihe);
		}

		if ((kataData.koerpers.length() == 0)
				&& (uebKataData.koerpers.length() > 0)) {
			doKata.setText("Koerpers", uebKataData.koerpers);
		}

		if ((kataData.abwTitel1.length() == 0)
				&& (uebKataData.abwTitel1.length() > 0)) {
			doKata.setText("AbwTitel1", uebKataData.abwTitel1);
		}

		if ((kataData.abwTitel2.length() == 0)
				&& (uebKataData.abwTitel2.length() > 0)) {
			doKata.setText("AbwTitel2", uebKataData.abwTitel2);
		}

		if ((kataData.einhSaTit.length() == 0)
				&& (uebKataData.einhSaTit.length() > 0)) {
			doKata.setText("EinhSaTit", uebKataData.einhSaTit);
		}

		if ((kataData.untTitel.length() == 0)
				&& (uebKataData.untTitel.length() > 0)) {
			doKata.setText("UntTitel", uebKataData.untTitel);
		}

		if ((uebKataData.nebenEintr.length() > 0)
				&& (uebKataData.nebenEintr.length() > 0)) {
			String allNebenEintr = "";
			if (kataData.nebenEintr.length() > 0
					&& kataData.nebenEintr.length() > 0) {
				allNebenEintr += kataData.nebenEintr + " ; ";
			}
			allNebenEintr += uebKataData.nebenEintr;
			doKata.setText("nebenEintr", allNebenEintr);
		}

		if ((kataData.herausgeb.length() == 0)
				&& (uebKataData.herausgeb.length() > 0)) {
			doKata.setText("Herausgeb", uebKataData.herausgeb);
		}

		if ((kataData.uebersetzt.length() == 0)
				&& (uebKataData.uebersetzt.length() > 0)) {
			doKata.setText("Uebersetzt", uebKataData.uebersetzt);
		}

		if ((kataData.verlag.length() == 0)
				&& (uebKataData.verlag.length() > 0)) {
			doKata.setText("Verlag", uebKataData.verlag);
		}

		if ((kataData.verlagsort.length() == 0)
				&& (uebKataData.verlagsort.length() > 0)) {
			doKata.setText("Verlagsort", uebKataData.verlagsort);
		}

		if ((kataData.reihe.length() == 0)
				&& (uebKataData.reihe.length() > 0)) {
			doKata.setText("Reihe", uebKataData.reihe);
		}

		if ((kataData.systemId.length() == 0)
				&& (uebKataData.systemId.length() > 0)) {
			doKata.setText("SystemId", uebKataData.systemId);
		}

		if ((kataData.signFort.length() == 0)
				&& (uebKataData.signFort.length() > 0)) {
			doKata.setText("SignFort", uebKataData.signFort);
		}

		if ((kataData.signTeil3.length() == 0)
				&& (uebKataData.signTeil3.length() > 0)) {
			doKata.setText("SignTeil3", uebKataData.signTeil3);
		}

		if ((kataData.auflage.length() == 0)
				&& (uebKataData.auflage.length() > 0)) {
			doKata.setText("Auflage", uebKataData.auflage);
		}

		if ((kataData.erschBem.length() == 0)
				&& (uebKataData.erschBem.length() > 0)) {
			doKata.setText("ErschBem", uebKataData.erschBem);
		}

		if ((kataData.umfang.length() == 0)
				&& (uebKataData.umfang.length() > 0)) {
			doKata.setText("Umfang", uebKataData.umfang);
		}

		if ((kataData.illust.length() == 0)
				&& (uebKataData.illust.length() > 0)) {
			doKata.setText("Illust", uebKataData.illust);
		}

		if ((kataData.beilagen.length() == 0)
				&& (uebKataData.beilagen.length() > 0)) {
			doKata.setText("Beilagen", uebKataData.beilagen);
		}

		if ((kataData.fussnote.length() == 0)
				&& (uebKataData.fussnote.length() > 0)) {
			doKata.setText("Fussnote", uebKataData.fussnote);
		}

		if ((uebKataData.schlagwort.length() > 0)
				&& (uebKataData.schlagwort.length() > 0)) {
			String allCatchwords = "";
			if (kataData.schlagwort.length() > 0
					&& kataData.schlagwort.length() > 0) {
				allCatchwords += kataData.schlagwort + " ; ";
			}
			allCatchwords += uebKataData.schlagwort;
			doKata.setText("Schlagwort", allCatchwords);
		}

	}

	/**
	 * These helpers log through the Logger singleton under this class.
	 */
	protected void logDebug(String text) {
		Logger.getInstance().debug(getClass(), text);
	}

	protected void logInfo(String text) {
		Logger.getInstance().info(getClass(), text);
	}

	protected void logError(Throwable throwable) {
		Logger.getInstance().error(getClass(), throwable);
	}

	protected void logError(String text, Throwable throwable) {
		Logger.getInstance().error(getClass(), text, throwable);
	}

	public int getImportAmount() {
		return importCount;
	}

}
