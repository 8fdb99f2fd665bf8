/*
 * Lays out the same return receipt for an 80-column endless roll. The paper is very tall and
 * narrow. `fillList` prints the header parameter lines, the reader block and a title/date table.
 * In learning-aid mode, each medium return gets a label row and a separate title row.
 */
package lib.common;

import de.lorvatra.util.DateString;
import de.lorvatra.util.StringFunctions;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

import lib.data.A;

@SuppressWarnings("serial")
public class ReturnPrintingEndless80 extends ReturnPrinting
{
	private PageFormat pageFormat;
	private Font defaultFont;
	
	public ReturnPrintingEndless80(DesktopExtendedSessionResources sessionResources)
	{
		super(sessionResources);
	}

	/**
	 * The paper is 212.6 points wide (about 75 mm) and 5000 long. The imageable area starts 12
	 * from the left and 32 from the top, and is 185 wide and 4870 high. This leaves 15.6 points on
	 * the right and 98 at the bottom.
	 */
	protected PageFormat getPageFormat(PrinterJob printerJob)
	{
		if (pageFormat == null)
		{
			pageFormat = new PageFormat();
			Paper paper = new Paper();
			paper.setSize(212.6, 5000);
			paper.setImageableArea(12, 32, 185.0, 4870);
			pageFormat.setPaper(paper);
		}
		return pageFormat;
	}

	
	protected void fillList()
	{
		if (defaultFont == null)
		{
			defaultFont = new Font(getDefaultFont().getFamily(), getDefaultFont().getStyle(), 10);
		}
		setFont(defaultFont);
		
		String headLines = Parameter.getInstance().getValue(Parameter.RETURN_HEADER);
		setDefaultProportion(new int[] {35});
		String[] lines = StringFunctions.getStringLines(headLines);
		for (int i = 0; i < lines.length; i++)
		{
			add(new String[] {lines[i]});
		}

		doLeser.load(leserNi);

		setDefaultProportion(new int[] {35});
		add(new String[] {getReaderInfo()});
		add(new String[] {R.getString("Ausweis-Nummer") + ": " + doLeser.getText("AusweisId")});
		add(new String[] {R.getString("Rueckgaben_vom") + ": " + new DateString().getEditableDateStringShort()});

		setFont(defaultFont);
		addEmptyLine(0.5);

		int counter = 0;
		setDefaultProportion(new int[] {35, 10});
		// In learning-aid mode the first column heading announces both the label number and the
		// title.
		if (learnigAid)
		{
			addTableHeader(new String[] {R.getString("Nr.") + " / "+  R.getString("Titel"), R.getString("Ziel")});
		}
		else
		{
			addTableHeader(new String[] {R.getString("Titel"), R.getString("Ziel")});
		}
		for (LendTransaction.ReturnEvent returnEvent: returnEvents)
		{
			if ((returnEvent == null) || (returnEvent.leserNi != doLeser.getIdentifyValueInt()))
			{
				continue;
			}
			counter++;
			DateString rueckgabe = new DateString(returnEvent.rueckgabe);
			if (returnEvent.auslk)
			{
				doKata.load(returnEvent.medienOrKatalogNi);
			}
			else
			{
				doMedien.load(returnEvent.medienOrKatalogNi);
				doKata.load(doMedien.getInt(A.KATALOG_NI));
			}
			// In learning-aid mode, medium returns print the label with the date, then the title
			// across a wider single column, then a small gap. Catalogue-level returns, and all
			// returns in normal mode, use one title/date row.
			if (learnigAid && (! returnEvent.auslk))
			{
				// The proportion is reset on every row because the learning-aid branch switches to
				// the single wide column.
				setDefaultProportion(new int[] {35, 10});
				add(new String[] {doMedien.getText("MedienEtik"), rueckgabe.getEditableDateStringShort()});
				setDefaultProportion(new int[] {46});
				add(new String[] {doKata.getText("Titel")});
				addEmptyLine(0.3);
			}
			else
			{
				setDefaultProportion(new int[] {35, 10});
				add(new String[] {doKata.getText("Titel"), rueckgabe.getEditableDateStringShort()});
			}
		}
		// Unlike the A4 layout, the total is printed as one string in a single column.
		setDefaultProportion(new int[] {35});
		add(new String[] {R.getString("Rueckgaben_insgesamt") + ": " + Integer.toString(counter)});
	}
}
