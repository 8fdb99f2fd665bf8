package lib.common;

import de.lorvatra.dataobj.WhereConditionForPrepStmts;

import lib.data.DoLeser;

/**
 * The learning aid overview with the choices of the ESOV schools: the loan groups of one
 * location, archive groups left out, pupils sorted by surname ("N") or first name ("V") and
 * optionally listed apart by gender.
 */
public class DeliveryTableListESOV extends DeliveryTableList {

	private int stOrtNi;
	private String sortVariant = "N";
	private boolean genderSeparation;
	private boolean withoutArchive;

	public DeliveryTableListESOV(ExtendedSessionResources sessionResources) {
		super(sessionResources);
	}

	public void setStOrtNi(int stOrtNi) {
		this.stOrtNi = stOrtNi;
	}

	public void setSortVariant(String sortVariant) {
		this.sortVariant = sortVariant;
	}

	public void setGenderSeparation(boolean genderSeparation) {
		this.genderSeparation = genderSeparation;
	}

	public void setWithoutArchive(boolean withoutArchive) {
		this.withoutArchive = withoutArchive;
	}

	@Override
	protected void extendGroupCondition(WhereConditionForPrepStmts wc) {
		super.extendGroupCondition(wc);
		if (stOrtNi > 0) {
			wc.append("StOrtNi", stOrtNi);
		}
		if (withoutArchive) {
			wc.append("AuslGruIstArchiv is null or AuslGruIstArchiv = false");
		}
	}

	@Override
	protected String getReaderOrder() {
		String order = "V".equals(sortVariant) ? "Vorname, Nachname" : "Nachname, Vorname";
		return genderSeparation ? "Geschlecht, " + order : order;
	}

	@Override
	protected String getSection(DoLeser doLeser) {
		if (!genderSeparation) {
			return "";
		}
		String sex = doLeser.getText("Geschlecht");
		if ("M".equalsIgnoreCase(sex)) {
			return sessionResources.getAppResStr("maennlich");
		}
		if ("W".equalsIgnoreCase(sex)) {
			return sessionResources.getAppResStr("weiblich");
		}
		return sessionResources.getAppResStr("undefiniert");
	}

}
