/*
 * Writes an HTML report of catalogue titles that have at least two copies, with per-title counts
 * of copies, copies not available, copies on loan and copies free. The constructor used fixes the
 * filter: a range of SYSTEMID values or a classification number. runCore selects the matching
 * catalogue rows, selects each title's copies, and probes the loan table once per copy. Every run
 * writes to the user data folder under the same file name.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.HTMLOutputThread;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoKata;
import lib.data.DoKlarSyst;
import lib.data.DoMedien;
import lib.data.KataWhereCondition;

public class LoanAvailabilityList extends HTMLOutputThread {
    
    private String fromSign;
    private String toSign;
    private int classiNi;

    private DoKata doKata;
    private DoMedien doMedien;
    private DoAusl doAusl;
    private DoKlarSyst doKlarSyst;

    /**
     * Filters by classification only; fromSign and toSign stay null, so no range condition is
     * added.
     */
    public LoanAvailabilityList(ExtendedSessionResources sessionResources, int classiNi) {
        this(sessionResources);
        this.classiNi = classiNi;
    }

    public LoanAvailabilityList(ExtendedSessionResources sessionResources, String fromSign, String toSign) {
        this(sessionResources);
        this.fromSign = fromSign;
        this.toSign = toSign;
    }
    
    public LoanAvailabilityList(ExtendedSessionResources sessionResources) {
        super(sessionResources);
        setOutputFolder(Global.getPerpustakaanUserDataDir());
    }

    public String getFileName() {
    	return "loanAvail" + HtmlFile.HTML_FILE_EXTENSION;
    }

    public void runCore(DataObjectConstructionDetails docd) throws Exception {
        // Titles with fewer copies than this are counted but not printed.
        int minMedien = 2;
        doKata = new DoKata();
        doMedien = new DoMedien();
        doAusl = new DoAusl();

        createOutputFile(R.getString("Mehrfachexemplar-Uebersicht"), "Perpustakaan");
        KataWhereCondition wc = new KataWhereCondition(doKata);
        // A null bound adds no condition; an empty fromSign still adds >= "", while an empty
        // toSign is skipped.
        if (fromSign != null) {
            wc.append(A.SYSTEMID, ">=", fromSign);
        }
        if (toSign != null && toSign.length() > 0) {
            wc.append(A.SYSTEMID, "<=", toSign);
        }
        // Only a positive classification number narrows the selection; the range constructors
        // leave classiNi at 0.
        if (classiNi > 0) {
            wc.consider(classiNi, true);
        }
        doKata.select("RAKkurz, ISBN, UntTitel", wc, "SortFolge");
        

        out.outputHeader();
        out.writeln("<H1>" + R.getString("Mehrfachexemplar-Uebersicht") + "</H1>");

        out.writeln("<TABLE ALIGN=BLEEDLEFT BORDER=0>");
        if (fromSign != null && fromSign.length() > 0) {
            out.writeTableRow(new String[] { R.getString("Von_Signatur") + ":",  fromSign });
        }
        if (toSign != null && toSign.length() > 0) {
            // The upper bound is not echoed in the header when it equals this literal.
            if (!"zzzzzzzzzz".equals(toSign)) {
                out.writeTableRow(new String[] { R.getString("Bis_Signatur") + ":",  toSign });
            }
        }
        if (classiNi != 0) {
            if (doKlarSyst == null) {
                doKlarSyst = new DoKlarSyst();
            }
            out.writeTableRow(new String[] { R.getString("Signatur") + ":",  doKlarSyst.getAll(classiNi)});
        }

        out.endTable();
        out.writeln(R.getString("Legende_Bstd"));
        out.writelnNonConverted("<BR>&nbsp;<BR>");

        out.beginTable();

        outputTitleAndHeading();
        // isToRun is checked in both loops, so a stop request ends the scan between rows, and the
        // table, footer and file are still closed below.
        while (isToRun() && doKata.nextRow()) {
            setStatusInformation(doKata.getText("RAKkurz"));
            int countMed = 0;
            int countLoan = 0;
            int countNvf = 0;
            doMedien.select("MedienNi, NichtVfNi", "KatalogNi = " + doKata.getInt("KatalogNi"));
            while (isToRun() && doMedien.nextRow()) {
                countMed++;
                // A copy counts as on loan when a loan record loads under its MedienNi.
                if (doAusl.load(doMedien.getIdentifyValueInt())) {
                    countLoan++;
                }
                if (doMedien.getInt("NichtVfNi") != 0) {
                    countNvf++;
                }
            }
            if (countMed >= minMedien) {
                out.writeln("<TR VALIGN=TOP>");
                out.outTDr(format(countMed));
                out.outTDr(format(countNvf));
                out.outTDr(format(countLoan));
                // Free copies are the remainder: 5 copies with 2 on loan and 1 not available give
                // 5 - 2 - 1 = 2.
                out.outTDr(format(countMed - countLoan - countNvf));
                out.outTD(doKata.getMedienZustaendeString());
                String title = doKata.getText("RAKkurz");
                String subtitle = doKata.getText("UntTitel");
                if (subtitle.length() > 0) {
                    title += " - " + subtitle; 
                }
                out.outTDForContent(title);
                out.outTDForContent(doKata.getText("ISBN"));
                out.writeln("</TR>");
            }
        }

        out.endTable();
        out.outputFooter();
        doKata.closeQuery();
        out.close();
    }

    /**
     * Zero is printed as an empty cell, so only nonzero counts show.
     */
    private String format(int value) {
        if (value == 0) {
            return "";
        }
        return String.valueOf(value);
    }

    private void outputTitleAndHeading() {
        out.writeln("<thead>");
        out.writeln("<TR VALIGN=TOP>");
        out.outTDrb(R.getString("Bstd"));
        out.outTDrb(R.getString("Nvf"));
        out.outTDrb(R.getString("Verl2"));
        out.outTDrb(R.getString("Verf"));
        out.outTDb(R.getString("Zustand"));
        out.outTDb(R.getString("Titel"));
        out.outTDb(R.getString("ISBN"));
        out.writeln("</TR>");
        out.writeln("</thead>");
    }

}
