package de.lorvatra.dataobj;

import de.lorvatra.middle.ParameterStore;
import de.lorvatra.middle.ParametersFromPropertyFilesStd;

/**
 * The printer and paper tray chosen for each kind of print job (named by its class), kept in the
 * personal settings; "" stands for the default.
 */
public class ParametersForPrinting {

	private final ParametersFromPropertyFilesStd parameterStore;

	public ParametersForPrinting(ParametersFromPropertyFilesStd parameterStore) {
		this.parameterStore = parameterStore;
	}

	public ParameterStore getParameterStore() {
		return parameterStore;
	}

	public String getPrinterName(Class<?> job) {
		return parameterStore.getValue(entry("printer.", job));
	}

	public void setPrinterName(Class<?> job, String printerName) {
		parameterStore.setValue(entry("printer.", job), printerName);
	}

	public String getPrinterTray(Class<?> job) {
		return parameterStore.getValue(entry("tray.", job));
	}

	public void setPrinterTray(Class<?> job, String tray) {
		parameterStore.setValue(entry("tray.", job), tray);
	}

	private static ParameterStore.Entry entry(String prefix, Class<?> job) {
		return new ParameterStore.Entry(prefix + job.getName(), job.getSimpleName(), "");
	}
}
