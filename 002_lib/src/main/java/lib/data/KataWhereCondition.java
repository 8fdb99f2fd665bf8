/*
 * Extends WhereCondition with building blocks for catalogue searches: systematic codes,
 * classification trees, branch, fiction codes, title, author, catchwords with synonym expansion
 * and interest group. Each method appends text to the condition under construction. Where one
 * search spans several fields, the alternatives are joined with appendOr and usually bracketed, so
 * they stay one unit next to other criteria. hasSearchContent compares the current text length
 * with the length recorded after the optional non-public exclusion, so that fixed clause does not
 * count as search content.
 */
package lib.data;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.StringFunctions;

import java.util.StringTokenizer;

import lib.common.ClassMarkLimitation;

public class KataWhereCondition extends WhereCondition {
	/**
	 * Length of the condition text right after the non-public exclusion, or 0 when no exclusion
	 * was added.
	 */
	int specificationBeginLength = 0;
	
  public KataWhereCondition(DataObject dataObject) {
  	this(dataObject, false);
  }
  
  public KataWhereCondition(DataObject dataObject, boolean excludeNonPublic) {
  	super(dataObject);
  	if (excludeNonPublic) {
  		append(A.NICHTOEFF, false);
  		specificationBeginLength = this.toString().length();
  	}
  }
  
  /**
   * Adds an EXISTS subquery requiring at least one Medien row of the entry held by the given
   * branch.
   */
  public void appendZweigstelle(String zweigstKb) {
	  // single quotes doubled to keep the value inside the SQL literal
	  append("where exists (select KatalogNi from Medien where " +
				 "Medien.KatalogNi = Katalog.KatalogNi and Medien.ZweigstKb = '" + (zweigstKb == null ? null : zweigstKb.replace("'", "''")) + "')");
  }
	
	public void appendBelletristik(String belletristikIDs) {
		// Tokens split on space, comma, semicolon or slash; each token is a prefix matched against
		// all three system fields.
		StringTokenizer tok = new StringTokenizer(belletristikIDs, " ,;/");
		// The bracket is only opened for several tokens. Example: "B1,B2" gives one bracket
		// holding six prefix tests, B1% and B2% on each field.
		boolean multToken = tok.countTokens() > 1;
		boolean additionalToken = false;
		if (multToken) {
			openBracket();
		}
		while (tok.hasMoreTokens()) {
			String token = tok.nextToken();
		  // The first token opens the alternatives with append; later tokens join them with
		  // appendOr.
		  if (!additionalToken) {
  			append("SystemId", token + "%");
		  }
		  else {
		  	appendOr("SystemId", token + "%");
		  }
	    appendOr("System2Id", token + "%");
	    appendOr("System3Id", token + "%");
	    additionalToken = true;
		}
		if (multToken) {
			closeBracket();
		}
	}
		
	/**
	 * Every token adds three NOT LIKE prefix tests, so an entry is excluded when any of its system
	 * fields starts with any token.
	 */
	public void appendBelletristikExclusion(String belletristikIDs) {
		StringTokenizer tok = new StringTokenizer(belletristikIDs, " ,;/");
		while (tok.hasMoreTokens()) {
			String token = tok.nextToken();
			append(AND, null, "SystemId", "not like", token + "%", true);
			append(AND, null, "System2Id", "not like", token + "%", true);
			append(AND, null, "System3Id", "not like", token + "%", true);
		}
	}
	
	public void appendSystemIdSearch(String systemId) {
		appendSystemIdSearch(systemId, true);
	}

	/**
	 * Null or empty adds nothing; with subordinates the code is matched as a prefix, without them
	 * it must equal a field exactly.
	 */
	public void appendSystemIdSearch(String systemId, boolean includingSubordinate) {
		if (systemId != null && systemId.length() > 0) {
			if (includingSubordinate) {
  			openBracket();
  				append("SystemId", systemId + "%");
  	    	appendOr("System2Id", systemId + "%");
  	    	appendOr("System3Id", systemId + "%");
  	    closeBracket();
			}
			else {
  			openBracket();
  				append("SystemId", systemId);
  	    	appendOr("System2Id", systemId);
  	    	appendOr("System3Id", systemId);
  	    closeBracket();				
			}
		}
	}
	
	/**
	 * Values of 0 or less add nothing. With subordinates the bracket matches the class, its direct
	 * children and their children, two levels down through KlarSyUeNi.
	 */
	public void consider(int classiNi, boolean includingSubordinate) {
		if (classiNi > 0) {
			if (includingSubordinate) {
  			openBracket();
    			append("KlarSystNi", classiNi);
    			append(" or KlarSystNi > 0 and KlarSystNi in " +
    				  "(select KlarSystNi from KlarSyst where KlarSyUeNi = " + classiNi + ")");
	    		append(" or KlarSystNi > 0 and KlarSystNi in " +
				         "(select KlarSystNi from KlarSyst where KlarSyUeNi > 0 and KlarSyUeNi in " +
				         "(select KlarSystNi from KlarSyst where KlarSyUeNi = " + classiNi + "))");
  			closeBracket();
			}
			else {
  			append("KlarSystNi", classiNi);
			}
		}
	}
	
	/**
	 * Adds the SystemId range first and then the classification condition; each part adds nothing
	 * when it is empty.
	 */
	public void consider(ClassMarkLimitation classMarkLimitation) {
		consider(classMarkLimitation.getSystemIdFrom(), classMarkLimitation.getSystemIdTo());
	  consider(classMarkLimitation.getClassiNi(), classMarkLimitation.isToIncludingSubordinate());
	}
		
