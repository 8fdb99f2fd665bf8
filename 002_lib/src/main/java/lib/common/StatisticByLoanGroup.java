/*
 * Builds an HTML report that gives, for each loan group, its member count and its visit and loan
 * figures for the current year, the previous year and the span since the start date. runCore walks
 * the loan groups in sort order. For each group it asks doStatMedien for three cumulations and
 * doLeser for a member count, then writes one table row. Group number 0 then gets its own row, and
 * a last row prints the inherited all* counters that each of these rows adds into.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.util.DateString;

import java.sql.Date;
import java.util.Locale;

import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoStatMedien;

public class StatisticByLoanGroup extends GroupStatistic
{                
  /**
   * Created anew by each runCore call; its current row selects the group that each pass of the
   * output loop reports on.
   */
  protected DoAuslGru doAuslGru = null;    
    
  public StatisticByLoanGroup( DesktopExtendedSessionResources sessionResources, Locale locale )  
  {
    super( sessionResources, locale );    
  }    
  
  /**
   * The output name depends on the interface language: "ausleihgruppe" in German, "loan_group"
   * otherwise, each followed by the HTML extension.
   */
  public String getFileName()
  {
    return new StringBuilder( ( Global.isGerman() )   
      ? "ausleihgruppe" : "loan_group" )
      .append( HtmlFile.HTML_FILE_EXTENSION ).toString();   
  }  
  
  /**
   * Only stores the bounds in the inherited fields; runCore reads dateFrom for the start-date row
   * and the summary column, so it is set before runCore runs.
   */
  public void setInterval( Date dateFrom, Date dateUntil )
  {    
    this.dateFrom = dateFrom;
    this.dateUntil = dateUntil;        
  } 

  public void runCore( DataObjectConstructionDetails docd ) 
    throws Exception   
  {
    doAuslGru = new DoAuslGru( docd );    
    
    StringBuffer title = new StringBuffer( 
      sessionResources.getAppResStr( "Ausleihgruppen-Statistik" ) );
    setStatusInformation( 
  		sessionResources.getAppResStr( "Sortiere_..." ) );
    
    htmlFile = 
      new HtmlFile( writer, outputPath, title.toString(), "Perpustakaan" );
    htmlFile.outputHeader();
    
    htmlFile.writeln( new StringBuilder( "<h1>" )
      .append( title.toString() )
      .append( "</h1>" )
      .toString() );     
    
    htmlFile.writeln( "<table>" );
    
    // The start-date row appears only when a start date is set; this report prints no end date.
    if( dateFrom != null )
    {
      htmlFile.writeTableRow( new String[] { 
        sessionResources.getAppResStr( "Ab" ), 
        new DateString( locale, dateFrom ).getEditableDateString() } );               
    }
    htmlFile.writeln( "</table>" );
    
    // This legend is a fixed string rather than a resource key, so it reads the same in every
    // interface language.
    htmlFile.writeln( 
      "Darstellung: Besuche/Ausleihen" );  
    
    htmlFile.writeln( "<br><br>" );
    
    htmlFile.writeln( "<table border=\"1\">" );
    
    htmlFile.writeTableHeader( new String[] { 
      sessionResources.getAppResStr( "Ausleihgruppe" ),  
      sessionResources.getAppResStr(     "Mitglieder" ),
      sessionResources.getAppResStr(  "Laufendes_Jahr"    ), 
      sessionResources.getAppResStr(     "Vorjahr"        ), 
      sessionResources.getAppResStr(     "Gesamt"         ) } );          
    
    WhereCondition whereCondition;
    DoStatMedien.Cumulation cumLastYear;                  
    DoStatMedien.Cumulation cumCurrentYear;       
    DoStatMedien.Cumulation cumSummary;
    // The empty condition selects every loan group; ordering by the sort position field and then
    // by name fixes the row order of the table.
    doAuslGru.select( "*", "",
      new StringBuilder( A.SORTPOS.getFieldName() ).append( ", AuslGruBz" ).toString() );      
    while( doAuslGru.nextRow() )
    {                 
      setStatusInformation( doAuslGru.getText( "AuslGruBz" ) );
      // Each of the three figures gets a fresh condition, because each adds its own date
      // restriction to the same group filter; offset -1 feeds the Vorjahr column, and offset 0
      // below feeds Laufendes_Jahr.
      whereCondition = new WhereCondition( doStatMedien );
      whereCondition.append( "AuslGruNi", doAuslGru.getInt( "AuslGruNi" ) );   
      appendYearCondition( whereCondition, -1 );        
      cumLastYear = doStatMedien.getCumulation( whereCondition );
      
      whereCondition = new WhereCondition( doStatMedien );
      whereCondition.append( "AuslGruNi", doAuslGru.getInt( "AuslGruNi" ) );
      appendYearCondition( whereCondition, 0 );           
      cumCurrentYear = doStatMedien.getCumulation( whereCondition );
                  
      // The summary column has no year restriction, only loans dated on or after dateFrom, so it
      // counts everything since the start date.
      whereCondition = new WhereCondition( doStatMedien );
      whereCondition.append( "AuslGruNi", doAuslGru.getInt( "AuslGruNi" ) );
      whereCondition.append( "AuslDatum", ">=", dateFrom, doStatMedien );
      cumSummary = doStatMedien.getCumulation( whereCondition );

      // Members are readers whose loan group number equals this group's, counted through a
      // prepared-statement condition on doLeser.
      int members = 
      doLeser.getNbrOfFittingItems( new WhereConditionForPrepStmts( A.AUSLGRUNI, doAuslGru.getInt( "AuslGruNi" ) ) );                                                              
      allMembers += members;
      
      allLoansCurrent += cumCurrentYear.loans;
      allLoansLast += cumLastYear.loans;
      allLoansSum += cumSummary.loans;
      
      allVisitsCurrent += cumCurrentYear.visits;
      allVisitsLast += cumLastYear.visits;
      allVisitsSum += cumSummary.visits;
      
      // Each figure cell joins visits and loans, so 12 visits and 30 loans in the current year
      // show as "12 / 30".
      htmlFile.writeTableRowNumeric( new String[] {
        doAuslGru.getText( "AuslGruBz" ),
        String.valueOf( members ),
        new StringBuilder( String.valueOf( cumCurrentYear.visits ) ).append( " / " )
          .append( String.valueOf( cumCurrentYear.loans ) ).toString(),
        String.valueOf( new StringBuilder( String.valueOf( cumLastYear.visits ) ).append( " / " )
          .append( cumLastYear.loans ).toString() ),
        String.valueOf( new StringBuilder( String.valueOf( cumSummary.visits ) ).append( " / " )
          .append( cumSummary.loans ).toString() ) } );    
    }           
    // The group query is closed once the loop has consumed every row, before the group-0 queries
    // run.
    doAuslGru.closeQuery();
    
    setStatusInformation(  
      sessionResources.getAppResStr( "Ohne_Angabe" ) );
    // Group number 0 is reported under the Ohne_Angabe label, with the same three cumulations and
    // member count as a regular group.
    whereCondition = new WhereCondition( doStatMedien );
    whereCondition.append( "AuslGruNi", 0 );    
    appendYearCondition( whereCondition, -1 ); 
    cumLastYear = doStatMedien.getCumulation( whereCondition );
      
    whereCondition = new WhereCondition( doStatMedien );
    whereCondition.append( "AuslGruNi", 0 );   
    appendYearCondition( whereCondition, 0 );
    cumCurrentYear = doStatMedien.getCumulation( whereCondition );     
      
    whereCondition = new WhereCondition( doStatMedien );
    whereCondition.append( "AuslGruNi", 0 );  
    whereCondition.append( "AuslDatum", ">=", dateFrom, doStatMedien );  
    cumSummary = doStatMedien.getCumulation( whereCondition );      
    int members = doLeser.getNbrOfFittingItems( new WhereConditionForPrepStmts( A.AUSLGRUNI, 0 ) );                                                              
    allMembers += members;    
    allLoansCurrent += cumCurrentYear.loans;
    allLoansLast += cumLastYear.loans;
    allLoansSum += cumSummary.loans;
    allVisitsCurrent += cumCurrentYear.visits;
    allVisitsLast += cumLastYear.visits;
    allVisitsSum += cumSummary.visits;    
    
    htmlFile.writeTableRowNumeric( new String[] {
      sessionResources.getAppResStr( "Ohne_Angabe" ),
      String.valueOf( members ),
      new StringBuilder( String.valueOf( cumCurrentYear.visits ) ).append( " / " )
        .append( String.valueOf( cumCurrentYear.loans ) ).toString(),
      String.valueOf( new StringBuilder( String.valueOf( cumLastYear.visits ) ).append( " / " )
        .append( cumLastYear.loans ).toString() ),
      String.valueOf( new StringBuilder( String.valueOf( cumSummary.visits ) ).append( " / " )
        .append( cumSummary.loans ).toString() ) } );        
    
    // The closing row prints the totals from every group row plus the group-0 row in the same
    // form, so rows of 12 / 30 and 3 / 5 give "15 / 35".
    htmlFile.writeTableRowNumeric( new String[] {
      sessionResources.getAppResStr( "Gesamtsumme" ),
      String.valueOf( allMembers ),
      new StringBuilder( String.valueOf( allVisitsCurrent ) ).append( " / " )
        .append( String.valueOf( allLoansCurrent ) ).toString(),
      new StringBuilder( String.valueOf( allVisitsLast ) ).append( " / " )
        .append( String.valueOf( allLoansLast ) ).toString(),
      new StringBuilder( String.valueOf( allVisitsSum ) ).append( " / " )
        .append( String.valueOf( allLoansSum ) ).toString() } );      

    htmlFile.writeln( "</table>" );  
   
    htmlFile.outputFooter();
    htmlFile.close();    
  }     
}
