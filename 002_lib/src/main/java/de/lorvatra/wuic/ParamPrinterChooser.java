package de.lorvatra.wuic;

import de.lorvatra.dataobj.ParametersForPrinting;
import de.lorvatra.middle.ParameterStore;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Choice of the printer for one kind of print job (named by its class); the first entry stands
 * for the default printer and is stored as "".
 */
public class ParamPrinterChooser extends MustComboBox implements ParamComponent {

	private final Class<?> job;
	private final ParametersForPrinting parametersForPrinting;

	public ParamPrinterChooser(Class<?> job, ParametersForPrinting parametersForPrinting) {
		this.job = job;
		this.parametersForPrinting = parametersForPrinting;
		addItem(FormSupport.getTranslation("TEXT_DEFAULT_PRINTER"));
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			addItem(service.getName());
		}
	}

	public void loadValue() {
		String printerName = parametersForPrinting.getPrinterName(job);
		setSelectedIndex(0);
		if (printerName != null && printerName.length() > 0) {
			setSelectedItem(printerName);
		}
		setSelectedItemAsEditBeginValue(getSelectedItem());
	}

	public void saveValue() {
		if (isModified()) {
			parametersForPrinting.setPrinterName(job, isSpecialChoice() ? (String) getSelectedItem() : "");
		}
	}

	/** the store the printer names are kept in (callers save it) */
	public ParameterStore getParameterStore() {
		return parametersForPrinting.getParameterStore();
	}
}
