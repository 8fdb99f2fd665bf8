/*
 * Prepared-statement variant of the KataWhereCondition constructors: it optionally starts with a
 * condition that NICHTOEFF is false and records the text length right after that clause.
 */
package lib.data;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;

public class KataWhereConditionForPreparedStatements extends WhereConditionForPrepStmts {
	int specificationBeginLength = 0;
	
  public KataWhereConditionForPreparedStatements(DataObject dataObject) {
  	this(dataObject, false);
  }
  
  public KataWhereConditionForPreparedStatements(DataObject dataObject, boolean excludeNonPublic) {
  	super(dataObject);
  	if (excludeNonPublic) {
  		append(A.NICHTOEFF, false);
  		specificationBeginLength = this.toString().length();
  	}
  }
}
