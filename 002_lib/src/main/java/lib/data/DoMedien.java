/*
 * Represents one row of the Medien table, which holds a single physical copy of a catalogue entry.
 * It declares the table's columns, indexes and its foreign key to Katalog. It loads rows by
 * barcode and builds display text for loan state, loan history and damages by querying related
 * data objects. Those helper objects are created on first use, registered and then reused, and
 * methods that walk a helper's cursor synchronize on that helper. save copies the catalogue number
 * from an optional dependent catalogue object, and delete archives the row and removes its damage
 * and reminder rows first. Two cached statements update the inventory date and the location
 * directly, without a load and save cycle.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.ForeignKey;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.SessionResources;
import de.lorvatra.util.DateString;
import de.lorvatra.util.HintContainer;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Vector;

import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;
import lib.common.R;

public final class DoMedien extends DataObjectWithSessionData {

	public static final String TABLE_NAME = "Medien";

	/**
	 * Column definitions shared by every instance through getAttributes. Entries built inline give
	 * a label, a column name and, for text columns, a length; for example, the currency code is
	 * fixed at 3 characters.
	 */
	public static final AbstractAttribute[] attributes = { 
		A.MEDIEN_NI, 
		A.KATALOG_NI,
		A.MEDIENETIK, 
		A.PREIS, 
		new CharAttribute("Währungs-Kürzel", "Waehrung", 3),
		A.KAUF_DAT,
		A.SERIENNR,
		new VarcharAttribute("Zugangsnummer", "ZugangsNr", 20),
		new VarcharAttribute("Beschädigung", "Beschaed", 60),
		new NumericAttribute("Nichtverfuegbarkeit", "NichtVfNi"),
		new VarcharAttribute("Lieferantenbezeichnung", "LieferaBez", 254),
		A.ZWEIGST_KB,
		new NumericAttribute("Gebäude", "GebaeudeNi"), 
		A.RAUMBEZ, 
		new NumericAttribute("Projekt, interne Nummer", "ProjektNi"), 
		new DateAttribute("Inventurdatum", "InventDat"),  
		A.ZUSTAND, 
		new BooleanAttribute("Antolin-Etikett", "AntolinEti"),
		A.STORTNI, A.ERFASS_DAT, A.ERFASS_ANW
	}; 

	/**
	 * Four single-column indexes. The second constructor argument is 1 only for the medium-number
	 * index and 0 for the other three.
	 */
	public static final Index[] indices = { 
		new Index(new IndexItem[] { new IndexItem(A.MEDIEN_NI) }, 1),
		new Index(new IndexItem[] { new IndexItem(A.MEDIENETIK) }, 0),
		new Index(new IndexItem[] { new IndexItem(A.KATALOG_NI) }, 0),
		new Index(new IndexItem[] { new IndexItem(A.SERIENNR) }, 0)
	};

	/**
	 * Links the catalogue-number column to the Katalog table; getForeignKeys returns it.
	 */
	public static final ForeignKey[] foreignKeys = { 
		new ForeignKey(A.KATALOG_NI, "Katalog")
	};

	public ForeignKey[] getForeignKeys() { return foreignKeys; }
	
	/**
	 * Set through setDependence. When it is non-null, save copies its KatalogNi into this row
	 * before writing, so a medium can be tied to a catalogue object held elsewhere.
	 */
	private DoKata catalogueDependence;
	
	/**
	 * Helper objects are created and registered when first needed, then reused across calls; each
	 * keeps its own query cursor.
	 */
	private DoKata doKata1;
	private DoMedArt doMedArt1;
	private DoNichtVf doNichtVf;
	private DoAusl doAusl1;
	private DoLeser doLeser1;
	private DoLeserAbg doLeserAbg;
	private DoAuslGru doAuslGru;
	private DoAuslHist doAuslHist;
	private DoStatMedien doStatMedien;
	private DoMahnung doMahnung;
	private DoRechnung doRechnung;
	private DoMedienAbg doMedienAbg;
	/**
	 * Used only by delete to reload the row being deleted and its catalogue entry, so this
	 * object's current row is not replaced while deleteWithKatalog is still iterating its cursor.
	 */
	private DoKata doKataAsTrashSource;
	private DoMedien doMedienAsTrashSource;
	private DoBeschaed doBeschaed;
	
	/**
	 * Prepared on first use by setInventoryToday or setLocation and reused for later calls.
	 */
	private PreparedStatement statementForInventDat;
	private PreparedStatement statementForInventStoId;
	
    public DoMedien() { this(Global.getInstance()); }

    public DoMedien(ExtendedDataObjectConstructionDetails edocd) {
        super(edocd);
    }
	
    public DoMedien(Connection c) { super(c); }

	public DoMedien(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

    public DoMedien(Connection c, ExtendedDataObjectConstructionDetails edocd) {
        super(c, edocd);
    }
    
    @Override
    public String getTableName() { return TABLE_NAME; }
	
	public AbstractAttribute[] getAttributes() { return attributes; }
	public Index[] getIndices() { return indices; }
	
	/**
	 * Creates the catalogue and media-type helpers once; getTitle and getLendState call this
	 * before touching doKata1.
	 */
	private void createRelationshipIfNull() {
		if (doKata1 == null) 
			register(doKata1 = new DoKata(edocd));
		if (doMedArt1 == null) 
			register(doMedArt1 = new DoMedArt(edocd));
	}
	
	public void setDependence(DoKata newCatalogueDependencee) {
		catalogueDependence = newCatalogueDependencee;
	}
	
	/**
	 * Returns true when a row with MedienEtik equal to the barcode is found. If there is no match
	 * and the barcode has exactly 10 characters, it retries with characters 2 to 6 with leading
	 * zeros removed: "0100042123" gives "00042" and then "42". Locks this object because it uses
	 * its own cursor. The query is closed in both cases.
	 */
	public boolean loadByBarcode(String barcode) {
		synchronized(this) {
			// If the first select fails outright, no retry is attempted.
			if (!select(new WhereConditionForPrepStmts("MedienEtik", barcode))) return false;
			boolean result = nextRow();
			if (
					!result 
					&& barcode.length() == 10
				) {
				// retry with the inner digits of a 10-digit barcode, leading zeros stripped
				String kern = barcode.substring(2, 7);
				while (kern.startsWith("0")) kern = kern.substring(1);
				select(new WhereConditionForPrepStmts("MedienEtik", kern));
				result = nextRow();
			}
			closeQuery();
			return result;
		}
	}

	/**
	 * Loads the catalogue row for this medium's KatalogNi on every call and returns its RAKkurz
	 * text.
	 */
	public String getTitle() {
		createRelationshipIfNull();
		doKata1.load(getInt("KatalogNi"));
		return doKata1.getText("RAKkurz");
	}
	
	/**
	 * Returns "" in mode 0, the same mode in which save allocates a new identifier. Precedence: a
	 * non-availability reason wins, then an active loan, and otherwise the medium is reported as
	 * available.
	 */
	public String getLendState(SessionResources sessionResources) {
		if (getMode() == 0) return "";
		createRelationshipIfNull();
		int nichtVfNi = getInt("NichtVfNi");
		if (nichtVfNi > 0) {
			if (doNichtVf == null) 
				register(doNichtVf = new DoNichtVf(edocd));
			doNichtVf.load(nichtVfNi);
			return sessionResources.getAppResStr("nicht_verfuegbar") + ": " + 
					doNichtVf.getText("NichtVfBz");
		} 
		if (doAusl1 == null) register(doAusl1 = new DoAusl(edocd));
		if (doLeser1 == null) register(doLeser1 = new DoLeser(edocd));
		// The restricted column list for the reader includes AuslGruNi because the lending-group
		// check below reads it.
		if (doAusl1.load(getInt("MedienNi"))) {
			// Also load AuslGruNi !
			doLeser1.load(doAusl1.getInt("LeserNi"), "LeserNi, AkademGrad, Vorname, Nachname, AuslGruNi");
			String lendState = sessionResources.getAppResStr("Verliehen_an") + 
					" " + doLeser1.getTitledFullName();
			if (doLeser1.getInt("AuslGruNi") > 0) {
				if (doAuslGru == null) register(doAuslGru = new DoAuslGru(edocd));
				doAuslGru.load(doLeser1.getInt("AuslGruNi"));
				lendState += " (" + doAuslGru.getText("AuslGruBz") + ")";
			}
			// The return date is formatted in the default locale's short editable form.
			lendState +=  " " + sessionResources.getAppResStr("bis") + 
					" " + new DateString(Locale.getDefault(), 
							doAusl1.getDate("Rueckgabe")).
									getEditableDateStringShort();
			return lendState;
		} else {
			return sessionResources.getAppResStr("verfuegbar");
		}
	}
	
	/**
	 * Reads the newest loan history row, ordered by Rueckgabe descending, and returns its reader
	 * number, or -1 when the medium has no history.
	 */
	public int getLastLoanNi() {
		if (doAuslHist == null) register(doAuslHist = new DoAuslHist(edocd));
		synchronized(doAuslHist) {
			doAuslHist.select(new WhereConditionForPrepStmts(A.MEDIEN_NI, getIdentifyValueInt()), "Rueckgabe desc");
			if (doAuslHist.nextRow()) {
				return doAuslHist.getInt("LeserNi");
			} else {
				return -1;
			}
		}
	}

	
	/**
	 * Builds text for at most two reader entries, newest first, joined with " / " and the "davor"
	 * resource. Repeated rows for one reader are merged only when adjacent: for history rows A, A,
	 * B, C the result lists A and then B. counter counts appended entries, not rows.
	 */
	public String getHistoryHint(SessionResources sessionResources) {
		if (getMode() == 0) return "";
		StringBuilder result = new StringBuilder();
		if (doAuslHist == null) register(doAuslHist = new DoAuslHist(edocd));
		synchronized(doAuslHist) {
			doAuslHist.select(new WhereConditionForPrepStmts(A.MEDIEN_NI, getIdentifyValueInt()), "Rueckgabe desc");
			int lastLeserNI = -1;
			int counter = 0;
			while (counter < 2 && doAuslHist.nextRow()) {
				if (doLeser1 == null) register(doLeser1 = new DoLeser(edocd));
				// lastLeserNI starts at -1 and is updated on every row, so only consecutive
				// duplicates are skipped; a reader who reappears after someone else is listed
				// again.
				if (doAuslHist.getInt("LeserNi") != lastLeserNI) {
					DoLeser doLeserWithInformation = doLeser1;
					if (result.length() > 0) result.append(" / " + sessionResources.getAppResStr("davor") + " ");
					// If the reader is not in the active reader table, the data comes from
					// DoLeserAbg instead; the DoLeser-typed variable can hold it because
					// DoLeserAbg is assignable to DoLeser.
					if (!doLeser1.load(doAuslHist.getInt("LeserNi"), "AusweisId, AkademGrad, Vorname, Nachname, AuslGruNi")) {
						if (doLeserAbg == null) register(doLeserAbg = new DoLeserAbg(edocd));
						doLeserWithInformation = doLeserAbg;
						doLeserWithInformation.load(doAuslHist.getInt("LeserNi"), "AusweisId, AkademGrad, Vorname, Nachname, AuslGruNi");
					}
					result.append(doLeserWithInformation.getTitledFullName());
					String ausweisId = doLeserWithInformation.getText("AusweisId");
					if (ausweisId.length() > 0)
						result.append(" (" + ausweisId + ")");
					if (doLeserWithInformation.getInt("AuslGruNi") > 0) {
						if (doAuslGru == null) register(doAuslGru = new DoAuslGru(edocd));
						if (doAuslGru.load(doLeserWithInformation.getInt("AuslGruNi")))
							result.append(" (" + doAuslGru.getText("AuslGruBz") + ")");
					}
					result.append(" " + sessionResources.getAppResStr("bis") + " " +
							new DateString(Locale.getDefault(), doAuslHist.getDate("Rueckgabe")).getEditableDateStringShort());
					counter++;
				}
				lastLeserNI = doAuslHist.getInt("LeserNi");
			}
			doAuslHist.closeQuery();
		}
		return result.toString();
	}
	
	/**
	 * Uses the same formatting and adjacent-duplicate rule as getHistoryHint, but with no limit,
	 * and returns one string per entry, newest first. Returns an empty vector in mode 0.
	 */
	public Vector<String> getHistoryAll(SessionResources sessionResources) {
		Vector<String> result = new Vector<String>();
		if (getMode() == 0) return result;
		if (doAuslHist == null) register(doAuslHist = new DoAuslHist(edocd));
		synchronized(doAuslHist) {
			doAuslHist.select(new WhereConditionForPrepStmts(A.MEDIEN_NI, getIdentifyValueInt()), "Rueckgabe desc");
			int lastLeserNI = -1;
			while (doAuslHist.nextRow()) {
				if (doLeser1 == null) register(doLeser1 = new DoLeser(edocd));
				if (doAuslHist.getInt("LeserNi") != lastLeserNI) {
					StringBuilder readerHint = new StringBuilder();
					DoLeser doLeserWithInformation = doLeser1;
					if (!doLeser1.load(doAuslHist.getInt("LeserNi"), "AusweisId, AkademGrad, Vorname, Nachname, AuslGruNi")) {
						if (doLeserAbg == null) register(doLeserAbg = new DoLeserAbg(edocd));
						doLeserWithInformation = doLeserAbg;
						doLeserWithInformation.load(doAuslHist.getInt("LeserNi"), "AusweisId, AkademGrad, Vorname, Nachname, AuslGruNi");
					}
					readerHint.append(doLeserWithInformation.getTitledFullName());
					String ausweisId = doLeserWithInformation.getText("AusweisId");
					if (ausweisId.length() > 0)
						readerHint.append(" (" + ausweisId + ")");
					if (doLeserWithInformation.getInt("AuslGruNi") > 0) {
						if (doAuslGru == null) register(doAuslGru = new DoAuslGru(edocd));
						if (doAuslGru.load(doLeserWithInformation.getInt("AuslGruNi")))
							readerHint.append(" (" + doAuslGru.getText("AuslGruBz") + ")");
					}
					readerHint.append(" " + sessionResources.getAppResStr("bis") + " " +
							new DateString(Locale.getDefault(), doAuslHist.getDate("Rueckgabe")).getEditableDateStringShort());
					result.add(readerHint.toString());
				}
				lastLeserNI = doAuslHist.getInt("LeserNi");
			}
			doAuslHist.closeQuery();
			return result;
		}
	}
	
	/**
	 * Counts the DoStatMedien rows for this medium and returns the number as a string, or "" in
	 * mode 0.
	 */
	public String getLendingSumInfo() {
		if (getMode() == 0) return "";
		if (doStatMedien == null) register(doStatMedien = new DoStatMedien(edocd));
		return String.valueOf(doStatMedien.getNbrOfFittingItems(
				new WhereConditionForPrepStmts(A.MEDIEN_NI, getIdentifyValueInt())));
	}
	
	/**
	 * Walks this object's own cursor over the medium numbers of every medium in the catalogue and
	 * adds each one's statistics count. It locks this object for the same reason as loadByBarcode,
	 * and returns 0 when the catalogue has no media.
	 */
	public int getLendingSumForKatalog(int katalogNi) {
		int result = 0;
		synchronized(this) {
			if (doStatMedien == null) register(doStatMedien = new DoStatMedien(edocd));
			select(A.MEDIEN_NI.getFieldName(), new WhereConditionForPrepStmts(A.KATALOG_NI, katalogNi));
			while (nextRow()) result += doStatMedien.getNbrOfFittingItems(
					new WhereConditionForPrepStmts(A.MEDIEN_NI, getInt(A.MEDIEN_NI)));
			closeQuery();
			return result;
		}
	}
	
	/**
	 * Joins the static Beschaed text with the per-entry damages, inserting ", " only when both are
	 * non-empty; "Einband lose" plus "Seite fehlt (date)" gives "Einband lose, Seite fehlt
	 * (date)".
	 */
	public String getAllDamages() {
		String result = getText("Beschaed");
		String dynamicDamages = getDynamicDamages();
		if (!"".equals(dynamicDamages)) {
			if (!"".equals(result)) result += ", ";
			result += dynamicDamages;
		}
		return result;
		
	}
	
	/**
	 * Renders each damage row as "BeschaedBz (date)", separated by ", ". The date is ErkennDat, or
	 * ErfassDat when ErkennDat is null.
	 */
	public String getDynamicDamages() {
		String result = "";
		if (doBeschaed == null) register(doBeschaed = new DoBeschaed(edocd));
		synchronized(doBeschaed) {
			doBeschaed.select(new WhereConditionForPrepStmts(A.MEDIEN_NI, getIdentifyValueInt()));
			while (doBeschaed.nextRow()) {
				if (result.length() != 0) result += ", ";
				Date date = doBeschaed.getDate("ErkennDat");
				if (date == null) date = doBeschaed.getDate("ErfassDat");
				result += doBeschaed.getText("BeschaedBz") + " (" 
						+ new DateString(date).getEditableDateStringShort() + ")";
			}
			doBeschaed.closeQuery();
			return result;
		}
	}
	
	/**
	 * Sums ProzPrRech over all damage rows of this medium; rows of 10 and 25 give 35, and no rows
	 * give 0.
	 */
	public int getDamagePercentSum() {
		int result = 0;
		if (doBeschaed == null) register(doBeschaed = new DoBeschaed(edocd));
		synchronized(doBeschaed) {
			doBeschaed.select(new WhereConditionForPrepStmts(A.MEDIEN_NI, getIdentifyValueInt()));
			while (doBeschaed.nextRow()) result += doBeschaed.getInt("ProzPrRech");
			doBeschaed.closeQuery();
			return result;
		}
	}
	
	/**
	 * After the base handling, also logs a warning when the edited KatalogNi is 0.
	 */
	@Override
	protected void alertBadUniqueKey() {
		super.alertBadUniqueKey();
		if (getWorkedOnInt(A.KATALOG_NI.getFieldName()) == 0)
			Logger.getInstance().warn(getClass(), "bad unique key value for " +
					A.KATALOG_NI.getFieldName());
	}
	
	/**
	 * For a new row (mode 0), it sets the inventory date and allocates an identifier; existing
	 * rows keep both.
	 */
	@Override
	public boolean save() {
		return save(getMode() == 0, getMode() == 0);
	}

	/**
	 * The order matters: the catalogue number is copied from the dependence first, then the
	 * identifier is allocated, then InventDat is set to today, and only then does the base class
	 * write the row.
	 */
	public boolean save(boolean setInventoryDate, boolean allocateNewIdentifier) {
		if (catalogueDependence != null) {
			Logger.getInstance().debug(getClass(), 
					"dependent catalog NI = " + catalogueDependence.getInt("KatalogNi"));
			setInt("KatalogNi", catalogueDependence.getInt("KatalogNi"));
		}
		if (allocateNewIdentifier) allocateNewIdentifier(); 
		if (setInventoryDate)  setDate("InventDat", new java.sql.Date(System.currentTimeMillis()));
		return super.save();
	}
	
	public HintContainer getDeletionHindrance(Identifier identifier) {
		return getDeletionHindrance(identifier, false);
	}
	
	/**
	 * Collects reasons that block deletion; an empty container means none were found. The
	 * open-loan check is skipped when bypassLoan is true, and the invoice check runs only when the
	 * invoice module or the cloud setting is active. An SQLException adds a database hint instead
	 * of propagating.
	 */
	public HintContainer getDeletionHindrance(Identifier identifier, boolean bypassLoan) {
		HintContainer hc = new HintContainer();
		if (!bypassLoan) {
			if (doAusl1 == null) register(doAusl1 = new DoAusl(edocd));
			try {
				if (doAusl1.countThrowException("MedienNi", identifier.getIntIdentifier()) > 0) {
					hc.addHint(R.getString("Ausgeliehen"));
				}
			} catch (SQLException e) { 
				Logger.getInstance().error(getClass(), e); 
				hc.addHint(R.getString("Datenbank"));
			}
		}
		if (Global.isInvoiceModuleOrCloud()) {
			if (doRechnung == null) register(doRechnung = new DoRechnung(edocd));
			synchronized(doRechnung) {
				try {
					if (doRechnung.countThrowException("MedienNi", identifier.getIntIdentifier()) > 0) {
						if (!doRechnung.select("*", new WhereConditionForPrepStmts(A.MEDIEN_NI, 
								identifier.getIntIdentifier()))) hc.addHint(R.getString("Datenbank"));
						// Only the first matching invoice's number is reported.
						doRechnung.nextRow();
						hc.addHint(R.getString("Rechnung_offen") + ": " + doRechnung.getInt("RechnNr"));
						doRechnung.closeQuery();
					}
				} catch (SQLException e) { 
					Logger.getInstance().error(getClass(), e); 
					hc.addHint(R.getString("Datenbank"));
				}
			}
		}
		return hc;
	}
	
	/**
	 * Deletes every medium of the catalogue through delete, so each one is archived and cleaned
	 * up, and returns how many were deleted; 0 when there are none.
	 */
	public int deleteWithKatalog(int katalogNi) {
		int counter = 0;
		synchronized(this) {
			select("KatalogNi", new WhereConditionForPrepStmts(A.KATALOG_NI, katalogNi));
			while (nextRow()) {
				delete();
				counter++;
			}
			closeQuery();
			return counter;
		}
	}
	
	/**
	 * Archives the medium together with its catalogue entry through DoMedienAbg. It then deletes
	 * the damage rows and the reminder rows that reference this medium, and finally deletes the
	 * medium row itself.
	 */
	@Override
	public boolean delete() {
		if (doKataAsTrashSource == null) register(doKataAsTrashSource = new DoKata(edocd));
		if (doMedienAsTrashSource == null) register(doMedienAsTrashSource = new DoMedien(edocd));
		if (doMedienAbg == null) register(doMedienAbg = new DoMedienAbg(edocd));
		doMedienAsTrashSource.load(getIdentifier());
		doKataAsTrashSource.load(doMedienAsTrashSource.getInt("KatalogNi"));
		doMedienAbg.createEntry(doKataAsTrashSource, doMedienAsTrashSource);
		if (doBeschaed == null) register(doBeschaed = new DoBeschaed(edocd));
		synchronized(doBeschaed) {
			doBeschaed.select(new WhereConditionForPrepStmts(A.MEDIEN_NI, getIdentifyValueInt()));
			while (doBeschaed.nextRow()) doBeschaed.delete();
            doBeschaed.closeQuery();
		}
		if (doMahnung == null) register(doMahnung = new DoMahnung(edocd));
		synchronized(doMahnung) {
			doMahnung.select(new WhereConditionForPrepStmts(A.MEDIEN_NI, getIdentifyValueInt()));
			while (doMahnung.nextRow()) doMahnung.delete();
            doMahnung.closeQuery();
		}
		return super.delete();
	}
	
	public void setInventoryToday() {
		setInventoryToday(getIdentifyValueInt());
	}
	
	/**
	 * Sets InventDat to today in the database directly, without loading or saving this object.
	 * Errors are logged, not thrown, so callers get no failure signal.
	 */
	public void setInventoryToday(int medienNi) {
		try {
			if (statementForInventDat == null) statementForInventDat = getConnection().
					prepareStatement("update Medien set InventDat = ? where MedienNi = ?");
			statementForInventDat.setDate(1, new java.sql.Date(System.currentTimeMillis()));
			statementForInventDat.setInt(2, medienNi);
			statementForInventDat.executeUpdate();
		} catch (SQLException sqle) { Logger.getInstance().error(getClass(), sqle); }
	}
	
	public void setLocation(int stOrtNi) {
		setLocation(getIdentifyValueInt(), stOrtNi);
	}
	
	/**
	 * Updates StOrtNi directly, following the same pattern and error handling as
	 * setInventoryToday.
	 */
	public void setLocation(int medienNi, int stOrtNi) {
		try {
			if (statementForInventStoId == null) statementForInventStoId = getConnection().
					prepareStatement("update Medien set StOrtNi = ? where MedienNi = ?");
			statementForInventStoId.setInt(1, stOrtNi);
			statementForInventStoId.setInt(2, medienNi);
			statementForInventStoId.executeUpdate();
		} catch (SQLException sqle) { Logger.getInstance().error(getClass(), sqle); }
	}

	/**
	 * Drops the cached inventory-date statement so that it is prepared again on next use, then
	 * lets the base class discard its own statements.
	 */
	@Override
	protected void discardStatements() {
		statementForInventDat = null;
		super.discardStatements();
	}

}
