/*
 * Runs Main.main three times on a throwaway in-memory Derby database, with a separate thread
 * clicking through every dialog that appears. The answered counter holds the running total of
 * dialogs handled, so each step can prove how many questions it raised. The answer and login
 * fields steer what that thread clicks or types. The finally block stops the session threads,
 * disposes all windows, drops the database and puts back the home folder, connection specification
 * and global data objects. Later tests in the same JVM rely on that restored session.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.TableCreatorStd;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleThread;
import de.lorvatra.print.LabelPrint;
import de.lorvatra.util.Crypt;
import de.lorvatra.util.FrSqlExc;
import de.lorvatra.wuic.UserPasswordDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lib.common.CleanThread;
import lib.common.Global;
import lib.common.JobsTestDatabase;
import lib.common.MabWatcher;
import lib.common.ParamLoc;
import lib.common.Parameter;
import lib.common.R;
import lib.common.ReservationWatcher;
import lib.common.TableCreator;
import lib.data.DoLeser;
import lib.data.DoLeserGru;
import lib.data.DoUser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program as lib.wui.Main does on a fresh machine: a new home folder (argument 5) and
 * settings (argument 2) that name an empty in-memory database. The first start asks to create the
 * tables and for the licence key (both answered here as a user would: yes, evaluation); the second
 * start finds the database and opens the main menu without a question. Then the hidden special menu,
 * a start with login required, switching the user and what exit offers (spine labels, backup).
 */
class MainStartTest {

	/**
	 * Named in-memory Derby database. create=true is appended for the settings, and drop=true
	 * removes the database in the finally block.
	 */
	private static final String URL = "jdbc:derby:memory:mainstart";

	@TempDir
	File home;

	/**
	 * Running total of dialogs handled: 2 after the first start, still 2 after the second, 3 after
	 * the login start, 4 after the user switch, then 5 and 7 after the two exit requests.
	 */
	private final AtomicInteger answered = new AtomicInteger();
	/**
	 * Framework resource key of the button clicked on any dialog that gets no special handling. It
	 * is volatile because the test thread changes it while the answerer thread reads it.
	 */
	private volatile String answer = "TEXT_YES";
	/**
	 * User ID typed into the login dialog. It is set by the test thread before each start or
	 * switch that asks for a login.
	 */
	private volatile String login;

