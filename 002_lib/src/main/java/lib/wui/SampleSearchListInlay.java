/*
 * Search list with an empty init hook and no data object. Its condition, ordering and row text are
 * the fixed string "dummy".
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.SimpleDataListInlay;

public class SampleSearchListInlay extends SimpleDataListInlay {

   public SampleSearchListInlay(AbstractDataListInlay.Owner owner) {
      super(owner);
   }

   protected void initCalledBySimpleDataListDetailArea() {
   }

   /**
    * Returns null, so no data object is created for the list.
    */
   protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
      return null;
   }

   protected String getWhereCondition() {
      return "dummy";
   }

   protected String getOrderByFields() {
      return "dummy";
   }

   protected String getRowString() {
      return "dummy";
   }

}
