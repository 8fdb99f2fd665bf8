package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.Forms;
import de.lorvatra.middle.ParameterStore;
import de.lorvatra.util.DateString;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.imageio.ImageIO;

import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoLeser;

/**
 * Prints reader ID cards onto a sheet of cards: the fixed texts, the logo, the reader's name,
 * birth date, address, loan group, photo and the barcode of the card number, each where the
 * AUSWEIS_* parameters place it; an element whose Y position is 0 is left out.
 */
public class IdCardPrint extends IdCardPrintStd {

	private final DoLeser doLeser;
	private final DoAuslGru doAuslGru;
	private final Parameter parm = Parameter.getInstance();
	private boolean frame;

	/**
	 * @param ids the readers
	 * @param formId the id of the ID card form in Forms
	 */
	public IdCardPrint(Vector<Identifier> ids, int formId, DataObjectConstructionDetails res) {
		this(ids, Forms.getIDCardForm(formId), res);
	}

	IdCardPrint(Vector<Identifier> ids, Forms.Form form, DataObjectConstructionDetails res) {
		super(ids, form, 0);
		doLeser = new DoLeser(res);
		doAuslGru = new DoAuslGru(res);
		setDefaultFontName(parm.getValue(Parameter.AUSWEIS_FONT_NAME));
	}

	/**
	 * Draws a line around each card.
	 */
	public void setOnFrame() {
		frame = true;
	}

	@Override
	protected void printElement(Identifier id) {
		doLeser.load(id);
		String ausleihgruppe = "";
		if (doLeser.getInt(A.AUSLGRUNI) > 0 && doAuslGru.load(doLeser.getInt(A.AUSLGRUNI))) {
			ausleihgruppe = doAuslGru.getText("AuslGruBz");
		}
		String land = doLeser.getText("LandId").trim();
		String plzOrt = (land.length() > 0 ? land + "-" : "") + doLeser.getText(A.PLZ) + " " + doLeser.getText("Ort");
		drawCard(doLeser.getText("Nachname"), doLeser.getText("Vorname"), doLeser.getDate("Geboren"), doLeser.getText("Strasse"),
				plzOrt.trim(), ausleihgruppe, readImage(doLeser.getText("Passbild")), doLeser.getText(A.AUSWEIS_ID));
	}

	/**
	 * Draws a card with the values into the target (setTarget).
	 * 
	 * @param geboren null if unknown
	 * @param passbild null for none
	 */
	public void drawCard(String nachname, String vorname, Date geboren, String strasse, String plzOrt, String ausleihgruppe,
			Image passbild, String ausweisId) {
		if (frame) {
			drawFrame();
		}
		drawText(parm.getValue(Parameter.AUSWEIS_FIXTEXT), Parameter.AUSWEIS_FIXTEXT_POS_X, Parameter.AUSWEIS_FIXTEXT_POS_Y,
				Parameter.AUSWEIS_FIXTEXT_FONT_SIZE, Parameter.AUSWEIS_FIXTEXT_BOLD);
		drawText(parm.getValue(Parameter.AUSWEIS_FIXTEXT2), Parameter.AUSWEIS_FIXTEXT2_POS_X, Parameter.AUSWEIS_FIXTEXT2_POS_Y,
				Parameter.AUSWEIS_FIXTEXT2_FONT_SIZE, Parameter.AUSWEIS_FIXTEXT2_BOLD);
		Image logo = readImage(parm.getValue(Parameter.AUSWEIS_LOGO));
		if (logo != null && parm.getValueAsInt(Parameter.AUSWEIS_LOGO_POS_Y) > 0) {
			drawImage(logo, parm.getValueAsInt(Parameter.AUSWEIS_LOGO_POS_X), parm.getValueAsInt(Parameter.AUSWEIS_LOGO_POS_Y), 0);
		}
		String name = nachname.length() == 0 || vorname.length() == 0 ? nachname + vorname
				: Parameter.AUSWEIS_LESER_REIHENFOLGE_VN.equals(parm.getValue(Parameter.AUSWEIS_LESER_REIHENFOLGE)) ? vorname + " " + nachname
						: nachname + ", " + vorname;
		drawText(name, Parameter.AUSWEIS_LESER_POS_X, Parameter.AUSWEIS_LESER_POS_Y, Parameter.AUSWEIS_LESER_FONT_SIZE,
				Parameter.AUSWEIS_LESER_BOLD);
		drawText(new DateString(geboren).getEditableDateString(), Parameter.AUSWEIS_GEBOREN_POS_X,
				Parameter.AUSWEIS_GEBOREN_POS_Y, Parameter.AUSWEIS_GEBOREN_FONT_SIZE, Parameter.AUSWEIS_GEBOREN_BOLD);
		drawText(strasse, Parameter.AUSWEIS_STRASSE_POS_X, Parameter.AUSWEIS_STRASSE_POS_Y, Parameter.AUSWEIS_STRASSE_FONT_SIZE,
				Parameter.AUSWEIS_STRASSE_BOLD);
		drawText(plzOrt, Parameter.AUSWEIS_PLZ_ORT_POS_X, Parameter.AUSWEIS_PLZ_ORT_POS_Y, Parameter.AUSWEIS_PLZ_ORT_FONT_SIZE,
				Parameter.AUSWEIS_PLZ_ORT_BOLD);
		drawText(ausleihgruppe, Parameter.AUSWEIS_AUSLEIHGRUPPE_POS_X, Parameter.AUSWEIS_AUSLEIHGRUPPE_POS_Y,
				Parameter.AUSWEIS_AUSLEIHGRUPPE_FONT_SIZE, Parameter.AUSWEIS_AUSLEIHGRUPPE_BOLD);
		if (passbild != null && parm.getValueAsInt(Parameter.AUSWEIS_IMAGE_POS_Y) > 0) {
			drawImage(passbild, parm.getValueAsInt(Parameter.AUSWEIS_IMAGE_POS_X), parm.getValueAsInt(Parameter.AUSWEIS_IMAGE_POS_Y),
					parm.getValueAsInt(Parameter.AUSWEIS_IMAGE_WIDTH));
		}
		if (ausweisId.length() > 0 && parm.getValueAsInt(Parameter.AUSWEIS_BARCODE_POS_Y) > 0) {
			drawBarcode(ausweisId, parm.getValueAsInt(Parameter.AUSWEIS_BARCODE_POS_X), parm.getValueAsInt(Parameter.AUSWEIS_BARCODE_POS_Y));
		}
	}

	private void drawText(String text, ParameterStore.Entry x, ParameterStore.Entry y, ParameterStore.Entry fontSize,
			ParameterStore.Entry bold) {
		if (text != null && text.length() > 0 && parm.getValueAsInt(y) > 0) {
			drawString(text, parm.getValueAsInt(x), parm.getValueAsInt(y), parm.getValueAsInt(fontSize), parm.getValueAsBoolean(bold));
		}
	}

	/**
	 * The image of the file; null for no path or a file that is no image.
	 */
	private Image readImage(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		try {
			return ImageIO.read(new File(path));
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), path + ": " + e.getMessage());
			return null;
		}
	}

}
