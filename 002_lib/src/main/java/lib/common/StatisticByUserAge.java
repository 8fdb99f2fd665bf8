/*
 * Builds an HTML report of readers by age, from 0 to 100 years, counting registered, new and
 * active readers, visits and loans, in total and split by sex. runCore first calls load, which
 * fills the shared space map and the badBorn and noSex lists from two queries: the reader table
 * for registrations and sex, then loan rows joined with readers for activity. runCore then reads
 * those groups back to write its tables, so load must run before any output is written. Unknown
 * ages and ages outside 0 to 100 are pooled under badAge.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.io.Logger;
import de.lorvatra.util.DateString;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.util.MustDate;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import lib.data.A;
import lib.data.DoLeser;
import lib.data.DoStatMedienJoinLeser;

/*
 * User ages without a proper date of birth are counted as age 900.
 */

public class StatisticByUserAge extends StatisticStd {

	/**
	 * Group key for unknown or out-of-range ages. It lies outside the 0 to 100 loops in runCore,
	 * so it is printed only by its own row.
	 */
	static final int badAge = 900;
	
	private Locale locale;
	/**
	 * Counters per age group, rebuilt on each load. Keys exist only for ages actually seen, except
	 * badAge, which runCore always creates.
	 */
	private Hashtable<GroupId, GroupValues> space;
	/**
	 * Names of readers whose age fell outside 0 to 100 or could not be worked out, with the birth
	 * date appended when one was known.
	 */
	private Vector<String> badBorn;
	/**
	 * Names of readers whose Geschlecht is neither M nor W. It is filled only in the reader pass,
	 * not in the loan pass.
	 */
	private Vector<String> noSex;
	
	/**
	 * Map key wrapping an age. hashCode uses the decimal string of the age, which stays consistent
	 * with equals because equal ages give equal strings.
	 */
	class GroupId {
		int age;
		public GroupId(int age) {
			this.age = age;
		}
		public String toString() {
			return String.valueOf(age);
		}
		@Override
		public int hashCode() {
			return toString().hashCode();
		}
		@Override
		public boolean equals(Object another) {
			if (!(another instanceof GroupId))
				return false;
			GroupId other = (GroupId)another;
			return (other.age == age);
		}
	}
	
	/**
	 * Counters for one age group. The unsuffixed fields count every row, while the M and F fields
	 * count only rows with Geschlecht M or W, so reader can exceed readerM plus readerF.
	 */
	class GroupValues {
		int newReader, activeReader, reader, visits, loans;
		int newReaderM, activeReaderM, readerM, visitsM, loansM;
		int newReaderF, activeReaderF, readerF, visitsF, loansF;
		public GroupValues() {
			newReader = 0;
			activeReader = 0; 
			reader = 0;
			visits = 0; 
			loans = 0;
			newReaderM = 0; 
			activeReaderM = 0; 
			readerM = 0;
			visitsM = 0; 
			loansM = 0;
			newReaderF = 0; 
			activeReaderF = 0; 
			readerF = 0;
			visitsF = 0; 
			loansF = 0;
		}
	}

	/**
	 * Used only to turn a bare birth year into 1 July of that year, for example 1990 becomes
	 * 1990-07-01.
	 */
	private SimpleDateFormat bornFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Counts each reader once across all age groups. runCore prints it in the total row in place
	 * of the summed per-age active counts.
	 */
	private int totalActiveReader; 
	
	public StatisticByUserAge(ExtendedSessionResources rsResources, Locale locale) {
		super(rsResources);
		this.locale = locale;
	}

	public String getFileName() {
		return (Global.isGerman() ? "leseralter" : "user_age" ) + HtmlFile.HTML_FILE_EXTENSION;
	}

