/*
 * getEntryInformation only counts rows, while restore drives the work: it maps each given table to
 * its zip entry, turns auto-commit off, lets deleteAll empty those tables, lets fill insert each
 * entry's rows and set aside those blocked by a foreign key, hands these to insertPending, then
 * commits, or rolls back after a cancel. Any failure rolls back, sets the conflict flag and is
 * logged. The insert statements of all tables are collected and closed only at the end, because
 * pending rows keep using them after their table's fill has returned.
 */
package de.lorvatra.io;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.middle.InterruptibleProcess;
import de.lorvatra.middle.SessionResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Restores the tables from a zip file that BackupDBStd wrote: every table with an entry in the
 * file is emptied and filled with the entry's rows, in one transaction, so that a failed or
 * cancelled restore leaves the database as it was. Columns the table no longer has are left out,
 * new columns get their default. Rows whose foreign keys point to rows of a later table are
 * inserted again once the other rows are in.
 */
public class RestoreDBStd extends InterruptibleProcess {
	/**
	 * SQLSTATE by which deleteAll and insert recognise a foreign key violation; insertPending also
	 * raises it when rows cannot go in.
	 */
	private static final String FOREIGN_KEY_VIOLATION = "23503";

	public static class EntryInformation {
		/**
		 * Data records of the entry, the header record not counted.
		 */
		public int itemCount;
	}

	/**
	 * A row that waits for the rows its foreign keys point to.
	 */
	private static class PendingRow {
		final PreparedStatement insert;
		final int[] types;
		final String[] values;

		PendingRow(PreparedStatement insert, int[] types, String[] values) {
			this.insert = insert;
			this.types = types;
			this.values = values;
		}
	}

	private final String zipPath;
	/**
	 * Reset at the start of each restore and set by its outer catch.
	 */
	private boolean conflict;

	public RestoreDBStd(SessionResources sessionResources, String zipPath) {
		super(sessionResources);
		this.zipPath = zipPath;
	}

	/**
	 * True when the last restore failed (it is logged, and the database is unchanged).
	 */
	@Override
	public boolean hasConflict() {
		return conflict;
	}

	/**
	 * The number of rows the file holds for the table; null when the file is no backup or holds
	 * no entry for the table.
	 */
	public EntryInformation getEntryInformation(String tableName) {
		try (ZipFile zip = new ZipFile(zipPath)) {
			ZipEntry entry = findEntry(zip, tableName);
			if (entry == null) {
				return null;
			}
			EntryInformation info = new EntryInformation();
			try (BufferedReader reader = open(zip, entry)) {
				// The first record is the header, so an entry with only a header counts 0.
				if (CSVParser.readRecord(reader, BackupDBStd.DELIMITER, true) != null) {
					while (CSVParser.readRecord(reader, BackupDBStd.DELIMITER, true) != null) {
						info.itemCount++;
					}
				}
			}
			return info;
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
			return null;
		}
	}

