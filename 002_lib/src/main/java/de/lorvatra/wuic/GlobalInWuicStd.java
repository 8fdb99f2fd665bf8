package de.lorvatra.wuic;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.AvailableFunction;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.middle.ImageResource;
import de.lorvatra.middle.InterruptibleProcessPool;
import de.lorvatra.middle.SessionResources;
import de.lorvatra.middle.StandardDecimalFormat;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * The desktop session: images, framework texts, opening files, UI font. The application's subclass
 * is created once; getInstanceStd() returns it.
 */
public abstract class GlobalInWuicStd implements SessionResources {

	public static class IdentificationResult {
		private boolean identified;
		private boolean dialogCanceled;

		public IdentificationResult(boolean identified) {
			this(identified, false);
		}

		public IdentificationResult(boolean identified, boolean dialogCanceled) {
			this.identified = identified;
			this.dialogCanceled = dialogCanceled;
		}

		public boolean isIdentified() {
			return identified;
		}

		public boolean isDialogCanceled() {
			return dialogCanceled;
		}
	}

	public static final String IMAGE_DIR = "bin/images/";

	private static final String FRAMEWORK_BUNDLE = "de.lorvatra.middle.Res";

	private static GlobalInWuicStd instanceStd;

	/**
	 * The folder of the stored window layouts.
	 */
	public static String layoutStorageDir;

	public DecimalFormat decimalFieldFormat = StandardDecimalFormat.getInstance();

	/**
	 * The functions of the menus, collected for the function selection dialog.
	 */
	public Vector<AvailableFunction> availableFunctions = new Vector<AvailableFunction>();


	private InterruptibleProcessPool interruptibleProcessPool;

	private HashMap<String, ImageIcon> imageIcons = new HashMap<String, ImageIcon>();

	protected GlobalInWuicStd() {
		instanceStd = this;
	}

	public static GlobalInWuicStd getInstanceStd() {
		return instanceStd;
	}

	public static ImageResource getImageResource() {
		return instanceStd;
	}

	public static void setLayoutStorageDir(String dir) {
		layoutStorageDir = dir;
		if (dir != null) {
			new File(dir).mkdirs();
		}
	}

	/**
	 * A framework text in the session's language, also before the session exists.
	 */
	static String getFrameworkText(String key) {
		if (instanceStd != null) {
			return instanceStd.getFrameworkResourceString(key);
		}
		return getFrameworkText(key, GlobalStd.frameworkLanguage);
	}

	private static String getFrameworkText(String key, int language) {
		try {
			return ResourceBundle.getBundle(FRAMEWORK_BUNDLE, language == 0 ? Locale.GERMANY : Locale.ROOT,
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT)).getString(key);
		} catch (MissingResourceException e) {
			Logger.getInstance().error(GlobalInWuicStd.class, e);
			return '!' + key + '!';
		}
	}

	/**
	 * An image of bin/images, or null if there is no such file.
	 */
	static ImageIcon loadImageIcon(String name) {
		if (name == null || !new File(IMAGE_DIR + name).isFile()) {
			return null;
		}
		return instanceStd != null ? instanceStd.getImageIcon(name) : new ImageIcon(IMAGE_DIR + name);
	}

	/**
	 * Sets the font of every Swing component kind, also in the open windows.
	 */
	public static void setUIFont(Font font) {
		FontUIResource resource = new FontUIResource(font);
		Enumeration<Object> keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			if (UIManager.get(key) instanceof FontUIResource) {
				UIManager.put(key, resource);
			}
		}
		for (Window window : Window.getWindows()) {
			SwingUtilities.updateComponentTreeUI(window);
		}
	}

	/**
	 * The framework texts from now on in language (0 = German, other = English).
	 */
	public void forceLanguage(int language) {
		GlobalStd.frameworkLanguage = language;
	}

	public String getFrameworkResourceString(String key) {
		return getFrameworkText(key, GlobalStd.frameworkLanguage);
	}

	public Locale getLocale() {
		return GlobalStd.locale;
	}

	public String getUserName() {
		return System.getProperty("user.name");
	}

	public ImageIcon getImageIcon(String name) {
		synchronized (imageIcons) {
			ImageIcon icon = imageIcons.get(name);
			if (icon == null) {
				icon = new ImageIcon(IMAGE_DIR + name);
				imageIcons.put(name, icon);
			}
			return icon;
		}
	}

	public ImageIcon getImageIconIndividual(String path) {
		return new ImageIcon(path);
	}

	/**
	 * The pool of the program's stoppable threads (the one of the back end if there is one).
	 */
	public synchronized InterruptibleProcessPool getInterruptibleProcessPool() {
		if (GlobalStd.getInstanceStd() != null) {
			return GlobalStd.getInstanceStd().getInterruptibleProcessPool();
		}
		if (interruptibleProcessPool == null) {
			interruptibleProcessPool = new InterruptibleProcessPool();
		}
		return interruptibleProcessPool;
	}

	/**
	 * The position of component on the screen.
	 */
	public Point getAbsoluteLocationOf(Component component) {
		return component.getLocationOnScreen();
	}

	/**
	 * Opens path with the desktop's program for it, waiting up to waitMillis for the file to
	 * appear (it may still be being written). False if it could not be opened.
	 */
	public boolean openFile(String path, long waitMillis) {
		File file = new File(path);
		long end = System.currentTimeMillis() + waitMillis;
		while (!file.exists() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		return openFileGetException(path) == null;
	}

	/**
	 * Opens path with the desktop's program for it; returns the failure, null on success.
	 */
	public Exception openFileGetException(String path) {
		try {
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				throw new UnsupportedOperationException("Desktop open");
			}
			Desktop.getDesktop().open(new File(path));
			return null;
		} catch (Exception e) {
			Logger.getInstance().error(getClass(), e);
			return e;
		}
	}

	/**
	 * Creates the data objects that live as long as the session; subclasses extend it.
	 */
	public void createGlobalDataObjects() {
	}

	public void destroyGlobalDataObjects() {
	}

	/**
	 * Closes the dialogs the session keeps; subclasses that keep some override it.
	 */
	public void closeDialogs() {
	}

	/**
	 * Called with an exception that a user action could not handle.
	 */
	public void handleRuntimeException(Exception e) {
		Logger.getInstance().error(getClass(), e);
	}

}
