/*
 * Builds the shared base for catalog import dialogs that keep their settings in the parameter
 * store. File choosers made by addFileSpec get a fixed charset list and a filter for the allowed
 * extensions. After the stored values are loaded, the file path is set from the user's documents
 * folder. Empty hook methods let subclasses add UI elements, import parameters and post-import
 * work, and closeFrames shuts the reader-related windows before an import.
 */
package lib.wui;

import de.lorvatra.middle.ParameterStore;
import de.lorvatra.util.GenericFileFilter;
import de.lorvatra.wuic.FileSpecification;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustFrame;
import de.lorvatra.wuic.ParameterDialogWithStorage;

import java.awt.Frame;

import lib.common.Global;
import lib.common.KatalogCSVImport;
import lib.common.Parameter;

public abstract class KatalogImportDialog extends ParameterDialogWithStorage {
    private String importType;

    protected GenericInterruptibleThread thread;

    public KatalogImportDialog(Frame frame) {
        super(frame, Parameter.getInstance());
    }

    protected FileSpecification addFileSpec(String hint) {
        return addFileSpec(hint, null);
    }

    /**
     * With no store entry the specification is created from an empty string instead, so it is not
     * bound to any stored parameter; both branches get the same charset options and extension
     * filter.
     */
    protected FileSpecification addFileSpec(String hint, ParameterStore.Entry entry) {
        FileSpecification fileSpec;

        if (entry != null) {
            fileSpec = createFileSpecification(hint, entry);
        } else {
            fileSpec = createFileSpecification(hint, "");
        }

        fileSpec.setOnCharsetChoosing(getCharsetOptions());
        fileSpec.setFilter(new GenericFileFilter(getFileExtensions()));

        return fileSpec;
    }

    /**
     * Subclasses may override this list; addFileSpec offers it to the user when a charset is
     * chosen.
     */
    protected String[] getCharsetOptions() {
        return new String[] { "UTF8", "Cp1252", "Unicode" };
    }

    protected String[] getFileExtensions() {
        return new String[] { ".csv", ".txt" };
    }

    protected void addCommenUIElements(String importType) {
        // override, add standard UI-Elements if necessary
    }

    protected void addCommonImportParameters(KatalogCSVImport leserImport) {
        // override, add standard import parameters if necessary
    }

    /**
     * The default path is applied only after the stored parameters have been loaded.
     */
    protected void loadValues() {
        super.loadValues();
        setFilePath();
    }

    protected void setFilePath() {
        setFilePath(Global.getEigeneDateien());
    }

    protected abstract void setFilePath(String path);

    protected void afterImport(KatalogCSVImport leserImport) {
        // optional overwrite
    }

    /**
     * Removes the reader tab first, then closes each main frame in turn; the first frame that
     * refuses to close makes this return false, and the frames after it are not tried.
     */
    protected boolean closeFrames() {
        Main.getMainMenu().removeTab(LeserInlay.class);

        if (!MustFrame.closeMainInstance(FrLeserSl.class))
            return false;
        if (!MustFrame.closeMainInstance(FrAuslGru.class))
            return false;
        if (!MustFrame.closeMainInstance(FrKurseSl.class))
            return false;
        if (!MustFrame.closeMainInstance(FrGruppenausleihe.class))
            return false;
        if (!MustFrame.closeMainInstance(FrGruppenverlaengerung.class))
            return false;

        return true;
    }
}
