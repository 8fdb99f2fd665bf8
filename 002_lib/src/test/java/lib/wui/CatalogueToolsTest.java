package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Date;

import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import lib.common.Global;
import lib.common.JobsTestDatabase;
import lib.common.Parameter;
import lib.data.DoAusl;
import lib.data.DoKata;
import lib.data.DoMedien;

import org.junit.jupiter.api.Test;

/** The tools of the catalogue menu, each run as its screen runs it. */
class CatalogueToolsTest {

	@Test
	void theInventoryScanStampsTheCopyAndBooksItBackWhenAskedTo() throws Exception {
		JobsTestDatabase.ensure();
		GlobalInWui.getInstance();
		int leserNi = JobsTestDatabase.newReader("IV-1", "");
		int medienNi = JobsTestDatabase.lentCopy(JobsTestDatabase.newTitle("Inventurbuch"), "IV-A", leserNi, 5);
		Parameter.getInstance().set(Parameter.INVENTORY_ON_LOAN, "R");
		boolean[] booked = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			FrInventoryScan frame = new FrInventoryScan();
			frame.medienEtik.setText("IV-A");
			frame.raum.setText("Keller");
			booked[0] = frame.book(false);
			frame.medienEtik.setText("IV-UNBEKANNT");
			booked[1] = frame.book(false);
			frame.dispose();
		});
		assertTrue(booked[0]);
		assertFalse(booked[1]);
		DoMedien doMedien = new DoMedien();
		doMedien.load(medienNi);
		assertEquals(new Date(System.currentTimeMillis()).toString(), String.valueOf(doMedien.getDate("InventDat")));
		assertEquals("Keller", doMedien.getText("RaumBez"));
		assertFalse(new DoAusl().load(medienNi));
	}

	@Test
	void requestingCatalogueDataWritesTheIsbnsOfTitlesWithoutText() throws Exception {
		JobsTestDatabase.ensure();
		GlobalInWui.getInstance();
		isbn(JobsTestDatabase.newTitle("Vollstaendig"), "978-OC-1");
		isbn(JobsTestDatabase.newTitle(""), "978-OC-2");
		File file = new File(Global.getPerpustakaanUserDataDir(), "ISBN.txt");
		file.delete();
		SwingUtilities.invokeLater(() -> {
			FrSbOrderCatData dialog = new FrSbOrderCatData(null);
			for (JRadioButton button : radios(dialog)) {
				if (button.getText().equals(dialog.getAppResStr("ISBN_ohne_Titel"))) {
					button.setSelected(true);
				}
			}
			dialog.act();
		});
		closeTheNotice();
		String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(written.contains("978-OC-2"));
		assertFalse(written.contains("978-OC-1"));
	}

	static java.util.List<JRadioButton> radios(java.awt.Container container) {
		java.util.List<JRadioButton> found = new java.util.ArrayList<>();
		for (java.awt.Component component : container.getComponents()) {
			if (component instanceof JRadioButton) {
				found.add((JRadioButton) component);
			}
			else if (component instanceof java.awt.Container) {
				found.addAll(radios((java.awt.Container) component));
			}
		}
		return found;
	}

	private static void isbn(int katalogNi, String isbn) {
		DoKata doKata = new DoKata();
		doKata.load(katalogNi);
		doKata.setText("ISBN", isbn);
		doKata.save();
	}

	/** waits for the modal notice the job ends with and closes it */
	static void closeTheNotice() throws Exception {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && ((JDialog) window).isModal() && window.isShowing()) {
					SwingUtilities.invokeAndWait(window::dispose);
					return;
				}
			}
		}
		throw new AssertionError("no notice");
	}
}
