package de.lorvatra.wuic;

/**
 * A form field bound to a ParameterStore entry. ParameterDialogWithStorage keeps them in paramComp,
 * loads them when it opens and saves them after OK.
 */
public interface ParamComponent {

	void loadValue();

	void saveValue();
}
