package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.ExportStd;
import de.lorvatra.middle.MustThread;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.InfoDialog;
import de.lorvatra.wuic.MainStd;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.swing.UIManager;

import lib.common.Global;
import lib.common.R;
import lib.data.DoReligion;

public final class FrInfo extends InfoDialog {

	public FrInfo(Frame ownerFrame) {
		super(ownerFrame);

		setTitle(R.getString("Informationen_ueber_Perpustakaan"));
		// An os.name containing "linux" in any case gets 500x260; every other system gets 460x250.
		if (System.getProperty("os.name").toLowerCase().indexOf("linux") != -1) {
			setSize(new Dimension(500, 260));
		} else {
			setSize(new Dimension(460, 250));
		} // setSize
		
		
		if (Global.isEsov()) {
			MustButton uiButton = new MustButton(R.getString("SwingExport"), getNewVersionInfoLink(), null);
			uiButton.setToolTipText(R.getString("export_color.csv_sample"));
			panelBottom.add(uiButton);

			uiButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The file lands in the all-user data directory (without one, in the working
					// directory, where Main looks for Colors.csv) under a fixed name, so each
					// export overwrites the last one.
					String outputFileName = new File(Global.getInstance().getPerpustakaanAllUserDataDir(), "Colors-Template.csv").getPath();
					// The thread's controller frame receives the export's status messages.
					GenericInterruptibleThread thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), "Export");
					final ExportStd export = new ExportSwing(thread, outputFileName);
					export.setStatusInfoPresenter(thread.getThreadControllerFrame());
					Runnable runnable = new Runnable() {
						public void run() {
							// An IOException is logged and its message shown in a dialog.
							try {
								export.processExport();
							} catch (IOException e) {
								Logger.getInstance().error(getClass(), e);
								StandardDialog.presentText(ownerFrame, new String[] { 
										e.getMessage() });
							} // try
						} // run
					}; // runnable

					// Once the export thread is done, the file is opened on a separate MustThread,
					// with 1000 passed as the wait time. On success the main frame, if any, is
					// moved behind other windows; otherwise a dialog names the file.
					thread.addThreadDoneListener(new ThreadDoneListener() {
						public void threadDone(ThreadDoneEvent e) {
							new MustThread(new Runnable() {
								public void run() {
									if (GlobalInWui.getInstance().openFile(outputFileName, 1000L)) {
										if (MainStd.getMainFrame() != null)
											MainStd.getMainFrame().toBack();
									} else {
										StandardDialog.presentText(ownerFrame, new String[] { 
												"Exportdatei erstellt. Siehe", 
												outputFileName });
									} // else not opened
								} // run
							}).start();
						} // threadDone
					});

					thread.start(runnable);
				} // actionPerformed
			});

		} // csv-export
		
		// Called last, after the optional export button has been added to panelBottom.
		creationEnding();
	} // constructor

	protected void drawInfo(Graphics2D g2) {
		g2.setColor(Color.black);
		g2.setFont(header1Font);
		g2.drawString(getAppResStr("Perpustakaan"), leftMargin, yPos = 50);

		g2.setFont(header2Font);
		g2.drawString(Global.getInstance().getLicenseDescription(), leftMargin, yPos += 40);
		if (Global.isEvaluation())
			g2.drawString(getAppResStr("Nutzung_zu_Evaluierungszwecken"), leftMargin, yPos += 30);

		g2.setFont(standardFont);
		String copyright = "(C) Copyright Jonas Beispiel 1999-2024";
		if (Global.isEsov()) {
			copyright += ", Tom Lindqvist 2022-2023";
		}

		g2.drawString(copyright, leftMargin, 170);
	} // drawInfo
	
	protected String getNewVersionInfoLink() {
		// German users get the German page, all others the English one.
		return Global.isGerman() 
				? "https://www.library-app.example/Libakt.htm"
				: "https://www.library-app.example/en/libnew.html";
	}

	/**
	 * Writes the whole file from writeColumnHeader. The DoReligion object only satisfies the
	 * ExportStd constructor, and exportRow writes nothing.
	 */
	class ExportSwing extends ExportStd {

		public ExportSwing(GenericInterruptibleThread thread, String importFile) {
			super(thread, new DoReligion(GlobalInWui.getInstance()), importFile);
		} // constructor

		protected void writeColumnHeader() throws IOException {
			StringBuffer line = new StringBuffer();
			// exportedColumns is set to 0 at the start of every line, so each line is built as its
			// own row of values.
			exportedColumns = 0;
			addValue(line, "Bezeichnung Look and Feel");
			addValue(line, "Wert"); 
			line.append("\r\n");
			fileWriter.write(line.toString());
			
			// One row per installed look-and-feel: the marker "LAF" followed by its display name.
			for (UIManager.LookAndFeelInfo info: UIManager.getInstalledLookAndFeels()) {
				line = new StringBuffer();
				exportedColumns = 0;
				addValue(line, "LAF");
				addValue(line, info.getName());
				line.append("\r\n");
				fileWriter.write(line.toString());
			}
			
			// A line holding only the line break separates the look-and-feel list from the colour
			// table.
			line = new StringBuffer();
			exportedColumns = 0;
			line.append("\r\n");
			fileWriter.write(line.toString());
			
			line = new StringBuffer();
			exportedColumns = 0;
			addValue(line, "Bezeichnung"); 
			addValue(line, "Rot"); 
			addValue(line, "Grün"); 
			addValue(line, "Blau"); 
			// The header has a fifth, empty column, while the colour rows below have four values.
			addValue(line, ""); 
			line.append("\r\n");
			fileWriter.write(line.toString());
	
			Set<Map.Entry<Object, Object>> entries = UIManager.getLookAndFeelDefaults().entrySet();
			for(Map.Entry<Object, Object> entry: entries) {
				// Only defaults whose value is a Color become rows. For example, a key mapped to
				// Color(255, 128, 0) produces the values key, 255, 128, 0; all other defaults are
				// skipped.
				if (entry.getValue() instanceof Color) {
					line = new StringBuffer();
					exportedColumns = 0;
					addValue(line, (String) entry.getKey());
					addValue(line, Integer.toString(((Color) entry.getValue()).getRed())); 
					addValue(line, Integer.toString(((Color) entry.getValue()).getGreen())); 
					addValue(line, Integer.toString(((Color) entry.getValue()).getBlue())); 
					line.append("\r\n");
					fileWriter.write(line.toString());
				}
			}
			
		} // writeColumnHeader
		
		@Override
		protected void exportRow() throws IOException {
		} // exportRow

	} // class ExportSwing
	

} // class
