/*
 * Reads a line-based export of catalog records and copies each field into the inherited
 * CatalogData fields of this object. Every constructor feeds its input to an import loop that
 * hands each line to importLine. A "### " header starts a new title and may switch the format to
 * MARC. A "00000" line snapshots the fields parsed so far as the parent record. Other lines longer
 * than four characters go to evaluate, which splits off the field id, indicator and value and
 * routes them through assignAttribute to the MAB2 or MARC handler. After the loop, an existing
 * parent turns the current record into a volume of that parent.
 */
package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.util.StringFunctions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import lib.data.DoMedArt;

public class SelfImportingCatalogData extends CatalogData
{

	/**
	 * Values of dataType; the field starts at 0, so MAB2 handling is the default until a header
	 * selects MARC.
	 */
	private static final int DATA_TYPE_MAB2 = 0;
	private static final int DATA_TYPE_MARC = 1;

	private String currentSource;
	private int dataType;

	/**
	 * Scratch state for the line being evaluated, overwritten by each call of evaluate.
	 */
	private String MABid;
	private String indicator;
	private String actualAttributeValue;
	private int authorOccurence;

	// only used during import
	private String currentSourceId;
	/**
	 * When non-null, a later ISBN line may replace a stored ISBN that does not match this one in
	 * its first nine digits.
	 */
	private String requestedISBN;
	/**
	 * ISBN of the current title taken from field 540, cleared by each "### " header.
	 */
	private String currentISBN;
	/**
	 * Set when a "00000" line is seen; if still set after the loop, the current title is merged
	 * into the parent's.
	 */
	private CatalogData parentCatalogData;

	public SelfImportingCatalogData()
	{
	}

	/**
	 * An IOException is only logged, so the object may hold a partly imported record.
	 */
	public SelfImportingCatalogData(InputStream inputStream)
	{
		try
		{
			importFromMAB2Stream(inputStream);
		}
		catch (IOException e)
		{
			Logger.getInstance().error(this.getClass(), e);
		}
	}

	public SelfImportingCatalogData(BufferedReader bufferedReader)
	{
		this(bufferedReader, null);
	}

	public SelfImportingCatalogData(BufferedReader bufferedReader, String requestedISBN)
	{
		this(bufferedReader, requestedISBN, null);
	}

	/**
	 * Both fields are set before importing because the MAB2 handlers read requestedISBN and pass
	 * currentSource on to MABUtil.
	 */
	public SelfImportingCatalogData(BufferedReader bufferedReader, String requestedISBN, String currentSource)
	{
		this.requestedISBN = requestedISBN;
		this.currentSource = currentSource;
		try
		{
			importFromMAB2Reader(bufferedReader);
		}
		catch (IOException e)
		{
			Logger.getInstance().error(this.getClass(), e);
		}
	}

	public SelfImportingCatalogData(String mab2String)
	{
		importFromString(mab2String);
	}

	private void importFromMAB2Stream(InputStream inputStream) throws IOException
	{
		importFromMAB2Reader(new BufferedReader(new InputStreamReader(inputStream)));
	}

	/**
	 * The reader is closed here, so the caller cannot read further from it. Example merge:
	 * bandangabe "Bd. 2" and titel "Die Ernte" become bandangabe "Bd. 2: Die Ernte", and titel
	 * takes the parent's title.
	 */
	private void importFromMAB2Reader(BufferedReader bufReader) throws IOException
	{
		parentCatalogData = null;
		String line = null;
		MABid = "";
		while ((line = bufReader.readLine()) != null)
			importLine(line);
		bufReader.close();
		if (parentCatalogData != null)
		{
			bandangabe = bandangabe + ": " + titel;
			titel = parentCatalogData.titel;
		}
	}

	private void importFromString(String input)
	{
		String[] lines = StringFunctions.getStringLines(input);
		importLines(lines);
	}

