/*
 * Writes an HTML stock statistic grouped by media type, with columns for additions, removals,
 * stock, loans and turnover within the interval given to setInterval. runCore opens the catalog
 * rows sorted by media type and passes them, with the grouping field, to the inherited
 * controlOutput. The protected methods supply the figures and write the rows: getDeltaAmount
 * counts the copies of the current catalog row, extend counts loans and removals for one media
 * type, and outputRow formats a Result. The data objects are created at the start of runCore and
 * freed at its end.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.StandardDecimalFormat;
import de.lorvatra.util.DateString;

import java.sql.Date;
import java.util.Locale;

import lib.data.A;
import lib.data.DoKata;
import lib.data.DoMedien;
import lib.data.DoMedienAbg;
import lib.data.DoStatMedien;

public class StatisticByMediaType extends AbstractCumulationOutput
{                    
  private Locale locale = null;  
  protected Date dateFrom;
  protected Date dateUntil;   
  protected DoKata      doKata;     
  protected DoMedien    doMedien;
  protected DoMedienAbg doMedienAbg;  
  protected DoStatMedien doStatMedien;
      
  public StatisticByMediaType( ExtendedSessionResources sessionResources, Locale locale )  
  {    
    super( sessionResources );   
    this.locale = locale;
  }    
  
  public String getFileName()
  {
    return new StringBuilder( ( Global.isGerman() )   
      ? "medienart" : "itemtype" )
      .append( HtmlFile.HTML_FILE_EXTENSION ).toString();   
  }  
  
  public void setInterval( Date dateFrom, Date dateUntil )
  {    
    this.dateFrom = dateFrom;
    this.dateUntil = dateUntil;
  } 

  public void runCore( DataObjectConstructionDetails docd ) 
    throws Exception   
  {
    doKata = new DoKata( docd );
    doMedien = new DoMedien( docd );  
    doMedienAbg = new DoMedienAbg( docd );        
    doStatMedien = new DoStatMedien( docd );     
    
    // MedArtKb is both the sort order of the catalog query and the field handed to controlOutput
    // for grouping.
    String reportFieldName = "MedArtKb";   
    StringBuffer title = new StringBuffer( 
      sessionResources.getAppResStr( "Statistik_nach_Medienarten" ) );
    setStatusInformation(  
      sessionResources.getAppResStr( "Sortiere_..." ) );
    doKata.select( "MedArtKb, KatalogNi", (String) null, reportFieldName );
    
    htmlFile = 
      new HtmlFile( writer, outputPath, title.toString(), "Perpustakaan" );
    htmlFile.outputHeader();
    
    htmlFile.writeln( new StringBuilder( "<h1>" )
      .append( title.toString() )
      .append( "</h1>" )
      .toString() );     
    
    htmlFile.writeln( "<table>" );
    if( dateFrom != null )
    {
      htmlFile.writeTableRow( new String[] { 
        sessionResources.getAppResStr( "Von" ), 
        new DateString( locale, dateFrom ).getEditableDateString() } );               
    }
    if( dateUntil != null )
    {
      htmlFile.writeTableRow( new String[] { 
        sessionResources.getAppResStr( "Bis" ), 
        new DateString( locale, dateUntil ).getEditableDateString() } );               
    }    
    htmlFile.writeln( "</table>" );
    
    htmlFile.writeln( "<br><br>" );
      
    htmlFile.writeln( "<table>" );
    htmlFile.writeTableHeader( new String[] { 
      sessionResources.getAppResStr( "Medienart" ),  
      sessionResources.getAppResStr( "Zugang" ),  
      sessionResources.getAppResStr( "Abgang" ),             
      sessionResources.getAppResStr( "Bestand" ),             
      sessionResources.getAppResStr( "Ausleihe" ),             
      sessionResources.getAppResStr( "Umschlag" ) } );          
    
    // Runs while doKata is open, because getDeltaAmount reads KatalogNi from its current row; the
    // query is closed and the data objects freed only after the table is complete.
    controlOutput( doKata, reportFieldName );    
    
    htmlFile.writeln( "</table>" );    
    
    htmlFile.outputFooter();

    doKata.closeQuery();    
    doKata.free();
    doStatMedien.free();
    doMedien.free();
    doMedienAbg.free();    
    htmlFile.close();
  }     

  protected void outputDoneCumulationRowElements( 
    String reportFieldValue, Result result )
  {
    outputRow( reportFieldValue, result );
  }

  /**
   * Rows without a media type are labelled Ohne_Angabe; the overall row below uses Summe.
   */
  protected void outputOtherRowElements( Result result )
  {
    outputRow( sessionResources.getAppResStr( "Ohne_Angabe" ), result );            
  }

  protected void outputOverallRowElements( Result result )
  {
    outputRow( sessionResources.getAppResStr( "Summe" ), result );              
  } 
  
  /**
   * Turnover is lends divided by stock as a plain ratio, not a percentage: 45 loans on 30 copies
   * give 1.5, formatted by StandardDecimalFormat; with no stock the ratio stays 0 and no division
   * happens.
   */
  private void outputRow( String label, Result result )
  {
    double percent = 0;
    if( result.amount > 0 )
    {
      // Assigning lends to the double first makes the division floating-point; dividing the two
      // ints directly would truncate 1.5 to 1.
      percent = result.lends;
      percent /= result.amount;
    }    
    htmlFile.writeTableRowNumeric( new String[] { label,
      String.valueOf( result.admission ),
      String.valueOf( result.reduction ),      
      String.valueOf( result.amount ),
      String.valueOf( result.lends ),
      String.valueOf( StandardDecimalFormat.getInstance().format( percent ) ) } );                                                        
  }  

  /**
   * Counts the copies of the catalog entry doKata is on: amount is every copy acquired up to
   * dateUntil, and admission is those acquired on or after dateFrom. Both bounds are compared
   * directly, so they must be non-null.
   */
  protected Result getDeltaAmount()
  { 
    Result result = new Result();  
    WhereConditionForPrepStmts wcM = new WhereConditionForPrepStmts( doMedien );
    wcM.append( "KatalogNi", 
      doKata.getInt( A.KATALOG_NI ) );
    doMedien.select( 
      new StringBuilder( "KatalogNi, KaufDat, ErfassDat" )
      .toString(), 
      wcM );   
    while( doMedien.nextRow() )
    { 
      Date admissionDate = doMedien.getDate( "KaufDat" );
      Date erfassDat = doMedien.getDate( "ErfassDat" );
        
        if( erfassDat == null )
        	Logger.getInstance().warn( this.getClass(), "ErfassDat is null!" ); 
        
      // The purchase date serves as acquisition date, with the entry date taking its place when it
      // is missing; a copy with neither counts in stock but never as an addition.
      if( admissionDate == null )
        admissionDate = erfassDat;
      if( admissionDate != null )
      {
        // Copies acquired after the end date are skipped entirely, so they count neither in stock
        // nor in additions.
        if( admissionDate.compareTo( dateUntil ) > 0 )
        {  
          continue;
        }
      }
      result.amount++;
      if( admissionDate != null )
      {
        if( admissionDate.compareTo( dateFrom ) >= 0 )
        {  
          result.admission++;
        }
      }
    }
    doMedien.closeQuery();    
    return result;
  }   

  /**
   * Fills lends and reduction for one media type. A null levelFragment applies no type filter, a
   * blank one matches rows whose MedArtKb is null or empty, and any other value must match
   * exactly.
   */
  protected void extend( Result result, String levelFragment )
  {          
    WhereConditionForPrepStmts wc 
      = new WhereConditionForPrepStmts( doStatMedien );    
    // Both bounds are inclusive, so a loan dated on dateUntil counts.
    wc.append( "AuslDatum",  ">=", dateFrom );
    wc.appendLowerEqual( "AuslDatum", dateUntil, doStatMedien );
    if( levelFragment != null )
    {
      if( levelFragment.trim().equals( "" ) )
        wc.append( "(MedArtKb is null or MedArtKb = '')" );      
      else
        wc.append( "MedArtKb",  levelFragment );      
    }
    result.lends = doStatMedien.getNbrOfFittingItems( wc );

    wc = new WhereConditionForPrepStmts( doMedienAbg );    
    wc.append( "LoeschDat",  ">=", dateFrom );
    wc.appendLowerEqual( "LoeschDat", dateUntil, doMedienAbg );
    // Only removal rows with a media number above 0 are counted.
    wc.append( A.MEDIEN_NI,  ">", 0 ); 
    if( levelFragment != null )
    {
      if( levelFragment.trim().equals( "" ) )
        wc.append( "(MedArtKb is null or MedArtKb = '')" );            
      else
        wc.append( "MedArtKb", levelFragment );
    }
    result.reduction = doMedienAbg.getNbrOfFittingItems( wc );
  }  
}
