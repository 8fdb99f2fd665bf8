/*
 * Maps the Kurse table, whose rows are identified by A.KURS_KB and A.JAHRGANG together. Before
 * deletion it checks and removes references in the reader-course and catalog-course tables through
 * two helper objects. Each helper is created the first time it is needed on this object's
 * connection, registered, and reused afterwards.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.util.HintContainer;

import java.sql.Connection;

import lib.common.Global;
import lib.common.R;

public final class DoKurse extends DataObject {
  public static final String TABLE_NAME = "Kurse";
  public static final AbstractAttribute[] attributes = new AbstractAttribute[] {
          A.KURS_KB,
          new CharAttribute("Kursbezeichnung", "KursBez", 60),
          A.JAHRGANG,
          new VarcharAttribute("Fach", "Fach", 20),
          new VarcharAttribute("Kursart", "Kursart", 20)
  };

  /**
   * The second index repeats the key columns in reverse order for lookups by year group.
   */
  public static final Index[] indices = new Index[] {
          new Index(new IndexItem[] { new IndexItem(A.KURS_KB), new IndexItem(A.JAHRGANG) }, 1),
          new Index(new IndexItem[] { new IndexItem(A.JAHRGANG), new IndexItem(A.KURS_KB) }, 0), };

  private DoLeserKurse doLeserKurse;
  private DoKataKurse doKataKurse;

  public DoKurse() {
    this(Global.getInstance());
  }

  public DoKurse(DataObjectConstructionDetails details) {
    super(details);
  }

  public DoKurse(Connection conn) {
    super(conn);
  }

  /**
   * Identifier values must follow the key column order: KursKb first, then the year group.
   */
  public boolean load(String kursKb, String jahrgang) {
    return load(new Identifier(new Object[] { kursKb, jahrgang }));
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

  public boolean hasGotAnyRecord() {
    // Selects only the key column; the result is true when at least one course row exists.
    return isQueryFindingRecords("select "
            + A.KURS_KB.getFieldName() + " from " + TABLE_NAME);
  }

  /**
   * Collects one hint per table that still refers to the course; an empty container means none was
   * found. The check matches on KursKb alone, using the identifier's string value.
   */
  public HintContainer getDeletionHindranceNotActive(Identifier identifier) {
    HintContainer hintContainer = new HintContainer();

    if (doLeserKurse == null) {
      register(doLeserKurse = new DoLeserKurse(getConnection()));
    }
    if (doLeserKurse.contains("KursKb", identifier.getStringIdentifier())) {
      hintContainer.addHint(R.getString("Leser"));
    }

    if (doKataKurse == null) {
      register(doKataKurse = new DoKataKurse(getConnection()));
    }
    if (doKataKurse.contains("KursKb", identifier.getStringIdentifier())) {
      hintContainer.addHint(R.getString("Katalog"));
    }
    return hintContainer;
  }

  @Override
  public boolean delete() {
    if (doLeserKurse == null) {
      register(doLeserKurse = new DoLeserKurse(getConnection()));
    }
    // Links are removed before the course row itself, using the key values of the currently loaded
    // row, so a row must be loaded first.
    doLeserKurse.unlinkAllKurse(this.getText(A.KURS_KB), this.getText(A.JAHRGANG));
    if (doKataKurse == null) {
      register(doKataKurse = new DoKataKurse(getConnection()));
    }
    doKataKurse.unlinkAllKurse(this.getText(A.KURS_KB), this.getText(A.JAHRGANG));
    return super.delete();
  }

}
