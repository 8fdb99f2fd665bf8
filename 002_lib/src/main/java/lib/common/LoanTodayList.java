/*
 * For the chosen date, lists each loan with its copy label, title, reader name and reader group,
 * sorted by copy label. runCore writes the heading and date, then runs one joined query over
 * loans, readers and copies. For each row it loads the catalogue entry and, when set, the reader
 * group. The output file name is fixed, and a stop request seen by isToRun ends the loop while the
 * table and file are still finished.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.util.DateString;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.Miscellaneous;

import java.sql.Date;

import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoLeserGru;

/**
 * HTML table of the loans made on a given date.
 */
public class LoanTodayList extends HTMLOutputThread {

    private Date fromDate;

    /**
     * One DoLeser serves as the cursor over the joined query, so its getters read loan, reader and
     * copy columns alike.
     */
    private DoLeser doLeserAM =  new DoLeser();
    private DoKata doKata =  new DoKata();
    private DoLeserGru doLeserGru = new DoLeserGru();

    private int lastLeserNi = -1;
    private int lastProjectNi = -1;

    public LoanTodayList(DesktopExtendedSessionResources sessionResources, Date fromDate) {
        super(sessionResources);
        this.fromDate = fromDate;
        setOutputFolder(Global.getPerpustakaanUserDataDir());
    }

    public String getFileName() {
    	return "projectloan" + HtmlFile.HTML_FILE_EXTENSION;
    }

    public void runCore(DataObjectConstructionDetails docd) throws Exception {
        createOutputFile(R.getString("Tagesausleihliste"), "Perpustakaan");
        out.outputHeader();
        out.writeln("<H1>" + R.getString("Tagesausleihliste") + "</H1>");

        out.writeln("<TABLE ALIGN=BLEEDLEFT BORDER=0>");
        writeSubheading(
                new KeyValuePairAlpha[] {
                        new KeyValuePairAlpha(R.getString("Datum"), new DateString(fromDate).getEditableDateStringShort()) });
        out.endTable();

        out.beginTable();
        out.println("");

        outputTableHeading();

        WhereCondition wc = new WhereCondition(doLeserAM);
        wc.append("AuslDatum", fromDate, doLeserAM);
        // Left joins keep a loan row even when its reader or copy row is missing; the where part
        // is the AuslDatum condition built from fromDate.
        doLeserAM.openQuery("select * from "
                + "((Ausleihe left join Leser on Ausleihe.LeserNi = Leser.LeserNi) left join Medien on Ausleihe.MedienNi = Medien.MedienNi)" + " where "
                + wc.toString() + " order by MedienEtik");
        while (isToRun() && doLeserAM.nextRow()) {
            doKata.load(doLeserAM.getInt("KatalogNi"));
            setStatusInformation(doLeserAM.getText("Nachname"));
            out.beginRow();
            out.outTDForContent(doLeserAM.getText("MedienEtik"));
            out.outTDForContent(doKata.getRAKline1());
            out.outTDForContent(doLeserAM.getTitledFullName());
            String leserGruBz = "";
            // Readers without a group (LeserGruNi 0) get an empty cell and no lookup.
            if (doLeserAM.getInt("LeserGruNi") > 0) {
                doLeserGru.load(doLeserAM.getInt("LeserGruNi"));
                leserGruBz = doLeserGru.getText("LeserGruBz");
            }
            out.outTDForContent(leserGruBz);
            out.endRow();
        }
        out.endTable();
        out.outputFooter();
        out.close();
    }

    private void outputTableHeading() {
        out.beginRow();
        out.outTDb(getLabel("Medien-Barcode"));
        out.outTDb(getLabel("Titel"));
        out.outTDb(getLabel("Leser"));
        out.outTDb(getLabel("Lesergruppe"));
        out.endRow();
        out.writeln("<TR></TR>");
    }

    private void writeSubheading(KeyValuePairAlpha[] items) {
        for (KeyValuePairAlpha item : items) {
            out.writeTableRow(new String[] { Miscellaneous.getReplacement(item.getKey()) + ":", item.getValue() });
        }
    }

    /**
     * Labels are resource strings passed through Miscellaneous.getReplacement, the same treatment
     * writeSubheading gives its keys.
     */
    private String getLabel(String labelId) {
        return Miscellaneous.getReplacement(R.getString(labelId));
    }

}
