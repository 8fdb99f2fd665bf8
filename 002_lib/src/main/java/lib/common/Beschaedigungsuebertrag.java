/*
 * Moves a numeric damage grade out of the free-text damage field of media records into their
 * numeric condition field, as an interruptible batch process. perform selects media that have
 * damage text and a condition of 0, parses the digits of each text and saves any positive value as
 * the condition. Each update is counted for the status display and for getAmount.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.InterruptibleProcess2;
import de.lorvatra.middle.StatusInfoPresenter;
import de.lorvatra.util.StringFunctions;

import lib.data.DoMedien;

public class Beschaedigungsuebertrag implements InterruptibleProcess2
{
  private ExtendedDataObjectConstructionDetails edocd;

  /**
   * Never reset, so getAmount reports the total over all perform calls on this instance.
   */
  private int counter;

  public Beschaedigungsuebertrag( ExtendedDataObjectConstructionDetails edocd )
  {
    this.edocd = edocd;
  }

  public String getName()
  {
    return R.getString( "Beschaedigungsuebertrag" );
  }

  public void perform( DataObjectConstructionDetails docd,
      AliveConfirmer aliveConfirmer, StatusInfoPresenter statusInfoPresenter )
  {
    DoMedien doMedien = new DoMedien( docd );
    doMedien.setSilentUpdate( true );

    WhereCondition wc = new WhereCondition( doMedien );
    // Restricts the query to records whose damage text is greater than the empty string and whose
    // condition equals 0.
    wc.append( "Beschaed", ">", "" );
    wc.append( "Zustand", 0 );

    doMedien.select( wc );

    while( doMedien.nextRow() )
    {
      // transfer the numeric part of the damage text into the condition field
      String beschaed = doMedien.getText( "Beschaed" );

      try
      {
        String digitPart = StringFunctions.extractDigitPart( beschaed );
        // A digit part that is not a valid int, such as one with more digits than int allows,
        // throws NumberFormatException; the handler below logs it and the row stays unsaved.
        int value = Integer.valueOf( digitPart );
        if( value > 0 )
        {
          counter++ ;

          statusInfoPresenter.setStatusInformation( R
              .getString( "Beschaedigungsuebertrag" )
              + " " + counter );

          doMedien.setInt( "Zustand", value );

          // The damage text is cleared only when it consisted of nothing but the extracted digits,
          // so any accompanying words are kept.
          if( digitPart.equals( beschaed ) )
          {
            doMedien.setText( "Beschaed", "" );
          }
          doMedien.save();
        }
        else
        {
          Logger.getInstance().info( this.getClass(), beschaed + " ignored" );
        }
      }
      catch( NumberFormatException e )
      {
        Logger.getInstance().error( this.getClass(), e );
      }
    }
    doMedien.closeQuery();
  }

  public int getAmount()
  {
    return counter;
  }
}
