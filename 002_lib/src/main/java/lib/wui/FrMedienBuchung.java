/*
 * Abstract base for masks that take a media barcode and book it. It keeps two DoMedien objects:
 * one for reading, which also serves as the list data object, and one for saving with silent
 * update. The constructor removes the select-button panel and the copy and delete buttons.
 * creationEnding makes Enter in the barcode field run book() between generalActionBeginnung and
 * generalActionEnding, and sends window focus to that field. Subclasses must assign medienEtik
 * before creationEnding runs, because it is dereferenced there. They also implement
 * isInputAcceptedBeforeLoad, fillRecord and book.
 */
package lib.wui;

import de.lorvatra.dataobj.DataChangedEvent;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.Logger;
import de.lorvatra.wuic.ColumnDataListFrame;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.RecordSelectTable;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;

import lib.data.DoMedien;

/**
 * Diese Bearbeitungsmaske nimmt einen Medienetiketten-Barcode entgegen.
 */
public abstract class FrMedienBuchung extends ColumnDataListFrame {

	protected DoMedien doMedienforReading;
	protected DoMedien doMedienforSaving;

	protected MustTextField medienEtik;
	protected int maxRows = 15;
	
	public FrMedienBuchung(Frame ownerFrame, String[] columnNames) {
		super(ownerFrame, columnNames);
		
		doMedienforReading = new DoMedien(GlobalInWui.getInstance());
		doMedienforSaving = new DoMedien(GlobalInWui.getInstance());
		// Only the saving object updates silently; the reading object keeps its default.
		doMedienforSaving.setSilentUpdate(true);
		
		panelTop.remove(panelSelectButtons);
		panelButtons.remove(buttonCopy);
		panelButtons.remove(buttonDelete);
	}
	
	  @Override
	  protected void creationEnding() {
			medienEtik.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					generalActionBeginnung();
					book();
					generalActionEnding();
				}
			});
			
			
			  addFocusListener(new FocusListener() {
					
					public void focusLost(FocusEvent e) {
						// nothing
					}
					
					// Whenever the window gains focus, focus is passed on to the barcode field so
					// scanned input lands there.
					public void focusGained(FocusEvent e) {
						Logger.getInstance().debug(getClass(), "got focus");
						medienEtik.requestFocusInWindow();
					}
				});

			  medienEtik.requestFocusInWindow();
			  super.creationEnding();
	}

	public void run() {
		// nichts //
	}

	protected abstract boolean isInputAcceptedBeforeLoad();
	protected abstract void fillRecord();
	protected abstract void book();

	protected void afterSaving() {
		// nichts //
	}
	
	/*
	 * implementations are mandatory in the super class
	 */
	
	 protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
		  // The list reads from the same object used to look up media; no separate list object is
		  // built.
		  return doMedienforReading;
	 }

	public String getSelectionFields() {
	    return "*"; //$NON-NLS-1$
	  }
	  /**
	   * Null condition and ordering: the list is not driven by a query built from this mask.
	   */
	  public String getWhereCondition(){
	    return null;
	  }

	  public String getOrderByFields() {
	    return null;
	  }
	
	
	protected void handleDataChangeIndividually(DataChangedEvent dce) {
		// nothing special
	}
	
	public JPanel getButtonPanel() {
		return panelButtons;
	}
	
	public RecordSelectTable getSelectTable() {
		return selectTable;
	}
	
	@Override
	public void setMessageToKeep(String message) {
		super.setMessageToKeep(message);
	}
	

}
