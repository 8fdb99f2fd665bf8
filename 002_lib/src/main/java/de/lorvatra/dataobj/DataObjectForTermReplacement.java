/*
 * Looks up a term's replacement in a database table and keeps recent answers in an in-memory cache
 * limited to cacheSize entries. Every lookup and every clear runs while holding the lock on that
 * cache. A data change event for this table empties the cache, so later lookups query the table
 * again.
 */
package de.lorvatra.dataobj;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import de.lorvatra.io.Logger;

/**
 * A table of term replacements (its 2nd column the original term, its 3rd the new one) with the
 * last looked-up terms kept in memory.
 */
public abstract class DataObjectForTermReplacement extends DataObject {

	private final Map<String, String> cache;
	private final int columnCount;

	public DataObjectForTermReplacement(DataObjectConstructionDetails dataObjectConstructionDetails, int columnCount,
			final int cacheSize) {
		super(dataObjectConstructionDetails);
		this.columnCount = columnCount;
		// Access order plus removeEldestEntry gives least-recently-used eviction: with cacheSize
		// 2, looking up a, b, a, c drops b.
		cache = new LinkedHashMap<String, String>(cacheSize, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
				return size() > cacheSize;
			}
		};
		addDataChangeListener(new DataChangeListener() {
			public void dataChangePerformed(DataChangedEvent e) {
				if (getTableName().equalsIgnoreCase(e.getEntityName())) {
					synchronized (cache) {
						cache.clear();
					}
				}
			}
		});
	}

	/** @return the new term for the term, or the term itself */
	public String getReplacement(String term) {
		synchronized (cache) {
			String replacement = cache.get(term);
			if (replacement == null) {
				replacement = term;
				AbstractAttribute[] attributes = getAttributes();
				// With fewer than three columns there is no replacement column, so the term maps
				// to itself.
				if (columnCount >= 3) {
					try {
						PreparedStatement ps = getConnection().prepareStatement("select " + attributes[2].getFieldName() + " from "
								+ getTableName() + " where " + attributes[1].getFieldName() + " = ?");
						try {
							ps.setString(1, term);
							ResultSet rs = ps.executeQuery();
							// A missing row or a null or blank value keeps the term unchanged.
							if (rs.next() && rs.getString(1) != null && rs.getString(1).trim().length() > 0) {
								replacement = rs.getString(1).trim();
							}
						}
						finally {
							ps.close();
						}
					}
					catch (SQLException e) {
						// After an SQL error the term is still cached as its own replacement until
						// the next change event clears the cache.
						Logger.getInstance().error(getClass(), e);
					}
				}
				// Misses are cached too, so repeated unknown terms do not query the table again.
				cache.put(term, replacement);
			}
			return replacement;
		}
	}
}
