/*
 * Bulk maintenance and lookup operations over the library tables: replacing values across Katalog
 * and Medien rows, copying demand positions, merging catalog entries and readers, keeping
 * duplicate groups, recomputing return dates and moving readers on to the next school year. It
 * also builds a per-reader book list from the reader's class level, branch, languages and courses.
 * Most methods create their own data objects, walk a select with nextRow, save each changed row
 * and free the objects again. Two prepared statement holders and a DoAuslK object are kept in
 * fields, created on first use and released by free(). getUserBookList sets existsJahrgangEF,
 * which increase and therefore the level pass of shiftLoanGroup read, so the step from 10 to EF
 * depends on an earlier book-list call on the same instance.
 */
package lib.common;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataUtil;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.PrepStatementHolder;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.util.StringFunctions;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoAuslHist;
import lib.data.DoAuslK;
import lib.data.DoBedarPos;
import lib.data.DoBeschaed;
import lib.data.DoKatAuslgru;
import lib.data.DoKata;
import lib.data.DoKataDupl;
import lib.data.DoKataKurse;
import lib.data.DoKataNutz;
import lib.data.DoLeser;
import lib.data.DoLeserKurse;
import lib.data.DoLeserPostn;
import lib.data.DoMahnung;
import lib.data.DoMedien;
import lib.data.DoRechnung;
import lib.data.DoStatMedien;
import lib.data.DoVormerkung;

public class DataManager {
	
	/**
	 * Suffix for loan group names that do not advance: getNachfolgeKlasse appends it when no
	 * next-level group exists, and shiftLoanGroup leaves the Jahrgang of readers in such groups
	 * unchanged.
	 */
	public final static String FORMER = "_ehemalige";
	
	/**
	 * Result of getUserBookList for one reader: a flat list of books without repeated KatalogNi,
	 * plus the same books grouped by their KatalogDupl number; classLevel is filled by
	 * getUserBookList with the level the list was built for.
	 */
	public class UserBookList {		
		/**
		 * One catalog entry in the list; kataDuplNi is the group number that getUserBookList takes
		 * from DoKataDupl.getDuplicateNi, and the class has no setters.
		 */
		public class Book {
			private int katalogNi;
			private String rakKurz;
			private int kataDuplNi;
			public Book(int katalogNi, String rakKurz, int kataDuplNi) {
				this.katalogNi = katalogNi;
				this.rakKurz = rakKurz;
				this.kataDuplNi = kataDuplNi;
			}
			public String getRakKurz() {
				return rakKurz;
			}
			public int getKatalogNi() {
				return katalogNi;
			}
			public int getKataDuplNi() {
				return kataDuplNi;
			}
		}
		
		/**
		 * Books sharing one kataDuplNi, which is fixed by the book passed to the constructor.
		 */
		public class SimilarBookList extends Vector<Book> {
			private int kataDuplNi;
			public SimilarBookList(Book book) {
				this.kataDuplNi = book.kataDuplNi;
				addBook(book);
			}
			/**
			 * Returns false for a book of another group or one whose KatalogNi is already present;
			 * otherwise appends it. UserBookList.addBook puts books into existing groups with the
			 * inherited add, not through this method.
			 */
			public boolean addBook(Book additionalBook) {
				if (additionalBook.kataDuplNi != this.kataDuplNi) {
					return false;
				}
				for (Book book : this) {
					if (book.katalogNi == additionalBook.katalogNi) {
						return false;
					}
				}
				return super.add(additionalBook);
			}
			public int getKataDuplNi() {
				return kataDuplNi;
			}
		}
		int leserNi;
		private Vector<SimilarBookList> similarBookLists = new Vector<SimilarBookList>();
		boolean preview;
		public String classLevel;
		private Vector<Book> booklist = new Vector<Book>();
		public UserBookList(int leserNi, boolean preview) {
			this.leserNi = leserNi;
			this.preview = preview;
		}
		/**
		 * Returns false and changes nothing when the KatalogNi is already in booklist; otherwise
		 * appends to booklist, then joins the first group with the same kataDuplNi or starts a new
		 * one. Example: adding (KatalogNi 5, dupl 2), (7, 2) and (9, 3) gives a booklist of three
		 * and the groups [5, 7] and [9].
		 */
		public boolean addBook(Book additionalBook) {
			for (Book book : booklist) {
				if (book.katalogNi == additionalBook.katalogNi) {
					return false;
				}
			}
			booklist.add(additionalBook);
			
			for (SimilarBookList sb : similarBookLists) {
				for (Book book : sb) {
					if (book.katalogNi == additionalBook.katalogNi) {
						return false;
					}
				}
				if (sb.getKataDuplNi() == additionalBook.kataDuplNi) {
					return sb.add(additionalBook);
				}
			}
			return similarBookLists.add(new SimilarBookList(additionalBook));
		}
		public int getLeserNi() {
			return leserNi;
		}
		public boolean isPreview() {
			return preview;
		}
		public Vector<Book> getBooklist() {
			return booklist;
		}
		public Vector<SimilarBookList> getSimilarBooklists() {
			return similarBookLists;
		}
	}
	
	public static final String[][] specialClasses = {{"11", "EF"}, {"EF", "Q1"}, {"Q1", "Q2"}};

	/**
	 * Set by getUserBookList and read by increase to decide whether 10 advances to EF; it keeps
	 * its value between calls and is false until getUserBookList has run on this instance.
	 */
	private boolean existsJahrgangEF;

	/**
	 * Created on the first countLeser call, reused afterwards and closed by free().
	 */
	private PrepStatementHolder psCountLeser;

	/**
	 * Created on the first mediaCodestOnLoan call, reused afterwards and closed by free().
	 */
	private PrepStatementHolder onLoanStmt;

	/**
	 * Created on the main connection by the first mediaCodestOnLoan call and freed by free().
	 */
	private DoAuslK doAuslK;
	
