/*
 * Callback holding a KataPropertyInlay that opens the main FrSyst instance for that inlay's
 * systemId field.
 */
package lib.wui;

import de.lorvatra.util.Callback;

class KataPropertyInlayClosure3 implements Callback {

	final KataPropertyInlay kataPropertyInlay;

	KataPropertyInlayClosure3(KataPropertyInlay kpi) {
		kataPropertyInlay = kpi;
	}

	@Override
	public void callback() {
		FrSyst.getOrCreateMainInstance().open(kataPropertyInlay.systemId);
	}
}
