/*
 * Collects the file paths for a student import from SchILD-NRW export files, which can also bring
 * in courses, ID numbers and guardians, and then runs that import. The option controls drive
 * checkDep, which enables only the file fields the chosen options need, and the folder button
 * pre-fills paths that are not yet set with fixed export file names. isInputAccepted checks every
 * needed file in a fixed order and stops at the first problem. act then runs the import steps in
 * order on a GenericInterruptibleThread, using the same SchildNRWImport instance that checked the
 * files.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.CSVImport;
import de.lorvatra.middle.CoreRunnable;
import de.lorvatra.wuic.FileSpecification2;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.SchildNRWImport;

public final class FrSbSchildImport extends LeserImportDialog {

	/**
	 * One instance serves both the file checks in isInputAccepted and the import in act, so the
	 * settings made in act and the check state live on the same object.
	 */
	private SchildNRWImport schildNRWImport;
	private JRadioButton rbSchueler = new JRadioButton("Nur Sch\u00fclerdaten", true);
	private JRadioButton rbKurse = new JRadioButton("Sch\u00fcler und Kurse", false);
	private ButtonGroup bgImport = new ButtonGroup();
	/**
	 * Each checkbox enables exactly one file field through checkDep and adds one step to both
	 * validation and import.
	 */
	private MustCheckBox ausweis = new MustCheckBox("Ausweis-Nummer"),
			erzieher = new MustCheckBox("Erzieher");
	/**
	 * Created on the first folder-button press and reused afterwards, so later openings start in
	 * the last folder the user chose.
	 */
	private JFileChooser dirChooser;
	private FileSpecification2 kursDatenFile, kursZuordnungsFile, ausweisFile, erzieherFile;
	/**
	 * Holds only the file checked most recently in isInputAccepted and is overwritten by each
	 * check.
	 */
	private java.io.File importFile;

	public FrSbSchildImport(Frame ownerFrame) {
		super(ownerFrame);
		setTitle("Import von SchILD-NRW");

		// The group makes the two options mutually exclusive, so exactly one of "students only"
		// and "students and courses" is selected.
		bgImport.add(rbSchueler);
		bgImport.add(rbKurse);

		newPanel();

		currentAttributeList.appendTopic("Importiert Sch\u00fc"
				+ "ler-Daten aus SchILD-NRW, falls gew\u00fc"
				+ "nscht einschlie\u00df" + "lich Kursen.");
		currentAttributeList.appendInfoLine("Voraussetzung ist der vorherige Export "
				+ "\u00fcber SchILD-NRW-Men\u00fc \"Dateiaustausch\", "
				+ "\"Schnittstelle SchILD-NRW\", \"Export\".");
		currentAttributeList.appendInfoLine("Bestehende Eintr\u00e4"
				+ "ge werden durch Vergleich von Name, Vorname und Geburtsdatum identifiziert.");
		currentAttributeList.appendInfoLine("Achtung: bei Kurs-Import werden alle bestehenden "
				+ "Kurs-Zuordnungen entfernt.");
		currentAttributeList.appendInfoLine(" ");
		currentAttributeList.append("Importieren", rbSchueler);
		currentAttributeList.append(rbKurse);
		currentAttributeList.append(ausweis);
		currentAttributeList.append(erzieher);
		MustButton dirButton = new MustButton("Import-Ordner w\u00e4hlen");
		currentAttributeList.append("Vorauswahl", dirButton);
		// Assigns the inherited student-file field; the other four specs belong to this class and
		// are switched on and off by checkDep.
		schuelerDatenFile = addFileSpec("Sch\u00fcler-Datei", Parameter.SCHUELER_IMPORT_FILE);
		kursDatenFile = addFileSpec("Kurse-Datei", Parameter.KURSE_IMPORT_FILE);
		kursZuordnungsFile = addFileSpec("Kurs-Zuordnungs-Datei", Parameter.KURSZUORDNUNG_IMPORT_FILE);
		ausweisFile = addFileSpec("Ausweis-Datei", Parameter.AUSWEIS_IMPORT_FILE);
		erzieherFile = addFileSpec("Erzieher-Datei", Parameter.ERZIEHER_IMPORT_FILE);
		currentAttributeList.appendInfoLine(" ");
		addAusweisPrefixField();
		addCommenUIElements("schild");

		schildNRWImport = new SchildNRWImport(GlobalInWui.getInstance());

		// Aligns the enabled states with the initial selections before any event fires; because
		// "Nur Schülerdaten" starts selected, both course fields start disabled.
		checkDep();
		// One listener on rbKurse is enough, because in a two-button group a change of selection
		// always changes rbKurse's state too and so fires its ItemEvent.
		rbKurse.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				checkDep();
			}
		});
		ausweis.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				checkDep();
			}
		});
		erzieher.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				checkDep();
			}
		});
		dirButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				if (dirChooser == null) {dirChooser = new JFileChooser();}
				// Set on every press so the reused chooser stays in folder-only mode.
				dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				dirChooser.setDialogTitle("Import-Ordner w\u00e4hlen");
				if (dirChooser.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
					// An approved dialog can still return no selected file, so the path is used
					// only when one is present.
					if (dirChooser.getSelectedFile() != null) {
						setFilePath(dirChooser.getSelectedFile().getPath());
					}
				}
			}
		});
		creationEnding();
	}
	@Override
	protected String[] getFileExtensions() {return new String[] {".dat", ".txt", ".csv"};}
	@Override
	protected void setFilePath(String dir) {
		Global.getEigeneDateien();
		if (!schuelerDatenFile.isExisting()) {
			schuelerDatenFile.setFilePath(dir + java.io.File.separatorChar
							+ "SchuelerBasisdaten.dat");
		}
		if (!kursDatenFile.isExisting()) {
			kursDatenFile.setFilePath(dir + java.io.File.separatorChar
							+ "Kurse.dat");
		}
		if (!kursZuordnungsFile.isExisting()) {
			kursZuordnungsFile.setFilePath(dir + java.io.File.separatorChar
							+ "SchuelerLeistungsdaten.dat");
		}
		if (!ausweisFile.isExisting()) {
			ausweisFile.setFilePath(dir + java.io.File.separatorChar
							+ "SchuelerInterneNummer.dat");
		}
		if (!erzieherFile.isExisting()) {
			erzieherFile.setFilePath(dir + java.io.File.separatorChar
							+ "SchuelerErzieher.dat");
		}
	}
	/**
	 * The enabled states mirror the same conditions that guard the matching checks in
	 * isInputAccepted and the steps in act, so a disabled file is neither validated nor imported.
	 */
	private void checkDep() {
		kursDatenFile.setEnabled(rbKurse.isSelected());
		kursZuordnungsFile.setEnabled(rbKurse.isSelected());
		ausweisFile.setEnabled(ausweis.isSelected());
		erzieherFile.setEnabled(erzieher.isSelected());
	}
		@Override
		protected boolean isInputAccepted() {
			String checkMessage;
			if (schuelerDatenFile.getFileName().length() == 0) {
				schuelerDatenFile.requestFocusInWindow();
				setMessageToKeep(getAppResStr("Datei_muss_angegeben_werden"));
				return false;
			}
			importFile = new java.io.File(schuelerDatenFile.getFileName());
			if (!importFile.exists()) {
				schuelerDatenFile.selectAll();
				schuelerDatenFile.requestFocusInWindow();
				setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
				return false;
			}
			// A null result means the content is acceptable; any other text is shown after the
			// importer's summary of what is missing.
			checkMessage = schildNRWImport.checkSchuelerFile(schuelerDatenFile.getFileName(),
					schuelerDatenFile.getCharset());
			if (checkMessage != null) {
				schuelerDatenFile.requestFocusInWindow();
				setMessageToKeep(schildNRWImport.getMessageWhatsMissing()
						+ " \n\n" + checkMessage);
				return false;
			}
			// The course data file and the course assignment file each pass the same three checks:
			// a name is given, the file exists, and the content check succeeds.
			if (rbKurse.isSelected()) {
				if (kursDatenFile.getFileName().length() == 0) {
					kursDatenFile.requestFocusInWindow();
					setMessageToKeep(getAppResStr("Datei_muss_angegeben_werden"));
					return false;
				}
				importFile = new java.io.File(kursDatenFile.getFileName());
				if (!importFile.exists()) {
					kursDatenFile.selectAll();
					kursDatenFile.requestFocusInWindow();
					setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
					return false;
				}
				checkMessage = schildNRWImport.checkKurseFile(kursDatenFile.getFileName(),
						kursDatenFile.getCharset());
				if (checkMessage != null) {
					kursDatenFile.requestFocusInWindow();
					setMessageToKeep(schildNRWImport.getMessageWhatsMissing()
							+ " \n\n" + checkMessage);
					return false;
				}
				if (kursZuordnungsFile.getFileName().length() == 0) {
					kursZuordnungsFile.selectAll();
					kursZuordnungsFile.requestFocusInWindow();
					setMessageToKeep(getAppResStr("Datei_muss_angegeben_werden"));
					return false;
				}
				importFile = new java.io.File(kursZuordnungsFile.getFileName());
				if (!importFile.exists()) {
					kursZuordnungsFile.selectAll();
					kursZuordnungsFile.requestFocusInWindow();
					setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
					return false;
				}
				checkMessage = schildNRWImport.checkKursZuordnungFile(kursZuordnungsFile.getFileName(),
						kursZuordnungsFile.getCharset());
				if (checkMessage != null) {
					kursZuordnungsFile.requestFocusInWindow();
					setMessageToKeep(schildNRWImport.getMessageWhatsMissing()
							+ " \n\n" + checkMessage);
					return false;
				}
			}
			// The ID and guardian files are checked for existence and content, but there is no
			// separate message for an empty name.
			if (ausweis.isSelected()) {
				importFile = new java.io.File(ausweisFile.getFileName());
				if (!importFile.exists()) {
					ausweisFile.requestFocusInWindow();
					setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
					return false;
				}
				checkMessage = schildNRWImport.checkAusweisFile(ausweisFile.getFileName(),
						ausweisFile.getCharset());
				if (checkMessage != null) {
					ausweisFile.requestFocusInWindow();
					setMessageToKeep(schildNRWImport.getMessageWhatsMissing()
							+ " \n\n" + checkMessage);
					return false;
				}
			}
			if (erzieher.isSelected()) {
				importFile = new java.io.File(erzieherFile.getFileName());
				if (!importFile.exists()) {
					erzieherFile.selectAll();
					erzieherFile.requestFocusInWindow();
					setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
					return false;
				}
				checkMessage = schildNRWImport.checkErzieherFile(erzieherFile.getFileName(),
						erzieherFile.getCharset());
				if (checkMessage != null) {
					erzieherFile.requestFocusInWindow();
					setMessageToKeep(schildNRWImport.getMessageWhatsMissing()
							+ " \n\n" + checkMessage);
					return false;
				}
			}
			// Even after all files pass, a false result from closeFrames vetoes acceptance.
			if (!closeFrames()) {return false;}
			return true;
		}
		@Override
		protected void act() {
			addCommonImportParameters(schildNRWImport);
			thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), "Sch\u00fcler-Import");
			schildNRWImport.setAliveConfirmer(thread);
			schildNRWImport.setStatusInfoPresenter(thread.getThreadControllerFrame());
			CoreRunnable runnable = new CoreRunnable() {
				@Override
				public void runCore(DataObjectConstructionDetails docd) throws Exception {
					// The construction details have to be on the importer before any import call
					// that follows.
					schildNRWImport.setDataObjectConstructionDetails(docd);
					try {
						// The prefix is passed only when the prefix field exists.
						if (auswPrefix != null) {
							schildNRWImport.setAusweisPrefix(auswPrefix.getText());
						}
						// The ID file name is handed to the importer before the student import,
						// and the ID numbers themselves are imported only after the courses.
						if (thread.isAlive() && ausweis.isSelected()) {
							schildNRWImport.remindAusweisnummer(ausweisFile.getFileName());
						}
						// The student import always runs; every later step first checks
						// thread.isAlive, so an interruption skips all steps that remain.
						schildNRWImport.importSchueler(schuelerDatenFile.getFileName());
						if (thread.isAlive() && rbKurse.isSelected()) {
							schildNRWImport.importKurse(kursDatenFile.getFileName(),
									kursZuordnungsFile.getFileName());
						}
						if (thread.isAlive() && ausweis.isSelected()) {
							schildNRWImport.importAusweisnummer(ausweisFile.getFileName());
						}
						if (thread.isAlive() && erzieher.isSelected()) {
							schildNRWImport.importErzieher(erzieherFile.getFileName());
							// A successful guardian import also switches on the
							// ADMINISTER_GUARDIAN parameter.
							Parameter.getInstance().set(Parameter.ADMINISTER_GUARDIAN, true);
						}
						if (thread.isAlive()) {afterImport(schildNRWImport);}
					} catch (CSVImport.NoDataFoundException e) {
						StandardDialog.presentText(ownerFrame,
								new String[] { "Import konnte nicht durchgef\u00fchrt werden.",
								"Ursache:", e.getMessage() }, "Warnhinweis");
					}
				}
			};
			thread.start(runnable);
			super.act();
		}
		/**
		 * Returns the student file path as it currently stands in the field.
		 */
		public String getSchuelerDatenFile() {return schuelerDatenFile.getFileName();}
}
