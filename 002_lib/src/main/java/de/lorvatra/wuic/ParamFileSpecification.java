package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

import java.awt.Frame;

public class ParamFileSpecification extends FileSpecification implements ParamComponent {

	public ParamFileSpecification(Frame owner, ParameterStore parameterStore, ParameterStore.Entry entry) {
		super(owner);
		this.parameterStore = parameterStore;
		this.entry = entry;
	}

	/** an empty path is accepted, a given one must name an existing file */
	public boolean isInputAccepted() {
		return getFileName().trim().length() == 0 || isExisting();
	}
}
