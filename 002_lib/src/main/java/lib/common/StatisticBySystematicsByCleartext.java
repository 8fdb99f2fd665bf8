/*
 * Builds the classification statistic in two stages. First, three passes over copies, loans and
 * withdrawals book each figure under the KlarSystNi of its title in ownResults. Second, a read of
 * the class table fills names and the parent-to-children map in SORTPOS order. Output then walks
 * that tree from the classes whose parent is 0, writing each class with the sum of its whole
 * subtree. A row for number 0 and a grand total from the own figures follow.
 */
package lib.common;

import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.HtmlFile;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lib.data.A;
import lib.data.DoKlarSyst;

/**
 * The systematics statistic for the cleartext classification (KlarSyst): one row per class in
 * the order of the tree, indented by its depth, each adding up the class and its subclasses.
 */
public class StatisticBySystematicsByCleartext extends StatisticBySystematics {

	/**
	 * Figures booked directly under each class number; the entries are created on first access.
	 */
	private Map<Integer, Result> ownResults;
	/**
	 * Parent number to child numbers, in SORTPOS and then KlarSystBz order; key 0 holds the top
	 * classes.
	 */
	private Map<Integer, List<Integer>> children;
	private Map<Integer, String> names;

	public StatisticBySystematicsByCleartext(ExtendedSessionResources sessionResources, Locale locale) {
		super(sessionResources, locale);
	}

	@Override
	public String getFileName() {
		return (Global.isGerman() ? "klartext_systematik" : "cleartext_systematics") + HtmlFile.HTML_FILE_EXTENSION;
	}

	@Override
	protected String getGroupLabelKey() {
		return "Klartext-Systematik";
	}

	@Override
	protected void outputGroups() {
		ownResults = new HashMap<Integer, Result>();
		// Stock and admissions: a copy counts as bought at its purchase date, else at its entry.
		doMedien.openQuery("select Katalog.KlarSystNi, Medien.KaufDat, Medien.ErfassDat from Medien join Katalog on Katalog.KatalogNi = Medien.KatalogNi");
		while (isToRun() && doMedien.nextRow()) {
			Date bought = doMedien.getDate("KaufDat");
			if (bought == null) {
				bought = doMedien.getDate("ErfassDat");
			}
			// A copy bought after dateUntil counts nowhere. A copy with neither date counts in the
			// stock but never as an admission.
			if (bought == null || bought.compareTo(dateUntil) <= 0) {
				Result result = getOwnResult(doMedien.getInt(A.KLARSYST_NI));
				result.amount++;
				if (bought != null && bought.compareTo(dateFrom) >= 0) {
					result.admission++;
				}
			}
		}
		doMedien.closeQuery();

		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doStatMedien);
		StatisticStd.appendInterval(wc, "StatMedien.AuslDatum", dateFrom, dateUntil);
		doStatMedien.select("Katalog.KlarSystNi",
				"(StatMedien join Medien on Medien.MedienNi = StatMedien.MedienNi) join Katalog on Katalog.KatalogNi = Medien.KatalogNi", wc, null);
		while (isToRun() && doStatMedien.nextRow()) {
			getOwnResult(doStatMedien.getInt(A.KLARSYST_NI)).lends++;
		}
		doStatMedien.closeQuery();

		doMedienAbg.select(A.KLARSYST_NI.getFieldName(), getReductionCondition());
		while (isToRun() && doMedienAbg.nextRow()) {
			getOwnResult(doMedienAbg.getInt(A.KLARSYST_NI)).reduction++;
		}
		doMedienAbg.closeQuery();

		children = new HashMap<Integer, List<Integer>>();
		names = new HashMap<Integer, String>();
		// Shares the connection of doKata; this object is freed right after reading.
		DoKlarSyst doKlarSyst = new DoKlarSyst(doKata.getConnection());
		doKlarSyst.select("KlarSystNi, KlarSystBz, KlarSyUeNi", (String) null, A.SORTPOS.getFieldName() + ", KlarSystBz");
		while (doKlarSyst.nextRow()) {
			int klarSystNi = doKlarSyst.getInt(A.KLARSYST_NI);
			names.put(klarSystNi, doKlarSyst.getText("KlarSystBz"));
			children.computeIfAbsent(doKlarSyst.getInt("KlarSyUeNi"), k -> new ArrayList<Integer>()).add(klarSystNi);
		}
		doKlarSyst.closeQuery();
		doKlarSyst.free();

		// After a stop, no rows are written, but the figures read so far stay unused.
		if (!isToRun()) {
			return;
		}
		for (int top : children.getOrDefault(0, new ArrayList<Integer>())) {
			outputClass(top, 0);
		}
		// The total adds each class's own figures once. Summing the subtree rows instead would
		// count a subclass again in every ancestor.
		Result overall = new Result();
		for (Result result : ownResults.values()) {
			overall.add(result);
		}
		// Number 0 gathers the figures of titles that read as class 0. getOwnResult creates the
		// entry on demand, so this never fails for lack of one.
		if (getOwnResult(0).hasContent()) {
			outputOtherRowElements(getOwnResult(0));
		}
		if (overall.hasContent()) {
			outputOverallRowElements(overall);
		}
	}

	/**
	 * Writes the class with the sum of its subtree, then its subclasses; classes without any
	 * figure are left out.
	 */
	private void outputClass(int klarSystNi, int depth) {
		Result sum = total(klarSystNi);
		// Every subclass's figures go into this sum, so an empty sum means the whole subtree is
		// empty and can be skipped.
		if (sum.hasContent()) {
			StringBuilder indent = new StringBuilder();
			for (int i = 0; i < depth; i++) {
				// Uses no-break spaces so that HTML keeps the indent. Depth 2, for example, gives
				// eight of them.
				indent.append("\u00A0\u00A0\u00A0\u00A0");
			}
			outputRow(indent + names.get(klarSystNi), sum);
			for (int child : children.getOrDefault(klarSystNi, new ArrayList<Integer>())) {
				outputClass(child, depth + 1);
			}
		}
	}

	private Result total(int klarSystNi) {
		// Starts from the class's own figures, then adds each child's subtree total recursively.
		Result sum = new Result(getOwnResult(klarSystNi));
		for (int child : children.getOrDefault(klarSystNi, new ArrayList<Integer>())) {
			sum.add(total(child));
		}
		return sum;
	}

	private Result getOwnResult(int klarSystNi) {
		return ownResults.computeIfAbsent(klarSystNi, k -> new Result());
	}

}
