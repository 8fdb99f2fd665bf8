/*
 * Prints one reminder letter per page. Each page index picks a ReminderData from slowBuffer, loads
 * the matching reader record and draws, in order: the optional group label, the address, the date,
 * the title, the salutation, the opening text, a table of media with optional columns and a price
 * sum, and the closing text. beforePrinting must fill slowBuffer before any page is requested. The
 * fonts and the widened title column are fixed on the first page and reused for all later pages.
 */
package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.StandardDecimalFormat;
import de.lorvatra.print.SimplePrinting;
import de.lorvatra.util.DateString;
import de.lorvatra.util.Miscellaneous;
import de.lorvatra.util.StringFunctions;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import lib.data.DoAuslGru;
import lib.data.DoLeser;
import lib.data.DoLeserGru;
import lib.data.LetterData;
import lib.data.ReminderBuffer;
import lib.data.ReminderData;

/**
 * Layout state such as curY, the fonts and widthTitle lives in fields, so each page relies on what
 * the first page set up.
 */
public class SlowLetter extends SimplePrinting {

    private Connection connection;
    /**
     * Days added to today for the printed date; also passed to the buffer load.
     */
    private int previewDays;
    private boolean printSignature, printLabel, printDate, printPrice;
    private DoLeser doLeser;
    private DoAuslGru doAuslGru;
    private DoLeserGru doLeserGru;
    /**
     * Holds one ReminderData per page index; stays null until beforePrinting loads it, unless the
     * caller supplied one.
     */
    private ReminderBuffer slowBuffer;

    /**
     * Standalone run: reads connection parameters, connects, prints with the default options, then
     * exits with status 0 whatever the print outcome.
     */
    public static void main(String[] args) {
        ParamLoc.create(null);
        Global.getInstance().connectionSpecification = ParamLoc.getConnectionSpecification();
        Global.getInstance().createOrCheckConnections();

        new SlowLetter(Global.getInstance().getConnection()).print();

        System.exit(0);
    }

    /**
     * Widths and positions are in page units; tableYLimit is recomputed on every page, and
     * widthTitle grows once by the free table width.
     */
    private int widthItemType = 20, widthTitle = 232, widthSignature = 67, widthLabel = 67, widthDueDate = 45, widthPrice = 35, offsetYAddress = 170, tableYLimit = 800;
    private int columnSpace = 3;
    private int priceEndPoint;
    /**
     * Default letter texts are read when the object is built; a reader group can replace them for
     * a single page.
     */
    private String dateString, beginText = Parameter.getInstance().getDueText1(), closingText = Parameter.getInstance().getDueText2();
    private Font tableHeaderFont, tableBodyFont;
    /**
     * Passed unchanged to the address, salutation and guardian checks; no code here changes it.
     */
    private boolean writeToGuardianIfAvailable = true;

    /**
     * Defaults: no preview offset, buffer loaded later, signature, label and date columns on,
     * price column off.
     */
    public SlowLetter(Connection connection) {
        this(connection, 0, null, true, true, true, false);
        setPrinterDialog(3);
    }

