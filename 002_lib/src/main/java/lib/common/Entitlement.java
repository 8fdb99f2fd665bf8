package lib.common;

import de.lorvatra.middle.EntitlementStd;

/**
 * Menu rights by level, from the current user's group: 2 counter (lender only), 3 prolongation,
 * return and account (lender), 4 reports and printing (worker without deletion), 5 readers and
 * catalogue maintenance (worker), 6 lookup lists and calendar (organiser), 8 administration (admin).
 */
public class Entitlement extends EntitlementStd {
	private final CurrentUser currentUser;

	public Entitlement(CurrentUser currentUser) {
		this.currentUser = currentUser;
	}

	@Override
	public boolean isEntitled(int level) {
		switch (level) {
		case 2:
			return currentUser.isLenderOnly();
		case 3:
			return currentUser.isLender();
		case 4:
			return currentUser.isWorkerWithoutDeletion();
		case 5:
			return currentUser.isWorker();
		case 6:
			return currentUser.isOrganisator();
		case 8:
			return currentUser.isAdmin();
		default:
			return true;
		}
	}
}
