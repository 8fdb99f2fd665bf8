/*
 * Callback that opens the main FrSyst instance for the third system-id text field supplied
 * together with the inlay at construction.
 */
package lib.wui;

import de.lorvatra.util.Callback;
import de.lorvatra.wuic.DataTextField;

class KataPropertyInlayClosure7 implements Callback {

	final KataPropertyInlay kataPropertyInlay;

	private final DataTextField system3Id;

	KataPropertyInlayClosure7(KataPropertyInlay kpi, DataTextField sty3) {
		kataPropertyInlay = kpi;
		system3Id = sty3;
	}

	@Override
	public void callback() {
		FrSyst.getOrCreateMainInstance().open(system3Id);
	}
}
