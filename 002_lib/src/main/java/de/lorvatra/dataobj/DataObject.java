/*
 * Maps one database table onto an object that is both the table's declaration and a cursor over
 * its rows. Subclasses declare the table name, attributes, indices and foreign keys. Queries
 * (select, load, loadFirst) run through cached statements and fill the current row via readRow,
 * which also drops any values set before. Setters only record values in workedOn; save() then
 * builds an insert of all values, or an update of the changed columns keyed by the identify
 * template, and on success folds the values into the row, writes the change logs and tells the
 * global listeners. Statements are cached by their SQL text and are dropped after a failure on a
 * closed connection or by free().
 */
package de.lorvatra.dataobj;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.Exemptible;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.util.DateString;
import de.lorvatra.util.HintContainer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A table (declared by its attributes, indices and foreign keys) and a cursor over its rows. The
 * current row holds the values as read (getText, getInt, ...) and the values set since
 * (getWorkedOn...); save() inserts a new row (mode 0) or updates the changed columns of the loaded
 * row (mode 1). The first index is the unique key that identifies a row.
 */
public abstract class DataObject implements EntityInfo, Exemptible, DeleteHindranceHint {

	/**
	 * Mode values returned by getMode. newRow sets 0; readRow, restoreRow and a successful insert
	 * set 1, which makes save() update instead of insert.
	 */
	public static final int MODE_NEW = 0;
	public static final int MODE_LOADED = 1;

	/**
	 * Shared empty result of getForeignKeys, so tables without references register nothing in
	 * registerReferences.
	 */
	private static final ForeignKey[] NO_FOREIGN_KEYS = new ForeignKey[0];
	/**
	 * Column names that insertRow fills on its own when the table has them: ERFASSDAT with the
	 * current date, ERFASSANW with the recording user cut to the column length.
	 */
	private static final String ERFASS_DAT = "ERFASSDAT";
	private static final String ERFASS_ANW = "ERFASSANW";

	/**
	 * Static sinks shared by every DataObject; changed() writes each logged insert, update and
	 * delete to both when they are set.
	 */
	private static ChangeLogStd changeLog;
	private static DoChangeLog changeLogger;
	private static String recordingUser = "";
	/**
	 * Listeners of all instances; the copy-on-write list lets fire() iterate while other threads
	 * add or remove listeners.
	 */
	private static final List<DataChangeListener> dataChangeListeners = new CopyOnWriteArrayList<DataChangeListener>();
	// referenced table (upper case) -> {referencing table, column}
	private static final Map<String, List<String[]>> references = new HashMap<String, List<String[]>>();
	/**
	 * Tables whose foreign keys are already in references, so registerReferences adds each table's
	 * keys only once, however many instances are built.
	 */
	private static final Set<String> tablesWithRegisteredReferences = new HashSet<String>();

	/**
	 * Source of the connection and IdManager. It stays null for the constructors that take a
	 * Connection, which also keeps sqlExceptionConsequences from dropping that connection.
	 */
	private DataObjectConstructionDetails dataObjectConstructionDetails;
	/**
	 * Fetched lazily by getConnection from the construction details, and reset to null after a
	 * failure on a closed connection so that the next call fetches a new one.
	 */
	private Connection connection;
	/**
	 * Built lazily by getIdManager on this object's connection, and only when the construction
	 * details give none; free() frees only this one.
	 */
	private IdManager idManager;
	/**
	 * Key column names and types; built from the first index on first use, unless a constructor
	 * gave one.
	 */
	private IdentifyTemplate identifyTemplate;

	/**
	 * Plain statement behind the open query, closed together with resultSet by closeQuery;
	 * prepared selects leave it null.
	 */
	private Statement queryStatement;
	/**
	 * Cursor that nextRow advances; null when no query is open or the last one failed.
	 */
	private ResultSet resultSet;
	/**
	 * Failure of the last select, kept for getQueryException and cleared by each successful one;
	 * loadException does the same for load and loadFirst.
	 */
	private SQLException queryException;
	private Exception loadException;
	/**
	 * Prepared statements cached by their SQL text for load, insert, update, delete and the
	 * reference counts; emptied by discardStatements.
	 */
	private final Map<String, PreparedStatement> statements = new HashMap<String, PreparedStatement>();
	/**
	 * Separate cache for selects and counts built from where conditions;
	 * closePreparedStatementsForWhereCondition empties only this one.
	 */
	private final Map<String, PreparedStatement> statementsForWhereCondition = new HashMap<String, PreparedStatement>();

	// columns of the whole table (upper case) -> java.sql.Types, and their lengths
	private LinkedHashMap<String, Integer> columnTypes;
	/**
	 * Precision of each column from the metadata, or the declared length when the table couldn't
	 * be read.
	 */
	private Map<String, Integer> columnLengths;
	/**
	 * Column names in metadata order, so getColumnName(i) indexes them from 0.
	 */
	private List<String> columnNames;

	/** The current row as read, by upper-case column name; each row read is a new map. */
	protected HashMap<String, Object> original = new HashMap<String, Object>();
	/**
	 * Values set since the row was read, keyed by upper-case column name in the order they were
	 * set; getWorkedOnOf prefers them, and updateRow writes only those that differ.
	 */
	private final Map<String, Object> workedOn = new LinkedHashMap<String, Object>();
	/**
	 * A fresh object starts as a new row, so its first save() inserts.
	 */
	private int mode = MODE_NEW;

	/**
	 * When set, changed() and fire() return at once, so no log lines and no events follow, though
	 * the SQL write itself still runs.
	 */
	private boolean silentUpdate;
	/**
	 * Skips both change logs, but events are still fired.
	 */
	private boolean noLogging;
	/**
	 * Children that free() frees in reverse order of registration.
	 */
	private final List<Exemptible> registered = new ArrayList<Exemptible>();
	/**
	 * Listeners this instance added to the global list, so that free() removes just these.
	 */
	private final List<DataChangeListener> ownListeners = new ArrayList<DataChangeListener>();
	/**
	 * Told after each row found by load or loadFirst.
	 */
	private final List<DataSelectionListener> selectionListeners = new CopyOnWriteArrayList<DataSelectionListener>();

	/** @param dataObjectConstructionDetails null for the program's global ones */
	public DataObject(DataObjectConstructionDetails dataObjectConstructionDetails) {
		// A null argument falls back to the global details from GlobalStd; the connection is not
		// opened here but on the first getConnection.
		this.dataObjectConstructionDetails = dataObjectConstructionDetails != null ? dataObjectConstructionDetails
				: GlobalStd.getInstanceStd();
		// Runs for every instance, but a table's foreign keys enter the shared map only once.
		registerReferences(this);
	}

	/**
	 * Loads the row with the int key at once; if that fails, the object stays an empty new row
	 * (see getLoadException).
	 */
	public DataObject(DataObjectConstructionDetails dataObjectConstructionDetails, int id) {
		this(dataObjectConstructionDetails);
		load(id);
	}

	/**
	 * Uses the given connection as it is; without construction details, the IdManager is built on
	 * this connection.
	 */
	public DataObject(Connection connection) {
		this.connection = connection;
		registerReferences(this);
	}

	/** @param identifyTemplate key columns other than the first index */
	public DataObject(Connection connection, IdentifyTemplate identifyTemplate) {
		this(connection);
		this.identifyTemplate = identifyTemplate;
	}

	/** Loads the row with the id. */
	public DataObject(Connection connection, int id) {
		this(connection);
		load(id);
	}

	/** Loads the row with the (text) key. */
	public DataObject(Connection connection, String id) {
		this(connection);
		load(id);
	}

	public abstract String getTableName();

	public abstract AbstractAttribute[] getAttributes();

	/**
	 * The first index serves as the unique key: getIdentifyTemplate takes its items as the key
	 * columns.
	 */
	public abstract Index[] getIndices();

	/**
	 * Tables that override this have their keys recorded by registerReferences for the deletion
	 * checks of the referenced tables.
	 */
	public ForeignKey[] getForeignKeys() {
		return NO_FOREIGN_KEYS;
	}

	// ---------------------------------------------------------------- connection and ids