	/**
	 * Same loop and merge as importFromMAB2Reader but over an array of lines; both must be changed
	 * together.
	 */
	private void importLines(String[] lines)
	{
		parentCatalogData = null;
		MABid = "";
		for (int i = 0; i < lines.length; i++)
			importLine(lines[i]);
		if (parentCatalogData != null)
		{
			bandangabe = bandangabe + ": " + titel;
			titel = parentCatalogData.titel;
		}
	}

	/**
	 * The order of checks matters: headers and "00000" lines are matched before the length tests.
	 * A line whose trimmed length is 3 or more but whose full length is 4 or less is dropped
	 * silently, and the length > 4 test makes substring(4) in evaluate valid.
	 */
	private void importLine(String line)
	{
		if (line.startsWith("### "))
		{
			analyzeDataType(line);
			Logger.getInstance().debug(getClass(), "new title");
			currentSourceId = null;
			currentISBN = null;
			MABid = "";
		}
		else if (line.startsWith("00000"))
		{
			try
			{
				// The clone keeps the title values parsed so far as the parent, while the
				// following lines keep writing into this object.
				parentCatalogData = (CatalogData) this.clone();
			}
			catch (CloneNotSupportedException e)
			{
				Logger.getInstance().error(getClass(), e);
			}
		}
		else if (line.trim().length() < 3)
		{
			Logger.getInstance().debug(getClass(), "end of title");
		}
		else if (line.length() > 4)
			evaluate(line);
	}

	/**
	 * Only column 28 (index 27) is checked, and only a switch to MARC is made, so once set,
	 * dataType stays MARC for all later titles read by this object.
	 */
	private void analyzeDataType(String firstLine)
	{
		if (firstLine.length() >= 28)
			if (firstLine.substring(27, 28).equals("0"))
				dataType = DATA_TYPE_MARC;
	}

	/**
	 * Example: "540a ISBN 3-12-345678-9" gives MABid "540", indicator "a" and value "ISBN
	 * 3-12-345678-9". From that value, characters 5 to 17 yield currentISBN "3-12-345678-9". A
	 * value too short for that substring throws, and currentISBN stays unchanged.
	 */
	private void evaluate(String line)
	{
		MABid = line.substring(0, 3);
		try
		{
			indicator = line.substring(3, 4);
		}
		catch (Exception e)
		{
			indicator = "";
		}
		// Every handler sees the value with '_' already replaced by '¬'.
		actualAttributeValue = convert(line.substring(4, line.length()));
		assignAttribute(MABid, indicator, actualAttributeValue, this);

		// read further fields
		if (MABid.equals("001"))
			currentSourceId = actualAttributeValue;
		if (MABid.equals("540") && (indicator.equals(" ") || indicator.equals("a")))
			try
			{
				String isbn = actualAttributeValue.substring(5, 18).trim();
				if (currentISBN == null
					|| currentISBN.length() == 0
					|| (requestedISBN != null && !areIsbnEqual2(currentISBN, requestedISBN)))
					currentISBN = isbn;
			}
			catch (Exception e)
			{
			}
	}

	/**
	 * Each value is reduced by getDigits and then cut to nine characters, so two ISBNs count as
	 * equal when their first nine digits agree.
	 */
	private boolean areIsbnEqual2(String isbn1, String isbn2)
	{
		String digits1 = getDigits(isbn1);
		String digits2 = getDigits(isbn2);
		if (digits1.length() > 9)
			digits1 = digits1.substring(0, 9);
		if (digits2.length() > 9)
			digits2 = digits2.substring(0, 9);
		return digits1.equals(digits2);
	}

	private String convert(String stringToConvert)
	{
		String result = stringToConvert;
		result = result.replace('_', '¬');
		return result;
	}

