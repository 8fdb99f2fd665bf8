/*
 * Nests split panes so that the sections lie side by side and the components of each section stack
 * vertically. Every pane it creates is recorded in panes, in creation order. That order gives each
 * pane an index N, and restoreProperties reads and saveProperties writes that pane's divider
 * location under the key divider.N. There is a file only if a layout storage folder was set when
 * the pane was built; otherwise saveProperties does nothing.
 */
package de.lorvatra.wuic;

import de.lorvatra.io.Logger;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JSplitPane;

/**
 * Sections side by side (the first left, the rest right of it); the components of one section one
 * above the other. The divider positions are stored in the layout folder, in a file named after
 * the classes of the components.
 */
@SuppressWarnings("serial")
public class MustSplitPaneLayoutFileStore extends JSplitPane {

	/**
	 * Index 0 is this pane; the panes created while building follow in the order they were made.
	 */
	private Vector<JSplitPane> panes = new Vector<JSplitPane>();

	private File file;

	public MustSplitPaneLayoutFileStore(Vector<Component[]> sections) {
		super(HORIZONTAL_SPLIT, true);
		StringBuilder name = new StringBuilder("split");
		for (Component[] section : sections) {
			for (Component component : section) {
				// For sections {A, B} and {C}, the name becomes split_A_B_C, using the simple
				// class names.
				name.append('_').append(component.getClass().getSimpleName());
			}
		}
		panes.add(this);
		JSplitPane pane = this;
		// With three sections, section 0 goes left of this pane, section 1 goes left of a new
		// horizontal pane that becomes this pane's right side, and section 2 goes right of that
		// new pane. A single section fills only the left side.
		for (int i = 0; i < sections.size(); i++) {
			// stack runs before newPane, so a section's vertical panes are numbered before the
			// horizontal pane that holds them.
			Component section = stack(sections.get(i), 0);
			if (i == 0) {
				setLeftComponent(section);
			} else if (i == sections.size() - 1) {
				pane.setRightComponent(section);
			} else {
				JSplitPane next = newPane(HORIZONTAL_SPLIT);
				next.setLeftComponent(section);
				pane.setRightComponent(next);
				pane = next;
			}
		}
		if (GlobalInWuicStd.layoutStorageDir != null) {
			file = new File(GlobalInWuicStd.layoutStorageDir, name + ".properties");
			restoreProperties();
		}
	}

	private JSplitPane newPane(int orientation) {
		JSplitPane pane = new JSplitPane(orientation, true);
		// A weight of 0.5 gives each side half of any extra space when the pane is resized.
		pane.setResizeWeight(0.5);
		panes.add(pane);
		return pane;
	}

	/**
	 * The components of a section from index from on, one above the other.
	 */
	private Component stack(Component[] components, int from) {
		// The recursion ends at the last component, so a one-component section is returned without
		// a split pane. For components A, B and C the result is pane(A, pane(B, C)).
		if (from == components.length - 1) {
			return components[from];
		}
		JSplitPane pane = newPane(VERTICAL_SPLIT);
		pane.setTopComponent(components[from]);
		pane.setBottomComponent(stack(components, from + 1));
		return pane;
	}

	private void restoreProperties() {
		if (!file.exists()) {
			return;
		}
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
			for (int i = 0; i < panes.size(); i++) {
				String location = properties.getProperty("divider." + i);
				if (location != null) {
					// A value that is not a number jumps to the catch, so the dividers after it
					// keep their current location.
					panes.get(i).setDividerLocation(Integer.parseInt(location));
				}
			}
		} catch (IOException | NumberFormatException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

	/**
	 * Stores the divider positions.
	 */
	public void saveProperties() {
		if (file == null) {
			return;
		}
		Properties properties = new Properties();
		for (int i = 0; i < panes.size(); i++) {
			properties.setProperty("divider." + i, Integer.toString(panes.get(i).getDividerLocation()));
		}
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

}
