package lib.common;

import de.lorvatra.middle.StandardDecimalFormat;
import de.lorvatra.util.AbstractWordProcessing;
import de.lorvatra.util.DateString;
import de.lorvatra.util.MustCalendar;

import java.util.Date;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoBeschaed;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoLeserGru;
import lib.data.DoMedien;
import lib.data.DoPosten;
import lib.data.LetterData;

/**
 * Fills a letter template for one reader: the bookmarks AddressLine1.., Salutation, Name, Vorname,
 * Nachname, Ausweis, Ausleihgruppe and Datum, the letter's own fields, and one table row per
 * medium (MA, Titel, Signatur, Barcode, Faellig, Tage, Preis, Beschaedigung). The media are read
 * from the database where the letter data names them, so a medium number is enough.
 */
public abstract class WordWriter {

	private DoLeser doLeser = new DoLeser();
	private DoAuslGru doAuslGru = new DoAuslGru();
	private DoLeserGru doLeserGru = new DoLeserGru();
	private DoMedien doMedien = new DoMedien();
	private DoKata doKata = new DoKata();
	private DoAusl doAusl = new DoAusl();
	private DoPosten doPosten = new DoPosten();
	private DoBeschaed doBeschaed = new DoBeschaed();

	/**
	 * Records that the letter was sent.
	 */
	public abstract void book(LetterData data);

	public void prepareDocument(LetterData data, AbstractWordProcessing wp, String templatePath) {
		prepareDocument(data, wp, 0, templatePath);
	}

	/**
	 * @param level the reminder level, counted from 0
	 */
	public void prepareDocument(LetterData data, AbstractWordProcessing wp, int level, String templatePath) {
		wp.createNewDocumentFromTemplate(templatePath);
		doLeser.load(data.leserNi);
		String[] lines = doLeser.getAdresslines(data.writeToGuardianIfAvailable);
		for (int i = 0; i < lines.length; i++) {
			wp.typeTextAtBookmark("AddressLine" + (i + 1), lines[i]);
		}
		wp.typeTextAtBookmark("Salutation", doLeser.getSalutation(data.writeToGuardianIfAvailable));
		wp.typeTextAtBookmark("Name", doLeser.getTitledFullName());
		wp.typeTextAtBookmark("Vorname", doLeser.getText("Vorname"));
		wp.typeTextAtBookmark("Nachname", doLeser.getText("Nachname"));
		wp.typeTextAtBookmark("Ausweis", doLeser.getText(A.AUSWEIS_ID));
		wp.typeTextAtBookmark("Ausleihgruppe", doAuslGru.getAuslGruBz(doLeser));
		wp.typeTextAtBookmark("Datum", new DateString().getEditableDateStringShort());
		typeLetterFields(data, wp, level);
		wp.beginWorkingWithTable();
		for (int i = 0; i < data.mediaVector.size(); i++) {
			if (i > 0) {
				wp.newRow();
			}
			typeMedia(data.leserNi, data.mediaVector.get(i), wp);
		}
		wp.endWorkingWithTable();
	}

	/**
	 * The reminder's fields: Mahnstufe (from 1) and the texts Text1 and Text2, those of the reader
	 * group where it has its own, else those of the parameters.
	 */
	protected void typeLetterFields(LetterData data, AbstractWordProcessing wp, int level) {
		wp.typeTextAtBookmark("Mahnstufe", Integer.toString(level + 1));
		String beginText = Parameter.getInstance().getDueText1();
		String closingText = Parameter.getInstance().getDueText2();
		if (doLeser.getInt("LeserGruNi") > 0 && doLeserGru.load(doLeser.getInt("LeserGruNi"))) {
			if (doLeserGru.getText("MahnTxBeg").length() > 0) {
				beginText = doLeserGru.getText("MahnTxBeg");
			}
			if (doLeserGru.getText("MahnTxEnd").length() > 0) {
				closingText = doLeserGru.getText("MahnTxEnd");
			}
		}
		wp.typeTextAtBookmark("Text1", beginText);
		wp.typeTextAtBookmark("Text2", closingText);
	}

	protected String format(double amount) {
		return StandardDecimalFormat.getInstance().format(amount);
	}

	private void typeMedia(int leserNi, LetterData.Media media, AbstractWordProcessing wp) {
		String itemType = media.itemType;
		String title = media.rakzei;
		String signature = media.signature;
		String label = media.label;
		String damage = "";
		Date dueDate = media.dueDate;
		int katalogNi = media.katalogNi;
		if (media.medienNi > 0 && doMedien.load(media.medienNi)) {
			katalogNi = doMedien.getInt(A.KATALOG_NI);
			label = doMedien.getText("MedienEtik");
			if (dueDate == null && doAusl.load(media.medienNi) && doAusl.getInt(A.LESER_NI) == leserNi) {
				dueDate = doAusl.getDate("Rueckgabe");
			}
		}
		if (katalogNi > 0 && doKata.load(katalogNi)) {
			itemType = doKata.getText("MedArtKb");
			title = doKata.getRAKline1();
			signature = doKata.getSignature();
		} else if (media.postenKb != null && doPosten.load(media.postenKb)) {
			title = doPosten.getText("PostenBez");
		}
		if (media.beschaedNi > 0 && doBeschaed.load(media.beschaedNi)) {
			damage = doBeschaed.getText("BeschaedBz");
		}
		wp.typeTextAtBookmark("MA", itemType);
		wp.typeTextAtBookmark("Titel", title);
		wp.typeTextAtBookmark("Signatur", signature);
		wp.typeTextAtBookmark("Barcode", label);
		wp.typeTextAtBookmark("Faellig", dueDate == null ? "" : new DateString(dueDate).getEditableDateStringShort());
		wp.typeTextAtBookmark("Tage", dueDate == null ? ""
				: Integer.toString(MustCalendar.getDiffDays(dueDate, new Date(System.currentTimeMillis()))));
		wp.typeTextAtBookmark("Preis", format(media.price));
		wp.typeTextAtBookmark("Beschaedigung", damage);
	}
}
