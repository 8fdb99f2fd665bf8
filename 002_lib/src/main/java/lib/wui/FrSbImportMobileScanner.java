/*
 * Lets the user pick a CSV file of mobile-scanner data, checks it, and runs the import and its
 * report on a background interruptible thread. The constructor builds the file chooser and presets
 * its path under the user data directory. isInputAccepted checks the file and then closes a fixed
 * set of loan frames. act connects the shared MobileScannerImport to the thread for alive
 * confirmation and status output, imports the file, reports on the result and, unless cancelled,
 * renames the file with a time suffix.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.util.GenericFileFilter;
import de.lorvatra.wuic.FileSpecification;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustFrame;

import java.awt.Frame;
import java.sql.Connection;

import lib.common.Global;
import lib.common.MobileScannerImport;
import lib.report.MobileScannerReport;

public final class FrSbImportMobileScanner extends ScannerImportDialog {
    /**
     * Created once in the constructor and used both by isInputAccepted, through checkFile, and by
     * the worker thread started in act.
     */
    private MobileScannerImport scannerImport;
    /**
     * Assigned only in isInputAccepted and read by act's worker for the rename, so act relies on a
     * validation pass having run first.
     */
    private java.io.File importFile;

    public FrSbImportMobileScanner(Frame ownerFrame) {
        super(ownerFrame);

        setTitle(getAppResStr("Mobilscannerdaten_importieren"));
        newPanel();
        inputFile = new FileSpecification(ownerFrame);
        // inputFile and fileExt come from ScannerImportDialog; the filter limits the chooser to
        // that extension.
        inputFile.setFilter(new GenericFileFilter(fileExt));
        inputFile.addTo(currentAttributeList, getAppResStr("Import-Datei"));
        currentAttributeList.appendInfoLine(" ");
        scannerImport = new MobileScannerImport(GlobalInWui.getInstance());
        // The preset path becomes <user data dir>/Ausleihen/Leihverkehr.csv.
        setFilePath(Global.getPerpustakaanUserDataDir() + java.io.File.separator
                + "Ausleihen");
        creationEnding();
    }

    private void setFilePath(String dir) {
        inputFile.setFilePath(
                dir + java.io.File.separator + "Leihverkehr.csv");
    }

    @Override
    protected boolean isInputAccepted() {
        if (inputFile.getFileName().length() == 0) {
            inputFile.requestFocusInWindow();
            setMessageToKeep(getAppResStr("Datei_muss_angegeben_werden"));
            return false;
        }
        // Kept in the field so the worker can rename this exact file after a successful run.
        importFile = new java.io.File(inputFile.getFileName());
        if (!importFile.exists()) {
            inputFile.selectAll();
            inputFile.requestFocusInWindow();
            setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
            return false;
        }
        // A null result means the content passed; any other string is shown as the reason for
        // rejection.
        String checkMessage = scannerImport.checkFile(inputFile.getFileName());
        if (checkMessage != null) {
            inputFile.requestFocusInWindow();
            setMessageToKeep(checkMessage);
            return false;
        }

        // Frames are closed only after every file check has passed, so a rejected file leaves them
        // open.
        if (!closeFrames())
            return false;

        return true;
    }

    /**
     * Stops at the first frame whose closeMainInstance returns false; frames earlier in the list
     * stay closed.
     */
    protected boolean closeFrames() {
        if (!MustFrame.closeMainInstance(lib.wui.FrAuslSl.class))
            return false;
        if (!MustFrame.closeMainInstance(lib.wui.FrAccountSl.class))
            return false;
        if (!MustFrame.closeMainInstance(lib.wui.FrRunaSl.class))
            return false;
        if (!MustFrame.closeMainInstance(lib.wui.FrRunaSlIndiv.class))
            return false;
        if (!MustFrame.closeMainInstance(lib.wui.FrGruppenausleihe.class))
            return false;
        if (!MustFrame.closeMainInstance(lib.wui.FrGruppenverlaengerung.class))
            return false;
        return true;
    }

    protected void act() {
        thread = new GenericInterruptibleThread(GlobalInWui.getInstance(),
                getAppResStr("Mobilscannerdaten_importieren"));
        scannerImport.setAliveConfirmer(thread);
        scannerImport.setStatusInfoPresenter(thread.getThreadControllerFrame());

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, so the dialog does not block during the import.
                MobileScannerImport.Result result = scannerImport.importFromTextFile(inputFile.getFileName());
                // On cancel, both the report and the rename are skipped and the file keeps its
                // name.
                if (!thread.getThreadControllerFrame().isToCancel()) {
                    try {
                        MobileScannerReport report = new MobileScannerReport(GlobalInWui.getInstance(), result);
                        report.setThreadController(thread.getThreadControllerFrame());
                        // Each call hands out the id manager and main connection from GlobalStd at
                        // that moment.
                        DataObjectConstructionDetails docd = new DataObjectConstructionDetails() {
                            @Override

                            public IdManager getIdManager() {
                                return GlobalStd.getInstanceStd().getIdManager();
                            }

                            @Override

                            public Connection getConnection() {
                                return GlobalStd.getInstanceStd().getMainConnection();
                            }
                        };
                        report.runCore(docd);

                        // A cancel during the report still leaves the file under its original
                        // name.
                        if (!thread.getThreadControllerFrame().isToCancel()) {
                            java.text.DateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd_hh-mm-ss");
                            // Appends a dot and the current time in the pattern
                            // yyyy-MM-dd_hh-mm-ss, so the file no longer matches the preset
                            // Leihverkehr.csv.
                            importFile.renameTo(new java.io.File(importFile.getPath() + "." + dateFormat.format(new java.sql.Date(System.currentTimeMillis()))));
                        }
                    } catch (java.io.IOException e) {
                        // A report IOException is only logged, and the file is then not renamed.
                        Logger.getInstance().error(getClass(), e);
                    }
                }
            }
        };
        thread.start(runnable);
    }

    public String getInputFile() {
        return inputFile.getFileName();
    }
}
