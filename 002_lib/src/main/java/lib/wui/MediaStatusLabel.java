/*
 * Read-only label whose loadValue shows the lending state that the given DoMedien computes from
 * the global UI context.
 */
package lib.wui;

import de.lorvatra.wuic.DataTextPresenter;

import lib.data.DoMedien;

public class MediaStatusLabel extends DataTextPresenter {
  private DoMedien  doMedien;

  public MediaStatusLabel(DoMedien doMedien) {
    super(null, doMedien);
    this.doMedien= doMedien;
  }

  @Override
  public void loadValue() {
    setText(doMedien.getLendState(GlobalInWui.getInstance()));
  }
}
