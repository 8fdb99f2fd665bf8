/*
 * Reminder-letter dialog built on ReaderSingleLetterDialog. load gathers one ReminderData for the
 * current reader, with one Media entry per applied table row. prepareDocuments fills that data
 * into a fresh ReminderWriter and books it. The template path is read from DUE_TEMPLATE_PATH_1
 * when the dialog is built and saved back after execution.
 */
package lib.wui;

import java.awt.Frame;

import lib.common.Parameter;
import lib.common.ReminderWriter;
import lib.data.ReminderBuffer;
import lib.data.ReminderData;

public class FrSbDue extends ReaderSingleLetterDialog {
	
	private ReminderBuffer buffer;
	private ReminderData data;
	
	
	public FrSbDue(Frame ownerFrame) {
		super(ownerFrame);
		this.templateLink.setTemplatePath(Parameter.getInstance().getValue(Parameter.DUE_TEMPLATE_PATH_1));
		this.creationEnding();
	}

	public String getTitle() {
		return getAppResStr("Mahnung_drucken");
	}

	/**
	 * Only positive due days qualify: 1 gives true, while 0 and -3 give false.
	 */
	protected boolean isToSelect(int dueDays) {
		if (dueDays > 0) { return true; }
		return false;
	}

	protected void load() {
		this.buffer = new ReminderBuffer();
		this.data = new ReminderData();
		// Only one ReminderData is created per load, and it is added to the buffer before its
		// fields are filled.
		this.buffer.data.add(this.data);
		this.data.leserNi = this.doLeser.getIdentifyValueInt();
		for (int i = 0; i < this.tableModel.getRowCount(); i++) {
			if (this.isToApplyRow(i)) {
				ReminderData.Media media = this.data.new Media();
				this.data.mediaVector.add(media);
				// The same doMedien object is reused for every row: it is loaded with the row
				// identifier and then its key is read into the new Media entry.
				this.doMedien.load(this.tableModel.getIdentifier(i));
				media.medienNi = this.doMedien.getIdentifyValueInt();
			}
		}
	}

	protected void prepareDocuments() {
		// A new writer is created on each call, and book runs only after prepareDocument has
		// filled the data against the template.
		this.wordWriter = new ReminderWriter();
		this.prepareDocument(this.data, this.templateLink.getTemplatePath());		
		this.wordWriter.book(this.data);
	}
	
	protected void afterExecution() {
		Parameter.getInstance().set(Parameter.DUE_TEMPLATE_PATH_1, this.templateLink.getTemplatePath());		
	}

} // FrSbDue
