package lib.common;

/**
 * Limits a list to a classification group (with or without its subordinates) or to a range of
 * class marks (SystemId); the unused part stays empty.
 */
public class ClassMarkLimitation {
	private int classiNi;
	private boolean toIncludingSubordinate;
	private String systemIdFrom;
	private String systemIdTo;

	public ClassMarkLimitation(int classiNi, boolean toIncludingSubordinate) {
		this.classiNi = classiNi;
		this.toIncludingSubordinate = toIncludingSubordinate;
	}

	public ClassMarkLimitation(String systemIdFrom, String systemIdTo) {
		this.systemIdFrom = systemIdFrom;
		this.systemIdTo = systemIdTo;
	}

	public int getClassiNi() {
		return classiNi;
	}

	public boolean isToIncludingSubordinate() {
		return toIncludingSubordinate;
	}

	public String getSystemIdFrom() {
		return systemIdFrom;
	}

	public String getSystemIdTo() {
		return systemIdTo;
	}
}
