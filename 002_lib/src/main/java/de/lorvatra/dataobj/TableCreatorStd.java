package de.lorvatra.dataobj;

import de.lorvatra.io.Logger;

/**
 * Creates all tables of an empty database, or brings an older one up to date from the level the
 * subclass finds.
 */
public abstract class TableCreatorStd {

	/** determineTodo(): nothing to do */
	public static final int NOTHING_TO_DO = 999999;

	protected DbModifier dbModifier = new DbModifier();
	protected DataObjectConstructionDetails dataObjectConstructionDetails;

	protected TableCreatorStd(DataObjectConstructionDetails dataObjectConstructionDetails) {
		this.dataObjectConstructionDetails = dataObjectConstructionDetails;
	}

	/** @return one DataObject per table */
	protected abstract EntityInfo[] getAllEntityInfos();

	/** @return whether the database has no tables yet */
	public abstract boolean isCreationNecessary();

	public abstract String getDatabaseName();

	/** @return the oldest update level whose structure is missing, NOTHING_TO_DO if none */
	public abstract int getUpdateLevel();

	/** Brings the database up from the level. */
	protected abstract void updateDatabase(int level);

	/** Called after createAll made the tables, e.g. to fill them with first data. */
	public void tablesCreated() {
	}

	/** @return 0 when all tables are to be created, else the update level (NOTHING_TO_DO when current) */
	public int determineTodo() {
		for (EntityInfo entityInfo : getAllEntityInfos()) {
			DataObject.registerReferences(entityInfo);
		}
		if (isCreationNecessary()) {
			return 0;
		}
		return getUpdateLevel();
	}

	public void createAll() {
		for (EntityInfo entityInfo : getAllEntityInfos()) {
			inform("creating " + entityInfo.getTableName() + " ...");
			createTable((DataObject) entityInfo);
		}
		tablesCreated();
	}

	public void update(int level) {
		updateDatabase(level);
	}

	protected void createTable(DataObject dataObject) {
		dbModifier.createTable(dataObject.getConnection(), dataObject);
	}

	protected void updateTable(DataObject dataObject) {
		inform("updating " + dataObject.getTableName() + " ...");
		dbModifier.updateTable(dataObject.getConnection(), dataObject);
	}

	/** Tells how far the work has come. */
	protected void inform(String text) {
		Logger.getInstance().info(getClass(), text);
	}
}
