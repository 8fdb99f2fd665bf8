/*
 * Developer harness. main only constructs Test, whose constructor prints Character.getNumericValue
 * for two characters. testGarbageCollection opens and closes the FrKataPrBk main frame 30 times,
 * then measures 20 further cycles with Analyzer. It then runs garbage collection, shows the
 * analysis and the elapsed milliseconds, and exits the VM.
 */
package lib.wui;

import de.lorvatra.util.Analyzer;
import de.lorvatra.wuic.MustFrame;
import de.lorvatra.wuic.StandardDialog;
import de.lorvatra.wuic.WinContr;

import java.awt.Frame;

import lib.common.Global;

public class Test {
	
	
	public Test() {
		
		System.out.println(Character.getNumericValue('\u0095'));
		System.out.println(Character.getNumericValue('\u0085'));
		
	}

	private void testGarbageCollection() {
		// The window controller and database connections must exist before any frame is created.
		WinContr.create(null);
		Global.getInstance().createOrCheckConnections();
		
		
		// These 30 cycles run before measuring starts, so one-time setup costs fall outside the
		// measured time.
		for (int i = 0; i < 30; i++) {
			MustFrame testFrame = FrKataPrBk.getOrCreateMainInstance((Frame)null);
			testFrame.setVisible(true);
			testFrame.toFront();
			testFrame.closeInstance();
		}
		
		Analyzer.getInstance().startMeasuring();
		
		
		long beginTime = System.currentTimeMillis();
		
		
		
		for (int i = 0; i < 20; i++) {
			// Nun folgt der eigentliche Test
			MustFrame testFrame = FrKataPrBk.getOrCreateMainInstance((Frame)null);
			testFrame.setVisible(true);
			testFrame.toFront();
			testFrame.closeInstance();
			
		}
		long endTime = System.currentTimeMillis();
		// Called after endTime is taken, so collection time is not part of the reported duration.
		System.gc();
		
		
		Analyzer.getInstance().presentAnalyzation();
		StandardDialog.presentText(null, new String[] {
				"Look at storage!",
				new StringBuilder("Test time in milliseconds:").append(endTime - beginTime)
						.toString()});
		// Ends the VM right after the dialog returns, closing any remaining windows.
		System.exit(0);
		
	}

	public static void main(String[] args) {
		new Test();

	}

}
