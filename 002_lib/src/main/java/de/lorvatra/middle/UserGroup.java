package de.lorvatra.middle;

import de.lorvatra.util.KeyValuePairAlpha;

/**
 * A user group: its key as stored with the user, and its description.
 */
public class UserGroup extends KeyValuePairAlpha {

	public UserGroup(String key, String description) {
		super(key, description);
	}

}
