/*
 * Writes an HTML list of check-ins, ordered by start time. The optional from and to days are shown
 * in a small table and also become conditions on Anwesend.BeginnAnwd. Each row gives check-in and
 * check-out times, card number, reader name and reader group, and a last line counts the rows
 * written.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.util.DateString;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;

import lib.data.DoAnwesend;
import lib.data.DoLeserGru;

/**
 * The visitors' check-ins (attendance) from one day on, up to a last day if one is given, in
 * the order of their arrival.
 */
public class CheckInList extends ListOutputThread {

	/**
	 * 86,400,000 ms, used to push the upper limit to the start of the following day.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private Date fromDate;
	private Date toDate;

	/**
	 * @param fromDate null for no lower limit
	 * @param toDate null for no upper limit
	 */
	public CheckInList(ExtendedSessionResources sessionResources, Date fromDate, Date toDate) {
		super(sessionResources);
		this.fromDate = fromDate;
		this.toDate = toDate;
	}

	public String getFileName() {
		return "checkin" + HtmlFile.HTML_FILE_EXTENSION;
	}

	public void runCore(DataObjectConstructionDetails docd) throws Exception {
		DoAnwesend doAnwesend = register(new DoAnwesend(docd));
		DoLeserGru doLeserGru = register(new DoLeserGru(docd));
		createOutputFileWithHeading(getLabel("Check-In-Liste"), "Perpustakaan");
		out.writeln("<TABLE ALIGN=BLEEDLEFT BORDER=0>");
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doAnwesend);
		if (fromDate != null) {
			out.writeTableRow(new String[] { getLabel("Von_Datum") + ":", new DateString(fromDate).getEditableDateStringShort() });
			// Inclusive lower limit: check-ins at the very start of fromDate pass.
			wc.append("Anwesend.BeginnAnwd", ">=", new Timestamp(fromDate.getTime()));
		}
		if (toDate != null) {
			out.writeTableRow(new String[] { getLabel("Bis_Datum") + ":", new DateString(toDate).getEditableDateStringShort() });
			// An exclusive limit at toDate plus one day. For toDate at midnight, this is midnight
			// of the next day, so check-ins at any time on toDate still pass "<".
			wc.append("Anwesend.BeginnAnwd", "<", new Timestamp(toDate.getTime() + DAY_MILLIS));
		}
		out.endTable();
		out.writeln("<BR>");

		out.beginTable();
		out.beginRow();
		out.outTDb(getLabel("Check-In"));
		out.outTDb(getLabel("Check-Out"));
		out.outTDb(getLabel("Ausweis-Nummer"));
		out.outTDb(getLabel("Leser"));
		out.outTDb(getLabel("Lesergruppe"));
		out.endRow();

		// Short date and time in the default locale.
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		int count = 0;
		// A left join keeps check-ins that have no matching reader; their name fields come back
		// empty.
		doAnwesend.select("*", "Anwesend left join Leser on Leser.LeserNi = Anwesend.LeserNi", wc, "Anwesend.BeginnAnwd");
		while (isToRun() && doAnwesend.nextRow()) {
			count++;
			// With both parts empty, ", " trims to ",", which the name cell below shows as blank.
			// With only a last name such as "Ali", the cell reads "Ali,".
			String name = (doAnwesend.getText("Nachname") + ", " + doAnwesend.getText("Vorname")).trim();
			setStatusInformation(name);
			Timestamp begin = doAnwesend.getTimestamp("BeginnAnwd");
			Timestamp end = doAnwesend.getTimestamp("EndeAnwd");
			String leserGruBz = "";
			// The group is loaded only for a positive LeserGruNi; otherwise, or if the load fails,
			// the cell stays empty.
			if (doAnwesend.getInt("LeserGruNi") > 0 && doLeserGru.load(doAnwesend.getInt("LeserGruNi"))) {
				leserGruBz = doLeserGru.getText("LeserGruBz");
			}
			out.beginRow();
			out.outTDForContent(begin == null ? "" : format.format(begin));
			out.outTDForContent(end == null ? "" : format.format(end));
			out.outTDForContent(doAnwesend.getText("AusweisId"));
			out.outTDForContent(name.equals(",") ? "" : name);
			out.outTDForContent(leserGruBz);
			out.endRow();
		}
		doAnwesend.closeQuery();
		out.endTable();
		// Counts only the rows actually written, so a stopped run reports fewer visits.
		out.writeln("<P>" + count + " " + getLabel("Besuche") + "</P>");
		out.outputFooter();
		out.close();
	}

}
