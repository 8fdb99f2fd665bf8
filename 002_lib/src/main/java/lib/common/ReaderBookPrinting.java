/*
 * Prints a list of learning materials for each reader, split into purchase and loan sections, with
 * the reader's card id drawn as a barcode. The constructor used fixes the readers: one reader
 * number, a loan group and year filter, or a list of reader ids. fillList walks the readers in
 * group and name order and calls fill for each reader with a non-empty list, starting every reader
 * after the first on a new page. fill records the card id for the reader's starting page, and
 * print overlays that barcode after the superclass draws the page. setAccountToo appends the
 * current loans.
 */
package lib.common;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.print.BarcodeDrawer;
import de.lorvatra.print.ProportionalListReportDirectly;
import de.lorvatra.print.SimplePrinting;
import de.lorvatra.util.DateString;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoLeserBuchInfo;
import lib.data.DoMedien;

public class ReaderBookPrinting extends ProportionalListReportDirectly {

    private int leserNi;
    private int auslGruNi;
    private String jahrgang;
    private Identifier[] leserIds;
    private boolean preview;
    private boolean accountToo;
    private PageFormat pageFormat;
    private AccountA4Kernel accountA4Kernel;
    private DoLeserBuchInfo doLeserBuchInfo;
    private DoLeser doAuslGruJoinLeser;
    private DoLeser doLeser;
    private DoKata doKata;
    private DoKata doKataForCheck;
    private DoAuslGru doAuslGru;
    private DoAusl doAusl;
    private DoMedien doMedien;
    private String[] barcodes;
    private BarcodeDrawer barcodeDrawer;

    public ReaderBookPrinting(DesktopExtendedSessionResources designatedSessionResources, int auslGruNi, String jahrgang, boolean preview) {
	super(designatedSessionResources);
	this.auslGruNi = auslGruNi;
	this.jahrgang = jahrgang;
	this.preview = preview;
	// The printer name is looked up per class in the user's printing parameters.
	super.setPrinter(Global.getInstance().getParametersForPrintingUser().getPrinterName(this.getClass()));
    }

    public ReaderBookPrinting(DesktopExtendedSessionResources designatedSessionResources, int leserNi, boolean preview) {
	super(designatedSessionResources);
	this.leserNi = leserNi;
	this.preview = preview;
	super.setPrinter(Global.getInstance().getParametersForPrintingUser().getPrinterName(this.getClass()));
    }

    /**
     * The lists of the given readers, in group mode's order.
     */
    public ReaderBookPrinting(DesktopExtendedSessionResources designatedSessionResources, Identifier[] leserIds, boolean preview) {
	// Delegates with group 0 and an empty year, so only the id list filters. leserNi stays 0, so
	// fillList takes the group path.
	this(designatedSessionResources, 0, "", preview);
	this.leserIds = leserIds;
    }

    public void setAccountToo(boolean accountToo) {
	this.accountToo = accountToo;
    }

    protected PageFormat getPageFormat(PrinterJob printerJob) {
	// Built once from a default Paper. Margins are 11% on the left and 7% at the top and bottom,
	// and the width is 83%, which leaves a 6% right margin. On a 612-wide paper the area starts at
	// about 67 and is about 508 wide.
	if (pageFormat == null) {
	    pageFormat = new PageFormat();
	    Paper paper = new Paper();
	    double width = paper.getWidth();
	    double height = paper.getHeight();
	    paper.setImageableArea(width * 0.11, height * 0.07, width - (width * 0.17), height - (2 * height * 0.07));
	    pageFormat.setPaper(paper);
	}
	return pageFormat;
    }

    public String getPrinterJobName() {
	return R.getString("Lernmittel-Entnahmeliste");
    }

