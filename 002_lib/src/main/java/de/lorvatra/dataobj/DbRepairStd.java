package de.lorvatra.dataobj;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.InterruptibleProcess2;
import de.lorvatra.middle.StatusInfoPresenter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Cleans the database: runs the subclass's repair statements, raises id counters that fell below
 * the highest id in use, and does the subclass's specials; it reports what it changed.
 */
public abstract class DbRepairStd implements InterruptibleProcess2 {

	private final String title;
	private final Connection connection;
	private final DataObject doIdent;
	private final List<String> info = new ArrayList<String>();
	private int cumulatedManipulationAmount;
	private StatusInfoPresenter statusInfoPresenter;

	/** @param doIdent the table of id counters */
	public DbRepairStd(String title, Connection connection, DataObject doIdent) {
		this.title = title;
		this.connection = connection;
		this.doIdent = doIdent;
	}

	/** @return pairs of description and SQL statement (delete or update) */
	protected abstract String[][] getSQLStatements();

	/** @return pairs of id column and table whose id counter must not be below max(id) */
	protected abstract String[][] getIDCorrections();

	protected abstract void doSpecials();

	public String getName() {
		return title;
	}

	public void perform(DataObjectConstructionDetails docd, AliveConfirmer aliveConfirmer, StatusInfoPresenter statusInfoPresenter) {
		this.statusInfoPresenter = statusInfoPresenter;
		for (String[] statement : getSQLStatements()) {
			if (!aliveConfirmer.isToRun()) {
				return;
			}
			setStatusInformation(statement[0]);
			try {
				Statement st = connection.createStatement();
				try {
					report(statement[0], st.executeUpdate(statement[1]));
				}
				finally {
					st.close();
				}
			}
			catch (SQLException e) {
				Logger.getInstance().warn(getClass(), e.getMessage() + " (" + statement[1] + ")");
			}
		}
		performIdentCountCorrection(aliveConfirmer, statusInfoPresenter);
		if (aliveConfirmer.isToRun()) {
			doSpecials();
		}
	}

	/** Raises each id counter that is below the highest id of its table. */
	public void performIdentCountCorrection(AliveConfirmer aliveConfirmer, StatusInfoPresenter statusInfoPresenter) {
		this.statusInfoPresenter = statusInfoPresenter;
		String entityColumn = IdManager.getEntityColumnName();
		String counterColumn = IdManager.getCounterColumnName();
		for (String[] correction : getIDCorrections()) {
			if (!aliveConfirmer.isToRun()) {
				return;
			}
			String table = correction[1];
			setStatusInformation(table);
			int max;
			try {
				Statement st = connection.createStatement();
				try {
					ResultSet rs = st.executeQuery("select max(" + correction[0] + ") from " + table);
					max = rs.next() ? rs.getInt(1) : 0;
				}
				finally {
					st.close();
				}
			}
			catch (SQLException e) {
				Logger.getInstance().warn(getClass(), e.getMessage());
				continue;
			}
			synchronized (doIdent) {
				if (!doIdent.load(table)) {
					doIdent.newRow();
					doIdent.setText(entityColumn, table);
				}
				if (doIdent.getInt(counterColumn) < max) {
					doIdent.setInt(counterColumn, max);
					if (doIdent.save()) {
						report(table + "." + correction[0], 1);
					}
				}
			}
		}
	}

	/** Notes that count rows were changed for the reason (nothing is noted for 0). */
	protected void report(String what, int count) {
		if (count > 0) {
			info.add(what + ": " + count);
			cumulatedManipulationAmount += count;
		}
	}

	protected void setStatusInformation(String text) {
		if (statusInfoPresenter != null) {
			statusInfoPresenter.setStatusInformation(text);
		}
	}

	public int getCumulatedManipulationAmount() {
		return cumulatedManipulationAmount;
	}

	/** @return one line per reported change */
	public String[] getInfo() {
		return info.toArray(new String[info.size()]);
	}
}
