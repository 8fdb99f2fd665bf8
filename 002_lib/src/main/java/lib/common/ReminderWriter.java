/*
 * Writes one dunning (Mahnung) row for each medium of a reminder letter. book(ReminderBuffer)
 * walks the buffer and passes each entry not flagged ignore to book(LetterData), which does the
 * writing. The four data objects are created once per writer and reused for every row.
 */
package lib.common;

import de.lorvatra.dataobj.DataUtil;
import de.lorvatra.io.Logger;

import java.sql.Date;
import java.util.Iterator;

import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoLeser;
import lib.data.DoMahnung;
import lib.data.LetterData;
import lib.data.ReminderBuffer;
import lib.data.ReminderData;

public class ReminderWriter extends WordWriter { 
	
	private DoLeser doLeser= new DoLeser();
    private DoAuslGru doAuslGru= new DoAuslGru();
    private DoAusl doAusl= new DoAusl();
    private DoMahnung doMahnung= new DoMahnung();

    
    /**
     * Debuchen der zu markierenden Mahnungs-Medien des uebergebenen Buffer-Objektes.
     */
    public void book(ReminderBuffer rb) {
    	
    	Logger.getInstance().debug(getClass(), "booking");
    	
    	for (ReminderData rd: rb.data) {
    		if (!rd.ignore) {
    			book(rd);
    		}
    	}    	
    }

             
    /**
     * Debuchen eines zu markierenden Mahnung-Datensatz 
     */
    public void book(LetterData ld) {
    	// Nothing is written unless one of these two global switches holds.
    	if (Global.areVersion61FunctionsToOffer() || Global.isInvoiceModuleOrCloud()) { 
	    	Date date= new Date(System.currentTimeMillis());
	    	int factor= Parameter.getInstance().getValueAsInt(Parameter.DUNNING_CHARGE_PER_MEDIA);
	    	// The parameter holds the charge in hundredths, so 150 gives 1.50 per medium; this one
	    	// date and charge apply to all media of the letter.
	    	double mahnungsGebuehr= factor * 0.01;
	    	// ld must be a ReminderData, otherwise this cast throws ClassCastException.
	    	Iterator it= ((ReminderData)ld).mediaVector.iterator();
	    	LetterData.Media media;
	    	while (it.hasNext()) {
	    		media= (LetterData.Media)it.next();
	    		// The loan row is loaded by the medium's number, and the new Mahnung row is filled
	    		// from it via moveCorr.
	    		doAusl.load(media.medienNi);
	    		doMahnung.newRow();
	    		DataUtil.moveCorr(doAusl, doMahnung);
	    		doMahnung.setDate("Mahndatum", date);
	    		doMahnung.setDouble("MaGebuehr", mahnungsGebuehr);
	    		doMahnung.save();
	    	}
    	}
    }
}
