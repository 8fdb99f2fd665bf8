/*
 * Produces an HTML table of loans per hour of day and per weekday for the interval held in the
 * inherited dateFrom and dateUntil. load fills a 24 by 7 grid of counters from the loan statistic
 * rows. runCore then writes one row for each hour that has loans, Monday first and Sunday last,
 * each row ending with the hour's sum, followed by a row of weekday totals. Only the loans counter
 * of each cell is filled, and the inherited cumulation hooks at the end produce nothing.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.util.DateString;

import java.sql.Date;
import java.util.Calendar;
import java.util.Locale;

import lib.data.DoStatMedien;

/**
 * Statistik nach Oeffnungszeiten der Bibliothek: Ausleihen je Stunde und Wochentag.
 */
public class StatisticByOpeningHours extends StatisticStd
{                    
	/**
	 * Counter pair for one grid cell or for a sum of cells; add folds another pair into this one.
	 */
	class Container
	{
		int visits;
		int loans;	
		
		public void add( Container container )
		{
			visits += container.visits;
			loans += container.loans;
		}
		
		/**
		 * True when either counter is positive, so 0 visits and 2 loans give true.
		 */
		public boolean hasContent()
		{
			if( ( visits <= 0 ) && ( loans <= 0 ) )				
			{		
				return false;
			}
			else
			{		
				return true;
			}
		}
		
		/**
		 * True when visits or loans differ between the two pairs.
		 */
		public boolean differsFrom( Container container )
		{
			if( ( visits == container.visits ) && ( loans == container.loans ) )
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}
	
  private Locale locale = null;  
  /**
   * Indexed as [hour 0 to 23][weekday 0 to 6], with weekday 0 being Sunday; the cells are created
   * in load, so load must run before any output reads them.
   */
  private Container[][] container = new Container[ 24 ][ 7 ]; 
      
  public StatisticByOpeningHours( 
    DesktopExtendedSessionResources sessionResources, Locale locale )  
  {    
    super( sessionResources );   
    this.locale = locale;
  }    
  
  public String getFileName()
  {
    return new StringBuilder( ( Global.isGerman() )   
      ? "oeffnungszeiten" : "opening_hours" )
      .append( HtmlFile.HTML_FILE_EXTENSION ).toString();   
  }  
  
  public void runCore( DataObjectConstructionDetails docd ) 
    throws Exception   
  {
    // Runs first: it replaces every cell with a fresh counter, so each run starts from zero, and
    // the writing below reads the filled grid.
    load();            
        
    StringBuffer title = new StringBuffer( 
      sessionResources.getAppResStr( "Oeffnungszeiten-Statistik" ) );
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
    if( dateFrom != null )
    {
      htmlFile.writeTableRow( new String[] { 
        sessionResources.getAppResStr( "Ab" ),
        new DateString( locale, dateFrom ).getEditableDateString() } );                       
    }
    if( dateUntil != null )
    {
      htmlFile.writeTableRow( new String[] { 
        sessionResources.getAppResStr( "Bis" ),
        new DateString( locale, dateUntil ).getEditableDateString() } );                       
    }    
    htmlFile.writeln( "</table>" );
    
    htmlFile.writeln( "<br>" );
    
    htmlFile.writeln( "<table border=\"1\">" ); 
    htmlFile.writeTableHeader( new String[] { 
      sessionResources.getAppResStr(   "Stunde" ),
      sessionResources.getAppResStr( "Montags"      ), 
      sessionResources.getAppResStr( "Dienstags"    ), 
      sessionResources.getAppResStr( "Mittwochs"    ),
      sessionResources.getAppResStr( "Donnerstags"  ),
      sessionResources.getAppResStr( "Freitags"     ),
      sessionResources.getAppResStr( "Samstags"     ),
      sessionResources.getAppResStr( "Sonntags"     ),
      sessionResources.getAppResStr( "Summe"        ) } );

    // Weekday totals collect every hour, including hours whose own row is skipped.
    Container[] total = new Container[ 7 ]; 
		for( int i=0; i<total.length; i++ )
		{
			total[ i ] = new Container();
		}		
		for( int i=0; i<24; i++ )
		{
			Container sum = new Container();
			for( int j=0; j<container[ i ].length; j++ )
			{
				sum.add( container[ i ][ j ] );
				total[ j ].add( container[ i ][ j ] );
			}
			// Hours without a loan get no row, so a grid with loans only between 9 and 17 shows
			// just those hours plus the Summe row.
			if( sum.loans > 0 )
			{
				outRow( String.valueOf( i ), container[ i ] );
			}
		}
		outRow( sessionResources.getAppResStr( "Summe" ), total ); 
		
		htmlFile.writeln( "</table>" );
		
		htmlFile.writeln( "<br>" );
		
		htmlFile.writeln( sessionResources.getAppResStr( "Legende_Werte_in_Zellen__Ausleihen" ) );    
    
    htmlFile.outputFooter();
    htmlFile.close();    
  }  
  
