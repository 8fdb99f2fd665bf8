/*
 * Handles Control-key shortcuts, but only while the frame variant parameter equals "M"; in any
 * other variant every key is reported as unhandled. Each handled key opens a screen, either
 * through the MainMenu passed to the constructor or through a static frame opener.
 */
package lib.wui;

import de.lorvatra.wuic.ShortCutStd;

import java.awt.event.KeyEvent;

import lib.common.Parameter;

public final class MainShortCuts extends ShortCutStd {
  private MainMenu  mainMenu;

  public MainShortCuts(MainMenu mainMenu) {
    this.mainMenu= mainMenu;
  }

  @Override
  protected final boolean interpretControlModifiedKeys(int KeyEventVKcode) {
    // Outside variant "M" this returns false without asking the base class. Within "M", keys not
    // listed here fall through to the base class.
    if("M".equals(Parameter.getInstance().getValue(Parameter.FRAME_VARIANT))) {
      switch(KeyEventVKcode) {
      case KeyEvent.VK_U:
        GlobalInWui.getInstance().closeDialogs();
        mainMenu.openAusleihe();
        return true;
      case KeyEvent.VK_R:
        GlobalInWui.getInstance().closeDialogs();
        mainMenu.openRuecknahme();
        return true;
      case KeyEvent.VK_E:
        mainMenu.openRecherche();
        return true;
      case KeyEvent.VK_N:
        FrLeserPr.getOrCreateMainInstance().newInputIfVacant();
        return true;
      case KeyEvent.VK_K:
        mainMenu.openKata();
        return true;
      case KeyEvent.VK_I:
        GlobalInWui.getInstance().closeDialogs();
        FrRunaSlIndiv.open(null);
        return true;
      case KeyEvent.VK_L:
        GlobalInWui.getInstance().closeDialogs();
        FrVerlSl.open(null);
        return true;
      default:
        return super.interpretControlModifiedKeys(KeyEventVKcode);
      }
    }

    return false;
  }

}
