/*
 * Provides one shared LDAP access object for a fixed local server address, built on the first
 * getInstance call and returned on every later call.
 */
package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.LDAPStd;

public class LDAP extends LDAPStd {
    static private LDAP instance;

    public static final LDAP getInstance() {
        if (instance == null) {
            Logger.getInstance().debug(LDAP.class, "building LDAP instance");
            instance = new LDAP();
        }
        return instance;
    }

    private LDAP() {
        super("ldap://localhost:10389/dc=example,dc=com");
    }
}
