/*
 * Writes the ISBNs of catalogue records to ISBN.txt in the user data directory, one entry per
 * record, so that catalogue data can be requested for them. Two radio buttons choose between every
 * non-empty ISBN and only those whose title is empty or contains the localized "no provider
 * delivered data" text. act builds the matching where clause, streams the query results into a
 * Protocol file, and shows either the file name or the I/O error message.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.io.Protocol;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import lib.common.Global;
import lib.data.DoKata;

public final class FrSbOrderCatData extends ParameterDialog {

	/**
	 * The group keeps the two buttons mutually exclusive; rbAllISBN starts selected, so one filter
	 * is always chosen.
	 */
	private ButtonGroup bgISBN = new ButtonGroup();
	private JRadioButton rbAllISBN = new JRadioButton(getAppResStr("alle_ISBN"), true);
	private JRadioButton rbAllISBNWoTitle = new JRadioButton(getAppResStr("ISBN_ohne_Titel"), false);

	public FrSbOrderCatData(Frame frame) {
		super(frame);
		setTitle(getAppResStr("Katalogdaten_anfordern"));
		bgISBN.add(rbAllISBN);
		bgISBN.add(rbAllISBNWoTitle);
		newPanel();
		currentAttributeList.appendTopic(getAppResStr("Erzeugt_eine_Datei_mit_ISBN-Nummern_zur_Anforderung"));
		currentAttributeList.appendTopic(getAppResStr("von_Katalogdaten_z.B._im_MAB2-Format"));
		currentAttributeList.append(getAppResStr("Filter"), rbAllISBN);
		currentAttributeList.append(rbAllISBNWoTitle);
		creationEnding();
		
	}
	
	/**
	 * Needs no check, because the radio group always has exactly one selection.
	 */
	protected boolean isInputAccepted() {
		return true;
	}

	protected void act() {
		setCursor(waitCursor);
		String whereClause = "ISBN <> ''";
		if (rbAllISBNWoTitle.isSelected()) {
			// The localized text is placed inside a LIKE pattern, so any % or _ it contains acts
			// as a wildcard.
			whereClause = "ISBN <> '' and (Titel = '' or Titel like '%" + getAppResStr("Keiner_der_Anbieter_lieferte_Daten_zu_dieser_ISBN") + "%')";
		}
		Protocol protocol = null;
		DoKata kata = null;
		try {
			String fileName = Global.getPerpustakaanUserDataDir() + File.separatorChar + "ISBN.txt";
			protocol = new Protocol(fileName);
			kata = new DoKata(GlobalInWui.getInstance());
			kata.select("ISBN", whereClause);
			while (kata.nextRow()) {
				protocol.addEntry(kata.getText("ISBN"));
			}
			protocol.close();
			// Clearing the reference after closing stops the finally block from closing the file
			// again. If an exception occurs earlier, finally closes the partly written file
			// instead.
			protocol = null;
			StandardDialog.presentText(ownerFrame, new String[]{"Datei erstellt, siehe", fileName}, getAppResStr("Katalogdaten_anfordern"));
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
			StandardDialog.presentText(ownerFrame, new String[]{e.getMessage()}, "Error");
		} finally {
			if (kata != null) {
				kata.closeQuery();
			}
			if (protocol != null) {
				protocol.close();
			}
		}
		setCursor(defaultCursor);
	}

}
