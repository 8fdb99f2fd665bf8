/*
 * Rebuilds the catchword list in a background interruptible thread. It clears the whole list, then
 * reads the catchword text of every title row from DoKata. Each text is split into words on
 * newlines or semicolons, depending on a parameter. Each non-empty word not already stored is
 * saved, with progress shown as a count of processed titles.
 */
package lib.actions;

import de.lorvatra.middle.MustAction;
import de.lorvatra.util.LitaryTokanizer;
import de.lorvatra.wuic.GenericInterruptibleThread;

import java.awt.Frame;

import lib.common.Parameter;
import lib.common.R;
import lib.data.DoKata;
import lib.data.DoSchlagwKet;
import lib.wui.GlobalInWui;

public class CatchwordBuildAction extends MustAction {
	
	private Frame frame;
	private GenericInterruptibleThread thread;

	public CatchwordBuildAction(Frame frame) {
		this.frame = frame;
		// Constructing the action starts the rebuild at once.
		runIndividualStuff();
	}

	@Override
	protected void runIndividualStuff() {
		thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), 
				R.getString("Schlagwortliste_neu_aufbauen"));
		Runnable runat = new Runnable() {
			public void run() {
				// Words longer than this are cut, so a 50-character word keeps only its first 40
				// characters when the length is 40.
				int maxLength = 
					DoSchlagwKet.attributes[0].getLength();	
				LitaryTokanizer litaryTokanizer;
				if(Parameter.getInstance().isCatchwordNewLine()) {
					litaryTokanizer = new LitaryTokanizer("", "\n");
				} else {
					litaryTokanizer = new LitaryTokanizer("", ";");
				}
				DoSchlagwKet doSchlagwKet = new DoSchlagwKet();
				// The list is rebuilt from scratch, not merged with old entries.
				doSchlagwKet.deleteAll();
				DoKata doKata = new DoKata();
				int counter = 0;
				thread.setStatusInformation(R.getString("Initialisiere_..."));
				doKata.select("Schlagwort");
				// Checking isToRun before each row lets an interrupt stop between titles, and rows
				// already saved stay saved.
				while(thread.isToRun() && doKata.nextRow()) {
					counter++;
					thread.setStatusInformation(counter + R.getString("_Titel_verarbeitet"));
					String[] words = litaryTokanizer.getWords(doKata.getText("Schlagwort"));
					for(int i = 0; i < words.length; i++) {
						if(words[i].length() > maxLength) {
							words[i] = words[i].substring(0, maxLength);
						}
						// The load check stops duplicates, including words that only become equal
						// after truncation, from being saved twice.
						if(!(words[i].length() == 0) && !doSchlagwKet.load(words[i])) {
							doSchlagwKet.newRow();
							doSchlagwKet.setSchlagwortkette(words[i]);
							doSchlagwKet.save();
						}
					}
				}
				doKata.closeQuery();
			}
		};

		thread.start(runat);
	}
	
}
