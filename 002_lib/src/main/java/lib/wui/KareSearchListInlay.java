/*
 * Provides a catalog search list. Search panels on tabs collect criteria, which are turned into a
 * KataWhereCondition or a full-text CatalogQuery over DoKata, and the results fill a table whose
 * column order is set by getColumnNames, getRowObjects and the width list in
 * initCalledByColumnDataListArea. After the internal fill, endOfListThread can query external
 * MARC21 sources and append their records as extra rows. Those rows carry the identifier
 * (EXTERNAL_PSEUDO_NI, index), and presentButtonAction, copyButtonAction and getSelectedMedart use
 * it to look up the record in currentExternalCatalogData. Static state (parameter flags, extra
 * columns, the catchword dialog) is shared by all instances.
 */
package lib.wui;

import de.lorvatra.cst.ColorUtil;
import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.CellProperties;
import de.lorvatra.middle.MustThread;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.middle.WeightedQuery;
import de.lorvatra.print.DataPropertyPrint;
import de.lorvatra.util.Callback;
import de.lorvatra.util.KeyValuePair;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.SearchItem;
import de.lorvatra.wuic.AbstractDataListFrame;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.BatchThreadControllerFrame;
import de.lorvatra.wuic.CleartextClassification;
import de.lorvatra.wuic.DataPresentationInlay;
import de.lorvatra.wuic.DefaultDateCellRenderer;
import de.lorvatra.wuic.DesktopProcessRunner;
import de.lorvatra.wuic.EQP;
import de.lorvatra.wuic.ExportStartDialogWithColumnChoosing;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MainStd;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.RadioButtonPanel;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import lib.common.Bibliography;
import lib.common.BibliographyStd;
import lib.common.CatalogData;
import lib.common.CatalogQuery;
import lib.common.ExportKatalogData;
import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;
import lib.common.Parameter;
import lib.common.SessionUtil;
import lib.common.XMLMARC21CatalogDataSource;
import lib.data.A;
import lib.data.DoKata;
import lib.data.DoKlarSyst;
import lib.data.DoMedArt;
import lib.data.DoMedien;
import lib.data.DoSprache;
import lib.data.DoSynonyme;
import lib.data.KataWhereCondition;

public final class KareSearchListInlay extends KataSearchListInlayStd {

    /**
     * Background of the availability cell when a physical item is not lendable: a pale red, with
     * RGB floats 1.0, 0.7 and 0.75.
     */
    private Color notAvailable = new Color(1.0f, 0.7f, 0.75f);
    /**
     * Background of the availability cell for rows that come from an external source or are marked
     * for copying: a pale blue.
     */
    private Color foreign = new Color(0.9f, 0.9f, 1.0f);
    /**
     * Read once per class load. It switches the extra class column, the icon in the media-type
     * column, the class search items and the class criterion on or off for every instance.
     */
    private static boolean antolin = Parameter.getInstance().isAntolin();
    /**
     * Static and created lazily on first use of the catchword button, so every instance of this
     * inlay shares one selection dialog. closeInstance closes it for all of them.
     */
    private static CatchwordSelection catchwordSelection;

    /**
     * Extra database column names taken from the ADDITIONAL_COLUMNS parameter. Each name adds one
     * column to the widths, headers, selection fields and row objects, in this order.
     */
    private static String[] additionalColumns = new String[0];
    /**
     * Negative marker stored as the first part of the identifier of every externally found row.
     * The present, copy and media-type methods test this value to tell those rows apart from
     * catalog rows.
     */
    private static int EXTERNAL_PSEUDO_NI = -7;


    static {
        // Splits on space, comma, semicolon, hyphen and pipe. For example, "SpracheNi, Ausleihen"
        // gives two names, and an empty parameter gives an array of length zero. A column name
        // that itself contains a hyphen would be split in two.
        StringTokenizer st = new StringTokenizer(Parameter.getInstance().getValue(Parameter.ADDITIONAL_COLUMNS), " ,;-|");
        additionalColumns = new String[st.countTokens()];
        for (int i = 0; i < additionalColumns.length; i++) {
            additionalColumns[i] = st.nextToken();
        }
    }

    /**
     * Data object the list is filled from. It is created by createListDataObjects and is also used
     * by getWhereConditionObject for author correction and by getRowObjects for barcode, room and
     * identifier values.
     */
    private DoKata doKataForListing;
    /**
     * Lazily created and registered on the first catchword search. appendCatchwordSearch uses it
     * for synonyms.
     */
    private DoSynonyme doSynonyme;
    private DoSprache doSprache;
    /**
     * Lazily created on the first new-acquisition condition or "Ausleihen" column. It is shared by
     * both uses.
     */
    private DoMedien doMedien;


    private MustTextField searchField;
    private RadioButtonPanel belletristik;

    private MustTextField tfTitel;
    private RadioButtonPanel fragTit;
    private MustTextField tfAutor;
    private RadioButtonPanel fragAut;

    private MustCheckBox cbNE, cbUB;
    /**
     * Defaults that reset() and the initial setup apply to the checkboxes for secondary entries
     * and for subtitle/volume.
     */
    private boolean cbNEdefault = true;
    private boolean cbUBdefault = true;

    private MustTextField tfSignatur;
    private CleartextClassification classi;
    private MustCheckBox cbUntergeordnete;

    private MustTextField tfSchlagwort, klasseAnto;

    private MustCheckBox importSource;
    private MustCheckBox stadtBib;

    private HalfDataComboBox mediaTypeBox;
    private HalfDataComboBox sprache;
    private MustIntField age;

