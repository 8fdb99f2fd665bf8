package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;

/**
 * The detail frame of a catalogue entry; each media kind has its own subclass and inlay.
 */
public abstract class FrKataProperty extends DataPropertyAdministration {
}
