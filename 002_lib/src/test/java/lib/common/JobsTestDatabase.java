package lib.common;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.middle.InterruptibleProcessPool;

import java.sql.Connection;
import java.util.Locale;

import javax.swing.ImageIcon;

import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;

/**
 * One in-memory Derby database for the tests of the jobs in lib.common, its tables made by the
 * program's TableCreator and reached through Global, as the jobs reach it; and session resources
 * on it without a screen.
 */
final class JobsTestDatabase {

	private static boolean created;

	static synchronized void ensure() {
		if (!created) {
			IdManager.setIdTableNames("IdentCnt", "Entity", "IdentNr");
			Global.getInstance().connectionSpecification = new ConnectionSpecification("jdbc:derby:memory:libcommonjobs;create=true",
					"org.apache.derby.jdbc.EmbeddedDriver", null, null);
			Global.getInstance().createOrCheckConnections();
			new TableCreator().createAll();
			created = true;
		}
	}

	static DesktopExtendedSessionResources esr() {
		ensure();
		return new DesktopExtendedSessionResources() {
			public IdManager getIdManager() {
				return Global.getInstance().getIdManager();
			}

			public Connection getConnection() {
				return Global.getInstance().getMainConnection();
			}

			public String getUserName() {
				return "test";
			}

			public Locale getLocale() {
				return Locale.GERMANY;
			}

			public String getFrameworkResourceString(String key) {
				return Global.getInstance().getFrameworkResourceString(key);
			}

			public String getAppResStr(String key) {
				return R.getString(key);
			}

			public InterruptibleProcessPool getInterruptibleProcessPool() {
				return null;
			}

			public ImageIcon getImageIcon(String name) {
				return null;
			}

			public ImageIcon getImageIconIndividual(String path) {
				return null;
			}

			public CurrentUser getCurrentUser() {
				return null;
			}

			public DoLeser getCurrentReader() {
				return null;
			}

			public IdentifiedReader getIdentifiedReader() {
				return null;
			}
		};
	}

	static int newTitle(String titel) {
		DoKata doKata = new DoKata();
		doKata.newRowWithNextIdentifierAllocation();
		doKata.setText("Titel", titel);
		doKata.save();
		return doKata.getIdentifyValueInt();
	}

	static int newMedium(int katalogNi, String barcode) {
		DoMedien doMedien = new DoMedien();
		doMedien.newRowWithNextIdentifierAllocation();
		doMedien.setInt("KatalogNi", katalogNi);
		doMedien.setText("MedienEtik", barcode);
		doMedien.save();
		return doMedien.getIdentifyValueInt();
	}

	static int newReader(String ausweisId, String jahrgang) {
		DoLeser doLeser = new DoLeser();
		doLeser.newRowWithNextIdentifierAllocation();
		doLeser.setText("Nachname", "Leser " + ausweisId);
		doLeser.setText("AusweisId", ausweisId);
		doLeser.setText("Jahrgang", jahrgang);
		doLeser.save();
		return doLeser.getIdentifyValueInt();
	}

	private JobsTestDatabase() {
	}
}
