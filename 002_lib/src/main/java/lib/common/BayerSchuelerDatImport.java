/*
 * Imports pupil records, courses and pupil-to-course assignments from delimited text exports into
 * the data objects inherited from LeserImport. Each import accepts either a BufferedReader or a
 * file path. The path variants read only the first line to guess the delimiter, close that file,
 * then reopen it with the matching encoding. Each parser reads a header row and records the
 * 1-based column of each known name, where 0 means the name was not found. It then processes data
 * rows until the input ends or aliveConfirmer asks to stop. The check methods validate a header
 * against the mandatory column lists without importing anything.
 */
package lib.common;

import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.CSVImport;
import de.lorvatra.io.Logger;
import de.lorvatra.io.TextFile;

import java.io.BufferedReader;
import java.sql.Date;

import lib.data.DoKurse;
import lib.data.DoLeser;
import lib.data.DoLeserKurse;

public class BayerSchuelerDatImport extends LeserImport
{
  /**
   * Two accepted header variants for the pupil file, differing only in whether the id column is
   * SCHUELER_ID or _SCHUELER_ID; checkFile receives both sets.
   */
  private static String[][] schuelerMandatory = 
        { { "SCHUELER_ID", "FAMILIENNAME", "VORNAMEN", "GEBURTSDATUM" },
          { "_SCHUELER_ID", "FAMILIENNAME", "VORNAMEN", "GEBURTSDATUM" } };

  /**
   * Also passed to the NoDataFoundException thrown by importKurse when either column is missing
   * from the header.
   */
  private static String[] kurseMandatory = { "KursBez", "Jahrgang" };

  /**
   * Used by checkKursZuordnungFile and by the exception thrown from importKurszuordnung.
   */
  private static String[] kursZuordnungMandatory =
        { "FAMILIENNAME", "VORNAMEN", "GEBURTSDATUM" };

  public BayerSchuelerDatImport( DesktopExtendedSessionResources esd )
  {
    super( esd );
    // Candidate delimiters handed to the inherited delimiter guessing.
    setPreferredDelimiter( new char[] { '|', ';', ',' } );
  }
  
  @Override
  protected String[][] getSchuelerMandatory()
  {
    return schuelerMandatory;
  }
  
  /**
   * Returns null when the header passes checkFile, otherwise the message of the
   * NoDataFoundException; every other check method follows the same contract for its own column
   * list.
   */
  @Override
  public String checkSchuelerFile( BufferedReader bure )
  {
    String result = null;
    try
    {
      checkFile( bure, schuelerMandatory );
    }
    catch( CSVImport.NoDataFoundException e )
    {
      result = e.getMessage();
    }
    return result;
  }
  
  public String checkKurseFile( BufferedReader bure )
  {
    String result = null;
    try
    {
      checkFile( bure, kurseMandatory );
    }
    catch( CSVImport.NoDataFoundException e )
    {
      result = e.getMessage();
    }
    return result;
  }
  
  public String checkKursZuordnungFile( BufferedReader bure )
  {
    String result = null;
    try
    {
      checkFile( bure, kursZuordnungMandatory );
    }
    catch( CSVImport.NoDataFoundException e )
    {
      result = e.getMessage();
    }
    return result;
  }

  /**
   * Same check as the reader variant, but checkFile opens the file by path.
   */
  public String checkSchuelerFile( String filePath )
  {
    String result = null;
    try
    {
      checkFile( filePath, schuelerMandatory );
    }
    catch( CSVImport.NoDataFoundException e )
    {
      result = e.getMessage();
    }
    return result;
  }
  
  public String checkKurseFile( String filePath )
  {
    String result = null;
    try
    {
      checkFile( filePath, kurseMandatory );
    }
    catch( CSVImport.NoDataFoundException e )
    {
      result = e.getMessage();
    }
    return result;
  }
  
  public String checkKursZuordnungFile( String filePath )
  {
    String result = null;
    try
    {
      checkFile( filePath, kursZuordnungMandatory );
    }
    catch( CSVImport.NoDataFoundException e )
    {
      result = e.getMessage();
    }
    return result;
  }

  public void importFromTextFile( String schuelerFilePath, boolean useId, boolean replaceBarcode ) throws CSVImport.NoDataFoundException
  {
    importSchueler( schuelerFilePath, useId, replaceBarcode );
  }

