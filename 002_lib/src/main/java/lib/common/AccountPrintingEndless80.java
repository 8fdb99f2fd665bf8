/*
 * Builds a customer's account printout for 80 mm continuous paper: a header from a parameter,
 * reader details, the current loans with their due dates, a loan count, and any reservations.
 * getPageFormat supplies one tall page so the whole list prints without page breaks. fillList
 * reads the loans through DoAuslLeserKata and the reservations through DoVormerkung, closing each
 * query once its rows are printed. It needs leserId set, for example through setLeser, before the
 * list is filled.
 */
package lib.common;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.util.DateString;
import de.lorvatra.util.MustDate;
import de.lorvatra.util.StringFunctions;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.sql.Connection;
import java.sql.Date;

import lib.data.DoAuslLeserKata;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoVormerkung;

public class AccountPrintingEndless80 extends AccountPrinting {

	private PageFormat pageFormat;
	private Font defaultFont;

	public AccountPrintingEndless80(DesktopExtendedSessionResources esd,
			Connection conn) {
		super(esd, conn);
	}

	protected PageFormat getPageFormat(PrinterJob printerJob) {
		// The page format is built on the first call and the same object is reused after that;
		// Paper sizes are in 1/72 inch, so the width of 212.6 is about 75 mm and the 5000 length
		// acts as one endless page.
		if (pageFormat == null) {
			pageFormat = new PageFormat();
			Paper paper = new Paper();
			paper.setSize(212.6, 5000.0);
			paper.setImageableArea(12.0, 32.0, 185.0, 4870.0);
			pageFormat.setPaper(paper);
		}
		return pageFormat;
	}

	public void setLeser(Identifier leserId) {
		this.leserId = leserId;
	}

	protected void fillList() {
		// Derived once from the inherited default font, keeping its family and style but fixing
		// the size at 10.
		if (defaultFont == null) {
			defaultFont = new Font(getDefaultFont().getFamily(), getDefaultFont().getStyle(), 10);
		}
		setFont(defaultFont);
		// Loans not made today print in italics, so today's loans stand out in the plain font.
		Font fontForNotToday = new Font(defaultFont.getFamily(), Font.ITALIC, defaultFont.getSize());
		
		String headLines = Parameter.getInstance().getValue(Parameter.ACCOUNT_HEADER);
		setDefaultProportion(new int[] { 35 });
		String[] lines = StringFunctions.getStringLines(headLines);
		for (int i = 0; i < lines.length; i++) {
			add(new String[] { lines[i] });
		}

		doLeser = new DoLeser();
		doLeser.load(leserId);
		setDefaultProportion(new int[] { 35 });
		if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_NAME_IN_ACCOUNT_PRINTING)) {
			add(new String[] { getReaderInfo() });
		}
		add(new String[] { 
				R.getString("Ausweis-Nummer") + ": " + doLeser.getText("AusweisId") });
		add(new String[] { R.getString("Stand") + ": "
				+ new DateString().getEditableDateStringShort() });
		setFont(defaultFont);
		addEmptyLine(0.5);
				
		doAuslLeserKata = new DoAuslLeserKata(getConnection());
		// With learnigAid the loans are sorted newest loan date first, then by catalogue sort
		// order; otherwise the default order of selectForLeser is used.
		if (learnigAid) {
			doAuslLeserKata.selectForLeser(leserId, "Ausleihe.AuslDatum desc, Katalog.SortFolge");
		} else {
			doAuslLeserKata.selectForLeser(leserId);
		}
		setDefaultProportion(new int[] { 35, 10 });
		if (learnigAid) {
			addTableHeader(new String[] { R.getString("Nr.") + " / " + R.getString("Titel"), R.getString("Rueckg.") });
		} else {
			addTableHeader(new String[] { R.getString("Titel"), R.getString("Rueckg.") });
		}
		int cnt = 0;
		int cntToday = 0;
		Date today = new Date(System.currentTimeMillis());
		// isToRun lets an interrupted run stop early, and the count then covers only the rows
		// already printed.
		while (isToRun() && doAuslLeserKata.nextRow()) {
			cnt++;
			boolean isToday = MustDate.isEqualDayRegardlessTime(doAuslLeserKata.getDate("AuslDatum"), today);
			if (isToday) {
				cntToday++;
			}
			DateString d = new DateString(doAuslLeserKata.getDate("Rueckgabe"));
			// The italic font is set per row and put back to the default after the row, so one
			// past loan can't change the font of the next.
			if (!isToday) {
				setFont(fontForNotToday);
			}
			// In this mode each loan takes two lines: the media label and due date, then the title
			// on a wider single column, followed by a small gap.
			if (learnigAid) {			
				setDefaultProportion(new int[] { 35, 10 });
				add(new String[] { 
						doAuslLeserKata.getText("MedienEtik"), 
						d.getEditableDateStringShort() });
				setDefaultProportion(new int[] { 46 });
				add(new String[] { doAuslLeserKata.getText("Titel") });
				addEmptyLine(0.3);
			} else {
				add(new String[] { 
						doAuslLeserKata.getText("Titel"), 
						d.getEditableDateStringShort() });
			}
			setFont(defaultFont);
		}
		doAuslLeserKata.closeQuery();
		setDefaultProportion(new int[] { 35 });
		String summary = R.getString("Ausleihen_insgesamt") + ": " + Integer.toString(cnt);
		// For example, 5 loans with 2 of them from today give "Ausleihen_insgesamt: 5, heute 2",
		// using the translated strings; with none from today the second part is left out.
		if (cntToday > 0) {
			summary += ", " + R.getString("heute") + " " + Integer.toString(cntToday);
		}
		add(new String[] { summary });

		DoVormerkung doVormerkung = new DoVormerkung();
		doVormerkung.select("*", "LeserNi = " + leserId.getIntIdentifier());
		// The first row is fetched here only to decide whether the reservation section is printed
		// at all, so the loop below is a do-while that handles this row before fetching the next.
		if (doVormerkung.nextRow()) {
			addEmptyLine();
			add(R.getString("Vormerkungen"));
			addEmptyLine(0.5);
			setDefaultProportion(new int[] { 10, 100 });
			addTableHeader(new String[] { R.getString("MA"), R.getString("Titel") });
			DoKata doKata = new DoKata();
			do {
				// Each reservation loads its catalogue record to print the media type and title.
				doKata.load(doVormerkung.getInt("KatalogNi"));
				add(new String[] { doKata.getText("MedArtKb"), doKata.getText("Titel") });
			} while (isToRun() && doVormerkung.nextRow());
			doVormerkung.closeQuery();
		}
		
		addHLine();
	}
}
