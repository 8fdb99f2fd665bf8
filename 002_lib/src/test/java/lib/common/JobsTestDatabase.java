package lib.common;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.middle.InterruptibleProcessPool;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.util.Locale;

import javax.swing.ImageIcon;

import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;

/**
 * One in-memory Derby database for the tests of the jobs, its tables made by the program's
 * TableCreator and reached through Global, as the jobs reach it; session resources on it without a
 * screen, some rows, and a finder of the fields of a screen.
 */
public final class JobsTestDatabase {

	public static final long DAY = 24L * 60 * 60 * 1000;

	private static boolean created;

	public static synchronized void ensure() {
		if (!created) {
			IdManager.setIdTableNames("IdentCnt", "Entity", "IdentNr");
			Global.getInstance().connectionSpecification = new ConnectionSpecification("jdbc:derby:memory:libcommonjobs;create=true",
					"org.apache.derby.jdbc.EmbeddedDriver", null, null);
			Global.getInstance().createOrCheckConnections();
			new TableCreator().createAll();
			// settings of this machine: none, from a file that is never written
			ParamLoc.create(new File(System.getProperty("java.io.tmpdir"), "lib-test-paramloc.ser").getPath());
			Global.getInstance().createGlobalDataObjects();
			created = true;
		}
	}

	public static DesktopExtendedSessionResources esr() {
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

	public static int newTitle(String titel) {
		ensure();
		DoKata doKata = new DoKata();
		doKata.newRowWithNextIdentifierAllocation();
		doKata.setText("Titel", titel);
		doKata.setText("MedArtKb", "Buc");
		doKata.save();
		return doKata.getIdentifyValueInt();
	}

	public static int newMedium(int katalogNi, String barcode) {
		ensure();
		DoMedien doMedien = new DoMedien();
		doMedien.newRowWithNextIdentifierAllocation();
		doMedien.setInt("KatalogNi", katalogNi);
		doMedien.setText("MedienEtik", barcode);
		doMedien.save();
		return doMedien.getIdentifyValueInt();
	}

	public static int newReader(String ausweisId, String jahrgang) {
		DoLeser doLeser = readerRow(ausweisId);
		doLeser.setText("Jahrgang", jahrgang);
		doLeser.save();
		return doLeser.getIdentifyValueInt();
	}

	/** a new copy of the title, lent to the reader until the day that is daysAhead from today */
	public static int lentCopy(int katalogNi, String barcode, int leserNi, int daysAhead) {
		int medienNi = newMedium(katalogNi, barcode);
		new DoAusl().book(medienNi, leserNi, day(daysAhead));
		return medienNi;
	}

	public static int newLoanGroup(String bezeichnung) {
		ensure();
		DoAuslGru doAuslGru = new DoAuslGru();
		doAuslGru.newRowWithNextIdentifierAllocation();
		doAuslGru.setText("AuslGruBz", bezeichnung);
		doAuslGru.save();
		return doAuslGru.getIdentifyValueInt();
	}

	public static int newReader(String ausweisId, int auslGruNi) {
		DoLeser doLeser = readerRow(ausweisId);
		doLeser.setInt("AuslGruNi", auslGruNi);
		doLeser.save();
		return doLeser.getIdentifyValueInt();
	}

	/** a new reader row with its card id and name, not saved yet */
	private static DoLeser readerRow(String ausweisId) {
		ensure();
		DoLeser doLeser = new DoLeser();
		doLeser.newRowWithNextIdentifierAllocation();
		doLeser.setText("Nachname", "Leser " + ausweisId);
		doLeser.setText("AusweisId", ausweisId);
		return doLeser;
	}

	public static Date day(int daysAhead) {
		return Date.valueOf(new Date(System.currentTimeMillis() + daysAhead * DAY).toString());
	}

	public static Date dueDate(int medienNi) {
		DoAusl doAusl = new DoAusl();
		doAusl.load(medienNi);
		return doAusl.getDate("Rueckgabe");
	}

	/** the first component of the type in the container, searched depth first */
	public static <T> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			T found = type.isInstance(component) ? type.cast(component)
					: component instanceof Container ? find((Container) component, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private JobsTestDatabase() {
	}
}