	/**
	 * Writes one hour row: the hour label, the seven weekday counts reordered so Monday comes
	 * first, and their sum. A row with 3 loans on Monday and 5 on Saturday gives 3, 0, 0, 0, 0, 5,
	 * 0 and 8.
	 */
	private void outRow( String hour, Container[] row )
	{
		Container sum = new Container();			
		for( int j=0; j<row.length; j++ )
		{	
		  sum.add( row[ j ] );
		}		
    // index 0 is Sunday, shown as last day of the week
    htmlFile.writeTableRowNumeric( new String[] { hour,
      String.valueOf( row[ 1 ].loans ), 
      String.valueOf( row[ 2 ].loans ), 
      String.valueOf( row[ 3 ].loans ), 
      String.valueOf( row[ 4 ].loans ), 
      String.valueOf( row[ 5 ].loans ), 
      String.valueOf( row[ 6 ].loans ), 
      String.valueOf( row[ 0 ].loans ), 
      String.valueOf( sum.loans ) } );		  					
	}  
  
  private void load()
  {
  	for( int i=0; i<container.length; i++ )
  	{
  	  for( int j=0; j<container[ i ].length; j++ )
  	  {
  			container[ i ][ j ] = new Container();
    	}  	
  	}
		Calendar cal = Calendar.getInstance();  
		DoStatMedien doStatMedien = new DoStatMedien();
	  WhereCondition whereCondition = new WhereCondition( doStatMedien );  	  
    // Both interval bounds are inclusive.
    whereCondition.append( "AuslDatum", ">=", dateFrom, doStatMedien );
    whereCondition.appendLowerEqual( "AuslDatum", dateUntil, doStatMedien );
    doStatMedien.select( "*", whereCondition );
    int counter=0;
    while( doStatMedien.nextRow() )
    {
    	counter++;
    	setStatusInformation( String.valueOf( counter ) );
      cal.setTime( doStatMedien.getDate( "AuslDatum" ) );
      // The weekday comes from AuslDatum here, before cal is reset to AuslZeit; DAY_OF_WEEK runs
      // from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the grid index 0 to 6.
      int day = cal.get( Calendar.DAY_OF_WEEK ) - 1;    
      // The hour, 0 to 23, comes from AuslZeit (rows without it count at hour 0) in the default
      // time zone of Calendar.getInstance().
      Date auslZeit = doStatMedien.getDate( "AuslZeit" );
      if( auslZeit != null )
        cal.setTime( auslZeit );
      int hour = cal.get( Calendar.HOUR_OF_DAY );
      container[ hour ][ day ].loans++;  
    }
    doStatMedien.closeQuery();
  }  
  
  /**
   * Empty: rows are written by outRow from the hour grid rather than through this hook.
   */
  protected void outputRow( String levelFragement, Result result )
  {    
  }

  protected void outputOtherRowElements( Result result )
  {        
  }

  protected void outputOverallRowElements( Result result )
  {              
  } 
  
  protected Result getDeltaAmount()
  {
    return null;
  }
  
  protected void extend( Result result, String levelFragment )
  {          
  }  
}
