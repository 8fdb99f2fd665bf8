/*
 * Drives one RFID check-in without the vendor reader loop. A tag with a copy's barcode is put into
 * EasyCheck.TAGS, and the controller is injected into GlobalInWui by reflection. A return list
 * inlay is set up on the event thread and activated. The test then opens the reader, gets the
 * package through the private getPackage and hands it to handlePackage. The finally block puts
 * every global it touched back.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.lorvatra.middle.RFIDPackage;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

import lib.common.JobsTestDatabase;
import lib.common.Parameter;
import lib.data.DoAusl;

import org.easycheck.EasyCheck;
import org.easycheck.TRPINFO_J;
import org.junit.jupiter.api.Test;

/**
 * The controller is made here as GlobalInWui makes it behind the licence's RFID module on Windows;
 * runCore's vendor DLL can't be loaded, so the test does its reading step: open the reader, read
 * the package, hand it on.
 */
class EasyCheckRFIDControllerTest {

	@Test
	void aTagOnTheReaderIsReturnedAsItsMediaBarcodeAndCheckedIn() throws Exception {
		JobsTestDatabase.ensure();
		// Copy RF-A is lent, so a check-in has a loan to end.
		int medienNi = JobsTestDatabase.lentCopy(JobsTestDatabase.newTitle("Titel"), "RF-A", JobsTestDatabase.newReader("RF-1", ""), 5);
		TRPINFO_J tag = new TRPINFO_J();
		// The tag's item id equals the copy's barcode, and its checkout flag starts at 1.
		tag.setItemID("RF-A");
		tag.setCheckoutAllowed(1);
		EasyCheck.TAGS.add(tag);
		// The private rfid field of GlobalInWui receives this controller. It is set back to null
		// in finally.
		Field rfid = GlobalInWui.class.getDeclaredField("rfid");
		rfid.setAccessible(true);
		EasyCheckRFIDController controller = new EasyCheckRFIDController();
		rfid.set(GlobalInWui.getInstance(), controller);
		// RFID check-in and check-out is turned on for the test and turned off again in finally.
		Parameter.getInstance().set(Parameter.RFID_CHECK_IN_OUT, true);
		MustFrameWithStatusLabel frame = new MustFrameWithStatusLabel();
		RuecknahmeListInlay[] rli = new RuecknahmeListInlay[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				// The console inlay is built with a supplier for the frame and is not kept.
				new RFIDConsoleInlay(() -> frame);
				// The owner gives the list its frame, no detail inlay, and empty callbacks.
				rli[0] = new RuecknahmeListInlay(new AbstractDataListInlay.Owner() {
					public MustFrameWithStatusLabel getFrame() {
						return frame;
					}

					public DataPropertyAdministrationInlay getPropertyAdministrationInlay() {
						return null;
					}

					public void recover(MustContainer inlay) {
					}

					public void detailClosed() {
					}
				}, GlobalInWui.getInstance());
				// The list is activated before the package arrives and is deactivated in finally.
				rli[0].reactivate();
			});
			EasyCheck.OpenReaderJ();
			// getPackage is private, so it is called through reflection.
			Method getPackage = EasyCheckRFIDController.class.getDeclaredMethod("getPackage");
			getPackage.setAccessible(true);
			controller.handlePackage((RFIDPackage) getPackage.invoke(controller));

			// The loan row is gone, and the tag's checkout flag has been set to 0.
			assertFalse(new DoAusl().load(medienNi));
			assertEquals(0, tag.getCheckoutAllowed());
		} finally {
			SwingUtilities.invokeAndWait(() -> rli[0].deactivate());
			EasyCheck.CloseReaderJ();
			EasyCheck.TAGS.clear();
			Parameter.getInstance().set(Parameter.RFID_CHECK_IN_OUT, false);
			rfid.set(GlobalInWui.getInstance(), null);
			frame.closeInstance();
		}
	}
}
