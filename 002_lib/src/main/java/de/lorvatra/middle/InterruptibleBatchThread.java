package de.lorvatra.middle;

import de.lorvatra.dataobj.DataObjectConstructionDetails;

/**
 * A thread doing a job with the resources of a session: reports, lists, imports and watchers.
 * While running it is listed in the session's process pool, and what it registered is freed at
 * its end.
 */
public abstract class InterruptibleBatchThread extends InterruptibleThread {

	protected SessionResources sessionResources;

	private final boolean inProcessPool;

	private final ExemptibleManagerImplementation exemptibles = new ExemptibleManagerImplementation();

	public InterruptibleBatchThread(SessionResources sessionResources) {
		this(sessionResources, true);
	}

	public InterruptibleBatchThread(SessionResources sessionResources, String title) {
		this(sessionResources);
		setName(title);
	}

	/**
	 * @param inProcessPool false keeps the thread out of the session's process pool, so that
	 *        terminateAll() does not stop it
	 */
	public InterruptibleBatchThread(SessionResources sessionResources, boolean inProcessPool) {
		this.sessionResources = sessionResources;
		this.inProcessPool = inProcessPool;
	}

	public abstract void runCore(DataObjectConstructionDetails docd) throws Exception;

	/**
	 * Runs the job in the calling thread; checked exceptions come as RuntimeException.
	 */
	@Override
	public final void runCore() {
		try {
			runCore(sessionResources);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void execute() throws Exception {
		InterruptibleProcessPool pool = inProcessPool ? sessionResources.getInterruptibleProcessPool() : null;
		if (pool != null) {
			pool.add(this);
		}
		try {
			runCore(sessionResources);
		} finally {
			free();
			if (pool != null) {
				pool.remove(this);
			}
		}
	}

	public SessionResources getSessionResources() {
		return sessionResources;
	}

	/**
	 * The item is freed when the thread has done its job.
	 */
	public <T extends Exemptible> T register(T exemptible) {
		return exemptibles.register(exemptible);
	}

	public void free() {
		exemptibles.free();
	}

}
