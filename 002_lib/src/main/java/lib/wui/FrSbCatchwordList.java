/*
 * Builds an HTML list of catchwords and opens it in the browser, optionally refreshing the
 * catchword data first. The constructor preselects the refresh check box when the catchword table
 * returns no row. act either runs a CatchwordRefresh through DesktopProcessRunner and calls output
 * only after it succeeds, or calls output directly. output runs a CatchwordReport thread under a
 * batch controller frame. Its done listener opens the written file or presents the failure.
 */
package lib.wui;

import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.util.Browser;
import de.lorvatra.wuic.BatchThreadControllerFrame;
import de.lorvatra.wuic.DesktopProcessRunner;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.ParameterDialog;

import java.awt.Frame;
import java.io.File;

import javax.swing.JLabel;

import lib.common.CatchwordRefresh;
import lib.common.CatchwordReport;
import lib.common.Global;
import lib.data.DoSchlagwort;

public final class FrSbCatchwordList extends ParameterDialog {
    private String reportFilepath = Global.getPerpustakaanUserDataDir() + File.separatorChar + "Schlagworte.html";
    private MustCheckBox updateCatchwords;

    public FrSbCatchwordList(Frame ownerFrame) {
        super(ownerFrame);
        setImageIcon("hypertext16.png");
        setTitle(getAppResStr("Schlagwort-Liste_erstellen"));
        newPanel();
        currentAttributeList.appendInNewRow(new JLabel(getAppResStr("Erstellt_die_Liste_als_HTML-Datei")));
        updateCatchwords = createCheckBox(getAppResStr("Aktualisieren"), getAppResStr("Schlagwort_und_Treffer_neu_analysieren"));
        DoSchlagwort doSchlagwort = new DoSchlagwort();
        // Selecting all rows and testing for a first row is an emptiness check: with no stored
        // catchwords, refresh is switched on by default.
        doSchlagwort.select("*");
        if (!doSchlagwort.nextRow()) {
            updateCatchwords.setSelected(true);
        }
        // The query is closed whether or not a row was found.
        doSchlagwort.closeQuery();
        creationEnding();
    }

    protected boolean isInputAccepted() {
        // The dialog has no field to validate, so input is always accepted.
        return true;
    }

    protected void act() {
        if (updateCatchwords.isSelected()) {
            final CatchwordRefresh process = new CatchwordRefresh(GlobalInWui.getInstance());
            new DesktopProcessRunner(process, new ThreadDoneListener() {
                public void threadDone(ThreadDoneEvent e) {
                    if (e.wasSuccessful()) {
                        // The report is generated only after a successful refresh; the message
                        // shows the count of changes the refresh made.
                        setMessageToKeep(process.getAmount() + " " + getTranslation("TEXT_CHANGES"));
                        output();
                    } else if (e.getEventMessage() != null) {
                        presentFailure(e.getException());
                    }
                }
            });
        } else {
            output();
        }
    }

    private void output() {
        CatchwordReport reportThread = new CatchwordReport(reportFilepath, GlobalInWui.getInstance());
        BatchThreadControllerFrame controller = new BatchThreadControllerFrame();
        controller.setTitle(getAppResStr("Schlagwort-Liste_erstellen"));
        reportThread.setThreadController(controller);
        reportThread.addThreadDoneListener(new ThreadDoneListener() {
            public void threadDone(ThreadDoneEvent e) {
                // Final state 0 opens the written file and state 9 presents the exception; any
                // other state does nothing.
                switch (e.getFinalState()) {
                    case 0: {
                        Browser.visitURL("file://" + reportFilepath);
                        break;
                    }
                    case 9:
                        presentFailure(e.getException());
                        break;
                    default:
                        break;
                }
            }
        });
        reportThread.start();
    }

}
