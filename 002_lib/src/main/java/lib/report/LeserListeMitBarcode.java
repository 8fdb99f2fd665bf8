package lib.report;

import de.lorvatra.dataobj.WhereConditionForPrepStmts;

import java.awt.Font;

import lib.common.R;
import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoLeser;

/**
 * Prints the readers, grouped by loan group or by school year, each with photo, name, address
 * and the barcode of the card number; every group starts on a new page (and, with gender
 * separation, every gender within it).
 */
public class LeserListeMitBarcode extends ListeMitBarcode {

	private int auslGruNi = -1;
	private String fixtext = "";
	private String groupVariant = "K";
	private String sortVariant;
	private boolean separateGender;
	private Font headerFont;
	private DoLeser doLeser;

	/**
	 * @param auslGruNi only the readers of this loan group; 0 or less for all
	 */
	public void setAuslGruNi(int auslGruNi) {
		this.auslGruNi = auslGruNi;
	}

	public void setFixtext(String fixtext) {
		this.fixtext = fixtext;
	}

	/**
	 * @param groupVariant "K" by loan group, "J" by school year
	 */
	public void setGroupVariant(String groupVariant) {
		this.groupVariant = groupVariant;
	}

	/**
	 * @param sortVariant "N" by last name, else by first name
	 */
	public void setSortVariant(String sortVariant) {
		this.sortVariant = sortVariant;
	}

	public void setGenderSeparation(boolean separateGender) {
		this.separateGender = separateGender;
	}

	@Override
	protected void cachePages() {
		headerFont = new Font(currentFont.getFamily(), currentFont.getStyle(), currentFont.getSize() + 2);
		doLeser = new DoLeser();
		if ("J".equals(groupVariant)) {
			DoLeser doJahrgang = new DoLeser();
			WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doJahrgang);
			if (auslGruNi > 0) {
				wc.append(A.AUSLGRUNI, auslGruNi);
			}
			doJahrgang.select("distinct " + A.JAHRGANG.getFieldName(), wc, A.JAHRGANG.getFieldName());
			while (doJahrgang.nextRow()) {
				String jahrgang = doJahrgang.getText(A.JAHRGANG);
				WhereConditionForPrepStmts readers = new WhereConditionForPrepStmts(doLeser);
				readers.append(A.JAHRGANG, jahrgang);
				if (auslGruNi > 0) {
					readers.append(A.AUSLGRUNI, auslGruNi);
				}
				printGroup(jahrgang.trim().length() > 0 ? jahrgang : R.getString("Ohne_Angabe"), readers);
			}
			doJahrgang.closeQuery();
		} else if (auslGruNi > 0) {
			DoAuslGru doAuslGru = new DoAuslGru();
			doAuslGru.load(auslGruNi);
			printGroup(doAuslGru.getText("AuslGruBz"), new WhereConditionForPrepStmts(A.AUSLGRUNI, auslGruNi));
		} else {
			DoAuslGru doAuslGru = new DoAuslGru();
			doAuslGru.select("*", (String) null, A.SORTPOS.getFieldName() + ", AuslGruBz");
			while (doAuslGru.nextRow()) {
				printGroup(doAuslGru.getText("AuslGruBz"), new WhereConditionForPrepStmts(A.AUSLGRUNI, doAuslGru.getInt("AuslGruNi")));
			}
			doAuslGru.closeQuery();
			printGroup(R.getString("Ohne_Angabe"), new WhereConditionForPrepStmts(A.AUSLGRUNI, 0));
		}
	}

	private void printGroup(String groupBz, WhereConditionForPrepStmts where) {
		String names = "N".equals(sortVariant) ? "Nachname, Vorname" : "Vorname, Nachname";
		doLeser.select(where, separateGender ? "Geschlecht, " + names : names);
		boolean inverse = false;
		String lastSex = null;
		while (doLeser.nextRow()) {
			String sex = doLeser.getText("Geschlecht");
			int blockFeed = 84;
			// a new page for each group, for each gender if separated, and when a block won't fit
			if (lastSex == null || curY > getBottomPrintEnding() - (blockFeed - 10) || (separateGender && !sex.equals(lastSex))) {
				newPage();
				curY = curY + firstGraphics.getFontMetrics(headerFont).getHeight();
				print(groupBz, headerFont, getLeftPrintStart(), (int) curY);
				if (separateGender) {
					String sexBz = R.getString("undefiniert");
					if ("M".equalsIgnoreCase(sex)) {
						sexBz = R.getString("maennlich");
					} else if ("W".equalsIgnoreCase(sex)) {
						sexBz = R.getString("weiblich");
					}
					print(sexBz, headerFont, getLeftPrintStart() + getPx(60.0), (int) curY);
					print(fixtext, headerFont, getLeftPrintStart() + getPx(110.0), (int) curY);
				} else {
					print(fixtext, headerFont, getLeftPrintStart() + getPx(60.0), (int) curY);
				}
				curY = curY + firstGraphics.getFontMetrics(headerFont).getHeight();
				inverse = false;
			}
			printLine((int) curY - 5);
			String ausweisId = doLeser.getText(A.AUSWEIS_ID);
			int xPhoto = getLeftPrintStart();
			// the longer the id, the further left its barcode starts
			int xBarcode = getRightPrintEnding() - 130;
			if (ausweisId.length() > 12) {
				xBarcode = xBarcode - 41;
			} else if (ausweisId.length() > 10) {
				xBarcode = xBarcode - 28;
			} else if (ausweisId.length() > 8) {
				xBarcode = xBarcode - 20;
			}
			// every second block has the photo on the right and the barcode on the left
			if (inverse) {
				xPhoto = getRightPrintEnding() - 100;
				xBarcode = getLeftPrintStart();
			}
			int xNames = getLeftPrintStart() + getPx(60.0);
			int deltaY = 15;
			String imagePath = doLeser.getText("Passbild");
			if (imagePath.length() > 0) {
				printIamge(imagePath, xPhoto, (int) curY + deltaY - firstGraphics.getFontMetrics(currentFont).getAscent());
			}
			if ("N".equals(sortVariant)) {
				print(doLeser.getText("Nachname"), xNames, (int) curY + deltaY);
				print(doLeser.getText("Vorname"), xNames, (int) curY + deltaY * 2);
			} else {
				print(doLeser.getText("Vorname"), xNames, (int) curY + deltaY);
				print(doLeser.getText("Nachname"), xNames, (int) curY + deltaY * 2);
			}
			print(doLeser.getText("Strasse"), xNames, (int) curY + deltaY * 3);
			print(doLeser.getText(A.PLZ) + " " + doLeser.getText("Ort"), xNames, (int) curY + deltaY * 4);
			if (ausweisId.length() > 0) {
				printBarcode(ausweisId, xBarcode, (int) curY + deltaY);
			}
			curY = curY + blockFeed;
			inverse = !inverse;
			lastSex = sex;
		}
		doLeser.closeQuery();
	}

}
