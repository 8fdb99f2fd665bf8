/*
 * Maps the SchadCodes table of damage codes, each with a name, an abbreviation, a barcode, an
 * invoiced percentage, a flag column and a sort position, and adds a lookup by barcode.
 * getDeletionHindrance returns an empty container in every case, so this class reports no reason
 * against deleting a code.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.util.HintContainer;

import java.sql.Connection;

import lib.common.Global;

public final class DoSchadCodes extends DataObject {
  public static final String TABLE_NAME = "SchadCodes";

  public static final AbstractAttribute[] attributes = {
    new NumericAttribute("Beschaedigungscode, interne Nummer", "SchCdNi"),
    new VarcharAttribute("Beschaedigungscode, Klartext", "SchdCdBz", 60),
    new VarcharAttribute("Beschaedigungscode, Abkuerzung", "SchdCdAbk", 20),
    new VarcharAttribute("Beschaedigungscode, Barcode", "SchdCdBar", 20),
    new NumericAttribute("F\u00fchrt dieser Barcoe zur Nichtverf\u00fcgbarkeit und voller Berechnung", "NichtVfNi"),
	A.SORTPOS,
    new NumericAttribute("Prozentsatz, der in Rechnung gestellt wird", "SchdCdPrz"),
    new BooleanAttribute("Schlie\u00dft dieser Schadcode den Dialog", "SchdIsClos")
  };

  /**
   * The second index orders by sort position, then by the invoiced percentage, then by the
   * internal number.
   */
  public static final Index[] indices = {
    new Index(new IndexItem[] {
			new IndexItem("SchCdNi", 0)
    }, 1),
    new Index(new IndexItem[] {
      new IndexItem(A.SORTPOS),
      new IndexItem("SchdCdPrz"),
      new IndexItem("SchCdNi", 0)
    }, 0)
	};

  public DoSchadCodes() {
  	this(Global.getInstance());
  }

	public DoSchadCodes(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

  public DoSchadCodes(Connection connection) {
    super(connection);
  }

	public String getTableName() {
		return TABLE_NAME;
	}

	public AbstractAttribute[] getAttributes() {
		return attributes;
	}

	public Index[] getIndices() {
		return indices;
	}

  /**
   * Loads the first code whose SchdCdBar equals the barcode and returns whether one was found; a
   * failed select returns false straight away. The synchronized block keeps other threads off the
   * shared cursor between select and closeQuery.
   */
  public boolean loadByBarcode(String barcode) {
    synchronized (this) {
      if (!select(new WhereConditionForPrepStmts("SchdCdBar", barcode))) {
        return false;
      }
      boolean result = nextRow();
      closeQuery();
      return result;
    }
  }

	public HintContainer getDeletionHindrance(Identifier identifier) {
		HintContainer hc = new HintContainer();

		// nothing to check so far
		
		return hc;
	}

}