  public void importSchueler( BufferedReader bure, boolean useId, boolean replaceBarcode ) throws CSVImport.NoDataFoundException
  {
    // The reader overload guesses from the reader itself and passes no explicit encoding, unlike
    // the path overload, which uses schuelerEncoding.
    char delimiter = guessDelimiter( bure );
    importSchueler(new DataTextObjectWithDelimiter(bure, delimiter), useId, replaceBarcode);
  }

  public void importSchueler(String filePath, boolean useId, boolean replaceBarcode) throws CSVImport.NoDataFoundException
  {
    // guess delimiter from the first line
    TextFile inputFile = new TextFile( filePath );
    String line = "";
    if ( inputFile.nextLine() )
    {
      // The first line is read through a separate TextFile that is closed before parsing, so the
      // data reader starts again at the header row.
      line = inputFile.getLine();
    }
    char delimiter = guessDelimiter( line );
    inputFile.close();

    DataTextObjectWithDelimiter inp = new DataTextObjectWithDelimiter(
        filePath, delimiter, schuelerEncoding );
    importSchueler( inp, useId, replaceBarcode );
    inp.close();
  }
  
  private void importSchueler(DataTextObjectWithDelimiter inp, boolean useId, boolean replaceBarcode) throws CSVImport.NoDataFoundException
  {
    int colId = 0;
    int colNachname = 0;
    int colVorname = 0;
    int colPLZ = 0;
    int colOrt = 0;
    int colStr = 0;
    int colFon = 0;
    int colEmail = 0;
    int colGesc = 0;
    int colGeburtsdatum = 0;
    int colKlasse = 0;
    int colJahrgang = 0;
    int colReligion = 0;
    int colFremdsprache1 = 0;
    int colFremdsprache2 = 0;
    int colFremdsprache3 = 0;
    int colFremdsprache4 = 0;

    // Consumes the header row; the loop below reads column names from it.
    inp.nextRow();
    // The non-short-circuit | always evaluates ++i, so columns are numbered from 1. The loop
    // always checks columns up to maxColCheck, then continues while the next header is non-empty.
    // If maxColCheck were 3, it would check columns 1 to 3 even if they are blank, then column 4
    // and onwards, stopping at the first empty header.
    for ( int i = 0;
          i < maxColCheck | (inp.getText( ++i).trim()).length() > 0; )
    {
      String headerField = inp.getText( i ).trim();
      // Matching is case-insensitive, and a header name that appears twice keeps the later column.
      if ( headerField.equalsIgnoreCase( "SCHUELER_ID" ) )
      {
        colId = i;
      }
      else if ( headerField.equalsIgnoreCase( "_SCHUELER_ID" ) )
      {
        colId = i;
      }
      else if ( headerField.equalsIgnoreCase( "FAMILIENNAME" ) )
      {
        colNachname = i;
      }
      else if ( headerField.equalsIgnoreCase( "VORNAMEN" ) )
      {
        colVorname = i;
      }
      else if ( headerField.equalsIgnoreCase( "GEBURTSDATUM" ) )
      {
        colGeburtsdatum = i;
      }
      else if ( headerField.equalsIgnoreCase( "ANSCHR1_STR" ) )
      {
        colStr = i;
      }
      else if ( headerField.equalsIgnoreCase( "ANSCHR1_PLZ" ) )
      {
        colPLZ = i;
      }
      else if ( headerField.equalsIgnoreCase( "ANSCHR1_ORT" ) )
      {
        colOrt = i;
      }
      else if ( headerField.equalsIgnoreCase( "ANSCHR1_TEL" ) )
      {
        colFon = i;
      }
      else if ( headerField.equalsIgnoreCase( "E_MAIL1" ) )
      {
        colEmail = i;
      }
      else if ( headerField.equalsIgnoreCase( "GESCHLECHT" ) )
      {
        colGesc = i;
      }
      else if ( headerField.equalsIgnoreCase( "KLASSE" ) )
      {
        colKlasse = i;
      }
      else if ( headerField.equalsIgnoreCase( "JAHRGANGSSTUFE" ) )
      {
        colJahrgang = i;
      }
      else if ( headerField.equalsIgnoreCase( "RELIGION_ETHIK" ) )
      {
        colReligion = i;
      }
      else if ( headerField.equalsIgnoreCase( "FREMDSPRACHE1" ) )
      {
        colFremdsprache1 = i;
      }
      else if ( headerField.equalsIgnoreCase( "FREMDSPRACHE2" ) )
      {
        colFremdsprache2 = i;
      }
      else if ( headerField.equalsIgnoreCase( "FREMDSPRACHE3" ) )
      {
        colFremdsprache3 = i;
      }
      else if ( headerField.equalsIgnoreCase( "FREMDSPRACHE4" ) )
      {
        colFremdsprache4 = i;
      }
    }

    // aliveConfirmer is inherited; when it is null, the loop runs to the end of the input.
    while( ( aliveConfirmer == null || aliveConfirmer.isToRun() ) && inp.nextRow() )
    {
      String id = inp.getText( colId ).trim();
      String nachName = inp.getText( colNachname ).trim();
      String vorName = inp.getText( colVorname ).trim();
      Date gebDat = null;
      if( colGeburtsdatum > 0 )
      {
        gebDat = inp.getDate( colGeburtsdatum );
      }

      // Rows with neither surname nor first name are skipped before any lookup, so they create no
      // record.
      if( nachName.length() == 0 && vorName.length() == 0 )
      {
        continue;
      }

      // Lookup order is the external id first, then surname, first name and birthdate; a new row
      // is allocated only when both fail. For example, an id that is not in the table but whose
      // name and birthdate match updates the existing pupil, which then receives that id as
      // ExternId below.
      if( ( id.length() == 0 || !doLeser.loadByExternalId( id ) )
          && !doLeser.loadByName( nachName, vorName, gebDat ) )
      {
        doLeser.newRowWithNextIdentifierAllocation();
      }

      doLeser.setText( "Nachname", nachName );
      setStatusInformation( nachName );
      doLeser.setText( "Vorname", vorName );

      if( gebDat != null )
      {
        doLeser.setDate( "Geboren", gebDat );
      }

      // Optional fields are written only when their column exists; an existing column with an
      // empty cell overwrites the stored value with an empty string.
      if( colStr > 0 )
      {
        doLeser.setText( "Strasse", inp.getText( colStr ).trim() );
      }
      if( colPLZ > 0 )
      {
        doLeser.setText( "PLZ", inp.getText( colPLZ ).trim() );
      }
      if( colOrt > 0 )
      {
        doLeser.setText( "Ort", inp.getText( colOrt ).trim() );
      }
      if( colFon > 0 )
      {
        doLeser.setText( "FonPrivat", inp.getText( colFon ).trim() );
      }
      if( colEmail > 0 )
      {
        doLeser.setText( "emailPriv", inp.getText( colEmail ).trim() );
      }

      if( colGesc > 0 )
      {
        // The numeric codes 3 and 4 become M and W; any other value, such as "w", is stored
        // uppercased as "W".
        String geschlecht = inp.getText( colGesc ).trim().toUpperCase();
        if( "3".equals( geschlecht ) )
        {
          doLeser.setText( "Geschlecht", "M" );
        }
        else if( "4".equals( geschlecht ) )
        {
          doLeser.setText( "Geschlecht", "W" );
        }
        else
        {
          doLeser.setText( "Geschlecht", geschlecht );
        
        }
      }

      if( colKlasse > 0 )
      {
        String klasse = inp.getText( colKlasse ).trim();
        if( klasse.length() > 0 )
        {
          // An unknown class name creates and saves an AuslGru row at once, so its identifier
          // exists before the pupil references it through AuslGruNi.
          if( !doAuslGru.loadByAuslGruBz( klasse ) )
          {
            doAuslGru.newRowWithNextIdentifierAllocation();
            doAuslGru.setText( "AuslGruBz", klasse );
            doAuslGru.save();
          }
          doLeser.setInt( "AuslGruNi", doAuslGru.getIdentifyValueInt() );
        }
      }
      if( colJahrgang > 0 )
      {
        // Copied without trimming; importKurszuordnung later reads this stored value as part of
        // the course key.
        doLeser.setText( "Jahrgang", inp.getText( colJahrgang ) );
      }
      if( colReligion > 0 )
      {
        // Codes are compared after uppercasing, so "eth" becomes "ETH" and is stored as "Eth". Any
        // other code, such as "ISL", clears ReligionId.
        String religion = inp.getText( colReligion ).trim().toUpperCase();
        if( "RK".equals( religion ) )
        {
          doLeser.setText( "ReligionId", "RK" );
        }
        else if( "EV".equals( religion ) )
        {
          doLeser.setText( "ReligionId", "EV" );
        }
        else if( "ETH".equals( religion ) )
        {
          doLeser.setText( "ReligionId", "Eth" );
        }
        else
        {
          doLeser.setText( "ReligionId", "" );
        }
      }

      if( colFremdsprache1 > 0 )
      {
        // Each foreign-language cell passes untrimmed through the inherited unifyLanguage before
        // being stored.
        doLeser.setText( "FrSpra1Id", unifyLanguage( inp
            .getText( colFremdsprache1 ) ) );
      }
      if( colFremdsprache2 > 0 )
      {
        doLeser.setText( "FrSpra2Id", unifyLanguage( inp
            .getText( colFremdsprache2 ) ) );
      }
      if( colFremdsprache3 > 0 )
      {
        doLeser.setText( "FrSpra3Id", unifyLanguage( inp
            .getText( colFremdsprache3 ) ) );
      }
      if( colFremdsprache4 > 0 )
      {
        doLeser.setText( "FrSpra4Id", unifyLanguage( inp
            .getText( colFremdsprache4 ) ) );
      }

      if( colId > 0 )
      {
        doLeser.setText( "ExternId", inp.getText( colId ).trim() );
        // Read after any load or new-row allocation, so it reflects the current record. AusweisId
        // is taken from the id only when useId is set and the record has no AusweisId yet or
        // replaceBarcode is true. With useId true and replaceBarcode false, an existing card
        // number is kept.
        String existingAusweisId = doLeser.getWorkedOnText( "AusweisId" );
        if (useId && (existingAusweisId.length() == 0 || replaceBarcode) )
        {
          doLeser.setText( "AusweisId", inp.getText( colId ).trim() );
        }
      }
      else
      {
        // Without an id column, the class's simple name marks the source of the record instead.
        doLeser.setText( "ExternId", this.getClass().getSimpleName() );
      }

      saveImportedLeser();
    }
  }