	private void assignAttribute(String MABid, String indicator, String actualAttributeValue, CatalogData cataData)
	{
		switch (dataType)
		{
			case DATA_TYPE_MAB2 :
				assignAttributeMAB2(MABid, indicator, actualAttributeValue, cataData);
				break;
			case DATA_TYPE_MARC :
				assignAttributeMarc(MABid, indicator, actualAttributeValue, cataData);
				break;
			default :
				Logger.getInstance().error(getClass(), "missing data type");
		}
	}

	/**
	 * Handles fields 710, 540, 655 and 700 here and passes every other id except "nix" to MABUtil
	 * along with currentSource.
	 */
	public synchronized void assignAttributeMAB2(
		String MABid,
		String indicator,
		String actualAttributeValue,
		CatalogData cataData)
	{
		if (!MABid.equals("nix"))
			if (MABid.equals("710"))
				addSchlagwortDirectly(actualAttributeValue, cataData);
			else if (MABid.equals("540"))
			{
				// Because && binds tighter than ||, the minimum length of 10 is checked only for
				// indicator "a", not for " ".
				if (indicator.equals(" ") || indicator.equals("a") && actualAttributeValue.length() >= 10)
					try
					{
						String isbn;
						// Example: "ISBN 978-3-12-345678-9" starts with 978 after the prefix, so
						// the end is 22 and the ISBN is the 17 characters "978-3-12-345678-9". A
						// ten-digit form ends at 18. Values shorter than 8 throw in substring(5,
						// 8), and the exception is swallowed.
						if ("ISBN ".equals(actualAttributeValue.substring(0, 5)))
						{
							int endOfIsbn = 18;
							String isbnBegin = actualAttributeValue.substring(5, 8);
							if ("978".equals(isbnBegin) || "979".equals(isbnBegin))
								endOfIsbn = 22; // ISBN-13 is longer
							if (actualAttributeValue.length() < endOfIsbn)
								endOfIsbn = actualAttributeValue.length();
							isbn = actualAttributeValue.substring(5, endOfIsbn).trim();
						}
						else
						{
							int endOfIsbn = 13;
							String isbnBegin = actualAttributeValue.substring(0, 3);
							if ("978".equals(isbnBegin) || "979".equals(isbnBegin))
								endOfIsbn = 17; // ISBN-13 is longer
							if (actualAttributeValue.length() < endOfIsbn)
								endOfIsbn = actualAttributeValue.length();
							isbn = actualAttributeValue.substring(0, endOfIsbn).trim();
						}
						// The first ISBN found is kept unless a requested ISBN is set and the
						// stored one does not match it.
						if (cataData.ISBN == null
							|| cataData.ISBN.length() == 0
							|| (requestedISBN != null && !areIsbnEqual(cataData.ISBN, requestedISBN)))
							cataData.ISBN = isbn;
					}
					catch (Exception e)
					{
					}
			}
			else if (MABid.equals("655"))
			{
				if (indicator.equals("e"))
					cataData.infoLink = getSectionContent(actualAttributeValue, "u");
			}
			else if (MABid.equals("700"))
			{
				// IMPORT_SIGN selects the indicator that supplies systemId: "R" uses g, "A" uses
				// o, and "S" uses q. An empty setting accepts all of these and " ". Because each
				// branch requires an empty systemId, the first match wins.
				String importSign = Parameter.getInstance().getValue(Parameter.IMPORT_SIGN);
				if (indicator.equals("g")
					&& ("R".equals(importSign) || "".equals(importSign))
					&& (cataData.systemId == null || cataData.systemId.length() == 0))
				{
					cataData.systemId = actualAttributeValue;
					// move trailing 3 characters matching author or title into signFort
					int len = cataData.systemId.length();
					if (len >= 3
						&& cataData.signFort.length() == 0
						&& ((cataData.autor.length() >= 3
							&& cataData.systemId.substring(len - 3).equalsIgnoreCase(
								cataData.autor.substring(0, 3)))
							|| (cataData.titel.length() >= 3
								&& cataData.systemId.substring(len - 3).equalsIgnoreCase(
									cataData.titel.substring(0, 3)))))
					{
						cataData.signFort = cataData.systemId.substring(len - 3);
						cataData.systemId = cataData.systemId.substring(0, len - 3).trim();
					}
				}
				if (indicator.equals("o")
					&& ("A".equals(importSign) || "".equals(importSign))
					&& (cataData.systemId == null || cataData.systemId.length() == 0))
				{
					cataData.systemId = actualAttributeValue;
					// move trailing 3 characters matching author or title into signFort
					int len = cataData.systemId.length();
					if (len >= 3
						&& cataData.signFort.length() == 0
						&& ((cataData.autor.length() >= 3
							&& cataData.systemId.substring(len - 3).equalsIgnoreCase(
								cataData.autor.substring(0, 3)))
							|| (cataData.titel.length() >= 3
								&& cataData.systemId.substring(len - 3).equalsIgnoreCase(
									cataData.titel.substring(0, 3)))))
					{
						cataData.signFort = cataData.systemId.substring(len - 3);
						cataData.systemId = cataData.systemId.substring(0, len - 3).trim();
					}
				}
				if (indicator.equals("q")
					&& ("S".equals(importSign) || "".equals(importSign))
					&& (cataData.systemId == null || cataData.systemId.length() == 0))
					cataData.systemId = actualAttributeValue;
				if (indicator.equals(" ")
					&& "".equals(importSign)
					&& (cataData.systemId == null || cataData.systemId.length() == 0))
					cataData.systemId = actualAttributeValue;
			}
			else
				MABUtil.assignAttributeMAB2(MABid, indicator, actualAttributeValue, cataData, currentSource);
	}

