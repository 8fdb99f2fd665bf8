/*
 * Final subclass of the inherited licence class that adds no members of its own.
 */
package lib.common;

import de.lorvatra.util.Licence;

public final class ApplLicence extends Licence {
}