  public void importKurse( BufferedReader bure ) throws CSVImport.NoDataFoundException
  {
    // Same delimiter handling as the reader variant of importSchueler, with no explicit encoding.
    char delimiter = guessDelimiter( bure );
    importKurse(new DataTextObjectWithDelimiter(bure, delimiter));
  }

  private void importKurse(String filePath) throws CSVImport.NoDataFoundException
  {
    // guess delimiter from the first line
    TextFile inputFile = new TextFile( filePath );
    String line = "";
    if ( inputFile.nextLine() )
    {
      line = inputFile.getLine();
    }
    char delimiter = guessDelimiter( line );
    inputFile.close();

    DataTextObjectWithDelimiter inp = new DataTextObjectWithDelimiter(
        filePath, delimiter, kursEncoding);
    importKurse(inp);
    inp.close();
  }

  private void importKurse(DataTextObjectWithDelimiter inp) throws CSVImport.NoDataFoundException
  {
    int colKurs = 0;
    int colJahrgang = 0;
    int colFach = 0;
    int colKursart = 0;

    DoKurse doKurse = new DoKurse();
    doKurse.setSilentUpdate( true );

    inp.nextRow();
    // Same column scan as in importSchueler, but header names are not trimmed, so a padded name
    // such as " Fach" does not match.
    for ( int i = 0; i < maxColCheck | ( inp.getText( ++i ) ).length() > 0; )
    {
      String headerField = inp.getText( i );
      if ( headerField.equalsIgnoreCase( "KursBez" ) )
      {
        colKurs = i;
      }
      else if ( headerField.equalsIgnoreCase( "Jahrgang" ) )
      {
        colJahrgang = i;
      }
      else if ( headerField.equalsIgnoreCase( "Fach" ) )
      {
        colFach = i;
      }
      else if ( headerField.equalsIgnoreCase( "Kursart" ) )
      {
        colKursart = i;
      }
    }

    // KursBez and Jahrgang are required, while Fach and Kursart are optional.
    if( colKurs == 0 || colJahrgang == 0 )
    {
      throw new CSVImport.NoDataFoundException( this, kurseMandatory );
    }

    while( ( aliveConfirmer == null || aliveConfirmer.isToRun() ) && inp.nextRow() )
    {
      String kursKb = inp.getText( colKurs ).trim();
      setStatusInformation( "Kurs " + kursKb );

      // Left untrimmed because it forms part of the course key together with the trimmed course
      // name.
      String jahrgang = inp.getText( colJahrgang );

      // A course is keyed by the pair of course name and Jahrgang. A new course stores the same
      // trimmed text as both KursKb and KursBez; for an existing course, only Fach and Kursart are
      // updated.
      if( !doKurse.load( new Identifier(new Object[] { kursKb, jahrgang }) ) )
      {
        doKurse.newRow();
        doKurse.setText( "KursKb", kursKb );
        doKurse.setText( "Jahrgang", jahrgang );
        doKurse.setText( "KursBez", inp.getText( colKurs ).trim() );
      }

      if( colFach > 0 )
      {
        doKurse.setText( "Fach", inp.getText( colFach ).trim() );
      }

      if( colKursart > 0 )
      {
        doKurse.setText( "Kursart", inp.getText( colKursart ).trim() );
      }

      doKurse.save();
    }
  }

