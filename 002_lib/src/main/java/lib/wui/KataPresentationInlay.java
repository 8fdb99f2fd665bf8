/*
 * Shows one catalog title as labelled rows with a cover image, either from a record loaded into
 * doKata through present() or from a CatalogData value through present(CatalogData). The record
 * path looks up language, media type, lock reason and client, and adds file and eBook controls. It
 * then looks for a cover in three places in turn: the database column BildEigen, a JPEG in the
 * image directory, and fixed icons. It may also start an online cover lookup by ISBN, whose result
 * is dropped unless currentIsbn still holds that ISBN. In professional mode a lender gets a
 * reservation button, and free() closes the cached cover statement.
 */
package lib.wui;

import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.FileOpener;
import de.lorvatra.middle.MessageSet;
import de.lorvatra.middle.TempFileCreator;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.print.DataPropertyPrint;
import de.lorvatra.util.StringFunctions;
import de.lorvatra.wuic.DataPresentationInlay;
import de.lorvatra.wuic.MustButton;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import lib.common.CatalogData;
import lib.common.CoverImageLoader;
import lib.common.Global;
import lib.common.LendTransaction;
import lib.common.ParamLoc;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoKatDatei;
import lib.data.DoKata;
import lib.data.DoMandant;
import lib.data.DoMedArt;
import lib.data.DoSperrKat;
import lib.data.DoSprache;

public class KataPresentationInlay extends DataPresentationInlay {
	

	private DoKata doKata;
	private DoMedArt doMedArt;
	private DoSprache doSprache;
	private DoSperrKat doSperrKat;
	private DoMandant doMandant;
	private DoKatDatei doKatDatei;
	private TempFileCreator tempFileCreator;
	private LendTransaction lendTransaction;
	@SuppressWarnings("unused")
	private JPanel bigImagePanel;	
	/**
	 * Prepared on first use in present() and reused while its connection stays open; free() closes
	 * it and sets it back to null.
	 */
	private PreparedStatement stmtForLoading; 
	private ImageIcon notSpecificImage;
	/**
	 * Created only for a lender in professional mode and null otherwise, so present() checks for
	 * null before enabling or disabling it.
	 */
	private MustButton buttonReserve;
	
	 /**
	  * ISBN of the title on screen. Both present methods set it before any online cover lookup
	  * starts, and loadImage() compares the loader's ISBN against it so that a late result for a
	  * title shown earlier is ignored.
	  */
	 private String currentIsbn;
	
	
	public KataPresentationInlay(DataPresentationInlay.Owner owner) {
		super(owner);
	}
	
