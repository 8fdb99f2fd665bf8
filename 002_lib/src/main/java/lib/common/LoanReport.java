/*
 * Writes a printable HTML loan protocol for one title. It starts with a header block of title,
 * loan and return dates and optional group, year and course. A bordered table follows with one row
 * per reader and an empty note column, then a row count. Call writeHeader first, then any number
 * of writeRow, then writeEnding: writeHeader creates the file and writeEnding closes it.
 */
package lib.common;

import de.lorvatra.io.HtmlFile;

import java.io.IOException;

import lib.data.A;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoLizenz;
import lib.data.DoMedien;

public class LoanReport {
    
    private String reportFilepath;
    private HtmlFile out;
    private int leftMargin = 4;
    private int counter;

    public LoanReport(String reportFilepath) {
        this.reportFilepath = reportFilepath;
    }

    public void writeHeader(DoKata doKata, String auslDatum, String rueckDatum, String auslGru, String jahrgang, String kurs) throws IOException {
        // Creates the file at the path given to the constructor; until this runs out is unset, so
        // writeRow or writeEnding would fail.
        out = new HtmlFile(reportFilepath, R.getString("Ausleihprotokoll"), "Perpustakaan");
        out.outputHeader(true);
        out.writeln("<H1>" + R.getString("Ausleihprotokoll") + "</H1>");
        
        out.writeln("<TABLE>");
        out.writeln("<tr><td>" + R.getString("Titel") + ": </td><td>" + doKata.getRAKline1() + "</td></tr>");
        out.writeln("<tr><td>" + R.getString("Ausleihe") + ": </td><td>" + auslDatum + "</td></tr>");
        out.writeln("<tr><td>" + R.getString("Rueckgabe") + ": </td><td>" + rueckDatum + "</td></tr>");
        // An empty group, year or course string leaves its row out; none of these arguments may be
        // null.
        if (auslGru.length() > 0) {
            out.writeln("<tr><td>" + R.getString("Ausleihgruppe") + ": </td><td>" + auslGru + "</td></tr>");
        }
        if (jahrgang.length() > 0) {
            out.writeln("<tr><td>" + R.getString("Jahrgang") + ": </td><td>" + jahrgang + "</td></tr>");
        }
        if (kurs.length() > 0) {
            out.writeln("<tr><td>" + R.getString("Kurs") + ": </td><td>" + kurs + "</td></tr>");
        }
        out.writeln("</TABLE>");
        out.writeln("<br>" + "<br>");
        beginTable();
        out.writeTableHeader(new String[] { R.getString("Leser"), R.getString("Medien-Barcode"), R.getString("Bemerkung") });

        // Reset here so a reused instance counts only the rows of the current report.
        counter = 0;
    }

    /**
     * The three overloads differ only in the second cell (copy label, catalogue LeihCode or
     * licence key), and each increments counter.
     */
    public void writeRow(DoLeser doLeser, DoMedien doMedien) {
        counter++;
        out.writeln("<tr VALIGN=TOP>");
        out.writeln("<td>" + doLeser.getTitledFullName() + "</td>"
                + "<td>" + doMedien.getText("MedienEtik") + "</td>"
                + "<td " + "style=\"width: 40%;\">");
        out.writelnNonConverted("&nbsp;</td>");
        out.writeln("</tr>");
    }

    public void writeRow(DoLeser doLeser, DoKata doKata) {
        counter++;
        out.writeln("<tr VALIGN=TOP>");
        out.writeln("<td>" + doLeser.getTitledFullName() + "</td>"
                + "<td>" + doKata.getText("LeihCode") + "</td>"
                + "<td " + "style=\"width: 40%;\">");
        out.writelnNonConverted("&nbsp;</td>");
        out.writeln("</tr>");
    }

    public void writeRow(DoLeser doLeser, DoLizenz doLizenz) {
        counter++;
        out.writeln("<tr VALIGN=TOP>");
        out.writeln("<td>" + doLeser.getTitledFullName() + "</td>"
                + "<td>" + doLizenz.getText(A.LIZENZ_SCHL) + "</td>"
                + "<td " + "style=\"width: 40%;\">");
        out.writelnNonConverted("&nbsp;</td>");
        out.writeln("</tr>");
    }

    /**
     * Closes the row table first, then adds the summary, footer and file close.
     */
    public void writeEnding() {
        endTable();
        // With no rows, the count line is left out entirely.
        if (counter != 0) {
            out.writeln("<TABLE>");
            out.writeln("<br>");
            out.writeln("<tr><td>" + R.getString("Anzahl_Medien") + ": </td><td>" + Integer.toString(counter) + "</td></tr>");
            out.writeln("</TABLE>");
        }
        out.outputFooter();
        out.close();
    }

    
    private void beginTable() {
        out.writeln("<TABLE " + "width = \"100%\" "
                + "border=\"1\" cellpadding=\"2\" cellspacing=\"0\">");
    }

    private void endTable() {
        out.writeln("</TABLE>");
    }

}
