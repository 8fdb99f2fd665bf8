package de.lorvatra.wuic;

/**
 * Something that shows values of the current row of a data object and reloads them on request,
 * e.g. when the selection of a DataList moves.
 */
public interface Presentable {

	public void loadValue();

}
