/*
 * Applies the same changes to many catalogue records at once. present receives the selected
 * identifiers and shows the dialog. Its optional fields give new values for catalogue attributes
 * (media type, classification group, bilingualism, religion, four foreign languages) and for the
 * copies of each title (price, purchase date, room, condition). act loads each catalogue record,
 * overwrites only the attributes the user set and saves it, then updates the matching copies the
 * same way. Finally it reports the number of successful saves; empty fields and unaltered choices
 * keep the stored values.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustDecimalField;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.text.ParseException;

import lib.common.Global;
import lib.data.A;
import lib.data.DoBilingual;
import lib.data.DoFrmdSpra;
import lib.data.DoKata;
import lib.data.DoMedArt;
import lib.data.DoMedien;
import lib.data.DoReligion;

public final class DlKatalogNachtrag extends ParameterDialog {

 private DoKata doKata = new DoKata(GlobalInWui.getInstance());
 private DoMedien doMedien = new DoMedien(GlobalInWui.getInstance());
 /**
  * This shared combo variant labels the no-choice entry as unaltered, so leaving a combo there
  * keeps the attribute unchanged.
  */
 protected HalfDataComboBox.Variant cbVariant = new HalfDataComboBox.Variant() {
  protected String getNameForNoChoice() {
   return GlobalInWuicStd.getInstanceStd().getFrameworkResourceString("TEXT_UNALTERED_WITH_BRACKETS");
  }
  protected boolean containsNoSpecification() {
   return true;
  }
 };

 private HalfDataComboBox cbMediaType;
 private MustTextField tfSystId;
 private HalfDataComboBox cbBilingualitaet;
 private HalfDataComboBox cbReligion;
 private HalfDataComboBox cbFremdSpr1;
 private HalfDataComboBox cbFremdSpr2;
 private HalfDataComboBox cbFremdSpr3;
 private HalfDataComboBox cbFremdSpr4;
 private MustDecimalField fdPreis;
 private MustDateField fdKaufDat;
 private MustTextField tfRaum;
 private MustIntField fdZustand;

 /**
  * Set by present and iterated by act, so present must run before the dialog is confirmed.
  */
 private Identifier[] identifiers;

 public DlKatalogNachtrag(Frame ownerFrame) {
  super(StandardDialog.optimize(ownerFrame));
  setTitle(getAppResStr("Mehrfach-Nachtrag"));
  // One DoFrmdSpra instance backs all four foreign-language combos.
  DoFrmdSpra doFrmdSpra = new DoFrmdSpra();
  newPanel();
  cbMediaType = createComboBox(GlobalInWui.getInstance().getAppResStr("Medienart"),
  new DoMedArt(), "MedArtBz", "MedArtBz", GlobalInWui.getInstance().getAppResStr("<alle>"));
  optional();
  cbMediaType.setFilterCondition("verbergen", false);
  tfSystId = createTextField(getAppResStr("Systematikgruppe"), 15);
  optional();
  currentAttributeList.appendInfoLine(" ");
  DoBilingual doBilingual = new DoBilingual();
  // The bilingualism combo exists only when its table has records; otherwise the field stays null
  // and act skips it.
  if (doBilingual.hasGotAnyRecord()) {
   cbBilingualitaet = createComboBox(getAppResStr("Bilingualitaet"),
   new DoBilingual(), "BilingBz", cbVariant);
  }
  optional();
  cbReligion = createComboBox(getAppResStr("Religion"),
  new DoReligion(), "ReligionBz", cbVariant);
  optional();
  cbFremdSpr1 = createComboBox(getAppResStr("Fremdspr.") + " 1",
  doFrmdSpra, "FrmdSpraBz", cbVariant);
  optional();
  cbFremdSpr2 = createComboBox(getAppResStr("Fremdspr.") + " 2",
  doFrmdSpra, "FrmdSpraBz", cbVariant);
  optional();
  cbFremdSpr3 = createComboBox(getAppResStr("Fremdspr.") + " 3",
  doFrmdSpra, "FrmdSpraBz", cbVariant);
  optional();
  cbFremdSpr4 = createComboBox(getAppResStr("Fremdspr.") + " 4",
  doFrmdSpra, "FrmdSpraBz", cbVariant);
  optional();
  currentAttributeList.appendInfoLine(" ");
  currentAttributeList.appendTopic(getAppResStr("Exemplarangaben"));
  fdPreis = createDecimalField(getAppResStr("Anschaffungspreis"));
  optional();
  fdKaufDat = createDateField(getAppResStr("Kaufdatum"));
  optional();
  tfRaum = createTextField(getAppResStr("Raum"), 20);
  optional();
  fdZustand = createIntField(getAppResStr("Medienzustand"));
  optional();
  creationEnding();
 }

 public void present(Identifier[] identifiers) {
  this.identifiers = identifiers;
  // a trailing placeholder for a new entry is not processed
  if (Identifier.SIMPLE_IDENTIFIER_FOR_NEW_ENTRY.equals(identifiers[identifiers.length - 1])) {
   this.identifiers = new Identifier[identifiers.length - 1];
   for (int i = 0; i < this.identifiers.length; i++) {
    this.identifiers[i] = identifiers[i];
   }
  }
  doKata.load(identifiers[0]);
  setTitle(getAppResStr("Mehrfach-Nachtrag") + " (" + this.identifiers.length + ")");
  setVisible(true);
 }

 protected boolean isInputAccepted() {
  return true;
 }

