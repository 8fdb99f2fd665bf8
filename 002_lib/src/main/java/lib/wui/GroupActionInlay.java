/*
 * Abstract base panel for group actions that builds a fixed set of data objects and a duplicate
 * controller from the session resources and registers them with the ActionInlay base. Subclasses
 * supply the table and the combo box. This class persists the table's column layout in an XML file
 * named after the concrete class under the shared layout directory, restoring it on request and
 * saving it on deactivate. Catalog loading and duplicate conditions go to KataDuplController, and
 * target dates go to the loan object.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.wuic.ActionInlay;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.RecordSelectTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Vector;

import lib.common.ExtendedSessionResources;
import lib.data.DoAusl;
import lib.data.DoAuslK;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoLeserKurse;
import lib.data.DoLizenz;
import lib.data.DoMedien;
import lib.data.DoNichtVf;
import lib.data.KataDuplController;

public abstract class GroupActionInlay extends ActionInlay {
	
	public static final int STATE_OK = 0;
	public static final int STATE_LEND_GROUP = 1;
	public static final int STATE_LEND_FOREIGN = 2;
	public static final int STATE_LEND_BANNED = 4;
	public static final int STATE_EXHAUSTED = 5;
	
	public static final int VARIANTE_EXEMPLAR = 0;
	public static final int VARIANTE_LEIHCODE = 1;
	public static final int VARIANTE_DIGITAl = 2;
	
	protected SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyy-MM-dd_hhmmss");
	
	protected DoLeser doLeser;
	protected DoMedien doMedien;
	protected DoKata doKata;
	protected KataDuplController kataDuplController;
	protected DoAusl doAusl;
	protected DoAuslK doAuslK;
	protected DoLizenz doLizenz;
	protected DoLeserKurse doLeserKurse;
	protected DoNichtVf doNichtVf;
	
	protected HalfDataComboBox auslGru;
	protected KursSelectionPanel kurse;
	protected MustTextField medienId = new MustTextField(15, 20, true);
	
	private File layoutStorageFile;
	
	/**
	 * Subclasses must assign the table before the layout methods run, since both dereference it
	 * once a storage file is set.
	 */
	protected RecordSelectTable table;
	
	protected Vector<Integer> state;
	protected int variante;
	
	protected HashSet<Identifier> currentKataIDs; 
	
	public GroupActionInlay(PublishableContainer.Owner owner, ExtendedSessionResources esr) {
		super(owner);
		
		register(doLeser = new DoLeser(esr));
		register(doMedien = new DoMedien(esr));
		register(doKata = new DoKata(esr));
		register(doAusl = new DoAusl(esr));
		register(doAuslK = new DoAuslK(esr));
		register(doLizenz = new DoLizenz(esr));
		register(doLeserKurse = new DoLeserKurse(esr));
		register(doNichtVf = new DoNichtVf(esr));
		register(kataDuplController = new KataDuplController(esr));

		// Persistence is enabled only when a shared layout directory is configured; a subclass
		// named e.g. DlX stores to DlX.xml. Without a directory both layout methods do nothing and
		// restore returns false.
		if (layoutStorageFile == null && GlobalInWuicStd.layoutStorageDir != null) {
			layoutStorageFile = new File(GlobalInWuicStd.layoutStorageDir, getClass().getSimpleName() + ".xml");
			Logger.getInstance().debug(getClass(), "table column layout persistence"
					+ " activated with file " + layoutStorageFile.getName());
		}
		
	}
	
	/**
	 * Returns true only when the file exists and the restore finishes; an IOException is logged
	 * and yields false.
	 */
	protected boolean restoreColumLayout() {
		if (layoutStorageFile != null && layoutStorageFile.exists()) {
			try {
				FileInputStream in = new FileInputStream(layoutStorageFile);
				table.restoreColumnLayout(in);
				in.close();
				return true;
			} catch (IOException e) {
				Logger.getInstance().error(getClass(), e);
				return false;
			}
		} else {
			return false;
		}
	}
	
	protected void saveColumLayout() {
		// Writes only when the table reports a changed layout, so an unchanged table leaves the
		// file as it is.
		if (layoutStorageFile != null && table.getColumnLayoutChangedAndReset()) {
			try {
				FileOutputStream out = new FileOutputStream(layoutStorageFile);
				table.saveColumnLayout(out);
				out.close();
			} catch (IOException e) {
				Logger.getInstance().error(getClass(), e);
			}
		}
	}
	
	private int loadedKatalogNi = -1;
	
	protected boolean loadKataReturnIsMatchingKataID(int kataNI) {
		return loadKataReturnIsMatchingKataID(new Identifier(kataNI));
	}

	protected boolean loadKataReturnIsMatchingKataID(Identifier kataID) {
		return kataDuplController.loadKataReturnIsMatchingKataID(doKata, kataID);
	}
	
	protected WhereCondition getDuplicateWhereCondtion() {
		return getDuplicateWhereCondtion(doMedien);
	}

	protected WhereCondition getDuplicateWhereCondtion(DataObject dataObject) {
		return kataDuplController.getDuplicateWhereCondition(dataObject);
	}

	/**
	 * auslGru is not assigned in this class; a subclass must set it and have an entry selected,
	 * whose number picks the loan group. 0 and false are passed as fixed extra arguments.
	 */
	protected Date getTargetDate(int katalogNi, int leserNi) {
		return doAusl.getTargetDateForKatalogNi(
				katalogNi, leserNi, 
				(auslGru.getSelectedIdentifier().getIntIdentifier()), 0, false);
	}

	/**
	 * The layout is saved before base deactivation, whatever that deactivation returns.
	 */
	@Override
	public boolean deactivate() {
		saveColumLayout();
		return super.deactivate();
	}
	
}
