/*
 * Runs the same grouped subtotal walk with int amounts and writes each output row as a "Zeile"
 * node into xmlFile. Each row's delta is added to every level from 0 up to its code's last index,
 * so a level holds its own amount plus everything below it, next to overallAmount and, for empty
 * codes, amountOfNonDefined. On a code change, the previous code's finished levels are written
 * deepest first and then zeroed. After the last row, all levels are flushed, and the undefined and
 * overall totals are written only when they are above zero.
 */
package lib.common;

import de.lorvatra.dataobj.DataObject;

public abstract class AbstractSystematicCumulationOutputViaXml extends AbstractCumulationOutputViaXml {

	private int stackSize = 15; // top level + 14 deeper levels
	private int[] cumulationStack = new int[stackSize];
	private int groupChangeLevel;
	private int rank;

	public AbstractSystematicCumulationOutputViaXml(final DesktopExtendedSessionResources esd) {
		super(esd);
	}

	@Override
	protected void controlOutput(final DataObject doHit, final String fieldName) {
		while (isToRun() && doHit.nextRow()) {
			reportFieldValue = doHit.getText(fieldName);

			this.rank = reportFieldValue.length() - 1;

			if (determineChangeLevel()) {
				// A previous empty code has no levels, so nothing is written for it.
				if (previousReportFieldValue != null && !previousReportFieldValue.equals("")) {
					setStatusInformation(reportFieldValue + " ausgewertet.");
					outputDoneCumulations();
				}

				initializeChangedLevels();
			}

			cumulateNewData();

			previousReportFieldValue = reportFieldValue;
		}

		if (isToRun() && previousReportFieldValue != null) {
			groupChangeLevel = 0;
			outputDoneCumulations();
		}

		if (isToRun() && amountOfNonDefined > 0) {
			outputOther();
		}

		if (isToRun() && overallAmount > 0) {
			outputOverall();
		}
	}

	private boolean determineChangeLevel() {
		groupChangeLevel = stackSize - 1;

		if (previousReportFieldValue == null) {
			groupChangeLevel = 0;
			return true;
		}

		// Unlike the Result-based variant, this comparison is case-sensitive.
		if (reportFieldValue.equals(previousReportFieldValue)) {
			return false;
		}

		int firstApproachChangeLevel = reportFieldValue.length() - 1;
		// Here a prefix relation in either direction leaves groupChangeLevel at stackSize - 1.
		if (previousReportFieldValue.length() < reportFieldValue.length()) {
			firstApproachChangeLevel = previousReportFieldValue.length() - 1;
		}
		for (int i = 0; i <= firstApproachChangeLevel; i++) {
			if (reportFieldValue.charAt(i) != previousReportFieldValue.charAt(i)) {
				groupChangeLevel = i;
				return true;
			}
		}

		return true;
	}

	@Override
	protected void outputDoneCumulations() {

		for (int i = previousReportFieldValue.length() - 1; i >= groupChangeLevel; i--) {

			if (previousReportFieldValue == null) {
				return;
			}

			final String levelFragement = previousReportFieldValue.substring(0, i + 1);

			// A parent row is skipped when its total equals the total of the next deeper level;
			// for example, level 0 = 5 and level 1 = 5 writes only the level-1 row.
			if (i + 1 >= cumulationStack.length || (cumulationStack[i] > cumulationStack[i + 1] | cumulationStack[i + 1] == 0)) {
				xmlFile.newTagNode("Zeile");
				// Every level above the code's deepest one is flagged as a group row.
				outputDoneCumulationRowElements(levelFragement, cumulationStack[i], i<previousReportFieldValue.length()-1);
				xmlFile.completeCurrentTagNode();
			}
		}

	}

	@Override
	protected void outputDoneCumulationRowElements(final String levelFragement, final int levelAmount) {
	}

	protected abstract void outputDoneCumulationRowElements(String levelFragement, int levelAmount, boolean isGroup);

	private void initializeChangedLevels() {
		for (int i = groupChangeLevel; i < stackSize; i++) {
			cumulationStack[i] = 0;
		}
	}

	@Override
	protected void cumulateNewData() {
		final int deltaAmount = getDeltaAmount();

		overallAmount += deltaAmount;

		if (rank == -1) {
			amountOfNonDefined += deltaAmount;
		}

		// Cumulative: a code of length 3 adds the delta to levels 0, 1 and 2.
		for (int i = 0; i <= rank; i++) {
			cumulationStack[i] += deltaAmount;
		}
	}

}
