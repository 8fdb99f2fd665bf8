/*
 * Abstract base for catalog sources that reads a URL response line by line and hands each line to
 * a subclass's useLine, which adds CatalogData records to the shared result vector. Before each
 * line is handed over, a fixed set of numeric character references is replaced with characters,
 * the line is counted, and any "<html" marker is noted. Reading stops when the AliveConfirmer says
 * to stop, at end of stream, or, for small record limits, once enough records exist.
 * looksLikeNonCatalogDataInfo reports afterwards whether the response looked like an HTML page
 * rather than catalog data.
 */
package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.util.StringFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Basisklasse für einen Katalogdatenlieferanten.<br>
 * Liest die URL-Antwort zeilenweise, ersetzt dabei einige Entities und
 * überlässt die Auswertung jeder Zeile der Unterklasse.
 */

public abstract class CatalogDataSource extends HTMLSource {

	protected String author;
	protected String titel;
	protected String schlagwort;
	protected String medart;
	protected String volltext;
	
	protected String isbn;

	/**
	 * Default limit of 10; the loop in getFromURL enforces the limit only when it is 1 or less.
	 */
	protected int maxRecords = 10;

	/**
	 * Accumulates across calls on the same instance, because getFromURL never resets it.
	 */
	private int lineCounter;

	/**
	 * Set by any line containing "<html" in any letter case; it is never cleared afterwards.
	 */
	private boolean looksLikeNonCatalogDataInfo = false;

	/**
	 * Pairs of reference and replacement, applied in this order to every line before useLine sees
	 * it.
	 */
	private String[][] unicodes = {
			{ "&#xC4;", "Ä" },
			{ "&#xD6;", "Ö" },
			{ "&#xDC;", "Ü" },
			{ "&#xE4;", "ä" },
			{ "&#xF6;", "ö" },
			{ "&#xFC;", "ü" },
			{ "&#xDF;", "ß" },
			{ "&#152;", "¬" },
			{ "&#156;", "¬" }
	 };

	/**
	 * Passed as is to HTMLSource's getURLReader.
	 */
	private String userAgent;
	
	public void setAuthor(String string) {
		author = string;
	}

	public void setTitel(String string) {
		titel = string;
	}

	public void setSchlagwort(String string) {
		schlagwort = string;
	}

	public void setMedart(String string) {
		medart = string;
	}

	public void setVolltext(String string) {
		volltext = string;
	}

	public void setIsbn(String string) {
		isbn = string;
	}

	public void setMaxRecords(int integer) {
		maxRecords = integer;
	}

	public Vector<CatalogData> getFromURL(String urlString) throws UnknownHostException, MalformedURLException, IOException {
		// The single-argument form never asks to stop, so reading ends only at end of stream or at
		// the record limit.
		return getFromURL(urlString, new AliveConfirmer() {

			@Override
			public boolean isToRun() {
				return true;
			}
			
		});
	}
	
	public Vector<CatalogData> getFromURL(String urlString, AliveConfirmer alConf) throws UnknownHostException, MalformedURLException, IOException {
		Logger.getInstance().debug(this.getClass(), "looking for catalog data from " + urlString);
		Vector<CatalogData> result = new Vector<CatalogData>();
		BufferedReader reader = getURLReader(urlString, userAgent);
		String line = null;
		// When maxRecords > 1, the size check is short-circuited and every line is read. With
		// maxRecords 1, reading stops once the first record has been added.
		while (alConf.isToRun() && ((maxRecords > 1) || (result.size() < maxRecords)) && ((line = reader.readLine()) != null)) {
			for (String[] unicode : unicodes) {
				line = StringFunctions.replaceAll(line, unicode[0], unicode[1]);
			}
			lineCounter++;
			// The check runs after the replacements, on a lowercased copy, so "<HTML" matches too.
			if (line.toLowerCase().indexOf("<html") != -1) {
				looksLikeNonCatalogDataInfo  = true;
			}
			useLine(line, result);
		}
		reader.close();
		return result;
	}

	/**
	 * @param line
	 * @param result
	 */
	protected abstract void useLine(String line, Vector<CatalogData> result);

	protected BufferedReader getFileReader(File fileToSearch) throws FileNotFoundException {
		return new BufferedReader(new InputStreamReader(new FileInputStream(fileToSearch), Charset.forName("ISO-8859-1")));
	}

	public boolean looksLikeNonCatalogDataInfo() {
		// The HTML marker counts only when between 1 and 9999 lines were read, so a 12000-line
		// response returns false even if it contained "<html".
		if ((looksLikeNonCatalogDataInfo) && (lineCounter > 0) && (lineCounter < 10000)) {
			return true;
		} else {
			return false;
		}
	}

} // CatalogDataSource