    private static boolean showMedienEtik = Parameter.getInstance().getValueAsBoolean(
        Parameter.SHOW_MEDIENETIK);
    private static boolean showRoom = Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_ROOM);

    /**
     * Result of the latest external query. It is set to null at the start of each externalSearch,
     * and the countdown thread watches for it to become non-null. External rows index into it by
     * the second part of their identifier.
     */
    private Vector<CatalogData> currentExternalCatalogData;
    private FrKataDt detailFrameRegular;
    private FrKataDtCataData detailFrame;
    /**
     * One flag per additional column. It ensures the date renderer is installed only once, on the
     * first row that holds a date or timestamp in that column.
     */
    private boolean[] rendererSet = new boolean[additionalColumns.length];
    private String selectedMedart;
    /**
     * Reused for every external search. Each call to externalSearch sets its base URL and criteria
     * again.
     */
    private XMLMARC21CatalogDataSource query;
    /**
     * Seconds left for the running external search. It is written by the countdown thread and the
     * event queue, and read by the AliveConfirmer handed to query.get, which stops the query once
     * this reaches zero.
     */
    private int remaining;

    public KareSearchListInlay() {
        this(null);
    }

    public KareSearchListInlay(AbstractDataListInlay.Owner owner) {
        super(owner);
    }

    /**
     * Builds the whole search UI: column widths, extra checkboxes, action buttons, the
     * search-word, standard, dynamic and expert panels, and hooks for external rows. The width
     * list must have one entry per header in getColumnNames, in the same order.
     */
    protected void initCalledByColumnDataListArea() {
        setHelpContext("Cataladm");

        currentMedartKb = DoMedArt.StaticShortDescriptions[0];
        // Order is media type, optional class column, author+title or combined title, signature,
        // optional barcode, optional room, one per extra column, then availability. For example,
        // with every option off and no extra columns the widths are 35, 300, 60 and 80, four
        // columns, matching the four headers.
        Vector<Integer> widths = new Vector<Integer>();
        widths.add(Integer.valueOf(35));
        if (antolin) {
            widths.add(Integer.valueOf(30));
        }
        if (Parameter.getInstance().isSeparateAuthorTitle()) {
            widths.add(Integer.valueOf(100));
            widths.add(Integer.valueOf(200));
        } else {
            widths.add(Integer.valueOf(300));
        }
        widths.add(Integer.valueOf(60));
        if (showMedienEtik) {
            widths.add(Integer.valueOf(50));
        }
        if (showRoom) {
            widths.add(Integer.valueOf(50));
        }
        for (int i = 0; i < additionalColumns.length; i++) {
            widths.add(Integer.valueOf(50));
        }
        widths.add(Integer.valueOf(80));
        setPreferredColumnWidth(widths);

        // Column indexes 0 and 1 are fixed only because the media-type column always comes first
        // and the class column, when enabled, always comes second.
        setMaxColumnWidth(0, 50); // Medienart
        if (antolin) {
            setMaxColumnWidth(1, 50); // Antolin
        }

        // Tooltips are given only for the leading media-type and, if enabled, class columns.
        Vector<String> columnToolTipText = new Vector<String>();
        columnToolTipText.add(getAppResStr("Medienart"));
        if (antolin) {
            columnToolTipText.add(getAppResStr("Antolin-Klasse"));
        }
        selectTable.setColumnToolTipText(columnToolTipText);

        // The list is not filled automatically when opened. A fill starts from the button
        // relabelled as search start below.
        setAutoInitialListFill(false);

        // The import-source checkbox exists only for a professional installation whose current
        // user is a worker without deletion rights. All later uses check it for null. It is
        // inserted at position 0 of the button panel.
        if (Global.isProfessional() && GlobalInWui.getInstance().getCurrentUser() != null
            && GlobalInWui.getInstance().getCurrentUser().isWorkerWithoutDeletion()) {
            importSource = new MustCheckBox(getAppResStr("Plus_Import-Quelle"));
            importSource.setToolTipText(getAppResStr("Plus_Import-Quelle_TTT"));
            panelSelectButtons.add(importSource, 0);
        }

        // Offers the partner-library search only when net research is active and at least one
        // partner URL is configured. It starts selected, so endOfListThread queries the partners
        // by default.
        if (Global.isNetReseachtActivated()
            && ! "".equals(Parameter.getInstance().getValue(Parameter.VERBUND_PARTNER))) {
            stadtBib = new MustCheckBox("einschl. Öffentl. Bibliothek");
            stadtBib.setSelected(true);
            panelSelectButtons.add(stadtBib, 0);
        }

        // This list offers no plain "new" button. New records from external data are started
        // through copyButtonAction instead.
        panelSelectButtons.remove(buttonNew);
        buttonList.setText(getAppResStr("Recherche_starten"));

        MustButton printButton = new MustButton(getAppResStr("Druck"));
        printButton.setToolTipText(getAppResStr("Druckt_das_Ergebnis_vollstaendig."));
        panelSelectButtons.add(printButton);
        printButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    generalActionBeginnung();
                    // Closes a still-open list query first, then runs the Bibliography thread with
                    // the same elaborated condition the list uses. Progress is shown in a
                    // BatchThreadControllerFrame.
                    closeRefreshIfNecessary();
                    BibliographyStd thread = null;
                    thread = new Bibliography(GlobalInWui.getInstance(),
                        getElaboratedWhereCondition());

                    BatchThreadControllerFrame controller = new BatchThreadControllerFrame();
                    controller.setTitle(
                        getAppResStr("Literaturliste"));
                    thread.setThreadController(controller);

                    thread.addThreadDoneListener(
                        new ThreadDoneListener() {
                            public void threadDone(ThreadDoneEvent e) {
                                e.getEventMessage();
                            }
                        });
                    thread.start();
                }
            }

        );

        // Export is not offered to OPAC users.
        if (!Global.getInstance().opacUser) {
            MustButton expButton = new MustButton(getAppResStr("Exp"));
            expButton.setToolTipText(getAppResStr("Exportiert_das_Ergebnis_vollstaendig."));
            panelSelectButtons.add(expButton);
            expButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        generalActionBeginnung();
                        Vector<AbstractAttribute> attributes = new Vector<AbstractAttribute>();
                        // Export columns are all DoKata attributes except the entry date, the
                        // entry user and BLOB columns, then all DoMedien attributes except the
                        // KatalogNi link, then a synthetic 254-character availability column.
                        for (AbstractAttribute attribute : DoKata.attributes) {
                            if (! attribute.getFieldName().equalsIgnoreCase("ErfassDat")
                                && ! attribute.getFieldName().equalsIgnoreCase("ErfassAnw")
                                && attribute.getType() != Types.BLOB) {
                                attributes.add(attribute);
                            }
                        }
                        for (AbstractAttribute attribute : DoMedien.attributes) {
                            if (! attribute.getFieldName().equalsIgnoreCase("KatalogNi")) {
                                attributes.add(attribute);
                            }
                        }
                        attributes.add(
                            new VarcharAttribute(getAppResStr("Verfuegbarkeit"), "Verfuegbarkeit", 254));

                        ExportStartDialogWithColumnChoosing dlg = new ExportStartDialogWithColumnChoosing(
                            getFrame(), getAppResStr("Exportiert_das_Ergebnis_vollstaendig."), attributes,
                            Parameter.getInstance(), Parameter.MEDIEN_EXPORT_COLUMNS,
                            Parameter.MEDIEN_EXPORT_OUTPUT_FILE_NAME
                            );

                        dlg.setVisible(true);
                        // Nothing is exported if the dialog was cancelled. Otherwise the export
                        // runs in a DesktopProcessRunner over the current condition with the
                        // chosen columns and encoding.
                        if (! dlg.isCanceled()) {
                            closeRefreshIfNecessary();
                            ExportKatalogData export = new ExportKatalogData(dlg.getFileSpec(),
                                GlobalInWui.getInstance(), dlg.getSelectedColumns());
                            export.set(dlg.getFileEncoding(), getElaboratedWhereCondition());
                            new DesktopProcessRunner(export, new ThreadDoneListener() {
                                    public void threadDone(ThreadDoneEvent e) {
                                        // After a successful export the file is opened with the
                                        // desktop and the main frame is sent to the back. If
                                        // opening fails, the target path is shown in a text dialog
                                        // instead.
                                        if (e.wasSuccessful()) {
                                            if (GlobalInWui.getInstance().openFile(dlg.getFileSpec(), 1000)) {
                                                if (MainStd.getMainFrame() != null) {
                                                    MainStd.getMainFrame().toBack();
                                                }
                                            } else {
                                                StandardDialog.presentText(getFrame(),
                                                    new String[] { "Rechercheergebnis wurde nach " +
                                                    dlg.getFileSpec() +
                                                    " exportiert" });
                                            }
                                        }
                                        e.getEventMessage();
                                    }
                                });
                        }
                    }
                }

            );
        }

        MustButton initButton = new MustButton(getAppResStr("Grundst."));
        initButton.setToolTipText(getAppResStr("Loescht_die_Auswahlangaben"));
        panelSelectButtons.add(initButton);
        initButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    generalActionBeginnung();
                    // Clears the search fields of this class and then the base-class fields
                    // through reset().
                    reset();
                }
            }

        );

        // Suchwort ..........................................................
        newPanel(getAppResStr("Suchwort"));
        // Full-text search word. When it is non-empty and the first tab is active, fillList uses
        // CatalogQuery instead of the ordinary condition.
        searchField = createTextField(getAppResStr("Suchwort"), 20);
        inquiryHistory.register(searchField);

        // The area choice appears only when the BELLETRISTIK_BEREICHE parameter is non-empty. Key
        // A means no restriction, B restricts to those areas and S excludes them, as applied in
        // fillList.
        if (Parameter.getInstance().getValue(Parameter.BELLETRISTIK_BEREICHE).length() > 0) {
            belletristik = createRadioButtons(getAppResStr("Bereiche"), new KeyValuePair[] {
                new KeyValuePairAlpha("A",  getAppResStr("alle")),
                new KeyValuePairAlpha("S",  getAppResStr("Sachbuch")),
                new KeyValuePairAlpha("B",  getAppResStr("Belletristik"))});
        }

        // Standardrecherche ......................................................
        newPanel(getAppResStr("Standardrecherche"));
        tfTitel = createTextField(getAppResStr("Titel"), 25, getDoKataCreator(), "Titel");
        // Choosing key "W" in the title match choice disables the subtitle/volume checkbox. For
        // any other key it is enabled again.
        fragTit = createFragmentExactChoice();
        fragTit.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cbUB.setEnabled(! "W".equals(fragTit.getSelectedKey()));
                }

            });

        cbUB = createCheckBox(getAppResStr("UB"));
        cbUB.setToolTipText(getAppResStr("Auch_in_Untertitel_und_Band_suchen"));
        cbUB.setSelected(cbUBdefault);

        tfAutor = createTextField(getAppResStr("Autor"), 20, getDoKataCreator(), "Autor");
        // Same rule for the author: key "W" disables the secondary-entries checkbox.
        fragAut = createFragmentExactChoice();
        fragAut.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cbNE.setEnabled(! "W".equals(fragAut.getSelectedKey()));
                }

            });
        cbNE = createCheckBox(getAppResStr("NE"));
        cbNE.setToolTipText(getAppResStr("Name_auch_in_Nebeneintraegen_suchen"));
        cbNE.setSelected(cbNEdefault);

        // Icon for both "..." buttons. It becomes the 24-pixel variant only in the signature
        // branch and only for font size 16 or more, so in the classification branch the catchword
        // button keeps the 16-pixel icon.
        String openImageName = "Open16.gif";
        // With concept "K" the group is picked from a classification combo and tfSignatur stays
        // null. Otherwise there is a signature text field, a tree button and the
        // subordinate-groups checkbox, and cbUntergeordnete is then non-null.
        if ("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT))) {
            classi = createCleartextClassification(getAppResStr("Systematikgruppe"),
                register(new DoKlarSyst()), "KlarSystBz", 3);
        } else {
            tfSignatur = createTextField(getAppResStr("Systematikgruppe"), 15);
            if (Global.getInstance().getParametersFromPropertyFiles().getFontSize() >= 16) {
                openImageName = "Open24.gif";
            }
            MustButton buttonSystem = MustButton.create(openImageName, "...");
            buttonSystem.setToolTipText(getAppResStr("Stellt_die_Systematik_in_einem_Baum_dar"));
            buttonSystem.setPreferredSize(new Dimension(30, 20));

            append(buttonSystem);
            buttonSystem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        generalActionBeginnung();
                        FrSyst.getOrCreateMainInstance().open(tfSignatur);
                    }
                }

            );
            cbUntergeordnete = createCheckBox(getAppResStr("+_untergeordnete"));
            cbUntergeordnete.setSelected(true);
        }

        tfSchlagwort = createTextField(getAppResStr("Schlagwort(e)"), 40);
        tfSchlagwort.setToolTipText(getAppResStr("Mehrere_Schlagworte_bitte_mit_;_trennen"));
        MustButton schlagwButton = MustButton.create(openImageName, "...");
        schlagwButton.setToolTipText(getAppResStr("Oeffnet_ein_Auswahlfenster"));
        schlagwButton.setPreferredSize(new Dimension(30, 20));
        append(schlagwButton);
        schlagwButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    generalActionBeginnung();
                    // In mode "A" the chosen catchword is appended with " ; " as separator. For
                    // example, the text "Tiere" plus the selection "Wald" becomes "Tiere ; Wald".
                    // Any other mode replaces the field. Either way the list is refreshed at once.
                    if (catchwordSelection == null) {catchwordSelection = new CatchwordSelection(true); }
                    catchwordSelection.open(new Callback() {
                        public void callback() {
                            generalActionBeginnung();
                            if ("A".equals(catchwordSelection.getMode())) {
                                String newCatchword = tfSchlagwort.getText();
                                if (tfSchlagwort.getText().length() > 0) {
                                    newCatchword += " ; ";
                                }
                                newCatchword += catchwordSelection.getSelectedItem();
                                tfSchlagwort.setText(newCatchword);
                            } else {
                                tfSchlagwort.setText(catchwordSelection.getSelectedItem());
                            }
                            refreshList();
                            generalActionEnding();
                        }
                    });
                    generalActionEnding();
                }
            }

        );

        // Accepts a class number, or "*" for any non-empty class. See getWhereConditionObject.
        klasseAnto = createTextField(getAppResStr("Antolin-Klasse"), 5);
        klasseAnto.setToolTipText("z.B. 1, 2, 3, 4 oder * = egal welche Klasse, Hauptsache Antolin");
        // The current-attribute row is visible only when the antolin flag is set.
        currentAttributeList.setCurrentRowVisible(antolin);

        createTextFieldForGlobalSearch(getAppResStr("Volltext"), 40);

        mediaTypeBox = createComboBox(getAppResStr("Medienart"), register(new DoMedArt()), "MedArtBz",
            "MedArtBz", getAppResStr("<alle>"));
        // Media types flagged "verbergen" are filtered out of the combo.
        mediaTypeBox.setFilterCondition("verbergen", false);

        // The language and age fields exist only when their parameters are set. reset and
        // getWhereConditionObject check them for null.
        if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_LANGUAGE)) {
            sprache = createComboBox(getAppResStr("Sprache"), register(new DoSprache()), "SpracheBz",
                A.SORTPOS.getFieldName() + ", SpracheBz", getAppResStr("<alle>"));
        }
        if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_AGE)) {
            age = createIntField(getAppResStr("Altersempfehlung"), 2);
        }

        // DynSuchwort .......................................................
        final String MEDIA_PREAMBLE = "KatalogNi in (select KatalogNi from Medien where ";
        Vector<SearchItem> searchItems = new Vector<SearchItem>();
        searchItems.add(new SearchItem(getAppResStr("Autor"), "Autor"));
        searchItems.add(new SearchItem(getAppResStr("Titel"), "Titel"));
        searchItems.add(new SearchItem(getAppResStr("Band"), "Bandangabe"));
        searchItems.add(new SearchItem(getAppResStr("Verfasserwerk"), "VerfWerk", 2));
        searchItems.add(new SearchItem(getAppResStr("Nebeneintraege"), "NebenEintr"));
        searchItems.add(new SearchItem(getAppResStr("Herausgeber"), "Herausgeb"));
        searchItems.add(new SearchItem(getAppResStr("Mediengesellschaft"), "MedienGese"));
        searchItems.add(new SearchItem(getAppResStr("Verlagsort"), "Verlagsort"));
        searchItems.add(new SearchItem(getAppResStr("Verlag"), "Verlag"));

        // The dynamic items mirror the same concept switch: a classification lookup for "K", or
        // else the signature parts and secondary systematics. The third signature part is offered
        // only when SIGNATUR_FELDZAHL is "3".
        if ("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT))) {
            searchItems.add(new SearchItem(getAppResStr("Systematik"), "KlarSystBz", "KlarSystNi in (select KlarSystNi from KlarSyst where "));
        } else {
            searchItems.add(new SearchItem(getAppResStr("Systematikgruppe"), "SystemId"));
            searchItems.add(new SearchItem(getAppResStr("Signatur") + " 2", "SignFort"));
            if (Parameter.getInstance().getValue(Parameter.SIGNATUR_FELDZAHL).equals("3")) {
                searchItems.add(new SearchItem(getAppResStr("Signatur") + " 3", "SignTeil3"));
            }
            searchItems.add(new SearchItem(getAppResStr("Systematik") + " 2", "System2Id"));
            searchItems.add(new SearchItem(getAppResStr("Systematik") + " 3", "System3Id"));
        }
        searchItems.add(new SearchItem(getAppResStr("Auflage"), "Auflage"));

        searchItems.add(new SearchItem(getAppResStr("Erscheinungsjahr"), "ErschJahr", 1));
        searchItems.add(new SearchItem(getAppResStr("ISBN"), "ISBN"));
        searchItems.add(new SearchItem(getAppResStr("Koerperschaft"), "Koerpers"));
        searchItems.add(new SearchItem(getAppResStr("Einheitssachtitel"), "EinhSaTit"));
        searchItems.add(new SearchItem(getAppResStr("Sprache"), "SpracheBz", "SpracheNi in (select SpracheNi from Sprache where "));
        searchItems.add(new SearchItem(getAppResStr("Uebersetzt_aus"), "Uebersetzt"));
        searchItems.add(new SearchItem(getAppResStr("Tonspuren"), "Tonspuren"));
        searchItems.add(new SearchItem(getAppResStr("Reihe"), "Reihe"));
        searchItems.add(new SearchItem(getAppResStr("Umfangsangabe"), "Umfang"));
        searchItems.add(new SearchItem(getAppResStr("Illustration"), "Illust"));
        searchItems.add(new SearchItem(getAppResStr("Beilagen"), "Beilagen"));
        searchItems.add(new SearchItem(getAppResStr("Fussnote"), "Fussnote"));
        if (antolin)
            searchItems.add(new SearchItem(getAppResStr("Antolin-Klasse"), "KlasseAnto"));
        searchItems.add(new SearchItem(getAppResStr("Interessenskreise"), "InterKreis"));
        searchItems.add(new SearchItem(getAppResStr("Sperrgrund"), "SperrKatBz", "SperrKatNi in (select SperrKatNi from SperrKat where "));
        searchItems.add(new SearchItem(getAppResStr("Statistikgruppe"), "StatGruppe"));
        searchItems.add(new SearchItem(getAppResStr("Interne_Bemerkung"), "Bemerkung"));
        searchItems.add(new SearchItem(getAppResStr("Jahrgang"), "Klassenstu"));
        if (Global.isOrderModule())
            searchItems.add(new SearchItem(getAppResStr("Fachbereich"), "FachberBz", "FachberNi in (select FachberNi from Fachber where "));
        searchItems.add(new SearchItem(getAppResStr("Annotation"), "Annotation"));
        searchItems.add(new SearchItem(getAppResStr("Kurs"), "KursKb", "KatalogNi in (select KatalogNi from KataKurse where "));

        searchItems.add(new SearchItem(getAppResStr("Medien-Barcode"), "MedienEtik", MEDIA_PREAMBLE));
        if (antolin)
            searchItems.add(new SearchItem(getAppResStr("Antolin-etikettiert"), "AntolinEti", MEDIA_PREAMBLE));
        searchItems.add(new SearchItem(getAppResStr("Preis"), "Preis", 1, MEDIA_PREAMBLE));
        searchItems.add(new SearchItem(getAppResStr("Nichtverfuegbarkeit"), "NichtVfBz", MEDIA_PREAMBLE + "NichtVfNi in (select NichtVfNi from Nichtverf where "));
        searchItems.add(new SearchItem(getAppResStr("Kaufdatum"), "KaufDat", 8, MEDIA_PREAMBLE));
        searchItems.add(new SearchItem(getAppResStr("Zugangsnummer"), "ZugangsNr", MEDIA_PREAMBLE));
        searchItems.add(new SearchItem(getAppResStr("Seriennummer"), "SerienNr", MEDIA_PREAMBLE));
        searchItems.add(new SearchItem(getAppResStr("Beschaedigung"), "Beschaed", MEDIA_PREAMBLE));
        searchItems.add(new SearchItem(getAppResStr("Lieferant"), "LieferaBez", MEDIA_PREAMBLE));
        searchItems.add(new SearchItem(getAppResStr("Raum"), "RaumBez", MEDIA_PREAMBLE));
        if (Parameter.getInstance().getValueAsBoolean(Parameter.SAVE_LOCATION))
            searchItems.add(new SearchItem(getAppResStr("Standort"), "StOrtBz", MEDIA_PREAMBLE + "StOrtNi in (select StOrtNi from StandOrt where "));
        searchItems.add(new SearchItem(getAppResStr("Projekt"), "ProjektBz", MEDIA_PREAMBLE + "ProjektNi in (select ProjektNi from Projekt where "));
        searchItems.add(new SearchItem(getAppResStr("Inventurdatum"), "InventDat", 8, MEDIA_PREAMBLE));
        newDynamicSearchPanel(getAppResStr("Dynamische_Recherche"), 5, searchItems);

        // ExpertRecherche ...............................................................
        newPanelWithExpertSearchTextArea(getAppResStr("Expertenrecherche"));
        expertSearchTextArea.setHelpContext("Enquiry", "Expertenrecherche");

        MustButton buttonListPrint = MustButton.create("Print24L.gif", "PL", getAppResStr("TooltipPrintL"), "PrintL", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                generalActionBeginnung();
                printAsShown(Global.getPerpustakaanUserDataDir(), "titles", getAppResStr("Titelliste"), "Perpustakaan");
            }
        });
        // Button positions in panelButtons depend on whether modification is allowed: 6 and 7 when
        // it is, 3 and 4 when it is not.
        if (isModificationAllowed())
            panelButtons.add(buttonListPrint, 6);
        else
            panelButtons.add(buttonListPrint, 3);

        if (Main.getMainMenu().isEntitled(4)) {
            MustButton loanButton = createButton("loan24.png", "A", getAppResStr("Ausgeliehene_Exemplare"));
            // The loan button depends on the table selection and opens the loan list for the
            // selected identifiers.
            loanButton.setSelectDependence(selectTable, true);
            loanButton.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            generalActionBeginnung();
                            (new FrSbKataLoanList(getFrame(), getSelectedIdentifiers())).setVisible(true);
                        }
                    }
            );
            loanButton.setPreferredSize(buttonListPrint.getPreferredSize());
            if (isModificationAllowed())
                panelButtons.add(loanButton, 7);
            else
                panelButtons.add(loanButton, 4);
        }
        createBREButton();

        // Marks the present and copy buttons with the external marker, so they also work for
        // external rows, which the overridden actions handle separately.
        buttonPresent.setSpecialIntIdentifier(EXTERNAL_PSEUDO_NI);
        buttonCopy.setSpecialIntIdentifier(EXTERNAL_PSEUDO_NI);
        // The import-source checkbox is shown only while the second tab is selected. It is updated
        // on every tab change and once now.
        if (importSource != null) {
            mustTabbedPane1.addChangeListener(
                    new ChangeListener() {
                        public void stateChanged(ChangeEvent e) {
                            controlImportSource();
                        }
                    });
            controlImportSource();
        }
    }

    private void controlImportSource() {
        importSource.setVisible(mustTabbedPane1.getSelectedIndex() == 1);
    }

    // spezielle Methoden der Klasse.....................................................
    protected String[] getColumnNames() {
        Vector<String> headers = new Vector<String>();
        headers.add(getAppResStr("MA"));
        if (antolin)
            headers.add("A");
        if (Parameter.getInstance().isSeparateAuthorTitle()) {
            headers.add(getAppResStr("Autor"));
        }
        headers.add(getAppResStr("Titel"));
        headers.add(getAppResStr("Signatur"));
        if (showMedienEtik)
            headers.add(getAppResStr("Medien-Barcode"));
        if (showRoom)
            headers.add(getAppResStr("Raum"));
        for (int i = 0; i < additionalColumns.length; i++) {
            if ("SpracheNi".equalsIgnoreCase(additionalColumns[i])) {
                headers.add("Sprache");
            } else {
                headers.add(additionalColumns[i]);
            }
        }
        headers.add(getAppResStr("Verfuegbarkeit"));
        return headers.toArray(new String[headers.size()]);
    }

    protected DataPresentationInlay.Creator getPresentationCreator() {
        // Created once per instance and destroyed in free().
        if (presentationCreator == null) {
            presentationCreator = new KareSearchListInlayCreator(this);
        }
        return presentationCreator;
    }

    protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
        // The list object is built from the extended construction details of the session, and the
        // same instance is kept in doKataForListing.
        ExtendedDataObjectConstructionDetails edocd = SessionUtil.getExtendedDataObjectConstructionDetails(docd, GlobalInWui.getInstance());
        doKataForListing = new DoKata(edocd);
        return doKataForListing;
    }

    /**
     * Only for MySQL-type databases whose list refresh state is 1: resets the state to 0 and
     * closes the list object's open query before a report or export starts.
     */
    private void closeRefreshIfNecessary() {
        if (Global.getInstance().isDbMySQLorDerivative() && listRefreshState == 1) {
            listRefreshState = 0;
            getListDataObject().closeQuery();
        }
    }
    protected Class<? extends DataPropertyPrint> getPrintClass() {
        return PrKataPr.class;
    }

    /**
     * Resets the fields of this class, including optional ones only when present, and then the
     * base class. The subtitle/volume checkbox is not part of this list.
     */
    protected void reset() {
        searchField.setText("");
        tfTitel.setText("");
        tfAutor.setText("");
        cbNE.setSelected(cbNEdefault);
        if (tfSignatur != null) tfSignatur.setText("");
        if (classi != null) classi.setSelectedInternalNumber(0);
        tfSchlagwort.setText("");
        klasseAnto.setText("");
        mediaTypeBox.setSelectedIndex(0);
        if (sprache != null) sprache.setSelectedIndex(0);
        if (age != null) age.setIntValue(0);
        super.reset();
    }

    protected void delayedInititialActions() {
        tfTitel.requestFocusInWindow();
    }

    /**
     * Full-text path: tab 0 with a non-empty search word. The list is cleared and refilled from
     * CatalogQuery hits, ranked by the query. Every other case goes through the base class with
     * getWhereCondition. Messages and table changes are posted to the event queue because this
     * runs on the list thread.
     */
    protected void fillList(final ListThread listThread) {
        if (mustTabbedPane1.getSelectedIndex() == 0 &&
            searchField.getText().length() > 0) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    resetMessage();
                }
            });
            createListDataObjectIfNull();
            removeAllOfTheList();
            beginListFill();
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    setMessage(getTranslation("TEXT_SEARCH_FOR") + " " + searchField.getText() + " ...");
                }
            });

            final CatalogQuery cq = new CatalogQuery(doKataForListing, Global.getInstance(),
                new WeightedQuery.RowInfoProvider() {
                    // Called by CatalogQuery for each candidate row. It builds the row through
                    // getRowObjects and plans the background of the last (availability) cell
                    // instead of setting it directly, so fillList can apply it when the hit is
                    // actually added.
                    public WeightedQuery.RowPresentation getRowPresentation() {
                        Object[] rowObjects = getRowObjects();
                        CellProperties[] cellProperties = null;
                        String state = "";
                        if (DoMedArt.isPhysical(getListDataObject().getText(A.MEDART_KB))) {
                            state = ((DoKata)getListDataObject()).getLendStateCumulated(GlobalInWui.getInstance().getCurrentUser().getGroupId(), GlobalInWui.getInstance());
                        }
                        if (DoMedArt.isPhysical(getListDataObject().getText(A.MEDART_KB))) {
                            // Red when the cumulated lending state lacks the "verleihbar" text or
                            // contains the "nicht_verleihbar" text. Blue instead when the state
                            // starts with "ext.:" or the "zu_kopieren" text. The blue check comes
                            // second, so it wins when both hold.
                            if (state.indexOf(getAppResStr("verleihbar")) == -1 || state.indexOf(getAppResStr("nicht_verleihbar")) >= 0) {
                                if (cellProperties == null)
                                    cellProperties = new CellProperties[rowObjects.length];
                                Logger.getInstance().debug(this.getClass(), "planing cell properties for not available due to state " + state);
                                cellProperties[rowObjects.length - 1] = new CellProperties(null, ColorUtil.getRGBString(notAvailable));
                            }
                            if (state.startsWith("ext.:") || state.startsWith(getAppResStr("zu_kopieren"))) {
                                cellProperties[rowObjects.length - 1] = new CellProperties(null, ColorUtil.getRGBString(foreign));
                            }
                        }
                        return  new WeightedQuery.RowPresentation(rowObjects, cellProperties);
                    }
                }, new AliveConfirmer() {
                    public boolean isToRun() {
                        // The query stops as soon as this list thread is marked obsolete, for
                        // example by a newer search.
                        return ! listThread.obsolet;
                    }
                });
            KataWhereCondition wc = getWhereConditionObject();
            // The area restriction is added only for B (append areas) and S (exclude areas). Key A
            // leaves the condition unchanged.
            if (belletristik != null && ! "A".equals(belletristik.getSelectedKey())) {
                String belletristikIDs = Parameter.getInstance().getValue(Parameter.BELLETRISTIK_BEREICHE);
                if ("B".equals(belletristik.getSelectedKey())) {
                    wc.appendBelletristik(belletristikIDs);
                } else if ("S".equals(belletristik.getSelectedKey())) {
                    wc.appendBelletristikExclusion(belletristikIDs);
                }
            }
            // MAX_ENTRIES caps the number of returned hits. hitCount is what the search reports
            // and is shown in the final message.
            final int hitCount = cq.search(2000, searchField.getText(), wc,
                Parameter.getInstance().getValueAsInt(Parameter.MAX_ENTRIES));
            resetList();
            if (! listThread.obsolet) {
                // Cell properties are applied before the row is queued on the event thread. Only
                // non-null entries are set, keyed by column index.
                for (CatalogQuery.Hit hit : cq.getBestHits()) {
                    if (listThread.obsolet) break;
                    CellProperties[] cellPropertiesArray = hit.rowPresentation.getCellPropertiesArray();
                    if (cellPropertiesArray != null) {
                        for (int i = 0; i < cellPropertiesArray.length; i++) {
                            if (cellPropertiesArray[i] != null) {
                                Logger.getInstance().debug(this.getClass(), "setting cell properties for " + i);
                                setCellProperty(i, cellPropertiesArray[i]);
                            }
                        }
                    }
                    EQP.run(new Runnable() {
                        public void run() {
                            selectTableModel.addIndexedRow(hit.rowPresentation.getRowObjects(), hit.id);
                        }
                    });
                }
                completeListFill();
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        setMessageToKeep(hitCount + " " + getTranslation("TEXT_ENTRIES"));
                        // Scrolls the list back to the top after the fill.
                        listScrollPane.getViewport().setViewPosition(new Point());
                    }
                });
            }
            // The query is freed and the extension mode reset even when the thread became obsolete
            // and no rows were added.
            cq.free();
            resetExtensionMode();
        } else {
            super.fillList(listThread);
        }
    }

    /**
     * Base columns, plus KlarSystNi under concept "K", plus every extra column except exactly
     * "Ausleihen", which getRowObjects computes from DoMedien instead of reading it.
     */
    public String getSelectionFields() {
        String result = "KatalogNi, MedArtKb, SortFolge, RAKkurz, ISBN, Autor, Titel, SystemId, SignFort, SignTeil3, System2Id, System3Id, SperrKatNi, KlasseAnto";
        if ("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT))) {
            result += ", KlarSystNi";
        }
        for (int i = 0; i < additionalColumns.length; i++) {
            if (! "Ausleihen".equals(additionalColumns[i])) {
                result += ", " + additionalColumns[i];
            }
        }
        return result;
    }
    /**
     * The magic title "neuanschaffung", in any case, turns the search into a new-acquisitions
     * filter and ignores all other fields. Every other input uses getWhereConditionObject.
     */
    public String getWhereCondition() {
        // Neuanschaffungen
        int neuAnschaffungsTage = Parameter.getInstance().getValueAsInt(Parameter.NEUANSCHAFFUNGSTAGE);
        if ("neuanschaffung".equalsIgnoreCase(tfTitel.getText())) {
            // Limit date is today minus NEUANSCHAFFUNGSTAGE days. For example, with 30 days and
            // today the 31st, the limit is the 1st. The purchase date is compared to it, together
            // with a bracketed OR group on an empty purchase date and on the entry date.
            final Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, neuAnschaffungsTage * -1);
            java.sql.Date limitDate = new java.sql.Date(cal.getTimeInMillis());
            if (doMedien == null) {
                register(doMedien = new DoMedien(Global.getInstance()));
            }
            WhereCondition wc = new WhereCondition(doMedien);
            wc.append(A.KAUF_DAT, ">", limitDate);
            wc.openBracketAsOrCombination();
            wc.append(A.KAUF_DAT, "=", null);
            wc.append(A.ERFASS_DAT, ">", limitDate);
            wc.closeBracket();
            // The condition is phrased over Medien and wrapped in a KatalogNi subquery, so a
            // catalog entry matches if any of its copies matches.
            return "KatalogNi in (select KatalogNi from Medien where " + wc.toString() + ")";
        } else return getWhereConditionObject().toString();
    }

    public KataWhereCondition getWhereConditionObject() {
        // The corrected author is written back to the field later on the event queue, while this
        // thread goes on with the corrected value. doKataForListing must already exist, which
        // createListDataObjectIfNull ensures on the full-text path.
        final String author = doKataForListing.correctAuthor(tfAutor.getText());
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                tfAutor.setText(author);
            }
        });
        // The second argument is true unless the current user is lender-only.
        KataWhereCondition kwc = new KataWhereCondition(getListDataObject(), ! GlobalInWui.getInstance().getCurrentUser().isLenderOnly());
        // Title, author, signature, classification and catchword criteria apply only outside the
        // first tab. The class, media type, language and age criteria below apply on every tab.
        if (mustTabbedPane1.getSelectedIndex() != 0) {
            if (! tfTitel.getText().equals("")) {
                // Each title word separated by blanks or punctuation becomes its own title
                // criterion with the same match mode. For example, "Harry, Potter!" gives "Harry"
                // and "Potter".
                StringTokenizer tok = new StringTokenizer(tfTitel.getText(), " .:;,!?+#'\"(§$%&/=\\)<>|");
                while (tok.hasMoreElements())
                    kwc.appendTitleSearch(tok.nextToken().trim(), fragTit.getSelectedKey(), cbUB.isSelected());
            }
            if (! author.equals("")) {
                kwc.appendAuthorSearch(author, fragAut.getSelectedKey(), cbNE.isSelected());
            }
            if (tfSignatur != null) {
                // One segment searches the group, optionally with subordinates. Two or three
                // semicolon-separated parts are matched exactly against SystemId, SignFort and
                // SignTeil3. For example, "Ph;12" gives SystemId Ph and SignFort 12. Parts beyond
                // the third are ignored.
                StringTokenizer tok = new StringTokenizer(tfSignatur.getText(), ";");
                if (tok.countTokens() < 2) {
                    kwc.appendSystemIdSearch(tfSignatur.getText(), cbUntergeordnete.isSelected());
                } else {
                    kwc.append("SystemId", tok.nextToken());
                    kwc.append("SignFort", tok.nextToken());
                    if (tok.hasMoreTokens())
                        kwc.append("SignTeil3", tok.nextToken());
                }
            }
            if (classi != null) classi.extend(kwc);
            if (! tfSchlagwort.getText().equals("")) {
                if (doSynonyme == null) {
                    register(doSynonyme = new DoSynonyme());
                }
                kwc.appendCatchwordSearch(tfSchlagwort.getText(), doSynonyme);
            }
        }
        if (! klasseAnto.getText().equals("")) {
            // "*" matches any non-empty class. Any other text is matched exactly, with single
            // quotes doubled, so O'Neil becomes 'O''Neil'.
            if (klasseAnto.getText().startsWith("*"))
                kwc.append("KlasseAnto > ''");
            else
                kwc.append("KlasseAnto = '" + klasseAnto.getText().replace("'", "''") + "'");

        }
        if (mediaTypeBox.isSpecialChoice()) kwc.append("MedArtKb", mediaTypeBox.getSelectedIdentifier().getStringIdentifier());
        // Media type and language are added only for a real selection, not for the "<alle>" entry.
        // The age is added as a lower bound only when it is greater than zero.
        if (sprache != null && sprache.isSpecialChoice()) kwc.append("SpracheNi", sprache.getSelectedIdentifier().getIntIdentifier());
        if (age != null && age.getIntValue() > 0)
            kwc.append("AltEmpf >= " + age.getIntValue());
        Logger.getInstance().debug(this.getClass(), "whereCondition = " + kwc.toString());
        return kwc;
    }

    public String getOrderByFields() {
        return "SortFolge";
    }
    /**
     * Builds one table row from the current list object. The column order must match
     * getColumnNames. As a side effect it installs date renderers and sets the background of the
     * availability cell.
     */
    public Object[] getRowObjects() {
        Vector<Object> objects = new Vector<Object>();
        objects.add(getMedartObject(getListDataObject().getText("MedArtKb"), getListDataObject().getText("KlasseAnto")));
        if (antolin)
            objects.add(getListDataObject().getText("KlasseAnto"));
        if (Parameter.getInstance().isSeparateAuthorTitle()) {
            objects.add(getListDataObject().getText("Autor"));
            objects.add(getListDataObject().getText("Titel"));
        } else {
            // Without separate author/title columns, the short RAK form fills the single title
            // column.
            objects.add(getListDataObject().getText("RAKkurz"));
        }
        objects.add(((DoKata)getListDataObject()).getSignatureMax());
        if (showMedienEtik)
            objects.add(doKataForListing.getMedienEtikInfo());
        if (showRoom)
            objects.add(doKataForListing.getRaumInfo());
        for (int i = 0; i < additionalColumns.length; i++) {
            Object object = "";
            if ("SpracheNi".equalsIgnoreCase(additionalColumns[i])) {
                // A language number of 0 or less leaves the cell empty. Otherwise the description
                // is loaded through a lazily created DoSprache, one load per row.
                int spracheNi = getListDataObject().getInt(additionalColumns[i]);
                if (spracheNi > 0) {
                    if (doSprache == null) {
                        register(doSprache = new DoSprache());
                    }
                    doSprache.load(spracheNi);
                    object = doSprache.getText("SpracheBz");
                }
            } else if ("Ausleihen".equalsIgnoreCase(additionalColumns[i])) {
                if (doMedien == null) {
                    register(doMedien = new DoMedien(Global.getInstance()));
                }
                object = doMedien.getLendingSumForKatalog(doKataForListing.getIdentifyValueInt());
            } else {
                object = getListDataObject().getObject(additionalColumns[i]);
            }
            if (object instanceof java.sql.Date || object instanceof java.sql.Timestamp) {
                // Extra columns sit just before the availability column. For example, with 8
                // columns and 2 extra ones, i = 1 gives index 8 - 2 - 1 + 1 = 6, the seventh
                // column.
                int index = selectTable.getColumnModel().getColumnCount() - additionalColumns.length - 1 + i;
                if (! rendererSet[i]) {
                    selectTable.getColumnModel().getColumn(index).setCellRenderer(
                        new DefaultDateCellRenderer());
                    rendererSet[i] = true;
                }
            }
            objects.add(object);
        }
        String state = "";
        // The lending state is computed only for physical media types. Other types get an empty
        // availability cell and no colouring.
        if (DoMedArt.isPhysical(getListDataObject().getText(A.MEDART_KB))) {
            state = ((DoKata)getListDataObject()).getLendStateCumulated(GlobalInWui.getInstance().getCurrentUser().getGroupId(), GlobalInWui.getInstance());
        }
        objects.add(state);
        if (DoMedArt.isPhysical(getListDataObject().getText(A.MEDART_KB))) {
            // Same colouring rule as in the full-text row provider, applied directly to the last
            // cell.
            if (state.indexOf(getAppResStr("verleihbar")) == -1 || state.indexOf(getAppResStr("nicht_verleihbar")) >= 0)
                setCellProperty(objects.size() - 1, new CellProperties(null, ColorUtil.getRGBString(notAvailable)));
            if (state.startsWith("ext.:") || state.startsWith(getAppResStr("zu_kopieren"))) {
                setCellProperty(objects.size() - 1, new CellProperties(null, ColorUtil.getRGBString(foreign)));
            }
        }
        return objects.toArray();
    }

    private Object getMedartObject(String medArtKb) {
        return getMedartObject(medArtKb, "");
    }

    /**
     * When antolin is on and a class value is present, the class icon replaces the media-type
     * symbol, with the trimmed media type as its description. If the icon fails to load, or in
     * every other case, the global media-type object is used.
     */
    private Object getMedartObject(String medArtKb, String klasseAnto) {
        ImageIcon imageIcon = null;
        if (antolin && klasseAnto.length() > 0) {
            imageIcon = GlobalInWui.getInstance().getImageIcon("Antolin3.gif");
            if (imageIcon.getImageLoadStatus() == java.awt.MediaTracker.ERRORED)
                imageIcon = null; else imageIcon.setDescription(medArtKb.trim());
        }
        if (imageIcon != null) {
            return imageIcon;
        } else {
            return GlobalInWui.getInstance().getMedartObject(medArtKb.trim());
        }
    }

    /**
     * After the internal fill, optionally appends external hits: first from the import source,
     * then from every partner URL. Each pass counts the internal rows at its start, so the
     * external query gets the remaining MAX_ENTRIES allowance.
     */
    protected void endOfListThread(ListThread listThread) {
        Logger.getInstance().debug(this.getClass(), "special endOfListThread()");
        if (importSource != null // UserModus == Ptrofessional
            && importSource.isSelected()) {
            Logger.getInstance().debug(this.getClass(), "starting external search 1");
            final int internal = selectTableModel.getRowCount();
            if (query == null) {
                query = new XMLMARC21CatalogDataSource();
            }
            String importURL = Parameter.getInstance().getValue(Parameter.SRU_URL_BEFORE_ISBN);
            // A configured URL on the services.dnb.de host is replaced by the second SRU URL
            // parameter.
            if (importURL.indexOf("://services.dnb.de/") != -1) {
                Logger.getInstance().debug(this.getClass(), "workaround: choosing other source than DNB");
                importURL = Parameter.getInstance().getValue(Parameter.SRU2_URL_BEFORE_ISBN);
            }
            // The configured URL ends in an ISBN query part. Everything from its last "&" on is
            // cut off, so "x?v=1&q=" becomes "x?v=1". Without an "&" after position 0, a built-in
            // default base URL is used.
            int ampIndex = importURL.lastIndexOf("&");
            if (ampIndex > 0) {
                importURL = importURL.substring(0, ampIndex);
                query.setBaseUrl(importURL);
            } else {
                importURL = "http://sru.gbv.de/gvk?version=1.1";
                query.setBaseUrl(importURL);
            }
            externalSearch(internal, query, importURL);
        }
        if (stadtBib != null
            && stadtBib.isSelected()) {
            Logger.getInstance().debug(this.getClass(), "starting external search 2");
            final int internal = selectTableModel.getRowCount();
            if (query == null) {
                query = new XMLMARC21CatalogDataSource();
            }
            String importURLs = Parameter.getInstance().getValue(Parameter.VERBUND_PARTNER);
            // Partner URLs are listed one per line, and each line runs its own external search.
            StringTokenizer tokenizer = new StringTokenizer(importURLs, "\n");
            while (tokenizer.hasMoreTokens()) {
                externalSearch(internal, query, tokenizer.nextToken());
            }
        }
        super.endOfListThread(listThread);
    }

    /**
     * Runs one blocking external query with the current criteria and adds each record as a table
     * row, giving up after about ten seconds. A countdown thread shows the seconds left, and the
     * AliveConfirmer stops the query when they reach zero.
     */
    private void externalSearch(final int internal, XMLMARC21CatalogDataSource query, String importURL) {
        query.setBaseUrl(importURL);
        if (mustTabbedPane1.getSelectedIndex() == 0) {
            String searchValue = searchField.getText();
            // On the first tab the search word is passed on as full text only when wrapped in
            // double quotes, which are stripped. On other tabs the full-text field is used.
            if (searchValue.startsWith("\"") && searchValue.endsWith("\"")) {
                searchValue = searchValue.substring(1, searchValue.length() - 1);
                query.setVolltext(searchValue);
            }
        } else {
            query.setVolltext(globalSearchTextField.getText());
        }
        query.setAuthor(tfAutor.getText());
        query.setTitel(tfTitel.getText());
        query.setSchlagwort(tfSchlagwort.getText());
        query.setMedart(mediaTypeBox.getSelectedIdentifier().getStringIdentifier());
        // Limits external results to what is left of MAX_ENTRIES. For example, 500 minus 120
        // internal rows allows 380.
        query.setMaxRecords(Parameter.getInstance().getValueAsInt(Parameter.MAX_ENTRIES) - internal);
        currentExternalCatalogData = null;
        final int timeoutSeconds = 10;
        query.setTimeout(timeoutSeconds * 1000);
        Thread countdown = new MustThread() {
            public void run() {
                remaining = timeoutSeconds;
                Logger.getInstance().debug(this.getClass(), remaining + " remaining seconds for external search");
                // Loops until a result arrives or the time runs out. The decrement happens inside
                // the posted message update, once per second, so the confirmer sees zero about ten
                // seconds later.
                while (currentExternalCatalogData == null && remaining > 0) {
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            setMessage("Externe Recherche ... (" + remaining-- + ")");
                        }
                    });
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        Logger.getInstance().error(this.getClass(), e);
                    }
                }
            }
        };
        countdown.start();
        try {
            currentExternalCatalogData = query.get(new AliveConfirmer() {
                public boolean isToRun() {
                    if (remaining > 0) {
                        return true; // weitermachen
                    } else {
                        return false;
                    }
                }
            });
            Logger.getInstance().debug(this.getClass(), "external search result size = " + currentExternalCatalogData.size());
            int catIndex = -1;
            for (Iterator<CatalogData> iterator = currentExternalCatalogData.iterator(); iterator.hasNext(); ) {
                CatalogData catData = iterator.next();
                // In combined mode the title cell reads "author: title", or just the title when
                // the author is empty.
                String autTit = catData.autor;
                if (autTit.length() > 0) {
                    autTit += ": " ;
                }
                autTit += catData.titel;
                Vector<Object> objects = new Vector<Object>();
                // Empty strings fill the columns that external data cannot supply, so the row
                // keeps the same column count and order as getRowObjects.
                objects.add(getMedartObject(catData.medArtKb));
                if (antolin) {
                    objects.add("");
                }
                if (Parameter.getInstance().isSeparateAuthorTitle()) {
                    objects.add(catData.autor);
                    objects.add(catData.titel);
                } else {
                    objects.add(autTit);
                }
                objects.add(catData.systemId);
                if (showMedienEtik) {
                    objects.add("");
                }
                if (showRoom) {
                    objects.add("");
                }
                for (int i = 0; i < additionalColumns.length; i++) {
                    objects.add("");
                }
                // Availability shows "ext.: " plus the library note when partner search is
                // configured, and otherwise the "zu_kopieren" text. Both values turn the cell blue
                // in the colouring rule.
                if (stadtBib != null) {
                    objects.add("ext.: " + catData.biblHinw);
                } else {
                    objects.add(getAppResStr("zu_kopieren"));
                }
                // The identifier pairs the external marker with the record's position in the list
                // returned by this call. For example, the third record gets (EXTERNAL_PSEUDO_NI,
                // 2).
                selectTableModel.addIndexedRow(objects.toArray(),
                    new Identifier(new Object[] { Integer.valueOf(EXTERNAL_PSEUDO_NI), Integer.valueOf(++catIndex)}));
            }
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    setMessageToKeep(internal + " Fundstellen intern, " + (selectTableModel.getRowCount() - internal) + " extern");
                }
            });
        } catch (final Exception e) {
            Logger.getInstance().error(this.getClass(), e);
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    setMessageToKeep(internal + " Fundstellen intern, extern: " + e.getMessage());
                }
            });
        }
    }

    /**
     * External rows are shown from the cached CatalogData, and catalog rows through their
     * identifiers. Inside a list frame a detail frame is created once and reused. Otherwise the
     * inlay's presentation instance is used, with the search words highlighted.
     */
    protected void presentButtonAction() {
        Identifier identifier = getSelectedIdentifier();
        if (identifier.getIntIdentifier(0) == EXTERNAL_PSEUDO_NI) {
            if (getFrame() instanceof AbstractDataListFrame) {
                if (detailFrame == null) {
                    detailFrame = new FrKataDtCataData();
                }
                detailFrame.present(currentExternalCatalogData.elementAt(identifier.getIntIdentifier(1)));
            } else {
                lastSelectionIdentifier = getSelectedIdentifier();
                KataPresentationInlay kataPresentationInlay =
                    (KataPresentationInlay)getPresentationCreator().getInstance();
                kataPresentationInlay.setStringsToHighlight(getStringsToHighlight());
                kataPresentationInlay.present(currentExternalCatalogData.elementAt(identifier.getIntIdentifier(1)));

                repaint();
                setVisible(true);
            }
        } else {
            if (getFrame() instanceof AbstractDataListFrame) {
                if (detailFrameRegular == null) {
                    detailFrameRegular = new FrKataDt();
                }
                detailFrameRegular.present(getSelectedIdentifierVector());
                detailFrameRegular.setStringsToHighlight(getStringsToHighlight());
            } else {
                lastSelectionIdentifier = getSelectedIdentifier();
                KataPresentationInlay kataPresentationInlay =
                    (KataPresentationInlay)getPresentationCreator().getInstance();
                kataPresentationInlay.setStringsToHighlight(getStringsToHighlight());
                // Only catalog rows get next/previous navigation through this list.
                kataPresentationInlay.setNextPreviousSupporter(this);
                kataPresentationInlay.present(getSelectedIdentifierVector());
                repaint();
                setVisible(true);
            }
        }
    }

    /**
     * Collects the distinct blank-separated words of all search fields for highlighting. A quoted
     * search word is unquoted first, so "\"red fox\"" gives red and fox.
     */
    private String[] getStringsToHighlight() {
        int wordCount = 0;
        HashSet<String> strings = new HashSet<String>();
        String searchValue = searchField.getText();
        if (searchValue.startsWith("\"") && searchValue.endsWith("\"")) {
            searchValue = searchValue.substring(1, searchValue.length() - 1);
        }
        addTo(strings, searchValue);
        addTo(strings, tfTitel.getText());
        addTo(strings, tfAutor.getText());
        if (tfSignatur != null) addTo(strings, tfSignatur.getText());
        if (classi != null) addTo(strings, classi.getWords());
        addTo(strings, tfSchlagwort.getText());
        addTo(strings, globalSearchTextField.getText());
        // toArray with a zero-length array returns a new array sized to the set.
        return strings.toArray(new String[wordCount]);
    }

    /**
     * Empty content adds nothing. Duplicates collapse because of the set.
     */
    private void addTo(HashSet<String> strings, String content) {
        if (! "".equals(content)) {
            StringTokenizer tokenizer = new StringTokenizer(content, " ");
            while (tokenizer.hasMoreTokens()) {
                strings.add(tokenizer.nextToken());
            }
        }
    }

    /**
     * For an external row, a new record is started with that row's media type, and the property
     * inlay is pre-filled from the cached CatalogData on the event queue after newButtonAction has
     * returned. Catalog rows are copied by the base class.
     */
    protected void copyButtonAction() {
        final Identifier identifier = getSelectedIdentifier();
        if (identifier.getIntIdentifier(0) == EXTERNAL_PSEUDO_NI) {
            CatalogData cd = currentExternalCatalogData.elementAt(identifier.getIntIdentifier(1));
            // Kept so getSelectedMedart can answer for the external row. currentMedartKb is set
            // before newButtonAction, which runs right after.
            selectedMedart = cd.medArtKb;
            currentMedartKb = cd.medArtKb;
            newButtonAction();
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    KataPropertyInlay kataPropertyInlay =
                        (KataPropertyInlay)getPropertyAdministrationInlay(cd.medArtKb);
                    kataPropertyInlay.preAllocate(cd);
                    kataPropertyInlay.medArtKb.setSelectedIdentifier(new Identifier(cd.medArtKb));
                }
            });
        } else {
            super.copyButtonAction();
        }
    }

    /**
     * Asks for confirmation per selected entry. A positive result from the dialog counts as
     * deleted and closes any open property inlay. Cancel stops the remaining entries, and the
     * selection is then left in place.
     */
    protected void deleteButtonAction() {
        Vector<Identifier> identifiers = getSelectedIdentifierAsVector();
        Logger.getInstance().debug(this.getClass(), "deletion request for " + identifiers.size() + " items");
        DlMedienDelConf dlMedienDelConf = GlobalInWui.getInstance().getDlMedienDelConf(getFrame());
        for (Identifier identifier : identifiers) {
            if (dlMedienDelConf.present(identifier) > 0) {
                if (getAssociatedPropertyAdministrationInlay() != null) {
                    getAssociatedPropertyAdministrationInlay().closeInstance();
                }
                setMessageToKeep(getTranslation("TEXT_ENTRY_DELETED"));
            } else {
                if (dlMedienDelConf.isCanceled()) {
                    break;  // konzeptionell gesehen, soll das Abbrechen für ganze Stapel von Löschvorgängen gelten
                }
            }
        }
        if (! dlMedienDelConf.isCanceled()) {
            clearSelection();   // in Abbruchfällen evtl. Teillöschung zur Info belassen
        }
    }

    /**
     * External rows report the media type stored by the last external copy. Other rows use the
     * base implementation.
     */
    protected String getSelectedMedart() {
        Identifier identifier = getSelectedIdentifier();
        if (identifier.getIntIdentifier(0) == EXTERNAL_PSEUDO_NI) {
            return selectedMedart;
        } else {
            return super.getSelectedMedart();
        }
    }

    /**
     * The catchword dialog is static, so this closes it for every instance, not only this one.
     */
    public void closeInstance() {
        if (catchwordSelection != null)
            catchwordSelection.closeInstance();
    	super.closeInstance();
    }

    /**
     * Destroys the presentation instance created by getPresentationCreator before the base class
     * frees its own resources.
     */
    protected void free() {
        if (presentationCreator != null)
            presentationCreator.destroyInstance();
        super.free();
    }
}
