/*
 * Asks for a licence key, or lets the user continue evaluating instead, which the checkbox selects
 * while disabling the key field. isInputAccepted checks a key by having Global derive modules from
 * it. act then stores either the current key as already asked about, or the new key locally, in
 * the database or for after connection, and applies its modules.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lib.common.Global;
import lib.common.ParamLoc;
import lib.common.Parameter;
import lib.common.R;

/**
 * Dialog zur Eingabe des Lizenzschluessels.
 */
public final class FrLicenseCode extends ParameterDialog   {

    /**
     * Key passed in by the caller; it is stored as the key already asked about when evaluation is
     * chosen.
     */
    private String currentLicenseKey;
    private MustTextField license;
    private MustCheckBox continueEvaluation;

    public FrLicenseCode( Frame f, String currentLicenseKey) {
        super( f);
        this.currentLicenseKey = currentLicenseKey;
        setTitle( getTranslation( "TEXT_LICENSE_KEY"));
        newPanel();
        currentAttributeList.appendTopic( R.getString( "Perpustakaan_-_Bibliotheksverwaltung")
                + " " + Global.getInstance().getLicenseDescription());
        currentAttributeList.appendInfoLine( R.getString( "Bitte_geben_Sie_den_Lizenzschluessel_ein"));
        license = createTextField( getTranslation( "TEXT_LICENSE_KEY"), 20);
        // Shows whether the key applies to this version only or across versions, as
        // Global.isDifferentKeyEachVersion decides.
        append( "(" + (Global.isDifferentKeyEachVersion()
                                ? R.getString( "fuer_diese_Version")
                                : R.getString( "Versions-uebergreifend")) + ")");
        continueEvaluation = createCheckBox( R.getString( "Moegliche_Alternative"),
                R.getString( "Nutzung_zu_Evaluierungszwecken"));
        // The field is disabled while evaluation is chosen because validation and act both ignore
        // its text then.
        continueEvaluation.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e) {
                license.setEnabled( !continueEvaluation.isSelected());
            }
        });
        creationEnding();
    }


    @Override
    protected boolean isInputAccepted() {
        if ( continueEvaluation.isSelected()) {
            return true;
        } else if ( "".equals( license.getText().trim())) {
            license.selectAll();
            license.requestFocusInWindow();
            setMessageToKeep( getTranslation( "TEXT_IS_REQUIRED"), license);
            return false;
        } else {
            try {
                // Only the exception matters: any exception while deriving modules from the
                // trimmed key marks it invalid.
                Global.getInstance().getModules( license.getText().trim());
                return true;
            } catch (Exception ex) {
                license.selectAll();
                license.requestFocusInWindow();
                String onlyVersionString = "6.1.042";
                // Cuts off the last dot part, e.g. "6.1.042" has its last dot at index 5, giving
                // "6.1".
                int lastDotIndex = onlyVersionString.lastIndexOf( ".");
                if (lastDotIndex >= 3) {
                    onlyVersionString = onlyVersionString.substring( 0, lastDotIndex);
                }
                setMessageToKeep( getAppResStr( "Lizenzschluessel_nicht_gueltig_fuer_diese_Version")
                    + " (" + onlyVersionString + ")", license);
                return false;
            }
        }
    }


    @Override
    protected void act() {
        if ( continueEvaluation.isSelected()) {
            // A blank current key is saved as the text "empty" in its place.
            if ( "".equals( currentLicenseKey)) {
                currentLicenseKey = "empty";
            }
            Parameter.getInstance().set( Parameter.LAST_LICENSE_KEY_ASKED_TO_REPLACE, currentLicenseKey);
        } else {
            ParamLoc.setLicenceKey( license.getText().trim());
            ParamLoc.updateParam();
            // Without a database connection Global keeps the key to write later; the local
            // parameter is updated either way.
            if ( Global.getInstance().isDbConnected()) {
                Logger.getInstance().debug( this.getClass(), "changing licence key in database");
                Parameter.getInstance().set( Parameter.LICENCE_KEY, license.getText().trim());
            } else {
                Global.getInstance().setLicenceKeyToSetAfterDbConnection( license.getText().trim());
            }
            Global.getInstance().applyModules( license.getText().trim());
        }
    }

}