	private static ZipEntry findEntry(ZipFile zip, String tableName) {
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			if (entry.getName().equalsIgnoreCase(tableName + BackupDBStd.ENTRY_EXTENSION)) {
				return entry;
			}
		}
		return null;
	}

	private static BufferedReader open(ZipFile zip, ZipEntry entry) throws IOException {
		return new BufferedReader(new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8));
	}

	public void restore(DataObject[] tables) {
		conflict = false;
		Connection connection = sessionResources.getConnection();
		List<PreparedStatement> statements = new ArrayList<PreparedStatement>();
		try (ZipFile zip = new ZipFile(zipPath)) {
			// Keeps the order of the tables array, which is the order fill runs in; tables without
			// an entry are neither emptied nor filled.
			Map<String, ZipEntry> entries = new LinkedHashMap<String, ZipEntry>();
			for (DataObject table : tables) {
				ZipEntry entry = findEntry(zip, table.getTableName());
				if (entry != null) {
					entries.put(table.getTableName(), entry);
				}
			}
			// Auto-commit is switched off so the deletes and all inserts form one transaction;
			// finally puts the caller's setting back.
			boolean autoCommit = connection.getAutoCommit();
			connection.setAutoCommit(false);
			try {
				deleteAll(connection, new ArrayList<String>(entries.keySet()));
				List<PendingRow> pending = new ArrayList<PendingRow>();
				for (Map.Entry<String, ZipEntry> entry : entries.entrySet()) {
					if (!isToRun()) {
						break;
					}
					fill(connection, zip, entry.getKey(), entry.getValue(), statements, pending);
				}
				// Runs even after a cancel, but its loop checks isToRun and then does nothing, and
				// the rollback below follows.
				insertPending(pending);
				if (isToRun()) {
					connection.commit();
				} else {
					connection.rollback();
				}
			} catch (IOException | SQLException | RuntimeException e) {
				// Rolled back and rethrown so the outer catch marks the conflict and logs it.
				connection.rollback();
				throw e;
			} finally {
				connection.setAutoCommit(autoCommit);
			}
		} catch (IOException | SQLException | RuntimeException e) {
			conflict = true;
			Logger.getInstance().error(getClass(), e);
		} finally {
			// Closed only here, since rows left pending by one table's fill still use its
			// statement in insertPending.
			for (PreparedStatement stmt : statements) {
				try {
					stmt.close();
				} catch (SQLException e) {
					Logger.getInstance().error(getClass(), e);
				}
			}
		}
	}

	/**
	 * Empties the tables; a table whose rows other tables still point to is emptied in a later
	 * round.
	 */
	private void deleteAll(Connection connection, List<String> tableNames) throws SQLException {
		List<String> remaining = new ArrayList<String>(tableNames);
		try (Statement stmt = connection.createStatement()) {
			while (!remaining.isEmpty()) {
				int before = remaining.size();
				SQLException lastException = null;
				// Walks backwards so remove(i) shifts only entries already tried. Example: with
				// [B, A] where B points to A, round one deletes A first, which fails, then B;
				// round two deletes A.
				for (int i = remaining.size() - 1; i >= 0; i--) {
					try {
						stmt.executeUpdate("delete from " + remaining.get(i));
						remaining.remove(i);
					} catch (SQLException e) {
						if (!FOREIGN_KEY_VIOLATION.equals(e.getSQLState())) {
							throw e;
						}
						lastException = e;
					}
				}
				// A round that deletes nothing throws the last foreign key error; lastException is
				// set then, as every failure in such a round was one.
				if (remaining.size() == before) {
					throw lastException;
				}
			}
		}
	}

	private void fill(Connection connection, ZipFile zip, String tableName, ZipEntry entry, List<PreparedStatement> statements,
			List<PendingRow> pending) throws IOException, SQLException {
		setStatusInformation(tableName);
		Map<String, Integer> targetTypes = new LinkedHashMap<String, Integer>();
		try (Statement stmt = connection.createStatement()) {
			// The condition returns no rows; only the metadata is read, with upper-cased names so
			// header columns match regardless of case.
			ResultSetMetaData meta = stmt.executeQuery("select * from " + tableName + " where 1 = 0").getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				targetTypes.put(meta.getColumnName(i).toUpperCase(), meta.getColumnType(i));
			}
		}
		try (BufferedReader reader = open(zip, entry)) {
			List<String> header = CSVParser.readRecord(reader, BackupDBStd.DELIMITER, true);
			if (header == null) {
				return;
			}
			List<Integer> positions = new ArrayList<Integer>();
			StringBuilder columns = new StringBuilder();
			StringBuilder parameters = new StringBuilder();
			for (int i = 0; i < header.size(); i++) {
				// Header columns the table lacks are dropped; table columns missing from the
				// header stay out of the insert and get their default.
				if (header.get(i) != null && targetTypes.containsKey(header.get(i).toUpperCase())) {
					positions.add(i);
					columns.append(columns.length() > 0 ? ", " : "").append(header.get(i));
					parameters.append(parameters.length() > 0 ? ", ?" : "?");
				}
			}
			// No shared column: the table stays empty after deleteAll.
			if (positions.isEmpty()) {
				return;
			}
			int[] types = new int[positions.size()];
			for (int i = 0; i < types.length; i++) {
				types[i] = targetTypes.get(header.get(positions.get(i)).toUpperCase());
			}
			PreparedStatement insert = connection.prepareStatement("insert into " + tableName + " (" + columns + ") values (" + parameters + ")");
			statements.add(insert);
			int count = 0;
			List<String> record;
			while (isToRun() && (record = CSVParser.readRecord(reader, BackupDBStd.DELIMITER, true)) != null) {
				String[] values = new String[positions.size()];
				for (int i = 0; i < values.length; i++) {
					// A record shorter than the header gives null for the missing fields, which
					// bind turns into NULL.
					values[i] = positions.get(i) < record.size() ? record.get(positions.get(i)) : null;
				}
				PendingRow row = new PendingRow(insert, types, values);
				// Each row has its own values array because a pending row is bound again later.
				if (!insert(row)) {
					pending.add(row);
				}
				// Status after every 500 rows, showing the table name and count.
				if (++count % 500 == 0) {
					setStatusInformation(tableName + ": " + count);
				}
			}
		}
	}

	/**
	 * Inserts the rows that waited for others, in rounds, as long as a round gets rows in.
	 */
	private void insertPending(List<PendingRow> pending) throws SQLException {
		// Repeats rounds while any row goes in; example: of 3 pending rows one round inserts 2 and
		// the next inserts none, which throws with 1 in the message. A cancel ends the loop.
		while (!pending.isEmpty() && isToRun()) {
			int before = pending.size();
			for (Iterator<PendingRow> rows = pending.iterator(); rows.hasNext();) {
				if (insert(rows.next())) {
					rows.remove();
				}
			}
			if (pending.size() == before) {
				throw new SQLException(before + " rows refer to rows missing from the backup", FOREIGN_KEY_VIOLATION);
			}
		}
	}

	/**
	 * @return false when a foreign key points to a row that is not there (yet)
	 */
	private static boolean insert(PendingRow row) throws SQLException {
		// All parameters are bound again on each call, as the statement is shared by every row of
		// its table.
		for (int i = 0; i < row.values.length; i++) {
			bind(row.insert, i + 1, row.types[i], row.values[i]);
		}
		try {
			row.insert.executeUpdate();
			return true;
		} catch (SQLException e) {
			if (FOREIGN_KEY_VIOLATION.equals(e.getSQLState())) {
				return false;
			}
			throw e;
		}
	}

	private static void bind(PreparedStatement stmt, int index, int type, String value) throws SQLException {
		// Only text columns keep an empty value as an empty string; for other types it becomes
		// NULL.
		boolean text = type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR || type == Types.CLOB
				|| type == Types.NCHAR || type == Types.NVARCHAR || type == Types.LONGNVARCHAR || type == Types.NCLOB;
		if (value == null || (value.isEmpty() && !text)) {
			stmt.setNull(index, type);
			return;
		}
		switch (type) {
		case Types.BOOLEAN:
		case Types.BIT:
			// "true" in any case or "1" gives true, anything else false.
			stmt.setBoolean(index, "true".equalsIgnoreCase(value) || "1".equals(value));
			break;
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			// Integer columns also accept true and false; other text goes through BigDecimal, so
			// "3.7" binds 3.
			stmt.setInt(index, "true".equalsIgnoreCase(value) ? 1 : "false".equalsIgnoreCase(value) ? 0 : new BigDecimal(value).intValue());
			break;
		case Types.BIGINT:
			stmt.setLong(index, new BigDecimal(value).longValue());
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			stmt.setBigDecimal(index, new BigDecimal(value));
			break;
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			stmt.setDouble(index, Double.parseDouble(value));
			break;
		case Types.DATE:
			// Only the first ten characters are parsed, so a value with a time part binds just its
			// date.
			stmt.setDate(index, java.sql.Date.valueOf(value.substring(0, Math.min(10, value.length()))));
			break;
		case Types.TIME:
			stmt.setTime(index, java.sql.Time.valueOf(value));
			break;
		case Types.TIMESTAMP:
			// A date-only value of ten characters gets midnight appended, as Timestamp.valueOf
			// needs a time.
			stmt.setTimestamp(index, java.sql.Timestamp.valueOf(value.length() == 10 ? value + " 00:00:00" : value));
			break;
		case Types.BLOB:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			// Binary columns are read as Base64 text.
			stmt.setBytes(index, Base64.getDecoder().decode(value));
			break;
		default:
			stmt.setString(index, value);
		}
	}
}
