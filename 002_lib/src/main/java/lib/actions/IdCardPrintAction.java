package lib.actions;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.middle.MustAction;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.wuic.GlobalInWuicStd;

import java.util.Vector;

import lib.common.Global;
import lib.common.IdCardPrint;
import lib.common.IdCardPrintCardPrinter;
import lib.common.Parameter;
import lib.common.R;

/**
 * api for card printing
 * it calls depending on parameter card printer printing or standard printing
 */
public class IdCardPrintAction extends MustAction {

	/**
	 * The vector is kept as passed, not copied here.
	 */
	private Vector<Identifier> ids;

	/**
	 * api for card printing
	 * 
	 * @param ids
	 *            vector of reader reference keys
	 * @param causer
	 *            object that produces the action
	 */
	public IdCardPrintAction(Vector<Identifier> ids, Object causer) {
		this(ids, causer, null);
	}  

	/**
	 * api for card printing
	 * 
	 * @param ids
	 *            vector of reader reference keys
	 * @param causer
	 *            object that produces the action
	 * @param threadDoneListener
	 *            will be notified when printing is finished
	 */
	public IdCardPrintAction(Vector<Identifier> ids, Object causer, ThreadDoneListener threadDoneListener) {
		super(causer, threadDoneListener);
		this.ids = ids;
	}

	/**
	 * does the actual work
	 */
	protected void runIndividualStuff() {
		// Only "C" selects the card printer; any other value, including empty, uses standard
		// printing with a form number and an optional frame.
		if ("C".equals(Parameter.getInstance().getValue(Parameter.ID_CARD_PRINTING))) {
			IdCardPrintCardPrinter print = new IdCardPrintCardPrinter(ids, GlobalInWuicStd.getInstanceStd());
			// Both branches look up the printer under IdCardPrint's class, so both use the same
			// configured printer. No tray is set.
			String printerName = Global.getInstance().getParametersForPrintingUser().getPrinterName(IdCardPrint.class);
			print.setPrinter(printerName);
			print.print(R.getString("Ausweise_drucken"));
		} else {
			IdCardPrint print = new IdCardPrint(ids, Parameter.getInstance().getValueAsInt(Parameter.AUSWEIS_FORM), GlobalInWuicStd.getInstanceStd());
			if (Parameter.getInstance().getValueAsBoolean(Parameter.AUSWEIS_RAHMEN)) {
				print.setOnFrame();
			}
			String printerName = Global.getInstance().getParametersForPrintingUser().getPrinterName(IdCardPrint.class);
			print.setPrinter(printerName);
			print.print(R.getString("Ausweise_drucken"));
		}
	}
}
