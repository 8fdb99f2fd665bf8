/*
 * Base parameter dialog holding an input file specification and an interruptible worker thread for
 * subclasses.
 */
package lib.wui;

import de.lorvatra.wuic.FileSpecification;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.ParameterDialog;

import java.awt.Frame;

public abstract class ScannerImportDialog extends ParameterDialog {

   /**
    * A static array shared by all subclasses, accepting .csv and .txt files.
    */
   protected static String[] fileExt = { ".csv", ".txt" };

   protected FileSpecification inputFile;
   protected GenericInterruptibleThread thread;

   public ScannerImportDialog(Frame ownerFrame) {
      super(ownerFrame);
   }

}
