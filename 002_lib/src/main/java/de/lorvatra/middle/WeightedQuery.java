package de.lorvatra.middle;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.AbstractTextAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;

import java.util.StringTokenizer;

/**
 * A search whose hits are weighted by how well the search term matches the columns of the
 * current row of dos[0].
 */
public abstract class WeightedQuery extends ExemptibleManagerImplementation implements AliveConfirmer {

	private static final String WORD_SEPARATORS = " .:;,!?+#'\"()<>|/\\\n\r\t";

	protected DataObject[] dos;
	protected boolean sortRelevance = true;

	private final RowInfoProvider rowInfoProvider;
	private final AliveConfirmer aliveConfirmer;
	private int rowPointer;

	public WeightedQuery(DataObject[] dos, RowInfoProvider rowInfoProvider, AliveConfirmer aliveConfirmer) {
		this.dos = dos;
		this.rowInfoProvider = rowInfoProvider;
		this.aliveConfirmer = aliveConfirmer;
	}

	@Override
	public boolean isToRun() {
		return aliveConfirmer == null || aliveConfirmer.isToRun();
	}

	/**
	 * Fills the hit from the current row: its presentation in the hit list.
	 */
	protected void fillHit(Hit hit) {
		if (rowInfoProvider != null) {
			hit.rowPresentation = rowInfoProvider.getRowPresentation();
		}
	}

	/**
	 * Scores the term against all text columns of the current row.
	 */
	protected void increaseRelevance(Hit hit, int weight, String term) {
		for (AbstractAttribute attribute : dos[0].getAttributes()) {
			if (attribute instanceof AbstractTextAttribute) {
				increaseRelevance(hit, attribute.getFieldName(), weight, term);
			}
		}
	}

	/**
	 * Scores each word of the term against the words of the column: an equal word (ignoring
	 * case) counts 10 times the weight, a word containing it 5 times the weight less one for each
	 * further character.
	 */
	protected void increaseRelevance(Hit hit, String column, int weight, String term) {
		if (term == null || term.isEmpty()) {
			return;
		}
		String value = dos[0].getText(column).toLowerCase();
		if (value.isEmpty()) {
			return;
		}
		StringTokenizer searchWords = new StringTokenizer(term.toLowerCase(), WORD_SEPARATORS);
		while (searchWords.hasMoreTokens()) {
			String searchWord = searchWords.nextToken();
			StringTokenizer words = new StringTokenizer(value, WORD_SEPARATORS);
			while (words.hasMoreTokens()) {
				String word = words.nextToken();
				if (word.equals(searchWord)) {
					hit.relevance += 10 * weight;
				} else if (word.contains(searchWord)) {
					hit.relevance += Math.max(1, 5 * weight - (word.length() - searchWord.length()));
				}
			}
		}
	}

	protected int getRowPointer() {
		return rowPointer;
	}

	protected void resetRowPointer() {
		rowPointer = 0;
	}

	public interface RowInfoProvider {

		/**
		 * The presentation of the current row in the hit list.
		 */
		public RowPresentation getRowPresentation();

	}

	public static class RowPresentation {

		private final Object[] rowObjects;
		private final CellProperties[] cellProperties;

		/**
		 * @param cellProperties colours per cell; null (or null items) for the default
		 */
		public RowPresentation(Object[] rowObjects, CellProperties[] cellProperties) {
			this.rowObjects = rowObjects;
			this.cellProperties = cellProperties;
		}

		public Object[] getRowObjects() {
			return rowObjects;
		}

		public CellProperties[] getCellPropertiesArray() {
			return cellProperties;
		}

	}

	/**
	 * A found row. Hits sort by relevance (highest first) if the query sorts by relevance, else
	 * alphabetically by sortAlph.
	 */
	public static class Hit implements Comparable<Hit> {

		public Identifier id;
		public int relevance;
		public String sortAlph = "";
		public RowPresentation rowPresentation;

		private final WeightedQuery owner;

		public Hit(WeightedQuery owner) {
			this.owner = owner;
		}

		@Override
		public int compareTo(Hit other) {
			if (owner.sortRelevance && relevance != other.relevance) {
				return Integer.compare(other.relevance, relevance);
			}
			return String.valueOf(sortAlph).compareToIgnoreCase(String.valueOf(other.sortAlph));
		}

	}

}