	public void runCore(DataObjectConstructionDetails details) throws Exception {

		// load must come first, because every table below reads the groups it builds.
		load();
		StringBuffer spbTitle = new StringBuffer(sessionResources.getAppResStr("Leseralter-Statistik"));
		
		setStatusInformation(sessionResources.getAppResStr("Sortiere_..."));
		htmlFile = new HtmlFile(writer, outputPath, spbTitle.toString(), "Perpustakaan");

		htmlFile.outputHeader();

		htmlFile.writeln("<h1>" + spbTitle.toString() + "</h1>");

		htmlFile.writeln("<table>");
		if (dateFrom != null) 
			htmlFile.writeTableRow(new String [] {
				sessionResources.getAppResStr("Ab"), 
				new DateString(locale, dateFrom).getEditableDateString()});
		if (dateUntil != null) 
			htmlFile.writeTableRow(new String [] {
				sessionResources.getAppResStr("Bis"), 
				new DateString(locale, dateUntil).getEditableDateString()});
		htmlFile.writeln("</table>");
		htmlFile.writeln("<br>");
		
		htmlFile.writeln("<table border=\"1\">");
		htmlFile.writeTableHeader(new String [] {
			sessionResources.getAppResStr("Alter"),
			sessionResources.getAppResStr("Anzahl"),
			sessionResources.getAppResStr("Neu"),
			sessionResources.getAppResStr("Aktiv"),
			sessionResources.getAppResStr("Besuche"),
			sessionResources.getAppResStr("Ausleihen")
		});
		GroupValues o;
		int allReader = 0; 
		int allActiveReader = 0; 
		int allNewReader = 0; 
		int allVisits = 0; 
		int allLoans = 0;
		// getValues with canCreate false returns null for ages no reader had, so those rows are
		// skipped rather than printed as zeros.
		for (int i = 0; i <= 100; i++) {
			o = getValues(i, false);
			if (o == null)
				continue;
			allReader += o.reader; 
			allActiveReader += o.activeReader; 
			allNewReader += o.newReader; 
			allVisits += o.visits; 
			allLoans += o.loans;
			htmlFile.writeTableRowNumeric(new String [] {
				String.valueOf(i),
				String.valueOf(o.reader),
				String.valueOf(o.newReader),
				String.valueOf(o.activeReader),
				String.valueOf(o.visits),
				String.valueOf(o.loans)
			});
		}
		setStatusInformation(sessionResources.getAppResStr("Ohne_Angabe"));
		// This call creates the group if it is absent, so the row for missing data is always
		// printed, possibly with zeros.
		o = getValues(badAge);
		allReader += o.reader; 
		allActiveReader += o.activeReader; 
		allNewReader += o.newReader; 
		allVisits += o.visits; 
		allLoans += o.loans;
		htmlFile.writeTableRowNumeric(new String [] {
			sessionResources.getAppResStr("Ohne_Angabe"),
			String.valueOf(o.reader),
			String.valueOf(o.newReader),
			String.valueOf(o.activeReader),
			String.valueOf(o.visits),
			String.valueOf(o.loans)
		});
		Logger.getInstance().debug(getClass(), "sumActiveReader may count reader twice due to different ages:" + allActiveReader);
		// The active column uses totalActiveReader because a reader whose loans span a birthday is
		// active in two age rows. For example, one reader aged 30 and then 31 adds 2 to
		// allActiveReader but only 1 here.
		htmlFile.writeTableRowNumeric(new String [] {
			sessionResources.getAppResStr("Gesamtsumme"),
			String.valueOf(allReader),
			String.valueOf(allNewReader),
			String.valueOf(totalActiveReader),
			String.valueOf(allVisits),
			String.valueOf(allLoans)
		});
		htmlFile.writeln("</table>");
		htmlFile.writeln("<br>");
		
		htmlFile.pageBreak();

		htmlFile.writeln("<table border=\"1\">");
		
		htmlFile.writeln("<tr VALIGN=TOP>");
		htmlFile.writeln("<th align=left></th>");
		htmlFile.writeln("<th align=center colspan=5><b>" 
				+ sessionResources.getAppResStr("Maennlich") + "<b></th>");
		htmlFile.writeln("<th align=left> | </th>");
		htmlFile.writeln("<th align=center colspan=5><b>" 
				+ sessionResources.getAppResStr("Weiblich") + "<b></th>");
		htmlFile.writeln("</tr>");
		
		htmlFile.writeTableHeader(new String [] {
			sessionResources.getAppResStr("Alter"),
			sessionResources.getAppResStr("Anzahl"),
			sessionResources.getAppResStr("Neu"),
			sessionResources.getAppResStr("Aktiv"),
			sessionResources.getAppResStr("Besuche"),
			sessionResources.getAppResStr("Ausleihen"),
			" | "			
			,
			sessionResources.getAppResStr("Anzahl"),
			sessionResources.getAppResStr("Neu"),
			sessionResources.getAppResStr("Aktiv"),
			sessionResources.getAppResStr("Besuche"),
			sessionResources.getAppResStr("Ausleihen")
		});
		allReader = 0; 
		allActiveReader = 0; 
		allNewReader = 0; 
		allVisits = 0; 
		allLoans = 0;
		// Same ages as the first table, now split into male and female columns. Readers with any
		// other sex value appear only in the first table.
		for (int i = 0; i <= 100; i++) {
			o = getValues(i, false);
			if (o == null) continue;
			allReader += o.reader; 
			allActiveReader += o.activeReader; 
			allNewReader += o.newReader; 
			allVisits += o.visits; 
			allLoans += o.loans;
			htmlFile.writeTableRowNumeric(new String [] {
				String.valueOf(i)		
				,
				String.valueOf(o.readerM),
				String.valueOf(o.newReaderM),
				String.valueOf(o.activeReaderM),
				String.valueOf(o.visitsM),
				String.valueOf(o.loansM),
				"<b>|</b>"
				,
				String.valueOf(o.readerF),
				String.valueOf(o.newReaderF),
				String.valueOf(o.activeReaderF),
				String.valueOf(o.visitsF),
				String.valueOf(o.loansF)
			});
		}
		htmlFile.writeln("</table>");

		// Both lists come from load, and each is printed on its own page only when it is
		// non-empty.
		if (badBorn.size() > 0) {
			htmlFile.writeln("<br>");
			htmlFile.pageBreak();
			htmlFile.writeln("<table border=\"1\">");
			htmlFile.writeTableHeader(new String [] {
					sessionResources.getAppResStr("Leser_ohne_Geburtsdatum")
			});
			Iterator<String> it = badBorn.iterator();
			while (it.hasNext()) {
				htmlFile.writeTableRow(new String [] {
					it.next()
				});
			}
			htmlFile.writeln("</table>");
		}

		if (noSex.size() > 0) {
			htmlFile.writeln("<br>");
			htmlFile.pageBreak();
			htmlFile.writeln("<table border=\"1\">");
			htmlFile.writeTableHeader(new String [] {
					sessionResources.getAppResStr("Leser_ohne_Geschlecht")
			});
			Iterator<String> it = noSex.iterator();
			while (it.hasNext()) {
				htmlFile.writeTableRow(new String [] {
					it.next()
				});
			}
			htmlFile.writeln("</table>");
		}
			
		htmlFile.outputFooter();
		htmlFile.close();
	}
	
