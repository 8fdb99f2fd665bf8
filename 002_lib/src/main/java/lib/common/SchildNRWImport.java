/*
 * Imports delimited text exports into course records, reader-to-course links, card numbers and
 * guardian fields of reader records. Each public import that takes a file name first reads one
 * line with TextFile to guess the delimiter. It then reopens the file as a
 * DataTextObjectWithDelimiter, using the encoding stored by the matching checkXFile(String,
 * String) call, and hands it to a private worker; the BufferedReader variants pass no encoding.
 * Every worker reads the header row into 1-based column positions, where 0 means absent, and
 * throws NoDataFoundException when required columns are missing. It then handles rows until the
 * input ends or aliveConfirmer stops it, finding readers through the inherited doLeser record.
 */
package lib.common;

import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.CSVImport;
import de.lorvatra.io.Logger;
import de.lorvatra.io.TextFile;

import java.io.BufferedReader;
import java.sql.Date;
import java.util.Hashtable;

import lib.data.DoKurse;
import lib.data.DoLeserKurse;

public class SchildNRWImport extends LeserImport { 
  
  /**
   * Each inner array is one header set; this is the only constant with two sets, while the other
   * getters wrap their single set in a one-row array.
   */
  public static final String[][] schuelerMandatory = { {"Nachname","Vorname","Geburtsdatum"},{"name_1","name_2","dat_geburt"}};
  public final static String[] kurseMandatory = {"KursBez","Jahrgang"};
  public static final String[]
    kursZuordnungMandatory = {"Nachname","Vorname","Geburtsdatum","Kurs"};
  
    public final static String[] ausweisMandatory = 
        {"Interne ID-Nummer","Nachname","Vorname","Geburtsdatum"};
  public static final String[]
    erzieherMandatory = {"Nachname","Vorname","Geburtsdatum","Nachname 1.Person","Anschreiben"};
  
  public SchildNRWImport(ExtendedSessionResources xres) {
    super(xres);
    // Sets the preferred delimiters, in this order, for the inherited delimiter guessing used by
    // every import below.
    setPreferredDelimiter(new char[]{'|',';',','} );
  }
  
  public String[][] getSchuelerMandatory() {
      return schuelerMandatory;
  }
  
  public String[][] getKurseMandatory() { return new String[][] {kurseMandatory}; }
  public String[][] getKursZuordnungMandatory() { return
      new String[][] {kursZuordnungMandatory}; }
  public String[][] getAusweisMandatory() { return
      new String[][] {ausweisMandatory}; }
  public String[][] getErzieherMandatory() { return
            new String[][] {erzieherMandatory}; }


  /**
   * Returns null when the header check passes, otherwise the NoDataFoundException message; other
   * exceptions from checkFile propagate to the caller.
   */
  public String checkSchuelerFile(BufferedReader reader) {
    String message = null;
    try { checkFile(reader, schuelerMandatory); }
    catch (CSVImport.NoDataFoundException nx) { message = nx.getMessage(); }
    return message;
  }
  
  public String checkKurseFile(BufferedReader reader) {
    String message = null;
    try { checkFile(reader,
            kurseMandatory); }
    catch (CSVImport.NoDataFoundException nx) { message = nx.getMessage(); }
    return message;
  }

  public String checkKursZuordnungFile(BufferedReader reader) {
    String message = null;
    try { checkFile(reader,
            kursZuordnungMandatory); }
    catch (CSVImport.NoDataFoundException nx) { message = nx.getMessage(); }
    return message;
  }
  
  public String checkAusweisFile(BufferedReader reader) {
    String message = null;
    try { checkFile(reader, ausweisMandatory); }
    catch (CSVImport.NoDataFoundException nx) { message = nx.getMessage(); }
    return message;
  }
  
  public String checkErzieherFile(BufferedReader reader) {
    String message = null;
    try { checkFile(reader, erzieherMandatory); }
    catch (CSVImport.NoDataFoundException nx) { message = nx.getMessage(); }
    return message;
  }

  /**
   * Stores the encoding returned by checkFile in kursEncoding, which importKurse(String) later
   * opens the file with; when the check throws, the assignment never runs and the field keeps its
   * previous value.
   */
  public String checkKurseFile(String fileName, String charset) {
    String message = null;
    try { kursEncoding = checkFile(fileName, kurseMandatory, charset); }
    catch (CSVImport.NoDataFoundException nx) { message = nx.getMessage();
    }
    return message;
  }

