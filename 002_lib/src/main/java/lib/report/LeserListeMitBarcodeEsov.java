/*
 * Prints a paged list of readers, grouped by issue group, where each reader gets a block with an
 * optional photo, the names and a barcode of the card id. cachePages drives the run: when asked,
 * it fills lookup maps for course and language names, then picks either one group or every group
 * passing the location and archive filters plus group 0, and calls printAuslGru for each.
 * printAuslGru queries the group's readers and starts a new page with a header when needed. It
 * swaps photo and barcode sides on every block. With Global.isEsov() it adds colored course,
 * language and count lines, otherwise the address. The setters only take effect when called before
 * print, since cachePages and printAuslGru read them.
 */
package lib.report;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.print.CachedPrintingIncludingBarcodes;
import de.lorvatra.print.MotivePageFormat;

import java.awt.Color;
import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.HashMap;
import java.util.Map;

import javax.print.attribute.standard.PrinterName;

import lib.common.Global;
import lib.common.R;
import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoFrmdSpra;
import lib.data.DoKurse;
import lib.data.DoLeser;
import lib.data.DoLeserKurse;

public class LeserListeMitBarcodeEsov extends CachedPrintingIncludingBarcodes {

	/**
	 * Standalone run: sets the id table names, opens the connections, prints every group with a
	 * fixed header text and closes the main connection; any exception is only logged.
	 */
	public static void main(String[] args) {
		try {
			IdManager.setIdTableNames("IdentCnt", "Entity", "IdentNr");
			Global.getInstance().connectionSpecification = new ConnectionSpecification("Perpustakaan");
			Global.getInstance().createOrCheckConnections();
			LeserListeMitBarcodeEsov instance = new LeserListeMitBarcodeEsov();
			instance.setPrinter("Microsoft XPS Document Writer");
			instance.setFixtext("Fixtext");
			instance.print("Reader listing");
			Global.getInstance().closeMainConnection();
		} catch (Exception e) {
			Logger.getInstance().error(LeserListeMitBarcodeEsov.class, e);
			}
	}
	
	/**
	 * A value above 0 picks one group or location; -1 and 0 pick none, so cachePages walks all
	 * groups.
	 */
	private int auslGruNi = -1;
	private int stOrtNi = -1;
	private String fixtext = "";
	private String sortVariant;
	private boolean separateGender;
	private MotivePageFormat pageFormat;
	private Font headerFont;
	private Font largeFont;
	private DoLeser doLeser;
	private DoAuslGru doAuslGruFo;
	private boolean nextYear;
	private boolean withoutArchive;
	private boolean inColor; //hinweise farbig statt schwarz drucken
	private boolean printCourses;
	private Boolean[] printLanguages = {}; //auszudruckende sprachen
	/**
	 * Key to display name; filled in cachePages only when languages or courses are requested.
	 */
	Map<String, String> langDict = new HashMap<String, String>();
	Map<String, String> kursDict = new HashMap<String, String>();
	
	/**
	 * Choosing a group clears the location filter and the reverse, so at most one of the two is in
	 * effect.
	 */
	public void setAuslGruNi(int auslGruNi) {
		this.stOrtNi = -1;
		this.auslGruNi = auslGruNi;
	}
	public void setStOrtNi(int stOrtNi) {
		this.auslGruNi = -1;
		this.stOrtNi = stOrtNi;
	}
	public void setFixtext(String fixtext) {
		this.fixtext = fixtext;
	}
	public void setSortVariant(String sortVariant) {
		this.sortVariant = sortVariant;
	}
	public void setGenderSeparation(boolean separateGender) {
		this.separateGender = separateGender;
	}
	public void setNextYear(boolean nextYear) {
		this.nextYear = nextYear;
	}
	public void setWithoutArchive(boolean withoutArchive) {
		this.withoutArchive = withoutArchive;
	}
	
