package de.lorvatra.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the reasons that block an action, such as deleting a row; each reason counts once.
 */
public class HintContainer {
	private final List<String> hints = new ArrayList<String>();

	public void addHint(String hint) {
		if (!hints.contains(hint)) {
			hints.add(hint);
		}
	}

	public void addHint(HintContainer other) {
		if (other != null) {
			for (String hint : other.hints) {
				addHint(hint);
			}
		}
	}

	public String getHint() {
		return String.join(", ", hints);
	}

	public int getHintCount() {
		return hints.size();
	}
}
