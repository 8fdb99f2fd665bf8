package lib.data;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectAddOn;
import de.lorvatra.dataobj.ValueBuffer;

import lib.common.Parameter;

public class DoKataAddOn extends DataObjectAddOn {

	private DoKlarSyst doKlarSyst;
	private String signConcept;
	private ValueBuffer classMarkBuffer;

	public DoKataAddOn(DataObject dataObject) {
		super(dataObject);
	}

	/**
	 * The first RAK line:
	 * If there is a Verfasserwerk, the creator runs together with
	 * a colon with the title, else only the title is returned.
	 * A dot is added, if the title does not end with dot, question- or exclamation mark.
	 */
	public String getRAKline1() {
		// Starts empty so that a missing Verfasserwerk flag yields the title alone, e.g. "Faust"
		// becomes "Faust.".
		String rAKString = "";
		if (dataObject.getBoolean("VerfWerk")) rAKString += dataObject.getText("Autor") + ": ";
		String title = dataObject.getText("Titel");
		if (title != null && title.length() > 0) {
			if (!title.endsWith(".") && !title.endsWith("?") && !title.endsWith("!")) title += ".";
		}
		rAKString += title;
		return rAKString;
	}

	/**
	 * Level 2 gives system id and SignFort only; level 9 adds SignTeil3 plus the second and third
	 * system ids.
	 */
	public String getSignature() {
		return getSignature(2);
	}

	public String getSignatureMedium() {
		if (signConcept == null) signConcept = Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT);
		if ("K".equals(signConcept)) {
			return getSignature();
		}
		return getSignatureMax();
	}

	public String getSignatureMax() {
		return getSignature(9);
	}

	/**
	 * With concept "K" the class mark comes from DoKlarSyst and is cached per KlarSystNi; the
	 * level captured by the first call stays in the buffer until closeQuery resets it.
	 */
	public String getSignature(final int level) {
		if (signConcept == null) signConcept = Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT);
		if ("K".equals(signConcept)) {
			if (classMarkBuffer == null) {
				classMarkBuffer = new ValueBuffer() {
					public String uniqueGet(int number) {
						if (doKlarSyst == null) register(doKlarSyst = new DoKlarSyst(dataObject.getConnection()));
						if (level == 2) {
							return doKlarSyst.get2Level(number).trim();
						} else {
							return doKlarSyst.getAll(number).trim();
						}
					}
				};
			}
			return classMarkBuffer.getValueOf(dataObject.getInt("KlarSystNi"));
		}

		String sign = dataObject.getText("SystemId");
		sign += " "; // always add the space, even if the next part is empty
		sign += dataObject.getText("SignFort");
		if (level > 2)
			sign += " " + dataObject.getText("SignTeil3");
		// Example: system2Id "X" and system3Id "Y" give "... / X ; Y"; with only "Y" set the
		// result is "... / Y".
		if (level == 9) {
			final String system2Id = dataObject.getText(A.SYSTEM2ID);
			final String system3Id = dataObject.getText(A.SYSTEM3ID);
			if (system2Id.length() > 0 || system3Id.length() > 0) {
				sign += " / ";
				if (system2Id.length() > 0) sign += system2Id;
				if (system3Id.length() > 0) {
					if (system2Id.length() > 0) sign += " ; ";
					sign += system3Id;
				}
			}
		}
		// Trimming removes the trailing space left when SignFort or SignTeil3 is empty.
		return sign.trim();
	}

	/**
	 * Dropping the buffer makes the next signature call rebuild it, also with a fresh level.
	 */
	public void closeQuery() {
		classMarkBuffer = null;
	}

}
