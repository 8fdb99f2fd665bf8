/*
 * Copies the tables of a former database, reached through the connection specification named by
 * importOdbcName, into the current main database. It does this only when the current database has
 * no catalog rows and no reader rows. The copy runs inside a GenericInterruptibleThread. It
 * empties IdentCnt and MedArt, then walks ApplConst.DATAOBJECT_CLASSES in order and inserts every
 * source row into the matching current table. The thread and import connection fields are shared
 * between the runnable and add, which reports progress and checks for cancellation through the
 * thread.
 */
package lib.actions;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataUtil;
import de.lorvatra.dataobj.DirectDataObject;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.MustAction;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import lib.common.ApplConst;
import lib.common.Global;
import lib.common.R;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.wui.GlobalInWui;

public class FormerDbImport extends MustAction {

	private static String importOdbcName = "ImportPerpustakaan";
	private Frame ownerFrame;
	private ConnectionSpecification formerDbSpec = new ConnectionSpecification(importOdbcName);
	private Connection importConn;
	private GenericInterruptibleThread thread;

	public FormerDbImport(Frame ownerFrame) {
		this.ownerFrame = ownerFrame;
		// The constructor triggers the whole import; a non-empty database stops it there with a
		// dialog.
		runIndividualStuff();
	}

	protected void runIndividualStuff() {
		if (anythingToObject()) {
			return;
		}

		// Must be assigned before start because add reads it for status text and for the cancel
		// check.
		thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), R.getString("Import_Daten_aus_vorheriger_Datenbank"));
		Runnable runnable = new Runnable() {			
			
			public void run() {
				try {
					importConn = formerDbSpec.getConnection();
					Connection curConn = Global.getInstance().getMainConnection();
					Statement st = curConn.createStatement();
					// Only these two tables are emptied before copying; all other tables receive
					// inserts on top of their current content.
					st.execute("delete from IdentCnt");
					st.execute("delete from MedArt");
					for (int i = 0; i < ApplConst.DATAOBJECT_CLASSES.length; i++) {
						add(ApplConst.DATAOBJECT_CLASSES[i]);
					}
				} catch (Exception e) {
					Logger.getInstance().error(this.getClass(), e);
					// Any failure, including a missing data source, ends the import and shows the
					// exception message plus the expected data source name.
					StandardDialog.presentText(ownerFrame, 
							new String[] {
								e.getMessage(),
								"",
								R.getString("Diese_Funktion_erwartet_eine_ODBC-Verbindung_mit_dem_Namen") + importOdbcName
							}
					);
				} finally {
					// Closing in finally releases the import connection after success, failure or
					// cancellation.
					if (importConn != null) {
						try {
							importConn.close();
						} catch (SQLException e) {
						}
					}
				}
			}
		};
		thread.start(runnable);
	}

	private boolean anythingToObject() {
		if ((hasEntries(new DoKata())) || (hasEntries(new DoLeser()))) {
			StandardDialog.presentText(ownerFrame,
									   new String[] {
											R.getString("Aktuelle_Datenbank_ist_nicht_leer.")
											,R.getString("Daten_werden_nicht__ueberschrieben.")
									   });
			return true;
		}
		return false;
	}

	private boolean hasEntries(DataObject dataObject) {
		// One fetched row is enough to report entries.
		dataObject.select("*");
		if (dataObject.nextRow()) {
			return true;
		}
		return false;
	}

	private void add(Class<? extends DataObject> doClass) {
		DataObject doCur;
		DirectDataObject doImp;
		try {
			doCur = doClass.getDeclaredConstructor().newInstance();
			Logger.getInstance().info(this.getClass(), R.getString("Importiere_Tabelle") + doCur.getTableName() + '"');
			thread.setStatusInformation(R.getString("Importiere_Tabelle") + doCur.getTableName() + '"');
			doImp = new DirectDataObject(importConn, doCur.getTableName());
			// When the source has no table of the same name, that table is skipped, except
			// IdentCnt, which falls back to the source table "Identity".
			if (!doImp.select("*")) {
				if ("IdentCnt".equals(doCur.getTableName())) {
					doImp = new DirectDataObject(importConn, "Identity");
					doImp.select("*");
				} else {
					return;
				}
			}
			// Stops between rows once the thread is told not to run, leaving the rows copied so
			// far in place.
			while (thread.isToRun() && doImp.nextRow()) {
				doCur.newRow();
				// Column values are moved from the source row into the new current row before the
				// insert.
				DataUtil.moveCorr(doImp, doCur);
				doCur.insert();
			}
		} catch (InstantiationException e) {
			Logger.getInstance().error(this.getClass(), e);
		} catch (IllegalAccessException e) {
			Logger.getInstance().error(this.getClass(), e);
		} catch (IllegalArgumentException e) {
			Logger.getInstance().error(this.getClass(), e);
		} catch (InvocationTargetException e) {
			Logger.getInstance().error(this.getClass(), e);
		} catch (NoSuchMethodException e) {
			Logger.getInstance().error(this.getClass(), e);
		} catch (SecurityException e) {
			Logger.getInstance().error(this.getClass(), e);
		}
	}
}
