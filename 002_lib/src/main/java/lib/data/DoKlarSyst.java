/*
 * Maps the KlarSyst table, a tree in which each row names its parent's internal number in
 * KlarSyUeNi, with 0 marking a top-level entry. getAll and getVector walk upward from an entry by
 * reloading this same object with each parent's number, so after a call the current row is the
 * highest entry reached. The level helpers read that upward list from its far end to get top-down
 * levels. loadCreateByDescriptions walks down a path of descriptions from the top, using
 * loadByDescription per level and inserting any level that is missing.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.ForeignKey;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.SelfChainingDataObject;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;

import java.sql.Connection;
import java.util.Vector;

import lib.common.Global;

public final class DoKlarSyst extends SelfChainingDataObject {
  public static final String TABLE_NAME = "KlarSyst";
  /**
   * Columns are the internal number, a description of up to 60 characters, the parent's internal
   * number and a sort position.
   */
  public static final AbstractAttribute[] attributes = new AbstractAttribute[] {
          A.KLARSYST_NI,
          new VarcharAttribute("Bezeichnung der Klartext-Systematik", "KlarSystBz", 60),
          new NumericAttribute("Übergeordnete Klartext-Systematik, interne Nummer", "KlarSyUeNi"),
          A.SORTPOS };

  /**
   * The second index groups children under their parent and orders them by sort position, then
   * description.
   */
  public static final Index[] indices = new Index[] {
          new Index(new IndexItem[] { new IndexItem(A.KLARSYST_NI) }, 1),
          new Index(new IndexItem[] { new IndexItem("KlarSyUeNi"), new IndexItem(A.SORTPOS),
                  new IndexItem("KlarSystBz") }, 0) };

  /**
   * KlarSyUeNi refers back to this same table's internal number, which is what makes the rows a
   * tree.
   */
  public static final ForeignKey[] foreignKeys = new ForeignKey[] {
                                                                          new ForeignKey(
                                                                                  new NumericAttribute(
                                                                                          "Übergeordnete Klartext-Systematik, interne Nummer",
                                                                                          "KlarSyUeNi"),
                                                                                  "KlarSyst", A.KLARSYST_NI) };

  @Override
  public ForeignKey[] getForeignKeys() {
    return foreignKeys;
  }

  public DoKlarSyst() {
    this(Global.getInstance());
  }

  public DoKlarSyst(DataObjectConstructionDetails details) {
    super(details);
  }

  public DoKlarSyst(Connection conn) {
    super(conn);
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }

  @Override
  public AbstractAttribute[] getAttributes() {
    return attributes;
  }

  @Override
  public Index[] getIndices() {
    return indices;
  }

  @Override
  protected SelfChainingDataObject getNewIndependentInstance() {
    // The new instance shares this object's connection.
    return new DoKlarSyst(getConnection());
  }

  @Override
  public String getSuperordinateInternalNumberColumnName() {
    // getAll and getVector read this column to find each entry's parent.
    return "KlarSyUeNi";
  }

  /**
   * @return descriptions from the top level down to the given entry, separated by blanks
   */
  public String getAll(int klarSystNi) {
    // Number 0 means no entry, so nothing is loaded.
    if (klarSystNi == 0) {
      return "";
    }
    // Example: entry B whose parent is top-level A yields "B", then the loop loads A and prepends
    // it, giving "A B".
    this.load(klarSystNi);
    String result = this.getText("KlarSystBz");
    // The walk ends when the parent number is 0 or the parent row cannot be loaded.
    while (this.getInt(this.getSuperordinateInternalNumberColumnName()) > 0
            && this.load(this.getInt(this.getSuperordinateInternalNumberColumnName()))) {
      result = this.getText("KlarSystBz") + " " + result;
    }
    return result;
  }

  public String get2Level(int klarSystNi) {
    if (klarSystNi == 0) {
      return "";
    }
    // The list runs from the entry upward, so its last element is the top level and size-2 the
    // level below it; for C under B under A it is [C, B, A] and the result is "A B".
    Vector<String> ergebnis = getVector(klarSystNi);
    String data = (String) ergebnis.lastElement();
    if (ergebnis.size() > 1) {
      data += " " + (String) ergebnis.elementAt(ergebnis.size() - 2);
    }
    return data;
  }

  public String[] get2LevelArray(int klarSystNi) {
    if (klarSystNi == 0) {
      return (new String[] { "", "" });
    }
    Vector<String> ergebnis = getVector(klarSystNi);
    String[] data = new String[2];
    // Index 0 holds the top level and index 1 the second level, or "" when the entry is itself
    // top-level.
    data[0] = (String) ergebnis.lastElement();
    if (ergebnis.size() > 1) {
      data[1] = (String) ergebnis.elementAt(ergebnis.size() - 2);
    } else {
      data[1] = "";
    }
    return data;
  }

  public String[] get3LevelArray(int klarSystNi) {
    if (klarSystNi == 0) {
      return (new String[] { "", "", "" });
    }
    Vector<String> ergebnis = getVector(klarSystNi);
    String[] data = new String[3];
    data[0] = (String) ergebnis.lastElement();
    if (ergebnis.size() > 1) {
      data[1] = (String) ergebnis.elementAt(ergebnis.size() - 2);
    } else {
      data[1] = "";
    }
    if (ergebnis.size() > 2) {
      // For a chain of two, size is 2, so the third level is "".
      data[2] = (String) ergebnis.elementAt(ergebnis.size() - 3);
    } else {
      data[2] = "";
    }
    return data;
  }

  // descriptions from the given entry up to the top level
  private Vector<String> getVector(int klarSystNi) {
    // Each load replaces this object's current row, so callers must not rely on a row loaded
    // earlier.
    Vector<String> data = new Vector<String>();
    this.load(klarSystNi);
    data.add(this.getText("KlarSystBz"));
    while (this.getInt(this.getSuperordinateInternalNumberColumnName()) > 0
            && this.load(this.getInt(this.getSuperordinateInternalNumberColumnName()))) {
      data.add(this.getText("KlarSystBz"));
    }
    return data;
  }

  /**
   * Synchronized because the lookups and inserts below use this object's current row as working
   * state.
   */
  public int loadCreateByDescriptions(String[] token) {
    synchronized (this) {
      int klarSyUeNi = 0;
      for (String element : token) {
        // The first null or empty token ends the path; later tokens are ignored, and an empty
        // first token returns 0.
        if (element == null || "".equals(element)) {
          break;
        }
        // Example: for {"A","B"} with A found as number 5 and B missing, B is inserted with parent
        // 5 and B's new number is returned.
        if (loadByDescription(klarSyUeNi, element)) {
          klarSyUeNi = this.getIdentifyValueInt();
        } else {
          Logger.getInstance().info(this.getClass(), "inserting " + element);
          // A new row gets the next allocated identifier, which is read back after saving to
          // become the parent for the next token.
          this.newRowWithNextIdentifierAllocation();
          this.setInt("KlarSyUeNi", klarSyUeNi);
          this.setText("KlarSystBz", element);
          this.save();
          klarSyUeNi = this.getIdentifyValueInt();
        }
      }
      return klarSyUeNi;
    }
  }

  /**
   * Returns true and leaves the match as the current row when a row has this parent and this exact
   * description.
   */
  public boolean loadByDescription(int klarSyUeNi, String klarSystBz) {
    synchronized (this) {
      WhereConditionForPrepStmts where = new WhereConditionForPrepStmts(this);
      where.append("KlarSyUeNi", klarSyUeNi);
      where.append("KlarSystBz", klarSystBz);
      if (!this.select(where)) {
        return false;
      }
      // Only the first matching row is taken; further duplicates are not reported.
      boolean success = this.nextRow();
      this.closeQuery();
      return success;
    }
  }

}
