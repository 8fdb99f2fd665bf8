/*
 * Each test fills the database with titles, copies, readers and rows of DoStatMedien, runs one
 * statistic into the temporary folder, and searches its HTML for one expected table row. The
 * interval FROM to UNTIL runs from ten days before ListsTest.TODAY to one day after it, so rows
 * dated TODAY fall inside. The tests share one database, so codes such as Zq, SGq, Hq or 99991
 * pick out each test's own row among everything else.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.WhereConditionForPrepStmts;

import java.nio.file.Path;
import java.sql.Date;
import java.sql.Time;
import java.util.Locale;

import lib.data.A;
import lib.data.DoKata;
import lib.data.DoKlarSyst;
import lib.data.DoLeser;
import lib.data.DoLeserGru;
import lib.data.DoStatMedien;
import lib.report.HitFlopReport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The statistics of the Statistics menu, each run over an interval around today.
 */
class StatisticsTest {

	/**
	 * Ten days before TODAY, with ListsTest.DAY as the length of one day.
	 */
	private static final Date FROM = new Date(ListsTest.TODAY.getTime() - 10 * ListsTest.DAY);
	private static final Date UNTIL = new Date(ListsTest.TODAY.getTime() + ListsTest.DAY);

	@TempDir
	Path dir;

	/**
	 * Points the output at the temporary folder, runs the statistic on this thread and returns the
	 * written file as text.
	 */
	private String run(AbstractCumulationOutput statistic) throws Exception {
		statistic.setOutputFolder(dir.toString());
		statistic.runCore();
		return ListsTest.read(statistic.getOutputPath());
	}

