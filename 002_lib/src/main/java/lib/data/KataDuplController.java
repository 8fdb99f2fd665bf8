/*
 * Keeps, per instance, the set of catalogue IDs that share a duplicate group with one catalogue
 * entry, and turns that set into an OR condition on KatalogNi. The first call to
 * loadKataReturnIsMatchingKataID after construction or reset fills the set, and it first loads the
 * entry into the given DoKata if that entry is not the one loaded last. Later calls only test
 * membership until reset clears the cache. getDuplicateWhereCondition reads the cached set, so it
 * needs a load first.
 */
package lib.data;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ExemptibleManagerImplementation;
import de.lorvatra.middle.SessionResources;

import java.util.HashSet;
import java.util.Iterator;

public class KataDuplController extends ExemptibleManagerImplementation {
	private DoKataDupl doKataDupl;
	/**
	 * Null means not yet loaded; once filled it stays until reset, whichever ID is asked for
	 * later.
	 */
	private HashSet<Identifier> currentKataIDs;
	/**
	 * Remembers which entry doKata was last loaded with, so the same entry is not loaded twice; -1
	 * means none.
	 */
	private int loadedKatalogNi = -1;
	
  public KataDuplController(SessionResources sessionResources) {
  	super();
  	register(doKataDupl = new DoKataDupl(sessionResources));
  }
  
  public void reset() {
  	currentKataIDs = null;
  	loadedKatalogNi = -1;
  }
  
  public boolean loadKataReturnIsMatchingKataID(DoKata doKata, int kataNI) {
  	return loadKataReturnIsMatchingKataID(doKata, new Identifier(kataNI));
  }
  
  /**
   * The filling call always returns true; later calls return membership. Example: loading 7, whose
   * group also holds 9, gives {7, 9}; then 9 returns true and 12 returns false.
   */
  public boolean loadKataReturnIsMatchingKataID(DoKata doKata, Identifier kataID) {
  	if (currentKataIDs != null) {
  		return currentKataIDs.contains(kataID);
  	}
  	currentKataIDs = new HashSet<>();
  	if (loadedKatalogNi != kataID.getIntIdentifier()) {
  		doKata.load(kataID);
  		loadedKatalogNi = kataID.getIntIdentifier();
  	}
  	// The shared data object has one cursor for select, nextRow and closeQuery, so the two queries
  	// are serialised on it.
  	synchronized (doKataDupl) {
  		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doKataDupl);
  		wc.append(A.KATALOG_NI, kataID.getIntIdentifier());
	  	doKataDupl.select(wc);
	  	// This first query only finds the group number of the entry; the second one collects every
	  	// member of that group.
	  	boolean exists = doKataDupl.nextRow();
	  	doKataDupl.closeQuery();
	  	if (exists) {
  			Logger.getInstance().debug(this.getClass(), new StringBuilder("preparing duplicates of ").append(doKata.getRAKline1()).toString());
  			int kataDuplNi = doKataDupl.getInt(A.KATADUPL_NI);
  			wc = new WhereConditionForPrepStmts(doKataDupl);
  			wc.append(A.KATADUPL_NI, kataDuplNi);
  			doKataDupl.select(wc);
  			while (doKataDupl.nextRow()) {
  				currentKataIDs.add(new Identifier(doKataDupl.getInt(A.KATALOG_NI)));
  			}
	  		doKataDupl.closeQuery();
	  	}
	  	else {
	  		// An entry without a duplicate group matches only itself, so the set is never empty
	  		// after a load.
	  		currentKataIDs.add(kataID);
	  	}
  	}
  	return true;
  }
  
  public WhereCondition getDuplicateWhereCondtion(DoMedien doMedien)
  {
	  return this.getDuplicateWhereCondition(doMedien);
  }
  
  /**
   * Needs a preceding load, since currentKataIDs is null until then; the bracket keeps the OR list
   * together inside the caller's condition.
   */
  public WhereCondition getDuplicateWhereCondition(DataObject dataObject) {
  	WhereCondition wc = new WhereCondition(dataObject);
  	wc.openBracket();
  	Iterator iterKataIDs = this.currentKataIDs.iterator();
  	while (iterKataIDs.hasNext()) {
  		Identifier currentKataID = (Identifier) iterKataIDs.next();
  		wc.appendOr(A.KATALOG_NI.getFieldName(), currentKataID.getIntIdentifier());
  	}
  	wc.closeBracket();
  	return wc;
  }
}
