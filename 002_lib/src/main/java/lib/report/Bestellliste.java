/*
 * Writes an HTML order list for one plan. It starts with a heading and subheading from BestliTit
 * and BestliUtit, a dated order line and a column header. Then it writes one numbered row per
 * catalogue title that has an order position with a quantity above zero, and closes with a total
 * of price times quantity. The titles are selected through a BestellP subquery for the plan, and
 * each title's position is then loaded separately to read Menge.
 */
package lib.report;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.middle.StandardDecimalFormat;
import de.lorvatra.print.ProportionalListReportByHtml;
import de.lorvatra.util.DateString;

import java.io.File;
import java.io.IOException;

import lib.common.DesktopExtendedSessionResources;
import lib.common.Global;
import lib.common.R;
import lib.data.DoBedarfPl;
import lib.data.DoBestellP;
import lib.data.DoKata;

public class Bestellliste extends ProportionalListReportByHtml {
	/**
	 * Seven columns: position, publisher, title, ISBN, quantity, price and line value.
	 */
	private static final int[] prop1 = new int[]{4, 11, 27, 15, 4, 7, 8};
	private static final int propSumMax = 82;
	private static final int[] allign1 = new int[7];

	private int bedarfPlNi;
	
	static {
		// The number column and the last three numeric columns share the same alignment value; the
		// three text columns keep the default.
		allign1[0] = 2;
		allign1[4] = 2;
		allign1[5] = 2;
		allign1[6] = 2;
	}
	
	public Bestellliste(final DesktopExtendedSessionResources sessionResources, final int bedarfPlNi) throws IOException {
		super(sessionResources, Global.getPerpustakaanUserDataDir()+ File.separator + "Bestellliste", R.getString("Bestellliste"), "Perpustakaan");
		this.bedarfPlNi = bedarfPlNi;
		
		setLeftMargin(4);		
		setRightMargin(0);
	}

	public void runCore(DataObjectConstructionDetails docd) {
		DoBedarfPl doBedarfPl = new DoBedarfPl(docd);
		doBedarfPl.load(bedarfPlNi);

		beginHtml();
		// The headings are written as single-cell rows through println.
		println(new String[] { "<H1>" + doBedarfPl.getText("BestliTit") + "</H1>" });
		println(new String[] { "<H2>" + doBedarfPl.getText("BestliUtit") + "</H2>" });
		printEmptyRow(1);

		setDefaultProportion(null);
		beginTableNormal();
		outputParameter(R.getString("Bestellung") + " " + R.getString("vom") + " " + (new DateString()).getEditableDateStringShort(), "");
		endTable();
		
		setDefaultProportion(prop1);
		beginTable();

		outputHead(new String[] { R.getString("Pos."), R.getString("Verlag"), R.getString("Titel"),
		                          R.getString("ISBN"), R.getString("Anz."),
		                          R.getString("Preis"), R.getString("Wert") }, prop1, allign1);

		DoKata doKata = new DoKata();
		DoBestellP doBestellP = new DoBestellP();
		
		doKata.select("*",
		              "KatalogNi in (select KatalogNi from BestellP where BedarfPlNi = " + bedarfPlNi + ")");
		              
		// counter grows only for printed rows, so the numbering has no gaps when titles with zero
		// quantity are skipped.
		int counter = 0;
		double sum = 0.0;
		
		while(isToRun() && doKata.nextRow()) {
			setStatusInformation(doKata.getRAKline1());
			int menge = 0;
			double preis = doKata.getDouble("NormPreis");
			
			// With no position, menge stays 0 and the title is skipped.
			if(doBestellP.load(bedarfPlNi, doKata.getIdentifyValueInt())) {
				menge = doBestellP.getInt("Menge");
			}

			if(menge > 0) {
				counter++;
				printHLineInTable();
				// For example, a price of 12.5 and a quantity of 4 add 50.0 to sum, and 50.0 is
				// the line value printed.
				sum += preis * menge;
				println(new String[] { String.valueOf(counter), doKata.getText("Verlag"), doKata.getRAKline1(),
				                       doKata.getText("ISBN"), String.valueOf(menge),
				                       StandardDecimalFormat.getInstance().format(preis),
				                       StandardDecimalFormat.getInstance().format(preis * menge) }, prop1, allign1);
                                         
			}
		}		
		doKata.closeQuery();

		// The label goes in the price column and the total in the value column. If no row
		// qualifies, the total is 0, and a stop through isToRun still prints the total of the rows
		// written so far.
		printHLineInTable();
		println(new String[] { "", "", "", "", "", R.getString("Summe") + ":",
		                       StandardDecimalFormat.getInstance().format(sum) }, prop1, allign1);
			
		endTable();

		endHtml();
		presentInBrowser();
	}
	
	private void printHLineInTable() {
		out.writeln("<tr><td colspan=\"" + propSumMax + "\" ><hr></td></tr>");
	}

	private void printEmptyRow(int amount) {
		for(int i = 0; i < amount; i++)
			out.writelnNonConverted("<tr><td colspan=\"" + propSumMax + "\">&nbsp;</td></tr>");		
	}


}
