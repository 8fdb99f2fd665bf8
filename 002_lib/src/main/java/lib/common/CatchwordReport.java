/*
 * Writes an HTML page of all catchwords in SchlagwSort order, each with its count of titles from
 * getFundst. Within the one table, a heading row spanning both columns opens each new initial
 * letter. The path passed in becomes both the output path and the file name.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.util.DateString;

import java.io.File;

import lib.data.DoSchlagwort;

/**
 * The catchwords of the catalogue, as the catchword refresh counted them, in alphabetical order
 * with their number of titles, under a heading for each initial.
 */
public class CatchwordReport extends HTMLOutputThread {

	public CatchwordReport(String filePath, ExtendedSessionResources sessionResources) {
		super(sessionResources);
		// getFileName reads its name from this path, so the two cannot differ.
		outputPath = filePath;
	}

	public String getFileName() {
		return new File(outputPath).getName();
	}

	public void runCore(DataObjectConstructionDetails docd) throws Exception {
		DoSchlagwort doSchlagwort = register(new DoSchlagwort(docd));
		String title = sessionResources.getAppResStr("Schlagwort-Liste");
		createOutputFileWithHeading(title, "Perpustakaan");
		out.writeln("<P>" + sessionResources.getAppResStr("Stand") + ": " + new DateString().getEditableDateStringShort() + "</P>");
		out.beginTable();
		// Starts as null, which no initial equals, so the first row always opens a heading.
		String lastInitial = null;
		doSchlagwort.select("*", (String) null, "SchlagwSort");
		while (isToRun() && doSchlagwort.nextRow()) {
			String catchword = doSchlagwort.getSchlagwort();
			setStatusInformation(catchword);
			String sortValue = doSchlagwort.getText("SchlagwSort");
			// Taken from the sort value, not from the shown catchword; "apfel" gives "A". Because
			// rows arrive sorted by SchlagwSort, each initial forms one run and gets one heading.
			String initial = sortValue.length() > 0 ? sortValue.substring(0, 1).toUpperCase() : "";
			if (!initial.equals(lastInitial)) {
				out.writeln("<TR><TD COLSPAN=2><H2>" + initial + "</H2></TD></TR>");
				lastInitial = initial;
			}
			out.beginRow();
			out.outTD(catchword);
			out.outTDr(doSchlagwort.getFundst());
			out.endRow();
		}
		doSchlagwort.closeQuery();
		out.endTable();
		out.outputFooter();
		out.close();
	}

}
