/*
 * Base for lists of letter recipients; subclasses give size and raw access, while
 * getApplicableReader counts only entries whose ignore flag is unset.
 */
package lib.data;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.MustObject;

public abstract class LetterBuffer extends MustObject {

	/**
	 * Example: flags [ignore, keep, keep] with index 1 returns the third entry. The result is null
	 * when fewer than index + 1 entries are kept.
	 */
	public LetterData getApplicableReader(int index) {
		Logger.getInstance().debug(this.getClass(), "getting reader with index " + index);
  	LetterData readerData = null;
  	int i=0;
  	for (int indexEffective=0; indexEffective<getReaderSize() && i<=index; indexEffective++) {
    	readerData = getReader(indexEffective);
    	if (!readerData.ignore) {
    		i++;
    	}
    }
    if (i-1 == index) {
  	  return readerData;
    }
    return null;
  }
	
	protected abstract int getReaderSize();
	
	protected abstract LetterData getReader(int indexEffective);
  
}