	/**
	 * Upper bound of the usage-duration loop in getUserBookWc; no terms are generated for longer
	 * durations.
	 */
	private static final int MAX_NUTZUNGSDAUER = 9;
	
	
	/**
	 * change signs for each record with SystemId = systemIdVon to have systemIdNach
	 * @param systemIdVon
	 * @param systemIdNach
	 * @return number of changes 
	 */
	public int changeSign(String systemIdVon, String systemIdNach) {
		// Only rows whose SystemId equals systemIdVon go into the where text, and the new value is
		// bound as the single parameter. If the update itself throws SQLException, the error is
		// logged and 0 is returned.
		int changes = 0;
		try {
			DoKata doKata = new DoKata();
			WhereCondition wc = new WhereCondition(doKata);
			wc.append(A.SYSTEMID, systemIdVon);
			String sqlText = "update Katalog set SystemId = ? where " + wc.toString();
			Logger.getInstance().debug(getClass(), sqlText);
			PreparedStatement statement = Global.getInstance().getMainConnection().prepareStatement(sqlText);
			statement.setString(1, systemIdNach);
			changes = statement.executeUpdate();
			statement.close();
			doKata.free();
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
		}
		return changes;
	}

	/**
	 * change room for each record with RaumBez = raumVon to have raumNach
	 * @param raumVon
	 * @param raumNach
	 * @return number of changes 
	 */
	public int changeRaum(String raumVon, String raumNach) {
		// Same pattern as changeSign, applied to Medien.RaumBez.
		int changes = 0;
		try {
			DoMedien doMedien = new DoMedien();
			WhereCondition wc = new WhereCondition(doMedien);
			wc.append("RaumBez", raumVon);
			String sqlText = "update Medien set RaumBez = ? where " + wc.toString();
			Logger.getInstance().debug(getClass(), sqlText);
			PreparedStatement statement = Global.getInstance().getMainConnection().prepareStatement(sqlText);
			statement.setString(1, raumNach);
			changes = statement.executeUpdate();
			statement.close();
			doMedien.free();
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
		}
		return changes;
	}

	/**
	 * change fromCatchword to toCatchword in all occurrences
	 * @param fromCatchword
	 * @param toCatchword
	 * @return number of changes
	 */
	public int changeCatchword(String fromCatchword, String toCatchword) {
		// counter counts every selected row, including rows whose text ends up unchanged.
		DoKata doKata = new DoKata();
		int counter = 0;
		String separators = " ;,\n";
		synchronized (doKata) {
			// Selects rows where fromCatchword occurs as a whole word delimited by space,
			// semicolon, comma or newline.
			doKata.select("*", WhereCondition.getEntireWordCondition("Schlagwort", fromCatchword, separators));
			while (doKata.nextRow()) {
				counter++;
				String schlagwort = doKata.getText("Schlagwort");
				// If toCatchword already occurs, even as part of a longer word, fromCatchword is
				// deleted instead of replaced so the target is not listed twice. Example: "Alt;
				// Neu" with from "Alt" and to "Neu" becomes "; Neu", then " Neu" after the leading
				// separator is dropped, and "Neu" after trimming.
				if (schlagwort.indexOf(toCatchword) == -1) {
					schlagwort = StringFunctions.replaceAll(schlagwort, fromCatchword, toCatchword);
				} else {
					schlagwort = StringFunctions.replaceAll(schlagwort, fromCatchword, "");
				}
				schlagwort = schlagwort.trim();
				// Only one leading and one trailing separator are removed; separators left inside
				// are collapsed below.
				if (schlagwort.startsWith(";") || schlagwort.startsWith(",") || schlagwort.startsWith("\n")) {
					schlagwort = schlagwort.substring(1);
				}
				if (schlagwort.endsWith(";") || schlagwort.endsWith(",") || schlagwort.endsWith("\n")) {
					schlagwort = schlagwort.substring(0, schlagwort.length()-1);
				}
				schlagwort = schlagwort.trim();
				// Doubled separators left by the removal are merged into one, with up to two
				// spaces allowed between them.
				schlagwort = StringFunctions.replaceAll(schlagwort, ";;", ";");
				schlagwort = StringFunctions.replaceAll(schlagwort, "; ;", ";");
				schlagwort = StringFunctions.replaceAll(schlagwort, ";  ;", ";");
				schlagwort = StringFunctions.replaceAll(schlagwort, ",,", ",");
				schlagwort = StringFunctions.replaceAll(schlagwort, ", ,", ",");
				schlagwort = StringFunctions.replaceAll(schlagwort, ",  ,", ",");
				schlagwort = StringFunctions.replaceAll(schlagwort, "\n\n", "\n");
				schlagwort = StringFunctions.replaceAll(schlagwort, "\n \n", "\n");
				schlagwort = StringFunctions.replaceAll(schlagwort, "\n  \n", "\n");
				
				doKata.setText("Schlagwort", schlagwort);
				doKata.save();
			}
			doKata.closeQuery();
		}
		doKata.free();
		return counter;
	}
	
	/**
	 * create a new BedarfPos row for each Katalog row
	 * @param bedarfPlNi
	 */
	public void createBedarfPos(int bedarfPlNi) {
		// Writes one BedarfPos row per Katalog row with only BedarfPlNi and KatalogNi set; calling
		// it twice for one plan creates a second set of rows.
		DoKata doKata = new DoKata();
		DoBedarPos doBedarPos = new DoBedarPos();
		synchronized (doKata) {
			doKata.select("*");
			while (doKata.nextRow()) {
				doBedarPos.newRow();
				doBedarPos.setInt("BedarfPlNi", bedarfPlNi);
				doBedarPos.setInt("KatalogNi", doKata.getInt("KatalogNi"));
				doBedarPos.save();
			}		
			doKata.closeQuery();
		}
		doKata.free();
		doBedarPos.free();
	}

