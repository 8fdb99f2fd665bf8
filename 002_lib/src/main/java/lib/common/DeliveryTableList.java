/*
 * Writes, for each loan group, HTML tables of what its pupils were given. runCore selects the
 * groups, and outputGroup reads their readers, optionally filtered by year and courses, and splits
 * them into sections via getSection. For each pupil, getCells matches current loans against the
 * pupil's book list. The columns are the union of book-list items collected from the group's
 * pupils, plus leftover loans in variant "A", sorted by title. Each table ends with a count of
 * missing copies per column. A page break separates the tables.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.util.DateString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoLeser;
import lib.data.DoLeserKurse;
import lib.data.KursChoices;

/**
 * The learning aids of each class (loan group): one row per pupil, one column per learning aid
 * the pupils are to get (their book lists); a cell shows the label of the copy lent, or "X" if
 * the pupil still lacks it. Alternative editions count as one learning aid. Variant "A" adds
 * columns for everything else lent to the pupils. A last row counts the missing copies.
 */
public class DeliveryTableList extends ListOutputThread {

	/**
	 * Marks a book-list item the pupil has no copy of; the "fehlend" counter only counts cells
	 * equal to this.
	 */
	private static final String MISSING = "X";

	/**
	 * Zero or less means every loan group is listed; see extendGroupCondition.
	 */
	protected int auslGruNi;
	private String variant = Parameter.DELIVERY_VARIANT_TO_DELIVER_ONLY;
	private KursChoices kursChoices;
	private boolean preview;

	/**
	 * Set at the start of runCore and used for the readers and the book-list lookup, so
	 * outputGroup and getCells work only during a run.
	 */
	private ExtendedDataObjectConstructionDetails edocd;
	private DoLeser doLeser;
	private DoAusl doAusl;
	private DoLeserKurse doLeserKurse;

	public DeliveryTableList(ExtendedSessionResources sessionResources) {
		super(sessionResources);
	}

	public String getFileName() {
		return "deliveryTable" + HtmlFile.HTML_FILE_EXTENSION;
	}

	public void setAuslGruNi(int auslGruNi) {
		this.auslGruNi = auslGruNi;
	}

	/**
	 * @param variant Parameter.DELIVERY_VARIANT_TO_DELIVER_ONLY or DELIVERY_VARIANT_ALL
	 */
	public void setVariant(String variant) {
		this.variant = variant;
	}

	public void set(KursChoices kursChoices) {
		this.kursChoices = kursChoices;
	}

