/*
 * Tests three Administration jobs against the shared test database. Data cleansing must delete a
 * loan whose medium is missing and raise an id counter that lags behind the highest id. The user's
 * group must decide which menu levels an Entitlement grants. A stored term replacement must be
 * returned by a TermSwapperViaDB built on the cached table.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.TermSwapperViaDB;

import lib.data.DoAusl;
import lib.data.DoIdent;
import lib.data.DoInterKreis;
import lib.data.DoTermRepla;
import lib.data.DoTermReplaCached;
import lib.data.DoUser;

import org.junit.jupiter.api.Test;

/**
 * Jobs of the Administration menu: data cleansing, the rights of a user's group, term replacement.
 */
class AdministrationTest {

	@Test
	void dataCleansingDeletesLoansWithoutMediumAndRaisesIdCountersBelowTheHighestId() {
		JobsTestDatabase.ensure();
		DoAusl doAusl = new DoAusl();
		doAusl.newRow();
		// Medium number 990002 is never created, so this loan has no medium.
		doAusl.setInt("MedienNi", 990002);
		doAusl.setInt("LeserNi", JobsTestDatabase.newReader("DR-1", ""));
		doAusl.insert();
		DoInterKreis doInterKreis = new DoInterKreis();
		doInterKreis.newRow();
		// The id 9000 is set by hand instead of being allocated, which leaves the InterKreis
		// counter below the highest id.
		doInterKreis.setInt("IntKreisNi", 9000);
		doInterKreis.setText("InterKreis", "DR Kreis");
		doInterKreis.insert();

		DbRepair dbRepair = new DbRepair("Datenbereinigung");
		// The supplier answers true to every question the repair asks.
		dbRepair.perform(null, () -> true, null);

		assertFalse(new DoAusl().load(990002));
		DoIdent doIdent = new DoIdent();
		assertTrue(doIdent.load("InterKreis"));
		// The counter is raised to the highest id present, 9000.
		assertEquals(9000, doIdent.getInt("IdentNr"));
		// At least the deleted loan and the raised counter count as manipulations.
		assertTrue(dbRepair.getCumulatedManipulationAmount() >= 2);
	}

	@Test
	void theGroupOfTheUserDecidesTheMenuLevels() {
		JobsTestDatabase.ensure();
		DoUser doUser = new DoUser();
		doUser.newRow();
		doUser.setText("BenutzerId", "ent-6");
		// Group "6" grants levels 0, 2 and 3 but neither 4 nor 8, as the asserts below show.
		doUser.setText("GruppenId", "6");
		doUser.insert();

		Entitlement lender = new Entitlement(new CurrentUser("ent-6"));
		assertTrue(lender.isEntitled(2) && lender.isEntitled(3) && lender.isEntitled(0));
		assertFalse(lender.isEntitled(4) || lender.isEntitled(8));
		// The same user built with the flag true loses level 2 despite its group.
		Entitlement opac = new Entitlement(new CurrentUser("ent-6", true));
		assertFalse(opac.isEntitled(2));
		// "administrator" has no user row here and still gets level 8.
		assertTrue(new Entitlement(new CurrentUser("administrator")).isEntitled(8));
	}

	@Test
	void aTermReplacementReplacesTheTermInTheTexts() {
		JobsTestDatabase.ensure();
		DoTermRepla doTermRepla = new DoTermRepla();
		doTermRepla.newRowWithNextIdentifierAllocation();
		doTermRepla.setText("TermOri", "Leser LL");
		doTermRepla.setText("TermNew", "Kunde LL");
		doTermRepla.save();

		// Terms without a stored replacement come back unchanged, as "Titel LL" shows.
		TermSwapperViaDB swapper = new TermSwapperViaDB(new DoTermReplaCached());
		assertEquals("Kunde LL", swapper.getReplacement("Leser LL"));
		assertEquals("Titel LL", swapper.getReplacement("Titel LL"));
	}
}
