package lib.common;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;

import java.util.Vector;

import lib.data.A;

/**
 * Reprints the barcode labels of existing media, in the order of their barcodes: the label of
 * BarcodePrintForMedia plus the fixed text and the title where the MEDIALABEL_* parameters place
 * them (a Y position of 0 leaves them out).
 */
public class ExistingBarcodePrint extends BarcodePrintForMedia {

	private final Parameter parm = Parameter.getInstance();

	/**
	 * @param ids the media
	 * @param formId the id of the label sheet in Forms
	 * @param exhausted the number of labels already used on the sheet
	 */
	public ExistingBarcodePrint(Vector<Identifier> ids, int formId, int exhausted) {
		super(getWhereCondition(ids), formId, exhausted);
	}

	private static String getWhereCondition(Vector<Identifier> ids) {
		WhereCondition where = new WhereCondition();
		for (Identifier id : ids) {
			where.appendOr(A.MEDIEN_NI.getFieldName(), id.getIntIdentifier());
		}
		return ids.isEmpty() ? "1 = 0" : where.toString();
	}

	@Override
	protected void printElement(Identifier id) {
		super.printElement(id);
		String fixtext = parm.getValue(Parameter.BARCODELABELTEXT);
		if (fixtext.length() > 0 && parm.getValueAsInt(Parameter.MEDIALABEL_FIXTEXT_POS_Y) > 0) {
			drawString(fixtext, parm.getValueAsInt(Parameter.MEDIALABEL_FIXTEXT_POS_X), parm.getValueAsInt(Parameter.MEDIALABEL_FIXTEXT_POS_Y),
					parm.getValueAsInt(Parameter.BARCODELABELTEXTSIZE), false);
		}
		if (parm.getValueAsInt(Parameter.MEDIALABEL_TITLE_POS_Y) > 0) {
			drawString(doKata.getText("Titel"), parm.getValueAsInt(Parameter.MEDIALABEL_TITLE_POS_X), parm.getValueAsInt(Parameter.MEDIALABEL_TITLE_POS_Y),
					parm.getValueAsInt(Parameter.MEDIALABEL_TITLE_FONT_SIZE), false);
		}
	}

}
