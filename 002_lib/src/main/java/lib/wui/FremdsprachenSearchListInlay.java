/*
 * Search list for DoFrmdSpra records: the two filter fields become a where condition, results are
 * ordered by code, and each row shows code and description. doFrmdSpra1 is set when the list data
 * object is created and is read back by getRowString.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.SimpleDataListInlay;

import lib.common.R;
import lib.data.A;
import lib.data.DoFrmdSpra;

public class FremdsprachenSearchListInlay extends SimpleDataListInlay {

  private DoFrmdSpra doFrmdSpra1;
  private MustTextField frmdSpraKb;
  private MustTextField frmdSpraBz;

  public FremdsprachenSearchListInlay(AbstractDataListInlay.Owner owner) {
    super(owner);
  }

  protected void initCalledBySimpleDataListDetailArea() {
    setTitle(R.getString("Fremdsprachen"));
    newPanel();
    frmdSpraKb = createTextField(R.getString("Kuerzel"), A.FRMDSPRAKB);
    frmdSpraBz = createTextField(R.getString("Bezeichnung"), 20);
  }

  protected DataObject createListDataObjects(DataObjectConstructionDetails details) {
    return doFrmdSpra1 = new DoFrmdSpra(details);
  }

  public String getSelectionFields() {
    return "FrmdSpraKb, FrmdSpraBz";
  }

  public String getWhereCondition() {
    WhereCondition condition = createWhereCondition();
    // Blank or whitespace-only filters are skipped. The code is matched as a prefix, so en becomes
    // en%, while the description may match anywhere, as %en%.
    if (frmdSpraKb.getText().trim().length() > 0) {
      condition.append("FrmdSpraKb", frmdSpraKb.getText()+"%");
    }
    if (frmdSpraBz.getText().trim().length() > 0) {
      condition.append("FrmdSpraBz", "%"+frmdSpraBz.getText()+"%");
    }
    return condition.toString();
  }

  public String getOrderByFields() {
    return "FrmdSpraKb";
  }

  public String getRowString() {
    // For code EN and description English the row reads EN/English.
    return doFrmdSpra1.getText("FrmdSpraKb") + "/" + doFrmdSpra1.getText("FrmdSpraBz");
  }
}
