/*
 * Merges a zip archive of semicolon-delimited CSV tables into the target database, using data
 * objects built from the stored construction details. perform reopens the archive once per table
 * and handles the tables in a fixed order. AuslGrupp and LeserGrupp are first read into
 * number-to-name maps. Then Leser, Katalog, Medien and Ausleihe rows are inserted, and each insert
 * records the mapping from the exported number to the newly allocated one. Later steps read those
 * maps: Leser uses the group names, Medien uses the Katalog map, and Ausleihe uses the Leser and
 * Medien maps, so the order in perform must be kept.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataTextObjectWithDelimiterAndLabels;
import de.lorvatra.dataobj.DataUtil;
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

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoLeserGru;
import lib.data.DoMedien;

public class Fusion implements InterruptibleProcess2 {

	private String filePath;
	
	private String charset = "UTF-8";
	
	/**
	 * Passed to every data object this class builds; the docd argument of perform is not used for
	 * that.
	 */
	private ExtendedDataObjectConstructionDetails edocd;
	
	/**
	 * Exported AuslGruNi to AuslGruBz, filled by fillAuslGrus; mergeLeser uses the name to find or
	 * create the group in the target.
	 */
	private Hashtable<Integer, String> auslGrus;
	private Hashtable<Integer, String> leserGrus;
	
	/**
	 * Exported LESER_NI to the identifier allocated by mergeLeser; mergeAusleihe reads it, so
	 * mergeLeser must run first.
	 */
	private Hashtable<Integer, Integer> leserNis;
	/**
	 * Exported KatalogNi to the target catalog number, whether that row was reused or inserted;
	 * mergeMedien depends on it.
	 */
	private Hashtable<Integer, Integer> katalogNis;
	/**
	 * Exported MedienNi to the new identifier; only media that were actually inserted get an
	 * entry, and mergeAusleihe reads it.
	 */
	private Hashtable<Integer, Integer> medienNis;
	
	public Fusion(String filePath, ExtendedDataObjectConstructionDetails edocd) {
		this.filePath = filePath;
		this.edocd = edocd;
		
		auslGrus = new Hashtable<Integer, String>();
		leserGrus = new Hashtable<Integer, String>();
		
		leserNis = new Hashtable<Integer, Integer>();
		katalogNis = new Hashtable<Integer, Integer>();
		medienNis = new Hashtable<Integer, Integer>();
	}
	
	public String getName() {
		return R.getString("Fusion");
	}
	
	public void perform(DataObjectConstructionDetails docd, AliveConfirmer ac, StatusInfoPresenter sip) {
		try {
			// ZipInputStream only reads forward, so each table gets a fresh stream, and
			// getZipEntry scans from the first entry each time.
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath)));
			getZipEntry(zis, "AuslGrupp");
			fillAuslGrus(zis, ac, sip);
			zis.closeEntry();
			zis.close();
			
			
			zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath)));
			getZipEntry(zis, "LeserGrupp");
			fillLeserGrus(zis, ac, sip);
			zis.closeEntry();
			zis.close();
			
			zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath)));
			getZipEntry(zis, "Leser");
			mergeLeser(zis, ac, sip);
			zis.closeEntry();
			zis.close();

			zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath)));
			getZipEntry(zis, "Katalog");
			mergeKatalog(zis, ac, sip);
			zis.closeEntry();
			zis.close();

			zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath)));
			getZipEntry(zis, "Medien");
			mergeMedien(zis, ac, sip);
			zis.closeEntry();
			zis.close();

			zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath)));
			getZipEntry(zis, "Ausleihe");
			mergeAusleihe(zis, ac, sip);
			zis.closeEntry();
			zis.close();
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

	/**
	 * Advances the stream until an entry named tableName plus ".csv" is found, ignoring case, so
	 * "Leser" also matches "LESER.csv". The stream is then positioned on that entry's data. If no
	 * entry matches, the loop ends with null. The callers ignore the return value and rely only on
	 * the stream position.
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
	
	private void fillAuslGrus(ZipInputStream zis, AliveConfirmer ac, StatusInfoPresenter sip) {
		try {
			// The header row supplies the labels, so columns are read by name rather than by
			// position.
			BufferedReader reader = new BufferedReader(new InputStreamReader(zis, charset));
			DataTextObjectWithDelimiterAndLabels dto = new DataTextObjectWithDelimiterAndLabels(reader, ';');
			int i = 0;
			while (dto.nextRow()) {
				sip.setStatusInformation("filling " + dto.getText("AuslGruBz") + " - record " + i++);
        		// If a group number appears twice, the later row's name overwrites the earlier
        		// one.
        		auslGrus.put(dto.getInt("AuslGruNi"), dto.getText("AuslGruBz"));
			}
		} catch (UnsupportedEncodingException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}
	
	private void fillLeserGrus(ZipInputStream zis, AliveConfirmer ac, StatusInfoPresenter sip) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(zis, charset));
			DataTextObjectWithDelimiterAndLabels dto = new DataTextObjectWithDelimiterAndLabels(reader, ';');
			int i = 0;
			while (dto.nextRow()) {
				sip.setStatusInformation("filling " + dto.getText("LeserGruBz") + " - record " + i++);
        		leserGrus.put(dto.getInt("LeserGruNi"), dto.getText("LeserGruBz"));
			}
		} catch (UnsupportedEncodingException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}
	
	/**
	 * Reuses an existing catalog row when the ISBN has at least 10 characters and loadByISBN finds
	 * it. Otherwise it inserts a copy of the CSV row under a new identifier. Either way the
	 * exported KatalogNi is mapped to the target number. For example, a 9-character ISBN is always
	 * inserted as a new row, even if an equal ISBN exists.
	 */
	private void mergeKatalog(ZipInputStream zis, AliveConfirmer ac, StatusInfoPresenter sip) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(zis, charset));
			DataTextObjectWithDelimiterAndLabels dto = new DataTextObjectWithDelimiterAndLabels(reader, ';');
			DoKata doKata = new DoKata(edocd);
			doKata.setSilentUpdate(true);
			int countEqual = 0;
			int i = 0;
			while (dto.nextRow()) {
				sip.setStatusInformation("Merging Katalog - record " + i++);
				String isbn = dto.getText("ISBN");
				int katalogNi = 0;
				// The length check runs first, so empty or short ISBNs never reach the lookup.
				if (isbn.length() >= 10 && doKata.loadByISBN(isbn)) {
				   katalogNi = doKata.getInt(A.KATALOG_NI);
				   countEqual++;
				} else {
					doKata.newRow();
					DataUtil.moveCorr(dto, doKata);
					doKata.allocateNewIdentifier();
					doKata.insert();
					katalogNi = doKata.getIdentifyValueInt();
				}
        		katalogNis.put(dto.getInt("KatalogNi"), katalogNi);
			}
			// After the loop, i equals the number of rows read, so the log reads for example "3 of
			// 10".
			Logger.getInstance().info(getClass(), countEqual + " of " + i 
					+ " catalog items equals by ISBN");
		} catch (UnsupportedEncodingException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

	/**
	 * Copies each media row and replaces its catalog number through katalogNis. A row whose
	 * KatalogNi was never mapped is logged and skipped, so it gets no medienNis entry either.
	 */
	private void mergeMedien(ZipInputStream zis, AliveConfirmer ac, StatusInfoPresenter sip) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(zis, charset));
			DataTextObjectWithDelimiterAndLabels dto = new DataTextObjectWithDelimiterAndLabels(reader, ';');
			DoMedien doMedien = new DoMedien(edocd);
			doMedien.setSilentUpdate(true);
			int i = 0;
			while (dto.nextRow()) {
				sip.setStatusInformation("Merging Medien - record " + i++);
				doMedien.newRow();
				DataUtil.moveCorr(dto, doMedien);
				Integer newNi = katalogNis.get(dto.getInt("KatalogNi"));
				if (newNi != null) {
					// An identifier is allocated only for rows that are really inserted.
					doMedien.allocateNewIdentifier();
					doMedien.setInt(A.KATALOG_NI, newNi);
					doMedien.insert();
					medienNis.put(dto.getInt("MedienNi"), doMedien.getIdentifyValueInt());
				} else {
					Logger.getInstance().info(getClass(), 
							dto.getText("MedienEtik") + " without catalog item!!!");
				}
			}
		} catch (UnsupportedEncodingException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}
	
	/**
	 * Inserts each reader under a new identifier. A positive group number is translated to its
	 * name via the maps filled earlier. The name is then looked up in the target, and a group is
	 * created when it is missing, so later readers with the same name reuse that group. Numbers of
	 * 0 or below, or numbers without a known name, leave the field as moveCorr set it.
	 */
	private void mergeLeser(ZipInputStream zis, AliveConfirmer ac, StatusInfoPresenter sip) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(zis, charset));
			DataTextObjectWithDelimiterAndLabels dto = new DataTextObjectWithDelimiterAndLabels(reader, ';');
			DoAuslGru doAuslGru = new DoAuslGru(edocd);
			DoLeserGru doLeserGru = new DoLeserGru(edocd);
			DoLeser doLeser = new DoLeser(edocd);
			doLeser.setSilentUpdate(true);
			int i = 0;
			while (dto.nextRow()) {
				sip.setStatusInformation("Merging Leser - record " + i++);
				doLeser.newRow();
				DataUtil.moveCorr(dto, doLeser);

				// The identifier is allocated before the groups are resolved, and
				// getIdentifyValueInt below yields it for leserNis.
				doLeser.allocateNewIdentifier();

				int auslGruNi = dto.getInt("AuslGruNi");
				if (auslGruNi > 0) {
					int newNi = 0;
					
					String auslGruBz = auslGrus.get(auslGruNi);
					if (auslGruBz != null) {
						if (doAuslGru.loadByAuslGruBz(auslGruBz)) {
							newNi = doAuslGru.getInt(A.AUSLGRUNI);
						} else {
							doAuslGru.newRowWithNextIdentifierAllocation();
							doAuslGru.setText("AuslGruBz", auslGruBz);
							doAuslGru.save();
							newNi = doAuslGru.getIdentifyValueInt();
						}
						doLeser.setInt(A.AUSLGRUNI, newNi);
					}
				}

				int leserGruNi = dto.getInt("LeserGruNi");
				if (leserGruNi > 0) {
					int newNi = 0;
					
					String leserGruBz = leserGrus.get(leserGruNi);
					if (leserGruBz != null) {
						if (doLeserGru.loadByLeserGruBz(leserGruBz)) {
							newNi = doLeserGru.getInt(A.LESERGRUNI);
						} else {
							doLeserGru.newRowWithNextIdentifierAllocation();
							doLeserGru.setText("LeserGruBz", leserGruBz);
							doLeserGru.save();
							newNi = doLeserGru.getIdentifyValueInt();
						}
						doLeser.setInt(A.LESERGRUNI, newNi);
					}
				}

				doLeser.insert();
				
       		// Keys on the exported reader number so that mergeAusleihe can translate loan rows.
       		leserNis.put(dto.getInt(A.LESER_NI), doLeser.getIdentifyValueInt());
			}
		} catch (UnsupportedEncodingException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}
	
	/**
	 * Translates the reader and media numbers of each loan through the maps. When either lookup
	 * fails, both values are logged, and the row is still inserted with the numbers moveCorr
	 * copied.
	 */
	private void mergeAusleihe(ZipInputStream zis, AliveConfirmer ac, StatusInfoPresenter sip) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(zis, charset));
			DataTextObjectWithDelimiterAndLabels dto = new DataTextObjectWithDelimiterAndLabels(reader, ';');
			DoAusl doAusl = new DoAusl(edocd);
			doAusl.setSilentUpdate(true);
			int i = 0;
			while (dto.nextRow()) {
				sip.setStatusInformation("Merging Ausleihe - record " + i++);
				doAusl.newRow();
				DataUtil.moveCorr(dto, doAusl);
				
				Integer newLeserNi = leserNis.get(dto.getInt(A.LESER_NI));
				Integer newMedienNi = medienNis.get(dto.getInt("MedienNi"));
				if (newLeserNi != null && newMedienNi != null) {
					doAusl.setInt(A.LESER_NI, newLeserNi.intValue());
					doAusl.setInt(A.MEDIEN_NI, newMedienNi.intValue());
				} else {
					Logger.getInstance().info(getClass(), "newLeserNi = " + newLeserNi);
					Logger.getInstance().info(getClass(), "newMedienNi = " + newMedienNi);
				}
				doAusl.insert();
			}
		} catch (UnsupportedEncodingException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}
	
}
