package de.lorvatra.wuic;

import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.middle.ParameterStore;

import java.awt.Frame;

/**
 * Start dialog of an HTML report: after OK the thread of getHTMLOutputThread() writes the report,
 * which is then shown in the browser.
 */
public abstract class ReportParameterDialogNew extends ParameterDialogWithStorage {

	private static final long serialVersionUID = 1L;

	public ReportParameterDialogNew(Frame ownerFrame, ParameterStore parameterStore) {
		super(ownerFrame, parameterStore);
		setThreadSpecification(new ThreadSpecification() {
			public InterruptibleBatchThread createThread() {
				return getHTMLOutputThread();
			}

			public String getTitle() {
				return ReportParameterDialogNew.this.getTitle();
			}
		});
	}

	protected abstract HTMLOutputThread getHTMLOutputThread();
}
