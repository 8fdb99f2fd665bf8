/*
 * Lets a user pair a typed or scanned ISBN with a new media barcode: each accepted pair saves a
 * placeholder catalog record, or reuses the catalog record already holding that ISBN, plus a media
 * record and a pending row. A background WizardThread then loops every two seconds over pending
 * rows with StatImp up to 2, fetches catalog data by ISBN, and records the outcome back in StatImp
 * (3 when nothing is found, 4 when done). The list shows the pending rows joined with their
 * catalog and media records. Three families of data objects keep the list reader, the UI thread
 * and the wizard's private connection on separate cursors.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleThread;
import de.lorvatra.middle.ThreadController;
import de.lorvatra.util.KeyValuePair;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.CleartextClassification;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.RadioButtonPanel;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Connection;
import java.sql.Time;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import lib.actions.LabelPrintAction;
import lib.common.ApplConst;
import lib.common.CatalogData;
import lib.common.CatalogDataFetchThread;
import lib.common.CurrentUser;
import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;
import lib.common.ImageFetcher;
import lib.common.ParamLoc;
import lib.common.Parameter;
import lib.common.SessionUtil;
import lib.data.A;
import lib.data.DoKatPending;
import lib.data.DoKata;
import lib.data.DoKlarSyst;
import lib.data.DoMedArt;
import lib.data.DoMedien;

/**
 * Displays a list of items in process of acquisition.
 */
public class KatPendingSearchListInlay extends KataSearchListInlayStd {

	/**
	 * Data objects come in pairs: the ForListThread ones serve only list building
	 * (createListDataObjects, getRowObjects), the ForUserInteraction ones only UI-thread actions,
	 * so loading a row for one never moves the other's current row.
	 */
	private DoKatPending doKatPendingForListThread;
	private DoKatPending doKatPendingForUserInteraction;
	private DoKata doKataForListThread;
	private DoKata doKataForUserInteraction;
	private DoMedien doMedienForListThread;
	private DoMedien doMedienForUserInteraction;
	/**
	 * Only one of tfSignatur and classi is created, depending on whether SYSTEMID_CONCEPT is "K";
	 * code reading them repeats the same test.
	 */
	private MustTextField tfSignatur;
	private CleartextClassification classi;
	private MustDateField kaufDat;
	private MustTextField raum;
	private MustTextField iSBN;
	private MustTextField medienEtik;	
	
	/**
	 * Both boxes are polled by the wizard thread on each pass; it clears them after acting on
	 * them.
	 */
	private MustCheckBox cbRetry;
	private MustCheckBox cbRemove;
	
	/**
	 * Stays null when no user is logged in; the where-condition methods then add no user filter.
	 */
	private RadioButtonPanel cbUserOnly;
	
	/**
	 * Non-null while a wizard thread started by startOrStopWizardThread is meant to run; set back
	 * to null on stop, so the next start creates a fresh thread.
	 */
	private WizardThread wizardThread;
	
	/**
	 * Loop flag read by the running wizard thread and by its ThreadController; clearing it ends
	 * the thread after its current step.
	 */
	private boolean isWizardToRun;
	
	/**
	 * Created lazily on the first image import and reused afterwards.
	 */
	private ImageFetcher imageFetcher;
	
	/**
	 * Set by isInputAccepted: enteredKatalogNi is the id of an existing catalog record with the
	 * entered ISBN, or 0; listButtonAction branches on it.
	 */
	private int enteredKatalogNi;
	private int enteredMedienNi;

	/***
	 * Constructor. 
	 * @param	owner
	 */
	public KatPendingSearchListInlay(final AbstractDataListInlay.Owner owner) {
		// The base class calls initCalledByColumnDataListArea later, which builds the data objects
		// and input fields this class uses.
		super( owner);
	}