	/**
	 * Reads copy-level fields: ids 001 and 012 are skipped, 100 fills the shelf mark, and 115 and
	 * 120 fill single fields.
	 */
	public synchronized void assignAttributeMAB2Exmplar(
		String MABid,
		String indicator,
		String actualAttributeValue,
		CatalogData cataData)
	{
		if (!MABid.equals("001"))
			if (!MABid.equals("012"))
			{
				if (MABid.equals("100"))
				{
					// format: systemId#signFort#signTeil3
					int divPos = actualAttributeValue.indexOf('#');
					if (divPos >= 0)
					{
						cataData.systemId = actualAttributeValue.substring(0, divPos);
						String rest = actualAttributeValue.substring(divPos + 1, actualAttributeValue.length());
						divPos = rest.indexOf('#');
						if (divPos >= 0)
						{
							cataData.signFort = rest.substring(0, divPos);
							cataData.signTeil3 = rest.substring(divPos + 1, rest.length());
						} else
						{
							cataData.signFort = rest;
						}
					} else
					{
						cataData.systemId = actualAttributeValue;
					}
				}
				else if (MABid.equals("115"))
					cataData.zugangsNr = actualAttributeValue;
				else if (MABid.equals("120"))
					cataData.medienEtik = actualAttributeValue;
				else
				{
					Logger.getInstance().debug(
						SelfImportingCatalogData.class,
						"unrecognized attributeName: " + MABid + " with value " + actualAttributeValue);
				}
			}
	}

