/*
 * XML variant of the grouped report. It counts rows per run of equal report-field values, and
 * subclasses can weight each row through getDeltaAmount. Each group is written as a "Zeile" tag
 * node filled by the subclass. An "other" row follows for the empty-value count and an overall row
 * for the grand total. A subclass must set xmlFile before calling controlOutput.
 */
package lib.common;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.io.XmlFile;
import de.lorvatra.middle.InterruptibleBatchThread;

public abstract class AbstractCumulationOutputViaXml extends InterruptibleBatchThread {

	public AbstractCumulationOutputViaXml(DesktopExtendedSessionResources sessionResources) {
		super(sessionResources);
	}

	protected String reportFieldValue;
	protected String previousReportFieldValue = null;
	protected XmlFile xmlFile;
	protected int currentAmount = 0;
	protected int amountOfNonDefined = 0;
	protected int overallAmount = 0;
	
	protected void controlOutput(DataObject dataObject, String reportFieldName) {
		while (isToRun() && dataObject.nextRow()) {
			reportFieldValue = dataObject.getText(reportFieldName);
			// The comparison here is case-sensitive, so "Abc" and "ABC" form separate groups.
			if (previousReportFieldValue != null && !previousReportFieldValue.equals(reportFieldValue)) {
				if (previousReportFieldValue.equals("")) {
					amountOfNonDefined = currentAmount;
				} else {
					outputDoneCumulations();
				}
				currentAmount = 0;
			}
			cumulateNewData();
			previousReportFieldValue = reportFieldValue;
		}
		if (isToRun()) {
			// The last group is written through outputDoneCumulations without the empty-value
			// check. This also runs when no row was read, with previousReportFieldValue still
			// null.
			outputDoneCumulations();
		}
		if (isToRun() && amountOfNonDefined > 0) {
			outputOther();
		}
		if (isToRun() && overallAmount > 0) {
			outputOverall();
		}
	}

	/**
	 * Each delta goes into both the running group count and the overall count. The group count is
	 * reset when the value changes, but the overall count is not.
	 */
	protected void cumulateNewData() {
		int deltaAmount = getDeltaAmount();
		overallAmount += deltaAmount;
		currentAmount += deltaAmount;
	}

	/**
	 * The default of 1 makes each amount a row count.
	 */
	protected int getDeltaAmount() {
		return 1;
	}
	
	protected void outputDoneCumulations() {
		xmlFile.newTagNode("Zeile");
		outputDoneCumulationRowElements(previousReportFieldValue, currentAmount);
		xmlFile.completeCurrentTagNode();
	}

	protected abstract void outputDoneCumulationRowElements(String reportFieldValue, int amount);

	protected void outputOther() {
		xmlFile.newTagNode("Zeile");
		outputOtherRowElements(amountOfNonDefined);
		xmlFile.completeCurrentTagNode();
	}
	
	protected abstract void outputOtherRowElements(int amount);

	protected void outputOverall() {
		xmlFile.newTagNode("Zeile");
		outputOverallRowElements(overallAmount);
		xmlFile.completeCurrentTagNode();
	}
	
	protected abstract void outputOverallRowElements(int amount);
}
