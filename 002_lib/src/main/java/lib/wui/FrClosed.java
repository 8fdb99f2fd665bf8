/*
 * Edits a table of exceptional closing days, each row holding a start date, an end date and a
 * description stored through DoClosed. The Import button reads an iCalendar .ics file and saves
 * each event as a new DoClosed row. It then reinitialises the table model with the enlarged row
 * count and reloads the values from storage. isInputAccepted checks the date pairs of every row
 * not marked for deletion before handing over to the base check.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.ICalParser;
import de.lorvatra.io.Logger;
import de.lorvatra.util.DateString;
import de.lorvatra.util.GenericFileFilter;
import de.lorvatra.wuic.DataTableAdministration;
import de.lorvatra.wuic.MustButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFileChooser;

import lib.common.Global;
import lib.common.R;
import lib.data.DoClosed;

public final class FrClosed extends DataTableAdministration {
	
	public static FrClosed getOrCreateMainInstance() {
		return (FrClosed)getOrCreateMainInstance(FrClosed.class);
	}
	
	public FrClosed() {
		setTitle(R.getString("Aussergewoehnliche_Schliessungstage"));
		
		MustButton buttonImport = new MustButton(R.getString("Import"));
		panelButtons.add(buttonImport,0);
		buttonImport.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				
				JFileChooser fileDialog = new JFileChooser(Global.getInstance().getDownloadDir());
				fileDialog.setDialogTitle(R.getString("Import-Datei-auswaehlen"));
				fileDialog.setFileFilter(new GenericFileFilter(".ics"));
				if (fileDialog.showOpenDialog(getFrame())==JFileChooser.APPROVE_OPTION) {
					// Starts from the current row count and adds one per imported event, so the
					// model is reinitialised to hold the old rows plus the new ones.
					int rows = mainTableModel.getRowCount();
					setCursor(waitCursor);
					ICalParser iCalParser = new ICalParser();
					try {
						// The file is decoded as UTF-8.
						Vector<ICalParser.Event> events = iCalParser.getEvents(new BufferedReader(new InputStreamReader(new FileInputStream(fileDialog.getSelectedFile()),"UTF-8")));
						DoClosed doClosed;
						doClosed = new DoClosed();
						for (ICalParser.Event event: events) {							
							rows++;
							synchronized (doClosed) {
								// Each event gets a new row with a freshly allocated identifier
								// and is saved immediately, before the table reloads.
								doClosed.newRowWithNextIdentifierAllocation();
								doClosed.setText("ClosedBz",event.description);
								doClosed.setDate("DtClosed",(Date)event.begin);
								doClosed.setDate("DtClosedTo",(Date)event.end);
								doClosed.save();
							}	
						}
						mainTableModel.init(rows);
						loadValues();
						table.invalidate();
						table.repaint();
						setCursor(defaultCursor);
					} catch(FileNotFoundException e1) {
						Logger.getInstance().error(getClass(),e1);
					} catch(IOException e1) {
						Logger.getInstance().error(getClass(),e1);
					}
				}
				
				generalActionEnding();
			}
		});
	}

	protected DataObject getAssignedDataObject() {
		return new DoClosed();
	}

	
	protected String[] getColumnLabels() {
		return new String[]{R.getString("Schl.tag"), R.getString("bis"), R.getString("Bemerkung")};
	}

	protected String[] getColumnNames() {
		return new String[]{"DtClosed", "DtClosedTo", "ClosedBz"};
	}
	
	protected int[] getPreferedColumnSize() {
		int[] is = new int[3];
		is[0] = 100;
		is[1] = 100;
		return is;
	}
	
	protected boolean isInUse(Identifier keyIdentifier) {
		return false;
	}
 
	/**
	 * A row is rejected in three cases: it has a to-date but no from-date, its from-date is after
	 * its to-date, or its span exceeds 31449600000 ms (364 days). Because the test is strictly
	 * greater, a span of exactly 364 days passes and 365 days fails.
	 */
	protected boolean isInputAccepted() {
		for (int i=0; i<mainTableModel.getRowCount(); i++) {
			if (!mainTableModel.isMarkedForDeletion(i)) {
				String datTxt = (String)mainTableModel.getValueAt(i,0);
				String datTxtTo = (String)mainTableModel.getValueAt(i,1);
				// Rows without a to-date skip these checks entirely and are left to the base
				// check.
				if (!datTxtTo.equals("")) {
					if (datTxt.equals("")) {
						select(i);
						statusLabel.setRemainStatus(R.getString("Angabe_erforderlich"));
						return false;
					} else {
						DateString datStr = new DateString(datTxt);
						DateString datStrTo = new DateString(datTxtTo);
						if (datStr.getSqlDate().compareTo(datStrTo.getSqlDate())>0) {
							select(i);
							statusLabel.setRemainStatus(R.getString("Bis-Angabe_kleiner_als_Von-Angabe"));
							return false;
						} else if (
							datStrTo.getSqlDate().getTime()-datStr.getSqlDate().getTime()>31449600000L // ungefaehr ein Jahr
						) {
							select(i);
							statusLabel.setRemainStatus(R.getString("Zeitraum_zu_gross"));
							return false;							
						}
					}
				}
			}
		}
		return super.isInputAccepted();
	}

}