	/**
	 * Runs two passes. The reader pass counts registered and new readers by their age at midDate,
	 * and the loan pass counts loans, active readers and visits by age at each loan date, so one
	 * reader can land in different groups in the two passes.
	 */
	private void load() {
		space = new Hashtable<GroupId, GroupValues>();
		badBorn = new Vector<String>();
		noSex = new Vector<String>();
		int age;
		
		DoLeser doLeser = new DoLeser();
		String selCol = "*";
		// Readers registered up to dateUntil, plus those with no registration date at all.
		String where = "ErfassDat is null or ErfassDat <= " 
			+ doLeser.getSqlCompareString(dateUntil);
		String order = "Geboren desc";
		doLeser.select(selCol, where, order);
		while (doLeser.nextRow()) {
			setStatusInformation(doLeser.getTitledFullName());
			GroupValues g; 
			Date born = doLeser.getDate("Geboren");
			// Falls back to the stored birth year, but only if it lies strictly between 1800 and
			// 3000.
			if (born == null) {
				int bornYear = doLeser.getInt(A.GEBURTSJAHR);
				if (bornYear > 1800 && bornYear < 3000) {
					try { 
						born = new Date(bornFormat.parse(Integer.toString(bornYear) + "-07-01").getTime());
					} catch (ParseException p) {
						Logger.getInstance().error(getClass(), p);
					}
				}
			}
			if (born == null)
				age = -1;
			else
				age = MustCalendar.getDiffYears(born, midDate);
			// A negative age covers both a missing birth date and one after midDate.
			if (age < 0 || age > 100) {
				age = badAge;			
				String s = doLeser.getTitledFullName();
				if (born != null)
					s += " (" + new DateString(born).getEditableDateString() + ")";
				badBorn.add(s);
			}
			g = getValues(age);
			// Any other value, including null, goes to noSex but is still counted in reader.
			String sex = doLeser.getText("Geschlecht");
			if ("M".equals(sex))
				g.readerM++;
			else if ("W".equals(sex))
				g.readerF++;
			else {
				noSex.add(doLeser.getTitledFullName());
			}
			g.reader++;
			Date erfassDat = doLeser.getDate("ErfassDat");
			if (erfassDat == null) {
				Logger.getInstance().warn(getClass(), "ErfassDat is null!");
			}
			// New readers are those registered from dateFrom to dateUntil, with both ends
			// inclusive.
			if (erfassDat != null) {
				if (erfassDat.compareTo(dateFrom) >= 0 && erfassDat.compareTo(dateUntil) <= 0) {
					g.newReader++;		
					if ("M".equals(sex))
						g.newReaderM++;
					else if ("W".equals(sex))
						g.newReaderF++;
				}
			}
		}
		doLeser.closeQuery();
		
		Date titleRegardless = null;
		int activeReaderNi = -1;
		int visitReaderNi = -1;
		int visitReaderAge = -1;
		DoStatMedienJoinLeser dsl = new DoStatMedienJoinLeser();
		dsl.select(dateFrom, dateUntil);
		// The active and visit counts compare each row with the previous one, so they depend on
		// the rows of one reader and one day arriving next to each other.
		while (dsl.nextRow()) {
			setStatusInformation(dsl.getText("Nachname"));
			Date born = dsl.getDate("Geboren");
			Date auslDat = dsl.getDate("AuslDatum");
			if (born == null) 
				age = -1;
			else
				age = MustCalendar.getDiffYears(born, auslDat);
			// Unlike the reader pass, this pass adds no name to badBorn.
			if (age < 0 || age > 100)
				age = badAge;
			GroupValues g = getValues(age);
			String sex = dsl.getText("Geschlecht");
			if ("M".equals(sex))
				g.loansM++;
			if ("W".equals(sex))
				g.loansF++;
			g.loans++;
			
			// a reader counts as active once per age group,
			// while totalActiveReader counts each reader only once
			if ((dsl.getInt(A.LESER_NI) != activeReaderNi) || (age != visitReaderAge)) {
				if ("M".equals(sex))
					g.activeReaderM++;
				if ("W".equals(sex))
					g.activeReaderF++;
				g.activeReader++;
				if (dsl.getInt(A.LESER_NI) != activeReaderNi)
					totalActiveReader++;
				activeReaderNi = dsl.getInt(A.LESER_NI);
				// Resets the remembered day whenever a new reader or age group starts counting.
				titleRegardless = null;
			}
			
			// a visit counts once per reader and loan day
			if (!MustDate.isEqualDayRegardlessTime(auslDat, titleRegardless)
					|| (dsl.getInt(A.LESER_NI) != visitReaderNi)) {
				if ("M".equals(sex))
					g.visitsM++;
				if ("W".equals(sex))
					g.visitsF++;
				g.visits++;
			}
			// Remembered for the visit check on the next row.
			titleRegardless = auslDat;
			visitReaderNi = dsl.getInt(A.LESER_NI);
			visitReaderAge = age;
		}
		dsl.closeQuery();		
	}
	
	/**
	 * Looks up an age group and creates an empty one if it is absent, so no counted row is lost.
	 */
	private GroupValues getValues(int age) {
		return getValues(age, true);
	}
	
	/**
	 * Returns null for an unseen age when canCreate is false, which runCore uses to skip empty
	 * ages.
	 */
	private GroupValues getValues(int age, boolean canCreate) {
		GroupId id = new GroupId(age);
		GroupValues ret = null;
		if ( (ret = (GroupValues) space.get(id)) == null && canCreate) {
			ret = new GroupValues();
			space.put(id, ret);
		}
		return ret;
	}

	/**
	 * The base-class row hooks are empty because runCore writes the whole report itself.
	 */
	@Override
	protected void outputRow(String spbDate, Result res) {
	}

	@Override
	protected void outputOtherRowElements(Result overallCount) {
		
	}

	@Override
	protected void outputOverallRowElements(Result overallCount) {
		
	}

	@Override
	protected Result getDeltaAmount() {
		return null;
	}

	@Override
	protected void extend(Result res, String title) {
	}

}
