/*
 * Exports open loans as a CSV file, one row per loan. Each row carries reader, catalog and copy
 * fields plus loan and return dates. perform writes a header row, then walks loan groups ordered
 * by name, and finally readers with loan group 0. For each reader it emits loans of individual
 * copies and then loans recorded against catalog entries only. Only loans whose return date falls
 * before a margin date are included. set() supplies the filters before perform runs.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.CsvExportAid;
import de.lorvatra.middle.ExemptibleManagerImplementation;
import de.lorvatra.middle.InterruptibleProcess2;
import de.lorvatra.middle.StatusInfoPresenter;
import de.lorvatra.util.MustCalendar;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoAuslK;
import lib.data.DoKata;
import lib.data.DoKurse;
import lib.data.DoLeser;
import lib.data.DoMedien;
import lib.data.KursChoices;
import lib.wui.GlobalInWui;

public class SlowCsvExport extends ExemptibleManagerImplementation
	implements InterruptibleProcess2
{
	private DesktopExtendedSessionResources esr;
	private String fileName;
	/**
	 * Java accepts "UTF8" as a charset name for UTF-8; it is passed to OutputStreamWriter.
	 */
	private String charSet= "UTF8";

	private String variant;

	/**
	 * A value of 0 or less means no loan-group restriction; leserGruNi below follows the same
	 * rule.
	 */
	private int auslGruNi;
	private KursChoices kursChoices;
	private int leserGruNi;
	/**
	 * Days added to today to form the return-date margin; 0 or less keeps the margin at today.
	 */
	private int previewDays;

	private DoAuslGru doAuslGru;
	private DoLeser doLeser;
	private DoAusl doAusl;
	private DoMedien doMedien;
	private DoKata doKata;
	private DoKurse doKurse;
	private DoAuslK doAuslK;

	private LeserCsvExportAid leserAid;
	private KatalogCsvExportAid katalogAid;
	private MedienCsvExportAid medienAid;

	public SlowCsvExport(final DesktopExtendedSessionResources esr, final String fileName)
	{
		this.esr= esr;
		this.fileName= fileName;
	}
		
	public String getName()
		{ return "Slow CSV Export"; }

	/**
	 * Must be called before perform, otherwise the filters keep their defaults of 0 and null.
	 */
	public void set(final int auslGruNi, final KursChoices kursChoices, final int leserGruNi,
		final int previewDays)
	{
		this.auslGruNi= auslGruNi;
		this.kursChoices= kursChoices;
		this.leserGruNi= leserGruNi;
		this.previewDays= previewDays;
	}

	public void perform(final DataObjectConstructionDetails docd,
		final AliveConfirmer aliveConfirmer,
		final StatusInfoPresenter statusInfoPresenter)
	{
		// Return dates are recomputed first when they are computed dynamically, so the margin
		// comparison sees current values.
		if (Global.getInstance().getDataManager().isDynamicReturnDateComputing())
			Global.getInstance().getDataManager().actualizeReturnDate(GlobalInWui.getInstance());

		// try-with-resources closes the writer on every exit; any exception is logged and not
		// passed to the caller.
		try (OutputStreamWriter writer=new OutputStreamWriter(new FileOutputStream(fileName), charSet)) {
			register(doAuslGru= new DoAuslGru(esr));
			register(doLeser= new DoLeser(esr));
			register(doAusl= new DoAusl(esr));
			register(doMedien= new DoMedien(esr));
			register(doKata= new DoKata(esr));
			register(doAuslK= new DoAuslK(esr));

			register(leserAid= new LeserCsvExportAid(esr, doLeser));
			register(katalogAid= new KatalogCsvExportAid(esr, doKata));
			register(medienAid= new MedienCsvExportAid(esr, doMedien));

			// Header order must match the value order written per loan: reader, catalog, copy,
			// then AuslDatum and Ruecknahme, ended by CRLF.
			StringBuffer line= new StringBuffer();
			leserAid.addHeaders(line);
			katalogAid.addHeaders(line);
			medienAid.addHeaders(line);
			CsvExportAid.addValue("AuslDatum", line);
			CsvExportAid.addValue("Ruecknahme", line);
			line.append("\r\n");
			writer.write(line.toString());

			WhereCondition wc= new WhereCondition();
			if (auslGruNi>0)
				wc.append("AuslGruNi", auslGruNi);
			doAuslGru.select(wc, "AuslGruBz");
			while (doAuslGru.nextRow()) {
				Logger.getInstance().debug(this.getClass(),
					doAuslGru.getText(A.AUSLGRUBZ));
				statusInfoPresenter.setStatusInformation(doAuslGru.getText(A.AUSLGRUBZ));
				// The group name is shown as status before its readers are exported.
				outputAuslGru(doAuslGru.getInt(A.AUSLGRUNI), writer, line);
			}
			doAuslGru.closeQuery();

			// readers without a loan group
			Logger.getInstance().debug(this.getClass(),
				esr.getFrameworkResourceString("TEXT_NO_STATEMENT"));
			// Group number 0 picks up readers without a loan group.
			outputAuslGru(0, writer, line);

			// Prepared statements reused across all readers are closed once, after the last group.
			doAusl.closePreparedStatementsForWhereCondition();
			doAuslK.closePreparedStatementsForWhereCondition();
		}
		catch (final Exception e) {
			Logger.getInstance().error(this.getClass(), e);
		}
	}

	/**
	 * Reassigning line inside this method does not change the caller's buffer.
	 */
	private void outputAuslGru(final int auslGruNi,
		final OutputStreamWriter writer, StringBuffer line)
		throws IOException
	{
		WhereConditionForPrepStmts wcL= new WhereConditionForPrepStmts(doLeser);
		wcL.append(A.AUSLGRUNI, auslGruNi);
		if (leserGruNi>0)
			wcL.append("LeserGruNi", leserGruNi);

		String kursKb= "";
		String jahrgang= "";
		// Only the first course code is used; an empty code or year adds no condition.
		if (kursChoices!=null) {
			jahrgang= kursChoices.getJahrgang();
			String[] kurskbs= kursChoices.getKursKbs();
			if (kurskbs.length>0)
				kursKb= kurskbs[0];
		}
		// Single quotes are doubled before insertion into the subselect, so O'Neil becomes
		// O''Neil.
		if (kursKb!=null&& kursKb.length()>0)
			wcL.append("LeserNi in "
				+"(select LeserNi from LeserKurse where KursKb = '"+kursKb.replace("'", "''")+"')");
		if (jahrgang!=null&& jahrgang.length()>0)
			wcL.append("Jahrgang", jahrgang);

		// margin is today plus previewDays times 86,400,000 ms; with previewDays 7, loans
		// returning before today+7 days are exported.
		Date margin= MustCalendar.getTodaySqlDate();
		if (previewDays>0)
			margin= new Date(margin.getTime()+86400000L*previewDays);
		
		doLeser.select(wcL, "Nachname, Vorname");
		while (doLeser.nextRow()) {
			leserAid.addValues(line);

			// The joins make copy and catalog columns available in the same loan query.
			String joinedTables="(Ausleihe left join Medien on "
				+"Medien.MedienNi = Ausleihe.MedienNi) left join Katalog on "
				+"Katalog.KatalogNi = Medien.KatalogNi";
			WhereConditionForPrepStmts wcA=
				new WhereConditionForPrepStmts(doAusl);
			wcA.append(A.LESER_NI, doLeser.getInt(A.LESER_NI));
			wcA.append("Rueckgabe", "<", margin);
			doAusl.select("*", joinedTables, wcA, "SortFolge");
			while (doAusl.nextRow()) {
				// Loading the copy and then its catalog entry sets the rows that the export aids
				// read for this loan.
				doMedien.load(doAusl.getInt(A.MEDIEN_NI));
				doKata.load(doMedien.getInt(A.KATALOG_NI));
				// A fresh buffer per loan keeps one row from carrying values into the next.
				line= new StringBuffer();
				leserAid.addValues(line);
				katalogAid.addValues(line);
				medienAid.addValues(line);
				CsvExportAid.addValue(doAusl.getDate("AuslDatum"), line);
				CsvExportAid.addValue(doAusl.getDate("Rueckgabe"), line);
				line.append("\r\n");
				writer.write(line.toString());
			}
			doAusl.closeQuery();

			// doMedien is given a new row before the catalog-only loans, whose rows have no copy
			// of their own.
			doMedien.newRow();
			// AuslK loans point to a catalog entry directly, so only the catalog is loaded per
			// row.
			joinedTables="AuslK left join Katalog on Katalog.KatalogNi = AuslK.KatalogNi";
			WhereConditionForPrepStmts wcK= new WhereConditionForPrepStmts(doAuslK);
			wcK.append(A.LESER_NI, doLeser.getInt(A.LESER_NI));
			wcK.append(A.LESER_NI, doLeser.getInt(A.LESER_NI));
			wcK.append("Rueckgabe", "<", margin);
			doAuslK.select("*", joinedTables, wcK, "SortFolge");
			while (doAuslK.nextRow()) {
				doKata.load(doAuslK.getInt(A.KATALOG_NI));
				line= new StringBuffer();
				leserAid.addValues(line);
				katalogAid.addValues(line);
				medienAid.addValues(line);
				CsvExportAid.addValue(doAusl.getDate("AuslDatum"), line);
				CsvExportAid.addValue(doAuslK.getDate("Rueckgabe"), line);
				line.append("\r\n");
				writer.write(line.toString());
			}
			doAuslK.closeQuery();
		}
		// The reader query is closed after all of this group's readers and their loans are
		// written.
		doLeser.closeQuery();
	}
}
