package de.lorvatra.middle;

/**
 * Texts for the return codes of the EasyCheck RFID interface.
 */
public class EasyCheckCommons {

	private EasyCheckCommons() {
	}

	/**
	 * A readable addition to the code, e.g. " (no transponder on the antenna)"; empty for codes
	 * without an explanation.
	 */
	public static String getExplanationAdd(int code) {
		switch (code) {
		case -1001:
			return " (RFID reader not ready or switched off)";
		case -1004:
			return " (no transponder on the antenna)";
		case -1005:
			return " (media package incomplete)";
		default:
			return "";
		}
	}

	/**
	 * The first output line and the exit code of the command line program.
	 */
	public static class ExeResult {

		private String line;
		private int code;

		public ExeResult(String line, int code) {
			this.line = line;
			this.code = code;
		}

		public String getLine() {
			return line;
		}

		public int getCode() {
			return code;
		}

	}

}
