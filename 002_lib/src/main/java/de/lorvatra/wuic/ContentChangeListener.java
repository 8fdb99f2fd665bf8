package de.lorvatra.wuic;

/**
 * The listener type of the framework's own fields; any middle ContentChangeListener is accepted by
 * addContentChangeListener as well.
 */
public interface ContentChangeListener extends de.lorvatra.middle.ContentChangeListener {
}
