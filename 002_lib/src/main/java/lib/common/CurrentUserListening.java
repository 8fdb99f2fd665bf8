/*
 * Keeps a CurrentUser up to date by listening on its user data object: every change event for the
 * Benutzer entity reruns loadAll, and destroy removes the listener before the object is dropped.
 */
package lib.common;

import de.lorvatra.dataobj.DataChangeListener;
import de.lorvatra.dataobj.DataChangedEvent;

public class CurrentUserListening extends CurrentUser implements DataChangeListener {

	public CurrentUserListening(String userNameParam) {
		this(userNameParam, false);
	}

	public CurrentUserListening(String userNameParam, boolean opacUserParam) {
		super(userNameParam, opacUserParam);
		doUser.addDataChangeListener(this);
	}

	@Override
	public void dataChangePerformed(DataChangedEvent e) {
		if (e.getEntityName().equals("Benutzer"))
			loadAll();
	}

	@Override
	public void destroy() {
		if (doUser != null)
			doUser.removeDataChangeListener(this);
		super.destroy();
	}
}
