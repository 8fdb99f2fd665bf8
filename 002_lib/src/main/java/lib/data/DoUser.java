/*
 * Maps the Benutzer table of users with id, group, password and client number. The lookup methods
 * query this object's own cursor under its lock and report whether a row was found. delete first
 * removes the user's rows in the DoParamUser table, matched by BenutzerId, and only then deletes
 * the user row through the superclass.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;

import java.sql.Connection;

import lib.common.Global;

public final class DoUser extends DataObject {

    public final static String TABLE_NAME = "Benutzer";
    
    public final static AbstractAttribute[] attributes = {
        A.BENUTZER_NI,
        A.BENUTZER_ID,
        new VarcharAttribute("Bezeichnung", "BenBezeich", 60),
        new CharAttribute("Benutzergruppe", "GruppenId", 2),
        new VarcharAttribute("Passwort", "BnPasswort", 20),
        A.MANDANT_NI,
        new BooleanAttribute("Verlängerung Terminn nicht frei bestimmbar", "VerlaeFix"),
        A.STORTNI
    };

    public final static Index[] indices = {
        new Index(new IndexItem[]{ new IndexItem(A.BENUTZER_NI)}, 1),
        new Index(new IndexItem[]{new IndexItem(A.BENUTZER_ID)}, 0)
    };
	
    /**
     * Created lazily by delete on this object's connection and registered with it, then reused for
     * later deletions.
     */
    private DoParamUser doParamUser;

    public DoUser(DataObjectConstructionDetails docd) {
        super(docd);
    }

    public DoUser() {
        this(Global.getInstance());
    }

    public DoUser(Connection connection) {
        super(connection);
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    public AbstractAttribute[] getAttributes() {
        return attributes;
    }

    public Index[] getIndices() {
        return indices;
    }

    /**
     * Returns whether a user with the given id exists.
     */
    public boolean loadById(String benutzerId) {
        synchronized (this) {
            // The id goes through a prepared-statement condition; a failed select returns false at
            // once, otherwise the query is closed after checking the first row.
            WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts (this);
            wc.append("BenutzerId", benutzerId);
            if (select(wc) == false) {
                return false;
            }
            boolean result = nextRow();
            closeQuery();
            return result;

        }
    }
    
	public boolean hasAdminUser() {
        synchronized (this) {
            // Group id "1" is the group these admin checks look for; the result tells whether at
            // least one such row exists.
            WhereCondition wc = new WhereCondition(this);
            wc.append("GruppenId", "1");
            select(wc);
            boolean result = nextRow();
            return result;
        }
	}

	public boolean hasAdminUserWithPassword() {
        synchronized (this) {
            WhereCondition wc = new WhereCondition(this);
            wc.append("GruppenId", "1");
            // The not-equal-empty test means users of group "1" with an empty password are not
            // counted.
            wc.append("BnPasswort", "<>", "");
            select(wc);
            boolean result = nextRow();
            return result;
        }
	}

	public boolean delete() {
		if (doParamUser == null) {
			register(doParamUser = new DoParamUser(getConnection()));
		}
		synchronized (doParamUser) {
			WhereCondition wc = new WhereCondition(doParamUser);
			// Reloads the current record so BenutzerId comes from the stored row; the lock on
			// doParamUser keeps its cursor to this loop while each matching row is deleted.
			load();
			wc.append("BenutzerId", getText("BenutzerId"));
			doParamUser.select("*", wc);
			while (doParamUser.nextRow()) {
				doParamUser.delete();
			}
			doParamUser.closeQuery();
		}
		return super.delete();
	}
}