/******************************************************************************
* Mehrfach Nachtrag
*/
 protected void act() {
  int counter = 0;
  for (Identifier identifier : identifiers) {
   synchronized (doKata) {
    doKata.load(identifier);
    // Each combo changes the record only when isSpecialChoice is true; the selected identifier's
    // string is then written to the matching column.
    if (cbMediaType.isSpecialChoice()) {
     doKata.setText(A.MEDART_KB, cbMediaType.getSelectedIdentifier().getStringIdentifier());
    }
    if (tfSystId.hasContent()) {
     doKata.setText(A.SYSTEMID, tfSystId.getText());
    }
    if (cbBilingualitaet != null && cbBilingualitaet.isSpecialChoice()) {
     doKata.setText(A.BILINGUAL_ID, cbBilingualitaet.getSelectedIdentifier().getStringIdentifier());
    }
    if (cbReligion.isSpecialChoice()) {
     doKata.setText(A.RELIGIONID, cbReligion.getSelectedIdentifier().getStringIdentifier());
    }
    if (cbFremdSpr1.isSpecialChoice()) {
     doKata.setText("FrSpra1Id", cbFremdSpr1.getSelectedIdentifier().getStringIdentifier());
    }
    if (cbFremdSpr2.isSpecialChoice()) {
     doKata.setText("FrSpra2Id", cbFremdSpr2.getSelectedIdentifier().getStringIdentifier());
    }
    if (cbFremdSpr3.isSpecialChoice()) {
     doKata.setText("FrSpra3Id", cbFremdSpr3.getSelectedIdentifier().getStringIdentifier());
    }
    if (cbFremdSpr4.isSpecialChoice()) {
     doKata.setText("FrSpra4Id", cbFremdSpr4.getSelectedIdentifier().getStringIdentifier());
    }
    // counter counts successful saves of both catalogue records and copies, so one title with
    // three updated copies can add 4.
    if (doKata.save()) {
     counter++;
    }
    // The copies query runs only when at least one copy field has content, so catalogue-only
    // changes touch no copy rows.
    if (fdPreis.hasContent() || fdKaufDat.hasContent() || tfRaum.hasContent() || fdZustand.hasContent()) {
     WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doMedien);
     wc.append(A.KATALOG_NI, identifier.getIntIdentifier());
     doMedien.select(wc);
     while (doMedien.nextRow()) {
      if (fdPreis.hasContent()) {
       try {
        // A price that cannot be parsed is logged and left out, while the other copy fields of
        // that row are still set and saved.
        doMedien.setDouble(A.PREIS, fdPreis.getDoubleValue());
       } catch (ParseException e) {
        Logger.getInstance().error(getClass(), e);
       }
      }
      if (fdKaufDat.hasContent()) {
       doMedien.setDate(A.KAUF_DAT, fdKaufDat.getSqlDate());
      }
      if (tfRaum.hasContent()) {
       doMedien.setText(A.RAUMBEZ, tfRaum.getText());
      }
      if (fdZustand.hasContent()) {
       doMedien.setInt(A.ZUSTAND, fdZustand.getIntValue());
      }
      if (doMedien.save())
       counter++;
     }
     doMedien.closeQuery();
    }
   }
  }
  // The prepared statements built for the copy where conditions are closed once, after all titles
  // are done.
  doMedien.closePreparedStatementsForWhereCondition();
  Global.getInstance().delegeteGlobalMessage(counter + " " + getTranslation("TEXT_REPLACEMENTS_PROCEEDED"));
 }

 /**
  * Releases both data objects before the inherited cleanup.
  */
 public void free() {
  doKata.free();
  doMedien.free();
  super.free();
 }

}
