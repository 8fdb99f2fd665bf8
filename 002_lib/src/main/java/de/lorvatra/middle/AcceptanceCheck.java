package de.lorvatra.middle;

/**
 * Checks whether something (e.g. a reader) is accepted; the result tells why not.
 */
public abstract class AcceptanceCheck extends ExemptibleManagerImplementation {

	protected BackendSessionResources sessionResources;

	public AcceptanceCheck(BackendSessionResources sessionResources) {
		this.sessionResources = sessionResources;
	}

	protected String getAppResStr(String key) {
		return sessionResources.getAppResStr(key);
	}

	/**
	 * State 0 means accepted; it is the initial state.
	 */
	public static class Result {

		public String message;
		public String soundToPlay;

		private int state;

		/**
		 * @param owner the check that gives the result
		 */
		public Result(AcceptanceCheck owner) {
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public boolean isAccepted() {
			return state == 0;
		}

	}

}