	@Test
	@Timeout(180)
	void startsFirstAndAgainThenRunsTheSessionJobs() throws Exception {
		// The previous home folder and connection specification are kept so the finally block can
		// restore the session of the other tests.
		String savedHome = Global.getHomeDir();
		ConnectionSpecification savedSpecification = Global.getInstance().connectionSpecification;
		File settings = new File(home, "paramloc.ser");
		ParamLoc.create(settings.getPath());
		ParamLoc.setAccessType(1);
		ParamLoc.setUrl(URL + ";create=true");
		ParamLoc.setDriverName("org.apache.derby.jdbc.EmbeddedDriver");
		// Writes the settings to the file that Main receives as argument 2.
		ParamLoc.updateParam();
		// Closes the current connection, so that Main opens one against the in-memory URL from the
		// settings.
		Global.getInstance().closeMainConnection();
		// Only index 2 (the settings file) and index 5 (the home folder) are given; the other
		// arguments are null.
		String[] args = {null, null, settings.getPath(), null, null, home.getPath()};
		// As a daemon, the answerer cannot keep the JVM alive if the interrupt in the finally
		// block is never reached.
		Thread answerer = new Thread(this::answerDialogs, "dialog answerer");
		answerer.setDaemon(true);
		answerer.start();
		try {
			// Main.main returns with the main menu already showing, which lets the assertions
			// follow straight after it.
			Main.main(args);
			MainMenu first = Main.getMainMenu();
			// The two dialogs answered are the question about creating the tables and the licence
			// key dialog.
			assertEquals(2, answered.get());
			assertTrue(first.isShowing());
			assertTrue(first.getTitle().contains(R.getString("Nutzung_zu_Evaluierungszwecken")));
			// menuKeysShown also looks for "ESOV"; the expected list without it shows that this
			// menu is not visible.
			assertEquals(List.of("Datei", "Thekenfunktionen", "Katalog", "Leser", "Kalender", "Berichte", "Statistik",
					"Administration", "Hilfe"), menuKeysShown(first.getJMenuBar()));
			assertEquals(TableCreatorStd.NOTHING_TO_DO, new TableCreator().determineTodo());
			assertTrue(new File(home, Global.DATABASE_NAME + File.separator + "application.log").exists());

			first.dispose();
			// The database now exists, so the second start builds a new menu and raises no further
			// dialog.
			Main.main(args);
			assertNotSame(first, Main.getMainMenu());
			assertTrue(Main.getMainMenu().isShowing());
			assertEquals(2, answered.get());

			// the special menu, which nothing in the program adds, once added works on the database
			SwingUtilities.invokeAndWait(() -> Main.extendFunctions(1));
			JMenu special = menu(Main.getMainMenu().getJMenuBar(), "Spezial");
			assertEquals(8, special.getItemCount());
			// After the table is recreated, selecting from DoLeserGru succeeds and returns no
			// rows.
			SwingUtilities.invokeAndWait(() -> item(special, "Vergessene_Tabelle_neu_erstellen").doClick());
			DoLeserGru doLeserGru = new DoLeserGru();
			assertTrue(doLeserGru.select("*"));
			assertFalse(doLeserGru.nextRow());
			doLeserGru.closeQuery();
			SwingUtilities.invokeAndWait(() -> {
				// Both update items run in one event-thread call. Afterwards the reader table must
				// still be readable.
				item(special, "Einzelne_Tabelle_updaten").doClick();
				item(special, "Tabellen_updaten").doClick();
			});
			DoLeser doLeser = new DoLeser();
			assertTrue(doLeser.select("*"));
			doLeser.closeQuery();
			SwingUtilities.invokeAndWait(() -> item(special, "Freies_SQL").doClick());
			// Any showing FrSqlExc window counts; the item opens the SQL window.
			boolean sqlShown = false;
			for (Window window : Window.getWindows()) {
				sqlShown |= window instanceof FrSqlExc && window.isShowing();
			}
			assertTrue(sqlShown);

			// with login required, the start opens the menu for the user who logged in
			user("anna", "3");
			user("ben", "5");
			// From now on Main.main shows a login dialog, and the answerer fills it with login and
			// the password used in user().
			Parameter.getInstance().set(Parameter.USER_LOGIN_MANDATORY, true);
			login = "anna";
			Main.main(args);
			assertTrue(Main.getMainMenu().getTitle().endsWith(R.getString("Benutzer") + " anna"));
			assertEquals(3, answered.get());

			// switching the user rebuilds the menu for the new user
			login = "ben";
			MainMenu before = Main.getMainMenu();
			// invokeLater, because the switch opens a login dialog that the answerer thread must
			// handle. The loop waits up to 10 seconds for a new MainMenu.
			SwingUtilities.invokeLater(() -> item(menu(before.getJMenuBar(), "Datei"), "Benutzer_wechseln").doClick());
			for (int i = 0; i < 100 && Main.getMainMenu() == before; i++) {
				Thread.sleep(100);
			}
			assertTrue(Main.getMainMenu().getTitle().endsWith(R.getString("Benutzer") + " ben"));
			assertEquals("5", GlobalInWui.getInstance().getCurrentUser().getGroupId());
			assertEquals(4, answered.get());

			// on exit, the buffered spine labels are offered for printing, and a backup once the last
			// one is (days * 24 - 8) hours old
			Global.getInstance().labels.add(new LabelPrint.Label("Ki 1"));
			answer = "TEXT_NO";
			// Hours until a backup is due, converted to milliseconds. With 7 reminder days, for
			// example, (7 × 24 − 8) × 3 600 000 = 576 000 000.
			long due = (Parameter.getInstance().getValueAsInt(Parameter.BACKUP_REMINDER_DAYS) * 24L - 8) * 3600 * 1000;
			// One minute short of due: only the label print dialog comes up, and it is cancelled,
			// which brings the total to 5.
			Parameter.getInstance().set(Parameter.BACKUP_TIME, System.currentTimeMillis() - due + 60000);
			assertTrue(Main.getMainMenu().closeRequestPart1WithoutTerminating());
			assertEquals(5, answered.get());
			// One minute past due: the labels are offered again and the backup question follows.
			// Both are answered, which brings the total to 7.
			Parameter.getInstance().set(Parameter.BACKUP_TIME, System.currentTimeMillis() - due - 60000);
			assertTrue(Main.getMainMenu().closeRequestPart1WithoutTerminating());
			assertEquals(7, answered.get());
		} finally {
			// Stops the answerer first, so it cannot click into the windows disposed below.
			answerer.interrupt();
			Global.getInstance().labels.clear();
			// The watcher threads started by the session are stopped through terminate and
			// interrupt, so they do not keep working on the dropped database.
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread instanceof MabWatcher || thread instanceof CleanThread || thread instanceof ReservationWatcher) {
					((InterruptibleThread) thread).terminate();
					thread.interrupt();
				}
			}
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows()) {
					window.dispose();
				}
			});
			Logger.getInstance().closeLoggingFile();
			DataObject.setChangeLog(null);
			Global.getInstance().destroyGlobalDataObjects();
			Global.getInstance().closeMainConnection();
			try {
				// Derby drops an in-memory database only through this connection URL.
				DriverManager.getConnection(URL + ";drop=true");
			} catch (SQLException dropped) {
				// Derby reports a dropped database this way
			}
			Global.setHomeDir(savedHome);
			// Points ParamLoc at a new file, away from the settings file that names the dropped
			// database.
			ParamLoc.create(new File(home, "unset.ser").getPath());
			Global.getInstance().connectionSpecification = savedSpecification;
			// the session (its user too) goes back to the database of the other tests
			if (savedSpecification != null) {
				// The saved connection specification is reconnected. When there was none, the
				// shared test database is set up instead.
				Global.getInstance().createOrCheckConnections();
				Global.getInstance().createGlobalDataObjects();
			} else {
				JobsTestDatabase.ensure();
			}
			// Rebuilds the window layer's global data objects on the restored connection.
			GlobalInWui.getInstance().createGlobalDataObjects();
		}
	}

	/**
	 * Stores a user with the given group ID. The password is encrypted with Crypt, and the
	 * answerer types the plain text "geheim" at login.
	 */
	private static void user(String id, String group) {
		DoUser doUser = new DoUser();
		doUser.newRowWithNextIdentifierAllocation();
		doUser.setText("BenutzerId", id);
		doUser.setText("GruppenId", group);
		doUser.setText("BnPasswort", Crypt.encrypt("geheim"));
		doUser.save();
	}

	/**
	 * Returns the first menu of the bar whose text equals R.getString(key), or null when there is
	 * none.
	 */
	private static JMenu menu(JMenuBar bar, String key) {
		for (int i = 0; i < bar.getMenuCount(); i++) {
			if (R.getString(key).equals(bar.getMenu(i).getText())) {
				return bar.getMenu(i);
			}
		}
		return null;
	}

	/** the item of the R key, its text followed by " ..." if it opens a dialog */
	private static JMenuItem item(JMenu menu, String key) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			if (menu.getItem(i) != null && menu.getItem(i).getText().matches(Pattern.quote(R.getString(key)) + "( \\.\\.\\.)?")) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	/** the R keys of the menus shown, in their order */
	private static List<String> menuKeysShown(JMenuBar bar) {
		List<String> keys = new ArrayList<>();
		for (String key : new String[] {"Datei", "Thekenfunktionen", "Katalog", "Leser", "Kalender", "Berichte",
				"Statistik", "Administration", "ESOV", "Hilfe"}) {
			for (int i = 0; i < bar.getMenuCount(); i++) {
				if (bar.getMenu(i) != null && bar.getMenu(i).isVisible() && R.getString(key).equals(bar.getMenu(i).getText())) {
					keys.add(key);
				}
			}
		}
		return keys;
	}

	/**
	 * Answers the first start's questions: yes to creating the tables, evaluation to the licence
	 * key.
	 */
	private void answerDialogs() {
		List<Window> done = new ArrayList<>();
		while (!Thread.currentThread().isInterrupted()) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && !done.contains(window)) {
					done.add(window);
					answered.incrementAndGet();
					try {
						SwingUtilities.invokeAndWait(() -> {
							if (window instanceof UserPasswordDialog) {
								find((Container) window, JTextField.class, null).setText(login);
								find((Container) window, JPasswordField.class, null).setText("geheim");
								((JDialog) window).getRootPane().getDefaultButton().doClick();
							} else if (window instanceof FrSbLabelPrintBre) {
								find((Container) window, AbstractButton.class,
										Global.getInstance().getFrameworkResourceString("TEXT_CANCEL_BUTTON")).doClick();
							} else if (window instanceof FrLicenseCode) {
								find((Container) window, JCheckBox.class, null).doClick();
								((JDialog) window).getRootPane().getDefaultButton().doClick();
							} else {
								find((Container) window, AbstractButton.class,
										Global.getInstance().getFrameworkResourceString(answer)).doClick();
							}
						});
					} catch (Exception e) {
						return;
					}
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Depth-first search for the first component of the given type. When text is not null, the
	 * match is cast to AbstractButton to compare its text, so text may only be given for button
	 * types.
	 */
	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
