/*
 * Builds text lines listing one reader's current loans, each line joined with " / ". The
 * constructor reads the price and renewal display flags, sets the mail body length limit, and
 * creates the data objects once. addAccountMedia expects doLeser to be positioned on the reader;
 * it adds a header and a rule, then one line per copy loan, then one per catalogue-level loan.
 * free releases the data objects the constructor created.
 */
package lib.common;

import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.middle.Exemptible;
import de.lorvatra.util.DateString;
import de.lorvatra.util.Mail;
import de.lorvatra.util.PriceFormat;

import java.util.LinkedHashSet;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoAuslK;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;

public class LoanMail implements Exemptible {

    protected DesktopExtendedSessionResources esd;
    protected boolean showProlong;
    protected boolean showPrice;
    protected DoLeser doLeser;
    protected DoAusl doAusl;
    protected DoAuslK doAuslK;
    protected DoMedien doMedien;
    protected DoKata doKata;
    protected DoAuslGru doAuslGru;
    
    public LoanMail(DesktopExtendedSessionResources esd) {        
        this.esd = esd;
        showProlong = Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PROLONG);
        showPrice = Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PRICE_IN_ACCOUNT);
        // Mail.bodyLengthLimit is static, so this sets the limit for every Mail use in the
        // process, not just this instance.
        Mail.bodyLengthLimit = Parameter.getInstance().getValueAsInt(Parameter.MAX_EMAIL_BODY_LENGTH);
        doLeser = new DoLeser(esd);
        doAusl = new DoAusl(esd);
        doAuslK = new DoAuslK(esd);
        doMedien = new DoMedien(esd);
        doKata = new DoKata(esd);
    }

    @Override
    public void free() {
        doLeser.free();
        doAusl.free();
        doAuslK.free();
        doMedien.free();
        doKata.free();
    }

    /**
     * The LinkedHashSet keeps lines in insertion order and drops any line equal to one already
     * added, so two loans that render the same text appear once.
     */
    protected void addAccountMedia(LinkedHashSet<String> result) {
        String line;
        line = esd.getAppResStr("Medienart");
        line += " / " + esd.getAppResStr("Titel");
        line += " / " + esd.getAppResStr("Medien-Etikett");
        // Optional header columns use the same flags as the rows below, so the columns line up.
        if (showPrice) {
            line += " / " + esd.getAppResStr("Preis");
        }
        line += " / " + esd.getAppResStr("Ausgeliehen");
        line += " / " + esd.getAppResStr("Rueckgabe-Datum");
        if (showProlong) {
            line += " / " + esd.getAppResStr("Verlaengerungen");
        }
        result.add(line);
        result.add("-----------------------------------------------------------------------------------------");
        WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doAusl);
        // Copy loans are selected by the reader's id; for each row the copy and then its catalogue
        // record are loaded to supply the type, title and label.
        wc.append(A.LESER_NI, doLeser.getIdentifyValueInt());
        doAusl.select(wc);
        while (doAusl.nextRow()) {
            doMedien.load(doAusl.getInt(A.MEDIEN_NI));
            doKata.load(doMedien.getInt(A.KATALOG_NI));
            line = doKata.getText("MedArtKb");
            line += " / " + doKata.getText("RAKkurz");
            line += " / " + doMedien.getText("MedienEtik");
            if (showPrice) {
                line += " / " + PriceFormat.format(doMedien.getDouble("Preis"));
            }
            line += " / " + new DateString(doAusl.getDate("AuslDatum")).getEditableDateStringShort();
            line += " / " + new DateString(doAusl.getDate("Rueckgabe")).getEditableDateStringShort();
            if (showProlong) {
                line += " / " + Integer.toString(doAusl.getInt("AnzVerl"));
            }
            result.add(line);
        }
        doAusl.closeQuery();
        // Second pass over loans recorded against a catalogue entry instead of a copy; these are
        // labelled with the catalogue's LeihCode.
        wc = new WhereConditionForPrepStmts(doAuslK);
        wc.append(A.LESER_NI, doLeser.getIdentifyValueInt());
        doAuslK.select(wc);
        while (doAuslK.nextRow()) {
            doKata.load(doAuslK.getInt(A.KATALOG_NI));
            line = doKata.getText("MedArtKb");
            line += " / " + doKata.getText("RAKkurz");
            line += " / " + doKata.getText("LeihCode");
            if (showPrice) {
                line += " / " + PriceFormat.format(doMedien.getDouble("Preis"));
            }
            line += " / " + new DateString(doAuslK.getDate("AuslDatum")).getEditableDateStringShort();
            // Consumable items show a no-return text instead of a return date.
            if (doKata.getBoolean("Verbrauch")) {
                line += " / " + esd.getAppResStr("keine_Rueckgabe");
            } else {
                line += " / " + new DateString(doAuslK.getDate("Rueckgabe")).getEditableDateStringShort();
            }
            if (showProlong) {
                line += " / " + Integer.toString(doAuslK.getInt("AnzVerl"));
            }
            result.add(line);
        }
        doAuslK.closeQuery();
    }

}
