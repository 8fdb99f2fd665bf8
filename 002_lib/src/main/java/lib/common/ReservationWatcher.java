/*
 * Polls once a minute, at minimum thread priority, for reservations made since the last
 * reservation list whose medium has no loan row. When the newest such reservation differs from the
 * one last reported, the RESERVATION_INFO property decides the reaction. "M" shows a global
 * message with a sound. "L" builds a ReservationList and opens it in the browser once written. The
 * last reported key is kept both in GlobalInWui and in the LAST_RESERVED_KATALOGNI parameter, and
 * a new reservation must differ from both.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.util.Browser;

import java.sql.Timestamp;
import java.util.Calendar;

import lib.data.A;
import lib.data.DoVormerkung;
import lib.wui.GlobalInWui;

public class ReservationWatcher extends InterruptibleBatchThread {
	
	private DoVormerkung doVormerkung;
	
	
	 public ReservationWatcher(DesktopExtendedSessionResources sessionResources) {
		 super(sessionResources);
		 setName("Reservation Watcher");
	 }
	
	
    public void runCore(DataObjectConstructionDetails details) {

    	Logger.getInstance().info(this.getClass(), "reservation watcher started"); 

    	// Created on the first run only and reused by later runs of this thread object.
    	if (doVormerkung==null) {
    		doVormerkung= new DoVormerkung(details);
    	}
    	
        this.setPriority(Thread.MIN_PRIORITY);
        while(isToRun()) {
            try {
                   messageIfNewReservation();
            }
            catch(Exception e) {
                Logger.getInstance().error(this.getClass(), e);
            }
            idle(60000); // immer im Abstand einer Minute checken
        }
        
        Logger.getInstance().info(this.getClass(), "reservation watcher terminated");
    }

    
    
	/**
	 * Alle Minute searchen, ob eine neue Reservierung gemacht wurde.
	 */
	private void messageIfNewReservation() {

		WhereCondition wc= new WhereCondition(doVormerkung);
		
		long lastReservationListCreation= Parameter.getInstance().getValueAsLong(Parameter.LAST_RESERVATION_LIST_CREATION);
		// Zero means no list was ever created, so every reservation qualifies.
		if (lastReservationListCreation>0) {
				wc.append("VormerkDat", ">=", new Timestamp(lastReservationListCreation));
		}
		
		// Keeps only reservations whose medium has no row in Ausleihe.
		wc.append("Medien.MedienNi not in (select MedienNi from Ausleihe where Ausleihe.MedienNi = Medien.MedienNI)");
		
		String queryAusleihe= "select * from (Vormerkung join Katalog on Katalog.KatalogNi = Vormerkung.KatalogNi) join Medien on Medien.KatalogNi = Katalog.KatalogNi"+								
							" where "+wc.toString()+
							" order by VormerkDat desc";


		Logger.getInstance().debug(this.getClass(), "checking reservation using query: "+queryAusleihe);

		
		doVormerkung.openQuery(queryAusleihe);

		
		// Only the first row is examined, which is the newest because of the descending order on
		// VormerkDat.
		if (doVormerkung.nextRow()) {
			// The key joins catalog number and reader number with a slash, e.g. "17/42".
			String newReservation= Integer.toString(doVormerkung.getInt(A.KATALOG_NI))
					+"/"
					+Integer.toString(doVormerkung.getInt(A.LESER_NI));
			Logger.getInstance().debug(this.getClass(), "new reservation found: "+newReservation);
			// Alerts only for a key matching neither stored value. For a RESERVATION_INFO value
			// other than "M" or "L", nothing is recorded, so the same reservation is found again
			// each minute.
			if (!newReservation.equals(GlobalInWui.getInstance().getLastReservation()) 
					&& !newReservation.equals(Parameter.getInstance().getValue(Parameter.LAST_RESERVED_KATALOGNI))) {
				if ("M".equals(Global.getInstance().getParametersFromPropertyFiles().getValue(Parameter.RESERVATION_INFO))) {
					GlobalInWui.getInstance().setLastReservation(newReservation);
					Parameter.getInstance().set(Parameter.LAST_RESERVED_KATALOGNI, GlobalInWui.getInstance().getLastReservation());
					Global.getInstance().delegeteGlobalMessage(R.getString("Neue_Reservierung!"));
					Global.getInstance().playOther();
				}
				else if ("L".equals(Global.getInstance().getParametersFromPropertyFiles().getValue(Parameter.RESERVATION_INFO))) {
					GlobalInWui.getInstance().setLastReservation(newReservation);
					Parameter.getInstance().set(Parameter.LAST_RESERVED_KATALOGNI, GlobalInWui.getInstance().getLastReservation());
					// Reservation list zur Anzeige bringen
					final ReservationList reservationList= new ReservationList(GlobalInWui.getInstance(), Global.getPerpustakaanUserDataDir()); 
					// Truncates the last list time to midnight of its day, so a list made at 14:35
					// makes the next one start at 00:00 of that date. With no earlier list, the
					// bound is null and every reservation is listed.
					Calendar cal= Calendar.getInstance();
					cal.setTimeInMillis(lastReservationListCreation);
					// Stunden, Minuten, Sekunden UND MILLISEKUNDEN weglassen:
					cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),0,0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					reservationList.set(lastReservationListCreation>0? new Timestamp(cal.getTimeInMillis()): null);
					
					// Only after the file is written is it opened and the creation time stored;
					// this moves the lower bound of the next check forward.
					reservationList.addThreadDoneListener(new ThreadDoneListener() {
						public void threadDone(ThreadDoneEvent evt) {
							Browser.visitURL("file://"+ reservationList.getOutputPath());
							Parameter.getInstance().set(Parameter.LAST_RESERVATION_LIST_CREATION, System.currentTimeMillis());
						}
					});
					reservationList.start();
				}
			}
		}
		doVormerkung.closeQuery();
	}

}