	/** a loan row of the statistic table, the given columns set (text, int, date or time) */
	private static void row(Object... columnsAndValues) {
		// AuslDatum is set to TODAY first, so a pair in the arguments can replace it, as the
		// opening-hours and clearing tests do.
		DoStatMedien doStatMedien = new DoStatMedien();
		doStatMedien.newRow();
		doStatMedien.setDate("AuslDatum", ListsTest.TODAY);
		// Arguments alternate column name and value; an odd count throws at i + 1.
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			String column = (String) columnsAndValues[i];
			Object value = columnsAndValues[i + 1];
			// The value's type picks the setter; anything not Time, Date or Integer goes to
			// setText, so a value of another type throws ClassCastException.
			if (value instanceof Time) {
				doStatMedien.setTime(column, (Time) value);
			} else if (value instanceof Date) {
				doStatMedien.setDate(column, (Date) value);
			} else if (value instanceof Integer) {
				doStatMedien.setInt(column, (Integer) value);
			} else {
				doStatMedien.setText(column, (String) value);
			}
		}
		doStatMedien.insert();
	}

	/**
	 * Creates a title named after the value, sets one column on it, adds copies "value-2" and
	 * "value-1", and returns the id of the "-1" copy.
	 */
	private static int titleWithTwoCopies(String column, String value) {
		int katalogNi = JobsTestDatabase.newTitle("Statistik " + value);
		ListsTest.set(new DoKata(), katalogNi, column, value);
		JobsTestDatabase.newMedium(katalogNi, value + "-2");
		return JobsTestDatabase.newMedium(katalogNi, value + "-1");
	}

	@Test
	void mediaTypeStatisticCountsStockAdmissionsAndLoansOfTheType() throws Exception {
		JobsTestDatabase.ensure();
		titleWithTwoCopies("MedArtKb", "Zq");
		row("MedArtKb", "Zq");
		StatisticByMediaType statistic = new StatisticByMediaType(JobsTestDatabase.esr(), Locale.GERMANY);
		statistic.setInterval(FROM, UNTIL);
		String html = run(statistic);
		// The title's two copies and the one statistic row appear as the 2s and the final 1 of the
		// expected row.
		assertTrue(html.contains("<TD>Zq</TD><TD ALIGN=RIGHT>2</TD><TD ALIGN=RIGHT>0</TD><TD ALIGN=RIGHT>2</TD><TD ALIGN=RIGHT>1</TD>"), html);
	}

	@Test
	void statisticGroupStatisticCountsTheStockOfTheGroupsTitles() throws Exception {
		JobsTestDatabase.ensure();
		titleWithTwoCopies("StatGruppe", "SGq");
		row("StatGruppe", "SGq");
		row("StatGruppe", "SGq");
		StatisticByStatisticGroup statistic = new StatisticByStatisticGroup(JobsTestDatabase.esr(), Locale.GERMANY);
		statistic.setInterval(FROM, UNTIL);
		String html = run(statistic);
		// Two statistic rows are inserted here, and the expected row has one more cell than in the
		// media-type test.
		assertTrue(html.contains("<TD>SGq</TD><TD ALIGN=RIGHT>2</TD><TD ALIGN=RIGHT>0</TD><TD ALIGN=RIGHT>2</TD><TD ALIGN=RIGHT>2</TD><TD ALIGN=RIGHT>1"), html);
	}

	@Test
	void userGroupAndLoanGroupStatisticsCountMembersAndLoans() throws Exception {
		JobsTestDatabase.ensure();
		DoLeserGru doLeserGru = new DoLeserGru();
		doLeserGru.newRowWithNextIdentifierAllocation();
		doLeserGru.setText("LeserGruBz", "UG LL");
		doLeserGru.save();
		int leserGruNi = doLeserGru.getIdentifyValueInt();
		int auslGruNi = JobsTestDatabase.newLoanGroup("AG LL");
		for (String ausweisId : new String[] { "UG-1", "UG-2" }) {
			// Two readers in loan group auslGruNi, each then moved into user group leserGruNi.
			ListsTest.set(new DoLeser(), JobsTestDatabase.newReader(ausweisId, auslGruNi), "LeserGruNi", leserGruNi);
		}
		// One loan row carries both groups and reader 1, so each statistic expects 2 members and
		// "1 / 1".
		row("LeserGruNi", leserGruNi, "AuslGruNi", auslGruNi, "LeserNi", 1);
		StatisticStd statistic = new StatisticByUserGroup(JobsTestDatabase.esr(), Locale.GERMANY);
		statistic.setInterval(FROM, UNTIL);
		String html = run(statistic);
		assertTrue(html.contains("<TD>UG LL</TD><TD ALIGN=RIGHT>2</TD><TD ALIGN=RIGHT>1 / 1</TD>"), html);
		statistic = new StatisticByLoanGroup(JobsTestDatabase.esr(), Locale.GERMANY);
		statistic.setInterval(FROM, UNTIL);
		html = run(statistic);
		assertTrue(html.contains("<TD>AG LL</TD><TD ALIGN=RIGHT>2</TD><TD ALIGN=RIGHT>1 / 1</TD>"), html);
	}

	@Test
	void userAgeStatisticCountsTheReaderAtTheAgeOfTheIntervalsMiddle() throws Exception {
		JobsTestDatabase.ensure();
		// Born 93 years and ten days before TODAY, that is, on FROM's date 93 years earlier, so
		// the reader is 93 throughout the interval and at its middle.
		Date born = Date.valueOf(ListsTest.TODAY.toLocalDate().minusYears(93).minusDays(10));
		int leserNi = JobsTestDatabase.newReader("UA-1", "");
		ListsTest.set(new DoLeser(), leserNi, "Geboren", born);
		row("LeserNi", leserNi);
		StatisticByUserAge statistic = new StatisticByUserAge(JobsTestDatabase.esr(), Locale.GERMANY);
		statistic.setInterval(FROM, UNTIL);
		String html = run(statistic);
		assertTrue(html.contains("<TD>93</TD><TD ALIGN=RIGHT>1</TD><TD ALIGN=RIGHT>1</TD><TD ALIGN=RIGHT>1</TD>"), html);
	}

	@Test
	void openingHoursStatisticCountsTheLoanAtItsHourAndWeekday() throws Exception {
		JobsTestDatabase.ensure();
		// Saturday, 3 February 2001, 13:30
		row("AuslDatum", Date.valueOf("2001-02-03"), "AuslZeit", Time.valueOf("13:30:00"));
		StatisticByOpeningHours statistic = new StatisticByOpeningHours(JobsTestDatabase.esr(), Locale.GERMANY);
		// The interval 1 to 5 February 2001 contains only that Saturday's row.
		statistic.setInterval(Date.valueOf("2001-02-01"), Date.valueOf("2001-02-05"));
		String html = run(statistic);
		String zero = "<TD ALIGN=RIGHT>0</TD>";
		// The hour-13 row holds the single loan once among its weekday cells and once in the last
		// expected cell; every other cell shown is 0.
		assertTrue(html.contains("<TD>13</TD>" + zero.repeat(5) + "<TD ALIGN=RIGHT>1</TD>" + zero + "<TD ALIGN=RIGHT>1</TD>"), html);
	}

	@Test
	void hitFlopListCountsTheLoansAndCopiesOfTheTitle() throws Exception {
		JobsTestDatabase.ensure();
		// The loan row refers to the "-1" copy of the Hq title, whose title has two copies.
		row("MedienNi", titleWithTwoCopies("MedArtKb", "Hq"));
		HitFlopReport report = new HitFlopReport(JobsTestDatabase.esr(), dir.toString(), FROM, UNTIL, UNTIL, "L", Locale.GERMANY, false);
		report.setMedArtKb("Hq");
		report.setOutputFolder(dir.toString());
		report.runCore();
		String html = ListsTest.read(report.getOutputPath());
		// The expected row shows 1 loan, 2 copies and then the title.
		assertTrue(html.contains("<TD COLSPAN=2 ALIGN=RIGHT>1</TD><TD COLSPAN=2 ALIGN=RIGHT>2</TD><TD COLSPAN=20>Statistik Hq</TD>"), html);
	}

	@Test
	void clearingStatisticDataDeletesOnlyRowsBeforeTheDate() {
		JobsTestDatabase.ensure();
		// Both rows share MedienNi 990001 so they can be counted together; cutting at 2002-12-31
		// must remove the 2002 row and keep the 2003 row.
		row("MedienNi", 990001, "AuslDatum", Date.valueOf("2002-06-30"));
		row("MedienNi", 990001, "AuslDatum", Date.valueOf("2003-01-01"));
		new DoStatMedien().deleteAllOlderThan(Date.valueOf("2002-12-31"));
		assertEquals(1, new DoStatMedien().getNbrOfFittingItems(new WhereConditionForPrepStmts(A.MEDIEN_NI, 990001)));
	}

	@Test
	void zipCodeStatisticCountsReadersNewReadersAndLoans() throws Exception {
		JobsTestDatabase.ensure();
		for (String ausweisId : new String[] { "ZS-1", "ZS-2" }) {
			ListsTest.set(new DoLeser(), JobsTestDatabase.newReader(ausweisId, ""), "PLZ", "99991");
		}
		for (int i = 0; i < 3; i++) {
			// Three loan rows with postcode 99991 against two readers with that postcode, giving
			// the expected 2, 2 and 3.
			row("MedienNi", 0, "LeserNi", 1, "PLZ", "99991");
		}
		StatisticStd statistic = new StatisticByZipCode(JobsTestDatabase.esr(), Locale.GERMANY);
		statistic.setInterval(FROM, UNTIL);
		String html = run(statistic);
		assertTrue(html.contains("<TD>99991</TD><TD ALIGN=RIGHT>2</TD><TD ALIGN=RIGHT>2</TD><TD ALIGN=RIGHT>3</TD>"), html);
	}

	@Test
	void systematicsStatisticCountsStockAdmissionsAndLoansOfTheGroup() throws Exception {
		JobsTestDatabase.ensure();
		int katalogNi = JobsTestDatabase.newTitle("Statistik LL");
		ListsTest.set(new DoKata(), katalogNi, "SystemId", "Zq1");
		int medienNi = JobsTestDatabase.newMedium(katalogNi, "ST-1");
		JobsTestDatabase.newMedium(katalogNi, "ST-2");
		// The loan is on ST-1 in group Zq1, and the title has two copies, so the row expects stock
		// 2 and one loan.
		row("MedienNi", medienNi, "LeserNi", 1, "SystemId", "Zq1");
		StatisticBySystematics statistic = new StatisticBySystematics(JobsTestDatabase.esr(), Locale.GERMANY);
		statistic.setInterval(FROM, UNTIL);
		String html = run(statistic);
		assertTrue(html.contains("<TD>Zq1</TD><TD ALIGN=RIGHT>2</TD><TD ALIGN=RIGHT>0</TD><TD ALIGN=RIGHT>2</TD><TD ALIGN=RIGHT>1</TD>"), html);
	}

	@Test
	void cleartextStatisticAddsSubclassesToTheirClass() throws Exception {
		JobsTestDatabase.ensure();
		DoKlarSyst doKlarSyst = new DoKlarSyst();
		// The two descriptions form a class, Erdkunde LL, with a subclass, Vulkane LL; the
		// returned id is set as the title's KlarSystNi.
		int vulkane = doKlarSyst.loadCreateByDescriptions(new String[] { "Erdkunde LL", "Vulkane LL" });
		int katalogNi = JobsTestDatabase.newTitle("Vulkanbuch");
		ListsTest.set(new DoKata(), katalogNi, "KlarSystNi", vulkane);
		// The row's SystemId is set empty, and the title's class comes only through KlarSystNi.
		row("MedienNi", JobsTestDatabase.newMedium(katalogNi, "KT-1"), "LeserNi", 1, "SystemId", "");
		StatisticBySystematicsByCleartext statistic = new StatisticBySystematicsByCleartext(JobsTestDatabase.esr(), Locale.GERMANY);
		statistic.setInterval(FROM, UNTIL);
		String html = run(statistic);
		assertTrue(html.contains("<TD>Erdkunde LL</TD><TD ALIGN=RIGHT>1</TD><TD ALIGN=RIGHT>0</TD><TD ALIGN=RIGHT>1</TD><TD ALIGN=RIGHT>1</TD>"), html);
		// The subclass line is indented with four non-breaking spaces, while its parent Erdkunde
		// LL shows the same count of 1, added up from the subclass.
		assertTrue(html.contains("<TD>&#160;&#160;&#160;&#160;Vulkane LL</TD><TD ALIGN=RIGHT>1</TD>"), html);
	}
}