    /**
     * The reader loader is created here, while the two group loaders are only created when a
     * reader first has a group.
     */
    public SlowLetter(Connection connection, int previewDays, ReminderBuffer slowBuffer, boolean printSignature, boolean printLabel, boolean printDate, boolean printPrice) {
        this.connection = connection;
        this.previewDays = previewDays;
        this.slowBuffer = slowBuffer;
        this.printSignature = printSignature;
        this.printLabel = printLabel;
        this.printDate = printDate;
        this.printPrice = printPrice;

        doLeser = new DoLeser(connection);

        // set the dateString
        Calendar calendar = Calendar.getInstance();
        // For example, previewDays 7 prints the date one week ahead, and a negative value moves it
        // back.
        calendar.add(Calendar.DAY_OF_YEAR, previewDays);
        dateString = new DateString(new Date(calendar.getTimeInMillis())).getEditableDateStringShort();
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Loads only when no buffer was passed in, so a caller's preloaded buffer is used as it is.
     */
    protected void beforePrinting() {
        if (slowBuffer == null) {
            slowBuffer = new ReminderBuffer();
            slowBuffer.load(getConnection(), previewDays);
        }
        super.beforePrinting();
    }

    /**
     * Page pi is one complete letter for the pi-th reminder; returning NO_SUCH_PAGE once the
     * buffer has no entry ends the job.
     */
    public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {

        Logger.getInstance().debug(getClass(), "printing slow letter page " + (pi + 1) + (" if exists"));

        // The table stops at 85% of the imageable bottom; for example, imageable Y 36 and height
        // 770 give (int)(0.85*806) = 685.
        tableYLimit = (int) (.85 * (pf.getImageableY() + pf.getImageableHeight()));

        ReminderData reminderData = (ReminderData) slowBuffer.getApplicableReader(pi);
        if (reminderData == null) {
            return NO_SUCH_PAGE;
        }

        // A null tableBodyFont marks the first page, so widthTitle is widened only once rather
        // than on every page.
        if (tableBodyFont == null) {
            originalFont = g.getFont();
            tableHeaderFont = new Font(g.getFont().getFontName(), Font.BOLD, 10);
            tableBodyFont = new Font(g.getFont().getFontName(), Font.PLAIN, 10);
            widthTitle += getFreeTableWidth(pf);
        }

        // This reader record drives the group lookups, the address, the salutation and the title.
        doLeser.load(reminderData.leserNi);

        // The group label is drawn right-aligned at the top edge, and only when the group id is
        // above 0.
        if (doLeser.getInt("AuslGruNi") > 0) {
            if (doAuslGru == null) {
                doAuslGru = new DoAuslGru(connection);
            }
            doAuslGru.load(doLeser.getInt("AuslGruNi"));
            String patronGroup = getPpkTranslation("Ausleihgruppe") + " " + doAuslGru.getText("AuslGruBz");
            g.drawString(patronGroup, getRightAllignStartPoint(g, patronGroup, (int) (pf.getImageableX() + pf.getImageableWidth())), (int) pf.getImageableY() + g.getFontMetrics().getHeight());
        }
  
        // Local copies keep a group override to this page, so the defaults remain for the
        // following letters.
        String beginText = this.beginText;
        String closingText = this.closingText;
        if (doLeser.getInt("LeserGruNi") > 0) {
            if (doLeserGru == null) {
                doLeserGru = new DoLeserGru(connection);
            }
            doLeserGru.load(doLeser.getInt("LeserGruNi"));
            String txBeg = doLeserGru.getText("MahnTxBeg");
            // An empty group text keeps the default.
            if (txBeg.length() > 0) {
                beginText = txBeg;
            }
            String txEnd = doLeserGru.getText("MahnTxEnd");
            if (txEnd.length() > 0) {
                closingText = txEnd;
            }
        }

        String[] addresslines = doLeser.getAdresslines(writeToGuardianIfAvailable);
        // The address starts at the fixed offsetYAddress, whatever the imageable area; with no
        // address lines, curY keeps its previous value.
        for (int i = 0; i < addresslines.length; i++) {
            curY = offsetYAddress + i * lineFeed;
            g.drawString(addresslines[i], getLeftPrintStart(), (int) curY);
        }

        // The date is right-aligned five line feeds below the last address line.
        curY += 5 * lineFeed;
        g.drawString(dateString, getRightAllignStartPoint(g, dateString, (int) (pf.getImageableX() + pf.getImageableWidth())), (int) curY);

        curY += lineFeed;
        String title = getPpkTranslation("Erinnerung");
        // When the letter goes to a guardian, the title adds the reader's first name.
        if (doLeser.isToWriteToGuardian(writeToGuardianIfAvailable)) {
            title += " " + R.getString("fuer") + " " + doLeser.getText("Vorname");
        }
        setOnBold(g);
        g.drawString(title, getLeftPrintStart(), (int) curY);
        resetFont(g);

        curY += 2 * lineFeed;
        g.drawString(doLeser.getSalutation(writeToGuardianIfAvailable), getLeftPrintStart(), (int) curY);

        // Each line of the opening text is wrapped to the width from the left print start to the
        // right imageable edge.
        String[] linesBegin = StringFunctions.getStringLines(beginText);
        curY += 1 * lineFeed;
        for (int i = 0; i < linesBegin.length; i++) {
            for (String toPrint : wrap(linesBegin[i], g, (int) pf.getImageableWidth() - getLeftPrintStart() + (int) pf.getImageableX())) {
                curY += lineFeed;
                g.drawString(toPrint, getLeftPrintStart(), (int) curY);
            }
        }
        setOnBold(g);
        curY += 2 * lineFeed;

        // This explicit header font replaces the bold set just before.
        g.setFont(tableHeaderFont);

        // Header, body rows and getFreeTableWidth advance by the same widths, so a column change
        // has to be made in all three places.
        int currentX = getLeftPrintStart();
        g.drawString(getPpkTranslation("MA"), currentX, (int) curY);

        currentX += widthItemType;
        g.drawString(getPpkTranslation("Titel"), currentX, (int) curY);
        currentX += columnSpace + widthTitle;

        if (printSignature) {
            g.drawString(getPpkTranslation("Signatur"), currentX, (int) curY);
            currentX += columnSpace + widthSignature;
        }
        if (printLabel) {
            g.drawString(getPpkTranslation("Etikett"), currentX, (int) curY);
            currentX += columnSpace + widthLabel;
        }
        if (printDate) {
            g.drawString(getPpkTranslation("Faellig"), currentX, (int) curY);
            currentX += columnSpace + widthDueDate;
        }
        if (printPrice) {
            // priceEndPoint is the right edge of the price column; both the header and the sum are
            // right-aligned to it.
            priceEndPoint = currentX + columnSpace + widthPrice;
            String headerString = getPpkTranslation("Preis");
            g.drawString(headerString, getRightAllignStartPoint(g, headerString, priceEndPoint), (int) curY);
            currentX += columnSpace + widthPrice;
        }

        g.setFont(tableBodyFont);

        double priceSum = 0;

        Iterator iterator = reminderData.mediaVector.iterator();
        while (iterator.hasNext()) {
            // The limit is checked before the line feed, so the last row drawn can lie up to one
            // lineFeed below tableYLimit.
            if (curY > tableYLimit) {
                break;
            }

            LetterData.Media media = (LetterData.Media) iterator.next();
            curY += lineFeed;

            currentX = getLeftPrintStart();
            g.drawString(media.itemType, currentX, (int) curY);

            currentX += widthItemType;
            // With Graphics2D, text is cut to a pixel width; otherwise it is cut to fixed
            // character counts of 50 and 12.
            if (g instanceof Graphics2D) {
                g.drawString(limit(media.rakzei, (Graphics2D) g, widthTitle), currentX, (int) curY);
                currentX += columnSpace + widthTitle;

                if (printSignature) {
                    g.drawString(limit(media.signature, (Graphics2D) g, widthSignature), currentX, (int) curY);
                    currentX += columnSpace + widthSignature;
                }
                if (printLabel) {
                    g.drawString(limit(media.label, (Graphics2D) g, widthLabel), currentX, (int) curY);
                    currentX += columnSpace + widthLabel;
                }

            } else {
                g.drawString(limit(media.rakzei, 50), currentX, (int) curY);
                currentX += columnSpace + widthTitle;

                if (printSignature) {
                    g.drawString(limit(media.signature, 12), currentX, (int) curY);
                    currentX += columnSpace + widthSignature;
                }
                if (printLabel) {
                    g.drawString(limit(media.label, 12), currentX, (int) curY);
                    currentX += columnSpace + widthLabel;
                }
            }

            if (printDate) {
                g.drawString(new DateString(media.dueDate).getEditableDateStringShort(), currentX, (int) curY);
                currentX += columnSpace + widthDueDate;
            }
            if (printPrice) {
                // Only drawn rows add to priceSum, so after a break the sum covers the shown rows
                // while the count gives the full vector size.
                priceSum += media.price;
                String format = StandardDecimalFormat.getInstance().format(media.price);
                // The price is right-aligned within the block of columnSpace plus widthPrice that
                // starts at currentX, which ends at priceEndPoint.
                g.drawString(format, currentX + getRightAllignOffset(g, format , columnSpace + widthPrice), (int) curY);
                 currentX += columnSpace + widthPrice;
            }
        }

        // The test looks at curY and not at the remaining items, so it also fires when the final
        // row itself ends below the limit.
        if (curY > tableYLimit) {
            curY += lineFeed;
            String post = getPpkTranslation("..._und_weitere_Medien_(insgesamt_") + reminderData.mediaVector.size() + ")";
            if (printPrice) {
                post += " - " + getPpkTranslation("Summe") + ": " + StandardDecimalFormat.getInstance().format(priceSum);
            }
            g.drawString(post, getLeftPrintStart(), (int) curY);
        } else if (printPrice) {
            curY += lineFeed;
            String sum = getPpkTranslation("Summe") + ": ";
            String sumVal = StandardDecimalFormat.getInstance().format(priceSum);
            // The value ends at priceEndPoint, and its label ends exactly where the value starts.
            int widthVal = getRightAllignStartPoint(g, sumVal, priceEndPoint);
            g.drawString(sum, getRightAllignStartPoint(g, sum, widthVal),(int) curY);
            g.drawString(sumVal, widthVal, (int) curY);
        }

        resetFont(g);

        // The closing text starts two lines below the table, wraps like the opening text and is
        // not checked against the page bottom.
        String[] linesEnd = StringFunctions.getStringLines(closingText);
        curY += 2 * lineFeed;
        for (int i = 0; i < linesEnd.length; i++) {
            for (String toPrint : wrap(linesEnd[i], g, (int) pf.getImageableWidth() - getLeftPrintStart() + (int) pf.getImageableX())) {
                curY += lineFeed;
                g.drawString(toPrint, getLeftPrintStart(), (int) curY);
           }
        }

        return PAGE_EXISTS;
    }

    /**
     * Returns the space between the last enabled column and the right imageable edge; with a left
     * start of 72 and the default flags, columns end at 515, so a right edge of 540 adds 25, while
     * a negative result narrows the title.
     */
    private int getFreeTableWidth(PageFormat pf) {
        int currentX = getLeftPrintStart() + widthItemType + columnSpace + widthTitle;
        if (printSignature) {
            currentX += columnSpace + widthSignature;
        }
        if (printLabel) {
            currentX += columnSpace + widthLabel;
        }
        if (printDate) {
            currentX += columnSpace + widthDueDate;
        }
        if (printPrice) {
            currentX += columnSpace + widthPrice;
        }
        return (int) (pf.getImageableX() + pf.getImageableWidth()) - currentX;
    }

    /**
     * Looks up the resource text via R, then passes it through Miscellaneous.getReplacement.
     */
    private String getPpkTranslation(String string) {
          return Miscellaneous.getReplacement(R.getString(string));
    
    }
}
