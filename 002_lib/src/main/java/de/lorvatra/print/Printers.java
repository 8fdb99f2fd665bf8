package de.lorvatra.print;

import de.lorvatra.io.Logger;

import java.awt.GraphicsEnvironment;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaTray;

/**
 * Finds the printers and runs the print jobs of this package.
 */
final class Printers {

	/** dialog mode flag: the print dialog is shown before printing */
	static final int PRINT_DIALOG = 1;
	/** dialog mode flag: the page setup dialog is shown before printing */
	static final int PAGE_DIALOG = 2;

	private Printers() {
	}

	/**
	 * The printer of the name; null (the default printer) for no name or an unknown name.
	 */
	static PrintService lookup(String printerName) {
		if (printerName == null || printerName.length() == 0) {
			return null;
		}
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			if (service.getName().equalsIgnoreCase(printerName)) {
				return service;
			}
		}
		Logger.getInstance().warn(Printers.class, "printer " + printerName + " not found, the default printer is used");
		return null;
	}

	/**
	 * A job on the printer, or on the default printer if it is null.
	 * 
	 * @throws PrinterException if there is no printer at all
	 */
	static PrinterJob createJob(PrintService service) throws PrinterException {
		PrinterJob job = PrinterJob.getPrinterJob();
		if (service != null) {
			job.setPrintService(service);
		}
		if (job.getPrintService() == null) {
			throw new PrinterException("no printer available");
		}
		return job;
	}

	/**
	 * Prints the pages of the printable in the format on the job's printer.
	 * 
	 * @param tray the name of the paper tray; null or "" for the printer's choice
	 * @param dialogMode 0 = no dialog, else PRINT_DIALOG and/or PAGE_DIALOG (ignored without a
	 *        display)
	 * @return false if the user cancelled the print dialog
	 */
	static boolean print(PrinterJob job, Printable printable, PageFormat format, String jobName, String tray,
			int copies, int dialogMode) throws PrinterException {
		PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
		job.setJobName(jobName);
		attributes.add(new JobName(jobName, null));
		if (copies > 1) {
			attributes.add(new Copies(copies));
		}
		if (tray != null && tray.length() > 0) {
			Object media = job.getPrintService().getSupportedAttributeValues(Media.class, null, null);
			if (media instanceof Media[]) {
				for (Media medium : (Media[]) media) {
					if (medium instanceof MediaTray && medium.toString().equals(tray)) {
						attributes.add(medium);
					}
				}
			}
		}
		if (!GraphicsEnvironment.isHeadless()) {
			if ((dialogMode & PAGE_DIALOG) != 0) {
				format = job.pageDialog(format);
			}
			if ((dialogMode & PRINT_DIALOG) != 0 && !job.printDialog(attributes)) {
				return false;
			}
		}
		job.setPrintable(printable, format);
		job.print(attributes);
		return true;
	}

}
