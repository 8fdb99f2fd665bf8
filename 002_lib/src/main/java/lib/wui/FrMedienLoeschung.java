/*
 * Deletes media records by barcode, either typed into the barcode field or delivered as a batch of
 * RFID labels, and can also delete a media record's catalogue entry. The typed path reaches
 * book(true), and handle feeds each RFID label through the same field into book(false). Each
 * attempt adds a line at the top of the result table: the deleted barcode and title, or the
 * barcode and the reason it failed. Ticking the RFID checkbox registers this window as the RFID
 * receiver and adds a suspender. Unticking it, or free, removes both again.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.middle.RFIDPackage;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustContainer;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import lib.common.Global;
import lib.common.R;
import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoKata;

public final class FrMedienLoeschung extends 
		FrMedienBuchung
		implements
		RFIDReceiverHandlingPackageItself {
	
	public static void openMainInstance( Frame dad) {
		getOrCreateMainInstance( dad ).open();
	}
	
	public static FrMedienLoeschung getOrCreateMainInstance( Frame dad ){
		return ( FrMedienLoeschung ) getOrCreateMainInstance( FrMedienLoeschung.class, dad );
	}

	public FrMedienLoeschung() {
		super( null, new String[]{R.getString("Medien-Barcode"), R.getString("Titel") });
		setTitle(R.getString("Medienloeschung_mittels_Barcode-Buchung"));
		// The two widths follow the constructor's column order: 35 for the barcode and 200 for the
		// title.
		setPreferredColumnWidth(new int[] {
				35,
				200 });
		selectTable.setPreferredScrollableViewportSize( new Dimension( 400, 120 ));
		doKata.setSilentUpdate(true);
		doKata.setWriteReduction(false);
		newPanel();
		
		medienEtik = createTextField(R.getString("Medien-Barcode"), 20);
		auchKata = new MustCheckBox (R.getString("Katalogdaten_ebenfalls_loeschen"));
		// Ticked by default, so a catalogue entry is deleted along with its last media item unless
		// the user opts out.
		auchKata.setSelected(true);
		currentAttributeList.append(auchKata);
		// The RFID option is only offered in the professional edition and only when an RFID
		// controller is present.
		if( Global.isProfessional() ) {
			if( GlobalInWui.getInstance().gotRFID() ) {
				final MustCheckBox rfidCollection = new MustCheckBox( R.getString("Zuordnung_ueber_RFID"));
				currentAttributeList.append( "RFID", rfidCollection );
				rfidCollection.addActionListener( new ActionListener(){
					public void actionPerformed( ActionEvent e ) {
						generalActionBeginnung();
						if( rfidCollection.isSelected() ) {
							// Each tick creates a new empty suspender, and the untick branch
							// removes the one stored in the field.
							suspender = new MustContainer(null){};
							GlobalInWui.getInstance().getRFIDController().addSuspender( suspender );
							GlobalInWui.getInstance().getRFIDController().setRFIDReceiver(  FrMedienLoeschung.this );
							// Focus returns to the barcode field so the result of the next RFID or
							// keyboard entry is visible there.
							medienEtik.requestFocusInWindow();
							
						} else {
							GlobalInWui.getInstance().getRFIDController().setRFIDReceiver( null );
							if( suspender != null )
								GlobalInWui.getInstance().getRFIDController().removeSuspender( suspender );
						}
						
					}
				});
			}
		}
		creationEnding();
		
		setEditable(false);
		
	}
	
	private MustCheckBox auchKata;
	private MustCheckBox rfidCollection;
	
	public void ensureUserCanSeeIt() {
		requestFocusInWindow();			
	}

	
	private DoAusl	doAusl		= new DoAusl();
	private DoKata	doKata		= new DoKata(GlobalInWui.getInstance() );
	private String lastBarcode;
	private String lastTitel;
	
	private MustContainer suspender;
	
	/**
	 * Unregisters the receiver and removes the suspender before the base class frees the window.
	 */
	protected void free() {
		if( GlobalInWui.getInstance().gotRFID() ) {
			GlobalInWui.getInstance().getRFIDController().setRFIDReceiver( null );
			if( suspender != null )
				GlobalInWui.getInstance().getRFIDController().removeSuspender( suspender );
		}
		
		super.free();
	}

	/**
	 * Per-item sounds are suppressed with book(false), and one sound is played for the whole
	 * package. For example, with three labels of which two are deleted, it plays the bad sound and
	 * returns "2" followed by the translated text.
	 */
	public String handle( RFIDPackage pack ){
		generalActionBeginnung();
		boolean allItemSound = true;
		int successFull = 0;
		for( Iterator it = pack.medien.iterator(); it.hasNext(); ){
			RFIDPackage.Media item = ( RFIDPackage.Media ) it.next();
			// book reads its barcode only from this field, so each label is written here first.
			medienEtik.setText( item.label );
			if( book( false ) )
				successFull ++;
			else
				allItemSound = false;
		}
		if( allItemSound )
			Global.getInstance().playGoodNbr();
		else
			Global.getInstance().playBadNbr();
		return successFull + " " + R.getString("Medien_geloescht"); 
	}
	
	protected void book() {
		book( true );
	}
	
	protected boolean book( boolean instantFeedback ){
		// An empty barcode fails before any lookup and leaves focus in the field.
		if (medienEtik.getText().equals("")) {
			medienEtik.requestFocusInWindow();
			setMessageToKeep(R.getString("Medien-Barcode_muss_eingegeben_werden"));
			return false;
		}
		if (doMedienforSaving.loadByBarcode(medienEtik.getText())) {
			
			if( doMedienforSaving.isDeletionAllowed( doMedienforSaving.getIdentifier() ) ){
				// The catalogue number and display values are read before delete, while the record
				// is still loaded.
				int katalogNi = doMedienforSaving.getInt("KatalogNi");
				lastBarcode = doMedienforSaving.getText("MedienEtik");
				lastTitel = doMedienforSaving.getTitle()
				+ " " + R.getString("geloescht"); 
				doMedienforSaving.delete();
				// remove the catalogue entry too once its last media item is gone
				if (auchKata.isSelected() && doMedienforReading.getNbrOfFittingItems(new WhereConditionForPrepStmts(A.KATALOG_NI, katalogNi)) == 0) {
					doKata.delete(new Identifier(katalogNi));
				}
			} else { // "Lesende Ausleihen verhindern Loeschung!"
				// Failure rows carry Identifier(-1), and like success rows they are inserted at
				// the top, capped at maxRows.
				selectTableModel.addIndexedRowInFirstLine(
						new Object[] {
								medienEtik.getText(), R.getString("Ausleihen_verhindern_die_Loeschung") }, new Identifier( -1 ), maxRows );
				setMessageToKeep(R.getString("Ausleihen_verhindern_die_Loeschung"));
				selectTable.ensureIndexIsVisible(selectTable.getRowCount());
				repaintSelectTable();
				// Selecting the text lets the next scan or keystroke replace the rejected barcode.
				medienEtik.selectAll();
				if( instantFeedback )
					Global.getInstance().playBadNbr();
				return false;
			}
		} else { // "Eingegebene Etikettennummer nicht gefunden!"
			selectTableModel.addIndexedRowInFirstLine(
				new Object[] {
					medienEtik.getText(), R.getString("nicht_gefunden") }, new Identifier( -1 ), maxRows );
			setMessageToKeep(R.getString("nicht_gefunden"));
			selectTable.ensureIndexIsVisible(selectTable.getRowCount());
			repaintSelectTable();
			medienEtik.selectAll();
			if( instantFeedback )
				Global.getInstance().playBadNbr();
			return false;
		}
		// getRowObjects supplies the barcode and title cached just before the delete.
		selectTableModel.addIndexedRowInFirstLine(getRowObjects(), null, maxRows);
		selectTable.ensureIndexIsVisible(0);
		repaintSelectTable();
		// Clearing the field readies it for the next barcode; the failure paths keep the text.
		medienEtik.setText("");
		if( instantFeedback )
			Global.getInstance().playGoodNbr();
		// The count shown is the number of rows currently in the result table.
		setMessageToKeep( selectTable.getRowCount() + " " + R.getString("Medien_geloescht")); 
		return true;
	}
	
	/**
	 * Input is always accepted here; book itself checks for an empty barcode and an unknown one.
	 */
	protected boolean isInputAcceptedBeforeLoad() {
		return true;
	}
	

	protected void fillRecord() {
		//Empty in this case
	}
	
	protected boolean isInputAccepted() {
		return true;
	}

	public Object[] getRowObjects() {
		return new Object[] { lastBarcode, lastTitel };
	}

}
