package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

import java.awt.Frame;
import java.io.File;

public class ParamFileSpecification extends FileSpecification implements ParamComponent {

	public ParamFileSpecification(Frame owner, ParameterStore parameterStore, ParameterStore.Entry entry) {
		super(owner);
		this.parameterStore = parameterStore;
		this.entry = entry;
	}

	/** an empty path is accepted, a given one must name a file (existing or not) in an existing folder */
	public boolean isInputAccepted() {
		File file = new File(getFileName().trim()).getAbsoluteFile();
		return getFileName().trim().length() == 0 || !file.isDirectory() && file.getParentFile() != null && file.getParentFile().isDirectory();
	}
}
