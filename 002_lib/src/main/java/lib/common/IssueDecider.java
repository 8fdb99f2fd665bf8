package lib.common;

/**
 * Decides whether a medium is issued to a reader when the loan rules leave the choice open.
 */
public interface IssueDecider {
	public boolean isToIssue(int katalogNi, int leserNi, boolean preview);
}