  /**
   * Same pattern as checkKurseFile, filling kursZOEncoding for importKurszuordnung(String).
   */
  public String checkKursZuordnungFile(String fileName, String charset) {
    String message = null;
    try { kursZOEncoding = checkFile(fileName, kursZuordnungMandatory, charset); }
    catch (CSVImport.NoDataFoundException nx) { message = nx.getMessage(); }
    return message;
    }
  
  public String checkAusweisFile(String fileName, String charset) {
    String message = null;
    try { ausweisEncoding = checkFile(fileName, ausweisMandatory, charset); }
    catch (CSVImport.NoDataFoundException nx) { message = nx.getMessage(); }
    return message;
  }
  
  public String checkErzieherFile(String fileName, String charset) {
    String message = null;
    try { erzieherEncoding = checkFile(fileName, erzieherMandatory, charset); }
    catch (CSVImport.NoDataFoundException nx) { message = nx.getMessage(); }
    return message;
  }

  /**
   * Courses are written before the assignments, so links made in the second pass use the same
   * two-part key (course name, year) that the first pass loads or creates.
   */
  public void importKurse(String kursFileName, String kursZuordnungFileName) throws CSVImport.NoDataFoundException {
    importKurse(kursFileName);
    importKurszuordnung(kursZuordnungFileName);
  }
  
  /**
   * Maps one header name, case-insensitively, to its ColumnPointer field; several spellings share
   * a field, and the last matching header wins. Names not handled here go to the superclass.
   */
  protected void setColumnIndex(String category, int colIndex, ColumnPointer colPointer) {
    /* 1. Persondaten */
    if (category.equalsIgnoreCase("Interne ID-Nummer")) {
            colPointer.colId = colIndex; }
    else if (category.equalsIgnoreCase("Nachname")) {
      colPointer.colNachname = colIndex; }
    else if (category.equalsIgnoreCase("Vorname")) {
      colPointer.colVorname = colIndex; }
    else if (category.equalsIgnoreCase("Geburtsdatum")) {
      colPointer.colGeburtsdatum = colIndex; }
    else if (category.equalsIgnoreCase("Strasse")) {
      colPointer.colStrNr = colIndex; }
    else if (category.equalsIgnoreCase("Straße")) {
      colPointer.colStrNr = colIndex; }
    else if (category.equalsIgnoreCase("PLZ")) {
      colPointer.colPLZ = colIndex; }
    else if (category.equalsIgnoreCase("Postleitzahl")) {
      colPointer.colPLZ = colIndex; }
    else if (category.equalsIgnoreCase("Ort")) {
      colPointer.colOrt = colIndex; }
    else if (category.equalsIgnoreCase("OrtAbk")) {
      colPointer.colOrt = colIndex; }
    else if (category.equalsIgnoreCase("Ortsname")) {
      colPointer.colOrt = colIndex; }
    else if (category.equalsIgnoreCase("Telefon")) {
      colPointer.colFon = colIndex; }
    else if (category.equalsIgnoreCase("Telefon-Nr.")) {
      colPointer.colFon = colIndex; }
    else if (category.equalsIgnoreCase("Telefon (Festnetz)")) {
      colPointer.colFon = colIndex; }
    else if (category.equalsIgnoreCase("Fax")) {
      colPointer.colFax = colIndex; }
    else if (category.equalsIgnoreCase("EMail")) {
      colPointer.colEmail = colIndex; }
    else if (category.equalsIgnoreCase("E-Mail")) {
      colPointer.colEmail = colIndex; }
    else if (category.equalsIgnoreCase("EMailG")) {
      colPointer.colEmailGesch = colIndex; }
    else if (category.equalsIgnoreCase("E-MailG")) {
      colPointer.colEmailGesch = colIndex; }
    else if (category.equalsIgnoreCase("Geschlecht")) {
      colPointer.colGesc = colIndex; }
    
    /* 3. Leserdaten */
    else if (category.equalsIgnoreCase("Klasse")) {
      colPointer.colKlasse = colIndex; }
    
    else if (category.equalsIgnoreCase("Jahrgang")) {
      colPointer.colJahrgang = colIndex; }
    else if (category.equalsIgnoreCase("Konfession")) {
        // A coded Konfession column overwrites an earlier Klartext mapping, so together with the
        // check below the coded column wins in either header order; a Klartext header that is
        // skipped here falls through to the superclass.
        colPointer.colReligion = colIndex;
    }
    // plain-text denomination only if no coded column was found
    else if ((category.equalsIgnoreCase("Konfession (Klartext)"))
            && (colPointer.colReligion == 0))
    {
      colPointer.colReligion = colIndex; }
    else
      super.setColumnIndex(category, colIndex, colPointer); 
  }
  