	/**
	 * transfering all entries from bedarfPlNiFrom (BedarPos) to bedarfPlNiTo (BedarPos)
	 * and transfers only these, whose AuslGruNi is linked with this KatalogNi (KatAuslGru)
	 * @param bedarfPlNiFrom
	 * @param bedarfPlNiTo
	 */
	public void copyBedarfPos(int bedarfPlNiFrom, int bedarfPlNiTo) {		
		// The source query stays open while rows are written and links are checked, so the target
		// rows and the link check use their own objects.
		final DoBedarPos doBedarPosFrom = new DoBedarPos();
		final DoBedarPos doBedarPosTo = new DoBedarPos();
		final DoKatAuslgru doKatAuslgru = new DoKatAuslgru();
			
		synchronized (doBedarPosFrom) {
			doBedarPosFrom.select("*", "BedarfPlNi = " + bedarfPlNiFrom);
			while (doBedarPosFrom.nextRow()) {
				if (doKatAuslgru.isLinked(doBedarPosFrom.getInt("KatalogNi"), doBedarPosFrom.getInt("AuslGruNi"))) {
					doBedarPosTo.newRow();
					// BedarfPlNi is set after moveCorr so the target plan number replaces whatever
					// value the copy put there.
					DataUtil.moveCorr(doBedarPosFrom, doBedarPosTo);
					doBedarPosTo.setInt("BedarfPlNi", bedarfPlNiTo);
					doBedarPosTo.save();
				}
			}
			doBedarPosFrom.closeQuery();
		}
		doBedarPosFrom.free();
		doBedarPosTo.free();
		doKatAuslgru.free();
	}

	/**
	 * count registered users of the loan group with identifier auslGruNi
	 * @param auslGruNi
	 * @return number of registered users
	 */
	public int countLeser(int auslGruNi) {
		// Synchronized on the shared statement so that setting the parameter and running the query
		// of one call are not interleaved with another call. Returns 0 when no row comes back or
		// on SQLException.
		try {
			if (psCountLeser == null) {
				psCountLeser = new PrepStatementHolder("select count(leserNi) from Leser " + 
						"where AuslGruNi = ?");
			}
			PreparedStatement stmt = psCountLeser.getPreparedStatement(Global.getInstance().getMainConnection());
			synchronized (stmt) {
				stmt.setInt(1, auslGruNi);
				ResultSet rs = stmt.executeQuery();
				if (rs.next()) {
					return rs.getInt(1);
				}
			}
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
		}
		return 0;
	}
	
	/**
	 * Counts what mediaCodestOnLoan returns, so the placeholder entries for the reader's DoAuslK
	 * rows are included.
	 */
	public int countOnLoan(int katalogNi, int leserNi) {
		Vector<String> mediaCodes = mediaCodestOnLoan(katalogNi, leserNi);
		return mediaCodes.size();
	}
	