    protected void fillList() {
	doLeser = new DoLeser((DesktopExtendedSessionResources) sessionResources);
	doKata = new DoKata((DesktopExtendedSessionResources) sessionResources);
	doKataForCheck = new DoKata((DesktopExtendedSessionResources) sessionResources);
	doLeserBuchInfo = new DoLeserBuchInfo((DesktopExtendedSessionResources) sessionResources);
	doAusl = new DoAusl((DesktopExtendedSessionResources) sessionResources);
	doMedien = new DoMedien((DesktopExtendedSessionResources) sessionResources);
	barcodes = new String[1000]; // barcode per page, grown on demand
	// A positive leserNi prints that reader alone, without the account section and without the
	// empty-list check.
	if (leserNi > 0) {
	    doLeser.load(leserNi);
	    this.fill(Global.getInstance().getDataManager().getUserBookList(doLeser.getIdentifyValueInt(), (DesktopExtendedSessionResources) sessionResources, preview));
	} else {
	    doAuslGruJoinLeser = new DoLeser((DesktopExtendedSessionResources) sessionResources);
	    doAuslGruJoinLeser.ensureMetaDataIsAvailableForAllColumns();
	    WhereCondition wo = new WhereCondition(doLeser);
	    // Each filter is added only when it is set. With no filters the query has no where clause.
	    if (auslGruNi > 0) {
		wo.append("Leser.AuslGruNi", auslGruNi);
	    }
	    if (jahrgang.length() > 0) {
		wo.append("Jahrgang", jahrgang);
	    }
	    // The ids are ORed inside brackets, so together they act as one condition beside the other
	    // filters.
	    if (leserIds != null) {
		wo.openBracket();
		for (Identifier leserId : leserIds) wo.appendOr("Leser.LeserNi", leserId.getIntIdentifier());
		wo.closeBracket();
	    }
	    // i counts the readers actually printed, so readers with empty lists cause no page feed.
	    int i = 0;
	    doAuslGruJoinLeser
		    .openQuery("select LeserNi from Leser left join AuslGrupp on AuslGrupp.AuslGruNi = Leser.AuslGruNi"
			    + (wo.toString().length() > 0 ? " where " + wo.toString() : "")
			    + " order by AuslGrupp.position, AuslGrupp.AuslGruBz, Leser.Nachname, Leser.Vorname");
	    while (this.isToRun() && doAuslGruJoinLeser.nextRow()) {
		doLeser.load(doAuslGruJoinLeser.getInt(A.LESER_NI));
		super.setStatusInformation(doLeser.getTitledFullName());
		DataManager.UserBookList userBookList = Global.getInstance().getDataManager()
			.getUserBookList(doLeser.getIdentifyValueInt(), (DesktopExtendedSessionResources) sessionResources, preview);
		if (userBookList.getBooklist().size() > 0) {
		    if (++i > 1) {
			this.pageFeed();
		    }
		    this.fill(userBookList);
		    if (accountToo) {
			// Created on first need and shared by all readers. It is freed at the end of fillList.
			if (accountA4Kernel == null) {
			    accountA4Kernel = new AccountA4Kernel();
			}
			this.addEmptyLine();
			super.setFont(new Font(super.getDefaultFont().getFamily(), Font.BOLD, super.getDefaultFont().getSize()));
			add(R.getString("Aktuell_ausgeliehen"));
			this.addEmptyLine(0.5);
			super.resetFont();
			accountA4Kernel.print(this, sessionResources.getConnection(), doLeser.getIdentifier());
		    }
		}
	    }
	    doAuslGruJoinLeser.closeQuery();
	    doAuslGruJoinLeser.free();
	}
	// Freed on both the single-reader path and the group path.
	doLeser.free();
	doKata.free();
	doKataForCheck.free();
	doLeserBuchInfo.free();
	doAusl.free();
	doMedien.free();
	if (accountA4Kernel != null) {
	    accountA4Kernel.free();
	}
    }

    private void fill(DataManager.UserBookList userBookList) {
	addTitle(R.getString("Lernmittel-Entnahmeliste"));

	super.setDefaultProportion(new int[] { 10, 25 });
	add(new String[] { R.getString("Name,_Vorname") + ":", this.getReaderInfo() });
	add(new String[] { R.getString("Ausweis-Nummer") + ":", doLeser.getText("AusweisId") });
	add(new String[] { R.getString("Stand") + ":", new DateString().getEditableDateStringShort() });
	// The index of the page where this reader's list starts. Only that page gets the barcode.
	// Example: page 1000 with the initial 1000 slots doubles the array to 2000.
	int page = super.getCurrentPrintPosition().page;
	if (page >= barcodes.length) {
	    barcodes = doubleCapacity(barcodes);
	}
	barcodes[page] = doLeser.getText("AusweisId");

	if (preview) {
	    add(new String[] { R.getString("Hinweis") + ":", R.getString("Ausgabe_fuer_naechstes_Schuljahr") });
	}
	super.setFont(new Font(super.getDefaultFont().getFamily(), Font.BOLD, super.getDefaultFont().getSize()));
	this.addEmptyLine(0.5);
	super.resetFont();
	int kaufCount = 0;
	// Purchase items come first. Their printed count tells whether loan items may remain. Example:
	// 5 books with 2 printed as purchases leaves 3, so the loan section follows.
	if (hasKauf(userBookList.getBooklist())) {
	    kaufCount = out(ApplConst.DECISION_KAUF.getKey(), R.getString("Kauf"), userBookList);
	}
	if (userBookList.getBooklist().size() - kaufCount > 0) {
	    out(ApplConst.DECISION_LEIHE.getKey(), R.getString("Ausleihe"), userBookList);
	}
    }

