/*
 * Action listener that calls the inlay's generalActionBeginnung before opening the main FrSyst
 * instance for the third system-id text field given at construction.
 */
package lib.wui;

import de.lorvatra.wuic.DataTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KataPropertyInlayClosure8 implements ActionListener {

	final KataPropertyInlay kataPropertyInlay;

	private final DataTextField system3Id;

	KataPropertyInlayClosure8(KataPropertyInlay kpi, DataTextField sty3) {
		kataPropertyInlay = kpi;
		system3Id = sty3;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		kataPropertyInlay.generalActionBeginnung();
		FrSyst.getOrCreateMainInstance().open(system3Id);
	}
}
