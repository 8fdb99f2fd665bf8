/*
 * Imports library records from three comma-separated UTF-8 exports into the catalogue and media
 * tables as a stoppable batch process. Constructing the object runs the whole import. importData
 * prepares one DoKata and one DoMedien handler, and importMed reads books, journals and articles
 * in that order, passing each row with its variant number to matchFields. matchFields adds one
 * catalogue row per input row, copying the shared fields and then the variant-specific ones; book
 * rows also get a linked media row.
 */
package lib.common;

import de.lorvatra.dataobj.DataTextObjectWithDelimiterAndLabels;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleProcess;
import de.lorvatra.wuic.BatchThreadControllerFrame;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import lib.data.A;
import lib.data.DoKata;
import lib.data.DoMedArt;
import lib.data.DoMedien;

public class ImportFromAdlib extends InterruptibleProcess {
	private DoKata doKata;
	private DoMedien doMedien;
	private int mediaCounter;

	/**
	 * Standalone entry: loads parameters, opens the database connections, runs the import inside
	 * the constructor, then closes the main connection and exits with status 0 whether or not the
	 * import logged errors.
	 */
	public static void main(String[] args) {
		ParamLoc.create(null);
		Logger.setDebugFilePath("debug.txt");
		Global.getInstance().connectionSpecification = ParamLoc.getConnectionSpecification();
		Global.getInstance().createOrCheckConnections();
		new ImportFromAdlib(new BatchThreadControllerFrame("Import"));
		Global.getInstance().closeMainConnection();
		System.exit(0);
	}// M

	/**
	 * The import runs inside the constructor, so the caller is blocked until all three files are
	 * processed or the process is stopped; database errors are logged, not thrown.
	 */
	public ImportFromAdlib(BatchThreadControllerFrame controllerFrame) {
		super(controllerFrame);
		try {
			importData();
		} catch (ClassNotFoundException e) {
			Logger.getInstance().error(getClass(), e);
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
		}// C
	}// C

	public void importData() throws ClassNotFoundException, SQLException {
		doKata = new DoKata();
		doKata.setSilentUpdate(true);
		doMedien = new DoMedien();
		doMedien.setSilentUpdate(true);
		try {
			importMed();
		} catch (FileNotFoundException e) {
			Logger.getInstance().error(getClass(), e);
		} catch (UnsupportedEncodingException e) {
			Logger.getInstance().error(getClass(), e);
		}// catch
	}// iD

	private void importMed() throws FileNotFoundException, UnsupportedEncodingException {
		// Fixed paths, with columns read by label through getText. A missing file raises
		// FileNotFoundException, which importData logs, and the files after it are not read.
		InputStream inputStream = new FileInputStream("C:\\Temp\\adlib\\Bücher.csv");
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
		DataTextObjectWithDelimiterAndLabels inp = new DataTextObjectWithDelimiterAndLabels(reader,',');
		// isToRun is checked before each row, so stopping halts at a row boundary and the later
		// loops read no rows.
		while (isToRun() && inp.nextRow()) {
			matchFields(inp, 0);
		}// while
		inp.close();

		inputStream = new FileInputStream("C:\\Temp\\adlib\\Zeitschriften.csv");
		reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
		inp = new DataTextObjectWithDelimiterAndLabels(reader,',');
		while (isToRun() && inp.nextRow()) {
			matchFields(inp, 1);
		}// while
		inp.close();

		inputStream = new FileInputStream("C:\\Temp\\adlib\\Artikel.csv");
		reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
		inp = new DataTextObjectWithDelimiterAndLabels(reader,',');
		while (isToRun() && inp.nextRow()) {
			matchFields(inp, 2);
		}// while
		inp.close();
	}// iMed

