package lib.data;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.IdManager;

import lib.common.Global;
import lib.common.TableCreator;

/**
 * One in-memory Derby database for the tests of lib.data, its tables made by the program's
 * TableCreator and reached through Global.
 */
final class DataTestDatabase {

	private static boolean created;

	static synchronized void ensure() {
		if (!created) {
			IdManager.setIdTableNames("IdentCnt", "Entity", "IdentNr");
			Global.getInstance().connectionSpecification = new ConnectionSpecification("jdbc:derby:memory:libdata;create=true",
					"org.apache.derby.jdbc.EmbeddedDriver", null, null);
			Global.getInstance().createOrCheckConnections();
			new TableCreator().createAll();
			created = true;
		}
	}

	private DataTestDatabase() {
	}
}
