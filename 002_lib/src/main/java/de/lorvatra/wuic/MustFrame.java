package de.lorvatra.wuic;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.ImageResource;

import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Base of all windows. Keeps one "main instance" per class (getOrCreateMainInstance), restores
 * and stores the window bounds per class, and asks isClosingAllowed before closing.
 */
public class MustFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/** closeConfirmId given to isClosingAllowed when the user closes the window */
	public static final int CLOSE_BY_WINDOW = 0;
	/** closeConfirmId given to isClosingAllowed by closeAll(true) */
	public static final int CLOSE_ALL = 1;
	/** closeConfirmId given to isClosingAllowed when closing after inactivity */
	public static final int CLOSE_DUE_TO_INACTIVITY = 2;

	private static final HashMap<Class<?>, MustFrame> mainInstances = new HashMap<>();
	/** every frame created and not yet closed by closeInstance */
	private static final Vector<MustFrame> openFrames = new Vector<>();
	private static List<? extends Image> defaultIconImages;

	protected Frame ownerFrame;
	private final boolean laidOut;

	public MustFrame() {
		this(null);
	}

	public MustFrame(Frame ownerFrame) {
		this.ownerFrame = ownerFrame;
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		if (defaultIconImages != null) {
			setIconImages(defaultIconImages);
		}
		laidOut = FormSupport.restoreLayout(this);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				windowCloseRequested();
			}
		});
		openFrames.add(this);
	}

	public static void setDefaultIconImages(List<? extends Image> icons) {
		defaultIconImages = icons;
	}

	/**
	 * Returns the registered instance of the class or creates it: with the constructor (Frame) if
	 * the class has one, else with the one without arguments.
	 */
	public static MustFrame getOrCreateMainInstance(Class<?> frameClass, Frame ownerFrame) {
		synchronized (mainInstances) {
			MustFrame frame = mainInstances.get(frameClass);
			if (frame == null) {
				try {
					Constructor<?> ctor;
					try {
						ctor = frameClass.getDeclaredConstructor(Frame.class);
						ctor.setAccessible(true);
						frame = (MustFrame) ctor.newInstance(ownerFrame);
					} catch (NoSuchMethodException e) {
						ctor = frameClass.getDeclaredConstructor();
						ctor.setAccessible(true);
						frame = (MustFrame) ctor.newInstance();
					}
				} catch (Exception e) {
					Logger.getInstance().error(MustFrame.class, e);
					throw new IllegalStateException("cannot create " + frameClass.getName(), e);
				}
				if (frame.ownerFrame == null) {
					frame.ownerFrame = ownerFrame;
				}
				mainInstances.put(frameClass, frame);
			}
			return frame;
		}
	}

	public static MustFrame getOrCreateMainInstance(Class<?> frameClass) {
		return getOrCreateMainInstance(frameClass, MainStd.getMainFrame());
	}

	/**
	 * Closes the main instance of the class if there is one and it allows closing.
	 * @return false if the instance refused to close
	 */
	public static boolean closeMainInstance(Class<?> frameClass) {
		MustFrame frame;
		synchronized (mainInstances) {
			frame = mainInstances.get(frameClass);
		}
		if (frame == null) {
			return true;
		}
		if (!frame.isClosingAllowed(CLOSE_ALL)) {
			return false;
		}
		frame.closeInstance();
		return true;
	}

	/** closes every frame except the main frame, without asking */
	public static void closeAll() {
		closeAll(false);
	}

	/**
	 * Closes every frame except the main frame; with checkAllowed only those whose
	 * isClosingAllowed agrees.
	 */
	public static void closeAll(boolean checkAllowed) {
		for (MustFrame frame : new ArrayList<>(openFrames)) {
			if (frame != MainStd.getMainFrame() && (!checkAllowed || frame.isClosingAllowed(CLOSE_ALL))) {
				frame.closeInstance();
			}
		}
	}

	/** closes the frames that accept it after the user was inactive */
	static void closeAllDueToInactivity() {
		for (MustFrame frame : new ArrayList<>(openFrames)) {
			if (frame != MainStd.getMainFrame() && frame.isVisible() && frame.acceptsClosingDueToInactivity()
					&& frame.isClosingAllowed(CLOSE_DUE_TO_INACTIVITY)) {
				frame.closeInstance();
			}
		}
	}

	/** the user closes the window */
	void windowCloseRequested() {
		if (isClosingAllowed(CLOSE_BY_WINDOW)) {
			closeInstance();
		}
	}

	/** shows the window in front, de-iconified */
	public void open() {
		if ((getExtendedState() & ICONIFIED) != 0) {
			setExtendedState(getExtendedState() & ~ICONIFIED);
		}
		setVisible(true);
		toFront();
		requestFocus();
	}

	/** stores the layout, hides and disposes the window and forgets it as main instance */
	public void closeInstance() {
		FormSupport.storeLayout(this);
		setVisible(false);
		dispose();
		synchronized (mainInstances) {
			mainInstances.values().remove(this);
		}
		openFrames.remove(this);
	}

	/** true if a stored layout (bounds) was applied when the frame was created */
	public boolean isLaidOut() {
		return laidOut;
	}

	protected void packIfNotLaidOut() {
		if (!laidOut) {
			pack();
			setLocationRelativeTo(ownerFrame);
		}
	}

	public boolean isClosingAllowed(int closeConfirmId) {
		return true;
	}

	public boolean acceptsClosingDueToInactivity() {
		return false;
	}

	/** tabs exist only in MenuFrame */
	public void removeAllTabs() {
	}

	public void setIconImages(String[] iconNames, ImageResource imageResource) {
		ArrayList<Image> images = new ArrayList<>();
		for (String name : iconNames) {
			ImageIcon icon = imageResource.getImageIcon(name);
			if (icon != null) {
				images.add(icon.getImage());
			}
		}
		setIconImages(images);
	}

	public String getTranslation(String key) {
		return FormSupport.getTranslation(key);
	}

	/** a frame without status line shows the message in a dialog */
	public void setMessageToKeep(String message) {
		JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.INFORMATION_MESSAGE);
	}
}
