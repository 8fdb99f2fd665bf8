/*
 * Rebuilds the catchword table from the catalog. It first deletes all stored catchwords, then
 * reads each title's Schlagwort text and splits it at newlines or semicolons, as the parameter
 * selects. Each word is cut to the key column length, and only words not yet stored are saved. The
 * loop stops when the alive confirmer ends the run and reports progress per title; getFinalMessage
 * reports the amount inserted.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.InterruptibleProcess2;
import de.lorvatra.middle.SessionResources;
import de.lorvatra.middle.StatusInfoPresenter;
import de.lorvatra.util.LitaryTokanizer;

import lib.data.DoKata;
import lib.data.DoSchlagwKet;

public class CatchwordBuild implements InterruptibleProcess2
{
  private SessionResources sessionResources;
  private int counter;
  /**
   * Counts inserted catchwords; perform does not reset it, so repeated runs on one instance add
   * up.
   */
  private int amount;

  public CatchwordBuild(SessionResources sessionResources)
  {
    this.sessionResources = sessionResources;
  }

  public String getName()
  {
    return sessionResources.getAppResStr("Schlagwortliste_neu_aufbauen");
  }

  public void perform(DataObjectConstructionDetails docd, AliveConfirmer ac, StatusInfoPresenter sip)
  {
    // Words longer than the key column would not fit, so this length bounds each stored word.
    int keyLength = DoSchlagwKet.attributes[0].getLength();
    LitaryTokanizer tokanizer;
    if (Parameter.getInstance().isCatchwordNewLine())
      tokanizer = new LitaryTokanizer("", "\n");
    else
      tokanizer = new LitaryTokanizer("", ";");
      
    DoSchlagwKet doSchlagwKet = new DoSchlagwKet();
    // Deleted before reading, so an interrupted run leaves only the catchwords stored up to that
    // point.
    doSchlagwKet.deleteAll();
    DoKata doKata = new DoKata();

    sip.setStatusInformation(sessionResources.getAppResStr("Initialisiere_..."));
    doKata.select("Schlagwort");
    // This local counter only drives the progress text.
    int counter = 0;
    while (ac.isToRun() && doKata.nextRow())
    {
      counter++;
      sip.setStatusInformation(counter + " " + sessionResources.getAppResStr("Titel_verarbeitet"));

      String schlagwortString = doKata.getText("Schlagwort");
      String[] keyWords = tokanizer.getWords(schlagwortString);
      for (int i = 0; i < keyWords.length; i++)
      {
        // Truncation happens before the existence check, so two long words sharing their first
        // keyLength characters are stored once.
        if (keyWords[i].length() > keyLength)
          keyWords[i] = keyWords[i].substring(0, keyLength);
        if (keyWords[i].length() == 0)
          continue;

        // nur einen Eintrag speichern, der nicht schon existiert
        if (doSchlagwKet.load(keyWords[i]))
          continue;

        amount++;

        doSchlagwKet.newRow();
        doSchlagwKet.setSchlagwortkette(keyWords[i]);
        doSchlagwKet.save();
      }
    }
    doKata.closeQuery();
  }

  public String getFinalMessage()
  {
    return getAmount() + " " + sessionResources.getAppResStr("Schlagworte");
  }

  public int getAmount()
  {
    return amount;
  }
}