  public void importKurszuordnung( BufferedReader bure ) throws CSVImport.NoDataFoundException
  {
    char delimiter = guessDelimiter( bure );
    importKurszuordnung(new DataTextObjectWithDelimiter(bure, delimiter));
  }

  private void importKurszuordnung(String filePath) throws CSVImport.NoDataFoundException
  {
    // guess delimiter from the first line
    TextFile inputFile = new TextFile( filePath );
    String line = "";
    if ( inputFile.nextLine() )
    {
      line = inputFile.getLine();
    }
    char delimiter = guessDelimiter( line );
    inputFile.close();

    DataTextObjectWithDelimiter inp = new DataTextObjectWithDelimiter(
        filePath, delimiter, kursZOEncoding);
    importKurszuordnung(inp);
    inp.close();
  }

  private void importKurszuordnung(DataTextObjectWithDelimiter inp) throws CSVImport.NoDataFoundException
  {
    int colNachname = 0;
    int colVorname = 0;
    int colGeburtsdatum = 0;
    int colKurs = 0;

    // A local DoLeser instance is used here rather than the inherited doLeser.
    DoLeser doLeser = new DoLeser();
    DoLeserKurse doLeserKurse = new DoLeserKurse();
    doLeserKurse.setSilentUpdate( true );
    // Removes every pupil-course link before the header is even read, so a successful import
    // replaces the whole assignment set rather than adding to it.
    doLeserKurse.unlinkAllCompletely(); // delete all General Links

    inp.nextRow();
    for ( int i = 0; i < maxColCheck | ( inp.getText( ++i ) ).length() > 0; )
    {
      String headerField = inp.getText( i );
      if ( headerField.equalsIgnoreCase( "Nachname" ) )
      {
        colNachname = i;
      }
      else if ( headerField.equalsIgnoreCase( "Vorname" ) )
      {
        colVorname = i;
      }
      else if ( headerField.equalsIgnoreCase( "Geburtsdatum" ) )
      {
        colGeburtsdatum = i;
      }
      else if ( headerField.equalsIgnoreCase( "Kurs" ) )
      {
        colKurs = i;
      }
    }

    // All four columns must be present; otherwise nothing is linked and the caller receives the
    // mandatory list in the exception.
    if( colNachname == 0 || colVorname == 0 || colGeburtsdatum == 0
        || colKurs == 0 )
    {
      throw new CSVImport.NoDataFoundException( this, kursZuordnungMandatory );
    }

    while( ( aliveConfirmer == null || aliveConfirmer.isToRun() ) && inp.nextRow() )
    {
      String nachName = "";
      String vorName = "";
      Date gebDat = null;

      if( colNachname > 0 )
      {
        nachName = inp.getText( colNachname );
      }
      if( colVorname > 0 )
      {
        vorName = inp.getText( colVorname );
      }
      if( colGeburtsdatum > 0 )
      {
        gebDat = inp.getDate( colGeburtsdatum );
      }

      // Names are used untrimmed here, and all three values must be present and must match a
      // stored pupil before any link is made.
      if( nachName.length() > 0 && vorName.length() > 0 && gebDat != null
          && doLeser.loadByName( nachName, vorName, gebDat ) )
      {
        setStatusInformation( "Kurse von " + nachName );

        // The course key combines the Kurs cell with the pupil's stored Jahrgang rather than a
        // value from this file; the isLinked check keeps a repeated row from linking the same pair
        // twice.
        if( !doLeserKurse.isLinked(
            doLeser.getIdentifier(),
            new Identifier(new Object[] { inp.getText( colKurs ).trim(),
                doLeser.getText( "Jahrgang" ) }) ) )
        {
          doLeserKurse.link( doLeser.getIdentifier(), 
              new Identifier(new Object[] { inp.getText( colKurs ).trim(),
                                            doLeser.getText( "Jahrgang" ) }) );
        }
      }
      else
      {
        // Logs every row that could not be matched, including rows missing a name or a readable
        // birthdate.
        Logger.getInstance().warn( this.getClass(),
            "Leistungsdaten ohne Sch\u00fclerstamm: " + nachName + ", "
                + vorName + ", " + gebDat );
      }
    }
  }
}
