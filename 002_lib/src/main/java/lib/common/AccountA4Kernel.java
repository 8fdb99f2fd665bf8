/*
 * Prints one reader's account as a table in a ProportionalListReportDirectly: first loans from
 * DoAuslLeserKata, then rows from DoAuslK, then licences from DoLizenz, followed by a line with
 * the counts. The optional columns for shelf mark, loan date, return date and price are read from
 * Parameter once per kernel, and they drive the column proportions, the headers and the cell lists
 * alike, so all three have to stay in the same order. The data objects are created lazily on the
 * given connection, kept for later print calls, and released by free. Each loop stops early when
 * the report is no longer to run, and the counts then cover only the rows that were read.
 */
package lib.common;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.print.ProportionalListReportDirectly;
import de.lorvatra.util.DateString;
import de.lorvatra.util.MustDate;

import java.sql.Connection;
import java.sql.Date;
import java.util.Vector;

import lib.data.A;
import lib.data.DoAuslK;
import lib.data.DoAuslLeserKata;
import lib.data.DoKata;
import lib.data.DoLizenz;
import lib.data.DoMedArt;

public class AccountA4Kernel {
	
	/**
	 * Read when the kernel is created, so a parameter change only applies to a new kernel.
	 */
	private boolean showShelfMark = Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_SHELF_MARK_A4);
	private boolean showPrice = Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PRICE_A4);
	private boolean showReturnDate = Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_RETURN_DATE_A4);
	private boolean showLoanDate = Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_LOAN_DATE_A4);
	
	private DoAuslLeserKata doAuslLeserKata;
	private DoKata doKata;
	private DoAuslK doAuslK;
	private DoLizenz doLizenz;

	public void print(final ProportionalListReportDirectly report, final Connection connection,
			final Identifier identLeser) {
		if (doAuslLeserKata == null) {
			doAuslLeserKata = new DoAuslLeserKata(connection);
		}
		doAuslLeserKata.selectForLeser(identLeser);

		if (doKata == null) {
			doKata = new DoKata(connection);
		}

		// Run before the columns are laid out, because long licence keys widen the barcode column.
		final int barcodeWidthPlus = getBarcodeWidthPlus(identLeser, connection);
		final int widthOfDates = 15;
		// The title takes the width left over. With all optional columns shown and no extra width,
		// 93 - 20 - 15 - 15 - 12 = 31; the proportions then always sum to 131, because the barcode
		// column gains what the title loses.
		int widthTitle = 93 - barcodeWidthPlus;
		if (showShelfMark) {
			widthTitle -= 20;	
		} 
		if (showLoanDate) {
			widthTitle -= widthOfDates;
		} 
		if (showReturnDate) {
			widthTitle -= widthOfDates;
		} 
		if (showPrice) {
			widthTitle -= 12;
		}
		final Vector<Integer> colProp = new Vector<Integer>();
		colProp.add(8);					// MedienArt signal	
		if (showShelfMark) {
			colProp.add(20);			// Signature, if parameter says so
		}
		colProp.add(widthTitle);		// Title
		colProp.add(30 + barcodeWidthPlus); // Barcode
		if (showLoanDate) {
			colProp.add(widthOfDates);		// date, loaned at
		}
		if (showReturnDate) {
			colProp.add(widthOfDates);		// date, to be returned at
		}
		if (showPrice) {
			 colProp.add(12);				// Price, if parameter says so
		}
		report.setDefaultProportion(colProp);
		if (showPrice) {
			// Counts from 3 and adds one for each date column shown.
			int columnIdxPrice = 3;
			if (showLoanDate) {
				columnIdxPrice++;
			}
			if (showReturnDate) {
				columnIdxPrice++;
			}
			report.setAlignment(columnIdxPrice, 2);
		}

		final Vector<String> headers = new Vector<String>();
		headers.add(R.getString("MA")); 
		if (showShelfMark) {
			headers.add(R.getString("Signatur"));
		}
		headers.add(R.getString("Titel"));
		headers.add(R.getString("Barcode"));
		if (showLoanDate) {
			headers.add(R.getString("Ausleihe"));
		}
		if (showReturnDate) {
			headers.add(R.getString("Rueckgabe"));
		}
		if (showPrice) {
			headers.add(R.getString("Preis"));
		}

		report.addTableHeader(headers);

		final Date today = new Date(System.currentTimeMillis());

		int loanCount = 0;
		int todayLoanCount = 0;

		while (report.isToRun() && doAuslLeserKata.nextRow()) {
			loanCount++;
			// A loan counts as today's when its loan date falls on the current day, whatever the
			// time.
			final boolean sameDay = MustDate.isEqualDayRegardlessTime(doAuslLeserKata.getDate("AuslDatum"), today);
			if (sameDay) {
				todayLoanCount++;
			}
			// The catalog record is loaded only for the shelf mark; the other cells come from the
			// loan row itself.
			doKata.load(doAuslLeserKata.getInt(A.KATALOG_NI));

			final DateString ausleihe = new DateString(doAuslLeserKata.getDate("AuslDatum"));
			final DateString rueckgabe = new DateString(doAuslLeserKata.getDate("Rueckgabe"));

			final Vector<String> colValues = new Vector<String>();
			colValues.add(doAuslLeserKata.getText("MedArtKb"));
			if (showShelfMark) {
				colValues.add(doKata.getSignature());
			}
			colValues.add(doAuslLeserKata.getText("RAKkurz"));
			colValues.add(doAuslLeserKata.getText("MedienEtik"));
			if (showLoanDate) {
				colValues.add(ausleihe.getEditableDateStringShort());
			}
			if (showReturnDate) {
				colValues.add(rueckgabe.getEditableDateStringShort());
			}
			if (showPrice) {
				colValues.add(report.format(doAuslLeserKata.getDouble(A.PREIS)));
			}
			report.add(colValues);
		}
		// Each query is closed before the next one starts.
		doAuslLeserKata.closeQuery();

		if (doAuslK == null) {
			doAuslK = new DoAuslK(connection);
		}
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doAuslK);
		wc.append(A.LESER_NI, identLeser.getIntIdentifier());
		doAuslK.select(wc);

		while (report.isToRun() && doAuslK.nextRow()) {
			loanCount++;
			boolean sameDay = MustDate.isEqualDayRegardlessTime(doAuslK.getDate("AuslDatum"), today);
			if (sameDay) {
				todayLoanCount++;
			}
			doKata.load(doAuslK.getInt(A.KATALOG_NI));

			DateString rueckgabe = new DateString(doAuslK.getDate("Rueckgabe"));

			final Vector<String> colValues = new Vector<String>();
			// Cells for these rows come from the catalog record, and the barcode column shows its
			// LeihCode.
			colValues.add(doKata.getText("MedArtKb"));
			if (showShelfMark) {
				colValues.add(doKata.getSignature());
			}
			colValues.add(doKata.getText("RAKkurz"));
			colValues.add(doKata.getText("LeihCode"));
			// Exactly one date cell is added here, whichever date columns are switched on: it is
			// blank when the catalog's Verbrauch flag is set, and otherwise it holds the return
			// date.
			if (doKata.getBoolean("Verbrauch")) {
				colValues.add("");
			} else {
				colValues.add(rueckgabe.getEditableDateStringShort());
			}
			if (showPrice) {
				colValues.add(report.format(doKata.getDouble("NormPreis")));
			}
			report.add(colValues);
		}
		doAuslK.closeQuery();


		if (doLizenz == null) {
			doLizenz = new DoLizenz(connection);
		}
		wc = new WhereConditionForPrepStmts(doLizenz);
		wc.append(A.LESER_NI, identLeser.getIntIdentifier());
		doLizenz.select(wc);

		while (report.isToRun() && doLizenz.nextRow()) {
			loanCount++;
			boolean sameDay = MustDate.isEqualDayRegardlessTime(doLizenz.getDate("AuslDatum"), today);
			if (sameDay) {
				todayLoanCount++;
			}
			// These defaults stay when the licence has no positive KATALOG_NI; otherwise the
			// catalog values replace them.
			String medArtKb = DoMedArt.StaticShortDescriptions[6];
			String shelfMark = "";
			String title = R.getString("unbestimmtes_eBook");
			double price = 0.0;
			if (doLizenz.getInt(A.KATALOG_NI) > 0) {
				doKata.load(doLizenz.getInt(A.KATALOG_NI));
				medArtKb = doKata.getText("MedArtKb");
				shelfMark = doKata.getSignature();
				title = doKata.getText("RAKkurz");
				price = doKata.getDouble("NormPreis");
			}

			final Vector<String> colValues = new Vector<String>();
			colValues.add(medArtKb);
			if (showShelfMark) {
				colValues.add(shelfMark);
			}
			colValues.add(title);
			// The barcode column shows the presented licence key, followed by one blank cell.
			colValues.add(doLizenz.getLizenzSchlToPresent());
			colValues.add("");
			if (showPrice) {
				colValues.add(report.format(price));
			}

			report.add(colValues);
		}

		doLizenz.closeQuery();

		// The summary uses a single column of its own after a half-height gap.
		report.setDefaultProportion(new int[] { 35 });
		report.addEmptyLine(0.5);
		
		String sumInfo = R.getString("Ausleihen_insgesamt") + ": " + Integer.toString(loanCount);
		// The count for today is appended only when it is above zero.
		if (todayLoanCount > 0) {
			sumInfo += ", " + R.getString("heute") + " " + Integer.toString(todayLoanCount);
		}
		report.add(new String[] { sumInfo });
	}


	/**
	 * Returns the extra barcode width for the reader's longest presented licence key: each
	 * character beyond 12 adds 2, so a 16-character key gives 8, and keys of 12 characters or
	 * fewer give 0.
	 */
	private int getBarcodeWidthPlus(final Identifier identLeser, final Connection connection) {
		int result = 0;
		if (doLizenz == null) {
			doLizenz = new DoLizenz(connection);
		}
		final WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doLizenz);
		wc.append(A.LESER_NI, identLeser.getIntIdentifier());
		// Only the LizenzSchl column is selected.
		doLizenz.select("LizenzSchl", wc);
		while (doLizenz.nextRow()) {
			final String lizenzSchl = doLizenz.getLizenzSchlToPresent();
			final int plus = (lizenzSchl.length() - 12) * 2;
			if (plus > result) {
				result = plus;
			}
		}
		doLizenz.closeQuery();

		if (result > 0) {
			Logger.getInstance().debug(getClass(), "additional barcode width = " + result);
		}
		return result;
	}

	
	/**
	 * Frees only the data objects that were actually created.
	 */
	public void free() {
		if (doAuslLeserKata != null) {
			doAuslLeserKata.free();
		}
		if (doKata != null) {
			doKata.free();
		}
		if (doAuslK != null) {
			doAuslK.free();
		}
		if (doLizenz != null) {
			doLizenz.free();
		}
	}

}
