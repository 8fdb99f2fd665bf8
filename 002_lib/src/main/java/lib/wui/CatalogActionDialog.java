/*
 * Abstract base for parameter dialogs that show DoKata attributes above a result table in a
 * vertical split pane. Subclasses supply initialize, the column choice and the table refresh, and
 * the constructor calls initialize before placing currentAttributeList and table into the split
 * pane.
 */
package lib.wui;

import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialogWithTable;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import lib.common.DesktopExtendedSessionResources;
import lib.common.Parameter;
import lib.data.DoKata;

/**
 * A special dialog to show the {@link lib.data.DoKata} attributes in a table. 
 */
public abstract class CatalogActionDialog extends ParameterDialogWithTable {
	
	/**
	 * Combo variant whose no-choice entry is labelled with the framework's TEXT_ALL_WITH_BRACKETS
	 * string; containsNoSpecification returns true.
	 */
	protected HalfDataComboBox.Variant cbVariant =
		new HalfDataComboBox.Variant() {
			protected String getNameForNoChoice() {
				return GlobalInWuicStd.getInstanceStd().getFrameworkResourceString("TEXT_ALL_WITH_BRACKETS");
			}
			protected boolean containsNoSpecification() {
				return true;
			}
	};
	protected DesktopExtendedSessionResources esr;
	protected JSplitPane jSplitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	protected MustTextField expert;
	protected DoKata doKata;

	public CatalogActionDialog(Frame ownerFrame, DesktopExtendedSessionResources esr) {
		super(ownerFrame, Parameter.getInstance());
		this.esr = esr;
		setCursor(waitCursor);
		// Called from the base constructor, so a subclass's initialize runs before that subclass's
		// own field initializers; currentAttributeList and table are placed afterwards, with the
		// wait cursor shown throughout.
		initialize();

		jSplitPane1.add(currentAttributeList, 0);
		jSplitPane1.setBottomComponent(new JScrollPane(table));
		getContentPane().add(jSplitPane1, BorderLayout.CENTER);

		setCursor(defaultCursor);

	}
	
	protected abstract void initialize();
	
	protected abstract void createColumnChoice();
	
	protected abstract void setColumnChoiceEnabled(boolean enable);

	protected abstract void refreshTable();

}
