/*
 * Answers each password request it receives with the same user name and password, stored when it
 * is created.
 */
package de.lorvatra.io;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class SimpleAuthenticator extends Authenticator {
	private String username, password;

	public SimpleAuthenticator(String username, String password) {
		this.username = username;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// The password must not be null; each request gets a new char array copied from it.
		return new PasswordAuthentication(this.username, this.password.toCharArray());
	}
}
