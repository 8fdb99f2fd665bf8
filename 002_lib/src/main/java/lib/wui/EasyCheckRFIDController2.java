/*
 * Polls an RFID reader through an external command-line program and turns its output into
 * RFIDPackage objects for the base controller. runCore first probes the reader until the program
 * exits with success. It then keeps reading the items on the antenna, clears the recognized items
 * when nothing is present, and hands each non-empty package to a priority listener or to
 * handlePackage. Each hardware action starts a new process through call, callReturnResult or
 * getOpenResult and waits for it to exit, so every read or write blocks the calling thread. The
 * openResult field shared with isOpen holds the last probe result.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.EasyCheckCommons;
import de.lorvatra.middle.RFIDPackage;
import de.lorvatra.wuic.StandardDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import lib.common.Global;
import lib.common.R;

public class EasyCheckRFIDController2 extends RFIDController {

    /**
     * Compared case-insensitively against the isUserCard property, so "true" or "TRUE" also mark a
     * user card.
     */
    public static final String TRUE_VALUE = "True";
    /**
     * Resolved once when the class loads, from the working directory; the backslash in the middle
     * segment makes the path Windows-style, for example workingDir\bin\EasyCheck\RFIDcmdLine.exe.
     */
    public static final File exeFile = new File(new File(new File(Global.getWorkingDir()), "bin\\EasyCheck"), "RFIDcmdLine.exe");
    
    /**
     * Lets callers check for the program before creating a controller; gotAPI performs the same
     * existence test on an instance.
     */
    public static boolean isAvailable() {
        return exeFile.exists();
    }

    @Override
    public boolean gotAPI() {
        return EasyCheckRFIDController2.exeFile.exists();
    }
    
    @Override
    public void runCore(DataObjectConstructionDetails initMap) throws Exception {
        Logger.getInstance().debug(this.getClass(), "starting RFID listening via " + exeFile.getPath());
        // The outer loop lets the controller go back to probing after the reading loop ends, and
        // stop only once isToRun turns false.
        while (isToRun()) {
            // Probes once per second until the program reports success, which is 0 or -1004 mapped
            // to 0 by getOpenResult.
            while (isToRun() && (openResult = getOpenResult()) != 0) {
                    idle(1000);
                }
            while (isToRun() && openResult == 0) {
                    RFIDPackage rfidPackage = null;
                    // With reading disabled, rfidPackage stays null and the continue below skips
                    // the rest. Otherwise a package is fetched, and an empty one or return code
                    // -1004 clears the recognized items and pauses 50 ms before the next poll.
                    if ((isToRun() && 
                         (!isToReadRFID() || 
                         (rfidPackage = getPackage()).medien.size() == 0)) || 
                        rfidPackage.returnCode == -1004) {
                        recognizedItems.clear();
                        idle(50);
                        }
                    if (rfidPackage == null) {
                        continue;
                    }

                    // Return code -1001 only logs and marks the controller not alive; the loop
                    // keeps polling.
                    if (rfidPackage.returnCode == -1001) {
                        Logger.getInstance().debug(this.getClass(), "RFID return code is -1001, maybe hardware has been switched off");
                        logWarn(R.getString("RFID-Hardware_nicht_bereit"));
                        alive = false;
                    }

                    if (isToRun() && rfidPackage.medien.size() > 0 && isToReadRFID()) {
                    // A registered priority listener receives every non-empty package in place of
                    // handlePackage.
                    if (priorityUserIdListener != null) {
                        RFIDController.RFIDEvent event = new RFIDController.RFIDEvent(rfidPackage);
                        priorityUserIdListener.rfidEventOccurred(event);
                    } 
                    else {
                            // The package is read once more after 50 ms when some item is
                            // incomplete, or when it holds no user card, the active list is not a
                            // RuecknahmeListInlay and not every item is lent. The second read is
                            // handled whatever it contains, and the result of isAllComplete on it
                            // is ignored.
                            if (!isAllComplete(rfidPackage) || 
                                ((rfidPackage.nbrOfUserCards == 0) &&
                                 !(activeListInlay instanceof RuecknahmeListInlay) &&
                                 !isAllLend(rfidPackage))) {
                                idle(50);
                                rfidPackage = getPackage();
                                isAllComplete(rfidPackage);
                            }
                            handlePackage(rfidPackage);
                        }
            }
        }
        }

        Logger.getInstance().debug(this.getClass(), "terminating RFID listening");
    }

    @Override
    public boolean isOpen() {
        // 0 means the most recent probe by getOpenResult succeeded.
        return 0 == openResult;
    }

    private int getOpenResult() {
        // -1234 is returned when starting or waiting for the process throws, so runCore keeps
        // probing instead of treating the reader as open.
        int code = -1234;

        try {
            String command = exeFile.getPath() + " -t getitems";
            Process p = Runtime.getRuntime().exec(command);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Only the first output line is read, for logging; the exit value alone decides the
            // result.
            String s = in.readLine();
            Logger.getInstance().debug(this.getClass(), s);
            in.close();
            p.waitFor();
            code = p.exitValue();
            // -1004 is accepted as an open reader, the same code runCore treats as nothing on the
            // antenna.
            if (code == -1004) {
                code = 0;
            }
        } catch (IOException ex) {
            Logger.getInstance().error(this.getClass(), ex);
        } catch (InterruptedException ex) {
            Logger.getInstance().error(this.getClass(), ex);
        }
        return code;
    }

    /**
     * Parses the first output line of "-t getitems"; for example
     * items:[{isUserCard:True,ItemID:7},{isUserCard:False,partNumber:1,itemID:A1}] yields one user
     * card with userId 7 and one medium with part number 1 and item A1.
     */
    private RFIDPackage getPackage() {
        EasyCheckCommons.ExeResult exeResult = call("-t getitems");
        RFIDPackage rfidPackage = new RFIDPackage();
        
        int posItems = exeResult.getLine().indexOf("items:[");
        // Searching from posItems + 4 finds the closing bracket after the list start; the
        // substring then begins right after the 7 characters of "items:[".
        int posEndItems = exeResult.getLine().indexOf("]", posItems + 4);
        String strItems = exeResult.getLine().substring(posItems + 7, posEndItems);

        int startPos = 0;
        int startBracketPos;
        int endBracketPos;
        // Each brace pair is one item, and the first "}" after a "{" ends it, so items cannot
        // contain nested braces.
        while ((startBracketPos = strItems.indexOf("{", startPos)) != -1) {
            endBracketPos = strItems.indexOf("}", startBracketPos + 1);
            HashMap<String, String> properties = getProperties(strItems.substring(startBracketPos + 1, endBracketPos));
            // A user card only raises the counter and sets userId, so with several cards userId
            // holds the last one.
            if (TRUE_VALUE.equalsIgnoreCase(properties.get("isUserCard"))) {
                rfidPackage.nbrOfUserCards++;
                rfidPackage.userId = properties.get("ItemID");
            } 
            else {
                // Items that are not cards must carry a numeric partNumber, otherwise
                // Integer.valueOf throws.
                RFIDPackage.Media medium = rfidPackage.new Media(Integer.valueOf(properties.get("partNumber")).intValue(), properties.get("itemID"));
                rfidPackage.medien.add(medium);
        }
            startPos = endBracketPos + 1;
        }
        return rfidPackage;
    }

    /**
     * Splits "key:value,key:value" at commas and at the first colon of each token; every token
     * needs a colon, values may hold more colons but no commas, and a repeated key keeps its last
     * value.
     */
    private HashMap<String, String> getProperties(String propString) {
        HashMap<String, String> properties = new HashMap<String, String>();
        StringTokenizer tokenizer = new StringTokenizer(propString, ",");

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            int pos = token.indexOf(":");
            properties.put(token.substring(0, pos), token.substring(pos + 1, token.length()));
        }

        return properties;
    }

    @Override
    public boolean writeItemId(String itemID, String historyFrom100) {
        Logger.getInstance().debug(this.getClass(), "writing RFID label " + itemID);
        int code;
        String add;
        // Repeats the write while it fails and the user confirms the dialog asking for exactly one
        // medium on the antenna; declining ends with false.
        do {
            code = callReturnResult("-t write -i " + itemID);
            if (code < 0) {
                logWarn("writeItemId returned " + code + " for ID " + itemID + EasyCheckCommons.getExplanationAdd(code));
            }
            add = EasyCheckCommons.getExplanationAdd(Integer.valueOf(code));
        }
        while (code < 0 && StandardDialog.generalConfirme(
                null,
                R.getString("Ein_Transponder_erforderlich"),
                new String[]{R.getString("Bitte_legen_Sie_genau_ein_Medium"),
                             R.getString("auf_die_Antenne.") + " (" + itemID + ")", "",
                             "writeItemId " + R.getString("RFID-Aktion_fehlgeschlagen_mit_Code") + ": " + code + EasyCheckCommons.getExplanationAdd(code),
                             add != null ? "(" + add + ")" : ""}));
        // Any exit code of 0 or above counts as a successful write.
        if (code >= 0) {
            log(R.getString("Transponder_beschrieben_mit_Nummer") + " " + itemID);
            return true;
        }
        return false;
    }

    @Override
    protected void checkinMedia(Vector<String> itemIds) {
        String itemID;

        // Each item gets its own process; a failure is only logged and the remaining items are
        // still checked in.
        for (Iterator<String> it = itemIds.iterator(); it.hasNext();) {
            itemID = it.next();
            Logger.getInstance().debug(this.getClass(), "checkin RFID label " + itemID);
            int code = callReturnResult("-t checkin -i " + itemID);
            if (code < 0) {
                logWarn("Error while" + " checkin: " + code + EasyCheckCommons.getExplanationAdd(code));
            }
        }
    }

    @Override
    protected void checkoutMedia(Vector<String> itemIds) {
        String itemID;

        // As in checkinMedia, failures are logged per item without stopping the loop.
        for (Iterator<String> it = itemIds.iterator(); it.hasNext();) {
            itemID = it.next();
            Logger.getInstance().debug(this.getClass(), "checkout RFID label " + itemID);
            int code = callReturnResult("-t checkout -i " + itemID);
            if (code < 0) {
                logWarn("Error while" + " checkout: " + code + EasyCheckCommons.getExplanationAdd(code));
            }
        }
    }

    /**
     * Unlike callReturnResult, an exception leaves the code at 0 and the line null, and -1004 is
     * not logged as a nonzero exit.
     */
    private EasyCheckCommons.ExeResult call(String argument) {
        String returnString = null;
        int code = 0;
        try {
            String command = exeFile.getPath() + " " + argument;
            Process p = Runtime.getRuntime().exec(command);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            returnString = in.readLine();
            in.close();
            p.waitFor();
            code = p.exitValue();
            if (code != 0 && code != -1004) {
                Logger.getInstance().debug(this.getClass(), "exit value = " + code);
            }
        } catch (IOException ex) {
            Logger.getInstance().error(this.getClass(), ex);
        } catch (InterruptedException ex) {
            Logger.getInstance().error(this.getClass(), ex);
        }
        return new EasyCheckCommons.ExeResult(returnString, code);
    }

    /**
     * Starting at -1234 makes an exception read as a negative failure code to writeItemId,
     * checkinMedia and checkoutMedia.
     */
    private int callReturnResult(String argument) {
        int code = -1234;
        try {
            String command = exeFile.getPath() + " " + argument;
            Process p = Runtime.getRuntime().exec(command);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String s = in.readLine();
            Logger.getInstance().debug(this.getClass(), s);
            in.close();
            p.waitFor();
            code = p.exitValue();
            if (code != 0) {
                Logger.getInstance().debug(this.getClass(), "exit value = " + code);
            }
        } catch (IOException ex) {
            Logger.getInstance().error(this.getClass(), ex);
        } catch (InterruptedException ex) {
            Logger.getInstance().error(this.getClass(), ex);
        }
        return code;
    }

}
