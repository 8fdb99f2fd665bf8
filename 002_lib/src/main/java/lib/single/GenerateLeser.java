/*
 * Fills the reader table with numbered test readers in one pass. The constructor points the shared
 * Global at a Derby client database, opens connections, runs generate and closes the main
 * connection, and main then exits the JVM.
 */
package lib.single;

import de.lorvatra.dataobj.ConnectionSpecification;

import lib.common.Global;
import lib.data.A;
import lib.data.DoLeser;

/**
 * Erzeugt Leser mit den Ausweisnummern 0001 bis 2068.
 */
public class GenerateLeser
{

  public static void main(String[] args)
  {
    new GenerateLeser();
    System.exit(0);
  }

  public GenerateLeser()
  {
    Global.getInstance().connectionSpecification = new ConnectionSpecification(
      "jdbc:derby://192.168.178.22:1527/perpustakaan",
      "org.apache.derby.jdbc.ClientDriver", "default", "default");
    Global.getInstance().createOrCheckConnections();
    generate();
    Global.getInstance().closeMainConnection();
  }

  private void generate()
  {
    int auslgruNi = 0;
    DoLeser doLeser = new DoLeser();
    for (int i = 1; i <= 2068; i++)
    {
      String nbr = Integer.toString(i);
      // Left-pads the number with zeros to four digits, so 7 becomes "0007". The loop bound keeps
      // every number within four digits.
      while (nbr.length() < 4)
        nbr = "0" + nbr;
      
      // Lending groups are assigned round robin from 1 to 32, so reader 33 gets group 1 again.
      auslgruNi++;
      if (auslgruNi > 32)
        auslgruNi = 1;
      doLeser.newRow();
      doLeser.setInt(A.LESER_NI, i);
      doLeser.setText("AusweisId", nbr);
      doLeser.setText("Nachname", "Schüler" + nbr);
      doLeser.setText("Vorname", "Ein");
      doLeser.setInt("AuslGruNi", auslgruNi);
      doLeser.save();
    }
  }

}
