/*
 * Action listener that calls the inlay's generalActionBeginnung before opening the main FrSyst
 * instance for the second system-id text field given at construction.
 */
package lib.wui;

import de.lorvatra.wuic.DataTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KataPropertyInlayClosure6 implements ActionListener {

	final KataPropertyInlay kataPropertyInlay;

	private final DataTextField system2Id;

	KataPropertyInlayClosure6(KataPropertyInlay kpi, DataTextField sty2) {
		kataPropertyInlay = kpi;
		system2Id = sty2;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		kataPropertyInlay.generalActionBeginnung();
		FrSyst.getOrCreateMainInstance().open(system2Id);
	}
}