	@Override
	protected void initCalledByDataPresentationInlay() {
		// doMandant is not registered here; present() creates it only when the record has a
		// positive client id.
		register(doKata = new DoKata(GlobalInWui.getInstance()));
		register(doMedArt = new DoMedArt());
		register(doSprache = new DoSprache());
		register(doSperrKat = new DoSperrKat());
		register(doKatDatei = new DoKatDatei());
		
		// present() reads its title from mainDataObject, which this call makes the same object as
		// doKata.
		setMainDataObject(doKata);
		specialImageIcon = GlobalInWui.getInstance().getImageIcon( "book16.png");
		if (Global.isProfessional() 
			&& GlobalInWui.getInstance().getCurrentUser().isLender()) {
			buttonReserve = new MustButton(getAppResStr("Vormerken"));
			panelButtons.add(buttonReserve);
			buttonReserve.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The reader must be identified through the barcode dialog first; if the
					// dialog returns false nothing is booked, but the view is still reset and
					// presented again below.
					generalActionBeginnung();
					if (GlobalInWui.getInstance().identifyByBarcodeEnterDialog(GlobalInWui.getInstance().getIdentifiedReader(), getFrame())) {
						// Obtained on the first click and kept for later clicks.
						if (lendTransaction == null) lendTransaction = Global.getInstance().getLendTransaction(GlobalInWui.getInstance());
						// A second reservation for the same reader and title is refused with a
						// message only, so no duplicate is booked.
						if (lendTransaction.isReserved(
								GlobalInWui.getInstance().getIdentifiedReader().getIdentifyValueInt(), 
								doKata.getIdentifyValueInt())
								) {
							setMessageToKeep(getAppResStr("Der_Titel_ist_fuer_diesen_Leser_bereits_vorgemerkt"), buttonReserve);
						} else {
							// The third argument is true when at least one copy is on the shelf,
							// for example true for two available copies and false for none.
							lendTransaction.bookReservation(
									GlobalInWui.getInstance().getIdentifiedReader().getIdentifyValueInt(),
									doKata.getIdentifyValueInt(),
									doKata.getNbrOfAvailableMedia() > 0
									);
							setMessageToKeep(getAppResStr("Titel_wurde_vorgemerkt"), MessageSet.NO_DIALOG);
						}
					}
					// Rebuilding the display makes the availability and reservation rows show the
					// new booking.
					reset();
					present();
				}
			});
		}
		// The superclass part runs only after the data objects and the button are in place.
		super.initCalledByDataPresentationInlay();
	}
	
	protected Class<? extends DataPropertyPrint> getPrintClass() {
		return PrKataPr.class;
	}

	public void present() {
		// Starts with the generic book picture; it is replaced only when a stored cover is found
		// below or the online lookup succeeds.
		resetImage();
		addImage(GlobalInWui.getInstance().getImageIcon( "book2.png").getImage(), null, null);
		setTitle(mainDataObject.getText("RAKkurz"));
		String medArtKb = doKata.getText("MedArtKb");
		if (buttonReserve != null) { 
			// Reservation needs a physical media type and either the parameter that allows
			// reserving available media or zero available copies. For example, a physical title
			// with two copies free and the parameter off leaves the button disabled.
			buttonReserve.setEnabled(DoMedArt.isPhysical(medArtKb) 
									&& 
									(Parameter.getInstance().getValueAsBoolean(Parameter.ALLOW_MEDIA_RESERVATION)
											|| doKata.getNbrOfAvailableMedia() == 0
									)
							  );
		}
		String isbn = doKata.getText("ISBN");
		currentIsbn = isbn;
		String imageSize = Parameter.getInstance().getValue(Parameter.COVER_SIZE);
	
		append(getAppResStr("Autor"), doKata.getText("Autor"));
		append(getAppResStr("Nebeneintraege"), doKata.getText("NebenEintr"));
		append(getAppResStr("Titel"), doKata.getText("Titel"));
		append(getAppResStr("Untertitel"), doKata.getText("UntTitel"));
		append(getAppResStr("Zeitschriftentitel"), doKata.getText("ZeitsTitel"));
		// Printed with Integer.toString, so a year of 0 shows as "0", unlike the zero-suppressed
		// year fields further down.
		append(getAppResStr("Jahr"), Integer.toString(doKata.getInt("Jahrgang")));
		append(getAppResStr("Erscheinungsweise"), doKata.getText("ErschWeis"));
		append(getAppResStr("Heft-Nr."), doKata.getText("Heft"));
		append(getAppResStr("Thema"), doKata.getText("ThemaZH"));
		append(getAppResStr("Erscheinungsland") + " / " +getAppResStr("Sprache"), doKata.getText("ErschLand") + " / " + doKata.getText("Sprache"));
		append("ISSN", doKata.getText("ISSN"));
		append(getAppResStr("Fachnotation"), doKata.getText("Fachnota"));
		append(getAppResStr(isEssay() ? "Jahrgang" : "Band"), doKata.getText("Bandangabe"));
		append(getAppResStr("Herausgeber"), doKata.getText("Herausgeb"));
		append(getAppResStr("Mediengesellschaft"), doKata.getText("MedienGese"));
		append(getAppResStr("Verlagsort_/_Verlag"), doKata.getVerlagKomplett());
		append(getAppResStr("Signatur"), doKata.getSignatureMax());
		append(getAppResStr("Auflage"), doKata.getText("Auflage"));
		// Remark and year are joined by one space and trimmed, so remark "ca." with year 1998
		// gives "ca. 1998", and an empty remark gives just the year.
		append(getAppResStr("Erscheinungsjahr"), (doKata.getText("ErschBem") + " " + doKata.getIntAsStringZeroSuppressed("ErschJahr")).trim());
		append(getAppResStr("Aufnahmejahr"), doKata.getIntAsStringZeroSuppressed("AufnJahr"));
		append(getAppResStr("Bestellnummer"), doKata.getText("BestNr"));
		append(getAppResStr("ISBN"), isbn);
		append(getAppResStr("Schlagworte"), doKata.getText("Schlagwort"));
		append(getAppResStr("Spieler"), doKata.getText("Spieler"));
		append(getAppResStr("Alter"), doKata.getText("AlterVoBi"));
		append(getAppResStr("Dauer"), doKata.getText("Dauer"));
		append(getAppResStr("Spielart"), doKata.getText("Spielart"));
		append(getAppResStr("Koerperschaft"), doKata.getText("Koerpers"));
		append(getAppResStr("Einheitssachtitel"), doKata.getText("EinhSaTit"));
		// The language row is added only for a positive key whose lookup loads.
		if (doKata.getInt("SpracheNi") > 0) {
			if (doSprache.load(doKata.getInt("SpracheNi"))) {
					append(getAppResStr("Sprache"), doSprache.getText("SpracheBz"));
			}
		}
		append(getAppResStr("Uebersetzt_aus"), doKata.getText("Uebersetzt"));
		append(getAppResStr("Reihe"), doKata.getText("Reihe"));
		if (doMedArt.load(medArtKb)) {
			append(getAppResStr("Medienart"), doMedArt.getText("MedArtBz"));
			if (DoMedArt.StaticShortDescriptions[6].equals(medArtKb)) {
				int dateiNi = 0;
				// Looks up the first file row that belongs to this catalog id and keeps only its
				// id, where 0 means no row. The lock covers the whole select, nextRow and
				// closeQuery sequence on the shared doKatDatei.
				synchronized(doKatDatei) {
					WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doKatDatei);
					wc.append(A.KATALOG_NI, doKata.getIdentifyValueInt());
					doKatDatei.select(wc);
					if (doKatDatei.nextRow()) {
						dateiNi = doKatDatei.getIdentifyValueInt();
					}
					doKatDatei.closeQuery();
				}
				if (dateiNi > 0) {
					MustButton button = new MustButton(GlobalInWui.getInstance().getImageIcon( "Open24.gif"));
					button.setToolTipText(getAppResStr("eBook_lesen"));
					button.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							Logger.getInstance().debug(getClass(), "eBook opening requested by user");
							if (tempFileCreator == null) {
								register(tempFileCreator =  new TempFileCreator(doKatDatei, A.DATEINAME.getFieldName(), A.DATEIDATEN.getFieldName()));
							}
							File file = tempFileCreator.getFile();
							FileOpener.openPDF(file.getPath());
						}
					});
				}
			}
		}
		append(getAppResStr(isEssay() ? "Seite(n)" : "Umfangsangabe"), doKata.getText("Umfang"));
		append(getAppResStr("Illustration"), doKata.getText("Illust"));
		append(getAppResStr("Beilagen"), doKata.getText("Beilagen"));
		append(getAppResStr("Fussnote"), doKata.getText("Fussnote"));
		append(getAppResStr("Altersempfehlung"), doKata.getIntAsStringZeroSuppressed("AltEmpf") + doKata.getText("AltEmpfBem"));
		append(getAppResStr("Interessenskreise"), doKata.getText("InterKreis"));
		append("Antolin-Klasse", doKata.getText("KlasseAnto"));
		
		// The lock-reason row appears only when the lock category given by SperrKatNi loads.
		if (doSperrKat.load(doKata.getInt("SperrKatNi"))) {
			append(getAppResStr("Sperrgrund"), doSperrKat.getText("SperrKatBz"));
		}
		if (doKata.getBoolean(A.NICHTOEFF)) {
			append(getAppResStr("Hinweis"), getAppResStr("Nicht-Oeffentlich"));
		}
		append(getAppResStr("Statistikgruppe"), doKata.getText("StatGruppe"));
		// The internal remark is shown only to users whose main menu grants entitlement 4.
		if (Main.getMainMenu().isEntitled(4)) {
			append(getAppResStr("Interne_Bemerkung"), doKata.getText("Bemerkung"));
		}
		// Lists the doKatDatei rows linked to this record through doKata's key name and id, with
		// the named file name, date and data fields.
		apppendFileStreamPresenter(getAppResStr("Dateien"), 
									doKata.getUniqueKeyName(),
									doKata.getIdentifyValueInt(),
									doKatDatei, 
									A.DATEINAME.getFieldName(),
									"DateiDat",
									A.DATEIDATEN.getFieldName());
		// For this media type, when a file row exists, an open button is added to the current
		// attribute row after two spaces.
		if (DoMedArt.StaticShortDescriptions[6].equals(medArtKb)) {
			int dateiNi = 0;
			synchronized(doKatDatei) {
				WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doKatDatei);
				wc.append(A.KATALOG_NI, doKata.getIdentifyValueInt());
				doKatDatei.select(wc);
				if (doKatDatei.nextRow()) {
					dateiNi = doKatDatei.getIdentifyValueInt();
				}
				doKatDatei.closeQuery();
			}
			if (dateiNi > 0) {
				MustButton button = new MustButton(GlobalInWui.getInstance().getImageIcon( "Open24.gif"));
				button.setToolTipText(getAppResStr("eBook_lesen"));
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Logger.getInstance().debug(getClass(), "eBook opening requested by user");
						// The temp file creator is made and registered on the first click and
						// reused afterwards. It gets the file name and data fields of doKatDatei,
						// whose file is then handed to the PDF opener.
						if (tempFileCreator == null) {
							register(tempFileCreator =  new TempFileCreator(doKatDatei, A.DATEINAME.getFieldName(), A.DATEIDATEN.getFieldName()));
						}
						File file = tempFileCreator.getFile();
						FileOpener.openPDF(file.getPath());
					}
				});
				currentAttributeList.append("  ");
				currentAttributeList.append(button);
			}
		}
		appendInternetLink(getAppResStr("Externe_Infos"), doKata.getText("InfoLink"));
		int mediaCount = doKata.getMediaCount(); 
		// The copy count is shown only when there is more than one copy.
		if (mediaCount > 1) {
			append(getAppResStr("Exemplarzahl"), String.valueOf(doKata.getMediaCount()));
		}
		append(getAppResStr("Verfuegbarkeit"), doKata.getLendState(GlobalInWui.getInstance().getCurrentUser().getGroupId(), true, GlobalInWui.getInstance()));
		// Users who are only catalogue users do not see the reservations row.
		if (!GlobalInWui.getInstance().getCurrentUser().isOpacUserAndNotMore()) {
			 append(getAppResStr("Vormerkung"), doKata.getReservations());
		}
		if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_MEDIENETIK)) {
			 append(getAppResStr("Medien-Barcode"), doKata.getMedienEtikInfo());
		}
		if (Main.getMainMenu().isEntitled(4)) {
			int loans = doKata.getLendingSum();
			// The total number of loans is shown only when it is above one.
			if (loans > 1) {
				append(getAppResStr("Ausleihen_insgesamt"), String.valueOf(loans));
			}
		}
		int mandantNi = doKata.getInt(A.MANDANT_NI);
	    if (mandantNi > 0) {
	    	// Created on first need and reused for later records.
	    	if (doMandant == null) {
	    		doMandant = new DoMandant();
	    	}
	    	doMandant.load(mandantNi);
	    	append(getAppResStr("Mandant"), doMandant.getText("MandantBz"));
	    }
	    if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_ROOM)) {
			 append(getAppResStr("Raum"), doKata.getRaumInfo());
		}
	    
	    
	    // load cover/binary from DB
	    
	    Logger.getInstance().debug(getClass(), "Try to load image from table Katalog for ID " + doKata.getIdentifyValueInt());
		// Becomes true only after a stored image has been read; while it stays false the file,
		// icon and online fallbacks below run.
		boolean hasBildEigen = false; 
		try {	
			// The statement is prepared again when there is none yet or when its connection is
			// missing or closed. The key column name comes from doKata and the id is bound as a
			// parameter.
			if (stmtForLoading == null || stmtForLoading.getConnection() == null || stmtForLoading.getConnection().isClosed()) {
				stmtForLoading = doKata.getConnection().prepareStatement("select BildEigen from Katalog where BildEigen is not null and " + doKata.getUniqueKeyName() + " = ?");
			}
			stmtForLoading.setInt(1, doKata.getIdentifyValueInt());
			ResultSet rs = stmtForLoading.executeQuery();
			if (rs.next()) {
		      Logger.getInstance().debug(getClass(), "binary data found!");
			  Image image = ImageIO.read(rs.getBinaryStream("BildEigen"));
			  hasBildEigen = true;
			  resetImage();
			  addImage(image, null, null);
			}
		} catch (SQLException | IOException e) {
			Logger.getInstance().error(getClass(), e);
		} 
	    
	    
		if (!hasBildEigen) {
			// Builds the image directory path plus "M", the record id and ".jpg", so id 42 becomes
			// M42.jpg in that directory.
			String imagePath = ParamLoc.getImageDirectoryPath() + File.separatorChar + "M" + doKata.getIdentifyValueInt() + "." + "jpg";
			notSpecificImage = new ImageIcon(imagePath);
			// If that file cannot be loaded and the record has an Antolin class, the Antolin icon
			// is used instead.
			if (notSpecificImage.getImageLoadStatus() == MediaTracker.ERRORED) {
				if (doKata.getText("KlasseAnto").length() > 0) {
					notSpecificImage = GlobalInWui.getInstance().getImageIcon("Antolin3.gif");
				}
			}
			// If nothing has loaded yet, an icon is chosen by media type code; other codes leave
			// it null.
			if (notSpecificImage.getImageLoadStatus() == MediaTracker.ERRORED) {
				medArtKb = doKata.getText("MedArtKb");
				notSpecificImage = null;
				if (DoMedArt.StaticShortDescriptions[0].equals(medArtKb)) {
					notSpecificImage = GlobalInWui.getInstance().getImageIcon("book2.png");
				} else 
				if (DoMedArt.StaticShortDescriptions[2].equals(medArtKb)) {
					notSpecificImage = GlobalInWui.getInstance().getImageIcon("cd2.png");
				} else
				if (DoMedArt.StaticShortDescriptions[11].equals(medArtKb)) {
					notSpecificImage = GlobalInWui.getInstance().getImageIcon("dvd2.png");
				} else
				if (DoMedArt.StaticShortDescriptions[12].equals(medArtKb)) {
					notSpecificImage = GlobalInWui.getInstance().getImageIcon("bd2.png");
				}
			}
			
			// The online lookup runs only when a cover source is configured and the ISBN has 13
			// characters once hyphens are removed.
			if ((!"".equals(Parameter.getInstance().getValue(Parameter.COVER_SOURCE))) && isbnMayProvideCoverImage(isbn)) {
				loadImage(isbn, imageSize);
			}
		}
	    
		append(getAppResStr("Annotation"), doKata.getText("Annotation"));
	    
	}
	
	/**
	 * True when the media type code equals entry 5 of the short descriptions. It switches labels
	 * such as Band to Jahrgang and Umfangsangabe to Seite(n).
	 */
	private boolean isEssay() {
		return ( 
				doKata.getText("MedArtKb").equals(DoMedArt.StaticShortDescriptions[5])
				);
	}

	public void present(CatalogData cataData) {
		present(cataData, false);
	}
	
	/**
	 * Fills the same labels from a CatalogData value without any database lookups. Rows with no
	 * matching field get an empty string or "0", so the layout matches present().
	 */
	public void present(CatalogData cataData, boolean verbund) {
		// Clears the rows of the previous title before new ones are appended.
		reset();
		
		currentIsbn = cataData.ISBN;
		
		String imageSize = Parameter.getInstance().getValue(Parameter.COVER_SIZE);
	
		setTitle(cataData.titel);
		append(getAppResStr("Autor"), cataData.autor);
		append(getAppResStr("Nebeneintraege"), cataData.nebenEintr);
		append(getAppResStr("Titel"), cataData.titel);
		append(getAppResStr("Abw._Titel") + " 1", cataData.abwTitel1);
		append(getAppResStr("Abw._Titel") + " 2", cataData.abwTitel2);
		append(getAppResStr("Untertitel"), cataData.untTitel);
		append(getAppResStr("Zeitschriftentitel"), cataData.zeitsTitel);
		append(getAppResStr("Jahr"), Integer.toString(0));
		append(getAppResStr("Erscheinungsweise"), cataData.erschWeise);
		append(getAppResStr("Heft-Nr."), cataData.heft);
		append(getAppResStr("Erscheinungsland") + " / " + getAppResStr("Sprache"), cataData.erschLand + " / " + cataData.sprache);
		append("ISSN", cataData.ISSN);
		append(getAppResStr("Fachnotation"), cataData.fachnota);
		String labelBand = getAppResStr("Band");
		if (cataData.medArtKb.equals(DoMedArt.StaticShortDescriptions[5])) {
			labelBand = getAppResStr("Jahrgang");
		}
		append(labelBand, cataData.bandangabe);
		append(getAppResStr("Herausgeber"), cataData.herausgeb);
		// Place and publisher are joined with ": ", for example place "Berlin" and publisher
		// "Beispiel" give "Berlin: Beispiel"; an empty publisher leaves just the place.
		String verlagComplete = cataData.verlagsort;
		String verlag = cataData.verlag;
		if (!verlag.equals("")) {
			verlagComplete += ": " + verlag;
		}
		append(getAppResStr("Verlagsort_/_Verlag"), verlagComplete);
		append(getAppResStr("Signatur"), cataData.systemId);
		append(getAppResStr("Auflage"), cataData.auflage);
		// Remark and year are joined here without a space, unlike the record-based present().
		append(getAppResStr("Erscheinungsjahr"), cataData.erschBem + cataData.erschJahr);
		append(getAppResStr("Aufnahmejahr"), "");
		append(getAppResStr("Bestellnummer"), cataData.bestNr);
		append(getAppResStr("ISBN"), cataData.ISBN);
		append(getAppResStr("Schlagworte"), cataData.schlagwort);
		append(getAppResStr("Koerperschaft"), cataData.koerpers);
		append(getAppResStr("Einheitssachtitel"), cataData.einhSaTit);
		append(getAppResStr("Uebersetzt_aus"), cataData.uebersetzt);
		append(getAppResStr("Reihe"), cataData.reihe);
		append(getAppResStr("Umfangsangabe"), cataData.umfang);
		append(getAppResStr("Illustration"), cataData.illust);
		append(getAppResStr("Beilagen"), cataData.beilagen);
		append(getAppResStr("Fussnote"), cataData.fussnote);
		append(getAppResStr("Altersempfehlung"), "");
		append(getAppResStr("Interessenskreise"), "");
		append("Antolin-Klasse", "");
		append(getAppResStr("Statistikgruppe"), "");
		append(getAppResStr("Annotation"), cataData.annotation);
		
		if ((!"".equals(Parameter.getInstance().getValue(Parameter.COVER_SOURCE))) && isbnMayProvideCoverImage(currentIsbn)) {
			loadImage(currentIsbn, imageSize);
		}

		// After filling, the panel repaints and hands itself back to its owner.
		this.repaint();
		owner.recover(this);

	}

	/**
	 * Starts a CoverImageLoader thread for the ISBN and size. If the loader reports success and
	 * its ISBN still equals currentIsbn, the shown image is replaced by the cover and a logo, each
	 * with link targets. A MalformedURLException from the loader constructor is only logged.
	 */
	protected void loadImage(String isbn, String imageSize) {
		try {
			final CoverImageLoader imgLoader = new CoverImageLoader(isbn, imageSize);
			imgLoader.addThreadDoneListener(new ThreadDoneListener() {
				public void threadDone (ThreadDoneEvent e) {
					if (e.wasSuccessful() && imgLoader.getISBN().equals(currentIsbn)) {
						// invokeLater makes the image change on the Swing event thread, as Swing
						// requires.
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								resetImage();
								addImage(imgLoader.getImage().getImage(), "https://www.buchhandel.de/buch/" + removeHyphen(isbn) + "?MVB-Kennnummer=YOUR_MVB_ID", "https://www.buchhandel.de/");
								addImage(GlobalInWui.getInstance().getImageIcon("buchhandel_de_Logo_Einbindung_110px_4c.png").getImage(), "https://www.buchhandel.de/", "https://www.buchhandel.de/");
							}
						});
					}
				}
			});
			imgLoader.start();
		} catch(MalformedURLException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}


	/**
	 * Checks only the length after hyphens are removed: "978-3-16-148410-0" gives 13 characters
	 * and passes, while a 10-character ISBN such as "3-16-148410-X" fails. No check digit is
	 * tested.
	 */
	private boolean isbnMayProvideCoverImage(String isbn) {
		if (removeHyphen(isbn).length() == 13) {
			return true;
		}
		return false;
	}
	
	private String removeHyphen(String isbn) {
		return StringFunctions.replaceAll(isbn, "-", "");
	}
	
	protected String getExtendedInfosLabel() {
		return getAppResStr("Erweiterte_Angaben");
	}
	
	/**
	 * Closes the cached cover statement and clears it, so a later present() would prepare a new
	 * one, then lets the superclass free its part.
	 */
	@Override
	public void free() {
		if (stmtForLoading != null) {
			try {
				stmtForLoading.close();
			} catch (SQLException e) {
				Logger.getInstance().error(getClass(), e);
			}
			stmtForLoading = null;
		}
		super.free();
	}
	
}
