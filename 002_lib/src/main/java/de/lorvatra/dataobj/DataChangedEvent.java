package de.lorvatra.dataobj;

/**
 * A row of a table was inserted (mode 0), updated (1) or deleted (2); other modes are the senders' own.
 */
public class DataChangedEvent {

	public static final int INSERT = 0;
	public static final int UPDATE = 1;
	public static final int DELETE = 2;

	private final String entityName;
	private final int mode;
	private final int sequenceType;
	private final Class<?> source;
	private final Object data;
	private final Thread thread = Thread.currentThread();

	public DataChangedEvent(String entityName, int mode, int sequenceType, Class<?> source, Object data) {
		this.entityName = entityName;
		this.mode = mode;
		this.sequenceType = sequenceType;
		this.source = source;
		this.data = data;
	}

	public String getEntityName() {
		return entityName;
	}

	public int getMode() {
		return mode;
	}

	public int getSequenceType() {
		return sequenceType;
	}

	public Class<?> getSource() {
		return source;
	}

	public Object getData() {
		return data;
	}

	/** @return the thread that made the change */
	public Thread getThread() {
		return thread;
	}
}
