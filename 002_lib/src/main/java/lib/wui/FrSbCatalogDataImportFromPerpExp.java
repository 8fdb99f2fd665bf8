/*
 * Lets the user pick a CSV file, defaulting to the configured media export output file name, and
 * imports catalog data from it on a background interruptible thread. The constructor builds one
 * panel with a topic line, a blank line and a file picker limited to .csv. isInputAccepted rejects
 * an empty name or a missing file before deferring to the superclass. act then runs the import off
 * the dialog thread and sends either the imported title count or the exception message to the
 * owner frame, if that frame is a MessageReceiver.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.io.MustFile;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.util.GenericFileFilter;
import de.lorvatra.wuic.FileSpecification;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.ImportStartDialog;

import java.awt.Frame;

import javax.swing.ButtonGroup;

import lib.common.CatalogImport;
import lib.common.Parameter;

public final class FrSbCatalogDataImportFromPerpExp extends ImportStartDialog {
    private ButtonGroup bgExistent = new ButtonGroup();

    public FrSbCatalogDataImportFromPerpExp(Frame ownerFrame) {
        super(ownerFrame, Parameter.getInstance());

        setTitle(getAppResStr("CSV-Katalogdatenimport"));

        newPanel();

        currentAttributeList.appendTopic(getAppResStr("Importiert_CSV-Dateien_mit_Spaltenueberschriften_wie_vom_Export_der_Recherche"));
        currentAttributeList.appendInfoLine(" ");

        fileSpec = new FileSpecification(ownerFrame, Parameter.getInstance().getValue(Parameter.MEDIEN_EXPORT_OUTPUT_FILE_NAME));
        fileSpec.setFilter(new GenericFileFilter(new String[]{".csv"}));
        fileSpec.addTo(currentAttributeList, getAppResStr("Import-Datei"));

        creationEnding();
    }

    protected boolean isInputAccepted() {
        if (fileSpec.getFileName().length() == 0) {
            setMessageToKeep(getAppResStr("Datei_muss_angegeben_werden"));
            return false;
        }

        // importFile is kept in a field because the background task started in act reads its path
        // from here.
        importFile = new MustFile(fileSpec.getFileName());
        if (!importFile.exists()) {
            // Selecting the whole name and focusing the field lets the user overwrite the bad path
            // directly.
            fileSpec.selectAll();
            fileSpec.requestFocusInWindow();
            setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
            return false;
        }

        return super.isInputAccepted();
    }

    protected void act() {
        saveValues();

        final CatalogImport catalogDataImport = new CatalogImport();
        thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), getAppResStr("CSV-Katalogdatenimport"));
        // The import is wired to the thread and its controller frame before start, so the import
        // can check whether it should continue and can report status while it runs.
        catalogDataImport.setAliveConfirmer(thread);
        catalogDataImport.setStatusInfoPresenter(thread.getThreadControllerFrame());

        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    catalogDataImport.importFromTextFile(importFile.getPath());
                    // taskIsDone is reached only when importFromTextFile returns normally; on an
                    // exception the controller frame is not told the task is done.
                    thread.getThreadControllerFrame().taskIsDone();
                    // For example, 42 imported titles give "42 " followed by the translated
                    // "Titel_importiert." text.
                    informAboutResult(catalogDataImport.getImportAmount() + " " + getAppResStr("Titel_importiert."));
                } catch (Exception e) {
                    // Inside the anonymous Runnable, getClass() returns the anonymous class, not
                    // the dialog class.
                    Logger.getInstance().error(getClass(), e);
                    informAboutResult(e.getMessage());
                }
            }
        };
        thread.start(runnable);

        // super.act() runs right after the thread starts, without waiting for the import to
        // finish.
        super.act();
    }

    protected void informAboutResult(String message) {
        // If the owner frame is not a MessageReceiver, the result message is dropped.
        if (ownerFrame instanceof MessageReceiver) {
            ((MessageReceiver) ownerFrame).receive(message);
        }
    }

}
