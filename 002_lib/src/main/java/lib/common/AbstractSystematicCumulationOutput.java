/*
 * Builds a grouped subtotal report from rows whose sort field is a code string, with each
 * character one level deeper, and keeps a Result per level. controlOutput reads the rows in order
 * and, for each one, finds the first level where the code differs from the previous code. The
 * previous code's levels from that point down are then extended, rolled into the ancestors'
 * children sums and the overall result, written deepest first, and reset. Rows with an empty code
 * are gathered in resultOfNonDefined. afterLoop flushes every open level after the last row and
 * then writes the undefined and overall totals, and subclasses print each row through outputRow.
 */
package lib.common;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.io.Logger;

import java.util.Vector;

@SuppressWarnings("serial")
public abstract class AbstractSystematicCumulationOutput extends AbstractCumulationOutput {

	/**
	 * Matching ignores case and returns on the first hit, and an empty vector gives false; the
	 * argument is cast to String, so it must be a String.
	 */
	class CaseInsenitiveVector extends Vector<String> {

		@Override
		public boolean contains(final Object object) {
			for (final String item : this) {
				if (((String) object).equalsIgnoreCase(item)) {
					return true;
				}
			}
			return false;
		}
	}

	private int stackSize = 15; // top level + 14 deeper levels

	/**
	 * Own amount per level: index i gathers the rows whose code has length i + 1.
	 */
	private Result[] cumulationStack = new Result[stackSize];
	/**
	 * childrenSum[i] collects the extended results of the deeper codes under the level-i prefix,
	 * so that a group row can show its own amount plus its descendants' amounts.
	 */
	private Result[] childrenSum = new Result[stackSize];

	/**
	 * Lowest level index that changed between the previous code and the current code; the levels
	 * from here up to stackSize - 1 are output and then reset.
	 */
	private int groupChangeLevel;
	private int rank;
	protected Result lastGroupResult;

	public AbstractSystematicCumulationOutput(final ExtendedSessionResources esd) {
		super(esd);
	}

	@Override
	protected void controlOutput(final DataObject doHit, final String fieldName) {
		while (isToRun() && doHit.nextRow()) {
			reportFieldValue = doHit.getText(fieldName);
			controlOutput(reportFieldValue);
		}

		afterLoop();
	}

	protected void controlOutput(final String sortFieldForReport) {

		// An empty code gives rank -1, which sends the amount to resultOfNonDefined instead of the
		// stack.
		this.rank = sortFieldForReport.length() - 1;

		if (determineChangeLevel()) {
			// On the first row there is nothing to flush; only all the levels are reset, because
			// groupChangeLevel is 0.
			if (previousReportFieldValue != null) {
				if (previousReportFieldValue.equals("")) {
					extendAndCumulate(resultOfNonDefined, previousReportFieldValue);

					overallResult.add(resultOfNonDefined);

				} else {
					setStatusInformation(sortFieldForReport + " ausgewertet.");

					// The previous code's own level is finished, so it is extended and added to
					// every ancestor's childrenSum and to the overall result before its rows are
					// written.
					final int prevStackPos = previousReportFieldValue.length() - 1;

					extendAndCumulate(cumulationStack[prevStackPos], previousReportFieldValue);

					overallResult.add(cumulationStack[prevStackPos]);

					outputDoneCumulations();
				}
			}

			// Reset after output, because outputDoneCumulations still reads the old level values.
			initializeChangedLevels();
		}

		final Result delta = getDeltaAmount();

		if (rank == -1) {
			resultOfNonDefined.add(delta);
		} else {
			cumulationStack[rank].add(delta);
		}

		previousReportFieldValue = sortFieldForReport;
	}

