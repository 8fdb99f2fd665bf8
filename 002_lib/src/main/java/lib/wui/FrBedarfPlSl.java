/*
 * Lists demand-planning records (DoBedarfPl) with three columns: creation date, status and title,
 * sorted by ErfassDat. It adds four selection-bound buttons to that list. Three of them start
 * report threads for the selected record's integer identifier. "Eingabe" first asks for a choice
 * in DlFachberSl and then opens the shared details frame. "Bestellen" also stores status "1" on
 * the selected record. The framework fills the listing object through createListDataObjects before
 * getRowObjects reads each row from it.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.Logger;
import de.lorvatra.wuic.ColumnDataListFrame;
import de.lorvatra.wuic.MustButton;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import lib.data.DoBedarfPl;
import lib.report.Austeilliste;
import lib.report.BedarfsermittlungsListe;
import lib.report.Bestellliste;

public final class FrBedarfPlSl extends ColumnDataListFrame {

	public static void openMainInstance(Frame mdiFrame) {
		getOrCreateMainInstance(mdiFrame).open();
	}
	
	/**
	 * Delegates to the inherited per-class instance lookup and casts the result through Object to
	 * this class.
	 */
	public static FrBedarfPlSl getOrCreateMainInstance(Frame mdiFrame) {
		return (FrBedarfPlSl) (Object) getOrCreateMainInstance(
				FrBedarfPlSl.class, mdiFrame);
	}
	
	/**
	 * Assigned in createListDataObjects and read by getRowObjects. It is kept apart from
	 * doBedarfPlforSelection, so loading the selected record in a button action does not overwrite
	 * the listing object.
	 */
	protected DoBedarfPl doBedarfPlforListing;

	protected DoBedarfPl doBedarfPlforSelection;
	
	/**
	 * Created once per list frame and reused by every "Eingabe" action.
	 */
	protected FrBedarfPlDetails frBedarfPlDetails = new FrBedarfPlDetails();
	
	public FrBedarfPlSl() {
		this(null);
	}
	
	public FrBedarfPlSl(Frame mdiFrame) {
		super(mdiFrame,
				new String[] { "Erstellt", "St", "Titel" });
		// Widths match the three column labels by position.
		setPreferredColumnWidth(new int[] { 50, 10, 300 });
		setTitle("Bedarfsplanungen");
		setAutoInitialListFill(false);
		doBedarfPlforSelection = new DoBedarfPl();

		setAssociatedPropertyAdministration(FrBedarfPlPr.class);
		buttonList.setVisible(false);
		inquiryHistory.setVisible(false);
		setAutoInitialListFill(true);

		// The buttons go in at panel indices 3 to 6, so they appear in the order Drucken, Eingabe,
		// Bestellen, Austeilliste.
		MustButton buttonPrint = MustButton.create("Print24.gif", "Drucken");
		panelButtons.add(buttonPrint, 3);
		buttonPrint.setSelectDependence(selectTable);
		buttonPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// generalActionBeginnung and generalActionEnding bracket each action. The
				// IOException is caught inside, so the ending step runs on both the success and
				// the failure path.
				generalActionBeginnung();

				doBedarfPlforSelection.load(getSelectedIdentifier());

				try
		        {
		          // The report constructor can throw IOException. In that case no thread starts,
		          // the error is logged and its message is shown instead.
		          BedarfsermittlungsListe thread = new BedarfsermittlungsListe(GlobalInWui.getInstance(), getSelectedIdentifier().getIntIdentifier());
		          thread.start();
		          setMessageToKeep("Druck Bedarfsplanungsliste veranlasst.");
		        }
				catch (IOException e1)
		        {
		          Logger.getInstance().error(e1);
		          setMessageToKeep(e1.getMessage());
		        }
				
				generalActionEnding();
			}
		});

		MustButton buttonPos = new MustButton("Eingabe");
		panelButtons.add(buttonPos, 4);
		buttonPos.setSelectDependence(selectTable);
		
		buttonPos.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				generalActionBeginnung();

				DlFachberSl choice = new DlFachberSl(getFrame());
				choice.setVisible(true);
		        
				// The chosen identifier is read after setVisible returns. When it is null, nothing
				// was chosen and the details frame stays closed.
				if(choice.getChosenIdentifier() != null){
					doBedarfPlforSelection.load(getSelectedIdentifier());
							
			        
						// The details frame gets both the selected plan identifier and the chosen
						// identifier from the dialog.
						frBedarfPlDetails.load(getSelectedIdentifier(), choice.getChosenIdentifier().getIntIdentifier());
						frBedarfPlDetails.setVisible(true);
					
				}
				
		        generalActionEnding();
			}
		});
		
		MustButton buttonBook = new MustButton("Bestellen");
		panelButtons.add(buttonBook, 5);
		buttonBook.setSelectDependence(selectTable);
		
		buttonBook.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				generalActionBeginnung();

				doBedarfPlforSelection.load(getSelectedIdentifier());
				
				try
				{
					Bestellliste thread = new Bestellliste(GlobalInWui.getInstance(), getSelectedIdentifier().getIntIdentifier());
					thread.start();
					
					// The status is stored only after the thread has started. If the Bestellliste
					// constructor throws, BearStatus stays unchanged. save does not wait for the
					// report thread.
					doBedarfPlforSelection.setText("BearStatus", "1");
					doBedarfPlforSelection.save();
					
					setMessageToKeep("Druck Bestellliste veranlasst.");
				}
				catch (IOException e1)
				{
					Logger.getInstance().error(e1);
					setMessageToKeep(e1.getMessage());
				}
				
				generalActionEnding();
			}
		});
		
		MustButton buttonX = new MustButton("Austeilliste");
		panelButtons.add(buttonX, 6);
		buttonX.setSelectDependence(selectTable);
		
		buttonX.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				generalActionBeginnung();

				doBedarfPlforSelection.load(getSelectedIdentifier());

				try
		        {
		          Austeilliste thread = new Austeilliste(GlobalInWui.getInstance(), getSelectedIdentifier().getIntIdentifier(), true);
		          thread.start();
		          setMessageToKeep("Druck Austeilliste veranlasst.");
		        }
				catch (IOException e1)
		        {
		          Logger.getInstance().error(e1);
		          setMessageToKeep(e1.getMessage());
		        }
				
				generalActionEnding();
			}
		});

		// Runs after all buttons are added, which finishes frame construction.
		creationEnding();

		// Default position and size are used only when isLaidOut reports false.
		if (!isLaidOut()) {
			setLocation(0, 100);
			setSize(500, 450);
		}
	}
	
	protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
		// Stores and returns the same object, so getRowObjects reads the record the framework
		// filled most recently.
		return doBedarfPlforListing = new DoBedarfPl(docd);
	}

	public String getSelectionFields() {
		return "*";
	}

	public String getWhereCondition() {
		String whereCondition = "";
		return whereCondition;
	}

	public String getOrderByFields() {
		// Sorting uses the same field that fills the first column.
		return "ErfassDat";
	}

	public Object[] getRowObjects() {
		// Values must stay in the same order as the labels "Erstellt", "St" and "Titel".
		return new Object[] { String.valueOf(doBedarfPlforListing.getDate("ErfassDat")),
				doBedarfPlforListing.getText("BearStatus"),
				doBedarfPlforListing.getText("BedarfPlBz") };
	}

}
