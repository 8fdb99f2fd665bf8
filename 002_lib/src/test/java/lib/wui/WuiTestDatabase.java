package lib.wui;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.IdManager;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.sql.Date;

import lib.common.Global;
import lib.common.ParamLoc;
import lib.common.TableCreator;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;

/**
 * One in-memory Derby database for the tests of the lib.wui screens, its tables made by the
 * program's TableCreator and reached through Global, as the screens reach it; and a finder of
 * the fields of a screen.
 */
final class WuiTestDatabase {

	static final long DAY = 24L * 60 * 60 * 1000;

	private static boolean created;

	static synchronized void ensure() {
		if (!created) {
			IdManager.setIdTableNames("IdentCnt", "Entity", "IdentNr");
			Global.getInstance().connectionSpecification = new ConnectionSpecification("jdbc:derby:memory:libwui;create=true",
					"org.apache.derby.jdbc.EmbeddedDriver", null, null);
			Global.getInstance().createOrCheckConnections();
			new TableCreator().createAll();
			// settings of this machine: none, from a file that is never written
			ParamLoc.create(new File(System.getProperty("java.io.tmpdir"), "libwui-test-paramloc.ser").getPath());
			Global.getInstance().createGlobalDataObjects();
			created = true;
		}
	}

	static int newTitle() {
		DoKata doKata = new DoKata();
		doKata.newRowWithNextIdentifierAllocation();
		doKata.setText("Titel", "Titel");
		doKata.setText("MedArtKb", "Buc");
		doKata.save();
		return doKata.getIdentifyValueInt();
	}

	/** a new copy of the title, lent to the reader until the day that is daysAhead from today */
	static int lentCopy(int katalogNi, String barcode, int leserNi, int daysAhead) {
		DoMedien doMedien = new DoMedien();
		doMedien.newRowWithNextIdentifierAllocation();
		doMedien.setInt("KatalogNi", katalogNi);
		doMedien.setText("MedienEtik", barcode);
		doMedien.save();
		new DoAusl().book(doMedien.getIdentifyValueInt(), leserNi, day(daysAhead));
		return doMedien.getIdentifyValueInt();
	}

	static int newLoanGroup(String bezeichnung) {
		DoAuslGru doAuslGru = new DoAuslGru();
		doAuslGru.newRowWithNextIdentifierAllocation();
		doAuslGru.setText("AuslGruBz", bezeichnung);
		doAuslGru.save();
		return doAuslGru.getIdentifyValueInt();
	}

	static int newReader(String ausweisId, int auslGruNi) {
		DoLeser doLeser = new DoLeser();
		doLeser.newRowWithNextIdentifierAllocation();
		doLeser.setText("Nachname", "Leser " + ausweisId);
		doLeser.setText("AusweisId", ausweisId);
		doLeser.setInt("AuslGruNi", auslGruNi);
		doLeser.save();
		return doLeser.getIdentifyValueInt();
	}

	static Date day(int daysAhead) {
		return Date.valueOf(new Date(System.currentTimeMillis() + daysAhead * DAY).toString());
	}

	static Date dueDate(int medienNi) {
		DoAusl doAusl = new DoAusl();
		doAusl.load(medienNi);
		return doAusl.getDate("Rueckgabe");
	}

	/** the first component of the type in the container, searched depth first */
	static <T> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			T found = type.isInstance(component) ? type.cast(component)
					: component instanceof Container ? find((Container) component, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private WuiTestDatabase() {
	}
}