	protected void afterLoop() {
		if (isToRun() && previousReportFieldValue != null) {
			// With level 0, outputDoneCumulations walks from the last code's deepest level up to
			// the top and closes every open group.
			groupChangeLevel = 0;
			if (previousReportFieldValue.length() > 0) {
				extendAndCumulate(cumulationStack[previousReportFieldValue.length() - 1], previousReportFieldValue);

				overallResult.add(cumulationStack[previousReportFieldValue.length() - 1]);

			} else {
				extendAndCumulate(resultOfNonDefined, previousReportFieldValue);

				overallResult.add(resultOfNonDefined);
			}

			outputDoneCumulations();
		}

		if (isToRun() && resultOfNonDefined.hasContent()) {
			outputOther();
		}

		if (isToRun() && overallResult.hasContent()) {
			outputOverall();
		}
	}

	/**
	 * Adds the result to childrenSum for every proper prefix level: for "ABC" that is
	 * childrenSum[0] and childrenSum[1], but not childrenSum[2].
	 */
	private void extendAndCumulate(final Result result, final String levelFragment) {
		extend(result, levelFragment);

		for (int i = 0; i < levelFragment.length() - 1; i++) {
			childrenSum[i].add(result);
		}
	}

	private boolean determineChangeLevel() {
		groupChangeLevel = stackSize - 1;

		if (previousReportFieldValue == null) {
			groupChangeLevel = 0;
			return true;
		}

		// Comparison ignores case, so "ab" after "AB" stays in the same group.
		if (reportFieldValue.equalsIgnoreCase(previousReportFieldValue)) {
			return false;
		}

		int firstApproachChangeLevel = reportFieldValue.length() - 1;

		// When the previous code is a proper prefix, the level is set to its length: "AB" then
		// "ABC" gives 2, so "AB" stays open and no rows are written.
		if (previousReportFieldValue.length() < reportFieldValue.length()) {
			firstApproachChangeLevel = previousReportFieldValue.length() - 1;
			groupChangeLevel = firstApproachChangeLevel + 1;
		}

		for (int i = 0; i <= firstApproachChangeLevel; i++) {
			if (!reportFieldValue.substring(i, i + 1).equalsIgnoreCase(previousReportFieldValue.substring(i, i + 1))) {
				groupChangeLevel = i;
				return true;
			}
		}

		// Also reached when the current code is a prefix of a longer previous code;
		// groupChangeLevel then stays at stackSize - 1.
		return true;
	}

	protected void outputDoneCumulations() {

		Result lastResult = new Result();

		for (int i = previousReportFieldValue.length() - 1; i >= groupChangeLevel; i--) {

			if (previousReportFieldValue == null) {
				return;
			}

			final String levelFragement = previousReportFieldValue.substring(0, i + 1);

			if (cumulationStack[i].hasContent()) {
				outputDoneCumulationRowElements(levelFragement, cumulationStack[i], false);
				lastResult = cumulationStack[i];
			}

			final Result all = new Result(cumulationStack[i]);

			all.add(childrenSum[i]);
			// The group total is compared with the row written last, which may come from the
			// deeper level, so a total that equals the row just printed is not repeated.
			if (all.differsFrom(lastResult)) {
				outputDoneCumulationRowElements(levelFragement, all, true);

				lastResult = all;
			}
		}
		// Logs only levels 0 to 2.
		Logger.getInstance().debug(getClass(), "Children sum at " + previousReportFieldValue + ": " + childrenSum[0].amount + "/" +childrenSum[1].amount + "/" +childrenSum[2].amount);
	}

	@Override
	protected void outputDoneCumulationRowElements(final String levelFragement, final Result result) {
	}

	protected void outputDoneCumulationRowElements(final String levelFragement, final Result result,
			final boolean isGroup) {
		// Group rows are marked by "*" after the code prefix.
		outputRow(levelFragement + (isGroup ? "*" : ""), result);
	}

	protected abstract void outputRow(String levelFragement, Result result);

	private void initializeChangedLevels() {
		Logger.getInstance().debug(getClass(), "initializing level " + groupChangeLevel);

		// Fresh Result objects replace the changed levels in both arrays, while the lower levels
		// keep accumulating for their still-open parents.
		for (int i = groupChangeLevel; i < stackSize; i++) {
			cumulationStack[i] = new Result();
			childrenSum[i] = new Result();
		}
	}
}