	/**
	 * Returns the MedienEtik of each loan of this reader whose medium belongs to katalogNi, then
	 * one "x" for each DoAuslK row with the reader's LeserNi; those rows are not filtered by
	 * katalogNi. An SQLException in the first query is logged and the DoAuslK part still runs.
	 */
	public Vector<String> mediaCodestOnLoan(int katalogNi, int leserNi) {
		Vector<String> result = new Vector<String>();
		if (onLoanStmt == null) {
			onLoanStmt = new PrepStatementHolder(
					"select Medien.MedienEtik from (Ausleihe join Leser on Ausleihe.LeserNi = Leser.LeserNi) " + 
					"join Medien on Medien.MedienNi = Ausleihe.MedienNi " + 
					"where Medien.KatalogNi = ? and Ausleihe.LeserNi = ?");
		}
		try {
			PreparedStatement stmt = onLoanStmt.getPreparedStatement(Global.getInstance().getMainConnection());
			stmt.setInt(1, katalogNi);
			stmt.setInt(2, leserNi);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getString(1));
	        }
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
		}
		if (doAuslK == null) {
			doAuslK = new DoAuslK(Global.getInstance().getMainConnection());
		}
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doAuslK);
		wc.append(A.LESER_NI, leserNi);
		doAuslK.select("*", wc);
		while (doAuslK.nextRow()) {
			result.add("x");
		}
		return result;
	}
	
	/**
	 * Builds the list for the reader's current class level.
	 */
	public UserBookList getUserBookList(int leserNi, ExtendedDataObjectConstructionDetails edocd) {
		return getUserBookList(leserNi, edocd, false);
	}
	
	/**
	 * Reads the reader's class level, the next year's one when preview is true; an empty or "0"
	 * level yields an empty list. Otherwise candidates come from Katalog rows matching
	 * getUserBookWc with SperrKatNi 0, sorted by SortFolge, and from KataNutz rows matching the
	 * narrower condition; each must pass matchingKurse, and addBook drops repeated KatalogNi.
	 */
	public UserBookList getUserBookList(int leserNi, ExtendedDataObjectConstructionDetails edocd, boolean preview) {
		DoLeser doLeser = new DoLeser(edocd);
		DoKata doKata = new DoKata(edocd);
		DoKataDupl doKataDupl = new DoKataDupl(edocd);
		DoKataNutz doKataNutz = new DoKataNutz(edocd);
		DoLeserKurse doLeserKurse = new DoLeserKurse(edocd);
		DoKataKurse doKataKurse = new DoKataKurse(edocd);
		
		// Recomputed on every call from reader counts: 30 readers in EF and none in 11 gives true,
		// 10 in each gives false.
		existsJahrgangEF = (doLeser.count(A.JAHRGANG, "EF") - doLeser.count(A.JAHRGANG, "11")) > 0;

		UserBookList ubl = new UserBookList(leserNi, preview);

		String jahrgang = "";
		synchronized (doLeser) {
			doLeser.load(leserNi);
			jahrgang = doLeser.getKlassenstufe(preview);
			ubl.classLevel = jahrgang;
			Logger.getInstance().debug(getClass(), "building user book list for LeserNi = " + leserNi + 
					" / jahrgang = " + jahrgang + " / preview = " + preview);
		}

		if (!"".equals(jahrgang) && !"0".equals(jahrgang)) {
			WhereCondition userBookWc= getUserBookWc(doLeser, doKata, jahrgang, true);
			Logger.getInstance().debug(getClass(), "user = " + doLeser.getTitledFullName() + " Jahrgang " + jahrgang);
			
			if (userBookWc.toString().length() > 6) {
				WhereCondition wc = new WhereCondition();
				wc.openBracket();
				wc.append(userBookWc);
				// Keeps only catalog entries whose SperrKatNi is 0.
				wc.append("SperrKatNi", 0);
				wc.closeBracket();
				
				Logger.getInstance().debug(getClass(), "where condition = " + wc.toString());
				synchronized (doKata) {
					doKata.select("KatalogNi, RAKkurz, NutzDauer", wc, "SortFolge");
					while (doKata.nextRow()) {
						int katNi = doKata.getIdentifyValueInt();
						int katDupNi = doKataDupl.getDuplicateNi(katNi);
						if (matchingKurse(leserNi, doKata, doKataKurse, doLeserKurse, jahrgang)) {
							UserBookList.Book book = ubl.new Book(katNi, doKata.getText("RAKkurz"), katDupNi);
							ubl.addBook(book);
						}
					}
					doKata.closeQuery();
				}
		
				synchronized (doKataNutz) {
					// With katalogSearch false the FrSpra2 to FrSpra4 terms are plain
					// equals-or-empty checks and no Klassenst-level OR block is added.
					doKataNutz.select("KatalogNi", getUserBookWc(doLeser, doKata, jahrgang, false));
					while (doKataNutz.nextRow()) {
						int katNi = doKataNutz.getInt(A.KATALOG_NI);
						int katDupNi = doKataDupl.getDuplicateNi(katNi);
						// Loads the Katalog row so matchingKurse and RAKkurz read this usage row's
						// entry rather than the last row of the first loop.
						doKata.load(katNi);
						
						if (matchingKurse(leserNi, doKata, doKataKurse, doLeserKurse, jahrgang)) {
							UserBookList.Book book = ubl.new Book(katNi, doKata.getText("RAKkurz"), katDupNi);
							ubl.addBook(book);
						}
					}
					doKataNutz.closeQuery();
				}
			}
		}

		doLeser.free();
		doKata.free();
		doKataNutz.free();
		doLeserKurse.free();
		doKataKurse.free();
		
		return ubl;
	}

	/**
	 * Builds the where condition for a reader's books from the reader's ZweigId, BilingId,
	 * ReligionId, foreign languages and class level; katalogSearch selects the wider form used on
	 * Katalog, false the form used on KataNutz.
	 */
	private WhereCondition getUserBookWc(DoLeser doLeser, DoKata doKata, String jahrgang, boolean katalogSearch) {

		WhereCondition wc = new WhereCondition(doKata);
		// Each of these three filters is added only when the reader's field is non-empty.
		if (doLeser.getText("ZweigId").length() > 0) {
			wc.appendEqualsOrEmpty("ZweigId", doLeser.getText("ZweigId"));
		}
		if (doLeser.getText("BilingId").length() > 0) {
			wc.appendEqualsOrEmpty("BilingId", doLeser.getText("BilingId"));
		}
		if (doLeser.getText("ReligionId").length() > 0) {
			wc.appendEqualsOrEmpty("ReligionId", doLeser.getText("ReligionId"));
		}
		
		String[] frSpra = new String[4];
		for (int i = 0; i < frSpra.length; i++) {
			int nbr = i+1;
			frSpra[i] = doLeser.getText("FrSpra" + nbr + "Id");
		}
		
		// Three brackets open here: the innermost holds the class level terms, the next adds the
		// language terms, and the outermost is closed at the end only for a non-empty jahrgang,
		// which both callers ensure.
		wc.openBracket();
		wc.openBracket();
		wc.openBracket();
		// Level terms: Klassenstu equal to the level; or duration 2 with the level one step down;
		// or, for each i from 3 to MAX_NUTZUNGSDAUER, duration at least i with Klassenstu from i-1
		// steps down up to the level. Example for Q1: duration 2 matches EF, and for i = 3 the
		// range runs from 10 to Q1.
		wc.append("Klassenstu", jahrgang);
		try {
			String minJahrgang = reduce(jahrgang, 1);
			// Levels are compared as strings, so a step whose reduced level is "00" or empty adds
			// no term.
			if (minJahrgang.compareTo("00") > 0) {
				wc.append(WhereCondition.OR, A.NUTZUNGSDAUER.getFieldName(), 2);
				wc.append("Klassenstu", minJahrgang);
				for (int i = 3; i <= MAX_NUTZUNGSDAUER; i++) {
					minJahrgang = reduce(jahrgang, i-1);
					if (minJahrgang.compareTo("00") > 0) {
						wc.append(WhereCondition.OR, A.NUTZUNGSDAUER.getFieldName(), ">=", i);
						wc.append("Klassenstu", ">=", minJahrgang);
						wc.append("Klassenstu", "<=", jahrgang);
					}
				}
			} 
		} catch (NumberFormatException e) {
			Logger.getInstance().debug(getClass(), e.getMessage() + " for jahrgang " + jahrgang);
		}
		wc.closeBracket();
		// The first foreign language is filtered only when the reader has one.
		if (frSpra[0].length() > 0) {
			wc.appendEqualsOrEmpty("FrSpra1Id", frSpra[0]);
		}
		for (int i = 1; i < frSpra.length; i++) {
			int nbr = i+1;
			// For the catalog search each later language becomes a bracket that requires a
			// non-empty Klassenst field for that number together with the OR-combined
			// equals-or-empty term; otherwise it is a plain equals-or-empty term.
			if (katalogSearch) {
				wc.openBracket();
				wc.append("Klassenst" + nbr, "<>", "");
				wc.appendEqualsOrEmptyAsOrCombination("FrSpra" + nbr + "Id", frSpra[i]); 
				wc.closeBracket();
			} else {
				wc.appendEqualsOrEmpty("FrSpra" + nbr + "Id", frSpra[i]);
			}
		}
		wc.closeBracket();
	
		// Catalog search adds an OR block: for each later foreign language the reader has, rows
		// with that language and the matching Klassenst field equal to the reader's level. The
		// block is added only when it produced text.
		if (katalogSearch) {
			WhereCondition wc2 = new WhereCondition(doKata);
			for (int i = 1; i < frSpra.length; i++) {
				if (frSpra[i].length() > 0) {
					int nbr = i+1;
					wc2.appendOr("FrSpra" + nbr + "Id", frSpra[i]);
					wc2.append("Klassenst"+nbr, jahrgang);
				}
			}
			if (wc2.toString().length() > 0) {
				wc.openBracketAsOrCombination();
				wc.append(wc2);
				wc.closeBracket();
			}
		}
				
		if (jahrgang.length() > 0) {
			wc.closeBracket();
		}
		
		return wc;
	}
	
	/**
	 * Counts a class level back by amount steps, treating EF, Q1 and Q2 as the steps after 10.
	 * Example: reduce("Q2", 4) sets jahrgang to "10" and amount to 1, and the digit path then
	 * counts 10 down by one.
	 */
	public String reduce(String jahrgang, int amount) {
		if ("Q2".equals(jahrgang)) {
			if (amount == 1) {
				return "Q1";
			} else if (amount == 2) {
				return "EF";
			} else if (amount == 3) {
				return "10";
			} else {
				jahrgang = "10";
				amount -= 3;
			}
		} else if ("Q1".equals(jahrgang)) {
			if (amount == 1) {
				return "EF";
			} else if (amount == 2) {
				return "10";
			} else {
				jahrgang = "10";
				amount -= 2;
			}
		} else if ("EF".equals(jahrgang)) {
			if (amount == 1) {
				return "10";
			} else {
				jahrgang = "10";
				amount--;
			}
		}
		// A level without digits logs "Jahrgang missing"; since the empty result is shorter than
		// the non-empty input, "0" is returned.
		String result = "";
		String classLevelString = StringFunctions.extractDigitPart(jahrgang);
		if (classLevelString.length() > 0) {
			String newClassLevelString = StringFunctions.decreaseDigits(classLevelString, amount);
			result = StringFunctions.replaceAll(jahrgang, classLevelString, newClassLevelString);					
		} else {
			Logger.getInstance().debug(getClass(), "Jahrgang missing");
		}
		// Pads with one leading zero when the result got shorter, so a two-character level that
		// drops to one digit, such as 9 from 10, comes back as "09".
		if (result.length() < jahrgang.length()) {
			result = "0" + result;
		}
		return result;
	}
	
	/**
	 * Counts a class level one step on: 10 becomes EF only when existsJahrgangEF is set, otherwise
	 * it goes through the digit path; EF becomes Q1 and Q1 becomes Q2. Padding and the no-digit
	 * case work as in reduce.
	 */
	public String increase(String jahrgang) {
		if (existsJahrgangEF && "10".equals(jahrgang)) {
			return "EF";
		} else if ("EF".equals(jahrgang)) {
			return "Q1";
		} else if ("Q1".equals(jahrgang)) {
			return "Q2";
		}
		String result = "";
		String classLevelString = StringFunctions.extractDigitPart(jahrgang);
		if (classLevelString.length() > 0) {
			String newClassLevelString = StringFunctions.increaseDigits(classLevelString);
			result = StringFunctions.replaceAll(jahrgang, classLevelString, newClassLevelString);					
		} else {
			Logger.getInstance().debug(getClass(), "Jahrgang missing");
		}
		if (result.length() < jahrgang.length()) {
			result = "0" + result;
		}
		Logger.getInstance().debug(getClass(), "increasing jahrgang " + jahrgang + " = " + result);
		return result;
	}
	
	/**
	 * Decides whether a catalog entry fits the reader's courses.
	 */
	private boolean matchingKurse(int leserNi, DoKata doKata, DoKataKurse doKataKurse, 
			DoLeserKurse doLeserKurse, String jahrgangGesucht) {
		
		Logger.getInstance().debug(getClass(), "Kurs-Check, Jahrgang gesucht = " + jahrgangGesucht);
		boolean result = false;
		int counter = 0;		
		int standardNutzungsdauer = doKata.getInt(A.NUTZUNGSDAUER);
		// A zero catalog duration counts as one year, and a zero course duration falls back to the
		// catalog value.
		if (standardNutzungsdauer == 0) {
			standardNutzungsdauer = 1;
		}
		
		synchronized (doKataKurse) {
			WhereConditionForPrepStmts wck = new WhereConditionForPrepStmts(doKataKurse);
			wck.append(A.KATALOG_NI, doKata.getIdentifyValueInt());
			doKataKurse.select("*", wck);
			while (doKataKurse.nextRow()) {
				counter++;
				int nutzungsdauer = doKataKurse.getInt(A.NUTZUNGSDAUER);
				if (nutzungsdauer == 0) {
					nutzungsdauer = standardNutzungsdauer;
				}
				String jahrgangKK = doKataKurse.getText(A.JAHRGANG);
				
				// A link to this course at the searched level accepts at once and ends the course
				// loop.
				if (doLeserKurse.isLinked(leserNi, doKataKurse.getText(A.KURS_KB), jahrgangGesucht)) {
					result = true;
					break;
				}
			
				// Otherwise looks for the reader on this course at earlier levels within the
				// course's duration, counted back from the course's own Jahrgang. Example:
				// duration 3 with course Jahrgang Q1 checks EF (i = 2) and 10 (i = 3). A hit
				// leaves only this inner loop; later course rows are still read, but result stays
				// true.
				for (int i = 2; i <= nutzungsdauer; i++) {
					String jahrgangForIteration = reduce(jahrgangKK, i -1);
					if (jahrgangForIteration.compareTo("00") > 0) {
						WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doLeserKurse);
						wc.append(A.LESER_NI, leserNi);
						wc.append("KursKb", doKataKurse.getText(A.KURS_KB));
						wc.append("Jahrgang", jahrgangForIteration);
						Logger.getInstance().debug(getClass(), "wc = " + wc);
						doLeserKurse.select("*", wc, "LeserNi, KursKb, Jahrgang");
						if (doLeserKurse.nextRow()) {
							Logger.getInstance().debug(getClass(), "found!");
							result = true;
							break;
						}
						doLeserKurse.closeQuery();
					}
				}
			}
			doKataKurse.closeQuery();
		}
		// A catalog entry without any course rows matches every reader.
		if (counter == 0) {
			result = true;
		}
		return result;
	}

	/**
	 * gets a school class level from such as Schuljahr, School banding identifier etc.
	 * @param combinedExpr
	 * @return digitPart of the combined expression or 0, if no such part exists
	 */
	public static synchronized int getSchoolClassLevel(String combinedExpr) {
		// Example: a digit part of "07" gives 7; no digits gives 0, and a digit part beyond int
		// range makes Integer.valueOf throw NumberFormatException.
		String digitPart = StringFunctions.extractDigitPart(combinedExpr);
		if (digitPart.length() == 0) {
			return 0;
		}
		return Integer.valueOf(digitPart);
	}


	/**
	 * Moves readers to the next school year in two passes over Leser, first the loan group, then
	 * Jahrgang; returns the number of readers saved successfully in the first pass.
	 */
	public int shiftLoanGroup() {
		int counter = 0;
		DoAuslGru doAuslGru = new DoAuslGru();
		DoAuslGru doAuslGruVersetzt = new DoAuslGru();
		
		// Readers are sorted by AuslGruNi, so the group row is reloaded only when the number
		// changes.
		int lastAuslGruNi = -1;
		DoLeser doLeser = new DoLeser();
		doLeser.setSilentUpdate(true);
		WhereCondition wc = new WhereCondition(doLeser);
		wc.append(A.AUSLGRUNI, ">", 0);
		wc.append(WhereCondition.OR, "FoAuslGrNi", ">", 0);
		doLeser.select("*", wc, "AuslGruNi");
		while (doLeser.nextRow()) {
			// A preset follow-up group in FoAuslGrNi wins and is cleared, so it is applied once.
			if (doLeser.getInt("FoAuslGrNi") > 0) {
				doLeser.setInt(A.AUSLGRUNI, doLeser.getInt("FoAuslGrNi"));
				doLeser.setInt("FoAuslGrNi", 0);
			} else {
				int auslGruNi = doLeser.getInt(A.AUSLGRUNI);
				if (auslGruNi != lastAuslGruNi) {
					doAuslGru.load(auslGruNi);
					lastAuslGruNi = auslGruNi;
				}
				// Readers in archived groups keep their group; for the others the successor name
				// comes from getNachfolgeKlasse, and a group of that name is created when none
				// exists.
				if (!doAuslGru.getBoolean("AuslGruIstArchiv")) {
					String auslGruBzVersetzt = getNachfolgeKlasse(doAuslGruVersetzt, doAuslGru.getText(A.AUSLGRUBZ), doAuslGru.getText(A.AUSLGRUBZF));
					if (!doAuslGruVersetzt.loadByAuslGruBz(auslGruBzVersetzt)) {
						doAuslGruVersetzt.newRowWithNextIdentifierAllocation();
						doAuslGruVersetzt.setText(A.AUSLGRUBZ, auslGruBzVersetzt);						
						doAuslGruVersetzt.save();
					}
					doLeser.setInt(A.AUSLGRUNI, doAuslGruVersetzt.getIdentifyValueInt());
				}
			}
			if (doLeser.save()) {
				counter++;
			}
		}
		doLeser.closeQuery();
		
		// The level pass runs after the group pass, so the archive and FORMER checks see each
		// reader's new group; lastAuslGruNi is reset to force a fresh load.
		lastAuslGruNi = -1;
		wc = new WhereCondition(doLeser);
		wc.append(A.JAHRGANG, ">", "");
		wc.appendOr("FoJahrgang", ">", "");
		doLeser.select(A.JAHRGANG.getFieldName() + ", FoJahrgang, AuslGruNi", wc, "AuslGruNi");
		while (doLeser.nextRow()) {
			// A preset FoJahrgang wins and is cleared; otherwise the level advances through
			// increase unless the group is archived or its name ends with FORMER. Readers with
			// AuslGruNi 0 are always advanced.
			if (!"".equals(doLeser.getText("FoJahrgang"))) {
				doLeser.setText(A.JAHRGANG, doLeser.getText("FoJahrgang"));
				doLeser.setText("FoJahrgang", "");
			} else {
				boolean isToShift = true;
				int auslGruNi = doLeser.getInt(A.AUSLGRUNI);
				if (auslGruNi > 0) {
					if (auslGruNi != lastAuslGruNi) {
						doAuslGru.load(auslGruNi);
						lastAuslGruNi = auslGruNi;
					}
					if (doAuslGru.getBoolean("AuslGruIstArchiv") || 
							doAuslGru.getText(A.AUSLGRUBZ).endsWith(FORMER)) {
						isToShift = false;
					}
				}
				
				if (isToShift) {
					doLeser.setText(A.JAHRGANG, increase(doLeser.getText(A.JAHRGANG)));
				}
			}
			doLeser.save();
		}
		doLeser.closeQuery();
		
		doAuslGru.free();
		doAuslGruVersetzt.free();
		doLeser.free();
		return counter;
	}


	/**
	 * Returns the explicit follow-up name auslGruBzF when it is set. Otherwise a name ending with
	 * FORMER stays, a name without digits gets FORMER appended, and a name with digits has them
	 * increased; if no group with the new name can be loaded, FORMER is appended to the old name.
	 * Example: if 5a becomes 6a and no group 6a exists, the result is 5a_ehemalige.
	 */
	public String getNachfolgeKlasse(DoAuslGru doAuslToUseForLoad, String auslGruBz, String auslGruBzF) {
		String result = auslGruBzF;
		if ("".equals(auslGruBzF)) {
			if (auslGruBz.endsWith(FORMER)) {
				result = auslGruBz;
			} else {
				String digitPart = StringFunctions.extractDigitPart(auslGruBz);
				if ("".equals(digitPart)) {
					if (!result.endsWith(FORMER)) {
						result = auslGruBz + FORMER;
					}
				} else {
					// String.replace changes every occurrence of the digit part. A successful
					// lookup leaves doAuslToUseForLoad holding the found group.
					result = auslGruBz.replace(digitPart, StringFunctions.increaseDigits(digitPart));
					if (!doAuslToUseForLoad.loadByAuslGruBz(result) && !result.endsWith(FORMER)) {
						result = auslGruBz + FORMER;
					}
				}
			}
		}
		return result;
	}

	/**
	 * A leserNi of 0 recomputes the return dates of all loans.
	 */
	public int actualizeReturnDate(ExtendedDataObjectConstructionDetails edocd) {
		return actualizeReturnDate(edocd, 0);
	}
	
	/**
	 * Recomputes Rueckgabe for loans of one reader, or all loans when leserNi is not positive, and
	 * returns how many dates changed.
	 */
	public int actualizeReturnDate(ExtendedDataObjectConstructionDetails edocd, int leserNi) {
		Logger.getInstance().debug(getClass(), "starting return date actualization");
		DoAusl doAusl = new DoAusl(edocd);
		doAusl.setSilentUpdate(true);
		DoMedien doMedien = new DoMedien(edocd);
		DoLeser doLeser = new DoLeser(edocd);
		int minItemAmountToApplySchoolYearEnding = Parameter.getInstance().getValueAsInt(Parameter.MINIMAL_ITEM_AMOUNT_TO_APPLY_SCHOOLYEAR_ENDING);
		int counter = 0;
		if (leserNi > 0) {
			doAusl.select("*", new WhereCondition(doAusl, A.LESER_NI, leserNi));
		} else {
			// The cast selects the overload that takes a WhereCondition and an order; null means
			// no filter.
			doAusl.select("*", (WhereCondition) null, "LeserNi");
		}
		while (doAusl.nextRow()) {
			doMedien.load(doAusl.getInt(A.MEDIEN_NI));
			WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doMedien);
			wc.append(A.KATALOG_NI, doMedien.getInt(A.KATALOG_NI));
			int mediaAmount = doMedien.count(wc);
			// Only catalog entries with at least the configured number of media get a recomputed
			// date; with a threshold of 20, a title held 15 times keeps its date.
			if (mediaAmount >= minItemAmountToApplySchoolYearEnding) {
				doLeser.load(doAusl.getInt(A.LESER_NI));
				Date actualReturnDate = doAusl.getDate("Rueckgabe");
				Date newReturnDate = doAusl.getTargetDateForKatalogNi(doMedien.getInt(A.KATALOG_NI), 
						doAusl.getInt(A.LESER_NI), 
						doLeser.getInt(A.AUSLGRUNI),
						doLeser.getInt(A.LESERGRUNI), 
						false, 
						doLeser.getKlassenstufe(Parameter.getInstance().getValueAsBoolean(Parameter.PREVIEW_NEXT_SCHOOL_YEAR)),
						doAusl.getDate("AuslDatum"));
				// A null target date leaves the loan as it is; counter counts only loans whose
				// date really changed.
				if (newReturnDate != null && !newReturnDate.equals(actualReturnDate)) {
					counter++;
					Logger.getInstance().debug(getClass(), "changing return date from " + actualReturnDate + " to " + newReturnDate);
					doAusl.setDate("Rueckgabe", newReturnDate);
					doAusl.save();
				}
			}
		}
		doAusl.closeQuery();
		doAusl.free();
		Logger.getInstance().debug(getClass(), "return date actualization finished");
		return counter;
	}

	public void mergeMedia(Vector<Identifier> katalogIds, ExtendedDataObjectConstructionDetails edocd) {
		mergeMedia(katalogIds.toArray(new Identifier[katalogIds.size()]), edocd);
	}
	
	/**
	 * moves all Media objects belonging to the later elements in this list to the first one, and deletes the later Catalogue objects.
	 * @param katalogIds
	 */
	public void mergeMedia(Identifier[] katalogIds, ExtendedDataObjectConstructionDetails edocd) {
		// The first id is the target, so an array of length 0 or 1 changes nothing. If the target
		// id appears again later, its own Katalog row is deleted after its media are set to
		// itself.
		DoMedien doMedien = new DoMedien(edocd);
		DoKata doKata = new DoKata(edocd);
		for (int i = 1; i < katalogIds.length; i++) {
			doMedien.select("*", "KatalogNi = " + katalogIds[i].getIntIdentifier());
			while (doMedien.nextRow()) {
				doMedien.setInt("KatalogNi", katalogIds[0].getIntIdentifier());
				doMedien.save();
			}
			doMedien.closeQuery();
			doKata.delete(katalogIds[i]);
		}
		doMedien.free();
		doKata.free();
	}
	
	/**
	 * merges user with id fromLeserId to user with id toLeserId. fromLeserId is deleted afterwards.
	 * @param fromLeserId
	 * @param toLeserId
	 * @param edocd
	 */
	public void mergeUser(int fromLeserId, int toLeserId, ExtendedDataObjectConstructionDetails edocd) {
		// Rows in the loan table and eight further tables are moved to toLeserId first; then
		// ExternId is carried over and the source reader is deleted.
		DoAusl doAusl = new DoAusl(edocd);
		DoLeser doLeser = new DoLeser(edocd);
		
		changeLeserNi(doAusl, fromLeserId, toLeserId);
		
		changeLeserNi(new DoAuslHist(edocd), fromLeserId, toLeserId);
		changeLeserNi(new DoAuslK(edocd), fromLeserId, toLeserId);
		changeLeserNi(new DoBeschaed(edocd), fromLeserId, toLeserId);
		changeLeserNi(new DoLeserPostn(edocd), fromLeserId, toLeserId);
		changeLeserNi(new DoMahnung(edocd), fromLeserId, toLeserId);
		changeLeserNi(new DoRechnung(edocd), fromLeserId, toLeserId);
		changeLeserNi(new DoStatMedien(edocd), fromLeserId, toLeserId);
		changeLeserNi(new DoVormerkung(edocd), fromLeserId, toLeserId);
		
		doLeser.load(fromLeserId);
		String fromExternID = doLeser.getText(A.EXTERN_ID);
		// ExternId is set on the loaded target row only when the source has one and the target has
		// none.
		if (!"".equals(fromExternID)) {
			doLeser.load(toLeserId);
			if ("".equals(doLeser.getText(A.EXTERN_ID))) {
				doLeser.setText(A.EXTERN_ID, fromExternID);
			}
		}
		
		doLeser.delete(new Identifier(fromLeserId));
		
		doAusl.free();
		doLeser.free();
	}

	/**
	 * Works for any data object with a LeserNi column: each row of fromLeserId is given toLeserId
	 * and saved.
	 */
	private void changeLeserNi(DataObject dataObject, int fromLeserId, int toLeserId) {
		dataObject.select("*", "LeserNi = " + fromLeserId);
		while (dataObject.nextRow()) {
			dataObject.setInt(A.LESER_NI, toLeserId);
			dataObject.save();
		}
		dataObject.closeQuery();
	}

	/**
	 * All four conditions must hold: a nonzero SCHULJAHRESENDE, the dynamic recompute flag set,
	 * learning aid stock offered and no special lend date.
	 */
	public boolean isDynamicReturnDateComputing() {
		if (Parameter.getInstance().getValueAsInt(Parameter.SCHULJAHRESENDE) == 0) {
			return false;
		}
		if (!Parameter.getInstance().getValueAsBoolean(Parameter.RUECKGABEDATUM_DYNAMISCH_NEUBERECHNEN)) {
			return false;
		}
		if (!Global.isLearnigAidStuffToOffer()) {
			return false;
		}
		if (Global.getInstance().getSpecialLendDate() != null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Releases only the objects created lazily by countLeser and mediaCodestOnLoan.
	 */
	public void free() {
		if (psCountLeser != null) {
			psCountLeser.close();
		}
		if (onLoanStmt != null) {
			onLoanStmt.close();
		}
		if (doAuslK != null) {
			doAuslK.free();
		}
	}

	/**
	 * creates entries in KatalogDupl table for the given KatalogNis, sharing the next available identifier
	 * @param katalogIds
	 * @param edocd 
	 */
	public void createDuplicateEntries(Identifier[] katalogIds, ExtendedDataObjectConstructionDetails edocd) {
		// One new identifier is shared by all given ids, so they form one new group; an empty
		// array still allocates an identifier but writes no rows.
		DoKataDupl doKataDupl = new DoKataDupl(edocd);
		
		int newDuplId = doKataDupl.getIdManager().getNewIdentifier("KataDupl").getIntIdentifier();
		synchronized (doKataDupl) {
			for (int i = 0; i < katalogIds.length; i++) {
				doKataDupl.newRow();
				doKataDupl.setInt(A.KATADUPL_NI, newDuplId);
				doKataDupl.setInt(A.KATALOG_NI, katalogIds[i].getIntIdentifier());
				doKataDupl.save();
			}
		}
		doKataDupl.free();

	}
	
	/**
	 * removes any entries in KatalogDupl table with given KatalogNis
	 * @param katalogIds
	 * @param edocd 
	 */
	public void removeDuplicateEntries(Identifier[] katalogIds, ExtendedDataObjectConstructionDetails edocd) {
		// Each id is handled on its own through deletelForKatalogNi; other ids of the same group
		// are not touched by this loop.
		DoKataDupl doKataDupl = new DoKataDupl(edocd);
		
		synchronized (doKataDupl) {
			for (int i = 0; i < katalogIds.length; i++) {
				doKataDupl.deletelForKatalogNi(katalogIds[i].getIntIdentifier());
			}
			doKataDupl.closeQuery();
		}
		doKataDupl.free();
	}

	
	/**
	 * adds entries in KatalogDupl table with given KatalogNis
	 * @param katalogIds
	 * @param edocd 
	 * @return true on success, false if none of the given KatalogNis has an entry in KatalogDupl yet
	 * 
	 */
	public Boolean addDuplicateEntries(Identifier[] katalogIds, ExtendedDataObjectConstructionDetails edocd) {
		// Adds the given ids that have no KatalogDupl row yet to the group of one that has.
		// Example: for ids 3, 4 and 5 where only 4 is in group 12, the rows (12, 3) and (12, 5)
		// are written.
		DoKataDupl doKataDupl = new DoKataDupl(edocd);
		
		int DuplId = -1;
		Vector<Integer> katNisToAdd = new Vector<Integer>();
		
		synchronized (doKataDupl) {
			for (int i = 0; i < katalogIds.length; i++) {
				WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doKataDupl);
				wc.append(A.KATALOG_NI, katalogIds[i].getIntIdentifier());
				// If several given ids already belong to groups, the number of the last one found
				// is used.
				if(doKataDupl.loadFirst(wc)){
					DuplId = doKataDupl.getInt(A.KATADUPL_NI);
				}else{
					katNisToAdd.add(katalogIds[i].getIntIdentifier());
				}		
			}
		} 
		
		// Without any existing group nothing is written and false is returned.
		if(DuplId < 0){
			doKataDupl.free();
			return false;
		}
		
		synchronized (doKataDupl) {
			for(Integer katni : katNisToAdd){
				doKataDupl.newRow();
				doKataDupl.setInt(A.KATADUPL_NI, DuplId);
				doKataDupl.setInt(A.KATALOG_NI, katni);
				doKataDupl.save();
			}
		}
		
		doKataDupl.free();
		return true;
	}
	
}