	@Override
	protected void initCalledByColumnDataListArea() {
		// Builds the data objects and the input panel, and removes the new, copy and select
		// buttons the base list offers.
		setTitle( getAppResStr( "ISBN_und_Medien_miteinander_verknuepfen")  + ":");
		setHelpContext( "Enquiry");
		
		doKatPendingForUserInteraction = new DoKatPending( GlobalInWui.getInstance()); 
		doKataForListThread = new DoKata( GlobalInWui.getInstance());
		doKataForUserInteraction = new DoKata( GlobalInWui.getInstance());
		doMedienForListThread = new DoMedien( GlobalInWui.getInstance());
		doMedienForUserInteraction = new DoMedien( GlobalInWui.getInstance());
		cbRetry = new MustCheckBox( getAppResStr( "Neuer_Versuch"));
		cbRemove = new MustCheckBox( getAppResStr( "Erledigte_entfernen"));
		
		// Silent update is switched on for the three UI-side objects; the wizard does the same for
		// its own pending object.
		doKatPendingForUserInteraction.setSilentUpdate( true);
		doKataForUserInteraction.setSilentUpdate( true);
		doMedienForUserInteraction.setSilentUpdate( true);

		// define table column widths
		Vector <Integer> widths = new Vector <Integer> ();
		// Widths must follow getColumnNames: ISBN, optional Antolin column "A", barcode, status,
		// title, signature, remark, giving seven columns with Antolin and six without.
		widths.add( 50);
		if ( Parameter.getInstance().isAntolin()) {
			widths.add( 4);
		}
		widths.add( 35);
		widths.add( 10);
		widths.add( 150);
		widths.add( 25);
		widths.add( 35);
		setPreferredColumnWidth( widths);
		
		// The list button is reused as the submit button for an ISBN/barcode pair, so it is
		// relabelled and moved into the attribute list below.
		panelSelectButtons.remove( buttonNew);

		buttonList.setText( getAppResStr( "Uebergeben")); 

		panelButtons.remove( buttonCopy);
		
		// Input fields go into a left-aligned panel inside a scroll pane that fills the centre of
		// the top panel.
		JPanel combPanel = new JPanel();
		combPanel.setLayout( new FlowLayout( FlowLayout.LEFT));
		currentAttributeList = new AttributeList();
		combPanel.add( currentAttributeList);
		combPanel.add( new JLabel( "           "));
		combPanel.add( new JLabel( new ImageIcon( Toolkit.getDefaultToolkit().getImage( "bin/images/zauberer-22366.gif"))));
		JScrollPane tempScrollPane = new JScrollPane();
		tempScrollPane.getViewport().setView( combPanel);
		panelTop.add( tempScrollPane, "Center");
		
		String openImageName = "Open16.gif";
		
		// With concept "K" the classification is picked from a DoKlarSyst list; otherwise a free
		// text signature is typed, with a button opening the classification tree into that field.
		if ( "K".equals( Parameter.getInstance().getValue( Parameter.SYSTEMID_CONCEPT))) {
			classi = createCleartextClassification( getAppResStr( "Systematikgruppe"),
					new DoKlarSyst(), "KlarSystBz", 3);
			classi.setToolTipText( getAppResStr( "weist_allen_erfassten_Medien_diese_Signatur_zu"));
			currentAttributeList.append( getAppResStr( "Optionale_Angabe"));
		}
		else {
			tfSignatur = createTextField( getAppResStr( "Systematikgruppe"), 15);
			tfSignatur.setToolTipText( getAppResStr( "weist_allen_erfassten_Medien_diese_Signatur_zu"));
			currentAttributeList.append( "(" + getAppResStr( "Optionale_Angabe") + ")");
			// Font sizes of 16 or more switch the tree button to the 24-pixel icon.
			if ( Global.getInstance().getParametersFromPropertyFiles().getFontSize() >= 16) {
				openImageName = "Open24.gif";
			}
			MustButton buttonSystem = MustButton.create( openImageName, "...");
			buttonSystem.setToolTipText( getAppResStr( "Stellt_die_Systematik_in_einem_Baum_dar"));
			buttonSystem.setPreferredSize( new Dimension( 30, 20));
			append( buttonSystem);
			// The tree dialog writes its selection into tfSignatur, which listButtonAction later
			// splits on ";".
			buttonSystem.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e) {
					generalActionBeginnung();
					FrSyst.getOrCreateMainInstance().open( tfSignatur);
				}
			});
		}
		
		// Purchase date defaults to today and, like room, is copied into every new media record.
		kaufDat = createDateField( getAppResStr( "Kaufdatum"));
		currentAttributeList.append( "(" + getAppResStr( "Optionale_Angabe") + ")");
		kaufDat.setTodayValue();
		
		raum = createTextField( getAppResStr( "Raum"), 30);
		currentAttributeList.append( "(" + getAppResStr( "Optionale_Angabe") + ")");
		currentAttributeList.addSeparator();
		
		iSBN = createTextField( getAppResStr( "ISBN"), 17);
		medienEtik = createTextField( getAppResStr( "Medien-Barcode"), 20);
		// The list, retry and remove controls are appended last, after the two fields filled for
		// every item.
		currentAttributeList.append( "", buttonList);
		currentAttributeList.append( "", cbRetry);
		currentAttributeList.append( "", cbRemove);
		
		cbRetry.setToolTipText( getAppResStr( "Erneuter_Versuch,_Daten_zu_beziehen"));
		
		// Key "A" lists all pending rows, key "U" only the current user's; changing the choice
		// refreshes the list at once.
		if ( GlobalInWui.getInstance().getCurrentUser() != null) {
			cbUserOnly = createRadioButtons( getTranslation( "TEXT_LIST_BUTTON"), new KeyValuePair[] {
					new KeyValuePairAlpha( "A", getAppResStr( "alle")),
					new KeyValuePairAlpha( "U", getAppResStr( "nur_von_Benutzer") + " " + GlobalInWui.getInstance().getCurrentUser().getUserName())});
			cbUserOnly.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e) {
					refreshList();
				}
			});
		}

		// The select-button panel is taken out of the top panel entirely, after its new button was
		// already removed above.
		panelTop.remove( panelSelectButtons);
		
		createBREButton();
	}

	/**
	 * A formally valid ISBN sends focus on to the barcode field; otherwise focus returns to the
	 * ISBN field with the caret after any text so it can be corrected.
	 */
	protected void setFieldFocus() {
		if ( Global.getInstance().isIsbnValid( iSBN.getText())) {
			medienEtik.requestFocusInWindow();
		}
		else {
			iSBN.requestFocusInWindow();
			if ( iSBN.getText().length() > 0) {
				iSBN.setCaretPosition( iSBN.getText().length());
			}
		}		
	}

	public String getDifferingIconName() {
		return "wizard16.png";
	}

	/**
	 * Column names of selecTable. Extreme caution is advised when modifying this code!
	 * When adding or removing a column, all DoObject retrieval methods that access columns
	 * by index must be corrected accordingly. This includes getRowObjects() and getItem()
	 */
	protected String[] getColumnNames() {
		// Order here fixes the column index read by getRowObjects and getItem; the "A" column
		// exists only when Antolin is enabled.
		Vector <String> headers = new Vector <String> ();
		headers.add( getAppResStr( "ISBN"));
		if ( Parameter.getInstance().isAntolin()) {
			headers.add( "A");
		}
		headers.add( getAppResStr( "Medien-Barcode"));
		headers.add( getAppResStr( "Status"));
		headers.add( getAppResStr( "Titel"));
		headers.add( getAppResStr( "Signatur"));
		headers.add( getAppResStr( "Anmerkung"));
		return headers.toArray( new String[ headers.size()]);
	}
	
	/**
	 * The created object is kept in doKatPendingForListThread so getWhereCondition and
	 * getRowObjects work on the list query's current row.
	 */
	protected DataObject createListDataObjects( DataObjectConstructionDetails docd) {
		ExtendedDataObjectConstructionDetails edocd = 
			SessionUtil.getExtendedDataObjectConstructionDetails( docd, GlobalInWui.getInstance());
		return doKatPendingForListThread = new DoKatPending( edocd);
	}

	public String getSelectionFields() {
		return "*";
	}
	
	/**
	 * @return	where-condition
	 */
	public String getWhereCondition() {
		// Filtering on "U" adds BENUTZER_ID equal to the current user name; with "A" or no radio
		// panel the condition stays empty.
		WhereCondition wc = new WhereCondition( doKatPendingForListThread);
		if ( cbUserOnly != null && "U".equals( cbUserOnly.getSelectedKey())) {
			wc.append( A.BENUTZER_ID, GlobalInWui.getInstance().getCurrentUser().getUserName());
		}
		return wc.toString();
	}
	
	/**
	 * Same user filter as getWhereCondition, built against the base list object for prepared
	 * statements.
	 */
	protected WhereConditionForPrepStmts getWhereCondtionnForPrepStmts() {
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts( getListDataObject());
		if ( cbUserOnly != null && "U".equals( cbUserOnly.getSelectedKey())) {
			wc.append( A.BENUTZER_ID, GlobalInWui.getInstance().getCurrentUser().getUserName());
		}
		return wc;
	}
	
	public String getOrderByFields() {
		// Rows are sorted by status ascending, then newest capture date and time first, with ISBN
		// as tie-breaker.
		return "StatImp, ErfassDat desc, ErfassZeit desc, ISBN";
	}
	
	/**
	 * Retrieves data from the database. Caution: column names used here must match 
	 * the display order defined by getColumnNames().
	 * @return	an array of objects, one item for each table column
	 */
	public Object[] getRowObjects() {
		// Loads catalog and media record for the pending row the list query is on; the values are
		// added in the column order of getColumnNames.
		doKataForListThread.load( doKatPendingForListThread.getInt( "KatalogNi"));
		doMedienForListThread.load( doKatPendingForListThread.getInt( "MedienNi"));
		Vector <Object> objects = new Vector <Object> ();
		objects.add( doKataForListThread.getText( "ISBN"));
		if ( Parameter.getInstance().isAntolin()) {
			objects.add( doKataForListThread.getText( "KlasseAnto"));
		}
		objects.add( doMedienForListThread.getText( "MedienEtik"));
		// StatImp is used directly as index into ApplConst.IMPORTSTATUUS to get the status text's
		// resource key.
		objects.add( getAppResStr( ApplConst.IMPORTSTATUUS[ doKatPendingForListThread.getInt( "StatImp")]));
		objects.add( doKataForListThread.getRAKline1());
		objects.add( doKataForListThread.getSignature());
		objects.add( doKatPendingForListThread.getText( "Anmerkung"));
		return objects.toArray();
	}
	
	/**
	 * After the inlay opens, focus starts in the ISBN field for the next scan.
	 */
	protected void delayedInititialActions() {
		iSBN.requestFocusInWindow();
	}
	
	protected void listButtonAction() {
		// When the catalog evaluation limit is exceeded, nothing is saved and the global handler
		// is shown instead.
		if ( Global.getInstance().isExceededEvaluationForCatalog()) {
			GlobalInWui.getInstance().handleCatalogExceedance( getFrame());
		}
		else if ( isInputAccepted()) {
			
			// With RFID_WRITE "P", a workstation with RFID and NoRFIDWrt not set on the pending
			// object's current row, the barcode is written to the tag first; a failed write
			// returns before any record is saved.
			if ( "P".equals( Parameter.getInstance().getValue( Parameter.RFID_WRITE)) &&
					! doKatPendingForUserInteraction.getBoolean( "NoRFIDWrt") && 
					GlobalInWui.getInstance().gotRFID()) {
				if ( ! GlobalInWui.getInstance().getRFIDController().writeItemId( 
						medienEtik.getText(), DoMedArt.StaticShortDescriptions[ 0])) {
					setMessageToKeep( getAppResStr( "Fehlgeschlagen"), medienEtik);
					return;
				}
			}
			
			// Order of saves: catalog (only for a new ISBN), then media record pointing at that
			// catalog id, then the pending row with both ids and the capture time.
			synchronized ( doKatPendingForUserInteraction) {
				doKatPendingForUserInteraction.newRow();
				doKatPendingForUserInteraction.setText( "ISBN", iSBN.getText());
				doKatPendingForUserInteraction.setText( "MedienEtik", medienEtik.getText());
				// An existing catalog record makes this a further copy: the pending row is stored
				// as done (StatImp 4) with a multiple-copy remark and the label is printed now, so
				// the wizard never imports it.
				if ( enteredKatalogNi > 0) {
					doKatPendingForUserInteraction.setInt( "KatalogNi", enteredKatalogNi);
					doKatPendingForUserInteraction.setInt( "StatImp", 4);
					doKatPendingForUserInteraction.setText( "Anmerkung", getAppResStr( "Mehrfachexemplar"));
					printLabel( doKataForUserInteraction);
				}
				else {
					synchronized ( doKataForUserInteraction) {
						// A new ISBN gets a placeholder catalog record with a fresh id, the first
						// media type short code, the ISBN and title "ISBN " plus the ISBN, for the
						// wizard to fill later.
						doKataForUserInteraction.newRowWithNextIdentifierAllocation();
						int mandantNi = GlobalInWui.getInstance().getCurrentUser().getMandator();
						if ( mandantNi > 0) {
							doKataForUserInteraction.setInt( A.MANDANT_NI, mandantNi);
						}
						doKataForUserInteraction.setText( "MedArtKb", DoMedArt.StaticShortDescriptions[ 0]);
						doKataForUserInteraction.setText( "ISBN", iSBN.getText());
						doKataForUserInteraction.setText( "Titel", "ISBN " + iSBN.getText());
						if ( "K".equals( Parameter.getInstance().getValue( Parameter.SYSTEMID_CONCEPT))) {
							doKataForUserInteraction.setInt( "KlarSystNi", classi.getSelectedInternalNumber());
						}
						else {
							// Splits the signature on ";": "AB;12;x" sets SystemId AB, SignFort
							// 12, SignTeil3 x; a text with fewer than two tokens, such as "AB" or
							// "AB;", is stored whole in SystemId.
							StringTokenizer tok = new StringTokenizer( tfSignatur.getText(), ";");
							if ( tok.countTokens() < 2) {
								doKataForUserInteraction.setText( "SystemId", tfSignatur.getText());
							}
							else {
								doKataForUserInteraction.setText( "SystemId", tok.nextToken());
								doKataForUserInteraction.setText( "SignFort", tok.nextToken());
								if ( tok.hasMoreTokens()) {
									doKataForUserInteraction.setText( "SignTeil3", tok.nextToken());
								}
							}
						}
						doKataForUserInteraction.save();
						doKatPendingForUserInteraction.setInt( "KatalogNi", doKataForUserInteraction.getIdentifyValueInt());
					}
				}
				// Both branches leave doKataForUserInteraction on the right catalog record:
				// freshly saved here, or loaded by ISBN in isInputAccepted.
				synchronized ( doMedienForUserInteraction) {
					doMedienForUserInteraction.newRowWithNextIdentifierAllocation();
					doMedienForUserInteraction.setInt( "KatalogNi", doKataForUserInteraction.getIdentifyValueInt());
					doMedienForUserInteraction.setText( "MedienEtik", medienEtik.getText());
					doMedienForUserInteraction.setDate( "KaufDat", kaufDat.getSqlDate());
					doMedienForUserInteraction.setText( "RaumBez", raum.getText());
					doMedienForUserInteraction.save();
				}
				doKatPendingForUserInteraction.setInt( "MedienNi", doMedienForUserInteraction.getIdentifyValueInt());
				// ErfassZeit is set here to the current time; getOrderByFields sorts on it.
				doKatPendingForUserInteraction.setTime( "ErfassZeit", new Time( System.currentTimeMillis()));
				doKatPendingForUserInteraction.save();
			}
			
			// Fields are cleared and the list refreshed so the next ISBN can be scanned straight
			// away.
			iSBN.setText( "");
			medienEtik.setText( "");
			Global.getInstance().playGoodNbr();
			refreshList();
			iSBN.requestFocusInWindow();
			
			// Registers this inlay as a suspender on the RFID controller; destroy removes it
			// again.
			if ( GlobalInWui.getInstance().gotRFID()) {
				GlobalInWui.getInstance().getRFIDController().addSuspender(this);
			}
		}
	}

	/**
	 * Checks whether the input values are acceptable. 
	 * - ISBN
	 * - MedienEtik
	 */
	@Override
	protected boolean isInputAccepted(){
		// Both ids are reset first so a value from an earlier check is never reused.
		enteredKatalogNi = 0;
		enteredMedienNi = 0;
		if ( iSBN.getText().length() == 0) {
			Global.getInstance().playBadNbr();
			setMessageToKeep( getAppResStr( "ISBN_muss_eingegeben_werden"), iSBN);
			return false;
		}
		if ( ! Global.getInstance().isIsbnValid( iSBN.getText())) {
			Global.getInstance().playBadNbr();
			setMessageToKeep( getAppResStr( "Formal_ungueltig"), iSBN);
			return false;
		}
		// An empty barcode while the ISBN field has focus only moves focus on, so scanning ISBN
		// then barcode needs no error; with focus elsewhere it is reported.
		if ( medienEtik.getText().length() == 0) {
			if ( iSBN.hasFocus()) {
				medienEtik.requestFocusInWindow();
				return false;
			}
			else {
				Global.getInstance().playBadNbr();
				setMessageToKeep( getAppResStr( "Medien-Barcode_muss_eingegeben_werden"), medienEtik);
				return false;
			}
		}
		// Finding a catalog record with this ISBN for the user's mandator is not an error; it sets
		// enteredKatalogNi for the multiple-copy path.
		if ( doKataForUserInteraction.loadByISBN( iSBN.getText(), 
				GlobalInWui.getInstance().getCurrentUser().getMandator())) {
			enteredKatalogNi = doKataForUserInteraction.getIdentifyValueInt();
		}
		// A barcode that already exists rejects the input.
		if ( doMedienForUserInteraction.loadByBarcode( medienEtik.getText())) {
			enteredMedienNi = doMedienForUserInteraction.getIdentifyValueInt();
			Global.getInstance().playBadNbr();
			setMessageToKeep( getAppResStr( "Medien-Barcode_schon_vorhanden"), medienEtik);
			return false;
		}
		// With the RFID module and RFID_WRITE "P", input is refused unless the workstation has
		// RFID and its controller is open, so the tag write in listButtonAction can run.
		if ( Global.isRfidModule() && 
				"P".equals( Parameter.getInstance().getValue( Parameter.RFID_WRITE))) {
			if ( ! GlobalInWui.getInstance().gotRFID()) {
				Logger.getInstance().debug( getClass(), getAppResStr( "Arbeitsplatz_ohne_RFID-Funktion"));
				Global.getInstance().playOther();
				setMessageToKeep( getAppResStr( "Arbeitsplatz_ohne_RFID-Funktion"), medienEtik);
				return false;
			}
			else if ( ! GlobalInWui.getInstance().getRFIDController().isOpen()) {
				Logger.getInstance().debug( getClass(), getAppResStr( "RFID-Hardware_nicht_bereit"));
				setMessageToKeep( getAppResStr( "RFID-Hardware_nicht_bereit"), medienEtik);
				return false;
			}
		}
		return super.isInputAccepted();
	}
	
	public void actionPerformed( ActionEvent e) {
		// Properties on a selected row first loads that pending row and its catalog record into
		// the UI-side objects.
		if ( e.getSource().equals( buttonProperties) && selectTable.getSelectedRow() > -1) {
			doKatPendingForUserInteraction.load( selectTableModel.getIdentifier( 
					selectTable.getSelectedRow()));
			doKataForUserInteraction.load( doKatPendingForUserInteraction.getInt( "KatalogNi"));
		}
		// Only the delete button sets the flag, so the selection methods below hand out
		// pending-row identifiers for delete and catalog identifiers for every other action.
		katPendingIdentifier = e.getSource().equals( buttonDelete);
		super.actionPerformed( e);
	}
	
	protected String getSelectedMedart() {
		// The media type comes from the selected pending row's catalog record, not from the list
		// columns.
		doKatPendingForUserInteraction.load( selectTableModel.getIdentifier( 
				selectTable.getSelectedRow()));
		doKataForUserInteraction.load( doKatPendingForUserInteraction.getInt( "KatalogNi"));
		return doKataForUserInteraction.getText( "MedArtKb");
	}

	public Identifier getSelectedIdentifier() {
		// For actions other than delete the catalog id of the selected pending row is returned, or
		// null when its KatalogNi is 0.
		if ( katPendingIdentifier) {
			return super.getSelectedIdentifier();
		}
		else {
			doKatPendingForUserInteraction.load( selectTableModel.getIdentifier( 
					selectTable.getSelectedRow()));
			if ( doKatPendingForUserInteraction.getInt( "KatalogNi") == 0) {
				return null;
			}
			return new Identifier( doKatPendingForUserInteraction.getInt( "KatalogNi"));
		}
	}
	
	public Identifier [] getSelectedIdentifiers() {
		if ( katPendingIdentifier) {
			return super.getSelectedIdentifiers();
		}
		else {
			// Each selected row is loaded in turn and mapped to an Identifier of its KatalogNi, in
			// selection order.
			int [] selRows = selectTable.getSelectedRows();
			Identifier [] identifiers = new Identifier [ selRows.length]; 
			for ( int i = 0; i < identifiers.length; i++) {
				doKatPendingForUserInteraction.load( selectTableModel.getIdentifier( selRows[ i]));
				identifiers[ i] = new Identifier( doKatPendingForUserInteraction.getInt( "KatalogNi"));
			}
			return identifiers;
		}
	}
	
	public String getItem( int index) {
		// Joins the shown values with " / ", e.g. "9783161484100 / 12345 / status / title"; null
		// cells after the first column are skipped.
		String item = selectTableModel.getValueAsShownAt( index, 0).toString();
		for ( int i = 1; i < selectTable.getColumnCount(); i++) {
			Object obj = selectTableModel.getValueAsShownAt( index, i);
			if ( obj != null) {
				item += " / " + obj.toString();
			}
		} 
		return item;
	}
			
	protected boolean delete( final Identifier identifier) {
		boolean result = super.delete( identifier);
		if ( result) {
			// After a successful delete, every table row with this identifier is removed and a
			// selection change is fired so dependent controls update.
			for ( int i = 0; i < selectTableModel.getRowCount(); i++) {
				if ( selectTableModel.getIdentifier( i).equals( identifier)) {
					selectTableModel.removeRow( i);
					selectTable.fireSelectionChanged();
				}
			}
			return result;
		}
		else {
			return result;
		}
	}
	
	protected boolean isModificationAllowed() {
		// Group ids are compared as strings, so "1" to "5" allow modification and "6" does not.
		if ( GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo( "5") <= 0) {
			return true;
		}
		else {
			return false;
		}
	}
		
	/**
	 * Service thread importing catalog data via ISBN.
	 */
	class WizardThread extends InterruptibleThread {
		/**
		 * The thread's own data objects run on a private connection, apart from the UI ones, and
		 * are synchronised on while a query is open.
		 */
		private DoKatPending doKatPending2;
		private DoKata doKata2;
		private DoMedien doMedien2;
		private CatalogDataFetchThread thread;
		public WizardThread() {
		}
		public void runCore() {
			// A private connection is taken here and handed back with takeBackConnection once the
			// loop ends.
			final Connection connection = Global.getInstance().getPrivateConnection();
			ExtendedDataObjectConstructionDetails edocd = new ExtendedDataObjectConstructionDetails() {
				public IdManager getIdManager() {
					return GlobalInWui.getInstance().getIdManager();
				}
				public Connection getConnection() {
					return connection;
				}
				public CurrentUser getCurrentUser() {
					return GlobalInWui.getInstance().getCurrentUser();
				}
			};
			doKatPending2 = new DoKatPending( edocd);
			doKatPending2.setSilentUpdate( true);
			doKata2 = new DoKata( edocd);
			doMedien2 = new DoMedien( edocd);
			thread = new CatalogDataFetchThread( GlobalInWui.getInstance());
			// wcRetry selects failed rows (StatImp 3); wcStd selects rows still waiting or being
			// imported (StatImp 0 to 2).
			WhereConditionForPrepStmts wcRetry = new WhereConditionForPrepStmts( doKatPending2);
			wcRetry.append( "StatImp", 3);
			WhereConditionForPrepStmts wcStd = new WhereConditionForPrepStmts( doKatPending2);
			wcStd.append( "StatImp", "<=", 2);
			// Each pass: optionally requeue failures, optionally purge finished rows, process the
			// waiting rows, then sleep 2 seconds.
			while ( isWizardToRun) {
				// Retry sets every StatImp 3 row to 2 so the standard pass below picks them up
				// again.
				if ( cbRetry.isSelected()) {
					synchronized ( doKatPending2) {
						doKatPending2.select( wcRetry);
						while ( doKatPending2.nextRow()) {
							doKatPending2.setInt( "StatImp", 2);
							doKatPending2.save();
						}
						doKatPending2.closeQuery();
					}
					refreshList();
				}
				// removeDone runs once per tick of the box; the box is cleared right after.
				if ( cbRemove.isSelected()) {
					doKatPending2.removeDone();
					refreshList();
					cbRemove.setSelected( false);
				}
				// Rows are imported one by one while the flag holds; a RuntimeException is logged
				// and stops the thread at the end of this pass.
				synchronized ( doKatPending2) {
					doKatPending2.select( wcStd);
					while ( isWizardToRun && doKatPending2.nextRow()) {
						try {
							importViaISBN();
							refreshList();
						}
						catch ( RuntimeException e) {
							Logger.getInstance().error( getClass(), e);
							isWizardToRun = false;
						}
					}
					doKatPending2.closeQuery();
				}
				// Retry is cleared after every pass, so one tick requeues failed rows once.
				cbRetry.setSelected( false);
				// An interrupted sleep also stops the loop.
				try {
					sleep( 2000);  // 2 sec
				} 
				catch ( InterruptedException e) {
					Logger.getInstance().error( getClass(), e);
					isWizardToRun = false;
				}
			}
			// Only the pending object is freed before the connection goes back.
			doKatPending2.free();
			Global.getInstance().takeBackConnection( connection);
		}
		
		private void importViaISBN() {
			// Status 0 becomes 1 and is saved before fetching, so the list shows the row as being
			// processed.
			int beginStatus = doKatPending2.getInt( "StatImp");
			if ( beginStatus == 0) {
				doKatPending2.setInt( "StatImp", 1);
				doKatPending2.save();
				refreshList();
			}
			// A pending row whose catalog record cannot be loaded is deleted instead of imported.
			if ( doKata2.load( doKatPending2.getInt( A.KATALOG_NI))) {
				Logger.getInstance().debug( getClass(), "importing catalog data for ISBN " + doKatPending2.getText( A.ISBN)); 
				thread.setISBN( doKatPending2.getText( A.ISBN));
				thread.run();
				if ( thread.getSource() != null) {
					// The fetched data overwrites the catalog record; the source being non-null
					// means the fetch found something.
					doKata2.set( thread.getCatalogData(), 1);  // overwrite=1
					// The fetched ISBN is kept only if areIsbnEqual calls it equal to the entered
					// one and it is longer, e.g. 13 characters against 10; otherwise the entered
					// ISBN is written back.
					if ( ! CatalogData.areIsbnEqual( doKatPending2.getText( A.ISBN), thread.getCatalogData().ISBN) ||
							thread.getCatalogData().ISBN.length() <= doKatPending2.getText( A.ISBN).length()) {
						doKata2.setText( A.ISBN, doKatPending2.getText( A.ISBN));
					}
					doKata2.save();
					doKata2.load();
					doKatPending2.setInt( "StatImp", 4);
					doKatPending2.setText( "Anmerkung", getAppResStr( "Quelle") + ": " + thread.getSource());
					doKatPending2.save();
					printLabel( doKata2);
					// Cover images are fetched unless IMPORT_IMAGE is "N".
					if ( ! "N".equals( Parameter.getInstance().getValue( Parameter.IMPORT_IMAGE))) {
						importImage( doKatPending2.getText( "ISBN"), doKata2.getIdentifyValueInt());
					}
					// A fetched price above 0 is copied into the pending row's media record.
					if ( thread.getCatalogData().preis > 0.0 && 
							doMedien2.load( doKatPending2.getInt( A.MEDIEN_NI))) {
						doMedien2.setDouble( "Preis", thread.getCatalogData().preis);
						doMedien2.save();
					}
				}
				else {
					doKatPending2.setInt( "StatImp", 3);
					doKatPending2.save();
				}
				
				// Independent of the fetch result, a non-empty Antolin class for the ISBN is
				// stored on the catalog record, the media record is flagged for an Antolin label
				// and a message is posted.
				String klasse = "";
				if ( Parameter.getInstance().isAntolin() && 
						! "".equals( klasse = Global.getInstance().getKlasseAntolin( doKatPending2.getText( A.ISBN)))) {
					doKata2.load( doKatPending2.getInt( A.KATALOG_NI));
					doKata2.setText( "KlasseAnto", klasse);
					doKata2.save();
					doMedien2.load( doKatPending2.getInt( A.MEDIEN_NI));
					doMedien2.setBoolean( "AntolinEti", true);
					doMedien2.save();
					final String message = getAppResStr( "Antolin-Etikett") + ": " + klasse + " - " + doKata2.getRAKline1();
					// setMessageToKeep touches Swing, so it is queued on the event thread instead
					// of being called from this worker thread.
					EventQueue.invokeLater(
							new Runnable() {
								public void run() {
									setMessageToKeep( message);
								}
							}
						);
					Global.getInstance().playOther();
				}
			}
			else {
				// Also deleted when its media record no longer loads, so rows whose records are
				// gone leave the list.
				doKatPending2.delete();
			}
			if ( ! doMedien2.load( doKatPending2.getInt( A.MEDIEN_NI))) {
				doKatPending2.delete();
			}
			refreshList();
		}
		
		public void importImage( final String isbn, final int ni) {
			// Images are saved under the image directory as "M" plus the catalog id, e.g. M42 for
			// id 42.
			if ( imageFetcher == null) {
				imageFetcher = new ImageFetcher();
			}
			imageFetcher.fetchAndSave( isbn, ParamLoc.getImageDirectoryPath() + File.separatorChar + "M" + ni);
		}
	}

	private void printLabel( final DoKata doKata) {
		// Labels are made only with automatic label printing on and a non-empty signature;
		// buffered mode queues the record globally, otherwise it prints immediately.
		if ( Parameter.getInstance().isAutomaticLabelPrint() && doKata.getSignature().length() > 0) {
			if ( Parameter.getInstance().isBufferedLabelPrint()) {
				Global.getInstance().addLabel( doKata);
			}
			else {
				new LabelPrintAction( doKata, doKata.getIdentifier()).run();
			}
		}
	}
	
	public void startOrStopWizardThread( final boolean start) {
		// Starting when a thread already exists only sets the flag; starting after a stop creates
		// a new thread.
		isWizardToRun = start;
		if ( start) {
			if ( wizardThread == null) {
				wizardThread = new WizardThread();
				// The controller reports isWizardToRun to the thread and passes status text to
				// setMessage; the other two callbacks do nothing.
				wizardThread.setThreadController(
						new ThreadController() {
							public boolean isToCancel() {
								return isWizardToRun;
							}
							public void setStatusInformation( final String statusInformation) {
								setMessage( statusInformation);
							}
							public void setCancelButtonEnabled( final boolean enabled) {
								// noAction
							}
							public void taskIsDone() {
								// noAction
							}
						}
					);
				wizardThread.start();
			}
		}
		else {
			// Stopping does not join the thread; it ends its current step, frees its objects and
			// hands its connection back on its own.
			isWizardToRun = false;
			wizardThread = null;
		}
	}

	@Override
	public void destroy() {
		// Undoes the suspender registration from listButtonAction before the base class tears
		// down.
		if ( GlobalInWui.getInstance().gotRFID()) {
			GlobalInWui.getInstance().getRFIDController().removeSuspender( this);
		}
		super.destroy();
	}
	
	/**
	 * The base behaviour is suppressed so focus stays where the ISBN/barcode flow puts it.
	 */
	protected void requestListingFocus() {
		// noAction intentionally
	}
	
}
