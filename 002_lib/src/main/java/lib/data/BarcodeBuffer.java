/*
 * Loads damage-code rows from a DoSchadCodes query into a list of Barcode records and then
 * searches that list by barcode text, either by exact match or by any stored code contained in the
 * given string.
 */
package lib.data;

import java.util.Vector;

/**
 * Defines a global Buffer for Barcodes
 *
 */

public final class BarcodeBuffer
{
    public Vector<Barcode> barcodeVector;

    public BarcodeBuffer()
    {
        barcodeVector = new Vector<Barcode>();
    }

    /**
     * Reads the cursor to its end, so the caller gets it back exhausted; each row becomes one
     * Barcode.
     */
    public BarcodeBuffer(DoSchadCodes schadCodes)
    {
        this();

        while (schadCodes.nextRow())
        {
            Barcode barcode = new Barcode();
            barcodeVector.add(barcode);

            barcode.SchCdNi = schadCodes.getInt("SchCdNi");
            barcode.SchdCdBz = schadCodes.getText("SchdCdBz");
            barcode.SchdCdAbk = schadCodes.getText("SchdCdAbk");
            barcode.SchdCdBar = schadCodes.getText("SchdCdBar");
            barcode.NichtVfNi = schadCodes.getInt("NichtVfNi");
            // Sort order comes from the column named "position", as declared by A.SORTPOS.
            barcode.sortierung = schadCodes.getInt("position");
            barcode.SchdCdPrz = schadCodes.getInt("SchdCdPrz");
            barcode.IsClose = schadCodes.getBoolean("SchdIsClos");
        }
    }


    /**
     * Exact match; returns null when no entry has this code, and any one of several entries
     * sharing it otherwise.
     */
    public Barcode FindByBarcode(String s)
    {
        Barcode output = barcodeVector.stream().filter(w -> w.SchdCdBar.equals(s)).findAny().orElse(null);
        return output;
    }

    /**
     * Substring match: a stored code "12" matches the input "A12B", so a short code can match
     * inside input meant for a longer one.
     */
    public Barcode FindifContainsBarcode(String s)
    {
        // finds a buffered barcode contained in the requested string
        Barcode output = barcodeVector.stream().filter(w-> s.contains(w.SchdCdBar)).findAny().orElse(null);
        return output;
    }


    public class Barcode
    {
        public int SchCdNi;
        public String SchdCdBz;
        public String SchdCdAbk;
        public String SchdCdBar;
        public int NichtVfNi;
        public int sortierung;
        public int SchdCdPrz;
        public Boolean IsClose;
    }
}
