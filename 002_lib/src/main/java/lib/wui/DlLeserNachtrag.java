/*
 * Sets the same attributes on several readers at once. The constructor builds combo boxes whose
 * empty entry reads as "unaltered". present stores the identifiers, dropping a trailing new-entry
 * marker, and opens the dialog. act loads each reader in turn, writes only the fields whose box
 * holds a special choice, saves, and reports how many saves succeeded. free releases the reader
 * object before the base class.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;

import lib.common.Global;
import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoBilingual;
import lib.data.DoFrmdSpra;
import lib.data.DoLeser;
import lib.data.DoLeserGru;
import lib.data.DoReligion;

/** Konkrete Erweiterung eines ParameterDialogs
* Dialogbox zum gemeinsamen Nachtragen von Angaben für mehrere Leser. Sie wird im WUI benutzt.
*/
public final class DlLeserNachtrag extends ParameterDialog {
	private DoLeser doLeser=new DoLeser(GlobalInWui.getInstance());
	/**
	 * Shared by every box so that each offers a no-specification entry labelled with the
	 * framework's "unaltered" text.
	 */
	protected HalfDataComboBox.Variant cbVariant=new HalfDataComboBox.Variant() {
		protected String getNameForNoChoice() {
			return GlobalInWuicStd.getInstanceStd().getFrameworkResourceString("TEXT_UNALTERED_WITH_BRACKETS");
		}
		protected boolean containsNoSpecification() {
			return true;
		}		
	};
	
	private HalfDataComboBox leserGruBox;
	private HalfDataComboBox auslGru;
	private HalfDataComboBox bilingualitaet;
	private HalfDataComboBox religion;
	private HalfDataComboBox fremdSpr1;
	private HalfDataComboBox fremdSpr2;
	private HalfDataComboBox fremdSpr3;
	private HalfDataComboBox fremdSpr4;

	private Identifier[] identifiers;
	
 	/**
 	 * @param ownerFrame The owner frame of the dialog.
 	 */
 	public DlLeserNachtrag(Frame ownerFrame) {
 		super(StandardDialog.optimize(ownerFrame));
 		
 		setTitle(getAppResStr("Mehrfach-Nachtrag"));
 		
 		// One foreign-language data object feeds all four language boxes.
 		DoFrmdSpra doFrmdSpra=new DoFrmdSpra();

 		newPanel();
 		
 		leserGruBox=createComboBox(getAppResStr("Lesergruppe"), new DoLeserGru(), "LeserGruBz", cbVariant);
 		auslGru=createComboBox(getAppResStr("Ausleihgruppe"), new DoAuslGru(), "AuslGruBz", cbVariant);
 		DoBilingual doBilingual=new DoBilingual();
 		// The bilingual box exists only when that table has records; otherwise the field stays
 		// null and act skips it.
 		if (doBilingual.hasGotAnyRecord()) bilingualitaet=createComboBox(getAppResStr("Bilingualitaet"), new DoBilingual(), "BilingBz", cbVariant);
 		religion=createComboBox(getAppResStr("Religion"), new DoReligion(), "ReligionBz", cbVariant);
 		fremdSpr1=createComboBox(getAppResStr("Fremdspr.")+" 1", doFrmdSpra, "FrmdSpraBz", cbVariant);
 		fremdSpr2=createComboBox(getAppResStr("Fremdspr.")+" 2", doFrmdSpra, "FrmdSpraBz", cbVariant);
 		fremdSpr3=createComboBox(getAppResStr("Fremdspr.")+" 3", doFrmdSpra, "FrmdSpraBz", cbVariant);
 		fremdSpr4=createComboBox(getAppResStr("Fremdspr.")+" 4", doFrmdSpra, "FrmdSpraBz", cbVariant);
 		
 		creationEnding();
	}
	
	public void present(Identifier[] identifiers) {
		this.identifiers=identifiers;
		// a trailing new-entry identifier is not a real reader and is left out
		if (Identifier.SIMPLE_IDENTIFIER_FOR_NEW_ENTRY.equals(identifiers[identifiers.length-1])) {
			// Copies all but the last element, so [r1, r2, new] becomes [r1, r2] and the title
			// shows (2); an empty array would fail on the index length-1.
			this.identifiers=new Identifier[identifiers.length-1];
			for (int i=0;i<this.identifiers.length;i++) this.identifiers[i]=identifiers[i];
		}
		this.doLeser.load(identifiers[0]);
		setTitle(getAppResStr("Mehrfach-Nachtrag")+" ("+this.identifiers.length+")");
		this.setVisible(true);
	}

	protected boolean isInputAccepted() {
 		return true;
	}

	protected void act() {
		int counter=0;
		for (Identifier identifier : this.identifiers) {
			// The one data object is reloaded for each reader, so load, set and save run together
			// under its lock.
			synchronized (this.doLeser) {
				this.doLeser.load(identifier);
				
				if (this.leserGruBox.isSpecialChoice()) this.doLeser.setInt(A.LESERGRUNI, this.leserGruBox.getSelectedIdentifier().getIntIdentifier());
				if (this.auslGru.isSpecialChoice()) this.doLeser.setInt(A.AUSLGRUNI, this.auslGru.getSelectedIdentifier().getIntIdentifier());
				if (this.bilingualitaet!=null && this.bilingualitaet.isSpecialChoice()) this.doLeser.setText(A.BILINGUAL_ID, this.bilingualitaet.getSelectedIdentifier().getStringIdentifier());
				if (this.religion.isSpecialChoice()) this.doLeser.setText(A.RELIGIONID, this.religion.getSelectedIdentifier().getStringIdentifier());
				if (this.fremdSpr1.isSpecialChoice()) this.doLeser.setText("FrSpra1Id", this.fremdSpr1.getSelectedIdentifier().getStringIdentifier());
				if (this.fremdSpr2.isSpecialChoice()) this.doLeser.setText("FrSpra2Id", this.fremdSpr2.getSelectedIdentifier().getStringIdentifier());
				if (this.fremdSpr3.isSpecialChoice()) this.doLeser.setText("FrSpra3Id", this.fremdSpr3.getSelectedIdentifier().getStringIdentifier());
				if (this.fremdSpr4.isSpecialChoice()) this.doLeser.setText("FrSpra4Id", this.fremdSpr4.getSelectedIdentifier().getStringIdentifier());
	
				// Only saves that return true are counted, so five readers with one failed save
				// report 4.
				if (this.doLeser.save()) counter++;
			}
		}
		Global.getInstance().delegeteGlobalMessage(counter+" "+getTranslation("TEXT_REPLACEMENTS_PROCEEDED"));
	}
	
	/**
	 * Releases the dialog's own reader object, then lets the base class free the rest.
	 */
	public void free() {
		this.doLeser.free();
		super.free();
	}

}
