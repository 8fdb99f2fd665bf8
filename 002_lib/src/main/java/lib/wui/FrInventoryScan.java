/*
 * Records a stocktaking scan of media. Each barcode is looked up, whether typed in or delivered in
 * bulk by an RFID reader. Depending on the chosen option, an open loan is then checked. The medium
 * is stamped with today's inventory date and the optional room and location, saved, and shown as
 * the newest table row. The constructor builds the columns and controls and registers the window
 * as the RFID receiver, and free undoes that registration. The Antolin setting adds a column to
 * the headers, the widths and the rows alike, so those three must stay in step.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.middle.MessageSet;
import de.lorvatra.middle.RFIDPackage;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.RadioButtonPanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.Iterator;
import java.util.Vector;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoAusl;
import lib.data.DoKata;
import lib.data.DoStandort;

public final class FrInventoryScan extends FrMedienBuchung 
	implements RFIDReceiverHandlingPackageItself
{
	public static void openMainInstance(Frame mainframe)
	{
		getOrCreateMainInstance(mainframe).open();
	}
	
	public static FrInventoryScan getOrCreateMainInstance(Frame mainframe)
	{
		return (FrInventoryScan)getOrCreateMainInstance(FrInventoryScan.class, mainframe);
	}
	
	private DoAusl doAusl;
	private DoKata doKata;
	
	protected MustTextField raum;
	protected HalfDataComboBox standort;
	private RadioButtonPanel hintIfOnLoan;
	private MustContainer suspender;
	
	private static String[] getColumnHeaders()
	{
		Vector<String> headers = new Vector<String>();
		headers.add( R.getString("Medien-Barcode") );
		if ( Parameter.getInstance().isAntolin() )
		headers.add("A");
		headers.add( R.getString("Signatur") );
		headers.add( R.getString("Titel") );
		headers.add( R.getString("Raum") );
		return headers.toArray( new String[headers.size()] );
	}
	
	public FrInventoryScan()
	{
		super(null, getColumnHeaders());
		setTitle(R.getString("Inventur_per_Scan"));
		doAusl = new DoAusl( GlobalInWui.getInstance() );
		doKata = new DoKata( GlobalInWui.getInstance() );
		// One width per header, in the same order; the 30-pixel entry exists only with the Antolin
		// column, so the counts match getColumnHeaders.
		Vector<Integer> widths = new Vector<Integer>();
		widths.add(Integer.valueOf(70));
		if ( Parameter.getInstance().isAntolin() )
		widths.add(Integer.valueOf(30));
		widths.add(Integer.valueOf(50));
		widths.add(Integer.valueOf(300));
		widths.add(Integer.valueOf(50));
		setPreferredColumnWidth(widths);
		selectTable.setPreferredScrollableViewportSize(new Dimension(600, 200));
		doKata.setSilentUpdate(true);
		doKata.setWriteReduction(false);
		newPanel();
		medienEtik = createTextField(R.getString("Medien-Barcode"), 20);
		raum = createTextField(R.getString("Raum"), 20);
		// The location box is created only when SAVE_LOCATION is on, and book reads it only under
		// the same condition; it starts at the current user's location.
		if ( Parameter.getInstance().getValueAsBoolean( Parameter.SAVE_LOCATION ) )
			{
			DoStandort doStandort = new DoStandort();
			standort = createComboBox(getAppResStr("Standort"), doStandort, "StOrtBz");
			Identifier editBeginValue = new Identifier( GlobalInWui.getInstance().getCurrentUser().getStandort());
			standort.setSelectedIdentifier( editBeginValue );
			}
		currentAttributeList.append("(" + R.getString("Optionale_Angabe") + ")");
		
		// I, H and R are the keys book tests: ignore a loan, show a hint, or return the loan
		// before stamping the date.
		hintIfOnLoan = createRadioButtons(
			R.getString("Falls_ausgeliehen"), 
			new KeyValuePairAlpha[]{
				new KeyValuePairAlpha("I", R.getString("ignorieren") ),
				new KeyValuePairAlpha("H", R.getString("Hinweis") ),
				new KeyValuePairAlpha("R", R.getString("zurueckbuchen") )
					});
		hintIfOnLoan.setSelectedKey( Parameter.getInstance().getValue( Parameter.INVENTORY_ON_LOAN ) );
		
		MustButton reportButton = new MustButton( R.getString("Differenzbericht"));
		panelButtons.add(reportButton, 0);
		reportButton.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				generalActionBeginnung();
				FrSbStocktakingReport frSbStocktakingReport = new FrSbStocktakingReport( getFrame() );
				frSbStocktakingReport.setRaum( raum.getText() );
				frSbStocktakingReport.setVisible( true );
				};
			});
		
		// The delete-selection button is offered only to organisers, and only when
		// areVersion62FunctionsToOffer or isSpecialsTestkunde holds.
		if ( ( Global.areVersion62FunctionsToOffer() || Global.isSpecialsTestkunde() ) && 
			 GlobalInWui.getInstance().getCurrentUser().isOrganisator() )
			{
			MustButton deleteButton = new MustButton( R.getString("Loeschauswahl"));
			panelButtons.add(deleteButton, 1);
			deleteButton.addActionListener(new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					generalActionBeginnung();
					FrSbDeleteMediaWithOldInventoryDate frSbDeleteMediaWithOldInventoryDate = 
						new FrSbDeleteMediaWithOldInventoryDate( 
							getFrame(),
							GlobalInWui.getInstance() );
					frSbDeleteMediaWithOldInventoryDate.setRaum( raum.getText() );
					frSbDeleteMediaWithOldInventoryDate.setVisible( true );
					};
				});
			}
		
		// Empty container registered as a suspender with the RFID controller; free removes it
		// again.
		suspender = new MustContainer(null)	{};
		if ( GlobalInWui.getInstance().gotRFID() )
			{
			GlobalInWui.getInstance().getRFIDController().addSuspender( suspender );
			GlobalInWui.getInstance().getRFIDController().setRFIDReceiver( this );
			}
		
		creationEnding();
		setEditable( false );
	}
	
	public void ensureUserCanSeeIt()
	{
		requestFocusInWindow();
	}
	
	/**
	 * Books every medium of the package without per-item sounds, then plays one good sound if
	 * every booking succeeded, otherwise one bad sound; the text counts successes, e.g. five
	 * labels with one unknown give 4.
	 */
	public String handle(RFIDPackage pack)
	{
		if ( pack.medien != null )
		setMessageToKeep( getAppResStr("Eingelesen") + ": " + pack.medien.size() , MessageSet.NO_DIALOG );
		
		boolean noError = true;
		int positive = 0;
		Iterator iterator = pack.medien.iterator();
		while ( iterator.hasNext() ) 
			{
			RFIDPackage.Media item = (RFIDPackage.Media)iterator.next();
			// book reads the barcode from the text field, so each label is placed there before the
			// call.
			medienEtik.setText( item.label );
			if ( book( false ) )
				positive += 1;
			else
				noError = false;
			}
		if ( noError )
			Global.getInstance().playGoodNbr();
		else
			Global.getInstance().playBadNbr();
		return positive + " " + R.getString("Inventurdatum_eingetragen");
	}
	
	protected void book()
	{
		book(true);
	}
	
	/**
	 * Returns false for an empty field or an unknown barcode and true after saving;
	 * instantFeedback decides whether this call plays the sound itself.
	 */
	protected boolean book( boolean instantFeedback )
	{
		if ( medienEtik.getText().equals("") )
			{
			medienEtik.requestFocusInWindow();
			setMessageToKeep( R.getString("Medien-Barcode_muss_eingegeben_werden") );
			return false;
			}
			
		// Lookup, changes and save of the record run under its lock, so two bookings cannot
		// interleave on it.
		synchronized (doMedienforSaving)
			{
			if ( ! doMedienforSaving.loadByBarcode( medienEtik.getText() ) )
				{
				// Unknown barcode: a row with the barcode, blanks and a not-found marker goes on
				// top, with one more blank in Antolin mode, and it carries identifier -1.
				Vector<Object> objects = new Vector<Object>();
				objects.add( medienEtik.getText() );
				if ( Parameter.getInstance().isAntolin() )
					objects.add( "" );
				objects.add( "" );
				objects.add( R.getString("nicht_gefunden") );
				selectTableModel.addIndexedRowInFirstLine( 
					objects.toArray(),
					new Identifier(-1),
					maxRows );
				setMessageToKeep( R.getString("nicht_gefunden"));
				selectTable.ensureIndexIsVisible(0);
				repaintSelectTable();
				medienEtik.selectAll();
				if ( instantFeedback )
					Global.getInstance().playBadNbr();
				return false;
				}
			else
				{
				// Loans are checked unless the option is I; H only shows a hint, R deletes the
				// loan after writing history, and in both cases the inventory date is still set.
				if ( ! "I".equals( hintIfOnLoan.getSelectedKey() ) )
					{
					if ( doAusl.load( doMedienforSaving.getIdentifyValueInt() ) )
						{
						if ( "H".equals( hintIfOnLoan.getSelectedKey() ) )
							{
							setMessageToKeep( medienEtik.getText() + " " + R.getString("ist_ausgeliehen") );
							Global.getInstance().playOther();
							}
						else if  ( "R".equals( hintIfOnLoan.getSelectedKey() ) )
							{
							doAusl.deleteAfterWritingHistory();
							setMessageToKeep( medienEtik.getText() + " " + R.getString("zurueckgebucht") );
							}
						}
					}
				// Loads the medium's catalog record so getRowObjects can show its signature and
				// title.
				doKata.load( doMedienforSaving.getInt("KatalogNi") );
				// A blank room field leaves the stored room unchanged.
				if ( raum.getText().trim().length() > 0 )
					doMedienforSaving.setText( "RaumBez" , raum.getText() );
				doMedienforSaving.setDate( "InventDat", new Date( System.currentTimeMillis() ) );
				if ( Parameter.getInstance().getValueAsBoolean( Parameter.SAVE_LOCATION ) )
					{
					doMedienforSaving.setInt( "StOrtNi", standort.getSelectedIdentifier().getIntIdentifier());
					}
				doMedienforSaving.save();
				}
			}
		// The row is built from the just-saved medium and its catalog record, is inserted on top,
		// and is passed maxRows as the limit.
		selectTableModel.addIndexedRowInFirstLine( 
			getRowObjects(),
			null,
			maxRows );
		selectTable.ensureIndexIsVisible(0);
		repaintSelectTable();
		medienEtik.setText("");
		if ( instantFeedback )
			Global.getInstance().playGoodNbr();
		return true;
	}
	
	protected boolean isInputAcceptedBeforeLoad()
	{
		return true;
	}

	protected boolean isInputAccepted()
	{
		return true;
	}
	
	protected void fillRecord()
	{
	}
	
	public Object[] getRowObjects()
	{
		Vector<Object> objects = new Vector<Object>();
		objects.add( medienEtik.getText() );
		if ( Parameter.getInstance().isAntolin() )
			objects.add( doKata.getText( "KlasseAnto" ) );
		objects.add( doKata.getSignature() );
		objects.add( doKata.getRAKline1() );
		objects.add( doMedienforSaving.getWorkedOnText("RaumBez") );
		return objects.toArray();
	}
	
	/**
	 * Stores the on-loan choice before closing, so the next window starts with it.
	 */
	public void closeInstance()
	{
		Parameter.getInstance().set( 
			Parameter.INVENTORY_ON_LOAN, 
			hintIfOnLoan.getSelectedKey() );
		super.closeInstance();
	}
	
	/**
	 * Detaches this window from the RFID controller before freeing, so scans no longer reach it.
	 */
	protected void free()
	{
		if ( GlobalInWui.getInstance().gotRFID() )
			{
			GlobalInWui.getInstance().getRFIDController().setRFIDReceiver( null );
			if ( suspender != null )
				GlobalInWui.getInstance().getRFIDController().removeSuspender( suspender );
			}
		super.free();
	}

}
