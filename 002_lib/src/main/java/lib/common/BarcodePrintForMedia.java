/*
 * Prints media labels. A label value is matched against media records to collect identifiers,
 * which the superclass prints one at a time through printElement. For each identifier, the media
 * record and then its catalogue record are loaded. A barcode, the label text and a catalogue
 * string are then drawn at positions read from the shared Parameter instance.
 */
package lib.common;

import de.lorvatra.dataobj.Identifier;

import java.util.Vector;

import lib.data.A;
import lib.data.DoKata;
import lib.data.DoMedien;

public class BarcodePrintForMedia extends IdCardPrintStd {

    /**
     * Collects the identifier of every media row matched on the MedienEtik column, closing the
     * query after the loop. Returns an empty vector when nothing matches.
     */
    public static Vector<Identifier> getIDs(String medienEtik) {
        DoMedien doMedien = new DoMedien();
        Vector<Identifier> result = new Vector<Identifier>();

        doMedien.select("*", medienEtik, "MedienEtik");
        while (doMedien.nextRow())
            result.add(doMedien.getIdentifier());
        doMedien.closeQuery();
        return result;
    }

    /**
     * Both records are reused across printElement calls and reloaded on each call.
     */
    protected DoMedien doMedien = new DoMedien();
    protected DoKata doKata = new DoKata();
	private Parameter parm = Parameter.getInstance();


    public BarcodePrintForMedia(String medienEtik, int labelType, int printPosition) {
        super(getIDs(medienEtik), labelType, printPosition);
        if (25 == labelType)
            setSequence(1);
    }

    /**
     * Only where, labelType and printPosition are used; global and res are ignored.
     */
    public BarcodePrintForMedia(Global global, String where, de.lorvatra.wuic.GlobalInWuicStd res, int labelType, int printPosition) {
        this(where, labelType, printPosition);
    }

    @Override
    protected void printElement(Identifier id) {
        doMedien.load(id);
        // The media record must load first, because its KATALOG_NI value locates the catalogue
        // record.
        doKata.load(doMedien.getInt(A.KATALOG_NI));
        
        // A positive ID Y position selects the barcode overload with an extra null argument and
        // also enables the text line below.
        if (parm.getValueAsInt(Parameter.MEDIALABEL_ID_POS_Y) > 0)
            drawBarcode(doMedien.getText("MedienEtik"),
                    parm.getValueAsInt(Parameter.MEDIALABEL_BARCODE_POS_X), parm.getValueAsInt(Parameter.MEDIALABEL_BARCODE_POS_Y), null);
        else
            drawBarcode(doMedien.getText("MedienEtik"),
                    parm.getValueAsInt(Parameter.MEDIALABEL_BARCODE_POS_X), parm.getValueAsInt(Parameter.MEDIALABEL_BARCODE_POS_Y));
        
        if (parm.getValueAsInt(Parameter.MEDIALABEL_ID_POS_Y) > 0)
            drawString(doMedien.getText("MedienEtik"),
                    parm.getValueAsInt(Parameter.MEDIALABEL_ID_POS_X), parm.getValueAsInt(Parameter.MEDIALABEL_ID_POS_Y),
                    parm.getValueAsInt(Parameter.MEDIALABEL_ID_FONT_SIZE), parm.getValueAsBoolean(Parameter.AUSWEIS_STRASSE_BOLD));
        
        // Joins SYSTEMID and SIGNFORT with a hyphen, so the values "X" and "12" print as "X-12".
        // It reuses the AUSWEIS_STRASSE_BOLD flag for bold.
        if (parm.getValueAsInt(Parameter.MEDIALABEL_CLASS_MARC_POS_Y) > 0)
            drawString(doKata.getText(A.SYSTEMID) + "-" + doKata.getText(A.SIGNFORT),
                    parm.getValueAsInt(Parameter.MEDIALABEL_CLASS_MARC_POS_X), parm.getValueAsInt(Parameter.MEDIALABEL_CLASS_MARC_POS_Y),
                    parm.getValueAsInt(Parameter.MEDIALABEL_CLASS_MARC_FONT_SIZE), parm.getValueAsBoolean(Parameter.AUSWEIS_STRASSE_BOLD));
    }

}