	private synchronized void assignAttributeMarc(
		String MABid,
		String indicator,
		String actualAttributeValue,
		CatalogData cataData)
	{
		// valueI6 holds the value after its first six characters, used when field 020 holds a
		// 13-digit ISBN.
		String valueI6;
		if (actualAttributeValue.length() > 6)
			valueI6 = actualAttributeValue.substring(6);
		else
			valueI6 = "";

		if (!MABid.equals("nix"))
			if (MABid.equals("020"))
				try
				{
					// The ISBN is read from the last $a subfield. For a 978/979 prefix it is
					// replaced by the 17 characters starting at position 6 of the raw value. If
					// those are missing, the exception leaves the $a value in place.
					cataData.ISBN = getSectionContent(actualAttributeValue, "a");
					if (cataData.ISBN.startsWith("978") || cataData.ISBN.startsWith("979"))
						cataData.ISBN = valueI6.substring(0, 17);
				}
				catch (Exception e)
				{
				}
			else if (MABid.equals("082"))
			{
				// Taken only when IMPORT_SIGN is "D" or empty. The first $a is cut at a '/' after
				// position 0, so "641.5/09" becomes "641.5".
				String importSign = Parameter.getInstance().getValue(Parameter.IMPORT_SIGN);
				if ("D".equals(importSign) || "".equals(importSign))
				{
					String systemId = getSectionContent(actualAttributeValue, "a", true);
					int slashPos = systemId.indexOf('/');
					if (slashPos > 0)
						systemId = systemId.substring(0, slashPos);
					cataData.systemId = removeAppendingDot(systemId);
				}
			}
			else if (MABid.equals("100"))
			{
				cataData.autor = removeAppendingDot(getSectionContent(actualAttributeValue, "a"));
				cataData.verfasserWerk = true;
			}
			else if (MABid.equals("245"))
			{
				// Example: $n "Bd. 2," and $p "Die Ernte." give bandangabe "Bd. 2: Die Ernte".
				// With only $p present, the result keeps its leading ": ".
				cataData.titel = removeAppendingDot(getSectionContent(actualAttributeValue, "a"));
				cataData.untTitel = removeAppendingDot(getSectionContent(actualAttributeValue, "b"));
				String bandZaeh = removeAppendingDot(getSectionContent(actualAttributeValue, "n"));
				String band = removeAppendingDot(getSectionContent(actualAttributeValue, "p"));
				if ((bandZaeh + band).trim().length() > 0)
					cataData.bandangabe = (removeAppendingComma(bandZaeh)+ ": " + band).trim();
			}
			else if (MABid.equals("246"))
				cataData.abwTitel1 = removeAppendingDot(getSectionContent(actualAttributeValue, "a"));
			else if (MABid.equals("247"))
				cataData.abwTitel2 = removeAppendingDot(getSectionContent(actualAttributeValue, "a"));
			else if (MABid.equals("248"))
				cataData.bandangabe = removeAppendingDot(getSectionContent(actualAttributeValue, "a"));
			else if (MABid.equals("250"))
				cataData.auflage = removeAppendingDot(getSectionContent(actualAttributeValue, "a"));
			else if (MABid.equals("260"))
			{
				// The place and publisher come from the first $a and $b subfields, with $n as the
				// fallback publisher. For the year, "c1998." loses the leading "c" and the
				// trailing dot and parses to 1998. Text that does not parse leaves erschJahr
				// unchanged.
				cataData.verlagsort = getSectionContent(actualAttributeValue, "a", true);
				cataData.verlag = removeAppendingComma(getSectionContent(actualAttributeValue, "b", true));
				if (cataData.verlag.length() == 0)
					cataData.verlag = removeAppendingComma(getSectionContent(actualAttributeValue, "n", true));
				String erschJahrSection = getSectionContent(actualAttributeValue, "c");
				if (erschJahrSection.length() > 0 && erschJahrSection.startsWith("c"))
					erschJahrSection = erschJahrSection.substring(1);
				try
				{
					cataData.erschJahr = Integer.parseInt(removeAppendingDot(erschJahrSection).trim());
				}
				catch (Exception e)
				{}
			}
			else if (MABid.equals("300"))
			{
				// The tests run in order and the last match wins, so "1 CD + 1 DVD" ends as "CD".
				String umfang = getSectionContent(actualAttributeValue, "a");
				if (umfang.indexOf("DVD") >= 0)
					cataData.medArtKb = "DVD";
				if (umfang.indexOf("CD") >= 0)
					cataData.medArtKb = "CD";
				if (umfang.indexOf("Compact-Disc") >= 0)
					cataData.medArtKb = "CD";
				if (umfang.indexOf("MC") >= 0)
					cataData.medArtKb = "MC";
				if (umfang.indexOf("Videokassette") >= 0)
					cataData.medArtKb = "Vi";
				if (umfang.indexOf("Spiel") >= 0)
					cataData.medArtKb = DoMedArt.StaticShortDescriptions[4];
				if (umfang.indexOf("Game") >= 0)
					cataData.medArtKb = DoMedArt.StaticShortDescriptions[4];
				if (umfang.indexOf("Kt.") >= 0)
					cataData.medArtKb = "Kt";
				cataData.umfang = umfang;
				cataData.illust = getSectionContent(actualAttributeValue, "b");
			}
			else if (MABid.equals("440"))
				cataData.reihe = removeAppendingDot(getSectionContent(actualAttributeValue, "a"));
			else if (MABid.equals("505"))
				cataData.annotation = removeAppendingDot(getSectionContent(actualAttributeValue, "a"));
			else if (MABid.equals("520"))
				cataData.annotation = removeAppendingDot(getSectionContent(actualAttributeValue, "a"));
			else if (MABid.compareTo("600") >= 0 && MABid.compareTo("658") <= 0)
				addSchlagwortUSMARC(getCatchwords(actualAttributeValue), cataData);
			else if (MABid.equals("700"))
			{
				// Added entries accumulate in nebenEintr, separated by " ; ".
				if (!cataData.nebenEintr.equals(""))
					cataData.nebenEintr = cataData.nebenEintr + " ; ";
				cataData.nebenEintr = cataData.nebenEintr + removeAppendingDot(getSectionContent(actualAttributeValue, "a"));
			}
			else if (MABid.equals("950"))
				addSchlagwortUSMARC(getCatchwords(actualAttributeValue), cataData);
			else if (MABid.equals(""))
				cataData.bestNr = removeAppendingDot(getSectionContent(actualAttributeValue, "a"));
			else if (MABid.equals(""))
				cataData.bestNr = removeAppendingDot(getSectionContent(actualAttributeValue, "a"));
			else if (MABid.equals(""))
				cataData.bestNr = removeAppendingDot(getSectionContent(actualAttributeValue, "a"));
			else
				Logger.getInstance()
						.debug(
								SelfImportingCatalogData.class,
								"unrecognized attributeName: " + MABid + " with value " + actualAttributeValue);
	}