	public Connection getConnection() {
		// The connection is taken from the construction details once and reused until
		// sqlExceptionConsequences gives it up.
		if (connection == null && dataObjectConstructionDetails != null) {
			connection = dataObjectConstructionDetails.getConnection();
		}
		return connection;
	}

	public IdManager getIdManager() {
		if (idManager == null) {
			// Construction details with an IdManager of their own win on every call; that one is
			// returned without being cached, so free() leaves it alone.
			if (dataObjectConstructionDetails != null && dataObjectConstructionDetails.getIdManager() != null) {
				return dataObjectConstructionDetails.getIdManager();
			}
			// Otherwise one IdManager per object is built on this object's connection and kept.
			idManager = new IdManager(getConnection());
		}
		return idManager;
	}

	public IdentifyTemplate getIdentifyTemplate() {
		// Built only once per object, then reused for every key lookup.
		if (identifyTemplate == null) {
			Index[] indices = getIndices();
			// Without indices the template has no columns, and getUniqueKeyName returns null.
			IndexItem[] items = indices == null || indices.length == 0 ? new IndexItem[0] : indices[0].getIndexItems();
			String[] names = new String[items.length];
			int[] types = new int[items.length];
			for (int i = 0; i < items.length; i++) {
				names[i] = items[i].getFieldName();
				AbstractAttribute attribute = getAttribute(names[i]);
				// A declared attribute gives the type; an undeclared key column falls back to the
				// table metadata, and to VARCHAR if it is unknown there too.
				types[i] = attribute != null ? attribute.getType() : getColumnType(names[i]);
			}
			identifyTemplate = new IdentifyTemplate(names, types);
		}
		return identifyTemplate;
	}

	/** @return the name of the (first) key column */
	public String getUniqueKeyName() {
		String[] names = getIdentifyTemplate().getColumnNames();
		return names.length == 0 ? null : names[0];
	}

	/** @return the key of the current row (values set since loading count) */
	public Identifier getIdentifier() {
		// The key values come from getWorkedOnOf, so a key that is set but not yet saved already
		// counts.
		String[] names = getIdentifyTemplate().getColumnNames();
		Object[] items = new Object[names.length];
		for (int i = 0; i < names.length; i++) {
			items[i] = getWorkedOnOf(names[i]);
		}
		return new Identifier(items, getTableName());
	}

	/** Marks the current row as the one with this key. */
	public void setIdentifier(Identifier identifier) {
		String[] names = getIdentifyTemplate().getColumnNames();
		// Stops at the shorter of key columns and items, so a one-item identifier sets only the
		// first key column.
		for (int i = 0; i < names.length && i < identifier.getItems().length; i++) {
			// The key goes into the row as read, and any set value of it is dropped, so
			// isModifiedColumn sees no key change and updateRow's where clause uses this key.
			original.put(key(names[i]), identifier.getItems()[i]);
			workedOn.remove(key(names[i]));
		}
	}

	public void setIdentityValue(int id) {
		setIdentifier(new Identifier(id));
	}

	public int getIdentifyValueInt() {
		return getIdentifier().getIntIdentifier();
	}

	/** Sets the key column of the current row to a new id from the IdManager. */
	public void allocateNewIdentifier() {
		// Asks the IdManager for the table's next id; a null answer leaves the key column as it
		// is.
		Identifier id = getIdManager().getNewIdentifier(getTableName());
		if (id != null) {
			// Stored as a set value, so the next save() writes it.
			setInt(getUniqueKeyName(), id.getIntIdentifier());
		}
	}

	public void newRow() {
		// Drops the current row and its set values; the next save() inserts.
		original = new HashMap<String, Object>();
		workedOn.clear();
		mode = MODE_NEW;
	}

	public void newRowWithNextIdentifierAllocation() {
		newRow();
		// The new id is a set value, so save() inserts it along with the row.
		allocateNewIdentifier();
	}

	/** @return 0 for a new row, 1 for a row read from the table */
	public int getMode() {
		return mode;
	}

	// ---------------------------------------------------------------- queries

	public boolean select(String columns) {
		// The cast picks the String-where overload out of the otherwise ambiguous null arguments.
		return select(columns, (String) null, null);
	}

	public boolean select(String columns, String where) {
		return select(columns, where, null);
	}

	public boolean select(String columns, String where, String orderBy) {
		// The text condition goes into the SQL as it is, and openQuery runs it on a plain
		// statement.
		return openQuery(buildSelect(columns, null, where, orderBy));
	}

	public boolean select(WhereCondition where) {
		return select("*", where, null);
	}

	public boolean select(WhereCondition where, String orderBy) {
		return select("*", where, orderBy);
	}

	public boolean select(String columns, WhereCondition where) {
		return select(columns, where, null);
	}

	public boolean select(String columns, WhereCondition where, String orderBy) {
		// A WhereCondition becomes plain SQL text through toString, whereas a
		// WhereConditionForPrepStmts binds its parameters.
		return select(columns, where == null ? null : where.toString(), orderBy);
	}

	public boolean select(WhereConditionForPrepStmts where) {
		return select("*", null, where, null);
	}

	public boolean select(WhereConditionForPrepStmts where, String orderBy) {
		return select("*", null, where, orderBy);
	}

	public boolean select(String columns, WhereConditionForPrepStmts where) {
		return select(columns, null, where, null);
	}

	public boolean select(String columns, WhereConditionForPrepStmts where, String orderBy) {
		return select(columns, null, where, orderBy);
	}

	/** @param from the tables to select from (e.g. a join) instead of this table, if not null */
	public boolean select(String columns, String from, WhereConditionForPrepStmts where, String orderBy) {
		// Closes the previous query first, since this object holds only one open cursor.
		closeQuery();
		// With a from clause, the column list is used as given; otherwise withKey adds the key
		// columns.
		String sql = buildSelect(columns, from, where == null ? null : where.toString(), orderBy);
		try {
			// Cached by SQL text, so the same condition shape with other values reuses one
			// statement.
			PreparedStatement ps = getStatementForWhereCondition(sql);
			if (where != null) {
				where.setParameters(ps);
			}
			// The result set stays open on the cached statement until closeQuery or the next
			// query; queryStatement stays null here.
			resultSet = ps.executeQuery();
			queryException = null;
			return true;
		}
		catch (SQLException e) {
			return queryFailed(e, sql);
		}
	}

	/** Selects for reading many rows once, forward only. */
	public void selectForStreaming(String columns) {
		closeQuery();
		String sql = buildSelect(columns, null, null, null);
		try {
			// A forward-only, read-only cursor with a fetch size hint of 500 lets the driver fetch
			// rows in batches; nextRow then reads them once, in order.
			queryStatement = getConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			queryStatement.setFetchSize(500);
			resultSet = queryStatement.executeQuery(sql);
			queryException = null;
		}
		catch (SQLException e) {
			// The outcome shows only through getQueryException and through nextRow returning
			// false.
			queryFailed(e, sql);
		}
	}

	/** Runs the select; @return false if it fails (the exception is kept, see getQueryException). */
	public boolean openQuery(String sql) {
		try {
			openQueryThrowException(sql);
			return true;
		}
		catch (SQLException e) {
			return queryFailed(e, sql);
		}
	}

	/**
	 * Unlike openQuery, it lets the exception through, after closing the statement it opened.
	 */
	public void openQueryThrowException(String sql) throws SQLException {
		closeQuery();
		queryStatement = getConnection().createStatement();
		try {
			resultSet = queryStatement.executeQuery(sql);
			queryException = null;
		}
		catch (SQLException e) {
			closeQuery();
			throw e;
		}
	}

	/**
	 * Shared failure path of the selects: keeps the exception, logs it with the SQL, closes the
	 * query and checks whether the connection was lost. It always returns false, so callers can
	 * return its result.
	 */
	private boolean queryFailed(SQLException e, String sql) {
		queryException = e;
		Logger.getInstance().warn(getClass(), e.getMessage() + " (" + sql + ")");
		closeQuery();
		sqlExceptionConsequences();
		return false;
	}

	public SQLException getQueryException() {
		return queryException;
	}

