/*
 * Base for statistics reports that group rows by a report field and write one total per group.
 * controlOutput expects the DataObject's rows ordered so that equal field values are adjacent. It
 * adds the subclass's per-row Result for each run of equal values. At each change of value it
 * calls extend and then outputs the finished group. The empty-value group is held in
 * resultOfNonDefined and written after the named groups, followed by the overall total. Output
 * goes to the statistic folder.
 */
package lib.common;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.FileOutputThread;

import java.io.File;

public abstract class AbstractCumulationOutput extends FileOutputThread {

	protected HtmlFile htmlFile;

	/**
	 * Four counters for one group. add sums them field by field, and hasContent is true when any
	 * counter is above zero.
	 */
	protected class Result {
		public int admission;
		public int reduction;
		public int amount;
		public int lends;

		public Result() {
			super();
		}

		public Result(Result result) {
			super();
			add(result);
		}

		public void add(Result result) {
			admission += result.admission;
			reduction += result.reduction;
			amount +=	 result.amount;
			lends 	+= result.lends;
		}
		
		public boolean hasContent() {
			if (admission > 0 || reduction > 0 || amount > 0 || lends > 0) {
				return true;
			}
			return false;
		}

		public boolean differsFrom(Result result) {
			if (admission != result.admission || reduction != result.reduction 
					|| amount != result.amount || lends != result.lends) {
				return true;
			}
			return false;
		}
	}
	
	protected String reportFieldValue;
	protected String previousReportFieldValue = null;
	protected Result resultOfNonDefined = new Result();
	protected Result overallResult = new Result();
	
	public AbstractCumulationOutput(ExtendedSessionResources sessionResources) {
		super(sessionResources);
		setOutputFolder(Global.getInstance().getStatisticFolder() + File.separatorChar);
	}
	
	protected void controlOutput(DataObject dataObject, String reportFieldName) {
		Result currentResult = new Result();
		while (isToRun() && dataObject.nextRow()) {
			reportFieldValue = dataObject.getText(reportFieldName);
			setStatusInformation(reportFieldValue);
			// Values are compared ignoring case, so "Abc" and "ABC" form one group. Example: the
			// sequence A, A, B outputs group A with two deltas when B is read.
			if (previousReportFieldValue != null && !previousReportFieldValue.equalsIgnoreCase(reportFieldValue)) {
				extend(currentResult, previousReportFieldValue);
				// The empty-value group is not written here; it is kept for the "other" line
				// written after all named groups.
				if (previousReportFieldValue.equals("")) {
					resultOfNonDefined = currentResult;
				} else {
					outputDoneCumulationRowElements(previousReportFieldValue, currentResult);
				}
				overallResult.add(currentResult);
				// A new Result is needed here because resultOfNonDefined may now refer to the
				// previous object.
				currentResult = new Result();
			}
			currentResult.add(getDeltaAmount());
			previousReportFieldValue = reportFieldValue;
		}
		// When the run was interrupted, the last group, the other line and the overall line are
		// all skipped.
		if (isToRun()) {
			if (previousReportFieldValue != null) {
				extend(currentResult, previousReportFieldValue);
				if (previousReportFieldValue.equals("")) {
					resultOfNonDefined = currentResult;
				} else {
					outputDoneCumulationRowElements(previousReportFieldValue, currentResult);
				}
			}			
			overallResult.add(currentResult);
		}
		if (isToRun() && resultOfNonDefined.hasContent()) {
			outputOtherRowElements(resultOfNonDefined);
		}
		if (isToRun() && overallResult.hasContent()) {
			outputOverallRowElements(overallResult);
		}
	}

	protected abstract Result getDeltaAmount();

	protected abstract void extend(Result currentResult, String previousReportFieldValue);
	
	protected abstract void outputDoneCumulationRowElements(String reportFieldValue, Result result);
	
	
	/**
	 * Unlike the calls in controlOutput, these two helpers write their line even when the totals
	 * are all zero.
	 */
	protected void outputOther() {
		outputOtherRowElements(resultOfNonDefined);
	}

	protected abstract void outputOtherRowElements(Result result);

	
	protected void outputOverall() {
		outputOverallRowElements(overallResult);
	}

	protected abstract void outputOverallRowElements(Result result);

}
