/*
 * Maps the LegrMedart association table, where each row links a reader group, by internal number,
 * to a media type, by a three-character code. The generic Identifier-based methods turn the master
 * identifier into the group number and the detail identifier into the media type code. Rows are
 * only inserted or deleted, never updated.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.AssoDataObject;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;

import java.sql.Connection;

import lib.common.Global;

public class DoLegrMedart extends AssoDataObject {
  public static final String TABLE_NAME = "LegrMedart";
  public static final AbstractAttribute[] attributes = new AbstractAttribute[] {
          new NumericAttribute("Lesergruppe, interne Nummer", "LeserGruNi"),
          new CharAttribute("Kurzbezeichnung Medienart", "MedArtKb", 3) };

  /**
   * Both column orders are indexed so lookups work from either side of the association.
   */
  public static final Index[] indices = new Index[] {
          new Index(new IndexItem[] { new IndexItem("LeserGruNi", 0), new IndexItem("MedArtKb", 0) }, 1),
          new Index(new IndexItem[] { new IndexItem("MedArtKb", 0), new IndexItem("LeserGruNi", 0) }, 0),
  };

  public DoLegrMedart() {
    super(Global.getInstance());
  }

  public DoLegrMedart(DataObjectConstructionDetails details) {
    super(details);
  }

  public DoLegrMedart(Connection conn) {
    super(conn);
    // Of the three constructors, only this one calls ensureMetaDataIsAvailableForAllColumns.
    ensureMetaDataIsAvailableForAllColumns();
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
  public boolean isLinked(Identifier masterId, Identifier detailId) {
    return isLinked(masterId.getIntIdentifier(), detailId.getStringIdentifier());
  }

  public boolean isLinked(int leserGruNi, String medArtKb) {
    WhereConditionForPrepStmts where = new WhereConditionForPrepStmts(this);
    where.append("LeserGruNi", leserGruNi);
    where.append("MedArtKb", medArtKb);
    // True when a row matches both the group and the media type.
    return isAvailable(where);
  }

  @Override
  public void link(Identifier masterId, Identifier detailId) {
    // Synchronized because the insert goes through this object's current row; it does not check
    // isLinked first.
    synchronized (this) {
      this.newRow();
      this.setInt("LeserGruNi", masterId.getIntIdentifier());
      this.setText("MedArtKb", detailId.getStringIdentifier());
      this.insert();
    }
  }

  @Override
  public void unlink(Identifier masterId, Identifier detailId) {
    // Deletes only the row matching both the group and the media type.
    WhereCondition where = new WhereCondition(this);
    where.append("LeserGruNi", masterId.getIntIdentifier());
    where.append("MedArtKb", detailId.getStringIdentifier());
    this.deleteFreeConditioned(where);
  }

  public void unlinkAll(Identifier masterId) {
    // Deletes every media type link of the group; the number is written straight into the
    // condition text.
    this.deleteFreeConditioned("LeserGruNi = " + masterId.getIntIdentifier());
  }

}
