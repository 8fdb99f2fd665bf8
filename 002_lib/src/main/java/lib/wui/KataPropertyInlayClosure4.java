/*
 * Action listener that first calls the inlay's generalActionBeginnung, then opens the main FrSyst
 * instance with the systemId and signFort fields. It adds signTeil3 only while that field is
 * visible, so a hidden third part is never passed.
 */
package lib.wui;

import de.lorvatra.wuic.MustTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KataPropertyInlayClosure4 implements ActionListener {

	final KataPropertyInlay kataPropertyInlay;

	KataPropertyInlayClosure4(KataPropertyInlay kpi) {
		kataPropertyInlay = kpi;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		kataPropertyInlay.generalActionBeginnung();
		if (kataPropertyInlay.signTeil3.isVisible()) {
			FrSyst.getOrCreateMainInstance()
					.open(new MustTextField[] { kataPropertyInlay.systemId,
							kataPropertyInlay.signFort, kataPropertyInlay.signTeil3 });
		} else {
			FrSyst.getOrCreateMainInstance().open(
					new MustTextField[] { kataPropertyInlay.systemId, kataPropertyInlay.signFort });
		}
	}
}
