/*
 * Maps the Kauf table, recording that a reader bought a catalogue title with date, count and
 * single price. Static arrays define the columns, a two-part index on reader and catalogue plus
 * one on catalogue, and foreign keys to the Leser and Katalog tables; the overridden getters
 * expose them to the base class. Helpers load one purchase by its two numbers, delete purchases by
 * title and reader or by reader alone, and total the stored prices for one reader.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.DecimalAttribute;
import de.lorvatra.dataobj.ForeignKey;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;

import java.sql.Connection;

import lib.common.Global;

/**
 * a purchase of a title by a reader 
 */
public class DoKauf extends DataObject {

  public static final String TABLE_NAME = "Kauf"; 
  
  public static final AbstractAttribute[] attributes = { 
      A.KATALOG_NI, A.LESER_NI, 
      new DateAttribute("Kaufdatum", "KaufDatum"),
      new NumericAttribute("Anzahl", "Anzahl"),
      new DecimalAttribute("Einzelpreis", "Preis"),
      A.ERFASS_ANW          
  };
  
  public static final Index[] indices = {
      new Index(new IndexItem[]{new IndexItem(A.LESER_NI), new IndexItem(A.KATALOG_NI)}, 1),
      new Index(new IndexItem[]{new IndexItem(A.KATALOG_NI)}, 0)
  };
  
  /**
   * Declares that LeserNi refers to the Leser table and KatalogNi to the Katalog table.
   */
  public static final ForeignKey[] foreignKeys = {
    new ForeignKey(A.LESER_NI, "Leser"),
    new ForeignKey(A.KATALOG_NI, "Katalog")
  };

  @Override
  public ForeignKey[] getForeignKeys() {
    return foreignKeys;
  }

  //------------------------Konstruktoren----------------------------

  public DoKauf() {
    this(Global.getInstance());
  }

  public DoKauf(DataObjectConstructionDetails docd) {
    super(docd);
  }

  public DoKauf(final Connection conn) {
    super(conn);
  }

  
  //-------------------Eigenständige Funktionen--------------------
  
  /**
   * @return the tableName
   */
  @Override
  public String getTableName() {
    return TABLE_NAME;
  }

  /**
   * 
   * @return the attributes
   */
  @Override
  public AbstractAttribute[] getAttributes() {
    return attributes;
  }

  /**
   * @return the indices
   */
  @Override
  public Index[] getIndices() {
    return indices;
  }

  public boolean load(final int katalogNi, final int leserNi) {
    // Builds a two-part identifier in the order katalogNi, leserNi and lets the base load() fetch
    // the matching row; returns its success flag.
    return load(new Identifier(new Object[] {katalogNi, leserNi}));
  }

  public boolean deleteReaderTitle(final int katalogNi, final int leserNi) {
    // Both numbers are ints, so the condition is built directly; it deletes all rows matching that
    // title and reader pair.
    return deleteFreeConditioned("KatalogNi = " + katalogNi + " and LeserNi = " + leserNi);
  }

  public boolean deleteReader(final int leserNi) {
    return deleteFreeConditioned("LeserNi = " + leserNi);
  }

  public double getSum(Identifier individualIdentifier) {
    // Reduces the identifier to its int value and reuses the int overload.
    return getSum(individualIdentifier.getIntIdentifier());
  }

  /**
   * Synchronized because the query runs on this object's own cursor through select, nextRow and
   * closeQuery; two threads on one instance would otherwise advance the same result set.
   */
  public synchronized double getSum(int leserNi) {
    double result = 0;
    WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(this);
    wc.append(A.LESER_NI, leserNi);
    select(wc);
    // Adds each matching row's Preis as stored; example rows 4.50 and 12.00 give 16.5, and no rows
    // give 0.
    while(nextRow()) {
      result += getDouble("Preis");
    }
    // Closing after the loop releases the query before the total is logged and returned.
    closeQuery();
    Logger.getInstance().debug(getClass(), "price sum = " + result);
    return result;
  }

}
