/*
 * Builds a backup whose values are rewritten column by column through a BackupDBStd.Manipulator,
 * with a title and info line warning that it is unsuitable for real restores. For tables Leser and
 * LeserAbg, surnames become numbered placeholders, first names become a fixed word, and the listed
 * personal columns become empty. For Benutzer, IDs are numbered and the description and password
 * are emptied. Every other table has only its three annotation columns emptied. Any other value
 * passes through unchanged. Default folder and timestamped name are set up as in the plain backup,
 * with a different prefix.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.BackupDBStd;
import de.lorvatra.util.Callback;
import de.lorvatra.wuic.BackupOnlyDialog;

import java.awt.Frame;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.TableCreator;

public final class FrSbBackupAnonymized extends BackupOnlyDialog {
	/**
	 * Counters start at 0 and are never reset, so numbering runs across the whole life of this
	 * dialog instance.
	 */
	private int userCounter;
	private int userCounter2;

	public FrSbBackupAnonymized(Frame ownerFrame) {
		this(ownerFrame, null);
	}

	public FrSbBackupAnonymized(Frame ownerFrame, Callback callbackWhenDone) {
		super(ownerFrame, callbackWhenDone);
		setTitle("Anonymisiertes Backup - Achtung nicht geeignet für echte Rücksicherungen!");
		setManipulator(new BackupDBStd.Manipulator() {
			public String manipulate(DataObject dataObject, String columnName, String value) {
				if ("Leser".equals(dataObject.getTableName())
					|| "LeserAbg".equals(dataObject.getTableName())) {
					if ("Nachname".equals(columnName)) {
						// Pre-increment makes the first surname "Nachname1". Leser and LeserAbg
						// share this counter, so numbering continues across both tables in
						// whatever order values arrive.
						return "Nachname" + (++userCounter);
					}
					if ("Vorname".equals(columnName)) {
						// Every reader gets the same first name, so only the numbered surname
						// tells records apart.
						return "Vorname";
					}
					if ("Geboren".equals(columnName)) {
						return "";
					}
					if ("Strasse".equals(columnName)) {
						return "";
					}
					if ("PLZ".equals(columnName)) {
						return "";
					}
					if ("Ort".equals(columnName)) {
						return "";
					}
					if ("FonPrivat".equals(columnName)) {
						return "";
					}
					if ("FonGesch".equals(columnName)) {
						return "";
					}
					if ("HandyNr".equals(columnName)) {
						return "";
					}
					if ("FaxPrivat".equals(columnName)) {
						return "";
					}
					if ("FaxGesch".equals(columnName)) {
						return "";
					}
					if ("emailPriv".equals(columnName)) {
						return "";
					}
					if ("emailGesch".equals(columnName)) {
						return "";
					}
					if ("ErBeEmail".equals(columnName)) {
						return "";
					}
					if ("LastIBAN".equals(columnName)) {
						return "";
					}
					if ("LastBIC".equals(columnName)) {
						return "";
					}
					if ("KontoInhab".equals(columnName)) {
						return "";
					}
					if ("ErBeNanam".equals(columnName)) {
						return "";
					}
					if ("ErBeVornam".equals(columnName)) {
						return "";
					}
					if ("ErfassAnw".equals(columnName)) {
						return "";
					}
					if ("LoeschAnw".equals(columnName)) {
						return "";
					}
					// A column with an empty name is also emptied.
					if ("".equals(columnName)) {
						return "";
					}
				} else if ("Benutzer".equals(dataObject.getTableName())) {
					if ("BenutzerId".equals(columnName)) {
						// Numbered separately from readers, e.g. the first ID seen becomes
						// "Benutzer1" even if many surnames were already numbered.
						return "Benutzer" + (++userCounter2);
					}
					if ("BenBezeich".equals(columnName)) {
						return "";
					}
					if ("BnPasswort".equals(columnName)) {
						return "";
					}
				} else {
					if ("AuslAnw".equals(columnName)) {
						return "";
					}
					if ("ErfassAnw".equals(columnName)) {
						return "";
					}
					if ("LoeschAnw".equals(columnName)) {
						return "";
					}
				}
				// Any column not matched above keeps its original value.
				return value;
			}
		});
		String dir = Parameter.getInstance().getValue(Parameter.BACKUP_DIRECTORY);
		if (dir.length() == 0) {
			dir = Global.getEigeneDateien();
		}
		dirSpec.setFilePaths(dir);
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
		// The distinct prefix keeps these files apart from regular backups that share the same
		// folder.
		fileSpec.setText(new StringBuilder().append("perpustakaan_anonymized_backup_")
				.append(dateFormat.format(new Date())).toString());
		creationEnding();
	}

	protected String[] getInfoWhatsGoingToHappen() {
		return new String[] { "Achtung nicht geeignet für echte Rücksicherungen!", };
	}

	protected DataObject[] getAllDataObjects(DataObjectConstructionDetails docd) {
		return TableCreator.getAllDataObjects(docd);
	}

}
