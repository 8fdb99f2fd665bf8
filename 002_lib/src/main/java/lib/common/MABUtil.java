package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.util.StringFunctions;

/**
 * Fills catalogue data from MAB2 fields: the tag table of ExportMabThread read backwards, plus
 * the other MAB2 fields the catalogue has a place for. SelfImportingCatalogData handles 540, 655,
 * 700 and 710 itself (ISBN matching, links, the chosen classification); the simple forms here
 * serve the other callers.
 */
public class MABUtil {

	public static void assignAttributeMAB2(String mabId, String indicator, String value, CatalogData data, String source) {
		int tag;
		try {
			tag = Integer.parseInt(mabId);
		} catch (NumberFormatException e) {
			Logger.getInstance().debug(MABUtil.class, "no MAB2 field: " + mabId);
			return;
		}
		String raw = value;
		value = value.trim();
		if (tag == 1) {
			data.id = value;
		} else if (tag == 89) {
			data.bandangabe = value;
		} else if (tag == 91) {
			data.heft = value;
		} else if (tag >= 100 && tag < 200 && (tag % 4 == 0 || tag % 4 == 3)) {
			assignPerson(tag, indicator, value, data);
		} else if (tag >= 200 && tag < 300 && tag % 4 == 0) {
			if (data.koerpers.length() == 0) {
				data.koerpers = value;
			}
		} else if (tag == 304) {
			data.einhSaTit = value;
		} else if (tag == 331) {
			data.titel = value;
		} else if (tag == 335) {
			data.untTitel = value;
		} else if (tag == 370) {
			if (data.abwTitel1.length() == 0) {
				data.abwTitel1 = value;
			} else if (data.abwTitel2.length() == 0) {
				data.abwTitel2 = value;
			}
		} else if (tag == 403) {
			data.auflage = value;
		} else if (tag == 405) {
			data.erschVerl = value;
		} else if (tag == 410) {
			if (data.verlagsort.length() == 0) {
				data.verlagsort = value;
			}
		} else if (tag == 412) {
			if (data.verlag.length() == 0) {
				data.verlag = value;
			}
		} else if (tag == 425) {
			assignYear(value, data);
		} else if (tag == 433) {
			if ("p".equals(indicator)) {
				data.medArtKb = value;
			} else {
				data.umfang = value;
			}
		} else if (tag == 434) {
			data.illust = value;
		} else if (tag == 437) {
			data.beilagen = value;
		} else if (tag == 451) {
			if (data.reihe.length() == 0) {
				data.reihe = value;
			}
		} else if (tag == 501) {
			data.fussnote = data.fussnote.length() == 0 ? value : data.fussnote + " ; " + value;
		} else if (tag == 523) {
			data.erschWeise = value;
		} else if (tag == 540) {
			if (data.ISBN.length() == 0) {
				String isbn = value.startsWith("ISBN ") ? value.substring(5).trim() : value;
				data.ISBN = isbn.indexOf(' ') > 0 ? isbn.substring(0, isbn.indexOf(' ')) : isbn;
			}
		} else if (tag == 542) {
			data.ISSN = value.startsWith("ISSN ") ? value.substring(5).trim() : value;
		} else if (tag == 551) {
			data.bestNr = value;
		} else if (tag == 700) {
			if (data.systemId.length() == 0) {
				data.systemId = value;
			}
		} else if (tag == 701) {
			data.signFort = value;
		} else if (tag == 710 || (tag >= 902 && tag < 1000 && (tag - 902) % 5 == 0)) {
			addCatchword(raw, data);
		} else if (tag == 750) {
			data.annotation = value;
		} else {
			Logger.getInstance().debug(MABUtil.class, "unused MAB2 field " + mabId + indicator + " = " + value + " (" + source + ")");
		}
	}

	/**
	 * 100 (indicator blank or a) is the author; the other persons, 104, 108, ..., become added
	 * entries, and a person marked "[Hrsg.]" (also in the fields 103, 107, ...) the editor.
	 */
	private static void assignPerson(int tag, String indicator, String value, CatalogData data) {
		int hrsg = value.indexOf("[Hrsg.]");
		if (hrsg >= 0) {
			data.herausgeb = StringFunctions.replaceAll(value.substring(0, hrsg), "¬", "").trim();
		} else if (tag == 100 && (" ".equals(indicator) || "a".equals(indicator) || "".equals(indicator))) {
			data.autor = value;
			data.verfasserWerk = true;
		} else if (tag % 4 == 0) {
			data.nebenEintr = data.nebenEintr.length() == 0 ? value : data.nebenEintr + " ; " + value;
		}
	}

	/**
	 * The year is the first run of digits; text before it goes to the remark, e.g. "ca. 1998".
	 */
	private static void assignYear(String value, CatalogData data) {
		String digits = StringFunctions.extractDigitPart(value);
		if (digits.length() == 0) {
			data.erschBem = value;
			return;
		}
		int pos = value.indexOf(digits);
		if (pos > 0) {
			data.erschBem = value.substring(0, pos).trim();
		}
		try {
			data.erschJahr = Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			data.erschBem = value;
		}
	}

	/**
	 * A subject chain element may start with its two-character code and '|' or '¤', e.g.
	 * "  |Italien".
	 */
	private static void addCatchword(String value, CatalogData data) {
		if (value.length() > 3 && (value.charAt(2) == '|' || value.charAt(2) == '¤')) {
			value = value.substring(3);
		}
		value = value.trim();
		if (value.length() > 0 && data.schlagwort.indexOf(value) == -1) {
			data.addCatchword(value);
		}
	}
}
