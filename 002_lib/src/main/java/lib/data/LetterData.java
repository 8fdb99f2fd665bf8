/*
 * Data for one letter recipient: the reader and group numbers, flags for skipping, SEPA and
 * guardian delivery, and the media items the letter lists. getSum totals the item prices.
 */
package lib.data;

import java.sql.Date;
import java.util.Iterator;
import java.util.Vector;

public abstract class LetterData {
          public int leserNi;
          public int leserGruNi;
          public int auslGruNi;
          /**
           * Entries with this set are skipped when LetterBuffer counts applicable readers.
           */
          public boolean ignore;
          public boolean sepa;
          public Vector<Media> mediaVector;
          public boolean writeToGuardianIfAvailable;

          public class Media {
          	public int katalogNi;
          	public String postenKb;
        		public int beschaedNi;
            public int medienNi;
            public String itemType;
            public String signature;
          	public String rakzei;
          	public double originalPrice;
          	public double price;
          	public double catalogPrice;
          	public Date dueDate;
          	public Date lastReminder;
          	public Date dateOfIssue;
          	public int dueDays;
          	public String label;
          }

          /**
           * Copies the reference to mediaVector, so the copy and the source share one item list
           * and changes show in both.
           */
          public LetterData(LetterData letterData) {
          	this.leserNi = letterData.leserNi;
          	this.leserGruNi = letterData.leserGruNi;
          	this.auslGruNi = letterData.auslGruNi;
          	this.ignore = letterData.ignore;
          	this.sepa = letterData.sepa;
          	this.mediaVector = letterData.mediaVector;
          	this.writeToGuardianIfAvailable = letterData.writeToGuardianIfAvailable;
          }

          public LetterData() {
          	mediaVector = new Vector<>();
          }

          /**
           * Adds only price, not originalPrice or catalogPrice; an empty item list gives 0.0.
           */
          public double getSum() {
          	double result = 0.0d;
          	for (Iterator<Media> iterMedia = mediaVector.iterator(); iterMedia.hasNext();) {
        		Media media = iterMedia.next();
        		result+= media.price;
        	}
          	return result;
          }
        }
