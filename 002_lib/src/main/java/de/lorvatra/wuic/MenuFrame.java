package de.lorvatra.wuic;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.AvailableFunction;
import de.lorvatra.middle.EntitlementStd;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.middle.ImageResource;
import de.lorvatra.util.Callback;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The main window: menu bar built by user rights (getEntitlement), tool bar, and a tab area for
 * PublishableContainers (one tab per container class). Menu items can also be collected as
 * AvailableFunctions for the FunctionSelectDialog.
 */
public abstract class MenuFrame extends MustFrameWithStatusLabel implements PublishableContainer.Owner {

	private static final long serialVersionUID = 1L;

	/** creates the container of a tab when its class has no tab yet */
	public interface ContainerCreator {
		public PublishableContainer create();
	}

	/** a menu item described by an object, found in the function selection also by other terms */
	public abstract static class Variant {

		public abstract String getMenuItemText();

		public abstract String getImageIconName();

		public abstract Callback getCallback();

		public String[] getToBeFoundAlsoBy() {
			return null;
		}

		/** the entitlement level needed for the item */
		public int getSubjectArea() {
			return 0;
		}
	}

	/** menu bar that loads the menu item icons through an ImageResource */
	public static class MenuBar extends JMenuBar {

		private static final long serialVersionUID = 1L;
		private ImageResource imageResource;

		public void setImageResource(ImageResource imageResource) {
			this.imageResource = imageResource;
		}

		ImageIcon getIcon(String name) {
			if (name == null || imageResource == null) {
				return null;
			}
			return imageResource.getImageIcon(name);
		}
	}