	/**
	 * Both bounds are inclusive string comparisons, and a null or empty bound leaves that side
	 * open.
	 */
	public void consider(String systemIdFrom, String systemIdTo) {
		if (systemIdFrom != null && systemIdFrom.length() > 0) {
			append("SystemId >= '" + systemIdFrom.replace("'", "''") + "'");
		}
		if (systemIdTo != null && systemIdTo.length() > 0) {
			append("SystemId <= '" + systemIdTo.replace("'", "''") + "'");
		}
	}
	
	public void appendTitleSearch(String searchValue) {
		appendTitleSearch(searchValue, "F", true);
	}
	
	/**
	 * "E" matches exactly, with only TitelSF using the normalised value from getSearchValue. "W"
	 * does a whole-word search on TitelSF alone. Any other value, such as the default "F", matches
	 * substrings via surrounding %. untertitelBandReihe widens E and F to the subtitle, volume,
	 * series, uniform title and topic fields.
	 */
	public void appendTitleSearch(String searchValue, String fragTit, boolean untertitelBandReihe) {
		if ("E".equals(fragTit)) {
			openBracket();
				append("TitelSF", StringFunctions.getSearchValue(searchValue));
				appendOr("AbwTitel1", searchValue);
				appendOr("AbwTitel2", searchValue);
				if (untertitelBandReihe) {
  				appendOr("UntTitel", searchValue);
  				appendOr("Bandangabe", searchValue);
  				appendOr("Reihe", searchValue);
  				appendOr("EinhSaTit", searchValue);
  				appendOr("ThemaZH", searchValue);
				}
			closeBracket();
		}
		else if ("W".equals(fragTit)) {
			appendEntireWordSearch("TitelSF", StringFunctions.getSearchValue(searchValue));
		}
		else {
  		openBracket();
    		append("TitelSF", "%" + StringFunctions.getSearchValue(searchValue) + "%");
    		appendOr("AbwTitel1", "%" + searchValue + "%");
    		appendOr("AbwTitel2", "%" + searchValue + "%");
    		if (untertitelBandReihe) {
    			appendOr("UntTitel", "%" + searchValue + "%");
    			appendOr("Bandangabe", "%" + searchValue + "%");
    			appendOr("Reihe", "%" + searchValue + "%");
    			appendOr("EinhSaTit", "%" + searchValue + "%");
    			appendOr("ThemaZH ", "%" + searchValue + "%");
    		}
		  closeBracket();
		}
	}
	

	
	public void appendAuthorSearch(String searchValue) {
		appendAuthorSearch(searchValue, "F", true);
	}
	
	/**
	 * Uses the same E/W/other modes as the title search; nebenEintraege adds NebenEintr and
	 * Herausgeb, and only then is a bracket needed.
	 */
	public void appendAuthorSearch(String searchValue, String fragAut, boolean nebenEintraege) {
		if ("E".equals(fragAut)) {
			if (nebenEintraege) {
			  openBracket();
			}
				append("AutorSF", StringFunctions.getSearchValue(searchValue));
	  		if (nebenEintraege) {
  				appendOr("NebenEintr", searchValue);
  				appendOr("Herausgeb", searchValue);
	  		  closeBracket();
	  		}
		}
		else if ("W".equals(fragAut)) {
			appendEntireWordSearch("AutorSF", StringFunctions.getSearchValue(searchValue));
		}
		else {
			if (nebenEintraege) {
			  openBracket();
			}
				append("AutorSF", "%" + StringFunctions.getSearchValue(searchValue) + "%");
	  		if (nebenEintraege) {
  				appendOr("NebenEintr", "%" + searchValue + "%");
  				appendOr("Herausgeb", "%" + searchValue + "%");
  				closeBracket();
	  		}
		}
	}
	
	/**
	 * Catchwords split on semicolon or newline, and each gets its own bracket. That bracket holds
	 * a whole-word match on SchlagwSF, ORed with every synonym listed in Synonyme rows that
	 * contain the catchword as a whole word.
	 */
	public void appendCatchwordSearch(String catchwords, DoSynonyme doSynonyme) {
		StringTokenizer tokenizer = new StringTokenizer(catchwords, ";\n", false);
		while (tokenizer.hasMoreTokens()) {
			openBracket();
				String catchword = tokenizer.nextToken().trim();
				append(WhereCondition.getEntireWordCondition("SchlagwSF", StringFunctions.getSearchValue(catchword), " ;\n", doSynonyme));
				WhereCondition wcSynonyme = new WhereCondition(doSynonyme);
				wcSynonyme.append(WhereCondition.getEntireWordCondition("Synonyme", catchword, " ;\n", doSynonyme));
				// Locks the shared synonym data object because its single cursor is used for the
				// lookup.
				synchronized (doSynonyme) {
				doSynonyme.select("*", wcSynonyme);
				while (doSynonyme.nextRow()) {
					StringTokenizer tokSynonyme = new StringTokenizer(doSynonyme.getText("Synonyme"), ";\n", false);
					while (tokSynonyme.hasMoreTokens()) {
						String catchwordSynonym = tokSynonyme.nextToken().trim();
						// Skips the catchword itself, ignoring case, since it is already matched
						// above.
						if (!catchwordSynonym.equalsIgnoreCase(catchword)) {
							append(" or " + WhereCondition.getEntireWordCondition("SchlagwSF", StringFunctions.getSearchValue(catchwordSynonym), " ;\n", doSynonyme));
						}
					}
				}
				doSynonyme.closeQuery();
				}
			closeBracket();
		}
	}
	
	public void appendInterestGroupSearch(String searchValue) {
		append("InterKreis", "%" + searchValue + "%");
	}		
	
	/**
	 * True once anything was appended after the constructor's optional exclusion clause.
	 */
	public boolean hasSearchContent() {
		if (this.toString().length() > specificationBeginLength) {
			return true;
		}
		else return false;
	}
}
