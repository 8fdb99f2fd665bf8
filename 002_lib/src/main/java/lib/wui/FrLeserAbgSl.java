/*
 * List frame over records held in DoLeserAbg, searchable by name, card id and groups, and also by
 * religion and four foreign languages when Global.isProfessional() holds. Rows show the LoeschDat
 * date and a titled name with the institution. Two added buttons act on the list data object:
 * Clear deletes all records up to a chosen date after confirmation, and Recover copies each
 * selected record into DoLeser, transfers its PassbDaten value, then deletes it from the list
 * table. The list is not filled automatically, and the new, copy and properties buttons are
 * hidden.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataUtil;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.ColumnDataListFrame;
import de.lorvatra.wuic.DataPresentation;
import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JLabel;

import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;
import lib.common.R;
import lib.common.SessionUtil;
import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoFrmdSpra;
import lib.data.DoLeser;
import lib.data.DoLeserAbg;
import lib.data.DoLeserGru;
import lib.data.DoReligion;

public class FrLeserAbgSl extends ColumnDataListFrame {

    public static void openMainInstance (Frame ownerFrame) {
        FrLeserAbgSl.getOrCreateMainInstance( ownerFrame ).open();
    }
    
    public static FrLeserAbgSl getOrCreateMainInstance (Frame ownerFrame) {
        return (FrLeserAbgSl) ColumnDataListFrame.getOrCreateMainInstance( FrLeserAbgSl.class, ownerFrame );
    }
    
    /**
     * doLeser supplies the SQL compare string for the language filters and is the target that
     * recovered rows are saved into.
     */
    private DoLeser doLeser = new DoLeser( GlobalInWui.getInstance() );
    
    private MustTextField
        tfNachname, tfVorname, tfInstitut, tfAusweisId;
    private HalfDataComboBox
        leserGruBox, auslGru,
        religion, fremdSpr1, fremdSpr2, fremdSpr3, fremdSpr4;
    /**
     * Upper date bound used only by Clear; it is protected and shown among the select buttons.
     */
    protected MustDateField toDate = new MustDateField();

	private DataPresentation statInfo;

    private DoAusl doAusl;
    /**
     * Set by createListDataObjects; both button handlers use it, and Clear calls
     * createListDataObjectIfNull first so it exists before deleting.
     */
    private DoLeserAbg doLeserAbgforListing;

    public FrLeserAbgSl () {
        this( null );
    }

    public FrLeserAbgSl (Frame ownerFrame) {
        super( ownerFrame, new String[] { R.getString("geloescht"), R.getString("Leser") }  );
        setPreferredColumnWidth( new int[] { 80, 300 } );
        setTitle( R.getString("Leser-Papierkorb") );
        setAutoInitialListFill(false);
        setAssociatedPropertyAdministration( (DataPropertyAdministration) null );
        
        newPanel( R.getString("Namen") );
        tfAusweisId = createTextField( R.getString("Ausweis-Nr"), 15 );
        tfNachname = createTextField( R.getString("Nachname"), 20 );
        tfVorname = createTextField( R.getString("Vorname"), 20 );
        tfInstitut = createTextField( R.getString("Institution"), 20 );
        createTextFieldForGlobalSearch( R.getString("Global"), 20 );
        
        newPanel( R.getString("Gruppen") );
        leserGruBox = createComboBox( R.getString("Lesergruppe"), new DoLeserGru(), "LeserGruBz" );
        auslGru = createComboBox( R.getString("Ausleihgruppe"), new DoAuslGru(), "AuslGruBz" );
        // The religion and language boxes exist only in the professional case, which is why
        // getWhereCondition checks them for null.
        if (Global.isProfessional()) {
            religion = new HalfDataComboBox( new DoReligion(), "ReligionBz", A.SORTPOS.getFieldName() + ", ReligionBz", R.getString("<alle>"), -1 );
            currentAttributeList.append( R.getString("Religion"), religion ); 
            fremdSpr1 = new HalfDataComboBox( new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", R.getString("<alle>"), -1 );
            currentAttributeList.append( R.getString("Fremdspr."), fremdSpr1 );
            // Each language box lists only DoFrmdSpra rows whose GueltSpra flag for that slot
            // equals doLeser's true compare string.
            fremdSpr1.setFilterCondition( "GueltSpra1 = " + doLeser.getSqlCompareString( true ) );
            fremdSpr2 = new HalfDataComboBox( new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", R.getString("<alle>"), -1 );
            currentAttributeList.append( fremdSpr2 );
            fremdSpr2.setFilterCondition( "GueltSpra2 = " + doLeser.getSqlCompareString( true ) );
            fremdSpr3 = new HalfDataComboBox( new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", R.getString("<alle>"), -1 );
            currentAttributeList.append( fremdSpr3 );
            fremdSpr3.setFilterCondition( "GueltSpra3 = " + doLeser.getSqlCompareString( true ) );
            fremdSpr4 = new HalfDataComboBox( new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", R.getString("<alle>"), -1 );
            currentAttributeList.append( fremdSpr4 );
            fremdSpr4.setFilterCondition( "GueltSpra4 = " + doLeser.getSqlCompareString( true ) );
        }
        creationEnding();
        buttonNew.setVisible( false );
        buttonCopy.setVisible( false );
    
        buttonProperties.setVisible( false );

        if (! isLaidOut()) {
            setLocation( 300, 100 );
            setSize( 500, 450 );
        }
        panelSelectButtons.add( new JLabel( "   " + R.getString("Papierkorb") + " " + R.getString("bis") + " ") );
        panelSelectButtons.add( toDate );

        MustButton buttonClear = new MustButton( R.getString("Leeren") );
        buttonClear.setToolTipText( R.getString("Leeren_TTT") );
        
        // default limit: end of the year before last
        Calendar calendar = Calendar.getInstance();
        // For a current year Y, the preset bound becomes 31 December of Y-2.
        calendar.set( Calendar.YEAR, calendar.get( Calendar.YEAR ) - 2 );
        calendar.set( Calendar.MONTH, Calendar.DECEMBER );
        calendar.set( Calendar.DATE, 31 );
        toDate.setDate( MustCalendar.getSqlDate( calendar ) );
        
        panelSelectButtons.add( buttonClear );
        buttonClear.addActionListener(
            new ActionListener () {
                public void actionPerformed (ActionEvent e) {
        			generalActionBeginnung();
        			// A date that is formally valid but empty (null SQL date) is rejected too, so
        			// deleteUpTo is never given null.
        			if (! toDate.isContentValid() || toDate.getSqlDate() == null) {
        				toDate.requestFocusInWindow();
        				setMessageToKeep( R.getString("Bis-Datum_ungueltig") );
        			} else {
        	        	// Deletion happens only when the three-line confirmation returns true;
        	        	// otherwise the status reports the deletion as not completed.
        	        	if ( StandardDialog.generalConfirme(
        	                    getFrame(), getTranslation( "TEXT_CONFIRM_DELETION" ),
        	                    new String[] { R.getString("Leeren_conf1"),
        	                                   R.getString("Leeren_conf2"),
        	                                   R.getString("Leeren_conf3")
        	                    }
        	            ) ) {
        	        		// createListDataObjectIfNull makes sure doLeserAbgforListing is set
        	        		// before deleteUpTo uses it.
        	        		createListDataObjectIfNull();
        	        		doLeserAbgforListing.deleteUpTo( toDate.getSqlDate() );
        	                statusLabel.setRemainStatus( getTranslation( "TEXT_ENTRY_DELETED" ) );
        	                // Refreshing afterwards reloads the list after the cleared rows are
        	                // gone.
        	                refreshList();
                    	} else {
                    		statusLabel.setRemainStatus( getTranslation( "TEXT_DELETION_UNCOMPLETED" ) );
    					}
                	}
               	}
            }
        );
        
        MustButton buttonRecover = new MustButton( R.getString("Wiederherstellen") );
        buttonRecover.setToolTipText( R.getString("Wiederherstellen_L_TTT") );
        buttonRecover.setSelectDependence( selectTable, true );
        panelButtons.add( buttonRecover, 0 );
        buttonRecover.addActionListener(
            new ActionListener () {
                public void actionPerformed (ActionEvent e) {
                    generalActionBeginnung();
                    // For each selected identifier, the record is loaded, a new DoLeser row is
                    // started, fields are copied with DataUtil.moveCorr, and the row is saved. The
                    // PassbDaten value is then transferred from the list table to the reader table
                    // under the saved reader's identifier, and the listed record is deleted. The
                    // delete comes last, so a record is removed only after its save and transfer
                    // have run.
                    for (Identifier ident : getSelectedIdentifiers()) {
                        doLeserAbgforListing.load( ident );
                        doLeser.newRow();
                        DataUtil.moveCorr( doLeserAbgforListing, doLeser );
                        doLeser.save();
                        DataUtil.transferValue(
                            "PassbDaten",
                            doLeserAbgforListing.getTableName(), doLeser.getTableName(),
                            doLeser.getIdentifyTemplate(), doLeser.getIdentifier(), doLeser.getConnection()
                        );
                        doLeserAbgforListing.delete( ident );
                    }
                }
            }
        );

    }

    protected void setAssociatedPropertyAdministration () {
    	// Overload that registers FrKataPrBk by class.
    	setAssociatedPropertyAdministration( FrKataPrBk.class );
    }

    protected DataObject createListDataObjects (DataObjectConstructionDetails docd) {
        // The session's extended construction details are built from docd, and the resulting
        // DoLeserAbg is kept in doLeserAbgforListing for row rendering and both buttons.
        ExtendedDataObjectConstructionDetails edocd = SessionUtil.getExtendedDataObjectConstructionDetails( docd, GlobalInWui.getInstance() );
        return doLeserAbgforListing = new DoLeserAbg( edocd );
    }

    public String getSelectionFields () { return "*"; }
	
    public String getWhereCondition () {
        // Only non-empty text fields add conditions: surname and first name get a trailing %, the
        // institution is wrapped in % on both sides, and the card id is used as typed. For
        // example, Nachname "Mei" gives "Mei%".
        WhereCondition whereCondition = createWhereCondition();
        if (! tfNachname.getText().equals( "" ))
            whereCondition.append( "Nachname", tfNachname.getText() + "%" );
        if (! tfVorname.getText().equals( "" ))
            whereCondition.append( "Vorname", tfVorname.getText() + "%" );
        if (! tfInstitut.getText().equals( "" ))
            whereCondition.append( "Institut", "%" + tfInstitut.getText() + "%" );
        if (! tfAusweisId.getText().equals( "" ))
            whereCondition.append( "AusweisId", tfAusweisId.getText() );
        // Group boxes count only when isSpecialChoice holds and pass integer identifiers. The
        // optional boxes are used only when they exist and their selected index is above 0, and
        // they pass the first string identifier.
        if (leserGruBox.isSpecialChoice())
            whereCondition.append( "LeserGruNi", leserGruBox.getSelectedIdentifier().getIntIdentifier() );
        if (auslGru.isSpecialChoice())
            whereCondition.append( "AuslGruNi", auslGru.getSelectedIdentifier().getIntIdentifier() );
        if (religion != null && religion.getSelectedIndex() > 0)
            whereCondition.append( "ReligionId", religion.getSelectedIdentifier().getStringIdentifier( 0 ) );
        if (fremdSpr1 != null && fremdSpr1.getSelectedIndex() > 0)
            whereCondition.append( "FrSpra1Id", fremdSpr1.getSelectedIdentifier().getStringIdentifier( 0 ) );
        if (fremdSpr2 != null && fremdSpr2.getSelectedIndex() > 0)
            whereCondition.append( "FrSpra2Id", fremdSpr2.getSelectedIdentifier().getStringIdentifier( 0 ) );
        if (fremdSpr3 != null && fremdSpr3.getSelectedIndex() > 0)
            whereCondition.append( "FrSpra3Id", fremdSpr3.getSelectedIdentifier().getStringIdentifier( 0 ) );
        if (fremdSpr4 != null && fremdSpr4.getSelectedIndex() > 0)
            whereCondition.append( "FrSpra4Id", fremdSpr4.getSelectedIdentifier().getStringIdentifier( 0 ) );
        return whereCondition.toString();
    }
    

    public String getOrderByFields () { return "Nachname, Vorname"; }
    
    public Object[] getRowObjects () {
        // The row text is the titled full name, with " / " and the institution appended when
        // Institut is not empty; the first column is the LoeschDat date.
        String rowString = doLeserAbgforListing.getTitledFullName();
        String temp2 = doLeserAbgforListing.getText( "Institut" );
        if (! temp2.equals( "" ))
            rowString += " / " + temp2;
        return new Object[] { doLeserAbgforListing.getDate( "LoeschDat" ), rowString };
    }
    
}
