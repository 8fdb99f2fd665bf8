package de.lorvatra.middle;

import java.util.ArrayList;
import java.util.List;

/**
 * Frees everything registered with it when it is freed itself.
 */
public class ExemptibleManagerImplementation implements Exemptible {

	private final List<Exemptible> registered = new ArrayList<>();

	/**
	 * The item is freed by free(), in reverse order of registration.
	 */
	public <T extends Exemptible> T register(T exemptible) {
		synchronized (registered) {
			registered.add(exemptible);
		}
		return exemptible;
	}

	@Override
	public void free() {
		synchronized (registered) {
			for (int i = registered.size() - 1; i >= 0; i--) {
				registered.get(i).free();
			}
			registered.clear();
		}
	}

}
