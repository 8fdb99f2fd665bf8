/*
 * Dry run before a merge: reads Leser.csv and Medien.csv from the same zip and logs each AusweisId
 * or MedienEtik that already exists as a barcode in the target database, writing nothing. perform
 * opens the archive once for each of the two tables, and each check reads its table by column
 * label. IO errors are logged rather than thrown.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataTextObjectWithDelimiterAndLabels;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.InterruptibleProcess2;
import de.lorvatra.middle.StatusInfoPresenter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lib.data.DoLeser;
import lib.data.DoMedien;

public class FusionFeasabilityTest implements InterruptibleProcess2 {

	private String filePath;
	
	private String charset = "UTF-8";
	
	private ExtendedDataObjectConstructionDetails edocd;
	
	private Hashtable<Integer, String> auslGrus;
	
	private Hashtable<Integer, Integer> leserIds;
	private Hashtable<Integer, Integer> medienIds;
	
	public FusionFeasabilityTest(String filePath, ExtendedDataObjectConstructionDetails edocd) {
		this.filePath = filePath;
		this.edocd = edocd;
	}
	
	public String getName() {
		return R.getString("Fusionierbarkeits-Pruefung");
	}
	
	public void perform(DataObjectConstructionDetails docd, AliveConfirmer ac, StatusInfoPresenter sip) {
		try {
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath)));
			getZipEntry(zis, "Leser");
			checkLeser(zis, ac, sip);
			zis.closeEntry();
			zis.close();
			
			zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath)));
			getZipEntry(zis, "Medien");
			checkMedien(zis, ac, sip);
			zis.closeEntry();
			zis.close();
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

	/**
	 * Moves the stream onto the entry named tableName plus ".csv", ignoring case, and returns null
	 * when none matches. Callers use only the stream position.
	 */
	private ZipEntry getZipEntry(ZipInputStream zis, String tableName) {
		ZipEntry entry = null;
		try {
			while ((entry = zis.getNextEntry()) != null) {
				String entryName = entry.getName();
				if (entryName.equalsIgnoreCase(tableName + ".csv")) {
					return entry;
				}
			}
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
		}
		return entry;
	}
	
	/**
	 * Looks up each non-empty AusweisId with loadByBarcode and logs any hit as a duplicate. Rows
	 * with an empty id are skipped and not counted, so 5 rows with 2 empty ids log "Checked 3
	 * items".
	 */
	private void checkLeser(ZipInputStream zis, AliveConfirmer ac, StatusInfoPresenter sip) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(zis, charset));
			DataTextObjectWithDelimiterAndLabels dto = new DataTextObjectWithDelimiterAndLabels(reader, ';');
			DoLeser doLeser = new DoLeser(edocd);
			int i = 0;
			while (dto.nextRow()) {
				String ausweisId = dto.getText("AusweisId");
				if (!"".equals(ausweisId)) {
					sip.setStatusInformation("Checking Leser - record " + i++ + " / " + ausweisId);
					if (doLeser.loadByBarcode(ausweisId)) {
						Logger.getInstance().info("duplicate \"AusweisId\" " + ausweisId);
					}
				}
			}
			Logger.getInstance().info("Checked " + i + " items from " + "Leser");
		} catch (UnsupportedEncodingException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}
	
	/**
	 * Same check for MedienEtik. Only non-empty labels are counted and looked up, and each label
	 * already present as a barcode is logged.
	 */
	private void checkMedien(ZipInputStream zis, AliveConfirmer ac, StatusInfoPresenter sip) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(zis, charset));
			DataTextObjectWithDelimiterAndLabels dto = new DataTextObjectWithDelimiterAndLabels(reader, ';');
			DoMedien doMedien = new DoMedien(edocd);
			int i = 0;
			while (dto.nextRow()) {
				String medienEtik = dto.getText("MedienEtik");
				if (!"".equals(medienEtik)) {
					sip.setStatusInformation("Checking Medien - record " + i++ + " / " + medienEtik);
					if (doMedien.loadByBarcode(medienEtik)) {
						Logger.getInstance().info("duplicate \"MedienEtik\" " + medienEtik);
					}
				}
			}
			Logger.getInstance().info("Checked " + i + " items from " + "Medien");
		} catch (UnsupportedEncodingException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}
	
}
