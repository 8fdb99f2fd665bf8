/*
 * Prints reader lists with barcodes and can first assign ID card numbers. The constructor builds
 * the form and reports high ID numbers already in use. isInputAccepted rejects a selection with no
 * readers and, when only empty IDs are to be filled, rejects numbers that are already taken. act
 * writes the numbers, prints LeserListeMitBarcode and saves the settings. doLeser is shared by
 * every query and locked with synchronized around each select and closeQuery; doLeser2 is used
 * only for barcode lookups. getIdText pads each number with leading zeros up to minLength.
 */
package lib.wui;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.MustLongField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParamCheckBox;
import de.lorvatra.wuic.ParamRadioButtonPanel;
import de.lorvatra.wuic.ParameterDialogWithStorage;
import de.lorvatra.wuic.RadioButtonPanel;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import lib.common.Global;
import lib.common.Parameter;
import lib.data.DoAuslGru;
import lib.data.DoLeser;
import lib.report.LeserListeMitBarcode;

final public class FrSbLoanerBarcodeList extends ParameterDialogWithStorage {

	
	/**
	 *  creates an Loaner-List-Frame for the principle window
	 */
	public FrSbLoanerBarcodeList(Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance() );
		setTitle( getAppResStr( "Leserlisten_mit_Barcode_drucken" ) ); //$NON-NLS-1$
		newPanel();
		fixText = createTextField( getAppResStr("Fixtext,_z.B._Schuljahr"), 40 ); //$NON-NLS-1$
		group = createRadioButtons(getAppResStr("Gruppierung"), new String[] { "K", "J" }, new String[] { getAppResStr("Ausleihgruppe"), getAppResStr("Jahrgang") }, Parameter.LOANER_BARCODE_LIST_GROUP ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		auslGru = createComboBox( getAppResStr("Ausleihgruppe"), new DoAuslGru(), "AuslGruBz" ); //$NON-NLS-1$
		sort = createRadioButtons(getAppResStr("Sortierung"), new String[] { "N", "V" }, new String[] { getAppResStr("Nachname"), getAppResStr("Vorname") }, Parameter.LOANER_BARCODE_LIST_SORT ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		genderSeparation = createCheckBox(getAppResStr("Geschlecht"), Parameter.LOANER_BARCODE_SEPARATE_GENDER, getAppResStr("separat_listen")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		generate = createCheckBox( getAppResStr("Barcode"), getAppResStr("Ausweis-Nummern_zuweisen") ); //$NON-NLS-1$ //$NON-NLS-2$
		generate.setSelected( Parameter.getInstance().getValueAsBoolean( Parameter.GENERATE_ID_WITH_ID_CARD_PRINTING ) );
		generate.addItemListener( new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				generateDependencies();
			}
		});
		affected = new RadioButtonPanel( new String[] { AFFECTED_EMPTY, AFFECTED_ALL }, new String[] { getAppResStr("falls_nicht_vorhanden"), getAppResStr("vorhandene_ueberschreiben") } ); //$NON-NLS-1$ //$NON-NLS-2$
		currentAttributeList.append( affected );
		startNbr = createLongField( getAppResStr( "Beginn_mit_Nummer" ) ); //$NON-NLS-1$
		minLength = createIntField( getAppResStr("Mindest-Laenge") ); //$NON-NLS-1$
		minLength.setToolTipText( getAppResStr( "Veranlasst_fuehrende_Nullen_bis_zur_angegeben_Laenge" ) ); //$NON-NLS-1$
		minLength.setIntValue( 6 );
		minLength.setMaxValue( 20 );
		// The last stored number is read as an int and widened; the start field gets the next one,
		// e.g. 1234 gives 1235.
		long lastBarcodeNbr = Parameter.getInstance().getValueAsInt( Parameter.ID_CARD_LAST_NUMBER );
		startNbr.setLongValue( lastBarcodeNbr + 1 );
		minLength.setIntValue( Parameter.getInstance().getValueAsInt( Parameter.ID_CARD_LENGTH ) );
		// show the highest ID card numbers already assigned, one per length
		int i = -1;
		String highNbr = ""; //$NON-NLS-1$
		int lastLength = 0;
		synchronized( doLeser ) {
			doLeser.select( "AusweisId", (String)null, "AusweisId desc" ); //$NON-NLS-1$ //$NON-NLS-2$
			while ( doLeser.nextRow() && ++i<10 ) {
				String ausweisId = doLeser.getText( "AusweisId" ); //$NON-NLS-1$
				if (ausweisId.length() >0 && ausweisId.length() != lastLength) {
					if (highNbr.length()>0) {
						highNbr += ", "; //$NON-NLS-1$
					}
					highNbr += ausweisId;
				}
				lastLength = ausweisId.length();
			}
			if (highNbr.length()>0) {
				setMessageToKeep( new StringBuilder(highNbr).append(" = ").append(getAppResStr("bereits_vergebener_hoher_Wert_fuer_Leser-Ausweise") ).toString() ); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// The query is closed inside the lock, before another method can use doLeser.
			doLeser.closeQuery();
		}
		generateDependencies();
		creationEnding();
	}

	public static final String AFFECTED_EMPTY = "E"; //$NON-NLS-1$
	public static final String AFFECTED_ALL = "A"; //$NON-NLS-1$

	private MustTextField fixText;
	private ParamRadioButtonPanel group;
	private HalfDataComboBox auslGru;
	private ParamRadioButtonPanel sort;
	private ParamCheckBox genderSeparation;
	private MustLongField startNbr;
	private MustIntField minLength;
	private MustCheckBox generate;
	private RadioButtonPanel affected;
	
	/**
	 * Shared by the constructor, isInputAccepted and act; each use holds its monitor.
	 */
	private DoLeser doLeser = new DoLeser( GlobalInWui.getInstance() );
	private DoLeser doLeser2 = new DoLeser( GlobalInWui.getInstance() );

	private void generateDependencies() {
		affected.setEnabled( generate.isSelected() );
		startNbr.setEnabled( generate.isSelected() );
		minLength.setEnabled( generate.isSelected() );
	}
	
	@Override
	protected boolean isInputAccepted() {
		String dupl = ""; //$NON-NLS-1$
		long nbr = startNbr.getLongValue();
		synchronized( doLeser ) {
			// The first query only checks that the group selection matches at least one reader.
			doLeser.select( "*", getWhereCondition() ); //$NON-NLS-1$
			if ( !doLeser.nextRow() ) {
				doLeser.closeQuery();
				setMessageToKeep( getTranslation("TEXT_NO_ENTRY_IS_MATCHING_SELECTION" ) ); //$NON-NLS-1$
				return false;
			}
			doLeser.closeQuery();
		}
		// Simulates assignment: each reader without an ID takes the next number from the start
		// value, and every number that doLeser2 already finds as a barcode is collected. With
		// start 1235, minLength 6 and three such readers, "001235", "001236" and "001237" are
		// checked.
		if ( generate.isSelected() && AFFECTED_EMPTY.equals( affected.getSelectedKey() ) ) {
			WhereCondition wc = getWhereCondition();
			wc.append( "AusweisId = ''" ); //$NON-NLS-1$
			synchronized( doLeser ) {
				doLeser.select( "*", wc, "Nachname, Vorname" ); //$NON-NLS-1$ //$NON-NLS-2$
				while ( doLeser.nextRow() ) {
					if (doLeser2.loadByBarcode( getIdText(nbr) )) {
						if (dupl.length()>0) {
							dupl += ", "; //$NON-NLS-1$
						}
						dupl += getIdText(nbr);
					}
					nbr++;
				}
				doLeser.closeQuery();
			}
		}
		if (dupl.length()>0) {
			setMessageToKeep( new StringBuilder(getAppResStr("Doppelt")).append(": ").append(dupl).toString() ); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	@Override
	protected void act() {
		// Starts one below the start value because of the pre-increment below; afterwards it holds
		// the last number assigned, e.g. start 1235 with three readers leaves 1237. If nothing is
		// assigned, it stays at start minus 1.
		long idCounter = startNbr.getLongValue() - 1;
		if ( generate.isSelected() ) {
			doLeser.setSilentUpdate( true );
			WhereCondition wc = getWhereCondition();
			if ( AFFECTED_EMPTY.equals( affected.getSelectedKey() ) ) {
				wc.append( "AusweisId = ''" ); //$NON-NLS-1$
			}
			synchronized( doLeser ) {
				doLeser.select( "AusweisId", wc, "LeserNi" ); //$NON-NLS-1$ //$NON-NLS-2$
				while ( doLeser.nextRow() ) {
					// In "empty" mode the query already filters on an empty AusweisId; the same
					// test is applied here row by row.
					if ( AFFECTED_ALL.equals( affected.getSelectedKey() ) || doLeser.getText("AusweisId").length()==0 ) { //$NON-NLS-1$ //$NON-NLS-2$
						doLeser.setText( "AusweisId", getIdText(++idCounter) ); //$NON-NLS-1$
						doLeser.save();
					}
				}
				doLeser.closeQuery();
			}
		}
		LeserListeMitBarcode print= new LeserListeMitBarcode();
		print.setFixtext( fixText.getText() );
		print.setGroupVariant( group.getSelectedKey() );
		print.setSortVariant( sort.getSelectedKey() );
		print.setGenderSeparation( genderSeparation.isSelected() );
		// A group is passed to the printer only for a special choice in the combo box, the same
		// rule getWhereCondition uses.
		if( auslGru.isSpecialChoice() ) {
			print.setAuslGruNi( auslGru.getSelectedIdentifier().getIntIdentifier() );
		}
		print.setPrinter( Global.getInstance().getParametersForPrintingUser().getPrinterName(print.getClass()) );
		print.print( getAppResStr("Leserlisten_mit_Barcode_drucken") ); //$NON-NLS-1$
		// The generate flag is always saved; the length and last number are saved only when
		// numbers were generated.
		Parameter.getInstance().set( Parameter.GENERATE_ID_WITH_ID_CARD_PRINTING, generate.isSelected() );
		if ( generate.isSelected() ) {
			Parameter.getInstance().set( Parameter.ID_CARD_LENGTH, minLength.getIntValue() );
			Parameter.getInstance().set( Parameter.ID_CARD_LAST_NUMBER, idCounter );
		}
		super.act();
	}

	private WhereCondition getWhereCondition() {
		WhereCondition whereCondition = new WhereCondition( doLeser );
		if( auslGru.isSpecialChoice() ) {
			whereCondition.append( "AuslGruNi", auslGru.getSelectedIdentifier().getIntIdentifier() ); //$NON-NLS-1$
		}
		return whereCondition;
	}
	
	/**
	 * Pads only and never shortens: 42 with minLength 6 gives "000042", and 1234567 stays
	 * unchanged.
	 */
	private String getIdText( long longValue ) {
		String text = Long.toString(longValue);
		while (text.length() < minLength.getIntValue()) {
			text = "0"+text; //$NON-NLS-1$
		}
		return text;
	}
	
}
