/*
 * Directory field bound to a ParameterStore entry; it starts with an empty path and keeps the
 * store and entry in inherited fields.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

import java.awt.Frame;

public class ParamDirectorySpecification extends DirectorySpecification implements ParamComponent {

	public ParamDirectorySpecification(Frame owner, ParameterStore parameterStore, ParameterStore.Entry entry) {
		super(owner, "");
		this.parameterStore = parameterStore;
		this.entry = entry;
	}
}
