package de.lorvatra.middle;

import de.lorvatra.io.Logger;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

/**
 * Checks user and password against an LDAP directory.
 */
public class LDAPStd {

	private final String url;

	public LDAPStd(String url) {
		this.url = url;
	}

	/**
	 * True if the directory accepts the user (its distinguished name) with the password.
	 */
	public boolean authenticate(String user, String password) {
		Hashtable<String, String> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, user);
		env.put(Context.SECURITY_CREDENTIALS, password);
		try {
			new InitialDirContext(env).close();
			return true;
		} catch (NamingException e) {
			Logger.getInstance().debug(getClass(), e);
			return false;
		}
	}

}
