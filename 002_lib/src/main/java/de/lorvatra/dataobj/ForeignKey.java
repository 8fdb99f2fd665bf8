package de.lorvatra.dataobj;

/**
 * A column that refers to a row of another (or the same) table. A referenced row can't be deleted
 * while rows refer to it.
 */
public class ForeignKey {

	private final AbstractAttribute column;
	private final String referencedTable;
	private final String referencedColumn;

	/** The referenced column has the same name as the column. */
	public ForeignKey(NumericAttribute column, String referencedTable) {
		this(column, referencedTable, column.getFieldName());
	}

	public ForeignKey(CharAttribute column, String referencedTable) {
		this(column, referencedTable, column.getFieldName());
	}

	public ForeignKey(NumericAttribute column, String referencedTable, NumericAttribute referencedColumn) {
		this(column, referencedTable, referencedColumn.getFieldName());
	}

	private ForeignKey(AbstractAttribute column, String referencedTable, String referencedColumn) {
		this.column = column;
		this.referencedTable = referencedTable;
		this.referencedColumn = referencedColumn;
	}

	public AbstractAttribute getColumn() {
		return column;
	}

	public String getReferencedTable() {
		return referencedTable;
	}

	public String getReferencedColumn() {
		return referencedColumn;
	}
}
