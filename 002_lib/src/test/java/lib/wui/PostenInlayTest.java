/*
 * Creates a standard invoice item through PostenInlay in a new-entry state. The ID and price are
 * typed into the first text and decimal fields of the detail panel, and OK is clicked. DoPosten
 * must then load the item by that ID with the price stored.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.wuic.DataDecimalField;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextField;
import de.lorvatra.wuic.MustFrameWithStatusLabel;
import de.lorvatra.wuic.SearchListDetailInlay;

import javax.swing.SwingUtilities;

import lib.common.JobsTestDatabase;
import lib.data.DoPosten;

import org.junit.jupiter.api.Test;

/** Standard invoice items (Readers menu, invoice module): a new item is entered and stored. */
class PostenInlayTest {

	@Test
	void aNewStandardItemIsStoredWithItsPrice() throws Exception {
		JobsTestDatabase.ensure();
		GlobalInWui.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			MustFrameWithStatusLabel frame = new MustFrameWithStatusLabel();
			PostenInlay inlay = new PostenInlay(() -> frame);
			// NEW_ENTRY opens an empty detail, so the fields found next belong to a new row.
			inlay.reactivate(SearchListDetailInlay.NEW_ENTRY);
			DataPropertyAdministrationInlay detail = inlay.getPropertyAdministrationInlay();
			// The first DataTextField receives the ID that DoPosten.load looks up below.
			JobsTestDatabase.find(detail, DataTextField.class).setText("SP-AW");
			// The price is typed with a decimal comma. "7,50" must be stored as 7.5, and the check
			// allows a difference of up to 0.001.
			JobsTestDatabase.find(detail, DataDecimalField.class).setText("7,50");
			// The OK button is found by the detail panel's own translation of TEXT_OK_BUTTON.
			GruppenausleiheInlayTest.button(detail, detail.getTranslation("TEXT_OK_BUTTON")).doClick();
			frame.closeInstance();
		});

		DoPosten doPosten = new DoPosten();
		assertTrue(doPosten.load("SP-AW"));
		assertEquals(7.5, doPosten.getDouble("Preis"), 0.001);
	}
}