	/**
	 * Subtracts 4 until the value is zero or below, e.g. 12 goes 8, 4, 0 and returns true; 10 goes
	 * 6, 2, -2 and returns false; 0 returns true and a negative number returns false.
	 */
	private boolean isDividableBy4(String MABid)
	{
		int i;
		try
		{
			i = Integer.parseInt(MABid);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		while (i > 0)
			i -= 4;
		if (i == 0)
			return true;
		else
			return false;
	}

	/**
	 * Strips at most one trailing character, so "Bd.." keeps one dot.
	 */
	private String removeAppendingDot(String string)
	{
		if (string.endsWith("."))
			return string.substring(0, string.length() - 1);
		else
			return string;
	}

	private String removeAppendingComma(String string)
	{
		if (string.endsWith(","))
			return string.substring(0, string.length() - 1);
		else
			return string;
	}

	private String getSectionContent(String fullContent, String dollarDelimiter)
	{
		return getSectionContent(fullContent, dollarDelimiter, false);
	}

	/**
	 * Finds the first or last "$" plus code, and the content runs to the next '$' or to the end.
	 * Example: "$aGartenbau : $bPraxis" with code "a" gives "Gartenbau : ", and the trailing " : "
	 * is then dropped.
	 */
	private String getSectionContent(String fullContent, String dollarDelimiter, boolean first)
	{
		int offset;
		if (first)
			offset = fullContent.indexOf("$" + dollarDelimiter);
		else
			offset = fullContent.lastIndexOf("$" + dollarDelimiter);
		if (offset == -1)
			return "";
		offset += 1 + dollarDelimiter.length();
		int indTailingDollar = fullContent.indexOf("$", offset);
		if (indTailingDollar < offset)
			indTailingDollar = fullContent.length();
		if (indTailingDollar < offset)
			return "";
		String result = fullContent.substring(offset, indTailingDollar);
		if (result.endsWith(" : "))
			result = result.substring(0, result.length() - 3);
		if (result.endsWith(" / "))
			result = result.substring(0, result.length() - 3);
		return result.trim();
	}

	private String getCatchwords(String fullContent)
	{
		String result = "";
		String[] catchWords = getSectionContents(fullContent);
		for (int i = 0; i < catchWords.length; i++)
		{
			if (result.length() > 0)
				result += " ; ";
			result += catchWords[i];
		}
		return result;
	}

	/**
	 * After a trailing dot is removed, the pieces split at " $" lose their first two characters,
	 * which drops the dollar sign and subfield code from a piece starting with "$a".
	 */
	private String[] getSectionContents(String fullContent)
	{
		if (fullContent.endsWith("."))
			fullContent = fullContent.substring(0, fullContent.length() - 1);
		String[] result = StringFunctions.getElements(fullContent, " $");
		for (int i = 0; i < result.length; i++)
		{
			if (result[i].length() >= 2)
				result[i] = result[i].substring(2);
		}
		return result;
	}

	/**
	 * Duplicates are detected by substring search, so "Garten" is skipped when "Gartenbau" is
	 * already present.
	 */
	private void addSchlagwortDirectly(String actualAttributeValue, CatalogData cataData)
	{
		if (cataData.schlagwort.indexOf(actualAttributeValue) == -1)
		{
			if (!cataData.schlagwort.equals(""))
				cataData.schlagwort += " ; ";
			cataData.schlagwort += actualAttributeValue;
			Logger.getInstance().debug(SelfImportingCatalogData.class, cataData.schlagwort);
		}
	}

	/**
	 * The text is taken from index 3, as a whole for the abebooks source, or from index 22 onward.
	 * If a value is too short, the catchword stays empty. Because an empty string is always found
	 * by indexOf, nothing is then appended.
	 */
	private void addSchlagwort(String actualAttributeValue, CatalogData cataData)
	{
		String additionalCatchword = "";
		cataData.id.startsWith("BV");
		if (actualAttributeValue.length() > 2 && actualAttributeValue.toCharArray()[2] == '¤')
			additionalCatchword = actualAttributeValue.substring(3, actualAttributeValue.length());
		else if (actualAttributeValue.startsWith("  |"))
			additionalCatchword = actualAttributeValue.substring(3, actualAttributeValue.length());
		else if ("abebooks".equals(currentSource))
			additionalCatchword = actualAttributeValue;
		else
			try
			{
				additionalCatchword = actualAttributeValue.substring(22, actualAttributeValue.length()).trim();
			}
			catch (Exception e)
			{}
		if (cataData.schlagwort.indexOf(additionalCatchword) == -1)
		{
			if (!cataData.schlagwort.equals(""))
				cataData.schlagwort += " ; ";
			cataData.schlagwort += additionalCatchword;
			Logger.getInstance().debug(SelfImportingCatalogData.class, cataData.schlagwort);
		}
	}

	/**
	 * New catchwords are separated by a newline or by " ; ", depending on the isCatchwordNewLine
	 * parameter.
	 */
	private void addSchlagwortUSMARC(String additionalCatchword, CatalogData cataData)
	{
		if (cataData.schlagwort.indexOf(additionalCatchword) == -1)
		{
			if (!cataData.schlagwort.equals(""))
			{
				if (Parameter.getInstance().isCatchwordNewLine())
					cataData.schlagwort += "\n";
				else
					cataData.schlagwort += " ; ";
			}
			cataData.schlagwort += additionalCatchword;
			Logger.getInstance().debug(SelfImportingCatalogData.class, cataData.schlagwort);
		}
	}
}