	/**
	 * Built from the job's default page on the first call and cached, so later calls return the
	 * same format even for another job; with a null job and no cache it returns null.
	 */
	protected MotivePageFormat getPageFormat(PrinterJob printerJob) {
		if (printerJob == null)
			Logger.getInstance().debug(getClass(), "printerJob is null");
		else
			Logger.getInstance().debug(getClass(), "Default page format imagable: X = " 
					+ printerJob.defaultPage().getImageableX() + ", Y = " + printerJob.defaultPage().getImageableY() + ", Width=" + printerJob.defaultPage().getImageableWidth() + 
					", Height = " + printerJob.defaultPage().getImageableHeight() + " / page width = " + printerJob.defaultPage().getWidth() + ", page height = " + printerJob.defaultPage().getHeight());
		if (pageFormat == null) {
			if (printerJob != null) {
				pageFormat = new MotivePageFormat(printerJob.defaultPage());
				Paper paper = new Paper();
				double width = pageFormat.getWidth();
				double height = pageFormat.getHeight();
				// A6 detected: use A4 size instead
				if (width > 297 && width < 298 && height > 419 && height < 420) {
					width = 595.2755737304688;
					height = 841.8897705078125;
				}
				paper.setSize(width, height);
				int marginLeftRight = 20;
				int marginTopBottom = 10;
				Logger.getInstance().debug(getClass(), "Setting ImageableArea: " + getPx(marginLeftRight) + ", " + getPx(marginTopBottom) + ", " + (width - getPx(marginLeftRight) * 2) + ", " + (height - getPx(marginTopBottom) * 2));
				// Insets the printable area by getPx(20) left and right and getPx(10) top and
				// bottom, so the width shrinks by twice the side margin.
				paper.setImageableArea(getPx(marginLeftRight), getPx(marginTopBottom), width - getPx(marginLeftRight) * 2, height - getPx(marginTopBottom) * 2);
				pageFormat.setPaper(paper);
			} else
				pageFormat = null;
		}
		return pageFormat;
	}
	
	@Override
	protected void setMargins(PageFormat pageFormat) {
		super.setMargins(pageFormat);
		// Print bounds follow the imageable area truncated to int, e.g. X 56.7 and width 481.9
		// give left 56 and right 538.
		int possibleLeftBeginning = (int) pageFormat.getImageableX();
		int possibleRightEnding = (int) (pageFormat.getImageableX() + pageFormat.getImageableWidth());
		int possibleTopBeginning = (int) pageFormat.getImageableY();
		int possibleBottomEnding = (int) (pageFormat.getImageableY() + pageFormat.getImageableHeight());
		setLeftPrintStart(possibleLeftBeginning);
		setRightPrintEnding(possibleRightEnding);
		setTopPrintStart(possibleTopBeginning);
		setBottomPrintEnding(possibleBottomEnding);
	}
	
	
	protected void cachePages() {
		// Both fonts are two points larger than the current font; largeFont also adds bold to its
		// style.
		headerFont = new Font(currentFont.getFamily(), currentFont.getStyle(), currentFont.getSize() + 2);
		largeFont = new Font(currentFont.getFamily(), currentFont.getStyle() | Font.BOLD, currentFont.getSize() + 2);
		DoAuslGru doAuslGru = new DoAuslGru();
		doAuslGruFo = new DoAuslGru();
		doLeser = new DoLeser();
		//sprachen?
		if (printLanguages.length > 0) {
			DoFrmdSpra doFrmdSpra = new DoFrmdSpra();
			doFrmdSpra.select("*");
			while (doFrmdSpra.nextRow())
				langDict.put(doFrmdSpra.getText(A.FRMDSPRAKB), doFrmdSpra.getText("FrmdSpraBz"));
			doFrmdSpra.closeQuery();
		}
		if (printCourses) {
			DoKurse doKurse = new DoKurse();
			doKurse.select("*");
			while (doKurse.nextRow())
				kursDict.put(doKurse.getText(A.KURS_KB), doKurse.getText("KursBez"));
		}
		
		// With no group chosen, all groups passing the location and archive filters print in sort
		// position and name order, and then the readers of group 0 print under the "Ohne_Angabe"
		// label.
		if (auslGruNi <= 0) {
			WhereCondition wc = new WhereCondition();
			if (stOrtNi > 0) 
				wc.append("StOrtNi", stOrtNi);
			if (withoutArchive)
				wc.append("AuslGruIstArchiv", false);
			doAuslGru.select("*", wc, A.SORTPOS.getFieldName() + ", AuslGruBz");
			while (doAuslGru.nextRow())
				printAuslGru(doAuslGru.getText("AuslGruBz"), doAuslGru.getInt("AuslGruNi"));
			doAuslGru.closeQuery();
			// Print group default
			printAuslGru(R.getString("Ohne_Angabe"), 0);
		} else {
			// A single chosen group is loaded by its number so its name can serve as the header.
			doAuslGru.load(auslGruNi);
			printAuslGru(doAuslGru.getText("AuslGruBz"), auslGruNi);
		}
		
	}
	