	/** Moves to the next row of the query; @return false at the end. */
	public boolean nextRow() {
		// Without an open query (for example after a failed select), there is nothing to read.
		if (resultSet == null) {
			return false;
		}
		try {
			if (!resultSet.next()) {
				return false;
			}
			// readRow replaces the current row and drops its set values, so changes to the
			// previous row are lost unless saved first.
			readRow(resultSet);
			return true;
		}
		catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
			sqlExceptionConsequences();
			return false;
		}
	}

	/**
	 * Closes the result set before its statement; each is set to null, so a second call does
	 * nothing.
	 */
	public void closeQuery() {
		if (resultSet != null) {
			try {
				resultSet.close();
			}
			catch (SQLException e) {
				Logger.getInstance().error(getClass(), e);
			}
			resultSet = null;
		}
		if (queryStatement != null) {
			try {
				queryStatement.close();
			}
			catch (SQLException e) {
				Logger.getInstance().error(getClass(), e);
			}
			queryStatement = null;
		}
	}

	/** @return whether the select finds any row */
	public boolean isQueryFindingRecords(String sql) {
		// A one-off statement that is not cached; closing it in finally also closes its result
		// set.
		try {
			Statement st = getConnection().createStatement();
			try {
				ResultSet rs = st.executeQuery(sql);
				return rs.next();
			}
			finally {
				st.close();
			}
		}
		catch (SQLException e) {
			Logger.getInstance().warn(getClass(), e.getMessage() + " (" + sql + ")");
			// A failing query counts as finding nothing, and unlike other failures here it doesn't
			// call sqlExceptionConsequences.
			return false;
		}
	}

	/** @return the number of rows of the table */
	public int getRowCount() {
		// A null condition counts every row, because buildSelect then leaves out the where clause.
		return count((WhereConditionForPrepStmts) null);
	}

	public boolean hasGotAnyRecord() {
		return getRowCount() > 0;
	}

	public int count(String column, int value) {
		return count(whereEquals(column, Integer.valueOf(value)));
	}

	public int count(String column, String value) {
		return count(whereEquals(column, value));
	}

	public int count(AbstractAttribute column, int value) {
		return count(column.getFieldName(), value);
	}

	public int count(AbstractAttribute column, String value) {
		return count(column.getFieldName(), value);
	}

	public int count(WhereConditionForPrepStmts where) {
		return count("*", where);
	}

	/**
	 * A failure counts as 0 rows.
	 */
	public int count(String column, WhereConditionForPrepStmts where) {
		try {
			return countThrowException(column, where);
		}
		catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
			sqlExceptionConsequences();
			return 0;
		}
	}

	public int countThrowException(String column, int value) throws SQLException {
		// Here the column is the one compared with the value; the count itself always runs over *.
		return countThrowException("*", whereEquals(column, Integer.valueOf(value)));
	}

	private int countThrowException(String column, WhereConditionForPrepStmts where) throws SQLException {
		// For example, column "*" gives "select count(*) from <table> where <condition text>",
		// with the condition's own placeholders.
		String sql = buildSelect("count(" + column + ")", null, where == null ? null : where.toString(), null);
		PreparedStatement ps = getStatementForWhereCondition(sql);
		// Locked on the cached statement, so that binding and running it can't interleave with
		// another thread using the same statement.
		synchronized (ps) {
			if (where != null) {
				where.setParameters(ps);
			}
			ResultSet rs = ps.executeQuery();
			try {
				// A count query returns one row; the 0 covers an empty result.
				return rs.next() ? rs.getInt(1) : 0;
			}
			finally {
				rs.close();
			}
		}
	}

	public int getNbrOfFittingItems(WhereConditionForPrepStmts where) {
		return count(where);
	}

	public boolean isAvailable(WhereConditionForPrepStmts where) {
		return count(where) > 0;
	}

	/** @return whether a row has the value in the column */
	public boolean contains(String column, int value) {
		return count(whereEquals(column, Integer.valueOf(value))) > 0;
	}

	public boolean contains(String column, String value) {
		return count(whereEquals(column, value)) > 0;
	}

	public boolean contains(String column, Identifier value) {
		// Only the identifier's first item is compared.
		return count(whereEquals(column, value.getItems()[0])) > 0;
	}

	public boolean contains(AbstractAttribute column, int value) {
		return contains(column.getFieldName(), value);
	}

	public boolean contains(AbstractAttribute column, String value) {
		return contains(column.getFieldName(), value);
	}

	public boolean contains(AbstractAttribute column, Identifier value) {
		return contains(column.getFieldName(), value);
	}

	private WhereConditionForPrepStmts whereEquals(String column, Object value) {
		// Numbers are compared as int (a Long or Double is cut to its int value); anything else is
		// compared as text, with null as the empty text.
		WhereConditionForPrepStmts where = new WhereConditionForPrepStmts(this);
		if (value instanceof Number) {
			where.append(column, ((Number) value).intValue());
		}
		else {
			where.appendEquals(column, value == null ? "" : value.toString());
		}
		return where;
	}

	private String buildSelect(String columns, String from, String where, String orderBy) {
		// For example, columns "NAME", no from, where "NR > 5" and order "NAME" give "select NR,
		// NAME from T where NR > 5 order by NAME" when NR is the key; null columns select "*".
		StringBuilder sb = new StringBuilder("select ").append(columns == null ? "*" : from == null ? withKey(columns) : columns).append(" from ")
				.append(from == null ? getTableName() : from);
		// Blank conditions and orders are left out rather than producing an empty "where" or
		// "order by".
		if (where != null && where.trim().length() > 0) {
			sb.append(" where ").append(where);
		}
		if (orderBy != null && orderBy.trim().length() > 0) {
			sb.append(" order by ").append(orderBy);
		}
		return sb.toString();
	}

	/** a plain column list of this table also reads the key, so that the rows keep their identifier */
	private String withKey(String columns) {
		// Applies only to a single table and a plain list: "*" already includes the key, and lists
		// with "(" or "distinct" are left as given.
		if (getTableName().indexOf(',') < 0 && !columns.matches("(?is).*(\\*|\\(|distinct).*")) {
			for (String name : getIdentifyTemplate().getColumnNames()) {
				// Blanks are removed and the list is wrapped in commas so that only whole names
				// match, case ignored. For example, key NR with columns "name, nrx" gives "NR,
				// name, nrx", since ",nrx," doesn't contain ",nr,".
				if (!(("," + columns.replace(" ", "") + ",").toLowerCase().contains("," + name.toLowerCase() + ","))) {
					// Each missing key is put in front, so with several missing keys the last one
					// ends up first.
					columns = name + ", " + columns;
				}
			}
		}
		return columns;
	}

	private PreparedStatement getStatementForWhereCondition(String sql) throws SQLException {
		// Keyed by the full SQL; each statement is kept until
		// closePreparedStatementsForWhereCondition or discardStatements.
		PreparedStatement ps = statementsForWhereCondition.get(sql);
		if (ps == null) {
			ps = getConnection().prepareStatement(sql);
			statementsForWhereCondition.put(sql, ps);
		}
		return ps;
	}

	public void closePreparedStatementsForWhereCondition() {
		// The open query may run on one of these statements, so it is closed first.
		closeQuery();
		for (PreparedStatement ps : statementsForWhereCondition.values()) {
			closeIfExists(ps);
		}
		statementsForWhereCondition.clear();
	}

	// ---------------------------------------------------------------- loading

	public boolean load() {
		// Reloads by the current key, including set values.
		return load(getIdentifier());
	}

	public boolean load(int id) {
		return load(new Identifier(id), "*");
	}

	public boolean load(int id, String columns) {
		return load(new Identifier(id), columns);
	}

	public boolean load(String id) {
		return load(new Identifier(id), "*");
	}

	public boolean load(Identifier identifier) {
		return load(identifier, "*");
	}

	/** Reads the row with the key (the open query stays where it is); @return false if there is none. */
	public boolean load(Identifier identifier, String columns) {
		String[] names = getIdentifyTemplate().getColumnNames();
		// withKey makes sure the key columns are read along with the others, so the loaded row
		// keeps its identifier.
		StringBuilder sb = new StringBuilder("select ").append(withKey(columns)).append(" from ").append(getTableName()).append(" where ");
		// Only as many key columns are compared as the identifier has items; with a two-column key
		// and a one-item identifier, only the first column is tested.
		int n = Math.min(names.length, identifier.getItems().length);
		for (int i = 0; i < n; i++) {
			sb.append(i > 0 ? " and " : "").append(names[i]).append(" = ?");
		}
		// Cleared before the try, so a failure from an earlier load isn't reported after a
		// success.
		loadException = null;
		try {
			PreparedStatement ps = getStatement(sb.toString());
			synchronized (ps) {
				for (int i = 0; i < n; i++) {
					// keyValue turns the item into the kind of value the key column needs before
					// it is bound.
					ps.setObject(i + 1, keyValue(identifier.getItems()[i], getIdentifyTemplate().getType(i)));
				}
				// Run inside the lock, so the parameters just bound are the ones executed.
				return readSingleRow(ps);
			}
		}
		catch (SQLException e) {
			return loadFailed(e);
		}
	}

	/** Reads the first row that fits; @return false if there is none. */
	public boolean loadFirst(WhereConditionForPrepStmts where) {
		// The where condition must not be null here, because its toString and setParameters are
		// called directly.
		String sql = buildSelect("*", null, where.toString(), null);
		loadException = null;
		try {
			PreparedStatement ps = getStatementForWhereCondition(sql);
			synchronized (ps) {
				where.setParameters(ps);
				return readSingleRow(ps);
			}
		}
		catch (SQLException e) {
			return loadFailed(e);
		}
	}

	/** keeps the exception of a failed load and leaves an empty row; @return false */
	private boolean loadFailed(SQLException e) {
		// Unlike a failed select, a failed load leaves the object on an empty new row, so a
		// following save() inserts.
		loadException = e;
		Logger.getInstance().error(getClass(), e);
		sqlExceptionConsequences();
		newRow();
		return false;
	}

	/**
	 * Reads at most the first row; with no row, the object becomes an empty new row. Listeners
	 * hear only of a row that was found, after the result set is closed.
	 */
	private boolean readSingleRow(PreparedStatement ps) throws SQLException {
		ResultSet rs = ps.executeQuery();
		try {
			if (rs.next()) {
				readRow(rs);
			}
			else {
				newRow();
				return false;
			}
		}
		finally {
			rs.close();
		}
		for (DataSelectionListener listener : selectionListeners) {
			listener.DataSelectionPerformed(new DataSelectionEvent(this));
		}
		return true;
	}

	/**
	 * For key types that IdentifyTemplate.isNumeric accepts, text becomes an Integer parsed after
	 * trimming; a Number for any other key type becomes its text; everything else passes
	 * unchanged.
	 */
	private Object keyValue(Object item, int type) {
		if (item != null && IdentifyTemplate.isNumeric(type) && !(item instanceof Number)) {
			try {
				return Integer.valueOf(item.toString().trim());
			}
			catch (NumberFormatException e) {
				// Unparsable text such as "A1" for a numeric key binds 0.
				return Integer.valueOf(0);
			}
		}
		if (item instanceof Number && !IdentifyTemplate.isNumeric(type)) {
			return item.toString();
		}
		return item;
	}

	public Exception getLoadException() {
		return loadException;
	}

	/**
	 * Columns are stored by upper-case name without any prefix; if a result has the same name
	 * twice, the first column is kept.
	 */
	private void readRow(ResultSet rs) throws SQLException {
		original = new HashMap<String, Object>();
		workedOn.clear();
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			String name = key(md.getColumnName(i));
			if (!original.containsKey(name)) {
				original.put(name, readValue(rs, i, md.getColumnType(i)));
			}
		}
		mode = MODE_LOADED;
	}

	/**
	 * Maps each JDBC type to one Java class: CHAR to a right-trimmed String, the integer types up
	 * to INTEGER to Integer, BIGINT to Long, the decimal kinds to Double, binaries to byte[], and
	 * unknown types through getObject.
	 */
	static Object readValue(ResultSet rs, int i, int type) throws SQLException {
		Object value;
		switch (type) {
		case Types.CHAR:
			String s = rs.getString(i);
			value = s == null ? null : rtrim(s);
			break;
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB:
			value = rs.getString(i);
			break;
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			// getInt returns 0 for SQL NULL; the wasNull check at the end turns that back into
			// null.
			value = Integer.valueOf(rs.getInt(i));
			break;
		case Types.BIGINT:
			value = Long.valueOf(rs.getLong(i));
			break;
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DECIMAL:
		case Types.NUMERIC:
			value = Double.valueOf(rs.getDouble(i));
			break;
		case Types.DATE:
			value = rs.getDate(i);
			break;
		case Types.TIME:
			value = rs.getTime(i);
			break;
		case Types.TIMESTAMP:
			value = rs.getTimestamp(i);
			break;
		case Types.BOOLEAN:
		case Types.BIT:
			value = Boolean.valueOf(rs.getBoolean(i));
			break;
		case Types.BLOB:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			value = rs.getBytes(i);
			break;
		default:
			value = rs.getObject(i);
		}
		// wasNull refers to the column just read, so it must follow the get directly; this way
		// every type maps SQL NULL to null.
		return rs.wasNull() ? null : value;
	}

	/** @return a copy of the current row as read */
	Map<String, Object> snapshotRow() {
		// A copy, so that later putAll calls from insertRow or updateRow on the current row don't
		// reach the snapshot.
		return new HashMap<String, Object>(original);
	}

	/** Makes the row the current one, as read. */
	void restoreRow(Map<String, Object> row) {
		// Copies into a fresh map, so later changes to the current row don't write back into the
		// caller's map.
		original = new HashMap<String, Object>();
		original.putAll(row);
		workedOn.clear();
		mode = MODE_LOADED;
	}

	private static String rtrim(String s) {
		// Strips only trailing blanks: "AB   " gives "AB", while " AB" keeps its leading blank.
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) == ' ') {
			end--;
		}
		return s.substring(0, end);
	}

	// ---------------------------------------------------------------- writing

	/** Inserts a new row (mode 0) or updates the changed columns of the loaded one. */
	public boolean save() {
		if (mode == MODE_NEW) {
			return insertRow();
		}
		return updateRow();
	}

	/** Inserts the current values as a new row. */
	public void insert() {
		// Always inserts, even for a loaded row; the success flag is not returned.
		insertRow();
	}

	private boolean insertRow() {
		// ERFASSDAT is filled with the current date only when the caller set no value.
		if (isColumnContained(ERFASS_DAT) && workedOn.get(ERFASS_DAT) == null) {
			workedOn.put(ERFASS_DAT, new java.sql.Date(System.currentTimeMillis()));
		}
		// ERFASSANW gets the recording user, cut to the declared length, when it is unset or
		// empty.
		if (isColumnContained(ERFASS_ANW) && (workedOn.get(ERFASS_ANW) == null || "".equals(workedOn.get(ERFASS_ANW)))) {
			workedOn.put(ERFASS_ANW, cut(ERFASS_ANW, recordingUser));
		}
		// Values as read come first, with set values over them; for a new row, original is empty,
		// so the columns follow the order in which they were set.
		Map<String, Object> values = new LinkedHashMap<String, Object>(original);
		values.putAll(workedOn);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<String> columns = new ArrayList<String>();
		for (String column : values.keySet()) {
			// Keys that aren't table columns (for example computed select columns) are left out of
			// the insert.
			if (!isColumnContained(column)) {
				continue;
			}
			names.append(names.length() > 0 ? ", " : "").append(column);
			marks.append(marks.length() > 0 ? ", ?" : "?");
			columns.add(column);
		}
		// For example, setting NR=7 and NAME="A" on a new row gives "insert into T (NR, NAME)
		// values (?, ?)"; this SQL text also keys the statement cache.
		String sql = "insert into " + getTableName() + " (" + names + ") values (" + marks + ")";
		try {
			PreparedStatement ps = getStatement(sql);
			synchronized (ps) {
				for (int i = 0; i < columns.size(); i++) {
					bind(ps, i + 1, columns.get(i), values.get(columns.get(i)));
				}
				ps.executeUpdate();
			}
		}
		catch (SQLException e) {
			writeFailed(e, sql);
			return false;
		}
		// Only after a successful insert do the values become the row as read; on failure the set
		// values stay for another try.
		original = new HashMap<String, Object>();
		original.putAll(values);
		workedOn.clear();
		mode = MODE_LOADED;
		// getIdentifier reads the key from the new row, so the logs and listeners see the key that
		// was inserted.
		changed(DataChangedEvent.INSERT, "insert", getIdentifier(), values);
		return true;
	}

	private boolean updateRow() {
		// Only set values that are table columns and differ from the value as read are written;
		// setting a column to its old value writes nothing.
		Map<String, Object> changes = new LinkedHashMap<String, Object>();
		for (String column : workedOn.keySet()) {
			if (isColumnContained(column) && isModifiedColumn(column)) {
				changes.put(column, workedOn.get(column));
			}
		}
		// With nothing to write, no SQL runs and no event fires, but the set values are still
		// folded into the row.
		if (changes.isEmpty()) {
			original.putAll(workedOn);
			workedOn.clear();
			return true;
		}
		// For example, changes to NAME and CITY with key NR give "update T set NAME = ?, CITY = ?
		// where NR = ?".
		String[] keys = getIdentifyTemplate().getColumnNames();
		StringBuilder sb = new StringBuilder("update ").append(getTableName()).append(" set ");
		int i = 0;
		for (String column : changes.keySet()) {
			sb.append(i++ > 0 ? ", " : "").append(column).append(" = ?");
		}
		appendKeyCondition(sb, keys);
		String sql = sb.toString();
		try {
			PreparedStatement ps = getStatement(sql);
			synchronized (ps) {
				// Change values are bound first, in the same order as in the SQL, then the key
				// values.
				i = 1;
				for (Map.Entry<String, Object> change : changes.entrySet()) {
					bind(ps, i++, change.getKey(), change.getValue());
				}
				for (String k : keys) {
					// Key values come from the row as read, so the where clause finds the stored
					// row.
					bind(ps, i++, key(k), original.get(key(k)));
				}
				ps.executeUpdate();
			}
		}
		catch (SQLException e) {
			writeFailed(e, sql);
			return false;
		}
		// All set values go into the row, but the event and the log carry only the written
		// changes.
		original.putAll(workedOn);
		workedOn.clear();
		changed(DataChangedEvent.UPDATE, "update", getIdentifier(), changes);
		return true;
	}

	private static void appendKeyCondition(StringBuilder sb, String[] keys) {
		sb.append(" where ");
		for (int i = 0; i < keys.length; i++) {
			sb.append(i > 0 ? " and " : "").append(keys[i]).append(" = ?");
		}
	}

	private void writeFailed(SQLException e, String sql) {
		// A failure with SQLState 23505 goes to alertBadUniqueKey instead of the error log.
		if ("23505".equals(e.getSQLState())) {
			alertBadUniqueKey();
		}
		else {
			// Other failures are logged with the SQL, and a lost connection is given up.
			Logger.getInstance().error(getClass(), sql, e);
			sqlExceptionConsequences();
		}
	}

	/** Told when an insert or update would double a unique key. */
	protected void alertBadUniqueKey() {
		Logger.getInstance().warn(getClass(), "duplicate unique key in " + getTableName() + ": " + getIdentifier());
	}

	private void bind(PreparedStatement ps, int i, String column, Object value) throws SQLException {
		// A null is bound with the column's type from the metadata, VARCHAR for an unknown column.
		if (value == null) {
			ps.setNull(i, getColumnType(column));
		}
		else if (value instanceof byte[]) {
			ps.setBytes(i, (byte[]) value);
		}
		else if (value instanceof java.util.Date && !(value instanceof java.sql.Date || value instanceof Time || value instanceof Timestamp)) {
			// A plain java.util.Date is bound as a timestamp, keeping its time part; the java.sql
			// subclasses go to setObject.
			ps.setTimestamp(i, new Timestamp(((java.util.Date) value).getTime()));
		}
		else {
			int type = getColumnType(column);
			// A Boolean in a non-boolean column is written as 1 or 0.
			if (value instanceof Boolean && type != Types.BOOLEAN && type != Types.BIT) {
				ps.setInt(i, ((Boolean) value).booleanValue() ? 1 : 0);
			}
			else if (value instanceof String && IdentifyTemplate.isNumeric(type)) {
				// Text in a numeric column is trimmed and bound with the column's type; blank text
				// becomes "0".
				ps.setObject(i, ((String) value).trim().length() == 0 ? "0" : ((String) value).trim(), type);
			}
			else {
				ps.setObject(i, value);
			}
		}
	}

	/** Deletes the current row (callers ask isDeletionAllowed first; delete(Identifier) does). */
	public boolean delete() {
		// Taken before the delete, so the event names the deleted row's key.
		Identifier identifier = getIdentifier();
		String[] keys = getIdentifyTemplate().getColumnNames();
		StringBuilder sb = new StringBuilder("delete from ").append(getTableName());
		appendKeyCondition(sb, keys);
		String sql = sb.toString();
		int count;
		try {
			PreparedStatement ps = getStatement(sql);
			synchronized (ps) {
				for (int i = 0; i < keys.length; i++) {
					// Key values include set values through getWorkedOnOf, unlike updateRow, which
					// uses the values as read.
					bind(ps, i + 1, key(keys[i]), getWorkedOnOf(keys[i]));
				}
				count = ps.executeUpdate();
			}
		}
		catch (SQLException e) {
			writeFailed(e, sql);
			return false;
		}
		// Events and log lines follow only when a row was deleted; deleting a missing row returns
		// false.
		if (count > 0) {
			changed(DataChangedEvent.DELETE, "delete", identifier, null);
		}
		return count > 0;
	}

	/**
	 * Deletes the row through delete(), unless getDeletionHindrance names a reason against it.
	 */
	public boolean delete(Identifier identifier) {
		// Stops at the first false in order: a hindrance stops before loading, and a missing row
		// stops before deleting. The load replaces the current row.
		return isDeletionAllowed(identifier) && load(identifier) && delete();
	}

	/** @param where the condition without "where"; empty or "ALL" deletes all rows */
	public boolean deleteFreeConditioned(String where) {
		return deleteFreeConditionedAndCount(where) >= 0;
	}

	public boolean deleteFreeConditioned(WhereCondition where) {
		return deleteFreeConditioned(where.toString());
	}

	/** @return the number of deleted rows, -1 on failure */
	public int deleteFreeConditionedAndCount(String where) {
		// A null, blank or "ALL" condition (trimmed, case ignored) deletes every row of the table.
		boolean all = where == null || where.trim().length() == 0 || "ALL".equalsIgnoreCase(where.trim());
		// The condition text goes into the SQL as it is given.
		String sql = "delete from " + getTableName() + (all ? "" : " where " + where);
		try {
			Statement st = getConnection().createStatement();
			int count;
			try {
				count = st.executeUpdate(sql);
			}
			finally {
				st.close();
			}
			if (count > 0) {
				// Bulk deletes skip the change logs and only fire an event, which carries no key.
				fire(DataChangedEvent.DELETE);
			}
			return count;
		}
		catch (SQLException e) {
			Logger.getInstance().error(getClass(), sql, e);
			sqlExceptionConsequences();
			return -1;
		}
	}

	/** Sets the column of the row with the (text) key, inserting the row if there is none. */
	public void updateOrInsert(String keyValue, String column, String value) {
		// A load that fails for any reason, not only a missing row, leads to a new row with the
		// key set.
		if (!load(keyValue)) {
			newRow();
			setText(getUniqueKeyName(), keyValue);
		}
		setText(column, value);
		// save() inserts or updates depending on whether the load found the row.
		save();
	}

	public void setSilentUpdate(boolean silentUpdate) {
		this.silentUpdate = silentUpdate;
	}

	/** No change of this object goes to the change logs. */
	public void setNoLogging() {
		noLogging = true;
	}

	// ---------------------------------------------------------------- change logging and events

	public static void setChangeLog(ChangeLogStd log) {
		changeLog = log;
	}

	public static void setChangeLogger(DoChangeLog logger) {
		changeLogger = logger;
	}

	public static void setRecordingUser(String user) {
		// A null becomes empty, so the logs and ERFASSANW get empty text instead of null.
		recordingUser = user == null ? "" : user;
	}

	public static String getRecordingUser() {
		return recordingUser;
	}

	private void changed(int eventMode, String action, Identifier identifier, Map<String, Object> values) {
		if (silentUpdate) {
			return;
		}
		// Objects that are themselves DoChangeLog aren't logged, and noLogging skips the logs;
		// events still fire in both cases.
		if (!noLogging && !(this instanceof DoChangeLog)) {
			// Single-row deletes pass no values, so their log line has an empty value field.
			String colValues = values == null ? "" : encodeValues(values);
			// The static fields are read once into locals, so the null test and the call use the
			// same object even if another thread changes it.
			ChangeLogStd log = changeLog;
			if (log != null) {
				log.log(getTableName(), action, identifier.getStringIdentifier(), colValues, recordingUser);
			}
			DoChangeLog logger = changeLogger;
			if (logger != null) {
				logger.log(getTableName(), action, identifier.getStringIdentifier(), colValues);
			}
		}
		fire(eventMode);
	}

	private void fire(int eventMode) {
		if (silentUpdate) {
			return;
		}
		// One event per change, with sequence type 0 and this object as data; every listener of
		// every instance receives it.
		DataChangedEvent event = new DataChangedEvent(getTableName(), eventMode, 0, getClass(), this);
		for (DataChangeListener listener : dataChangeListeners) {
			listener.dataChangePerformed(event);
		}
	}

	/** "Column=value;..." with the values URL-encoded; DataUtil.moveCorr(String, DataObject) reads it. */
	static String encodeValues(Map<String, Object> values) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				// Null and byte values are left out; for example, NR=7 and NAME="A B" give
				// "NR=7;NAME=A+B".
				if (entry.getValue() == null || entry.getValue() instanceof byte[]) {
					continue;
				}
				sb.append(sb.length() > 0 ? ";" : "").append(entry.getKey()).append('=')
						.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
			}
		}
		catch (UnsupportedEncodingException e) {
			Logger.getInstance().error(DataObject.class, e);
		}
		return sb.toString();
	}

	/** Sets the columns from the text of encodeValues. */
	void setValuesFromEncoded(String encoded) {
		// Pairs without "=" or with an empty name are skipped; values are decoded only after
		// splitting, so ";" and "=" inside values survive.
		for (String pair : encoded.split(";")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			try {
				// Columns the table doesn't have are ignored by setValueFromText.
				setValueFromText(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			catch (UnsupportedEncodingException e) {
				Logger.getInstance().error(getClass(), e);
			}
		}
	}

	/** Sets the column to the value, converted to the column's type where the types differ. */
	void setConverted(String column, Object value) {
		// Numeric columns other than DECIMAL and NUMERIC (as IdentifyTemplate.isNumeric decides)
		// get an Integer, so a Double 2.7 becomes 2; DECIMAL and NUMERIC go through text parsing.
		int type = getColumnType(column);
		if (value == null || value instanceof byte[]) {
			set(column, value);
		}
		else if (IdentifyTemplate.isNumeric(type) && type != Types.DECIMAL && type != Types.NUMERIC) {
			set(column, value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(intValue(value)));
		}
		else if (value instanceof String || value instanceof Boolean || value instanceof Number) {
			// For example, the Integer 5 for a CHAR column is set as the text "5", cut to the
			// declared length.
			if (type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR || type == Types.CLOB) {
				setText(column, value.toString());
			}
			else {
				setValueFromText(column, value.toString());
			}
		}
		else {
			set(column, value);
		}
	}

	/** Sets the column from a text, converted to the column's type; @return false if the column isn't there. */
	boolean setValueFromText(String column, String text) {
		// Unknown columns are reported through the result, so callers can skip them.
		if (!isColumnContained(column)) {
			return false;
		}
		int type = getColumnType(column);
		// Null text counts as empty: numbers then become 0, and dates, times and timestamps become
		// null.
		String t = text == null ? "" : text.trim();
		try {
			switch (type) {
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.BIGINT:
				// Integers are parsed as doubles and cut, so "3,7" gives 3; BIGINT values are set
				// as int too.
				setInt(column, t.length() == 0 ? 0 : (int) Double.parseDouble(t.replace(',', '.')));
				break;
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DECIMAL:
			case Types.NUMERIC:
				setDouble(column, t.length() == 0 ? 0 : Double.parseDouble(t.replace(',', '.')));
				break;
			case Types.DATE:
				setDate(column, t.length() == 0 ? null : parseDate(t));
				break;
			case Types.TIMESTAMP:
				setTimestamp(column, t.length() == 0 ? null : Timestamp.valueOf(t));
				break;
			case Types.TIME:
				setTime(column, t.length() == 0 ? null : Time.valueOf(t));
				break;
			case Types.BOOLEAN:
			case Types.BIT:
				// Only "true", "1", "J" or "Y" (case ignored) give true; any other text gives
				// false.
				setBoolean(column, "true".equalsIgnoreCase(t) || "1".equals(t) || "J".equalsIgnoreCase(t) || "Y".equalsIgnoreCase(t));
				break;
			case Types.BLOB:
				// Binary columns can't be set from text and are left unchanged.
				break;
			default:
				// Other types keep the untrimmed text.
				setText(column, text);
			}
		}
		catch (IllegalArgumentException e) {
			// Unparsable numbers, dates and times are only logged; the column keeps its previous
			// value, and true is still returned.
			Logger.getInstance().warn(getClass(), "bad value '" + text + "' for " + column);
		}
		return true;
	}

	// yyyy-mm-dd or dd.mm.yyyy
	private static java.sql.Date parseDate(String t) {
		// A dot after the first character picks the dd.mm.yyyy form read by DateString; otherwise
		// only the first ten characters are used, so "yyyy-mm-dd hh:mm" gives the date alone.
		if (t.indexOf('.') > 0) {
			return new DateString(t).getSqlDate();
		}
		return java.sql.Date.valueOf(t.length() > 10 ? t.substring(0, 10) : t);
	}

	/** The listener hears of the changes of all DataObjects; it is removed again by free(). */
	public void addDataChangeListener(DataChangeListener listener) {
		// Added to the global list so it hears the changes of every DataObject, and to this
		// object's list so that free() can remove it.
		dataChangeListeners.add(listener);
		ownListeners.add(listener);
	}

	public void removeDataChangeListener(DataChangeListener listener) {
		dataChangeListeners.remove(listener);
		ownListeners.remove(listener);
	}

	/** The listener hears when this object loads a row. */
	public void addDataSelectionListener(DataSelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void removeDataSelectionListener(DataSelectionListener listener) {
		selectionListeners.remove(listener);
	}

	// ---------------------------------------------------------------- deletion hindrance

	/** @return the tables whose rows refer to the row through a declared foreign key */
	public HintContainer getDeletionHindrance(Identifier identifier) {
		HintContainer hints = new HintContainer();
		List<String[]> referencing;
		// The shared list is copied under the lock, so the counting below runs without holding it.
		synchronized (references) {
			referencing = references.get(getTableName().toUpperCase());
			referencing = referencing == null ? new ArrayList<String[]>() : new ArrayList<String[]>(referencing);
		}
		for (String[] reference : referencing) {
			// For example, a table ORDERS with a foreign key CUSTNR to CUSTOMER gives "select
			// count(*) from ORDERS where CUSTNR = ?" when a customer row is checked.
			String sql = "select count(*) from " + reference[0] + " where " + reference[1] + " = ?";
			try {
				PreparedStatement ps = getStatement(sql);
				synchronized (ps) {
					// Only the first key item is compared.
					ps.setObject(1, identifier.getItems()[0]);
					ResultSet rs = ps.executeQuery();
					if (rs.next() && rs.getInt(1) > 0) {
						// The hint is the name of the referencing table.
						hints.addHint(reference[0]);
					}
					rs.close();
				}
			}
			catch (SQLException e) {
				// A failed count is logged and yields no hint, so it doesn't block the deletion.
				Logger.getInstance().warn(getClass(), e.getMessage() + " (" + sql + ")");
			}
		}
		return hints;
	}

	public boolean isDeletionAllowed(Identifier identifier) {
		HintContainer hints = getDeletionHindrance(identifier);
		// Deletion is allowed when no table refers to the row.
		return hints == null || hints.getHintCount() == 0;
	}

	/** Makes the foreign keys of the table known to the deletion checks of the referenced tables. */
	static void registerReferences(EntityInfo entityInfo) {
		// Only names made of letters, digits and underscores are recorded, and only when the table
		// has foreign keys.
		ForeignKey[] foreignKeys = entityInfo.getForeignKeys();
		// joins (a table name that is no plain name) refer to nothing of their own
		if (foreignKeys == null || foreignKeys.length == 0 || !entityInfo.getTableName().matches("\\w+")) {
			return;
		}
		synchronized (references) {
			// add returns false for a known table, so each table's keys are listed once per run,
			// under upper-case names.
			if (!tablesWithRegisteredReferences.add(entityInfo.getTableName().toUpperCase())) {
				return;
			}
			for (ForeignKey fk : foreignKeys) {
				String referenced = fk.getReferencedTable().toUpperCase();
				List<String[]> list = references.get(referenced);
				if (list == null) {
					references.put(referenced, list = new ArrayList<String[]>());
				}
				// Each entry holds the referencing table and column, which getDeletionHindrance
				// reads back.
				list.add(new String[] { entityInfo.getTableName(), fk.getColumn().getFieldName() });
			}
		}
	}

	// ---------------------------------------------------------------- values

	private static String key(String column) {
		// Forms the map key of a column: the prefix up to the last dot is dropped, then the name
		// is trimmed and upper-cased, so "k.name " gives "NAME".
		int dot = column.lastIndexOf('.');
		return (dot >= 0 ? column.substring(dot + 1) : column).trim().toUpperCase();
	}

	/** @return the value as read */
	public Object getOriginalOf(String column) {
		return original.get(key(column));
	}

	/** @return the value set since reading, else the value as read */
	public Object getWorkedOnOf(String column) {
		String k = key(column);
		// containsKey rather than a null test, so a column set to null reads as null, not as the
		// old value.
		return workedOn.containsKey(k) ? workedOn.get(k) : original.get(k);
	}

	public boolean isModifiedColumn(String column) {
		String k = key(column);
		// Only set columns can count as modified.
		if (!workedOn.containsKey(k)) {
			return false;
		}
		Object before = original.get(k);
		Object after = workedOn.get(k);
		if (before instanceof byte[] || after instanceof byte[]) {
			// Byte arrays are compared by identity, so a new array counts as a change even with
			// equal content.
			return before != after;
		}
		// Other values use equals: a read Integer 5 and a set Integer 5 are no change, while a set
		// Double 5.0 against a read Integer 5 is one.
		return before == null ? after != null : !before.equals(after);
	}

	public Object getObject(String column) {
		// getObject returns the value as read and ignores set values; setObject stores a set value
		// like the typed setters.
		return getOriginalOf(column);
	}

	public void setObject(String column, Object value) {
		workedOn.put(key(column), value);
	}

	private void set(String column, Object value) {
		workedOn.put(key(column), value);
	}

	public String getText(String column) {
		// Uses the value as read; null gives "".
		return text(getOriginalOf(column));
	}

	public String getText(AbstractTextAttribute column) {
		return getText(column.getFieldName());
	}

	public String getWorkedOnText(String column) {
		return text(getWorkedOnOf(column));
	}

	public String getWorkedOnText(AbstractTextAttribute column) {
		return getWorkedOnText(column.getFieldName());
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	/** Texts longer than the declared column are cut. */
	public void setText(String column, String value) {
		set(column, cut(column, value));
	}

	public void setText(AbstractTextAttribute column, String value) {
		setText(column.getFieldName(), value);
	}

	private String cut(String column, String value) {
		AbstractAttribute attribute = getAttribute(column);
		// Only declared text attributes with a positive length are cut: with length 3, "ABCDE"
		// gives "ABC". Undeclared columns keep the whole text.
		if (value != null && attribute instanceof AbstractTextAttribute && attribute.getLength() > 0
				&& value.length() > attribute.getLength()) {
			return value.substring(0, attribute.getLength());
		}
		return value;
	}

	public int getInt(String column) {
		return intValue(getOriginalOf(column));
	}

	public int getInt(NumericAttribute column) {
		return getInt(column.getFieldName());
	}

	public int getWorkedOnInt(String column) {
		return intValue(getWorkedOnOf(column));
	}

	/**
	 * Numbers are cut to int, Booleans give 1 or 0, and text is parsed after trimming; unparsable
	 * text and other values give 0.
	 */
	private static int intValue(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1 : 0;
		}
		if (value instanceof String) {
			try {
				return Integer.parseInt(((String) value).trim());
			}
			catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public void setInt(String column, int value) {
		set(column, Integer.valueOf(value));
	}

	public void setInt(NumericAttribute column, int value) {
		setInt(column.getFieldName(), value);
	}

	public double getDouble(String column) {
		return doubleValue(getOriginalOf(column));
	}

	public double getDouble(DecimalAttribute column) {
		return getDouble(column.getFieldName());
	}

	public double getWorkedOnDouble(String column) {
		return doubleValue(getWorkedOnOf(column));
	}

	private static double doubleValue(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof String) {
			try {
				// A decimal comma is accepted, so " 2,5" gives 2.5.
				return Double.parseDouble(((String) value).trim().replace(',', '.'));
			}
			catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public void setDouble(String column, double value) {
		set(column, Double.valueOf(value));
	}

	public void setDouble(DecimalAttribute column, double value) {
		setDouble(column.getFieldName(), value);
	}

	public java.sql.Date getDate(String column) {
		return dateValue(getOriginalOf(column));
	}

	public java.sql.Date getDate(DateAttribute column) {
		return getDate(column.getFieldName());
	}

	public java.sql.Date getWorkedOnDate(String column) {
		return dateValue(getWorkedOnOf(column));
	}

	private static java.sql.Date dateValue(Object value) {
		// Any java.util.Date becomes a java.sql.Date with the same milliseconds; other values,
		// including text, give null.
		if (value instanceof java.sql.Date) {
			return (java.sql.Date) value;
		}
		if (value instanceof java.util.Date) {
			return new java.sql.Date(((java.util.Date) value).getTime());
		}
		return null;
	}

	/** The value is stored as a date (without time). */
	public void setDate(String column, java.util.Date value) {
		set(column, dateValue(value));
	}

	public void setDate(DateAttribute column, java.util.Date value) {
		setDate(column.getFieldName(), value);
	}

	public Timestamp getTimestamp(String column) {
		Object value = getOriginalOf(column);
		if (value instanceof Timestamp) {
			return (Timestamp) value;
		}
		// Other date kinds are converted with their milliseconds; other values give null.
		return value instanceof java.util.Date ? new Timestamp(((java.util.Date) value).getTime()) : null;
	}

	public void setTimestamp(String column, Timestamp value) {
		set(column, value);
	}

	public void setTime(String column, Time value) {
		set(column, value);
	}

	public boolean getBoolean(String column) {
		return booleanValue(getOriginalOf(column));
	}

	public boolean getBoolean(BooleanAttribute column) {
		return getBoolean(column.getFieldName());
	}

	public boolean getWorkedOnBoolean(String column) {
		return booleanValue(getWorkedOnOf(column));
	}

	/**
	 * Booleans are used as they are; numbers are true when their int value isn't 0 (so 0.5 is
	 * false); text is true only for "true" (any case) or "1"; null is false.
	 */
	private static boolean booleanValue(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		return value != null && ("true".equalsIgnoreCase(value.toString().trim()) || "1".equals(value.toString().trim()));
	}

	public void setBoolean(String column, boolean value) {
		set(column, Boolean.valueOf(value));
	}

	public void setBoolean(BooleanAttribute column, boolean value) {
		setBoolean(column.getFieldName(), value);
	}

	/** @return the value as text: dates as the editable date, numbers without ".0" */
	public String getTextNoMatterWhatTypeOfColumn(String column) {
		Object value = getOriginalOf(column);
		// java.sql.Date and plain dates go through DateString; timestamps and times fall through
		// to toString.
		if (value instanceof java.util.Date && !(value instanceof Timestamp || value instanceof Time)) {
			return new DateString((java.util.Date) value).getEditableDateString();
		}
		// Whole doubles lose the ".0", so 12.0 gives "12", while 12.5 stays "12.5".
		if (value instanceof Double && ((Double) value).doubleValue() == Math.rint(((Double) value).doubleValue())) {
			return String.valueOf(((Double) value).longValue());
		}
		// Binary values have no text form.
		if (value instanceof byte[]) {
			return "";
		}
		return text(value);
	}

	/** @return the number as text, "" for 0 */
	public String getIntAsStringZeroSuppressed(String column) {
		int value = getInt(column);
		return value == 0 ? "" : String.valueOf(value);
	}

	public String getDateFormattedWithShortYear(String column) {
		java.sql.Date date = getDate(column);
		return date == null ? "" : new DateString(date).getEditableDateStringShort();
	}

	/**
	 * @return the condition that one of the text columns (see isColumnToUseForGlobalSearch)
	 *         contains the text, case ignored: an OR chain, bracketed and ANDed with
	 *         additionalCondition if that is not null
	 */
	public String getGlobalWhereCondition(String textToFind, String additionalCondition) {
		// The text is upper-cased, its quotes are doubled, and it is matched anywhere in the
		// column: "o'b" gives '%O''B%'.
		String pattern = "'%" + sqlSecure(textToFind.toUpperCase()) + "%'";
		StringBuilder sb = new StringBuilder();
		for (AbstractAttribute attribute : getAttributes()) {
			if (attribute instanceof AbstractTextAttribute && isColumnToUseForGlobalSearch(attribute.getFieldName())) {
				sb.append(sb.length() > 0 ? " or " : "").append("upper(").append(attribute.getFieldName()).append(") like ")
						.append(pattern);
			}
		}
		// For example, "x" on NAME and CITY with "NR > 0" gives "(upper(NAME) like '%X%' or
		// upper(CITY) like '%X%') and (NR > 0)".
		if (additionalCondition == null) {
			return sb.toString();
		}
		return "(" + sb + ") and (" + additionalCondition + ")";
	}

	/** @return whether the global search looks into the (text) column; all by default */
	protected boolean isColumnToUseForGlobalSearch(String columnName) {
		return true;
	}

	// ---------------------------------------------------------------- metadata and dialect

	AbstractAttribute getAttribute(String column) {
		// Linear search of the declaration by upper-case name; undeclared columns give null, which
		// cut and getIdentifyTemplate handle.
		AbstractAttribute[] attributes = getAttributes();
		if (attributes != null) {
			String k = key(column);
			for (AbstractAttribute attribute : attributes) {
				if (attribute.getFieldName().toUpperCase().equals(k)) {
					return attribute;
				}
			}
		}
		return null;
	}

	/** Reads the column types of the whole table (once). */
	public void ensureMetaDataIsAvailableForAllColumns() {
		// columnTypes is set before the query runs, so this happens once per object and a failed
		// read is not retried.
		if (columnTypes != null) {
			return;
		}
		columnTypes = new LinkedHashMap<String, Integer>();
		columnLengths = new HashMap<String, Integer>();
		try {
			Statement st = getConnection().createStatement();
			try {
				// "where 1 = 0" returns no rows, only the metadata.
				ResultSetMetaData md = st.executeQuery("select * from " + getTableName() + " where 1 = 0").getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					columnTypes.put(key(md.getColumnName(i)), Integer.valueOf(md.getColumnType(i)));
					// The precision serves as the length.
					columnLengths.put(key(md.getColumnName(i)), Integer.valueOf(md.getPrecision(i)));
				}
			}
			finally {
				st.close();
			}
		}
		catch (SQLException e) {
			// the table isn't there (yet): its declaration stands in
			Logger.getInstance().warn(getClass(), e.getMessage());
			// From here on, isColumnContained and getColumnType follow the declared attributes.
			AbstractAttribute[] attributes = getAttributes();
			for (int i = 0; attributes != null && i < attributes.length; i++) {
				columnTypes.put(key(attributes[i].getFieldName()), Integer.valueOf(attributes[i].getType()));
				columnLengths.put(key(attributes[i].getFieldName()), Integer.valueOf(attributes[i].getLength()));
			}
		}
		columnNames = new ArrayList<String>(columnTypes.keySet());
	}

	public int getColumnCount() {
		ensureMetaDataIsAvailableForAllColumns();
		return columnNames.size();
	}

	/** @param i from 0 */
	public String getColumnName(int i) {
		ensureMetaDataIsAvailableForAllColumns();
		return columnNames.get(i);
	}

	/** @param i from 0; @return the java.sql.Types code */
	public int getColumnType(int i) {
		return getColumnType(getColumnName(i));
	}

	public int getColumnType(String column) {
		ensureMetaDataIsAvailableForAllColumns();
		Integer type = columnTypes.get(key(column));
		// Unknown columns are treated as VARCHAR.
		return type == null ? Types.VARCHAR : type.intValue();
	}

	public int getColumnLength(String column) {
		ensureMetaDataIsAvailableForAllColumns();
		Integer length = columnLengths.get(key(column));
		return length == null ? 0 : length.intValue();
	}

	public boolean isColumnContained(String column) {
		ensureMetaDataIsAvailableForAllColumns();
		// Only columns of the table itself count, not computed or joined select columns.
		return columnTypes.containsKey(key(column));
	}

	/** @return the name(s) in the database's identifier case */
	public String unifyColumnName(String column) {
		// Only upper-cases, so "Name" gives "NAME".
		return column.toUpperCase();
	}

	/** @return the text with its quotes doubled, for an SQL literal */
	public String sqlSecure(String text) {
		// For example, it's gives it''s; null gives "".
		return text == null ? "" : text.replace("'", "''");
	}

	/**
	 * Gives "true" or "false".
	 */
	public String getSqlCompareString(boolean value) {
		return String.valueOf(value);
	}

	public String getSqlCompareString(java.util.Date date) {
		return WhereConditionStd.dateLiteral(date);
	}

	// ---------------------------------------------------------------- resources

	private PreparedStatement getStatement(String sql) throws SQLException {
		// Kept open for the object's life and reused for the same SQL text, so callers lock on it
		// while they bind and execute.
		PreparedStatement ps = statements.get(sql);
		if (ps == null) {
			ps = getConnection().prepareStatement(sql);
			statements.put(sql, ps);
		}
		return ps;
	}

	/** The child is freed along with this object. */
	public void register(Exemptible child) {
		registered.add(child);
	}

	public void closeIfExists(PreparedStatement ps) {
		if (ps != null) {
			try {
				ps.close();
			}
			catch (SQLException e) {
				Logger.getInstance().error(getClass(), e);
			}
		}
	}

	/** Closes the statements this object keeps; subclasses close theirs and call super. */
	protected void discardStatements() {
		// The where-condition cache and its open query are closed before the other cached
		// statements; subclasses add theirs by overriding.
		closePreparedStatementsForWhereCondition();
		for (PreparedStatement ps : statements.values()) {
			closeIfExists(ps);
		}
		statements.clear();
	}

	/** After an SQLException: the statements are dropped, and a closed connection is given up. */
	protected void sqlExceptionConsequences() {
		try {
			// Acts only when the connection is found closed; other SQL errors leave the statements
			// and the connection as they are.
			if (connection != null && connection.isClosed()) {
				discardStatements();
				if (dataObjectConstructionDetails != null) {
					// Only a connection that came from the construction details is dropped, so the
					// next getConnection fetches a new one; a connection passed to the constructor
					// is kept.
					connection = null;
				}
			}
		}
		catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

	public void free() {
		// Frees in order: own statements, registered children from last to first, this object's
		// global listeners, selection listeners, then its own IdManager; the connection itself is
		// not closed.
		discardStatements();
		for (int i = registered.size() - 1; i >= 0; i--) {
			registered.get(i).free();
		}
		registered.clear();
		for (DataChangeListener listener : ownListeners) {
			dataChangeListeners.remove(listener);
		}
		ownListeners.clear();
		selectionListeners.clear();
		if (idManager != null) {
			idManager.free();
			idManager = null;
		}
	}
}
