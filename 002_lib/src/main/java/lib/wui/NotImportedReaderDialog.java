/*
 * Abstract dialog that lists readers from a LeserImport in a table with four columns: an apply
 * column, last name, first name and lending group. Subclasses create leserGru and deleteOption and
 * implement fillList. creationEnding attaches listeners to both controls, so they must exist
 * before it runs, and it calls fillList once at the end. Any change to the group or delete option
 * clears the status and refills the list. A print button writes the table as shown to HTML and
 * opens the result.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.print.TableToHTML;
import de.lorvatra.util.Browser;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.BatchThreadControllerFrame;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.ParamRadioButtonPanel;
import de.lorvatra.wuic.ParameterDialogWithTable;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import javax.swing.JScrollPane;

import lib.common.Global;
import lib.common.LeserImport;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoAuslGru;
import lib.data.DoLeser;
import lib.data.DoLeserGru;

/**
 * Lists readers that were not imported.
 * 
 */
public abstract class NotImportedReaderDialog extends ParameterDialogWithTable {

	/**
	 * Import whose readers the subclass lists.
	 */
	protected LeserImport leserImport;

	protected HalfDataComboBox leserGru;
	protected ParamRadioButtonPanel deleteOption;

	protected DoLeser doLeser = new DoLeser(GlobalInWui.getInstance());
	protected DoLeserGru doLeserGru = new DoLeserGru(GlobalInWui.getInstance());
	protected DoAuslGru doAuslGru = new DoAuslGru(GlobalInWui.getInstance());

	public NotImportedReaderDialog(Frame parent, LeserImport leserImport) {
		super(parent, Parameter.getInstance());
		this.leserImport = leserImport;
		currentAttributeList = new AttributeList();
	}

	/**
	 * One width for each of the four headers from getColumnHeaders, in the same order.
	 */
	protected int[] getPreferreColumnWidth() {
		return new int[] { 55, 200, 150, 80 };
	}

	protected String[] getColumnHeaders() {
		return new String[] { getApplyDescription(),
				R.getString("Nachname"), R.getString("Vorname"),
				R.getString("Ausleihgruppe") };
	}

	protected String getApplyDescription() {
		return getTranslation("TEXT_USE_ON");
	}

	protected void creationEnding() {
		MustButton printLButton = MustButton.create("Print24L.gif",
				"PL", R.getString("TooltipPrintL"), "PrintL",
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						generalActionBeginnung();
						printAsShown(Global.getPerpustakaanUserDataDir(), "Perpustakaan");
					}
				});
		panelButtons.add(printLButton);

		getContentPane().add(new JScrollPane(currentAttributeList), "North"); //$NON-NLS-1$
		getContentPane().add(new JScrollPane(table), "Center"); //$NON-NLS-1$
		getContentPane().add(panelBottom, "South"); //$NON-NLS-1$

		// Only the SELECTED event refills, so a change of selection triggers one reload and not a
		// second one for the deselected item.
		leserGru.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					generalActionBeginnung();
					fillList();
				}
			}
		});

		deleteOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				generalActionBeginnung();
				fillList();
			}
		});

		super.creationEnding();

		// The fixed position is used only when no layout has been applied yet.
		if (!isLaidOut())
			setLocation(300, 200);

		fillList();
	}

	protected abstract void fillList();

	/**
	 * The status label is reset before the inherited start-of-action handling runs.
	 */
	public void generalActionBeginnung() {
		statusLabel.reset();
		super.generalActionBeginnung();
	}

	public boolean acceptsClosingDueToInactivity() {
		return true;
	}

	/**
	 * TableToHTML runs as its own thread under a batch controller window; the browser opens only
	 * when the thread reports success. An IOException from building the exporter is logged and
	 * nothing is shown.
	 */
	protected void printAsShown(String outputDir, String templateName) {
		try {
			final TableToHTML tableToHTML = new TableToHTML(GlobalInWui.getInstance(),
					outputDir, getClass().getSimpleName(), getTitle(),
					templateName, table);
			BatchThreadControllerFrame ctrl = new BatchThreadControllerFrame();
			ctrl.setTitle(getTranslation("TEXT_PRINTS_SELECTED_ENTRY"));
			tableToHTML.setThreadController(ctrl);
			tableToHTML.addThreadDoneListener(new ThreadDoneListener() {
				public void threadDone(ThreadDoneEvent e) {
					if (e.wasSuccessful()) {
						Browser.openFile(tableToHTML.getOutputPath());
					}
				}
			});
			tableToHTML.start();
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

}
