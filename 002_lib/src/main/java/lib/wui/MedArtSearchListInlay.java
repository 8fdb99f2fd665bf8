/*
 * List half of the media-type screen. The two filter fields produce the WHERE condition, each row
 * is read into one DoMedArt and shown as "short code / description", and rows are ordered by short
 * code. Deletion is intercepted so that entries matching DoMedArt.StaticShortDescriptions cannot
 * be removed.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.SimpleDataListInlay;
import de.lorvatra.wuic.StandardDialog;

import lib.data.DoMedArt;

public class MedArtSearchListInlay extends SimpleDataListInlay {
  private DoMedArt      doMedArt;

  private MustTextField medArtKb, medArtBz;

  public MedArtSearchListInlay(AbstractDataListInlay.Owner owner) {
    super(owner);
  }

  @Override
  protected void initCalledBySimpleDataListDetailArea() {
    setHelpContext("Lendorg");
    newPanel();
    medArtKb= createTextField(getAppResStr("Kuerzel"), 3);
    medArtBz= createTextField(getAppResStr("Bezeichnung"), 20);
  }

  @Override
  protected DataObject createListDataObjects(
      DataObjectConstructionDetails docd) {
    // The object is kept in a field because getRowString reads the current row from it, so this
    // must have run before any row is rendered.
    return doMedArt= new DoMedArt(docd);
  }

  public String getSelectionFields() {
    return "MedArtKb, MedArtBz";
  }

  public String getWhereCondition() {
    // The short code is a prefix match and the description a substring match. For example,
    // entering "B" and "uch" gives "B%" for MedArtKb and "%uch%" for MedArtBz. An empty field adds
    // no condition.
    WhereCondition whereCondition= createWhereCondition();
    if(medArtKb.getText().length() > 0) {
      whereCondition.append("MedArtKb", medArtKb.getText()+"%");
    }
    if(medArtBz.getText().length() > 0) {
      whereCondition.append("MedArtBz", "%"+medArtBz.getText()+"%");
    }
    return whereCondition.toString();
  }

  @Override
  public String getOrderByFields() {
    return "MedArtKb";
  }

  public String getRowString() {
    return doMedArt.getText("MedArtKb")+" / "+doMedArt.getText("MedArtBz");
  }

  @Override
  protected void deleteButtonAction() {
    Identifier identifier= getSelectedIdentifier();
    Logger.getInstance().debug(getClass(), "user wants to delete "+identifier);
    // Basiseintraege duerfen nicht geloescht werden, "MC" ist davon ausgenommen
    if(!"MC".equals(identifier.getStringIdentifier())) {
      // The check uses indexOf, so any identifier that merely contains one of the static codes is
      // refused, not only an exact match. Only the exact identifier "MC" bypasses the loop, and a
      // refusal returns before the base delete runs.
      for(int i= 0; i < DoMedArt.StaticShortDescriptions.length; i++ ) {
        if(identifier.getStringIdentifier().indexOf(DoMedArt.StaticShortDescriptions[i]) > -1) {
          StandardDialog.presentText(getFrame(), new String[] {getAppResStr("Dieser_Basiseintrag_darf_nicht_geloescht_werden.")});
          return;
        }
      }
    }
    super.deleteButtonAction();
  }
}
