package lib.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Date;
import java.util.Locale;

import lib.data.DoKata;
import lib.data.DoKlarSyst;
import lib.data.DoLeser;
import lib.data.DoStatMedien;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The statistics of the Statistics menu, each run over an interval around today.
 */
class StatisticsTest {

	private static final Date FROM = new Date(ListsTest.TODAY.getTime() - 10 * ListsTest.DAY);
	private static final Date UNTIL = new Date(ListsTest.TODAY.getTime() + ListsTest.DAY);

	@TempDir
	Path dir;

	private String run(AbstractCumulationOutput statistic) throws Exception {
		statistic.setOutputFolder(dir.toString());
		statistic.runCore();
		return ListsTest.read(statistic.getOutputPath());
	}

	private static void loan(int medienNi, String column, String value) {
		DoStatMedien doStatMedien = new DoStatMedien();
		doStatMedien.newRow();
		doStatMedien.setInt("MedienNi", medienNi);
		doStatMedien.setInt("LeserNi", 1);
		doStatMedien.setText(column, value);
		doStatMedien.setDate("AuslDatum", ListsTest.TODAY);
		doStatMedien.insert();
	}

	@Test
	void zipCodeStatisticCountsReadersNewReadersAndLoans() throws Exception {
		JobsTestDatabase.ensure();
		for (String ausweisId : new String[] { "ZS-1", "ZS-2" }) {
			ListsTest.set(new DoLeser(), JobsTestDatabase.newReader(ausweisId, ""), "PLZ", "99991");
		}
		for (int i = 0; i < 3; i++) {
			loan(0, "PLZ", "99991");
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
		loan(medienNi, "SystemId", "Zq1");
		StatisticBySystematics statistic = new StatisticBySystematics(JobsTestDatabase.esr(), Locale.GERMANY);
		statistic.setInterval(FROM, UNTIL);
		String html = run(statistic);
		assertTrue(html.contains("<TD>Zq1</TD><TD ALIGN=RIGHT>2</TD><TD ALIGN=RIGHT>0</TD><TD ALIGN=RIGHT>2</TD><TD ALIGN=RIGHT>1</TD>"), html);
	}

	@Test
	void cleartextStatisticAddsSubclassesToTheirClass() throws Exception {
		JobsTestDatabase.ensure();
		DoKlarSyst doKlarSyst = new DoKlarSyst();
		int vulkane = doKlarSyst.loadCreateByDescriptions(new String[] { "Erdkunde LL", "Vulkane LL" });
		int katalogNi = JobsTestDatabase.newTitle("Vulkanbuch");
		ListsTest.set(new DoKata(), katalogNi, "KlarSystNi", vulkane);
		loan(JobsTestDatabase.newMedium(katalogNi, "KT-1"), "SystemId", "");
		StatisticBySystematicsByCleartext statistic = new StatisticBySystematicsByCleartext(JobsTestDatabase.esr(), Locale.GERMANY);
		statistic.setInterval(FROM, UNTIL);
		String html = run(statistic);
		assertTrue(html.contains("<TD>Erdkunde LL</TD><TD ALIGN=RIGHT>1</TD><TD ALIGN=RIGHT>0</TD><TD ALIGN=RIGHT>1</TD><TD ALIGN=RIGHT>1</TD>"), html);
		assertTrue(html.contains("<TD>&#160;&#160;&#160;&#160;Vulkane LL</TD><TD ALIGN=RIGHT>1</TD>"), html);
	}
}
