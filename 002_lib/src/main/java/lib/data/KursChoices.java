/*
 * Holds a year group and a list of course codes and expresses them as conditions on LeserKurse,
 * where Jahrgang must equal the year and KursKb must be one of the codes. extendForLeser and
 * extendForAusl wrap that core in an EXISTS subquery tied to Leser.LeserNi. extendForLeserKurse
 * appends the core directly. isLinked runs it for a single reader.
 */
package lib.data;

import de.lorvatra.dataobj.WhereCondition;

import java.util.StringTokenizer;

public class KursChoices {
	private String jahrgang;
	private String[] kursKbs;
	
	public KursChoices(String jahrgang, String[] kursKbs) {
		this.jahrgang = jahrgang;
		this.kursKbs = kursKbs;
	}
	
	/**
	 * Splits on space, comma or semicolon, so "5a, 5b" gives ["5a", "5b"]; a blank string gives an
	 * empty array, and null fails at trim.
	 */
	public KursChoices(String jahrgang, String kursKbsString) {
		this.jahrgang = jahrgang;
	  if (!"".equals(kursKbsString.trim())) {
		  StringTokenizer tok = new StringTokenizer(kursKbsString, " ,;");
		  kursKbs = new String[tok.countTokens()];
		  int i = -1;
		  while (tok.hasMoreTokens()) {
		  	kursKbs[++i] = tok.nextToken();
		  }
	  }
	  else {
	  	kursKbs = new String[0];
	  }
	}
	
	public String getJahrgang() {
		return jahrgang;
	}
	
	public String[] getKursKbs() {
		return kursKbs;
	}
	
	@Override
	public String toString() {
		// Example: year "Q1" with codes M and E gives "Q1 M, E"; with no codes only the year is
		// returned.
		String result = jahrgang;
		boolean firstDone = false;
		for (String kursKb: kursKbs) {
			if (firstDone) {
				result += ", ";
			}
			else {
				result += " ";
			}
			result += kursKb;
	  	firstDone = true;
		}
		return result;
	}
	
	public void extendForLeser(WhereCondition wc, DoLeserKurse doLeserKurse) {
		WhereCondition wc2 = getWhereConditionKernel(doLeserKurse);
		wc.append("exists (select LeserNi from LeserKurse where LeserKurse.LeserNi = Leser.LeserNi and " + 
		           wc2.toString() + ")");
	}
	
	public void extendForLeserKurse(WhereCondition wc, DoLeserKurse doLeserKurse) {
		WhereCondition wc2 = getWhereConditionForLeserKurse(0, doLeserKurse);
		wc.append(wc2);
	}
	
	public void extendForAusl(WhereCondition wc, DoAusl doAusl) {
		WhereCondition wc2 = new WhereCondition(doAusl);
		addWhereConditionKernel(wc2);
		wc.append("exists (select LeserNi from LeserKurse where LeserKurse.LeserNi = Leser.LeserNi and " + 
		           wc2.toString() + ")");
	}
	
	/**
	 * True when at least one LeserKurse row matches the year, the codes and this reader.
	 */
	public boolean isLinked(int leserNi, DoLeserKurse doLeserKurse) {
		boolean result = false;
		doLeserKurse.select("LeserNi", getWhereConditionForLeserKurse(leserNi, doLeserKurse));
		if (doLeserKurse.nextRow()) {
			result = true;
		}
		doLeserKurse.closeQuery();
		return result;
	}
	
	private WhereCondition getWhereConditionForLeserKurse(int leserNi, DoLeserKurse doLeserKurse) {
  	WhereCondition wc2 = getWhereConditionKernel(doLeserKurse);
	  // A value of 0 or less adds no reader filter, which is how extendForLeserKurse covers all
	  // readers.
	  if (leserNi > 0) {
	  	wc2.append(A.LESER_NI, leserNi);
	  }
	  return wc2;
	}
	
	private WhereCondition getWhereConditionKernel(DoLeserKurse doLeserKurse) {
		WhereCondition wc = new WhereCondition(doLeserKurse);
		return addWhereConditionKernel(wc);
	}
	
	private WhereCondition addWhereConditionKernel(WhereCondition wc) {
		wc.append(A.JAHRGANG, jahrgang);
	  // With no course codes only the year is required; otherwise the codes form a bracketed OR
	  // list.
	  if (kursKbs.length > 0) {
	  	wc.openBracket();
	  	for (String kursKb: kursKbs) {
	  		wc.appendOr(A.KURS_KB, kursKb);
	  	}
	  	wc.closeBracket();
	  }
	  return wc;
	}
}
