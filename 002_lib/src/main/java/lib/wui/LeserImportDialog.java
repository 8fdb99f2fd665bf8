/*
 * Abstract base for reader import dialogs whose settings are kept in the Parameter store.
 * Subclasses build their form from the helpers here (file chooser, image directory, card prefix,
 * group and option controls) and supply the file path on load. They then pass the shared options
 * to a LeserImport and call afterImport once the import has run. After an import, unmatched
 * readers are offered for deletion or reset in follow-up frames. closeFrames shuts the
 * reader-related windows and stops at the first one that refuses.
 */
package lib.wui;

import de.lorvatra.middle.ParameterStore;
import de.lorvatra.util.GenericFileFilter;
import de.lorvatra.wuic.DirectorySpecification2;
import de.lorvatra.wuic.FileSpecification2;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustFrame;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialogWithStorage;

import java.awt.EventQueue;
import java.awt.Frame;

import lib.common.Global;
import lib.common.LeserImport;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoLeserGru;

/** 
 * Leserimportdialog.
 */
public abstract class LeserImportDialog extends ParameterDialogWithStorage {
	
	protected FileSpecification2 schuelerDatenFile;
	protected DirectorySpecification2 imageDirectory;
	protected MustCheckBox idInBarcode;
	protected MustCheckBox crossover;
	private HalfDataComboBox leserGru;
    protected MustTextField auswPrefix;
    private MustCheckBox future;
    private String importType;
    protected GenericInterruptibleThread thread;

	public LeserImportDialog(Frame f) {
		super(f, Parameter.getInstance());
	}

	protected FileSpecification2 addFileSpec(String opt) {
		return addFileSpec(opt, null);
	}
	/**
	 * With no stored entry the file field starts empty; otherwise it is bound to the entry. Either
	 * way it gets its charset choices and extension filter from the two overridable methods below.
	 */
	protected FileSpecification2 addFileSpec(String opt, ParameterStore.Entry entry) {
		FileSpecification2 fs;
		if (entry == null) {
			fs = createFileSpecification2(opt, "");
		} else {
			fs = createFileSpecification2(opt, entry);
		}
		fs.setPrototypeDisplayValue("C:\\Users\\<user name>\\Perpustakaan\\subfolder_name\\sample_file_name.xyz");
		fs.setOnCharsetChoosing(getCharsetOptions());
		fs.setFilter(new GenericFileFilter(getFileExtensions()));
		return fs;
	}
	protected String[] getCharsetOptions() {
		return new String[] {"UTF8", "Cp1252", "Unicode"};
	}
	protected String[] getFileExtensions() {
		return new String[] {".csv", ".txt"};
	}
	protected void addImageDirectory() {
		imageDirectory = createDirectorySpecification2(R.getString("Bilder-Verzeichnis"), Parameter.IMAGE_DIRECTORY);
	}
	protected void addAusweisPrefixField() {
        auswPrefix = createTextField(R.getString("Ausweis-Praefix"), Parameter.AUSWEIS_PREFIX, 10);
        setToolTipText(R.getString("Ausweis-Praefix_TTT"));
        currentAttributeList.append(R.getString("Ausweis-Praefix_Ext"));
	}
	protected void addCommenUIElements(String importParameterIdentifier) {

		// The crossover checkbox appears only for the two ASV imports, and only while
		// IMPORT_READER holds no fixed import type. Otherwise crossover stays null.
		if ((this instanceof FrSbASVBayernImport || this instanceof FrSbASVBwImport) 
			&& "".equals(Parameter.getInstance().getValue(Parameter.IMPORT_READER))) {
			crossover = createCheckBox(R.getString("Umstellung"), R.getString("Einmalig_ueber_Name,_Vorname_und_Geburtsdatum_identifizieren"));
			setToolTipText(R.getString("TTT_Uebergang"));
		}
		// Under Esov the combo box also gets the DEFAULT_READER_GROUP_ON_IMPORT parameter. The
		// extra choice marked unchanged is offered in both cases.
		if (Global.isEsov()) {
            leserGru = createComboBox(R.getString("Lesergruppe"), new DoLeserGru(), "LeserGruBz", "LeserGruBz", 
                    "<" + R.getString("unveraendert") + ">", Parameter.DEFAULT_READER_GROUP_ON_IMPORT);
        } else {
            leserGru = createComboBox(R.getString("Lesergruppe"), new DoLeserGru(), "LeserGruBz", "LeserGruBz", 
                    "<" + R.getString("unveraendert") + ">");
        }
        append(R.getString("allen_importierten_Lesern_zuweisen"));


        // future
		if ("".equals(Parameter.getInstance().getValue(Parameter.IMPORT_READER))) {
			importType = importParameterIdentifier;
	        future = createCheckBox(R.getString("Festlegung"), R.getString("In_Zukunft_immer_diesen_Leser-Import_verwenden"));
	        setToolTipText(R.getString("TTT_Festlegung"));
		}
	}
	protected void addCommonImportParameters(LeserImport li) {
        // Requires addCommenUIElements to have run first, since leserGru is created there.
        li.setLeserGru(leserGru.getSelectedIdentifier().getIntIdentifier());
		// crossover is null when its checkbox was not shown, and then the importer's setting is
		// left as it is.
		if (crossover != null) {
			li.setCrossover(crossover.isSelected());
		}
	}

    protected void loadValues() {
        super.loadValues();
        setFilePath();
    }
    protected void setFilePath() {
    	setFilePath(Global.getEigeneDateien());
    }
    protected abstract void setFilePath(String eigeneDateien);


	/**
	 * Both flags are evaluated here, so the queued task on the event thread only decides which
	 * follow-up frames to open.
	 */
	protected void afterImport(final LeserImport li) {
        li.determineNotMatched("A");
		final boolean mayHaveMatchedItemsToDelete = li.hasGotNotMatchedItemsToDelete();
		final boolean mayHaveMatchedItemsToReset = li.hasGotNotMatchedItemsNotToDelete();
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (mayHaveMatchedItemsToDelete) {
					new FrSbDeleteNotImportedReader(ownerFrame, li).setVisible(true);
				}
				if (mayHaveMatchedItemsToReset) {
					new FrSbResetNotImportedReader(ownerFrame, li).setVisible(true);
				}
			}
		});
		// Stores the import type. On later openings IMPORT_READER is then non-empty, so neither
		// the crossover checkbox nor the fixing checkbox is created.
		if (future != null  &&  future.isSelected()) {
			Parameter.getInstance().set(Parameter.IMPORT_READER, importType);
		}
		li.free();
	}

	/**
	 * Removes the reader and group-lending tabs, then closes each reader-related main frame in
	 * turn. It returns false at the first frame that does not close, which leaves the later ones
	 * open.
	 */
	protected boolean closeFrames() {
		
		Main.getMainMenu().removeTab(LeserInlay.class);
		Main.getMainMenu().removeTab(GruppenausleiheInlay.class);

		
		if (! MustFrame.closeMainInstance(FrLeserSl.class)) {
			return false;
		}
		if (! MustFrame.closeMainInstance(FrAuslGru.class)) {
			return false;
		}
		if (! MustFrame.closeMainInstance(FrKurseSl.class)) {
			return false;
		}
		if (! MustFrame.closeMainInstance(FrGruppenausleihe.class)) {
			return false;
		}
		if (! MustFrame.closeMainInstance(FrGruppenverlaengerung.class)) {
			return false;
		}
		return true;
    }
	

}