	private void printAuslGru(String auslGruBz, int auslGruNi) {
		String orderBy;
		// Sort variant "N" puts the last name first; any other value, null included, puts the
		// first name first, and gender separation adds Geschlecht as the leading key.
		if (separateGender) 
			if ("N".equals(sortVariant))
				orderBy = "Geschlecht, Nachname, Vorname";
			else
				orderBy = "Geschlecht, Vorname, Nachname";
		else 
			if ("N".equals(sortVariant))
				orderBy = "Nachname, Vorname";
			else
				orderBy = "Vorname, Nachname";
		
		// In this mode readers are picked by the group they move to, found through the AuslGruBzF
		// column; single quotes in the name are doubled to fit the SQL literal.
		if (Global.isEsov() && nextYear) {
			String escapedBz = auslGruBz == null ? null : auslGruBz.replace("'", "''");
			String whereCondition = (withoutArchive ? "(AuslGruIstArchiv IS NULL OR AuslGruIstArchiv = 0) AND " : "") + "AuslGruBzF = '" + escapedBz + "'";
			doAuslGruFo.select("*", whereCondition, A.SORTPOS.getFieldName() + ", AuslGruBz");
			whereCondition = "";
			while (doAuslGruFo.nextRow())
				whereCondition = whereCondition + Integer.toString(doAuslGruFo.getInt("AuslGruNi")) + ", ";
			doAuslGruFo.closeQuery();
			if (whereCondition.length() > 0) {
				// E.g. following groups 5 and 7 build "5, 7, ", the trailing ", " is cut, giving
				// AuslGruNi IN (5, 7) for readers with no follow group, plus OR FoAuslGrNi = 3
				// when printing group 3.
				whereCondition = "((FoAuslGrNi IS NULL OR FoAuslGrNi = 0) AND AuslGruNi IN (" + whereCondition.substring(0, whereCondition.length() - 2) + "))"; 
				if (auslGruNi != 0)
					whereCondition = whereCondition + " OR FoAuslGrNi = " + auslGruNi;
			} else
				whereCondition = "1=0"; // no following groups: select no readers
			doLeser.select("*", whereCondition, orderBy);
		} else
			doLeser.select("*", "AuslGruNi = " + auslGruNi, orderBy);
		// A null lastSex forces a header before the first reader, so a group with no readers
		// prints no page.
		boolean inverse = false;
		String lastSex = null;
		while (doLeser.nextRow()) {
			String sex = doLeser.getText("Geschlecht");
			int blockFeed = 84;
			// A new page starts on the first reader, on a gender change when separating, or when
			// curY passes the bottom minus 74; with the bottom at 800, curY 727 starts a page and
			// 726 does not.
			if (lastSex == null || curY > getBottomPrintEnding() - (blockFeed-10) || (separateGender && !sex.equals(lastSex))) {
				newPage();
				curY = curY + firstGraphics.getFontMetrics(headerFont).getHeight();
				print(auslGruBz, headerFont, getLeftPrintStart(), (int) curY);
				String sexBz = R.getString("undefiniert");
				if ("M".equalsIgnoreCase(sex))
					sexBz = R.getString("maennlich");
				else if ("W".equalsIgnoreCase(sex))
					sexBz = R.getString("weiblich");
				if (separateGender) {
					print(sexBz, headerFont, getLeftPrintStart() + getPx(60.0), (int) curY);
					print(fixtext, headerFont, getLeftPrintStart() + getPx(110.0), (int) curY);
				} else {
					print(fixtext, headerFont, getLeftPrintStart() + getPx(60.0), (int) curY);
				}
				curY = curY + firstGraphics.getFontMetrics(headerFont).getHeight();
				inverse = false;
			}
			printLine((int) curY - 5);
			String ausweisId = doLeser.getText("AusweisId");
			int xPhoto = getLeftPrintStart();
			int xBarcode = getRightPrintEnding() - 130;
			// Longer card ids move the barcode left: with the right end at 575, an 11-character id
			// gives 575 - 130 - 28 = 417, and 8 or fewer characters give 445.
			if (ausweisId.length() > 12)
				xBarcode = xBarcode - 41;
			else if (ausweisId.length() > 10)
				xBarcode = xBarcode - 28;
			else if (ausweisId.length() > 8)
				xBarcode = xBarcode - 20;
			// On every second block the photo moves to 100 left of the right end and the barcode
			// to the left start.
			if (inverse) {
				xPhoto = getRightPrintEnding() - 100;
				xBarcode = getLeftPrintStart();
			}
			int deltaXnames = getPx(60.0);
			int deltaY = 15;
			String imagePath = doLeser.getText("Passbild");
			if (imagePath != null && imagePath.length() > 0) {
				// Subtracting the ascent puts the photo's top level with the top of the first name
				// line.
				printIamge(imagePath, xPhoto, (int) curY + deltaY - firstGraphics.getFontMetrics(currentFont).getAscent());
			}
			if ("N".equals(sortVariant)) {
				print(doLeser.getText("Nachname"), getLeftPrintStart() + deltaXnames, (int) curY + deltaY);					
				print(doLeser.getText("Vorname"), getLeftPrintStart() + deltaXnames, (int) curY + deltaY * 2);					
			} else {
				print(doLeser.getText("Vorname"), getLeftPrintStart() + deltaXnames, (int) curY + deltaY);					
				print(doLeser.getText("Nachname"), getLeftPrintStart() + deltaXnames, (int) curY + deltaY * 2);					
			}
			if (Global.isEsov()) {
				if (printCourses) {
					//alle kurse des lesers sammeln und konkatenieren
					String coursText = "";
					DoLeserKurse doLeserKurse = new DoLeserKurse();

					// Course keys are read once per reader; keys missing from kursDict are logged
					// and left out.
					doLeserKurse.select("DISTINCT KursKb", "LeserNi = " + doLeser.getInt("LeserNi"));
					while (doLeserKurse.nextRow()) {
						String courseKey = doLeserKurse.getText("KursKb");
						String thisCourse = kursDict.get(courseKey);
						if (thisCourse != null)
							coursText = coursText + thisCourse;
						else {
							Logger.getInstance().debug(getClass(), "Kurs '" + courseKey + "' für Leser '"+ doLeser.getInt("LeserNi") + "' nicht gefunden;");
						}
					}

					if (coursText != null && !coursText.isEmpty()) {
						print(R.getString("Kurse") + ": " + coursText, largeFont, getLeftPrintStart() + deltaXnames, (int) curY + deltaY * 3, getColor(Color.green));
					}
				}

				//alle fremdsprachen des lesers sammeln und konkatenieren
				String langText = "";
				// The flag at index i stands for column FrSpra(i+1)Id, e.g. index 0 reads
				// FrSpra1Id.
				for (int langId = 0; langId < printLanguages.length; langId++) {
					if (printLanguages[langId]) {
						String curLangKey = doLeser.getText("FrSpra" + Integer.toString(langId + 1) + "Id");
						if (curLangKey != null && !curLangKey.isEmpty()) {
							String thisLang = langDict.get(curLangKey);
							if (thisLang != null)
								langText = langText + thisLang;
							else
								Logger.getInstance().debug(getClass(), "Sprache '" + curLangKey + "' für Leser '"+ doLeser.getInt("LeserNi") 
								+ "' / 'FrSpra" + Integer.toString(langId + 1) + "Id' nicht gefunden;");
						}
					}
				}
				
				if (langText != null && !langText.isEmpty()) {
					print(R.getString("Fremdsprachen") + ": " + langText, largeFont, getLeftPrintStart() + deltaXnames, (int) curY + deltaY * 4, getColor(Color.orange));
				}
				
				// The count line appears only for a positive Buchsatz.
				if (doLeser.getInt("Buchsatz") > 0) {
					print(doLeser.getInt("Buchsatz") + R.getString("-fach_aushaendigen"), largeFont, getLeftPrintStart() + deltaXnames, (int) (curY + deltaY * 5), getColor(Color.red));
				}
			} else {
				print(doLeser.getText("Strasse"), getLeftPrintStart() + deltaXnames, (int) curY + deltaY * 3);					
				print(doLeser.getText(A.PLZ) + " " + doLeser.getText("Ort"), getLeftPrintStart() + deltaXnames, (int) curY + deltaY * 4);					
			}
			// A barcode is printed only for a non-empty card id, level with the first name line.
			if (ausweisId.length() > 0)
				printBarcode(ausweisId, xBarcode, (int) curY + deltaY);
			// Each reader block takes a fixed 84 vertically, and the next block flips sides.
			curY = curY + blockFeed;
			inverse = ! inverse;
			lastSex = sex;
		}
		doLeser.closeQuery();
	}
	
	@Override
	protected void afterPrinting() {
		super.afterPrinting();
		// Reports the cached page count and the printer name, or a default-printer label when no
		// print service is set.
		Global.getInstance().delegeteGlobalMessage(printablePages.size() + " " + R.getString("Seiten_gedruckt") 
			+ " -> " + (printService != null ? printService.getAttribute(PrinterName.class) : R.getString("Ausgabe_auf_Standarddrucker")));
	}

	private Color getColor(Color colored) {
		// Highlighted lines print in black unless color was switched on.
		return inColor ? colored : Color.black;
	}
	
	public void SetInColor(Boolean inColor) {
		this.inColor = inColor;
	}
	
	public void SetCourses(boolean selected) {
		this.printCourses = selected;
	}
	
	public void SetLanguages(Boolean[] printLanguages) {
		this.printLanguages = printLanguages;
	}
}
