package de.lorvatra.dataobj;

import de.lorvatra.util.TermSwapper;

/**
 * Swaps user-interface terms as the table of term replacements says.
 */
public class TermSwapperViaDB implements TermSwapper {

	private final DataObjectForTermReplacement termReplacement;

	public TermSwapperViaDB(DataObjectForTermReplacement termReplacement) {
		this.termReplacement = termReplacement;
	}

	public String getReplacement(String term) {
		return termReplacement.getReplacement(term);
	}
}
