/*
 * Checks that the banner added by InnovationCheck to a toolbar goes away when clicked and does not
 * come back for the next check. It relies on the stored parameter that records the banner as
 * closed.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lib.common.Parameter;

import org.junit.jupiter.api.Test;
import lib.common.JobsTestDatabase;

class InnovationCheckTest {

	@Test
	void aClosedBannerStaysAwayForThisVersion() throws Exception {
		JobsTestDatabase.ensure();
		// With this stored value the first check still adds its banner. That is why component 0 of
		// the toolbar exists below.
		Parameter.getInstance().set(Parameter.NEW_VERSION_INFO_ALREADY_CLOSED, "6.0.001");
		SwingUtilities.invokeAndWait(() -> {
			JPanel toolbar = new JPanel();
			new InnovationCheck(toolbar);
			JPanel banner = (JPanel) toolbar.getComponent(0);
			// Clicking the banner's third child closes it and removes the banner from the toolbar.
			banner.getComponent(2).dispatchEvent(
					new MouseEvent(banner.getComponent(2), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
			assertEquals(0, toolbar.getComponentCount());

			// The second check on the same toolbar adds nothing, because closing the banner has
			// been remembered.
			new InnovationCheck(toolbar);
			assertEquals(0, toolbar.getComponentCount());
		});
	}
}