  /**
   * Tries three lookups in turn and stops at the first that loads doLeser: external ID, then name
   * and birth date via loadLeserByName, then the card number that remindAusweisnummer stored for
   * the same name key. Missing columns leave the name parts empty and the date null.
   */
  protected boolean identifyUser(DataTextObjectWithDelimiter dtwd, ColumnPointer colData) {
    String lastName = "";
    String firstName = "";
    java.sql.Date dateOfBirth = null;
    if (colData.colNachname > 0) {
      lastName = dtwd.getText(colData.colNachname); }
    if (colData.colVorname > 0) {
      firstName = dtwd.getText(colData.colVorname); }
    if (colData.colGeburtsdatum > 0) {
      dateOfBirth = dtwd.getDate(colData.colGeburtsdatum); } 
    boolean userFound = false;
    String externalId;
    // Only a present and non-empty ID cell is used; a failed ID lookup still falls through to the
    // name search.
    if (colData.colId > 0 && (externalId = dtwd.getText(colData.colId)).length() > 0) {
      userFound = doLeser.loadByExternalId(externalId); }
    if (!userFound) {  
      userFound = loadLeserByName(lastName, firstName, dateOfBirth); }
    String barcode;
    // nameToId stays null until remindAusweisnummer has run, so without that call this fallback is
    // skipped.
    if (!userFound && nameToId != null && (barcode = nameToId.get(getKey(lastName, firstName,
            dateOfBirth))) != null) {
      userFound = doLeser.loadByBarcode(barcode); }
    return userFound;
  }

    /**
     * Builds the lookup key, for example "X|Y|2009-05-17"; a missing birth date yields "X|Y|null",
     * so rows without dates still match each other.
     */
    private String getKey(String nachName, String vorName, java.sql.Date gebDatum) {
        return nachName+"|"+vorName+"|"+gebDatum;
    }

    /**
     * Guesses the delimiter from the reader itself and wraps the same reader; unlike the file-name
     * variant, the wrapper is not closed here.
     */
    public void importKurse(BufferedReader reader) throws CSVImport.NoDataFoundException {
    char delimiter = guessDelimiter(reader);
    DataTextObjectWithDelimiter dtwd = 
      new DataTextObjectWithDelimiter(reader, delimiter);
    importKurse(dtwd);
  }

  /**
   * Opens the file twice: once to read the first line for the delimiter, then again with
   * kursEncoding for the actual parse.
   */
  private void importKurse(String textFileName) throws CSVImport.NoDataFoundException {
    TextFile reader = new TextFile(textFileName);
    String line = "";
    // An empty file leaves line as "", which is what guessDelimiter then receives.
    if (reader.nextLine()) line = reader.getLine();
    char delimiter = guessDelimiter(line);
    reader.close();
    DataTextObjectWithDelimiter dtwd = 
      new DataTextObjectWithDelimiter(textFileName, delimiter, kursEncoding);
    importKurse(dtwd);
    dtwd.close();
  }
  
