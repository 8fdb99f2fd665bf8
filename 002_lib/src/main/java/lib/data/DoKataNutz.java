/*
 * Represents one row of the KataNutz table, a usage variant of a catalogue entry with grade level,
 * usage durations, religion, up to four foreign languages, branch and bilingual setting. Columns
 * and indices are static arrays that the overridden getters hand to the base class. Before saving,
 * it copies KatalogNi from a linked DoKata, allocates an identifier when getMode() returns 0, and
 * fills a blank description from the other columns. Reading a NUTZUNGSDAUER change from 0 to 1 as
 * unmodified keeps that edit from counting as a change.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;

public class DoKataNutz extends DataObjectWithSessionData {

  public static final String TABLE_NAME = "KataNutz";

  /**
   * Column list shared by every instance; the base class reads it through getAttributes(), so its
   * order defines the row layout.
   */
  public static final AbstractAttribute[] attributes = {
    new NumericAttribute("Katalog-Nutzungsvariante", "KataNutzNi"), A.KATALOG_NI,
    new VarcharAttribute("Bezeichnung der Katalog-Nutzungsvariante", "KataNutzBz", 60),
    A.KLASSENSTU, A.NUTZUNGSDAUER, A.NUTZUNGSDAUER_FS1, A.NUTZUNGSDAUER_FS2,
    A.NUTZUNGSDAUER_FS3, A.NUTZUNGSDAUER_FS4, A.RELIGIONID,
    new CharAttribute("Fremdsprache 1", "FrSpra1Id", A.FRMDSPRAKB),
    new CharAttribute("Fremdsprache 2", "FrSpra2Id", A.FRMDSPRAKB),
    new CharAttribute("Fremdsprache 3", "FrSpra3Id", A.FRMDSPRAKB),
    new CharAttribute("Fremdsprache 4", "FrSpra4Id", A.FRMDSPRAKB),
    A.ZWEIGID, A.BILINGUAL_ID
  };

  /**
   * The first index covers KataNutzNi alone, the second the catalogue key, which
   * deleteAllForKatalog filters on.
   */
  public static final Index[] indices = {
      new Index(new IndexItem[]{new IndexItem("KataNutzNi")}, 1),
      new Index(new IndexItem[]{new IndexItem(A.KATALOG_NI)}, 0)
  };
  
  //------------------ private fields -----------------

  private DoKata catalogueDependence;

  //------------------------Konstruktoren----------------------------

  public DoKataNutz() {
    // Delegates with the shared Global instance as construction details.
    this(Global.getInstance());
  }

  public DoKataNutz(ExtendedDataObjectConstructionDetails edocd) {
    super(edocd);
  }

  public DoKataNutz(Connection conn) {
    super(conn);
  }

  public DoKataNutz(DataObjectConstructionDetails docd) {
    super(docd);
  }

  public DoKataNutz(final Connection conn, ExtendedDataObjectConstructionDetails edocdIn) {
    super(conn, edocdIn);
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
  
  public void setDependence(DoKata dependence) {
    catalogueDependence = dependence;
  }
  
  /**
   * a change of nutzungsdauer from 0 to 1 is not regarded as modification
   */
  @Override
  public boolean isModifiedColumn(String columnName) {
    // Field names are compared case-insensitively, so any casing of the column name takes this
    // path; all other columns go straight to the base check.
    if (columnName.equalsIgnoreCase(A.NUTZUNGSDAUER.getFieldName())) {
      Object orig =  getOriginalOf(columnName);
      Object modi = getWorkedOnOf(columnName);
      // Example: original 0, edited 1 returns false; original 0, edited 2, or a null original,
      // falls through to the base comparison.
      if (orig != null && (Integer)orig == 0 && (Integer)modi == 1)
        return false;
    }
    return super.isModifiedColumn(columnName);
  }
  
  @Override
  public boolean save() {
    // Runs before identifier allocation and super.save(), so the copied KatalogNi is part of what
    // gets written.
    if (catalogueDependence != null) {
      setInt("KatalogNi", catalogueDependence.getInt("KatalogNi"));
    }
    if (getMode() == 0) {
      allocateNewIdentifier();
    }
    String result = getWorkedOnText("KataNutzBz");
    // Example: Klassenstu "7", ZweigId "", BilingId "", ReligionId "ev", FrSpra1Id "E", the other
    // languages empty gives "7-ev-E"; empty parts are skipped so no doubled hyphens appear.
    if (result.trim().length() == 0) { // make a substitute
      result = add(result, getWorkedOnText("Klassenstu"));
      result = add(result, getWorkedOnText("ZweigId"));
      result = add(result, getWorkedOnText("BilingId"));
      result = add(result, getWorkedOnText("ReligionId"));
      result = add(result, getWorkedOnText("FrSpra1Id"));
      result = add(result, getWorkedOnText("FrSpra2Id"));
      result = add(result, getWorkedOnText("FrSpra3Id"));
      result = add(result, getWorkedOnText("FrSpra4Id"));
      setText("KataNutzBz", result);
    }
    return super.save();
  }
  
  /**
   * Appends toGlue with a hyphen separator only when both sides are non-empty; an empty toGlue
   * leaves result unchanged.
   */
  private String add(String result, String toGlue) {
    if (toGlue.length() > 0) {
      if (result.length() > 0) {
        result += "-";
      }
      result += toGlue;
    }
    return result;
  }
  
  public void deleteAllForKatalog(final int katalogNi) {
    // Removes every usage variant whose KatalogNi equals the given number, regardless of this
    // object's loaded row.
    this.deleteFreeConditioned("KatalogNi = " + katalogNi);
  }

}
