/*
 * Search list for religions, filtered by code and description fields. createListDataObjects keeps
 * the DoReligion it builds so getRowString can read the current row from it. The query is
 * assembled from getSelectionFields, getWhereCondition and getOrderByFields.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.SimpleDataListInlay;

import lib.data.A;
import lib.data.DoReligion;

public class ReligionSearchListInlay extends SimpleDataListInlay {

   private DoReligion doReligion;
   private MustTextField religionId;
   private MustTextField religionBz;

   public ReligionSearchListInlay(AbstractDataListInlay.Owner owner) {
      super(owner);
   }

   protected void initCalledBySimpleDataListDetailArea() {
      setTitle(getAppResStr("Religion"));

      newPanel();
      religionId = createTextField(getAppResStr("Kuerzel"), A.RELIGIONID);
      religionBz = createTextField(getAppResStr("Bezeichnung"), 20);
   }

   protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
      // The object is kept in a field because getRowString reads the current row from it, so this
      // must run before any row text is asked for.
      return doReligion = new DoReligion(docd);
   }

   public String getSelectionFields() {
      return "ReligionId, ReligionBz";
   }

   public String getWhereCondition() {
      WhereCondition whereCondition = createWhereCondition();

      // Empty fields add no condition. The code is a prefix match, so "EV" becomes "EV%", while
      // the description matches anywhere, so "kath" becomes "%kath%".
      if (religionId.getText().length() > 0) {
         whereCondition.append("ReligionId", religionId.getText() + "%");
      }
      if (religionBz.getText().length() > 0) {
         whereCondition.append("ReligionBz", "%" + religionBz.getText() + "%");
      }
      return whereCondition.toString();
   }

   public String getOrderByFields() {
      return "ReligionId";
   }

   public String getRowString() {
      return doReligion.getText("ReligionId") + "/" + doReligion.getText("ReligionBz");
   }

}
