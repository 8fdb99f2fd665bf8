package lib.common;

import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.io.CSVImport;
import de.lorvatra.io.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Date;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoLeser;
import lib.data.DoMedien;

/**
 * Imports current loans from a text file without header, one loan a line: media barcode; card
 * number; loan date; return date (dates as yyyy-MM-dd or dd.MM.yyyy). Without a return date the
 * loan period applies. Lines naming an unknown medium or reader, or a medium already on loan,
 * are left out and logged.
 */
public class AusleiheImport extends CSVImport {

	public AusleiheImport(DesktopExtendedSessionResources esr) {
		super(esr);
		setPreferredDelimiter(new char[] { ';', ',', '\t' });
	}

	public void importFromTextFile(String path, Charset charset) throws IOException {
		DoMedien doMedien = register(new DoMedien(docd));
		DoLeser doLeser = register(new DoLeser(docd));
		DoAusl doAusl = register(new DoAusl(docd));
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset));
		char delimiter = guessDelimiter(reader);
		DataTextObjectWithDelimiter input = new DataTextObjectWithDelimiter(reader, delimiter);
		try {
			while (aliveConfirmer.isToRun() && input.nextRow()) {
				String barcode = input.getText(1).trim();
				String card = input.getText(2).trim();
				Date auslDatum = input.getDate(3);
				setStatusInformation(barcode);
				if (barcode.length() == 0 || auslDatum == null) {
					Logger.getInstance().info(getClass(), "line left out: " + barcode + delimiter + card);
				} else if (!doMedien.loadByBarcode(barcode)) {
					Logger.getInstance().warn(getClass(), "unknown medium " + barcode);
				} else if (!doLeser.loadByBarcode(card)) {
					Logger.getInstance().warn(getClass(), "unknown reader " + card);
				} else if (doAusl.load(doMedien.getIdentifyValueInt())) {
					Logger.getInstance().warn(getClass(), "already on loan: " + barcode);
				} else {
					Date rueckgabe = input.getDate(4);
					if (rueckgabe == null) {
						rueckgabe = doAusl.getTargetDate(doMedien.getIdentifyValueInt(), doLeser.getIdentifyValueInt(), false, auslDatum);
					}
					doAusl.newRow();
					doAusl.setInt(A.MEDIEN_NI, doMedien.getIdentifyValueInt());
					doAusl.setInt(A.LESER_NI, doLeser.getIdentifyValueInt());
					doAusl.setDate("AuslDatum", auslDatum);
					doAusl.setDate("Rueckgabe", rueckgabe);
					if (doAusl.save()) {
						importCount++;
					}
				}
			}
		} finally {
			input.close();
			free();
		}
	}
}
