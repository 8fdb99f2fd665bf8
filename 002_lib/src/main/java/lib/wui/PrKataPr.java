/*
 * Builds a printable form whose main data object is a DoKata, adding one labelled presenter per
 * entry in the order they are created. Plain text and int presenters are bound to a single field
 * name. Callback presenters instead get their text from an anonymous Callback that reads several
 * fields of the shared doKata field and writes the combined string into its own presenter. Each
 * callback reaches its presenter through a field assigned from the create call, so that field must
 * be set before the callback runs.
 */
package lib.wui;

import de.lorvatra.print.DataPropertyPrint;
import de.lorvatra.print.PrintableCallback;
import de.lorvatra.util.Callback;

import lib.common.R;
import lib.data.DoKata;
import lib.data.DoMedArt;
import lib.data.DoSperrKat;

public class PrKataPr extends DataPropertyPrint {

  private DoKata doKata;

  private PrintableCallback signatur;
  private PrintableCallback erschSpra;
  private PrintableCallback verlagPres;
  private PrintableCallback erschJahr;
  private PrintableCallback mediaCount;
  private PrintableCallback verf;
  private PrintableCallback vormerk;
  private PrintableCallback altEmpf;

  public PrKataPr() {
    super();
    // doKata is assigned in the same expression that registers it, so every callback below reads
    // the very object that supplies the printed data.
    setMainDataObject(doKata = new DoKata(GlobalInWui.getInstance()));

    createTextPresenter(R.getString("Autor"), "Autor");
    createTextPresenter(R.getString("Titel"), "Titel");
    createTextPresenter(R.getString("Untertitel"), "UntTitel");
    createTextPresenter(R.getString("Zeitschriftentitel"), "ZeitsTitel");
    createIntPresenter(R.getString("Jahrgang"), "Jahrgang");
    // Both parts are always joined with " / ". Empty land "L" with empty language gives "L /"
    // after trim; only when both are empty does the result shrink to "/", which is then blanked.
    erschSpra = createCallbackPresenter("Ersch.land / Sprache", new Callback() {
      public void callback() {
        String text = (doKata.getText("ErschLand") + " / " + doKata.getText("Sprache")).trim();
        if (text.equals("/")) text = ""; // reset
        erschSpra.setText(text);
      }
    });
    createTextPresenter("ISSN", "ISSN");
    createReference(R.getString("Medienart"), "MedArtKb", new DoMedArt(), "MedArtBz");
    createTextPresenter(R.getString("Fachnotation"), "Fachnota");
    createTextPresenter(R.getString("Band"), "Bandangabe");
    createTextPresenter(R.getString("Nebeneintraege"), "NebenEintr");
    createTextPresenter(R.getString("Herausgeber"), "Herausgeb");
    verlagPres = createCallbackPresenter(R.getString("Verlagsort_/_Verlag"), new Callback() {
      public void callback() {
        String verlagComplete = doKata.getText("Verlagsort");
        String verlag = doKata.getText("Verlag");
        // The colon is added only when a publisher exists: place "P" and publisher "V" give "P:
        // V", while an empty publisher leaves just "P".
        if (!verlag.equals("")) verlagComplete += ": " + verlag;
        verlagPres.setText(verlagComplete);
      }
    });
    signatur = createCallbackPresenter(R.getString("Signatur"), new Callback() {
      public void callback() {
        signatur.setText(doKata.getSignatureMax());
      }
    });
    createTextPresenter(R.getString("Auflage"), "Auflage");
    erschJahr = createCallbackPresenter(R.getString("Erscheinungsjahr"), new Callback() {
    public void callback() {
      // The trim removes the joining space when either the remark or the suppressed year text is
      // empty.
      erschJahr.setText((doKata.getText("ErschBem") + " " + doKata.getIntAsStringZeroSuppressed("ErschJahr")).trim());
    }});
    createIntPresenter(R.getString("Aufnahmejahr"), "AufnJahr");
    createTextPresenter(R.getString("Bestellnummer"), "BestNr");
    createTextPresenter(R.getString("ISBN"), "ISBN");
    createTextPresenter(R.getString("Schlagworte"), "Schlagwort");
    createTextPresenter(R.getString("Koerperschaft"), "Koerpers");
    createTextPresenter(R.getString("Einheitssachtitel"), "EinhSaTit");
    createTextPresenter(R.getString("Uebersetzt_aus"), "Uebersetzt");
    createTextPresenter(R.getString("Reihe"), "Reihe");
    createTextPresenter(R.getString("Umfangsangabe"), "Umfang");
    createTextPresenter(R.getString("Illustration"), "Illust");
    createTextPresenter(R.getString("Beilagen"), "Beilagen");
    createTextPresenter(R.getString("Fussnote"), "Fussnote");
    altEmpf = createCallbackPresenter("Altersempfehlung", new Callback() {
      public void callback() {
        // Unlike the year, the age value comes from getInt without zero suppression. An empty
        // remark with value 12 prints "12" after trim.
        altEmpf.setText((doKata.getText("AltEmpfBem") + " " + doKata.getInt("AltEmpf")).trim());
      }
    });
    createTextPresenter(R.getString("Interessenskreise"), "InterKreis");
    createReference(R.getString("Sperrgrund"), "SperrKatNi", new DoSperrKat(), "SperrKatBz");
    createTextPresenter(R.getString("Statistikgruppe"), "StatGruppe");
    createTextPresenter(R.getString("Externe_Infos"), "InfoLink");
    mediaCount = createCallbackPresenter(R.getString("Exemplarzahl"), new Callback() {
      public void callback() {
        mediaCount.setText(String.valueOf(doKata.getMediaCount()));
      }
    });
    verf = createCallbackPresenter(R.getString("Verfuegbarkeit"), new Callback() {
      public void callback() {
        // Availability depends on the current user's group id, which is looked up anew each time
        // the callback runs.
        verf.setText(doKata.getLendState(GlobalInWui.getInstance().getCurrentUser().getGroupId(), GlobalInWui.getInstance()));
      }
    });
    vormerk = createCallbackPresenter(R.getString("Vormerkung"), new Callback() {
      public void callback() {
        vormerk.setText(doKata.getReservations());
      }
    });
    // The separator sets the annotation apart, and it is the only field given extended width.
    addSpaceSeparator();
    createTextPresenter(R.getString("Annotation"), "Annotation").setExtendedWidth(true);
  }

  protected String getTitle() {
    // The printout's title comes from the RAKkurz field, which is not otherwise shown as a
    // presenter.
    return doKata.getText("RAKkurz");
  }
}