	protected MenuBar menuBar = new MenuBar();
	protected JPanel toolbarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2)) {
		private static final long serialVersionUID = 1L;

		/** as high as the rows the buttons wrap into at the window's width, so that all stay visible */
		@Override
		public Dimension getPreferredSize() {
			Dimension size = super.getPreferredSize();
			Insets insets = getInsets();
			int maxWidth = (getParent() != null ? getParent().getWidth() : 0) - insets.left - insets.right - 4;
			if (maxWidth > 0) {
				int rowWidth = 0;
				int rowHeight = 0;
				size.height = insets.top + insets.bottom + 2;
				for (Component component : getComponents()) {
					if (component.isVisible()) {
						Dimension d = component.getPreferredSize();
						if (rowWidth > 0 && rowWidth + d.width > maxWidth) {
							size.height += rowHeight + 2;
							rowWidth = 0;
							rowHeight = 0;
						}
						rowWidth += (rowWidth > 0 ? 2 : 0) + d.width;
						rowHeight = Math.max(rowHeight, d.height);
					}
				}
				size.height += rowHeight + 2;
			}
			return size;
		}
	};

	private final ImageIcon background;
	private final JPanel backgroundPanel;
	private final JTabbedPane tabbedPane = new JTabbedPane();
	private final Vector<PublishableContainer> containers = new Vector<>();
	private PublishableContainer activeContainer;
	private boolean switchingTabs;

	private EntitlementStd entitlement;
	private JMenu currentMenu;
	private JMenu currentSubMenu;

	/**
	 * @param background shown in the empty tab area, or null
	 */
	public MenuFrame(ImageIcon background) {
		this.background = background;
		GlobalInWuicStd.getInstanceStd().availableFunctions.clear();
		backgroundPanel = new JPanel() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				if (MenuFrame.this.background != null) {
					g.drawImage(MenuFrame.this.background.getImage(),
							(getWidth() - MenuFrame.this.background.getIconWidth()) / 2,
							(getHeight() - MenuFrame.this.background.getIconHeight()) / 2, this);
				}
			}
		};
		getContentPane().add(toolbarPanel, BorderLayout.NORTH);
		getContentPane().add(backgroundPanel, BorderLayout.CENTER);
		tabbedPane.addChangeListener(e -> tabSelected());
		JPopupMenu tabPopup = new JPopupMenu();
		JMenuItem closeAllTabs = new JMenuItem(getTranslation("TEXT_CLOSE_ALL_TABS"));
		closeAllTabs.addActionListener(e -> removeAllTabs());
		tabPopup.add(closeAllTabs);
		tabbedPane.setComponentPopupMenu(tabPopup);
	}

	/** the rights of the current user */
	protected abstract EntitlementStd getEntitlement();

	/** whether menu items are collected for the function selection */
	protected boolean isToCollectAvailableFuntions() {
		return false;
	}

	public boolean isEntitled(int level) {
		if (entitlement == null) {
			entitlement = getEntitlement();
		}
		return entitlement.isEntitled(level);
	}

	/** sets the title; the number is the licence type the title was built for */
	public void setTitle(String title, int licenceType) {
		setTitle(title);
	}

	// menus

	public void newMenu(String text) {
		newMenu(text, 0);
	}

	/**
	 * Adds a menu to the bar if the user is entitled to the level.
	 * @return the menu, or null if the user is not entitled (its items are then dropped)
	 */
	public JMenu newMenu(String text, int level) {
		currentSubMenu = null;
		if (!isEntitled(level)) {
			currentMenu = null;
			return null;
		}
		currentMenu = new JMenu(text);
		menuBar.add(currentMenu);
		return currentMenu;
	}

	public void beginSubMenu(String text, int level) {
		beginSubMenu(null, text, level);
	}

	/** a submenu of the current menu; if the user is not entitled, its items are dropped */
	public void beginSubMenu(String iconName, String text, int level) {
		currentSubMenu = new JMenu(text);
		if (currentMenu != null && isEntitled(level)) {
			currentSubMenu.setIcon(menuBar.getIcon(iconName));
			currentMenu.add(currentSubMenu);
		}
	}

	public void closeSubMenu() {
		currentSubMenu = null;
	}

	public void addSeparator() {
		if (currentSubMenu != null) {
			currentSubMenu.addSeparator();
		} else if (currentMenu != null) {
			currentMenu.addSeparator();
		}
	}

	public void addMenuItem(String text, Callback callback) {
		addItem(null, text, false, 0, 0, 0, null, callback);
	}

	public void addMenuItem(String text, int level, Callback callback) {
		addItem(null, text, false, level, 0, 0, null, callback);
	}

	/**
	 * @param followedByDialog the item opens a dialog that asks for more (its text ends with "...")
	 */
	public void addMenuItem(String text, boolean followedByDialog, Callback callback) {
		addItem(null, text, followedByDialog, 0, 0, 0, null, callback);
	}

	public void addMenuItem(String iconName, String text, Callback callback) {
		addItem(iconName, text, false, 0, 0, 0, null, callback);
	}

	public void addMenuItem(String iconName, String text, int level, Callback callback) {
		addItem(iconName, text, false, level, 0, 0, null, callback);
	}

	public void addMenuItem(String iconName, String text, boolean followedByDialog, Callback callback) {
		addItem(iconName, text, followedByDialog, 0, 0, 0, null, callback);
	}

	public void addMenuItem(String text, boolean followedByDialog, int level, Callback callback) {
		addItem(null, text, followedByDialog, level, 0, 0, null, callback);
	}

	public void addMenuItem(String iconName, String text, boolean followedByDialog, int level, Callback callback) {
		addItem(iconName, text, followedByDialog, level, 0, 0, null, callback);
	}

	public void addMenuItem(String text, int level, int keyCode, int modifiers, Callback callback) {
		addItem(null, text, false, level, keyCode, modifiers, null, callback);
	}

	public void addMenuItem(String iconName, String text, int level, int keyCode, int modifiers, Callback callback) {
		addItem(iconName, text, false, level, keyCode, modifiers, null, callback);
	}

	public void addMenuItem(Variant variant) {
		addItem(variant.getImageIconName(), variant.getMenuItemText(), false, variant.getSubjectArea(), 0, 0,
				variant.getToBeFoundAlsoBy(), variant.getCallback());
	}

	private void addItem(String iconName, String text, boolean followedByDialog, int level, int keyCode,
			int modifiers, String[] alsoFoundBy, final Callback callback) {
		JMenu menu = currentSubMenu != null ? currentSubMenu : currentMenu;
		if (menu == null || menu.getParent() == null && menu != currentMenu || !isEntitled(level)) {
			return;
		}
		JMenuItem item = new JMenuItem(followedByDialog ? text + " ..." : text, menuBar.getIcon(iconName));
		if (keyCode != 0) {
			item.setAccelerator(KeyStroke.getKeyStroke(keyCode, modifiers));
		}
		item.addActionListener(e -> perform(callback));
		menu.add(item);
		if (isToCollectAvailableFuntions()) {
			AvailableFunction function = new AvailableFunction(iconName, text, callback);
			function.menuName = currentSubMenu != null ? currentMenu.getText() + " / " + currentSubMenu.getText()
					: currentMenu.getText();
			if (alsoFoundBy != null) {
				function.menuName += " (" + String.join(", ", alsoFoundBy) + ")";
			}
			GlobalInWuicStd.getInstanceStd().availableFunctions.add(function);
		}
	}

	private void perform(Callback callback) {
		generalActionBeginnung();
		try {
			callback.callback();
		} catch (RuntimeException e) {
			Logger.getInstance().error(getClass(), e);
			setMessageToKeep(e.toString());
		} finally {
			generalActionEnding();
		}
	}

	// tabs

	public PublishableContainer open(Class<?> containerClass, ContainerCreator creator) {
		return open(containerClass, 0, creator);
	}

	/**
	 * Shows the tab of the container class, creating it if there is none, and reactivates its
	 * container with the reason given. A container that refuses a new tab is removed again.
	 */
	public PublishableContainer open(Class<?> containerClass, int reason, ContainerCreator creator) {
		PublishableContainer container = getContainer(containerClass);
		boolean created = false;
		if (container == null) {
			container = creator.create();
			created = true;
			containers.add(container);
			switchingTabs = true;
			tabbedPane.addTab(container.getTitle(), null, container);
			tabbedPane.setTabComponentAt(tabbedPane.indexOfComponent(container), createTabHeader(container));
			switchingTabs = false;
			if (tabbedPane.getParent() == null) {
				getContentPane().remove(backgroundPanel);
				getContentPane().add(tabbedPane, BorderLayout.CENTER);
				getContentPane().validate();
			}
		}
		activate(container, reason);
		if (created && activeContainer != container) {
			removeContainer(container);
		}
		toFront();
		return container;
	}

	/** opens the tab of the class and shows the message in the status line */
	public void callDirectly(Class<?> containerClass, ContainerCreator creator, String message) {
		open(containerClass, creator);
		if (message != null) {
			setMessageToKeep(message);
		}
	}

	private PublishableContainer getContainer(Class<?> containerClass) {
		for (PublishableContainer c : containers) {
			if (c.getClass() == containerClass) {
				return c;
			}
		}
		return null;
	}

	private Component createTabHeader(final PublishableContainer container) {
		JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
		header.setOpaque(false);
		JLabel label = new JLabel(container.getTitle(), menuBar.getIcon(container.getDifferingIconName()), JLabel.LEFT);
		header.add(label);
		JButton close = new JButton("x");
		close.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		close.setContentAreaFilled(false);
		close.setFocusable(false);
		close.setToolTipText(getTranslation("TEXT_CLOSE_BUTTON"));
		close.addActionListener(e -> removeTab(container.getClass()));
		header.add(close);
		// clicks on the label select the tab (the header would swallow them otherwise)
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					tabbedPane.setSelectedComponent(container);
				}
			}
		});
		return header;
	}

	private void activate(PublishableContainer container, int reason) {
		if (activeContainer == container) {
			container.reactivate(reason);
			return;
		}
		PublishableContainer previous = activeContainer;
		if (previous != null) {
			previous.deactivate();
		}
		switchingTabs = true;
		tabbedPane.setSelectedComponent(container);
		switchingTabs = false;
		if (container.reactivate(reason)) {
			activeContainer = container;
		} else {
			activeContainer = null;
			if (previous != null && containers.contains(previous)) {
				switchingTabs = true;
				tabbedPane.setSelectedComponent(previous);
				switchingTabs = false;
				if (previous.reactivate(0)) {
					activeContainer = previous;
				}
			}
		}
	}

	/** the user selected another tab */
	private void tabSelected() {
		if (switchingTabs) {
			return;
		}
		Component selected = tabbedPane.getSelectedComponent();
		if (selected instanceof PublishableContainer && selected != activeContainer) {
			activate((PublishableContainer) selected, 0);
		}
	}

	/** closes the tab of the class if its container allows it */
	public void removeTab(Class<?> containerClass) {
		PublishableContainer container = getContainer(containerClass);
		if (container != null && container.isClosingAllowed(CLOSE_BY_WINDOW)) {
			removeContainer(container);
		}
	}

	private void removeContainer(PublishableContainer container) {
		if (container == activeContainer) {
			container.deactivate();
			activeContainer = null;
		}
		containers.remove(container);
		switchingTabs = true;
		tabbedPane.remove(container);
		switchingTabs = false;
		container.destroy();
		if (containers.isEmpty()) {
			getContentPane().remove(tabbedPane);
			getContentPane().add(backgroundPanel, BorderLayout.CENTER);
			getContentPane().validate();
			repaint();
		} else {
			tabSelected();
		}
	}

	@Override
	public void removeAllTabs() {
		for (PublishableContainer container : new Vector<>(containers)) {
			removeTab(container.getClass());
		}
	}

	/** closes the tabs that accept it after the user was inactive */
	void removeTabsDueToInactivity() {
		for (PublishableContainer container : new Vector<>(containers)) {
			if (container.isClosingAllowed(CLOSE_DUE_TO_INACTIVITY)) {
				removeContainer(container);
			}
		}
	}

	/** a main window of its own size unless a stored layout was applied */
	@Override
	public void creationEnding() {
		if (!isLaidOut()) {
			setSize(1000, 700);
			setLocationRelativeTo(null);
		}
	}

	// closing

	@Override
	void windowCloseRequested() {
		closeRequest();
	}

	/** ends the application if all windows and tabs allow it */
	public void closeRequest() {
		if (closeRequestPart1WithoutTerminating()) {
			closeRequestPart2Terminating();
		}
	}

	/** asks the tabs and the other windows; false if one refuses to close */
	protected boolean closeRequestPart1WithoutTerminating() {
		for (PublishableContainer container : containers) {
			if (!container.isClosingAllowed(CLOSE_ALL)) {
				tabbedPane.setSelectedComponent(container);
				return false;
			}
		}
		closeAll(true);
		return true;
	}

	/** closes everything, stops a database server started by the application and ends it */
	protected void closeRequestPart2Terminating() {
		for (PublishableContainer container : new Vector<>(containers)) {
			removeContainer(container);
		}
		closeAll(false);
		closeInstance();
		GlobalStd.getInstanceStd().shutdownLocalDBIfStarted();
		System.exit(0);
	}
}
