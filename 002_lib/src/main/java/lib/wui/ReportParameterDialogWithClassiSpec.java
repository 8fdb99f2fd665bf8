/*
 * Base for report parameter dialogs that adds a classification filter. Its form depends on
 * SYSTEMID_CONCEPT, read once per instance: with "K" it is a classification picker plus a
 * subordinates checkbox, otherwise a from/to signature range. isInputAccepted checks the range,
 * and getClassMarkLimitation packs either form into a ClassMarkLimitation.
 */
package lib.wui;

import de.lorvatra.middle.ParameterStore;
import de.lorvatra.wuic.CleartextClassification;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ReportParameterDialogNew;

import java.awt.Frame;

import lib.common.ClassMarkLimitation;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoKlarSyst;

public abstract class ReportParameterDialogWithClassiSpec extends ReportParameterDialogNew {

   private String systemidConcept = Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT);

   private MustTextField fromSign;
   private MustTextField toSign;
   private CleartextClassification classi;
   private MustCheckBox cbUntergeordnete;

   public ReportParameterDialogWithClassiSpec(Frame ownerFrame, ParameterStore parameterStore) {
      super(ownerFrame, parameterStore);
   }

   /**
    * Must run before isInputAccepted and getClassMarkLimitation, because they use the fields
    * created here for the active concept.
    */
   public void addClassMarkSpec() {
      if ("K".equals(systemidConcept)) {
         classi = new CleartextClassification(new DoKlarSyst(), "KlarSystBz", 3);
         classi.addTo(currentAttributeList, R.getString("Systematikgruppe"));
         cbUntergeordnete = createCheckBox(R.getString("+_untergeordnete"));
         cbUntergeordnete.setSelected(true);
      } else {
         fromSign = createTextField(R.getString("Von_Signatur"), 10);
         currentAttributeList.append(" " + R.getString("bis") + " ");
         toSign = createTextField(10);
      }
   }

   @Override
   protected boolean isInputAccepted() {
      // Signatures compare as strings and an empty to-value passes. So from "B9" to "B10" is
      // rejected, since "B10" sorts before "B9".
      if (!"K".equals(systemidConcept) && (toSign.getText().length() > 0) && (toSign.getText().compareTo(fromSign.getText()) < 0)) {
         toSign.selectAll();
         toSign.requestFocusInWindow();
         setMessageToKeep(R.getString("Bis-Angabe_kleiner_als_Von-Angabe"));
         return false;
      }
      return super.isInputAccepted();
   }

   public ClassMarkLimitation getClassMarkLimitation() {
      ClassMarkLimitation classMarkLimitation = null;
      if ("K".equals(systemidConcept)) {
         classMarkLimitation = new ClassMarkLimitation(classi.getSelectedInternalNumber(), cbUntergeordnete.isSelected());
      } else {
         // An empty to-value is filled with the from-value, narrowing the range to one signature,
         // and the visible field changes too.
         if (toSign.getText().length() == 0) {
            toSign.setText(fromSign.getText());
         }
         classMarkLimitation = new ClassMarkLimitation(fromSign.getText(), toSign.getText());
      }
      return classMarkLimitation;
   }
}
