/*
 * Table of the usage keys belonging to one catalog entry, shown as a component inside that entry's
 * form. loadValue rebuilds the model from DoLizenz rows with a matching KATALOG_NI. addLicenses
 * creates or reassigns keys pasted in as text, and the popup menu lets the user lend an unlent
 * key, copy keys or delete them, each ending with a reload. The DoLizenz cursor is shared by all
 * of these paths; lending, adding and loading lock on it. Because changes are written straight to
 * the database, the DataComponent methods report nothing to save.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.WindowController;
import de.lorvatra.util.StringFunctions;
import de.lorvatra.wuic.ComponentModificationListener;
import de.lorvatra.wuic.DataComponent;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.MustPopupMenu;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.RecordSelectTable;
import de.lorvatra.wuic.RecordSelectTableModel;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Dimension;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

import lib.common.Global;
import lib.data.A;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoLizenz;

/**
 * Both data objects below run on the catalog object's connection; the catalog object itself is
 * supplied by the caller.
 */
public class LizenzTable extends RecordSelectTable implements DataComponent {

	private DoKata doKata;
	private WindowController windowController;
	protected MustTextField ausweisId;
	private DoLizenz doLizenz;
	private DoLeser doLeser;

	public LizenzTable(DoKata doKata, WindowController windowController) {
		this.doKata = doKata;
		this.windowController = windowController;
		doLizenz = new DoLizenz(doKata.getConnection());
		doLeser = new DoLeser(doKata.getConnection());
		setPreferredScrollableViewportSize(new Dimension(600, 400));
		setPopupReceiver(new MustPopupMenu.PopupReceiver() {
			public void setPopupMenu(MustPopupMenu mustPopupMenu) {
				windowController.generalActionBeginnung();
				// Lending is offered only when exactly one row is selected and its reader column
				// (index 1) holds an empty string, meaning the key is not lent out.
				if (getSelectedRowCount() == 1 && "".equals((String)getModel().getValueAt(getSelectedRow(), 1))) {
					mustPopupMenu.addMenuItem(getImageIcon("loan16.png"), getAppResStr("Weitergeben"), new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// The reader must first be identified by barcode; cancelling the
							// dialog leaves the key untouched.
							boolean isCanceled = GlobalInWui.getInstance().identifyByBarcodeEnterDialog2(GlobalInWui.getInstance().getIdentifiedReader(), null, false).isDialogCanceled();
							if (!isCanceled) {
								// Loading the selected key, computing the due date for its catalog
								// entry and this reader, and booking it are done under one lock so
								// no other use of the shared cursor can come in between.
								synchronized (doLizenz) {
									doLizenz.load(getSelectedIdentifier());
									Date targetDate = doLizenz.getTargetDateForKatalogNi(doLizenz.getInt(A.KATALOG_NI), GlobalInWui.getInstance().getIdentifiedReader());
									doLizenz.book(GlobalInWui.getInstance().getIdentifiedReader().getIdentifyValueInt(), targetDate);
								}
								// Reloading shows the new reader and loan date in the row.
								loadValue();
							}
						}
					});
					windowController.generalActionEnding();
				}
				if (getSelectedRowCount() > 0) {
					mustPopupMenu.addMenuItem( getImageIcon("Copy16.gif"), getAppResStr("ins_Clipboard_kopieren"), new ActionListener() { //$NON-NLS-1$ //$NON-NLS-2$
								public void actionPerformed(ActionEvent e) {
									windowController.generalActionBeginnung();
									String chain = "";
									// Each selected key is loaded to get its identifier text; the
									// keys are joined with newlines for the clipboard and shown
									// comma-separated in the status message.
									for (Identifier identifier : getSelectedIdentifiers()) {
										doLizenz.load(identifier);
										if (!"".equals(chain)) { //$NON-NLS-1$
											chain += "\n";
										}
										chain += doLizenz.getIdentifier().getStringIdentifier();
									}
									StringSelection ss = new StringSelection(chain);
									Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
									windowController.receive( getAppResStr("im_Clipboard") + ": " + StringFunctions.replaceAll(chain, "\n", ", ") ); //$NON-NLS-1$ //$NON-NLS-2$
									windowController.generalActionEnding();

								}
							});
				}
				if (getSelectedRowCount() > 0) {
					mustPopupMenu.addMenuItem( getImageIcon("Remove16.gif"), //$NON-NLS-1$ 
							getAppResStr("Loeschen"), new ActionListener() { //$NON-NLS-1$
								public void actionPerformed(ActionEvent e) {
									windowController.generalActionBeginnung();
									// The confirmation shows the key text from column 0 of each
									// selected row; rows are deleted only after confirmation, but
									// the table is reloaded in either case.
									String[] toDelete = new String[getSelectedRowCount()];
									int j = -1;
									for (int i : getSelectedRows()) {
										toDelete[++j] = (String)getModel().getValueAt(i, 0);
									}
									boolean deletionConfirmed = StandardDialog.deletionConfirmed(null, toDelete);
									if (deletionConfirmed) {
										for (Identifier identifier : getSelectedIdentifiers()) {
											doLizenz.delete(identifier);
										}
									}
									loadValue();
									windowController.generalActionEnding();
								}
							});
				}
				// The menu opens only when at least one item was added; with no selection nothing
				// is shown.
				if (mustPopupMenu.getComponentCount() > 0) {
					mustPopupMenu.setVisible(true);
				}
			}
		});
	}

	/**
	 * Splits the input on acute accent, newline, carriage return, tab and space, and handles each
	 * token on its own. A valid key that is already in the database is saved again only if it
	 * belongs to this catalog entry; otherwise a message is shown and it is skipped. A valid key
	 * not yet stored becomes a new row for this entry. Invalid tokens are reported and returned,
	 * each followed by a newline, so for input "K1 x" with K1 valid the result is "x\n"; an empty
	 * result means every token was accepted.
	 */
	public String addLicenses(String chain) {
		String invalidKeys = "";
		StringTokenizer tok = new StringTokenizer(chain, "´\n\r\t ");
		while (tok.hasMoreTokens()) {
			String lic = tok.nextToken();
			if (Global.isDigitalBookKey(lic)) {
				Logger.getInstance().debug(getClass(), "adding license " + lic);
				synchronized (doLizenz) {
					if (doLizenz.load(lic)) {
						if (doLizenz.getInt(A.KATALOG_NI) != doKata.getIdentifyValueInt()) {
							windowController.receive(getAppResStr("Lizenz_bereits_anderweitig_zugeordnet") + ": " + lic);
						} else {
							doLizenz.setText(A.LIZENZ_SCHL, lic);
							doLizenz.setInt(A.KATALOG_NI, doKata.getIdentifyValueInt());
							doLizenz.save();
						}
					} else {
						doLizenz.newRow();
						doLizenz.setText(A.LIZENZ_SCHL, lic);
						doLizenz.setInt(A.KATALOG_NI, doKata.getIdentifyValueInt());
						doLizenz.save();
					}
				}
			} else {
				Logger.getInstance().debug(getClass(), "no license key: " + lic);
				windowController.receive(GlobalInWuicStd.getInstanceStd().getFrameworkResourceString("TEXT_FORMALLY_INVALID") + ": " + lic );
				invalidKeys += lic + "\n";
			}
		}
		// The table is reloaded once after all tokens, whether or not any were saved.
		loadValue();
		return invalidKeys;
	}
	
	/**
	 * Returns null when no name is given or the image failed to load, so the menu item is then
	 * created without an icon.
	 */
	protected ImageIcon getImageIcon(String imageIconName) {
		ImageIcon imageIcon = null;
		if (imageIconName != null) {
			imageIcon = GlobalInWuicStd.getInstanceStd().getImageIcon(imageIconName);
			if (imageIcon.getImageLoadStatus() == MediaTracker.ERRORED) {
				imageIcon = null;
			}
		}
		return imageIcon;
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public DataObject getAssignedDataObject() {
		// The catalog entry is reported as the data object, because the rows shown depend on it.
		return doKata;
	}

	@Override
	public void setRequired(boolean required) {
	}

	@Override
	public void loadValue() {
		// A new model is built on each call, with three columns: key, reader and loan date.
		RecordSelectTableModel selectTableModel = new RecordSelectTableModel(new String[] { getAppResStr("Nutzungsschluessel"), getAppResStr("Leser"), getAppResStr("Ausleihe") });
		synchronized (doLizenz) {
			WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doLizenz);
			// Only keys whose KATALOG_NI equals the current catalog entry are selected, ordered by
			// key text.
			wc.append(A.KATALOG_NI, doKata.getIdentifyValueInt());
			doLizenz.select(wc, "LizenzSchl");
			while (doLizenz.nextRow()) {
				String leser = "";
				// A LESER_NI of 0 or less means the key is not lent, and the reader cell stays the
				// empty string that the lend menu tests for.
				if (doLizenz.getInt(A.LESER_NI) > 0) {
					doLeser.load(doLizenz.getInt(A.LESER_NI));
					leser = doLeser.getTitledFullName();
				}
				selectTableModel.addIndexedRow(
						new Object[] { doLizenz.getLizenzSchlToPresent(), leser, doLizenz.getDate("AuslDatum") ,
								}, doLizenz.getIdentifier());
			}
			// The query is closed inside the lock, before the cursor is used by anything else.
			doLizenz.closeQuery();
		}
		setModel(selectTableModel);
		// Widths are set after setModel because they refer to the columns of the new model.
		getColumnModel().getColumn(1).setPreferredWidth(200);
		getColumnModel().getColumn(2).setPreferredWidth(35);
	}

	@Override
	public boolean isFilled() {
		return true;
	}

	@Override
	public boolean isToSave() {
		return false;
	}

	@Override
	public boolean isContentValid() {
		return true;
	}

	@Override
	public boolean isRequirementUnfulfilled() {
		return false;
	}

	@Override
	public void selectAll() {
	}

	@Override
	public void saveValue() {
	}

	@Override
	public void addComponentModificationListener(ComponentModificationListener cml) {
	}

	@Override
	public void removeComponentModificationListener(ComponentModificationListener cml) {
	}

	@Override
	public void free() {
		// Only the objects created in the constructor are freed; the catalog object belongs to the
		// caller.
		doLeser.free();
		doLizenz.free();
	}

	@Override
	public boolean requestFocusInWindow() {
		return false;
	}

	@Override
	public void setEditable(boolean b) {
	}
	
	@Override
	public void setToolTipText(String toolTip) {
	}

}