  /**
   * Creates or updates one course per data row, keyed by trimmed course name and year.
   */
  private void importKurse(DataTextObjectWithDelimiter dtwd) throws CSVImport.NoDataFoundException {
    int icol = 0, colKursKb = 0, colJahrgang = 0, colFach = 0, colKursart = 0;
    String category;
    DoKurse doKurse = new DoKurse(docd);
    doKurse.setSilentUpdate(true);
    dtwd.nextRow();
    // The non-short-circuit | makes getText(++icol) run on every test, which both advances icol
    // and assigns category. Columns 1 to maxColCheck are scanned even through blank headers, and
    // scanning continues past them while headers are non-empty. With || the right side would be
    // skipped, icol would stay put and the loop would never end.
    while ((icol < maxColCheck) | ((category = dtwd.getText(++icol)).length() > 0)) {
      if (category.equalsIgnoreCase("KursBez")) { colKursKb = icol; }
      else if (category.equalsIgnoreCase("Jahrgang")) { colJahrgang = icol; }
      else if (category.equalsIgnoreCase("Fach")) { colFach = icol; }
      else if (category.equalsIgnoreCase("Kursart")) { colKursart = icol; }
    }
    // Fach and Kursart are optional; only the course name and year columns are required.
    if (colKursKb == 0 || colJahrgang == 0) { throw new CSVImport.NoDataFoundException(kurseMandatory); }
    // aliveConfirmer, when set, is checked before each row, so a stop request ends the import
    // between rows.
    while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && dtwd.nextRow()) {
      String kursBez = dtwd.getText(colKursKb).trim();
      setStatusInformation("Kurs "+kursBez);
      String jahrgang = dtwd.getText(colJahrgang);
      // The key uses the trimmed course name and the year as read; for example a row "M1" with
      // year "EF" loads or creates the course (M1, EF).
      if (!doKurse.load(new Identifier(new Object[] {kursBez, jahrgang}))) {
        doKurse.newRow();
        doKurse.setText("KursKb", kursBez);
        doKurse.setText("Jahrgang", jahrgang);
        // For a new row KursKb and KursBez both receive the same trimmed course name.
        doKurse.setText("KursBez", dtwd.getText(colKursKb).trim());
      }
      // Optional fields are also written on existing courses, so a repeated row with the same key
      // updates them, and the last row wins.
      if (colFach > 0)
        doKurse.setText("Fach", dtwd.getText(colFach).trim());
      if (colKursart > 0)
        doKurse.setText("Kursart", dtwd.getText(colKursart).trim());
      doKurse.save();
    }
  }
  
  public void importKurszuordnung(BufferedReader reader) throws CSVImport.NoDataFoundException {
    char delimiter = guessDelimiter(reader);
    DataTextObjectWithDelimiter dtwd =
      new DataTextObjectWithDelimiter(reader, delimiter);
    importKurszuordnung(dtwd);
  }

  private void importKurszuordnung (String textFileName) throws CSVImport.NoDataFoundException {
    TextFile reader = new TextFile(textFileName);
    String line = "";
    if (reader.nextLine()) line = reader.getLine();
    char delimiter = guessDelimiter(line);
    reader.close();
    DataTextObjectWithDelimiter dtwd =
      new DataTextObjectWithDelimiter(textFileName, delimiter, kursZOEncoding);
    importKurszuordnung(dtwd);
    dtwd.close();
  }
  
  /**
   * Links each identified reader to a course, taking the year from the reader record rather than
   * from the file.
   */
  private void importKurszuordnung(DataTextObjectWithDelimiter dtwd) throws CSVImport.NoDataFoundException {
    ColumnPointer colPointer = new ColumnPointer();
    int icol = 0;
    String category;
    DoLeserKurse doLeserKurse = new DoLeserKurse(docd);
    doLeserKurse.setSilentUpdate(true);
    // Runs before the header is read, so it takes effect even when the header check below throws.
    doLeserKurse.unlinkAllCompletely();
    dtwd.nextRow();
    // Only these four columns are recorded; the ID column is not mapped by this loop.
    while ((icol < maxColCheck) | ((category = dtwd.getText(++icol)).length() > 0)) {
      if (category.equalsIgnoreCase("Nachname")) { colPointer.colNachname = icol; }
      else if (category.equalsIgnoreCase("Vorname")) { colPointer.colVorname = icol; }
      else if (category.equalsIgnoreCase("Geburtsdatum")) { colPointer.colGeburtsdatum = icol; }
      else if (category.equalsIgnoreCase("Kurs")) { colPointer.colKurs = icol; }
    }
    
    if (colPointer.colNachname == 0 || colPointer.colVorname == 0
            || colPointer.colGeburtsdatum == 0 || colPointer.colKurs == 0) {
      throw new CSVImport.NoDataFoundException(kursZuordnungMandatory); }
    while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && dtwd.nextRow()) {
      if (identifyUser(dtwd, colPointer)) {
          setStatusInformation("Kurse von "+doLeser.getTitledFullName());
          // isLinked is checked first so that a duplicate row does not create a second link; for
          // example Kurs "M1" for a reader in year "EF" targets the course key (M1, EF).
          if (!doLeserKurse.isLinked(doLeser.getIdentifier(), new Identifier(new Object[]
            {dtwd.getText(colPointer.colKurs).trim(), doLeser.getText("Jahrgang")}))) {
            doLeserKurse.link(doLeser.getIdentifier(),
              new Identifier(new Object[] {dtwd.getText(colPointer.colKurs).trim(),
                  doLeser.getText("Jahrgang")}));
          }
        }
      else {
        // Rows with no matching reader are logged and skipped; the import continues.
        Logger.getInstance().warn(getClass(), "Leistungsdaten ohne Schülerstamm: "+
            dtwd.getText(colPointer.colNachname)+", "+dtwd.getText(colPointer.colVorname));
      }
    }
  }


  /**
   * Name key from getKey mapped to prefixed card number; used by identifyUser as its last lookup.
   */
  private Hashtable<String, String> nameToId;

  
  /**
   * Reads a card file only into nameToId and writes no records; call it before importKurszuordnung
   * so that identifyUser can use the card fallback.
   */
  public void remindAusweisnummer(String textFileName) throws CSVImport.NoDataFoundException {
    TextFile reader = new TextFile(textFileName);
    String line = "";
    if (reader.nextLine()) line = reader.getLine();
    char delimiter = guessDelimiter(line);
    reader.close();
    DataTextObjectWithDelimiter dtwd =
      new DataTextObjectWithDelimiter(textFileName, delimiter, ausweisEncoding);
    remindAusweisnummer(dtwd);
    dtwd.close();
  }
  
  private void remindAusweisnummer(DataTextObjectWithDelimiter dtwd) 
    throws CSVImport.NoDataFoundException 
  {
    int colLastName = 0, colFirstName = 0, colDateOfBirth = 0;
    int ausweisNum = 0;
    int icol = 0;
    String category;
    // A fresh map on every call, so entries from an earlier file are dropped.
    nameToId = new Hashtable<String,String>();
    dtwd.nextRow();
    // Explicit card headers always take the card column, while Interne ID-Nummer is used only if
    // none is set yet, so an explicit card column wins in either header order.
    while ((icol < maxColCheck) | ((category = dtwd.getText(++icol)).length() > 0)) {
      if (category.equalsIgnoreCase("Nachname")) { colLastName = icol; }
      else if (category.equalsIgnoreCase("Vorname")) { colFirstName = icol; }
      else if (category.equalsIgnoreCase("Geburtsdatum")) { colDateOfBirth = icol; }
      else if (category.equalsIgnoreCase("Ausweisnummer")) { ausweisNum = icol; }
      else if (category.equalsIgnoreCase("Ausweis-Nr")) { ausweisNum = icol; }
      else if (category.equalsIgnoreCase("Interne ID-Nummer")) { if (ausweisNum == 0) ausweisNum = icol; }
    }
    
    // Only fails when both name columns are absent; either one alone is enough.
    if (colLastName == 0 && colFirstName == 0) {
      throw new CSVImport.NoDataFoundException(getMessage(schuelerMandatory)); }
    while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && dtwd.nextRow()) {
      String lastName = "";
      String firstName = "";
      String card = "";
      String userId;
      Date dateOfBirth = null;
      if (colLastName > 0) {
        lastName = dtwd.getText(colLastName); }
      if (colFirstName > 0) {
        firstName = dtwd.getText(colFirstName); }
      if (colDateOfBirth > 0) {
        dateOfBirth = dtwd.getDate(colDateOfBirth); }
      // Rows with both name parts empty are skipped and never enter the map.
      if ((lastName.length() == 0) && (firstName.length() == 0)) {
        continue; }
      card= dtwd.getText(ausweisNum);
      // Only non-empty cards are stored; a later row with the same name key overwrites the earlier
      // card.
      if (!"".equals(card)) {
        String cardId = ausweisPrefix+card;
        userId = getKey(lastName, firstName, dateOfBirth);
        nameToId.put(userId, cardId);
      }
    }
  }

  public void importAusweisnummer(BufferedReader reader) throws CSVImport.NoDataFoundException {
    char delimiter = guessDelimiter(reader);
    DataTextObjectWithDelimiter dtwd =
      new DataTextObjectWithDelimiter(reader, delimiter);
    importAusweisnummer(dtwd);
  }
  
  public void importAusweisnummer(String textFileName) throws CSVImport.NoDataFoundException {
    TextFile reader = new TextFile(textFileName);
    String line = "";
    if (reader.nextLine()) line = reader.getLine();
    char delimiter = guessDelimiter(line);
    reader.close();
    DataTextObjectWithDelimiter dtwd =
      new DataTextObjectWithDelimiter(textFileName, delimiter, ausweisEncoding);
    importAusweisnummer(dtwd);
    dtwd.close();
  }
    
  /**
   * Writes card numbers directly into reader records found by name and birth date.
   */
  private void importAusweisnummer(DataTextObjectWithDelimiter dtwd)
    throws CSVImport.NoDataFoundException
  {
    int colLastName = 0, colFirstName = 0, colDateOfBirth = 0;
    int ausweisNum = 0;
    int icol = 0;
    String category;
    dtwd.nextRow();
    while ((icol < maxColCheck) | ((category = dtwd.getText(++icol)).length() > 0)) {
      if (category.equalsIgnoreCase("Nachname")) { colLastName = icol; }
      else if (category.equalsIgnoreCase("Vorname")) { colFirstName = icol; }
      else if (category.equalsIgnoreCase("Geburtsdatum")) { colDateOfBirth = icol; }
      else if (category.equalsIgnoreCase("Ausweisnummer")) { ausweisNum = icol; }
      else if (category.equalsIgnoreCase("Ausweis-Nr")) { ausweisNum = icol; }
      else if (category.equalsIgnoreCase("Interne ID-Nummer")) { if (ausweisNum == 0) ausweisNum = icol; }
    }
    
    if (colLastName == 0 && colFirstName == 0) {
      throw new CSVImport.NoDataFoundException(getMessage(schuelerMandatory)); }
    while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && dtwd.nextRow()) {
      String lastName = "";
      String firstName = "";
      String card;
      Date dateOfBirth = null;
      if (colLastName > 0) {
        lastName = dtwd.getText(colLastName); }
      if (colFirstName > 0) {
        firstName = dtwd.getText(colFirstName); }
      if (colDateOfBirth > 0) {
        dateOfBirth = dtwd.getDate(colDateOfBirth); }
      if ((lastName.length() == 0) && (firstName.length() == 0)) 
        continue; 
      // Uses only the name lookup, without identifyUser's ID or card-map fallbacks.
      if (loadLeserByName(lastName, firstName, dateOfBirth)) {
        setStatusInformation(lastName);
        if (ausweisNum > 0) {
          card = dtwd.getText(ausweisNum);
          // The prefix is added only to a non-empty card, so an empty cell sets AusweisId to an
          // empty string.
          if (!"".equals(card)) {
            card = ausweisPrefix+card;
          }
          doLeser.setText("AusweisId", card);
          // Records the simple name of the runtime class, which for a subclass is the subclass
          // name.
          doLeser.setText("ExternId", this.getClass().getSimpleName());
        }
        // The record is saved even when no card column exists and nothing was changed.
        doLeser.save();
      }
      else {
        Logger.getInstance().warn(getClass(), "no link to "+lastName+", "+firstName);
      }
    }
  }
  
 public void importErzieher(BufferedReader reader) throws CSVImport.NoDataFoundException {
    char delimiter = guessDelimiter(reader);
    DataTextObjectWithDelimiter dtwd =
      new DataTextObjectWithDelimiter(reader, delimiter);
    importErzieher(dtwd);
  }
  
  public void importErzieher(String textFileName) throws CSVImport.NoDataFoundException {
    TextFile reader = new TextFile(textFileName);
    String line = "";
    if (reader.nextLine()) line = reader.getLine();
    char delimiter = guessDelimiter(line);
    reader.close();
    DataTextObjectWithDelimiter dtwd =
      new DataTextObjectWithDelimiter(textFileName, delimiter, erzieherEncoding);
    importErzieher(dtwd);
    dtwd.close();
  }
    
  /**
   * Copies first-person guardian fields into reader records, only for rows flagged for letters.
   */
  private void importErzieher(DataTextObjectWithDelimiter dtwd)
    throws CSVImport.NoDataFoundException
  {
    int colNachname = 0, colVorname = 0, colGeburtsdatum = 0, colAnschreiben = 0;
    int colNachname1Person = 0, colVorname1Person = 0, colAnrede1Person = 0;
    int icol = 0;
    String category;
    dtwd.nextRow();
    while ((icol < maxColCheck) | ((category = dtwd.getText(++icol)).length() > 0)) {
      if (category.equalsIgnoreCase("Nachname")) { colNachname = icol; }
      else if (category.equalsIgnoreCase("Vorname")) { colVorname = icol; }
      else if (category.equalsIgnoreCase("Geburtsdatum")) { colGeburtsdatum = icol; }
      else if (category.equalsIgnoreCase("Anschreiben")) { colAnschreiben = icol; }
      else if (category.equalsIgnoreCase("Anrede 1.Person")) { colAnrede1Person = icol; }
      else if (category.equalsIgnoreCase("Nachname 1.Person")) { colNachname1Person = icol; }
      else if (category.equalsIgnoreCase("Vorname 1.Person")) { colVorname1Person = icol; }
    }
    
    if (colNachname == 0 && colVorname == 0) {
      throw new CSVImport.NoDataFoundException(getMessage(schuelerMandatory)); }
    while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && dtwd.nextRow()) {
      String lastName = "";
      String firstName = "";
      Date dateOfBirth = null;
      boolean werbung = false;
      // Only an exact "J" counts; any other value, including "j" or blank, skips the row.
      if ("J".equals(dtwd.getText(colAnschreiben)))
        werbung = true;
      if (colNachname > 0) {
        lastName = dtwd.getText(colNachname); }
      if (colVorname > 0) {
        firstName = dtwd.getText(colVorname); }
      if (colGeburtsdatum > 0) {
        dateOfBirth = dtwd.getDate(colGeburtsdatum); }
      // Mandatory headers are enforced by checkErzieherFile; here only a missing pair of name
      // columns throws.
      if (((lastName.length() == 0) && (firstName.length() == 0))
              || !werbung) {
        continue;
      }
      if (loadLeserByName(lastName, firstName, dateOfBirth)) {
        setStatusInformation(lastName);
        if (colAnrede1Person > 0) {
          // Any salutation other than exactly "Herr" or "Frau" leaves ErBeSex unchanged.
          if ("Herr".equals(dtwd.getText(colAnrede1Person)))
            doLeser.setText("ErBeSex", "M");
          else if ("Frau".equals(dtwd.getText(colAnrede1Person))) 
            doLeser.setText("ErBeSex", "W");
        }
        if (colNachname1Person > 0)
          doLeser.setText("ErBeNanam", dtwd.getText(colNachname1Person));
        if (colVorname1Person > 0)
          doLeser.setText("ErBeVornam", dtwd.getText(colVorname1Person));
        doLeser.save();
      }
      else {
        Logger.getInstance().warn(getClass(), "no link to "+lastName+", "+firstName);
      }
    }
  }

    /**
     * Modes for how loadExactlyByName treats the birth date.
     */
    private static final int BIRTHDAY_TOLERANCE_NONE = 0;
    private static final int BIRTHDAY_TOLERANCE_ACCEPT_MISSING_BIRTHDAY_IF_NOT_AMBIGUOUS = 1;
    private static final int BIRTHDAY_TOLERANCE_ACCEPT_ANY_BIRTHDAY_NOT_NULL_TO_CHANGE = 2;
    /**
     * With this initial value, loadExactlyByName goes straight to the plain name-and-date lookup.
     */
    private int birthdayTolerance = BIRTHDAY_TOLERANCE_NONE;

  /**
   * Tries the full last name first; if that fails and it contains '#', retries with the part
   * before the first '#', for example "Name#2" becomes "Name".
   */
  private boolean loadLeserByName(String lastName, String firstName, Date dateOfBirth) {
    boolean userLoaded = loadExactlyByName(lastName, firstName, dateOfBirth);
    int posi;
    // retry with the last name cut off at '#'
    if (!userLoaded && (posi = lastName.indexOf("#")) != -1)
      userLoaded = loadExactlyByName(lastName.substring(0, posi), firstName, dateOfBirth);
    return userLoaded;
  }
  
  /**
   * The result comes from the final loadByName call alone; the calls made in the switch only run
   * before it, and their return values are not used.
   */
  private boolean loadExactlyByName(String lastName, String firstName, Date dateOfBirth) {
    switch (birthdayTolerance) {
      case BIRTHDAY_TOLERANCE_NONE:
        break;
      case BIRTHDAY_TOLERANCE_ACCEPT_MISSING_BIRTHDAY_IF_NOT_AMBIGUOUS:
        // No break: mode 1 also runs the mode 2 call after this one.
        doLeser.loadByNameUnique(lastName, firstName);
        // falls through
      case BIRTHDAY_TOLERANCE_ACCEPT_ANY_BIRTHDAY_NOT_NULL_TO_CHANGE:
        doLeser.loadByNameGebdatNotNull(lastName, firstName);
        break;
    }
    return doLeser.loadByName(lastName, firstName, dateOfBirth);
  }
  
}