    /**
     * Copies into an array twice as long. Slots past the old length stay null, which print treats
     * as no barcode.
     */
    private String[] doubleCapacity(String[] oldArray) {
	int oldLength = oldArray.length;
	String[] newArray = new String[oldLength * 2];
	for (int i = 0; i < oldLength; i++) {
	    newArray[i] = oldArray[i];
	}
	return newArray;
    }

    protected String getReaderInfo() {
	String s = doLeser.getTitledFullName();
	// A reader in a loan group gets the group name in parentheses. The group object is created on
	// first need.
	if (doLeser.getInt("AuslGruNi") > 0) {
	    if (doAuslGru == null) {
		doAuslGru = new DoAuslGru((DesktopExtendedSessionResources) sessionResources);
	    }
	    doAuslGru.load(doLeser.getInt("AuslGruNi"));
	    s += " (" + doAuslGru.getText("AuslGruBz") + ")";
	}
	return s;
    }

    private boolean hasKauf(Vector<DataManager.UserBookList.Book> booklist) {
	for (DataManager.UserBookList.Book book : booklist) {
	    if (ApplConst.DECISION_KAUF.getKey().equals(this.getDecision(book))) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Uses the reader's stored decision, but a catalogue entry flagged NurKauf forces purchase. It
     * also leaves that entry loaded in doKataForCheck for the caller.
     */
    private String getDecision(DataManager.UserBookList.Book book) {
	String decision = "";
	if (doLeserBuchInfo.load(doLeser.getIdentifyValueInt(), book.getKatalogNi())) {
	    decision = doLeserBuchInfo.getText("EntscheiKL");
	}
	if (doKataForCheck.load(book.getKatalogNi()) && doKataForCheck.getBoolean("NurKauf")) {
	    decision = ApplConst.DECISION_KAUF.getKey();
	}
	return decision;
    }

    private int out(String type, String title, DataManager.UserBookList userBookList) {
	int count = 0;
	this.addEmptyLine();
	super.setFont(new Font(super.getDefaultFont().getFamily(), Font.BOLD, super.getDefaultFont().getSize()));
	add(title);
	super.resetFont();
	this.addEmptyLine(0.5);
	super.setDefaultProportion(new int[] { 10, 100 });
	this.addTableHeader(new String[] { R.getString("MA"), R.getString("Titel") });
	for (DataManager.UserBookList.Book book : userBookList.getBooklist()) {
	    String decision = this.getDecision(book);
	    // Relies on getDecision having just loaded doKataForCheck for this book. Items with a
	    // nonzero SperrKatNi are skipped, and a book with no decision counts as a loan.
	    if (doKataForCheck.getInt("SperrKatNi") == 0
		    && (type.equals(decision) || ("".equals(decision) && ApplConst.DECISION_LEIHE.getKey().equals(type)))) {
		// ok
	    } else {
		continue;
	    }
	    // Books the reader already holds a copy of are left off and not counted.
	    if (this.isNotOnLoanYet(doKataForCheck.getInt(A.KATALOG_NI), doLeser.getIdentifyValueInt())) {
		count++;
		add(new String[] { doKataForCheck.getText("MedArtKb"), doKataForCheck.getText("RAKkurz") });
	    }
	}
	return count;
    }

    /**
     * Loads the medium of each of the reader's loans and compares its catalogue number, stopping
     * at the first match.
     */
    private boolean isNotOnLoanYet(int katalogNi, int leserNi) {
	boolean result = true;
	doAusl.select("*", "LeserNi = " + leserNi);
	while (doAusl.nextRow()) {
	    doMedien.load(doAusl.getInt(A.MEDIEN_NI));
	    if (doMedien.getInt(A.KATALOG_NI) == katalogNi) {
		result = false;
		break;
	    }
	}
	doAusl.closeQuery();
	return result;
    }

    public int print(Graphics g, PageFormat pf, int pagenumber) throws PrinterException {
	// The barcode is drawn only on existing pages of a Graphics2D context, at getPx(35) down. It
	// starts at getPx(155) across, or at getPx(140) for ids longer than 10 characters.
	int p = super.print(g, pf, pagenumber);
	if (p != Printable.NO_SUCH_PAGE) {
	    if (g instanceof Graphics2D) {
		if (barcodes[pagenumber] != null && barcodes[pagenumber].length() > 0) {
		    if (barcodeDrawer == null) {
			barcodeDrawer = new BarcodeDrawer();
		    }
		    int barcodeXOffset = 155;
		    if (barcodes[pagenumber].length() > 10) {
			barcodeXOffset = 140;
		    }
		    barcodeDrawer.drawBarcode((Graphics2D) g, barcodes[pagenumber], SimplePrinting.getPx(barcodeXOffset),
			    SimplePrinting.getPx(35.0));
		}
	    }
	}
	return p;
    }
}
