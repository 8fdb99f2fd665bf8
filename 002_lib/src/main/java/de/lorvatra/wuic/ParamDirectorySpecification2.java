package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

import java.awt.Frame;

/**
 * Directory bound to an entry that keeps the recently used directories.
 */
public class ParamDirectorySpecification2 extends DirectorySpecification2 implements ParamComponent {

	public ParamDirectorySpecification2(Frame owner, ParameterStore parameterStore, ParameterStore.Entry entry) {
		super(owner, "");
		this.parameterStore = parameterStore;
		this.entry = entry;
	}
}
