/*
 * TemplateLink bound to a ParameterStore entry: the constructor just sets the inherited
 * parameterStore and entry fields.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

import java.awt.Frame;

public class ParamTemplateLink extends TemplateLink implements ParamComponent {

	public ParamTemplateLink(Frame owner, GlobalInWuicStd resources, ParameterStore parameterStore,
			ParameterStore.Entry entry) {
		super(owner, resources);
		this.parameterStore = parameterStore;
		this.entry = entry;
	}
}
