/*
 * Holds the signed-in user's group, mandator and Standort, read from the user table by loadAll
 * when a database connection exists and reloaded by change. Role checks compare the group id as a
 * string against fixed thresholds, so a lower id grants more roles: group "3" passes
 * isOrganisator, isWorker, isLender and isOpacUser but not the group test in isAdmin.
 */
package lib.common;

import de.lorvatra.dataobj.WhereCondition;

import lib.data.A;
import lib.data.DoUser;

/**
 * Stammdaten des angemeldeten Benutzer
 */
public class CurrentUser {

	public final static int MANDANTOR_NOT_RELEVANT = -1;
	public final static int MANDANTOR_NOT_ASSIGNED_TO_THIS_USER = -2;

	private boolean loaded;
	private String userName = "";
	protected DoUser doUser;
	private String groupId = "";
	private int mandantNi;
	private int standortNi;
	private boolean opacUser;

	public CurrentUser(String userNameParam) {
		this(userNameParam, false);
	}

	public CurrentUser(String userNameParam, boolean opacUserParam) {
		userName = userNameParam;
		opacUser = opacUserParam;
		if (Global.getInstance().isDbConnected()) {
			doUser = new DoUser();
			loadAll();
		}
	}

	public void loadAll() {
		doUser.select("*", "MandantNi > 0");
		if (doUser.nextRow())
			;
		else
			mandantNi = MANDANTOR_NOT_RELEVANT;
		doUser.closeQuery();
		WhereCondition wc = new WhereCondition(doUser);
		wc.append("BenutzerId", userName);
		doUser.select("*", wc);
		if (doUser.nextRow()) {
			loaded = true;
			groupId = doUser.getText("GruppenId");
			mandantNi = doUser.getInt(A.MANDANT_NI);
			standortNi = doUser.getInt("StOrtNi");
		} else {
			// An unknown user falls back to the default group, with mandator -2 and Standort -1,
			// and loaded stays false.
			loaded = false;
			groupId = Parameter.getInstance().getDefaultUserGroup();
			mandantNi = MANDANTOR_NOT_ASSIGNED_TO_THIS_USER;
			standortNi = -1;
		}
		doUser.closeQuery();
		// An OPAC session is forced into group "9", whatever group is stored.
		if (opacUser)
			groupId = "9";
	}

	public void change(String userNameParam) {
		userName = userNameParam;
		if (doUser.getConnection() != null)
			loadAll();
	}

	public String getUserName() {
		return userName;
	}

	public String getGroupId() {
		return groupId;
	}

	public int getMandator() {
		return mandantNi;
	}

	public int getStandort() {
		return standortNi;
	}

	/**
	 * Organisers get -1, meaning no mandator restriction; everyone else is limited to their own
	 * mandator.
	 */
	public int getMandatorLimitation() {
		if (isOrganisator())
			return MANDANTOR_NOT_RELEVANT;
		else
			return mandantNi;
	}

	public boolean isAdmin() {
		if (isAdminDueToUserName())
			return true;
		if (groupId.compareTo("1") <= 0)
			return true;
		else
			return false;
	}

	public boolean isAdminDueToUserName() {
		return getUserName().toLowerCase().startsWith("admin");
	}

	public boolean isOrganisator() {
		if (groupId.compareTo("3") <= 0)
			return true;
		else
			return false;
	}

	public boolean isWorker() {
		if (groupId.compareTo("5") <= 0)
			return true;
		else
			return false;
	}

	/**
	 * "5W" sorts after "5", so a user in group "5W" fails isWorker but passes
	 * isWorkerWithoutDeletion.
	 */
	public boolean isWorkerWithoutDeletion() {
		if (groupId.compareTo("5W") <= 0)
			return true;
		else
			return false;
	}

	public boolean isLender() {
		if (groupId.compareTo("6") <= 0)
			return true;
		else
			return false;
	}

	public boolean isLenderOnly() {
		if (groupId.compareTo("7") <= 0)
			return true;
		else
			return false;
	}

	public boolean isOpacUser() {
		if (groupId.compareTo("9") <= 0)
			return true;
		else
			return false;
	}

	public boolean isOpacUserAndNotMore() {
		return getGroupId().equals("9");
	}

	public boolean isExcluded() {
		// "E" sorts after "9", so an excluded group passes none of the threshold checks; a user
		// whose name starts with "admin" is still not reported as excluded.
		if (groupId.equals("E") && !isAdmin())
			return true;
		else
			return false;
	}

	public boolean mayProlongFreely() {
		// Reads the VerlaeFix flag of the row found by the last loadAll; users who were not found
		// may not prolong freely.
		if (loaded)
			return !doUser.getBoolean("VerlaeFix");
		else
			return false;
	}

	public void destroy() {
		doUser = null;
	}

}