	private void matchFields(DataTextObjectWithDelimiterAndLabels inp, int variant) {
		// Counted before any field is read, so the counter includes rows of all three variants.
		mediaCounter++;
		String title = inp.getText("title");
		String author = inp.getText("author.name");
		setStatusInformation(mediaCounter + " " + title);
		doKata.newRowWithNextIdentifierAllocation();
		doKata.setText("Autor", author);
		if (!"".equals(author)) {
			doKata.setBoolean("VerfWerk", true);
		}// if
		doKata.setText("Titel", title);
		String notes = inp.getText("notes");
		String statement = inp.getText("statement_of_responsibility");
		String comments = inp.getText("comments");
		// Joins notes, statement and comments, skipping empty parts, with a "---" line between
		// them; notes "A", statement "" and comments "C" give "A\n---\nC".
		String annotation = notes;
		if (!"".equals(statement)) {
			if (!"".equals(annotation)) {
				annotation = annotation + "\n---\n";
			}// if
			annotation = annotation + statement;
		}// if
		if (!"".equals(comments)) {
			if (!"".equals(annotation)) {
				annotation = annotation + "\n---\n";
			}// if
			annotation = annotation + comments;
		}// if
		doKata.setText("Annotation", annotation);
		doKata.setText("ZeitsTitel", inp.getText("source.title"));
		doKata.setText("Umfang", inp.getText("source.pagination"));
		doKata.setText("Schlagwort", inp.getText("keyword.contents"));
		doKata.setText("SystemId", inp.getText("shelf_mark"));
		doKata.setText(A.ISBN, inp.getText("isbn"));
		doKata.setText("Reihe", inp.getText("series.title"));
		doKata.setText("Verlag", inp.getText("publisher"));
		doKata.setText("Verlagsort", inp.getText("place_of_publication"));
		switch (variant) {
		case 0:
			// Bücher
			String medArtKb = DoMedArt.StaticShortDescriptions[0];
			doKata.setText("MedArtKb", medArtKb);
			String years = inp.getText("year_of_publication");
			// Only the first four characters are parsed: "1998-2001" becomes 1998, while "ca.
			// 1990" gives "ca. ", fails to parse, and the full original text goes to ErschBem
			// instead.
			if (years.length() > 4) {
				years = years.substring(0, 4);
			}// if
			if (years.length() > 0) {
				try {
					doKata.setInt("ErschJahr", Integer.parseInt(years));
				} catch (NumberFormatException e) {
					doKata.setText("ErschBem", inp.getText("year_of_publication"));
				}// catch
			}// if

			// Only books get a media row. It is linked by the catalogue row's identifier value and
			// saved before the catalogue row itself is saved at the end.
			doMedien.newRowWithNextIdentifierAllocation();
			doMedien.setInt(A.KATALOG_NI, doKata.getIdentifyValueInt());
			doMedien.setText("RaumBez", inp.getText("copy.site"));
			doMedien.setText("MedienEtik", inp.getText("copy.number"));
			doMedien.save(false, false);

			break;
		case 1:
			// Zeitschriften
			medArtKb = DoMedArt.StaticShortDescriptions[1];
			doKata.setText("MedArtKb", medArtKb);
			break;
		case 2:
			// Artikel
			medArtKb = DoMedArt.StaticShortDescriptions[5];
			doKata.setText("MedArtKb", medArtKb);
			// Articles take their year from source.publication_years into Jahrgang, trimmed and
			// parsed the same way as book years.
			years = inp.getText("source.publication_years");
			if (years.length() > 4) {
				years = years.substring(0, 4);
			}// if
			if (years.length() > 0) {
				try {
					doKata.setInt("Jahrgang", Integer.parseInt(years));
				} catch (NumberFormatException e) {
					doKata.setText("ErschBem", inp.getText("year_of_publication"));
				}// catch
			}// if
			doKata.setText("Bandangabe", inp.getText("source.volume"));
			doKata.setText("Heft", inp.getText("source.issue"));
			break;
		}// switch
		// Every variant ends by saving the catalogue row.
		doKata.save();
	}// mF

	/**
	 * Counts rows processed across all files, including journal and article rows that have no
	 * media row.
	 */
	public int getImportAmount() {
		return mediaCounter;
	}// gIA
}// IFA