	/**
	 * With preview the book lists are those of the next school year.
	 */
	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public void runCore(DataObjectConstructionDetails docd) throws Exception {
		edocd = SessionUtil.getExtendedDataObjectConstructionDetails(docd, getSessionResources());
		DoAuslGru doAuslGru = register(new DoAuslGru(docd));
		doLeser = register(new DoLeser(edocd));
		doAusl = register(new DoAusl(docd));
		doLeserKurse = register(new DoLeserKurse(docd));

		createOutputFileWithHeading(getLabel("Lernmittel-Klassenuebersicht"), "Perpustakaan");
		out.writeln("<TABLE ALIGN=BLEEDLEFT BORDER=0>");
		out.writeTableRow(new String[] { getLabel("Stand") + ":", new DateString().getEditableDateStringShort() });
		out.writeTableRow(new String[] { getLabel("Variante") + ":",
				getLabel(Parameter.DELIVERY_VARIANT_ALL.equals(variant) ? "alle_ausgeliehene" : "nur_auszuhaendigende") });
		if (preview) {
			out.writeTableRow(new String[] { getLabel("Vorschau") + ":", getLabel("Ausgabe_fuer_naechstes_Schuljahr") });
		}
		if (kursChoices != null && kursChoices.getJahrgang().length() > 0) {
			out.writeTableRow(new String[] { getLabel("Jahrgang") + ":", kursChoices.toString() });
		}
		out.endTable();

		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doAuslGru);
		extendGroupCondition(wc);
		// Groups are ordered by sort position, then by name.
		doAuslGru.select("AuslGruNi, AuslGruBz", wc, A.SORTPOS.getFieldName() + ", AuslGruBz");
		// Stays true until a group writes a table, so the page break comes only before the second
		// and later tables. Groups without pupils return false and leave it unchanged.
		boolean first = true;
		while (isToRun() && doAuslGru.nextRow()) {
			setStatusInformation(doAuslGru.getText("AuslGruBz"));
			if (outputGroup(doAuslGru.getInt("AuslGruNi"), doAuslGru.getText("AuslGruBz"), first)) {
				first = false;
			}
		}
		doAuslGru.closeQuery();
		out.outputFooter();
		out.close();
	}

	/**
	 * Limits the loan groups listed.
	 */
	protected void extendGroupCondition(WhereConditionForPrepStmts wc) {
		if (auslGruNi > 0) {
			wc.append(A.AUSLGRUNI, auslGruNi);
		}
	}

	protected String getReaderOrder() {
		return "Nachname, Vorname";
	}

	/**
	 * The pupils of one loan group get one table per section; the current reader's section.
	 */
	protected String getSection(DoLeser doLeser) {
		// One empty section puts all pupils of a group into a single table; its heading then has
		// no suffix.
		return "";
	}

	/**
	 * @return false if the group has no pupil to list
	 */
	private boolean outputGroup(int groupNi, String groupBz, boolean first) {
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doLeser);
		wc.append(A.AUSLGRUNI, groupNi);
		if (kursChoices != null && kursChoices.getJahrgang().length() > 0) {
			wc.append(A.JAHRGANG, kursChoices.getJahrgang());
		}
		// Courses are checked per reader in Java through isLinked, after the SQL year filter.
		boolean withCourses = kursChoices != null && kursChoices.getKursKbs().length > 0;
		// titles is filled by getCells across all pupils of the group, giving every section the
		// same columns. names and rows are parallel lists per section, and LinkedHashMap keeps
		// sections in the order of the first reader seen.
		Map<Integer, String> titles = new HashMap<Integer, String>();
		Map<String, List<String>> names = new LinkedHashMap<String, List<String>>();
		Map<String, List<Map<Integer, String>>> rows = new LinkedHashMap<String, List<Map<Integer, String>>>();
		doLeser.select("*", wc, getReaderOrder());
		while (isToRun() && doLeser.nextRow()) {
			int leserNi = doLeser.getIdentifyValueInt();
			if (withCourses && !kursChoices.isLinked(leserNi, doLeserKurse)) {
				continue;
			}
			String section = getSection(doLeser);
			names.computeIfAbsent(section, k -> new ArrayList<String>()).add(doLeser.getTitledFullName());
			rows.computeIfAbsent(section, k -> new ArrayList<Map<Integer, String>>()).add(getCells(leserNi, titles));
		}
		doLeser.closeQuery();
		// Nothing, not even the group heading, is written for a group without listed pupils.
		if (names.isEmpty()) {
			return false;
		}

		List<Integer> columns = new ArrayList<Integer>(titles.keySet());
		// Case-insensitive title order; equal titles keep no fixed relative order.
		columns.sort((a, b) -> titles.get(a).compareToIgnoreCase(titles.get(b)));
		for (String section : names.keySet()) {
			if (!first) {
				out.pageBreak();
			}
			first = false;
			out.writeln("<H2>" + groupBz + (section.length() > 0 ? " - " + section : "") + "</H2>");
			out.beginTable();
			out.beginRow();
			out.outTDb(getLabel("Leser"));
			for (int katalogNi : columns) {
				out.writeln("<TD><SMALL><B>" + titles.get(katalogNi) + "</B></SMALL></TD>");
			}
			out.endRow();
			int[] missing = new int[columns.size()];
			for (int i = 0; i < names.get(section).size(); i++) {
				Map<Integer, String> cells = rows.get(section).get(i);
				out.beginRow();
				out.outTD(names.get(section).get(i));
				for (int c = 0; c < columns.size(); c++) {
					// A column from another pupil's list shows empty, not MISSING, and so is not
					// counted as missing.
					String cell = cells.getOrDefault(columns.get(c), "");
					if (MISSING.equals(cell)) {
						missing[c]++;
					}
					out.outTDForContent(cell);
				}
				out.endRow();
			}
			out.beginRow();
			out.outTDb(getLabel("fehlend"));
			for (int count : missing) {
				out.outTDrb(String.valueOf(count));
			}
			out.endRow();
			out.endTable();
		}
		return true;
	}

	/**
	 * The cells of a pupil by the KatalogNi of their column; adds the columns' titles.
	 */
	private Map<Integer, String> getCells(int leserNi, Map<Integer, String> titles) {
		// KatalogNi to the labels of this pupil's lent copies, in label order from the query.
		Map<Integer, List<String>> lent = new LinkedHashMap<Integer, List<String>>();
		Map<Integer, String> lentTitles = new HashMap<Integer, String>();
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doAusl);
		wc.append("Ausleihe.LeserNi", leserNi);
		doAusl.select("Medien.KatalogNi, Medien.MedienEtik, Katalog.RAKkurz",
				"(Ausleihe join Medien on Medien.MedienNi = Ausleihe.MedienNi) join Katalog on Katalog.KatalogNi = Medien.KatalogNi", wc,
				"Medien.MedienEtik");
		while (doAusl.nextRow()) {
			int katalogNi = doAusl.getInt(A.KATALOG_NI);
			lent.computeIfAbsent(katalogNi, k -> new ArrayList<String>()).add(doAusl.getText("MedienEtik"));
			lentTitles.put(katalogNi, doAusl.getText("RAKkurz"));
		}
		doAusl.closeQuery();

		Map<Integer, String> cells = new HashMap<Integer, String>();
		// With preview, the book list of the next school year is used.
		DataManager.UserBookList bookList = Global.getInstance().getDataManager().getUserBookList(leserNi, edocd, preview);
		// The books of a similar list are alternatives: the first one stands for all of them.
		for (DataManager.UserBookList.SimilarBookList alternatives : bookList.getSimilarBooklists()) {
			// The first alternative's KatalogNi is the column key; putIfAbsent keeps the title
			// from the first pupil whose list names it.
			DataManager.UserBookList.Book book = alternatives.get(0);
			titles.putIfAbsent(book.getKatalogNi(), book.getRakKurz());
			List<String> labels = new ArrayList<String>();
			for (DataManager.UserBookList.Book alternative : alternatives) {
				// Removing matched loans keeps them from appearing again as extra columns in
				// variant "A". If alternatives K1 and K2 exist and the pupil holds copy "L-7" of
				// K2, the K1 column shows "L-7"; with neither held, it shows "X".
				List<String> lentLabels = lent.remove(alternative.getKatalogNi());
				if (lentLabels != null) {
					labels.addAll(lentLabels);
				}
			}
			cells.put(book.getKatalogNi(), labels.isEmpty() ? MISSING : String.join(", ", labels));
		}
		// Loans not used for a book-list item become their own columns, titled from the query.
		if (Parameter.DELIVERY_VARIANT_ALL.equals(variant)) {
			for (Map.Entry<Integer, List<String>> entry : lent.entrySet()) {
				titles.putIfAbsent(entry.getKey(), lentTitles.get(entry.getKey()));
				cells.put(entry.getKey(), String.join(", ", entry.getValue()));
			}
		}
		return cells;
	}

}
