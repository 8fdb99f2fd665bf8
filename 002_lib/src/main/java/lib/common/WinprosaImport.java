/*
 * Assigns courses to existing pupils from headerless delimited rows holding surname, first name
 * and a '-'-separated course list. Each row finds the pupil by name and fills in a missing
 * Jahrgang. In preview mode it shifts that year up by one. It then replaces all of the pupil's
 * course links with the listed courses, creating missing courses keyed by abbreviation and year.
 */
package lib.common;

import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.CSVImport;
import de.lorvatra.io.Logger;

import java.io.BufferedReader;
import java.nio.charset.Charset;
import java.util.StringTokenizer;

import lib.data.DoKurse;
import lib.data.DoLeser;
import lib.data.DoLeserKurse;

public class WinprosaImport extends CSVImport {

    /**
     * When true, new courses and links use the following year; the pupil's stored Jahrgang is not
     * changed.
     */
    private boolean vorschau;

    public WinprosaImport(DesktopExtendedSessionResources sessionResources) {
        super(sessionResources);
    }

    public void setVorschau(boolean vorschau) {
        this.vorschau = vorschau;
    }

    public void importFrom(BufferedReader bure) {
        importFrom(new DataTextObjectWithDelimiter(bure));
    }

    public void importFromTextFile(String filePath, Charset charset) {
        // Path-based input always uses ',' as the delimiter.
        importFrom(new DataTextObjectWithDelimiter(filePath, ',', charset));
    }

    private void importFrom(DataTextObjectWithDelimiter inp) {
        DoLeser doLeser = new DoLeser(sessionResources);
        doLeser.setSilentUpdate(true);

        DoKurse doKurse = new DoKurse(sessionResources);
        doKurse.setSilentUpdate(true);

        DoLeserKurse doLeserKurse = new DoLeserKurse(sessionResources);
        doLeserKurse.setSilentUpdate(true);

        // No header row is skipped, so the first row is already a pupil. aliveConfirmer is called
        // without a null check, so it must be set before importing.
        while (importCount < maxImport && aliveConfirmer.isToRun() && inp.nextRow()) {
            importCount++;
            setStatusInformation(inp.getText(1));

            String nachname = inp.getText(1).trim();
            String vorname = inp.getText(2).trim();
            String kurse = inp.getText(3).trim();

            Logger.getInstance().debug(this.getClass(), "looking for " + nachname + ", " + vorname);
            if (doLeser.loadByNameUnique(nachname, vorname)) {
                String jahrgang = doLeser.getText("Jahrgang");
                // A missing Jahrgang is filled from the class level, or with "??" when that is
                // blank too, and is saved.
                if (jahrgang.length() == 0) {
                    String klassenstufe = doLeser.getKlassenstufe();
                    Logger.getInstance().debug(this.getClass(), "Klassenstufe = " + klassenstufe);
                    if (klassenstufe.length() > 0) {
                        jahrgang = klassenstufe;
                    } else {
                        jahrgang = "??";
                    }
                    doLeser.setText("Jahrgang", jahrgang);
                    doLeser.save();
                }

                // in preview mode the courses are assigned to the next grade, keeping leading zeros
                int jahrgangLen = jahrgang.length();
                // "07" becomes "08" and "09" becomes "10"; the padding keeps the original width. A
                // non-numeric year such as "??" is only logged and stays unchanged.
                if (vorschau && jahrgangLen > 0) {
                    try {
                        int jahrgangNumVal = Integer.valueOf(jahrgang);
                        jahrgangNumVal++;
                        jahrgang = Integer.toString(jahrgangNumVal);
                        while (jahrgang.length() < jahrgangLen) {
                            jahrgang = "0" + jahrgang;
                        }
                        Logger.getInstance().debug(this.getClass(), "vorgeschaute Klassenstufe = " + jahrgang);
                    } catch (NumberFormatException e) {
                        Logger.getInstance().debug(this.getClass(), e);
                    }
                }

                // Removing all of the pupil's links first makes this row's list replace any
                // earlier assignment.
                doLeserKurse.unlinkAllKurse(doLeser.getIdentifier());
                // Empty tokens are skipped, so "D--M" yields D and M; the tokens are not trimmed.
                StringTokenizer tokenizer = new StringTokenizer(kurse, "-");
                while (tokenizer.hasMoreTokens()) {
                    String kurs = tokenizer.nextToken();
                    Logger.getInstance().debug(this.getClass(), "handling " + kurs);
                    if (!doKurse.load(new Identifier(new Object[]{kurs, jahrgang}))) {
                        doKurse.newRow();
                        doKurse.setText("KursKb", kurs);
                        doKurse.setText("Jahrgang", jahrgang);
                        doKurse.setText("KursBez", kurs);
                        doKurse.save();
                    }
                    if (!doLeserKurse.isLinked(doLeser.getIdentifier(), new Identifier(new Object[]{kurs, jahrgang}))) {
                        doLeserKurse.link(doLeser.getIdentifier(), new Identifier(new Object[]{kurs, jahrgang}));
                    }
                }
            } else {
                Logger.getInstance().debug(this.getClass(), nachname + ", " + vorname + " not found in table Leser");
            }
        }
        inp.close();
    }
}
