/*
 * Callback that opens the main FrSyst instance for the second system-id text field supplied
 * together with the inlay at construction.
 */
package lib.wui;

import de.lorvatra.util.Callback;
import de.lorvatra.wuic.DataTextField;

class KataPropertyInlayClosure5 implements Callback {

	final KataPropertyInlay kataPropertyInlay;

	private final DataTextField system2Id;

	KataPropertyInlayClosure5(KataPropertyInlay kpi, DataTextField sty2) {
		kataPropertyInlay = kpi;
		system2Id = sty2;
	}

	@Override
	public void callback() {
		FrSyst.getOrCreateMainInstance().open(system2Id);
	}
}
