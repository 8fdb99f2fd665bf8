/*
 * Builds and runs the main application window: the constructor sets the title and calls
 * regularMenu, which fills the menu bar and the toolbar. Which items and buttons appear depends on
 * edition flags from Global, on values in Parameter and on the current user's group id. Most
 * entries open either a tab inlay through open(...) or a separate frame, chosen by
 * Parameter.isMultipleTabFrame(). At the end of building, regularMenu also checks database write
 * access, starts a background invoice check and watches the RFID hardware.
 * closeRequestPart1WithoutTerminating can hold back closing for pending labels and a backup
 * reminder.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DbModifier;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.EntitlementStd;
import de.lorvatra.middle.FileOpener;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.middle.LinuxUtil;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.middle.MustThread;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.util.Browser;
import de.lorvatra.util.Callback;
import de.lorvatra.util.Crypt;
import de.lorvatra.util.DateString;
import de.lorvatra.util.FormBuilder;
import de.lorvatra.util.FrSqlExc;
import de.lorvatra.util.GenericFileFilter;
import de.lorvatra.util.Help;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.BatchThreadControllerFrame;
import de.lorvatra.wuic.DesktopProcessRunner;
import de.lorvatra.wuic.ExportStartDialog;
import de.lorvatra.wuic.FunctionSelectDialog;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.MenuFrame;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustFrame;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.StandardDialog;
import de.lorvatra.wuic.UserPasswordDialog;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;

import lib.actions.KaufpreisNachtrag;
import lib.actions.SchuelerImportAction;
import lib.actions.StatAktAction;
import lib.common.CatchwordBuild;
import lib.common.DbRepair;
import lib.common.DesktopExtendedSessionResources;
import lib.common.Entitlement;
import lib.common.ExportMabThread;
import lib.common.Fusion;
import lib.common.FusionFeasabilityTest;
import lib.common.Global;
import lib.common.JahrgangManipulation;
import lib.common.ParamLoc;
import lib.common.Parameter;
import lib.common.SplanToSVP;
import lib.common.SystematikImport;
import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoLeser;
import lib.data.DoLeserGru;
import lib.data.DoRechMahn;
import lib.data.DoRechnung;
import lib.data.DoUser;
import lib.data.InvoiceBuffer;

public final class MainMenu extends MenuFrame implements MessageReceiver {
	
	/**
	 * Help folder under the working directory, ending in a separator so a file name such as
	 * "Rechnungsmodul.pdf" can be appended directly.
	 */
	private static final String WORKING_DIR = Global.getWorkingDir() + File.separatorChar + "help" + File.separatorChar;

	/**
	 * Session resources shared with the tab inlays and dialogs created here; callbacks read the
	 * current and identified reader from it.
	 */
	private DesktopExtendedSessionResources esr = GlobalInWui.getInstance();
	
	/**
	 * The lending toolbar buttons are kept in fields so that disableLendButtons can switch them
	 * off after a failed write test; each stays null when the user's group did not get that
	 * button.
	 */
	private MustButton auslButton;
	private MustButton verlButton;
	private MustButton runaButton;
	private MustButton neuLeserButton;
	private MustButton leserBestandButton;
	
	/**
	 * Set to true once closing starts; the invoice thread's AliveConfirmer reads it to stop
	 * loading early.
	 */
	private boolean goingToClose;
	
	/**
	 * Latest bypass flag passed to openAusleihe(boolean); the AusleiheTabInlay variant reads this
	 * field when asked, so it sees the value of the most recent call rather than the one at tab
	 * creation.
	 */
	private boolean lastBypassDialog;
	

	/**
	 * The order matters: the owner frame is registered before any menu is built, and regularMenu
	 * runs last because it needs the finished title and frame.
	 */
	public MainMenu() {
		// A background image is used only in multi-tab mode; in single-frame mode the super
		// constructor gets null.
		super(Parameter.getInstance().isMultipleTabFrame() ? 
				GlobalInWui.getInstance().getImageIcon("background.png") : null);
		menuBar.setImageResource(GlobalInWui.getImageResource());
		new MainShortCuts(this);
		Global.getInstance().setStandardOwnerFrame(this);
		
		// The title is joined from parts; for example, with learning aid and evaluation on, it
		// reads base + " / " + aid text + " - " + evaluation text + " - " + user label + " " +
		// user name, and further " - " parts follow for admin mode and any dynamic edition.
		String title = getAppResStr("Perpustakaan_-_Bibliotheksverwaltung");
		
		if (Global.isLearnigAidStuffToOffer()) {
			title += " / " + getAppResStr("Lernmittelverwaltung");
		}
		
		if (Global.isEvaluation()) {
			title += " - " + getAppResStr("Nutzung_zu_Evaluierungszwecken");
		}
		
		title += " - " + getAppResStr("Benutzer") + " " + 
				GlobalInWui.getInstance().getCurrentUser().getUserName();
		
		// Marks the title when the current user is treated as admin because of the user name.
		if (GlobalInWui.getInstance().getCurrentUser().isAdminDueToUserName()) {
			title += " - " + getAppResStr("Admin-Modus_aufgrund_des_Windows-Benutzernames");
		}
		
		if (Global.dynamicSpecials != null) {
			title += " - " + Global.dynamicSpecials + " Edition"; 
		}

		// The second argument to setTitle is passed through to MenuFrame as it stands.
		setTitle(title, 7);
		
		regularMenu();
	}
	
	
	/**
	 * Builds a reduced bar: the Datei menu with close-all, log view and exit, the Administration
	 * menu with only base parameters, and the Hilfe menu. It ends with setJMenuBar and
	 * creationEnding, like regularMenu.
	 */
	private void menuWithoutLicence() {
		final MainMenu menu = this;
		
		newMenu(getAppResStr("Datei"));

		// Closes all registered frames, removes every tab and then asks the JVM for garbage
		// collection so released windows can be reclaimed.
		addMenuItem(getAppResStr("Offene_Fenster_schliessen"), 0, new Callback() {
			public void callback() {
				MustFrame.closeAll(true);
				removeAllTabs();
				Runtime.getRuntime().gc();
			}
		});

		// Shows application.log from the user data directory; failures are logged and kept in the
		// status line rather than shown as dialogs.
		addMenuItem(getAppResStr("Log-Datei_ansehen"), 0, new Callback() {
			public void callback() {
				if (Global.isSpecialsTestkunde()) {
					Logger.getInstance().writeLastDebugs("Opening Log-File");
				}
				String fileName = Global.getPerpustakaanUserDataDir() + File.separatorChar + "application.log";
				// Windows is detected by "windows" anywhere in the lower-cased os.name; there the
				// log opens in Notepad, elsewhere through openFileGetException, whose non-null
				// result is shown as a message.
				if (System.getProperty( "os.name" ).toLowerCase().indexOf("windows") != -1) {
					try {
						Runtime.getRuntime().exec("Notepad " + fileName);
					} catch (IOException e) {
						Logger.getInstance().error(this.getClass(), e);
						setMessageToKeep(e.getMessage());
					}
				}
				else {
					Exception exc = GlobalInWui.getInstance().openFileGetException(fileName);
					if (exc != null) {
						setMessageToKeep(exc.getMessage());
					}
				}
			}
		});

		addMenuItem(getAppResStr("Beenden"), 0, new Callback() {
			public void callback() {
				closeRequest();
			}
		});

		newMenu(getAppResStr("Administration"), 8);

		addMenuItem("Preferences16.gif", getAppResStr("Basis-Parameter"), new Callback() {
			public void callback() {
				menu.openBaseParameters();
			}
		});
		
		newMenu(getAppResStr("Hilfe"));
		// The order item is present only in demo builds.
		if (Global.isDemo()) {
			addMenuItem(getAppResStr("Order_now"), 0, new Callback() {
				public void callback() {
					Browser.visitURL("https://www.perpus.de/Bestlibp.htm");
				}
			});
		}
		// The function search dialog is offered only when the version 6.1 functions flag is set;
		// isToCollectAvailableFuntions uses the same flag.
		if (Global.areVersion61FunctionsToOffer()) {
			addMenuItem("search16.png", getTranslation("TEXT_FUNCTION_SELECTION"), 0, new Callback() {
				public void callback() {
					new FunctionSelectDialog(menu, esr, GlobalInWui.getInstance().availableFunctions).setVisible(true);
				}
			});
		}
		addMenuItem("book16.png", getAppResStr("Handbuch"), 0, new Callback() {
			public void callback() {
				String fileName = "Handbuch.pdf";
				// Language code 0 gets "Handbuch.pdf"; every other code gets "Handbook.pdf".
				if (Global.getLanguage() != 0) {
					fileName = "Handbook.pdf";
				}
				FileOpener.openPDF("./help/" + fileName);
			}
		});
		addMenuItem("must16.png", getAppResStr("Info"), 0, new Callback() {
			public void callback() {
				new FrInfo(menu).setVisible(true);
			}
		});

		// The bar must be attached before creationEnding finishes the frame.
		setJMenuBar(menuBar);
		
		creationEnding();
	}


	/**
	 * Builds the full menu bar in fixed order: Datei, Thekenfunktionen, Katalog, Leser, Kalender,
	 * Berichte, optional Statistik, Administration, optional ESOV and Hilfe. Then it builds the
	 * toolbar, calls creationEnding and runs the start-up checks. Items are guarded by edition
	 * flags, Parameter values and group-id comparisons, so two installations can show very
	 * different menus.
	 */
	private void regularMenu() {
		final MainMenu menu = this;
		
		newMenu(getAppResStr("Datei"));

		// After the personal settings dialog closes, a changed GUI setting resets the UI font from
		// the property-file font size and rebuilds the whole main menu so the new font takes
		// effect.
		addMenuItem("Preferences16.gif", getAppResStr("Persoenliche_Einstellungen"), 2, new Callback() {
			public void callback() {
				FrParamUser frParamUser = new FrParamUser(menu);
				frParamUser.setVisible(true);
				if (frParamUser.isGUIchanged()) {
					Font refFont = new JLabel().getFont();
					// Language code 6 switches to a fixed font family; other languages keep the
					// current label font's family and style and change only the size.
					if (6 == Global.getLanguage()) {
						GlobalInWuicStd.setUIFont(new java.awt.Font("MS Song", refFont.getStyle(), 
								Global.getInstance().getParametersFromPropertyFiles().getFontSize()));
					}
					else {
						GlobalInWuicStd.setUIFont(new java.awt.Font(refFont.getName(), refFont.getStyle(), 
								Global.getInstance().getParametersFromPropertyFiles().getFontSize()));
					}
					Main.rebuildMainMenu();
				}
			}
		});

		// Group ids are compared as strings, so "1" and "2" pass this check and "3" does not; "10"
		// would also pass because "1" sorts before "2".
		if (GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("2") <= 0) {
			addMenuItem("Preferences16.gif", getAppResStr("Anwendungsparameter"), new Callback() {
				public void callback() {
					new FrParamFachlich(menu).setVisible(true);
				}
			});
		}
		
		// The scanner reader item appears only when the executable under ./bin is readable at
		// menu-building time; exec failures are only logged.
		if (Global.isProfessional()) {
			File readExe = new File("./bin/Data_Read.exe");
			if (readExe.canRead()) {
				addMenuItem(getAppResStr("Mobilscannerdaten_auslesen"), 4, new Callback() {
					public void callback() {
						try {
							Runtime.getRuntime().exec("./bin/Data_Read.exe");
						} catch(Exception ex){
							Logger.getInstance().error(this.getClass(), ex);
						}
					}
				});
			}
		}

		if (Global.isProfessional()) {
			addMenuItem("Import16.gif", getAppResStr("Mobilscannerdaten_importieren"), true, 4, new Callback() {
				public void callback() {
					new FrSbImportMobileScanner(menu).setVisible(true);
				}
			});
		}

		// Requires confirmation first, then a .txt file choice; cancelling either step imports
		// nothing.
		addMenuItem("Import16.gif", getAppResStr("Systematik_importieren"), true, 4, new Callback() {
			public void callback() {
				if (StandardDialog.generalConfirme(menu, getAppResStr("Systematik_importieren"), new String[] {
						getAppResStr("SysImp1"),
						getAppResStr("SysImp2"),
						getAppResStr("SysImp3"),
						getAppResStr("SysImp4"),
						"",
						getAppResStr("Wollen_Sie_fortfahren")})) {
					JFileChooser fileDialog = new JFileChooser();
					fileDialog.setDialogTitle(getAppResStr("Import-Datei-auswaehlen"));
					fileDialog.setFileFilter(new GenericFileFilter(new String[] {".txt"}));
					if (fileDialog.showOpenDialog(menu) == JFileChooser.APPROVE_OPTION) {
						String importFile = fileDialog.getSelectedFile().getPath();
						SystematikImport systematikImport = new SystematikImport();
						systematikImport.importFromTextFile(importFile);
					}
				}
			}
		});
		
		addSeparator();
		
		addMenuItem("Print16.gif", getAppResStr("Barcodes_drucken"), true, 4, new Callback() {
			public void callback() {
				new FrSbBarcodePrint(menu).setVisible(true);
			}
		});

		addMenuItem("Print16.gif", getAppResStr("Barcodes_nachdrucken"), true, 4, new Callback() {
			public void callback() {
				new FrSbBarcodePrintExisting(menu).setVisible(true);
			}
		});

		// When labels are buffered, the print dialog opens only if Global's label buffer holds
		// entries; otherwise an explanatory text is shown instead of an empty print run.
		if (Parameter.getInstance().isBufferedLabelPrint()) {
			addMenuItem("Print16.gif", getAppResStr("Buchruecken-Etiketten_drucken"), true, 5, new Callback() {
				public void callback() {
					if (Global.getInstance().labels.size() > 0) {
						new FrSbLabelPrintBre(menu).setVisible(true);
					}
					else {
						StandardDialog.presentText(menu, new String[] {
								getAppResStr("BRE_Info_Line_1"),
								"",
								getAppResStr("BRE_Info_Line_3"),
								getAppResStr("BRE_Info_Line_4")});
					}
				}
			});
		}

		// When the systematics concept is "K", the reprint item is left out; the same check hides
		// other systematics items further down.
		if (!"K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT))) {
			addMenuItem("Print16.gif", getAppResStr("Buchruecken-Etiketten_nachdrucken"), true, 4, new Callback() {
				public void callback() {
					new FrSbLabelPrintBreNach(menu).setVisible(true);
				}
			});
		}
		
		addSeparator();

		// The dialog field is set before the checker is installed because the checker reads the
		// user id and password from it.
		addMenuItem(getAppResStr("Benutzer_wechseln"), true, 0, new Callback() {
			UserPasswordDialog dialog;
			public void callback() {
				dialog = new UserPasswordDialog(menu);
				dialog.setChecker(new UserPasswordDialog.Checker() {
					public boolean isInputAccepted() {
						DoUser doUser = new DoUser();
						if (doUser.loadById(dialog.getUserId())) {
							// The stored password is compared with Crypt.encrypt of the typed
							// text, so both sides are in the same encoded form; an unknown user id
							// fails the load and returns false.
							if (doUser.getText("BnPasswort").equals(Crypt.encrypt(dialog.getPasswordText()))) {
								setVisible(false);
								// On a match, the current user is switched, data objects record
								// changes under the new name, and the main menu is rebuilt so
								// every group-dependent item and button is recalculated.
								GlobalInWui.getInstance().getCurrentUser().change(dialog.getUserId());
								DataObject.setRecordingUser(GlobalInWui.getInstance().getCurrentUser().getUserName());
								Main.rebuildMainMenu();
								return true;
							}
						}
						// Returning false keeps the password dialog open for another try.
						return false;
					}
				});
				dialog.setVisible(true);
			}	
		});

		addMenuItem("Export16.gif", getTranslation("TEXT_DB_BACKUP"), true, 4, new Callback() {
			public void callback() {
				new FrSbBackup(menu).setVisible(true);
			}
		});

		// Same close-all steps as in menuWithoutLicence: frames, then tabs, then a garbage
		// collection request.
		addMenuItem(getAppResStr("Offene_Fenster_schliessen"), 0, new Callback() {
			public void callback() {
				MustFrame.closeAll(true);
				removeAllTabs();
				Runtime.getRuntime().gc();
			}
		});

		// Same log viewing logic as in menuWithoutLicence.
		addMenuItem(getAppResStr("Log-Datei_ansehen"), 0, new Callback() {
			public void callback() {
				if (Global.isSpecialsTestkunde()) {
					Logger.getInstance().writeLastDebugs("Opening Log-File");
				}
				String fileName = Global.getPerpustakaanUserDataDir() + File.separatorChar + "application.log";
				if (System.getProperty( "os.name" ).toLowerCase().indexOf("windows") != -1) {
					try {
						Runtime.getRuntime().exec("Notepad " + fileName);
					} catch (IOException e) {
						Logger.getInstance().error(this.getClass(), e);
						setMessageToKeep(e.getMessage());
					}
				}
				else {
					Exception exc = GlobalInWui.getInstance().openFileGetException(fileName);
					if (exc != null) {
						setMessageToKeep(exc.getMessage());
					}
				}
			}
		});

		addMenuItem(getAppResStr("Beenden"), 0, new Callback() {
			public void callback() {
				closeRequest();
			}
		});

		// The returned menu is kept so the write-access check at the end can disable the whole
		// menu when the database rejects writes.
		JMenu menu2 = newMenu(getAppResStr("Thekenfunktionen"), 2);

		addMenuItem("search16.png", getAppResStr("Recherche"), 
				3, KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK, new Callback() {
			public void callback() {
				openRecherche();
			}
		});

		if (Global.isProfessional()) {
			addMenuItem(getAppResStr("Medienauskunft"), 3,
					KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK, new Callback() {
				public void callback() {
					open(MedienAuskunftTabInlay.class, new ContainerCreator() {
						public PublishableContainer create() {
							return new MedienAuskunftTabInlay(menu);
						}
					});
				}
			});
		}

		if (Global.isProfessional()) {
			addMenuItem("Import16.gif", getAppResStr("Check-In"), 3, new Callback() {
				public void callback() {
					open(AnwesendTabInlay.class, new ContainerCreator() {
						public PublishableContainer create() {
							return new AnwesendTabInlay(menu, esr);
						}
					});
				}
			});
		}
		
		addMenuItem("loan16.png", getAppResStr("Ausleihe"), 2, KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK, new Callback() {
			public void callback() {
				openAusleihe();
			}
		});

		addMenuItem("prolong16.png", getAppResStr("Verlaengerung"), 3, 
				KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK, new Callback() {
			public void callback() {
				openVerlaengerung();
			}
		});

		addMenuItem("return16.png", getAppResStr("Rueckgabe(Aktion)"), 3, 
				KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK, new Callback() {
			public void callback() {
				openRuecknahme();
			}
		});

		// The individual return item exists only on workstations with RFID; it uses the tab with
		// the individual flag set to true or the individual frame.
		if (GlobalInWui.getInstance().gotRFID()) {
			addMenuItem("return16.png", getAppResStr("Individuelle_Rueckgabe"), 3,
					KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK, new Callback() {
				public void callback() {
					if (Parameter.getInstance().isMultipleTabFrame()) {
						open(RuecknahmeTabInlay.class, new ContainerCreator() {
							public PublishableContainer create() {
								return new RuecknahmeTabInlay(menu, true, esr);
							}
						});
					}
					else {
						FrRunaSlIndiv.open(menu);
					}
				}
			});
		}

		// The current reader is loaded with -1 before the account view opens, so the view starts
		// from that state rather than from whatever reader was loaded before.
		addMenuItem(getAppResStr("Konto"), 3, new Callback() {
			public void callback() {
				esr.getCurrentReader().load(-1);
				if (Parameter.getInstance().isMultipleTabFrame()) {
					open(AccountTabInlay.class, new ContainerCreator() {
						public PublishableContainer create() {
							return new AccountTabInlay(menu, esr);
						}
					});
				}
				else {
					FrAccountSl.open(menu, true);
				}
			}
		});

		addMenuItem("Edit16.gif", getAppResStr("Fixes_Rueckgabedatum"), 4, new Callback() {
			public void callback() {
				FrLendDate.open(menu);
			}
		});

		if (Global.isProfessional()) {
			addMenuItem("hypertext16.png", getAppResStr("Reservierungs-Liste"), true, 4, new Callback() {
				public void callback() {
					new FrSbReservationList(menu).setVisible(true);
				}
			});
		}
		
		addMenuItem("Print16.gif", getAppResStr("Schadcodes_drucken"), 3, new Callback() {
			public void callback() {
				new FrSbBeschBarcodePrint(menu).setVisible(true);
			}
		});
		
		// The three group items share one pattern: in multi-tab mode a tab inlay is opened,
		// otherwise the main instance of the matching frame.
		if (Global.isLearnigAidStuffToOffer()) {
			addSeparator();
			addMenuItem("loan16.png", getAppResStr("Gruppenausleihe"), 4, new Callback() {
				public void callback() {
					if (Parameter.getInstance().isMultipleTabFrame()) {
						open(GruppenausleiheInlay.class, new ContainerCreator() {
							public PublishableContainer create() {
								return new GruppenausleiheInlay(menu, esr);
							}
						});
					}
					else {
						FrGruppenausleihe.openMainInstance(menu);
					}
				}
			});
			addMenuItem("prolong16.png", getAppResStr("Gruppenverlaengerung"), 4, new Callback() {
				public void callback() {
					if (Parameter.getInstance().isMultipleTabFrame()) {
						open(GruppenverlaengerungInlay.class, new ContainerCreator() {
							public PublishableContainer create() {
								return new GruppenverlaengerungInlay(menu, esr);
							}
						});
					}
					else {
						FrGruppenverlaengerung.openMainInstance(menu);
					}
				}
			});
			addMenuItem("return16.png", getAppResStr("Gruppenrueckgabe"), 4, new Callback() {
				public void callback() {
					if (Parameter.getInstance().isMultipleTabFrame()) {
						open(GruppenruecknahmeInlay.class, new ContainerCreator() {
							public PublishableContainer create() {
								return new GruppenruecknahmeInlay(menu, esr);
							}
						});
					}
					else {
						FrGruppenrueckgabe.openMainInstance(menu);
					}
				}
			});
		}
		
		if (Global.isProfessional()) {
			addMenuItem("prolong16.png", getAppResStr("Globale_Verlaengerung"), 6, new Callback() {
				public void callback() {
					new FrSbProlongMultiple(menu).setVisible(true);
				}
			});
		}

		// Besides the overview and wizard, each new-entry item reuses the main instance of its
		// frame and calls newInputIfVacant on it.
		newMenu(getAppResStr("Katalog"));

		addMenuItem("mediaoverview16.png", getAppResStr("Uebersicht_(alle_MA)"), 5, KeyEvent.VK_K, 
				InputEvent.CTRL_DOWN_MASK, new Callback() {
			public void callback() {
				openKata();
			}
		});

		if (Global.isProfessional()) {
			addMenuItem("wizard16.png", getAppResStr("Wizard"), 5, KeyEvent.VK_W, 
					InputEvent.CTRL_DOWN_MASK, new Callback() {
				public void callback() {
					openKatPending();
				}
			});
		}
		
		addMenuItem("newbook16.png", getAppResStr("Neues_Buch"), 5, new Callback() {
			public void callback() {
				openKataNewEntry();
			}
		});

		addMenuItem("New16.gif", getAppResStr("Neue_Zeitschrift"), 5, new Callback() {
			public void callback() {
				FrKataPrNp.getOrCreateMainInstance(menu).newInputIfVacant();
			}
		});

		addMenuItem("New16.gif", getAppResStr("Neue_DVD/BD/Video"), 5, new Callback() {
			public void callback() {
				FrKataPrVideo.getOrCreateMainInstance(menu).newInputIfVacant();
			}
		});

		addMenuItem("New16.gif", getAppResStr("Neuer_Tontraeger"), 5, new Callback() {
			public void callback() {
				FrKataPrSc.getOrCreateMainInstance(menu).newInputIfVacant();
			}
		});

		addMenuItem("New16.gif", getAppResStr("Neues_Spiel"), 5, new Callback() {
			public void callback() {
				FrKataPrGm.getOrCreateMainInstance(menu).newInputIfVacant();
			}
		});

		addMenuItem("New16.gif", getAppResStr("Neuer_Aufsatz"), 5, new Callback() {
			public void callback() {
				FrKataPrEs.getOrCreateMainInstance(menu).newInputIfVacant();
			}
		});

		addMenuItem("New16.gif", getAppResStr("Neue_Sonstige_Medienart"), 5, new Callback() {
			public void callback() {
				FrKataPrOt.getOrCreateMainInstance(menu).newInputIfVacant();
			}
		});

		// Added only in multi-tab mode; the callback checks the mode again and does nothing
		// otherwise.
		if (Parameter.getInstance().isMultipleTabFrame()) {
			addMenuItem("New16.gif", getAppResStr("Zeitschriftenzugang"), 5, new Callback() {
				public void callback() {
					if (Parameter.getInstance().isMultipleTabFrame()) {
						open(NewspaperAdmissionInlay.class, new ContainerCreator() {
							public PublishableContainer create() {
								return new NewspaperAdmissionInlay(menu);
							}
						});
					}
				}
			});
		}

		addSeparator();
		
		addMenuItem("search16.png", getAppResStr("Recherche"), 
				1, KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK, new Callback() {
			public void callback() {
				openRecherche();
			}
		});

		addSeparator();

		// A Variant also supplies extra search words through getToBeFoundAlsoBy, so this item can
		// be found under "Signatur" as well as its own text.
		addMenuItem(new Variant() { // Systematik
			public String getImageIconName() {
				return "Edit16.gif";
			}
			public String getMenuItemText() {
				return getAppResStr("Systematik_verwalten");
			}
			public int getSubjectArea() {
				return 4;
			}
			public Callback getCallback() {
				return new Callback() {
					public void callback() {
						// Concept "K" always opens its own frame; otherwise the tab or frame
						// choice follows the multi-tab parameter.
						if ("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT))) {
							FrKlarSyst.getOrCreateMainInstance().setVisible(true);
						}
						else if (Parameter.getInstance().isMultipleTabFrame()) {
							open(SystematikInlay.class, new ContainerCreator() {
								public PublishableContainer create() {
									return new SystematikInlay(menu);
								}
							});
						}
						else {
							FrSystemSl.getOrCreateMainInstance().setVisible(true);		
						}
					}
				};
			}
			public String[] getToBeFoundAlsoBy() {
				return new String[] {getAppResStr("Signatur")};
			}
		});

		if (!"K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT))) {
			addMenuItem(getAppResStr("Systematik_verwenden"), 4, new Callback() {
				public void callback() {
					FrSyst.getOrCreateMainInstance().open();
				}
			});
		}

		if (Global.isProfessional()) {
			addMenuItem("Edit16.gif", getAppResStr("Synonyme"), 6, new Callback() {
				public void callback() {
					if (Parameter.getInstance().isMultipleTabFrame()) {
						open(SynonymeInlay.class, new ContainerCreator() {
							public PublishableContainer create() {
								return new SynonymeInlay(menu);
							}
						});
					}
					else {
						FrSynonymSl.getOrCreateMainInstance().setVisible(true);
					}
				}
			});
		}
		
		// Items between beginSubMenu and closeSubMenu go into the submenu; each beginSubMenu here
		// is closed before the next top-level item.
		beginSubMenu("Edit16.gif", getAppResStr("Auswahlboxinhalte"), 6);
		addMenuItem("Edit16.gif", getAppResStr("Medienarten"), 6, new Callback() {
			public void callback() {
				if (Parameter.getInstance().isMultipleTabFrame()) {
					open(MedArtInlay.class, new ContainerCreator() {
						public PublishableContainer create() {
							return new MedArtInlay(menu);
						}
					});
				}
				else {
					FrMedArtSl.getOrCreateMainInstance().setVisible(true);
				}
			}
		});

		addMenuItem("Edit16.gif", getAppResStr("Sprache"), 6, new Callback() {
			public void callback() {
				FrSprache.getOrCreateMainInstance().open();
			}
		});

		addMenuItem("Edit16.gif", getAppResStr("Interessenskreise"), 6, new Callback() {
			public void callback() {
				FrInterKreis.getOrCreateMainInstance().open();
			}
		});

		addMenuItem("Edit16.gif", getAppResStr("Titel-Sperrung"), 6, new Callback() {
			public void callback() {
				FrSperrKat.getOrCreateMainInstance().open();
			}
		});
			
		addMenuItem("Edit16.gif", getAppResStr("Nichtverfuegbarkeit"), 6, new Callback() {
			public void callback() {
				FrNichtVf.getOrCreateMainInstance().open();
			}
		});
			
		addMenuItem("Edit16.gif", getAppResStr("Schadcodes"), 6, new Callback() {
			public void callback() {
				open(SchadCodesInlay.class, new ContainerCreator() {
					public PublishableContainer create() {
						return new SchadCodesInlay(menu);
					}
				});
			}
		});

		addMenuItem("Edit16.gif", getAppResStr("Loeschgrund"), 6, new Callback() {
			public void callback() {
				FrMedAbgGrnd.getOrCreateMainInstance().open();
			}
		});
		
		if (Global.isCompanyStuffToOffer()) {
			addMenuItem("Edit16.gif", getAppResStr("Projekte"), 6, new Callback() {
				public void callback() {
					FrProjekt.getOrCreateMainInstance().open();
				}
			});
		}
		
		// The Standorte item appears only when SAVE_LOCATION is true; the same item is added again
		// in the Leser submenu under the same condition.
		if (Parameter.getInstance().getValueAsBoolean(Parameter.SAVE_LOCATION)) {
			addMenuItem("Edit16.gif", getAppResStr("Standorte"), 6, new Callback() {
				public void callback() {
					FrStandort.getOrCreateMainInstance().open();
				}
			});
		}

		closeSubMenu();
		
		if (Global.isOrderModule()) {
			addMenuItem("Edit16.gif", getAppResStr("Fachbereiche"), 6, new Callback() {
				public void callback() {
					FrFachber.getOrCreateMainInstance().open();
				}
			});
		}

		addSeparator();
		
		if (Global.isOrderModule()) {
			addMenuItem("Edit16.gif", getAppResStr("Bedarfsplanung"), 4, new Callback() {
				public void callback() {
					FrBedarfPlSl.openMainInstance(menu);
				}
			});
		}
		
		if (Parameter.getInstance().isAntolin()) {
			addMenuItem("Import16.gif", getAppResStr("Antolin-Abgleich"), true, 4, new Callback() {
				public void callback() {
					new FrSbAntolinAbgleich(menu).setVisible(true);
				}
			});
		}

		addMenuItem(getAppResStr("Nutzungsschluessel"), 4, new Callback() {
			public void callback() {
				open(LizenzInlay.class, new ContainerCreator() {
					public PublishableContainer create() {
						return new LizenzInlay(menu);
					}
				});
			}
		});

		addMenuItem(getAppResStr("Beschaedigungen"), 4, new Callback() {
			public void callback() {
				FrBeschaedSl.getOrCreateMainInstance(menu).open();
			}
		});

		// Price update is offered when either the order module or the invoice module or cloud is
		// active.
		if (Global.isOrderModule() || Global.isInvoiceModuleOrCloud()) {
			addMenuItem(getAppResStr("Preise_aktualisieren"), 4, new Callback() {
				public void callback() {
					new FrSbPriceActualisation(menu).setVisible(true);
				}
			});
		}
		
		if (Global.isProfessional()) {
			addMenuItem(getAppResStr("Inventur_per_Scan"), 4, new Callback() {
				public void callback() {
					FrInventoryScan.openMainInstance(menu);
				}
			});
			addMenuItem("Remove16.gif", getAppResStr("Medien-Loeschung"), 4, new Callback() {
				public void callback() {
					FrMedienLoeschung.openMainInstance(menu);
				}
			});
		}

		addMenuItem("Remove16.gif", getAppResStr("Medien-Papierkorb"), 4, new Callback() {
			public void callback() {
				FrMedienAbgSl.openMainInstance(menu);
			}
		});

		beginSubMenu("Import16.gif", getAppResStr("Import/Export"), 4);

		addMenuItem("Import16.gif", getAppResStr("CSV-Medienimport"), true, 4, new Callback() {
			public void callback() {
				new FrSbMediaImport(menu).setVisible(true);
			}
		});

		addMenuItem("Import16.gif", getAppResStr("CSV-Katalogdatenimport"), true, 4, new Callback() {
			public void callback() {
				new FrSbCatalogDataImportFromPerpExp(menu).setVisible(true);
			}
		});

		if (Global.isProfessional()) {
			addMenuItem(getAppResStr("Katalogdaten_anfordern"), true, 4, new Callback() {
				public void callback() {
					new FrSbOrderCatData(menu).setVisible(true);
				}
			});
		}
		
		if (Global.isProfessional()) {
			addMenuItem("Import16.gif", getAppResStr("Mab-Import"), true, 4, new Callback() {
				public void callback() {
					new FrSbCatalogDataImport(menu).setVisible(true);
				}
			});
		}

		if (Global.isProfessional()) {
			addMenuItem("Import16.gif", getAppResStr("BibTeX-Import"), true, 4, new Callback() {
				public void callback() {
					new FrSbBibtexImport(menu).setVisible(true);
				}
			});
		}

		if (Global.isProfessional()) {
			addMenuItem("Import16.gif", getAppResStr("Katalogdaten_nachtragen"), true, 4, new Callback() {
				public void callback() {
					new FrSbCatalogDataAddition(menu).setVisible(true);
				}
			});
		}

		if (Global.isProfessional()) {
			// The export thread starts only if the start dialog was not cancelled, and it writes
			// to the file spec chosen in the dialog.
			addMenuItem("Export16.gif", "MAB-Export", true, 8, new Callback() {
				public void callback() {
					ExportStartDialog dialog = 
							new ExportStartDialog(menu, "MAB-Export", 
									Parameter.getInstance(),
									Parameter.MAB2_EXPORT_OUTPUT_FILE_NAME);
					dialog.setVisible(true);
					if (! dialog.isCanceled()) {
						// The controller frame is attached before start so the thread can report
						// progress from its first step.
						ExportMabThread thread = new ExportMabThread(GlobalInWui.getInstance(), dialog.getFileSpec());
						BatchThreadControllerFrame controller = new BatchThreadControllerFrame();
						controller.setTitle(getAppResStr("MainMenu.Export"));
						thread.setThreadController(controller);
						thread.start();
					}
				}
			});
		}

		closeSubMenu();

		
		// The Reorganisation submenu runs bulk changes; several items here go through confirmation
		// dialogs or background runners.
		beginSubMenu(getAppResStr("Reorganisation"), 6);

		if (!"K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT))) {
			addMenuItem(getAppResStr("Systematikgruppen-Tausch"), true, new Callback() {
				public void callback() {
					new FrSbSignTausch(menu).setVisible(true);
				}
			});
		}

		addMenuItem(getAppResStr("Schlagwort-Tausch"), true, new Callback() {
			public void callback() {
				new FrSbSchlagwortTausch(menu).setVisible(true);
			}
		});

		addMenuItem(getAppResStr("Raum-Tausch_(Umzug)"), true, new Callback() {
			public void callback() {
				new FrSbRaumTausch(menu).setVisible(true);
			}
		});

		addMenuItem(getAppResStr("Schlagwortliste_neu_aufbauen"), new Callback() {
			public void callback() {
				// DesktopProcessRunner runs the catchword rebuild; when done, a success shows the
				// process's final message and a failure shows the event message only if one is
				// present.
				final CatchwordBuild process = new CatchwordBuild(esr);
				new DesktopProcessRunner(process, new ThreadDoneListener() {
					public void threadDone(ThreadDoneEvent e) {
						if (e.wasSuccessful()) {
							setMessageToKeep(process.getFinalMessage());
						}
						else {
							if (e.getEventMessage() != null) {
								setMessageToKeep(e.getEventMessage());
							}
						}
					}
				});

			}
		});

		addMenuItem(getAppResStr("Kaufpreis-Uebertrag"), true, 8, new Callback() {
			public void callback() {
				new KaufpreisNachtrag(menu);
			}
		});

		addMenuItem(getAppResStr("Jahrgang-Manipulation"), true, 8, new Callback() {
			public void callback() {
				// Runs only after confirmation; on success, the status line shows the number of
				// changed entries followed by the translated "changes" text.
				if (StandardDialog.generalConfirme(menu, getAppResStr("Jahrgang-Manipulation"), new String[] {
						getAppResStr("Fuegt_vor_allen_einstelligen_numerischen_Jahrgaengen_eine_fuehrende_Null_an"),
						"",
						getAppResStr("Wollen_Sie_fortfahren")})) {
					final JahrgangManipulation jahrgangManipulation = new JahrgangManipulation(esr);
					new DesktopProcessRunner(jahrgangManipulation, new ThreadDoneListener() {
						public void threadDone(ThreadDoneEvent e) {
							if (e.wasSuccessful()) {
								setMessageToKeep(jahrgangManipulation.getAmount() + " " + getTranslation("TEXT_CHANGES"));
							}
							else {
								if (e.getEventMessage() != null) {
									setMessageToKeep(e.getEventMessage());
								}
							}
						}
					});

				}
			}
		});

		// Return date updating is offered only when SCHULJAHRESENDE is set to a positive value.
		if (Parameter.getInstance().getValueAsInt(Parameter.SCHULJAHRESENDE) > 0) {
			addMenuItem(getAppResStr("Rueckgabedatum_aktualisieren"), true, 8, new Callback() {
				public void callback() {
					new FrSbReturnDateActualisation(menu).setVisible(true);
				}
			});
		}

		addMenuItem("Remove16.gif", getAppResStr("Medien_von_bis_loeschen"), true, new Callback() {
			public void callback() {
				new FrSbMedienLoeVonBis(menu).setVisible(true);
			}
		});

		closeSubMenu();
		
		// The Leser menu holds reader entry, lookup lists, imports, printing and the class shift
		// functions.
		newMenu(getAppResStr("Leser"), 5);

		addMenuItem("newreader16.png", getAppResStr("Neuer_Leser"), 5, KeyEvent.VK_N, 
				InputEvent.CTRL_DOWN_MASK, new Callback() {
			public void callback() {
				openLeserNewEntry();
			}
		});

		addMenuItem("reader16.png", getAppResStr("Leserbestand"), 4, new Callback() {
			public void callback() {
				openLeser();
			}
		});

		beginSubMenu("Edit16.gif", getAppResStr("Auswahlboxinhalte"), 6);

		addMenuItem("Edit16.gif", getAppResStr("Sperrungsarten"), 6, new Callback() {
			public void callback() {
				FrSperrung.getOrCreateMainInstance().open();
			}
		});
		
		addMenuItem("Edit16.gif", getAppResStr("Lesergruppen"), 6, new Callback() {
			public void callback() {
				if (Parameter.getInstance().isMultipleTabFrame()) {
					open(LesergruppenInlay.class, new ContainerCreator() {
						public PublishableContainer create() {
							return new LesergruppenInlay(menu);
						}
					});
				}
				else {
					FrLeserGruSl.getOrCreateMainInstance().open();
				}
			}
		});

		// This Variant picks its view by SAVE_LOCATION rather than by the multi-tab parameter:
		// with SAVE_LOCATION true it opens the tab inlay, otherwise the frame. It can also be
		// found under "Klasse".
		addMenuItem(new Variant() { // Ausleihgruppen
			public String getImageIconName() {
				return "Edit16.gif";
			}
			public String getMenuItemText() {
				return getAppResStr("Ausleihgruppen");
			}
			public int getSubjectArea() {
				return 6;
			}
			public Callback getCallback() {
				return new Callback() {
					public void callback() {
						if (Parameter.getInstance().getValueAsBoolean(Parameter.SAVE_LOCATION)) {
							open(AusleihgruppenInlay.class, new ContainerCreator() {
								public PublishableContainer create() {
									return new AusleihgruppenInlay(menu);		
								}
							});
						}
						else {
							FrAuslGru.getOrCreateMainInstance().open();
						}
					}
				};
			}
			public String[] getToBeFoundAlsoBy() {
				return new String[] {getAppResStr("Klasse")};
			}
		});

		if (Global.isLearnigAidStuffToOffer()) {
			addMenuItem("Edit16.gif", getAppResStr("Zweig"), 6, new Callback() {
				public void callback() {
					if (Parameter.getInstance().isMultipleTabFrame()) {
						open(ZweigInlay.class, new ContainerCreator() {
							public PublishableContainer create() {
								return new ZweigInlay(menu);
							}
						});
					}
					else {
						FrZweigSl.getOrCreateMainInstance().setVisible(true);
					}
				}
			});
		}

		if (Global.isLearnigAidStuffToOffer()) {
			addMenuItem("Edit16.gif", getAppResStr("Bilingualitaet"), 6, new Callback() {
				public void callback() {
					if (Parameter.getInstance().isMultipleTabFrame()) {
						open(BilingualitaetInlay.class, new ContainerCreator() {
							public PublishableContainer create() {
								return new BilingualitaetInlay(menu);
							}
						});
					}
					else {
						FrBilingualSl.getOrCreateMainInstance().setVisible(true);
					}
				}
			});
		}

		if (Global.isLearnigAidStuffToOffer()) {
			addMenuItem("Edit16.gif", getAppResStr("Religion"), 6, new Callback() {
				public void callback() {
					if (Parameter.getInstance().isMultipleTabFrame()) {
						open(ReligionInlay.class, new ContainerCreator() {
							public PublishableContainer create() {
								return new ReligionInlay(menu);
							}
						});
					}
					else {
						FrReligionSl.getOrCreateMainInstance().setVisible(true);
					}
				}
			});
		}

		if (Global.isLearnigAidStuffToOffer()) {
			addMenuItem("Edit16.gif", getAppResStr("Fremdsprachen"), 6, new Callback() {
				public void callback() {
					if (Parameter.getInstance().isMultipleTabFrame()) {
						open(FremdsprachenInlay.class, new ContainerCreator() {
							public PublishableContainer create() {
								return new FremdsprachenInlay(menu);
							}
						});
					}
					else {
						FrFrmdSpraSl.getOrCreateMainInstance().setVisible(true);
					}
				}
			});
		}

		if (Global.isLearnigAidStuffToOffer()) {
			addMenuItem("Edit16.gif", getAppResStr("Kurse"), 6, new Callback() {
				public void callback() {
					if (Parameter.getInstance().isMultipleTabFrame()) {
						open(KurseInlay.class, new ContainerCreator() {
							public PublishableContainer create() {
								return new KurseInlay(menu);		
							}
						});
					}
					else {
						FrKurseSl.getOrCreateMainInstance().open();
					}
				}
			});
		}

		if (Parameter.getInstance().getValueAsBoolean(Parameter.SAVE_LOCATION)) {
			addMenuItem("Edit16.gif", getAppResStr("Standorte"), 6, new Callback() {
				public void callback() {
					FrStandort.getOrCreateMainInstance().open();
				}
			});
		}

		closeSubMenu();

		if (Global.isInvoiceModuleOrCloud()) {
			addMenuItem("Edit16.gif", getAppResStr("Standardposten"), 6, new Callback() {
				public void callback() {
					open(PostenInlay.class, new ContainerCreator() {
						public PublishableContainer create() {
							return new PostenInlay(menu);
						}
					});
				}
			});
		}

		addMenuItem("Remove16.gif", getAppResStr("Leser-Papierkorb"), 4, new Callback() {
			public void callback() {
				FrLeserAbgSl.openMainInstance(menu);
			}
		});

		
		// Reader import items appear only for German professional installations, and each one only
		// when isAllowed accepts its variant key.
		if (Global.isGerman() && Global.isProfessional()) {
			addSeparator();

			if (isAllowed("asvbw")) {
				addMenuItem("Import16.gif", getAppResStr("ASV-BW-Import"), true, 4, new Callback() {
					public void callback() {
						new FrSbASVBwImport(menu).setVisible(true);
					}
				});
			}

			if (isAllowed("asvbayern")) {
				addMenuItem("Import16.gif", getAppResStr("ASV-Bayern-Import"), true, 4, new Callback() {
					public void callback() {
						new FrSbASVBayernImport(menu).setVisible(true);
					}
				});
			}

			if (isAllowed("svp")) {
				addMenuItem("Import16.gif", getAppResStr("SVP-BW-Import"), true, 4, new Callback() {
					public void callback() {
						new FrSbSvpBwImport(menu).setVisible(true);
					}
				});
			}

			if (isAllowed("splan")) {
				addMenuItem("Import16.gif", getAppResStr("S-Plan-Import"), true, 4, new Callback() {
					public void callback() {
						new SchuelerImportAction(menu);
					}
				});
			}

			if (isAllowed("schkartei")) {
				addMenuItem("Import16.gif", getAppResStr("Schulkartei-Import"), true, 4, new Callback() {
					public void callback() {
						new FrSbSchulKarteiImport(menu).setVisible(true);
					}
				});
			}

			if (isAllowed("baySD")) {
				addMenuItem("Import16.gif", getAppResStr("Import_Bayerische_Schuelerdatei"), true, 4, new Callback() {
					public void callback() {
						new FrSbImportBayrSchuelerdatei(menu).setVisible(true);
					}
				});
			}

			if (isAllowed("schild")) {
				addMenuItem("Import16.gif", getAppResStr("SchILD-NRW-Import"), true, 4, new Callback() {
					public void callback() {
						new FrSbSchildImport(menu).setVisible(true);
					}
				});
			}
			
			if (isAllowed("iserv")) {
				addMenuItem("Import16.gif", getAppResStr("iServ-Import"), true, 4, new Callback() {
					public void callback() {
						new FrSbIServImport(menu).setVisible(true);
					}
				});
			}
			
			if (isAllowed("sibank")) {
				addMenuItem("Import16.gif", getAppResStr("Sibank-Import"), true, 4, new Callback() {
					public void callback() {
						new FrSbSibankImport(menu).setVisible(true);
					}
				});
			}
			
			if (isAllowed("fuxschool")) {
				addMenuItem("Import16.gif", "FuxSchool-Import", true, 4, new Callback() {
					public void callback() {
						new FrSbFuxSchoolImport(menu).setVisible(true);
					}
				});
			}
			
			if (isAllowed("winschool")) {
				addMenuItem("Import16.gif", getAppResStr("WinSCHOOL-Import"), true, 4, new Callback() {
					public void callback() {
						new FrSbWinSCHOOLImport(menu).setVisible(true);
					}
				});
			}
			
			if (Global.isSchoolLibraryOrLearnigAidStuffToOffer()) {
				addMenuItem("Import16.gif", getAppResStr("Winprosa-Import"), true, 4, new Callback() {
					public void callback() {
						new FrSbWinprosaImport(menu).setVisible(true);
					}
				});
			}
			
			// This import uses the "schild" key of isAllowed and also requires the learning aid
			// edition.
			if (Global.isLearnigAidStuffToOffer() && isAllowed("schild")) {
				addMenuItem("Import16.gif", "Kurs42-Import", true, 4, new Callback() {
					public void callback() {
						new FrSbKurs42Import(menu).setVisible(true);
					}
				});
			}
			
			if (Global.isLearnigAidStuffToOffer()) {
				addMenuItem("Import16.gif", getAppResStr("Allgemeiner_Kurs-Import"), true, 4, new Callback() {
					public void callback() {
						new FrSbKursImportAllgemeinBeiID(menu).setVisible(true);
					}
				});
			}

		}

		if (Global.isProfessional()) {
			addMenuItem("Import16.gif", getAppResStr("Bilder_Lesern_zuordnen"), true, 6, new Callback() {
				public void callback() {
					new FrSbAssignReaderImages(menu).setVisible(true);
				}
			});
		}

		addSeparator();

		addMenuItem("Print16.gif", getAppResStr("Ausweise_drucken"), true, 4, new Callback() {
			public void callback() {
				
				new FrSbIdCardPrint(menu).setVisible(true);
			}
		});

		// Backside printing needs a non-empty AUSWEIS_RUECKSEITE value and an ID_CARD_PRINTING
		// value other than "C".
		if (Parameter.getInstance().getValue(Parameter.AUSWEIS_RUECKSEITE).length() > 0) {
			if (!"C".equals(Parameter.getInstance().getValue(Parameter.ID_CARD_PRINTING))) {
				addMenuItem("Print16.gif", getAppResStr("Ausweis-Rueckseiten_drucken"), true, 4, new Callback() {
					public void callback() {
						new FrSbCardBacksidePrint(menu).setVisible(true);
					}
				});
			}
		}

		addMenuItem("Print16.gif", getAppResStr("Leserlisten_mit_Barcode"), true, 4, new Callback() {
			public void callback() {
				// ESOV installations get their own barcode list dialog.
				if (Global.isEsov()) {
					new FrSbLoanerBarcodeListEsov(menu).setVisible(true);
				}
				else {
					new FrSbLoanerBarcodeList(menu).setVisible(true);
				}
			}
		});

		if (Global.areVersion61FunctionsToOffer() || Global.isSpecialsTestkunde()) {
			addMenuItem("Print16.gif", getAppResStr("Serienbriefe"), true, 4, new Callback() {
				public void callback() {
					new FrSbMailMerge(menu, esr).setVisible(true);
				}
			});
		}

		// Before shifting, a preview lists each non-archived loan group whose successor name
		// differs, for example "5a -> 6a"; groups mapped to themselves are left out of the list.
		if (Global.isSchoolLibraryStuffToOffer() || Global.isLearnigAidStuffToOffer()) {
			addMenuItem(getAppResStr("Kollektive_Versetzung"), true, 4, new Callback() {
				public void callback() {
					Vector<String> message = new Vector<String>();
					message.addElement(getAppResStr("KoVeTx01"));
					message.addElement(getAppResStr("KoVeTx02"));
					message.addElement(getAppResStr("KoVeTx03"));
					message.addElement(getAppResStr("KoVeTx04"));
					message.addElement("");
					DoAuslGru doAuslGru = new DoAuslGru();
					DoAuslGru doAuslGruVersetzt = new DoAuslGru();
					// The query takes only non-archived groups, sorted by sort position and then
					// by name, so the preview follows the usual group order.
					WhereCondition wc = new WhereCondition(doAuslGru);
					wc.append("AuslGruIstArchiv", false);
					doAuslGru.select(wc, A.SORTPOS.getFieldName() + ", AuslGruBz");
					while (doAuslGru.nextRow()) {
						String auslGruBz = doAuslGru.getText(A.AUSLGRUBZ);
						String auslGruBzF = doAuslGru.getText(A.AUSLGRUBZF);
						// A second DoAuslGru is passed to the data manager so the successor lookup
						// does not move the cursor of the query being iterated.
						auslGruBzF = Global.getInstance().getDataManager().getNachfolgeKlasse(doAuslGruVersetzt, auslGruBz, auslGruBzF);
						if (!auslGruBz.equals(auslGruBzF)) {
							message.addElement(auslGruBz + " -> " + auslGruBzF);	
						}
					}
					// The query is closed before the dialog so no cursor stays open while the user
					// decides.
					doAuslGru.closeQuery();
					if (StandardDialog.generalConfirme(ownerFrame, getAppResStr("Kollektive_Versetzung"), message)) {
						setCursor(waitCursor);
						// Any open LeserInlay tab is closed before the shift; the wait cursor
						// covers the shift, and the count it returns goes to the status line.
						Main.getMainMenu().removeTab(LeserInlay.class);
						int amount = Global.getInstance().getDataManager().shiftLoanGroup();
						setCursor(defaultCursor);
						setMessageToKeep(getAppResStr("Anzahl") + ": " + amount);
					}
				}
			});
		}
		
		// Clears the planned successor class and year on every reader where either value is set,
		// then reports the count.
		if (Global.isSchoolLibraryStuffToOffer() || Global.isLearnigAidStuffToOffer()) {
			addMenuItem(getAppResStr("KoVeReset"), true, 4, new Callback() {
				public void callback() {
					Vector<String> message = new Vector<String>();
					message.addElement(getAppResStr("KoVeResetTx01"));
					message.addElement("(" + getAppResStr("Folgeklasse") + ", " + getAppResStr("Folgejahrgang") + ")");
					message.addElement("");
					message.addElement(getAppResStr("Wollen_Sie_fortfahren"));
					if (StandardDialog.generalConfirme(ownerFrame, getAppResStr("KoVeReset"), message)) {
						setCursor(waitCursor);
						DoLeser doLeser = new DoLeser();
						WhereCondition wc = new WhereCondition(doLeser);
						// appendOr joins the second test with OR, so a reader with only FoJahrgang
						// above 0 is also selected.
						wc.append("FoAuslGrNi", ">", "0");
						wc.appendOr("FoJahrgang", ">", "0");
						doLeser.select(wc);
						int amount = 0;
						// Each matching row is changed and saved one by one; amount counts the
						// rows visited, for example 3 readers give "Anzahl: 3".
						while (doLeser.nextRow()) {
							amount++;
							doLeser.setInt("FoAuslGrNi", 0);
							doLeser.setInt("FoJahrgang", 0);
							doLeser.save();
						}
						doLeser.closeQuery();
						setCursor(defaultCursor);
						setMessageToKeep(getAppResStr("Anzahl") + ": " + amount);
					}
				}
			});
		}

		newMenu(getAppResStr("Kalender"), 6);

		addMenuItem("prolong16.png", getAppResStr("Regelmaessige_Oeffnungstage"), 6, 
				new Callback() {
					public void callback() {
						new FrOpnReg(menu).setVisible(true);
					}
				}			
		);

		addMenuItem("prolong16.png", getAppResStr("Aussergewoehnliche_Schliessungstage"), 6, 
				new Callback() {
					public void callback() {
						FrClosed.getOrCreateMainInstance().setVisible(true);
					}
				}
		);

		newMenu(getAppResStr("Berichte"), 4);
		
		if (Global.isLearnigAidStuffToOffer()) {
			addMenuItem("hypertext16.png", getAppResStr("Zurueckzugebende_Medien"), true, 4, new Callback() {
				public void callback() {
					new FrSbReturnList2(menu, null).setVisible(true);
				}
			});
		}

		if (Global.isLearnigAidStuffToOffer()) {
			addMenuItem("Print16.gif", getAppResStr("Rueckgabe-Liste"), true, 4, new Callback() {
				public void callback() {
					new FrSbReturnList(menu).setVisible(true);
				}
			});
		}

		addMenuItem("overduelist16.png", getAppResStr("Saeumnisliste"), true, 4, new Callback() {
			public void callback() {
				new FrSbSlowList(menu).setVisible(true);
			}
		});

		// Dunning letters are offered only when at least one dunning level is configured.
		if (Parameter.getInstance().getValueAsInt(Parameter.AMOUNT_OF_DUNNING_LEVELS) > 0) {
			addMenuItem("overduenotice16.png", getAppResStr("Saeumnisanschreiben"), true, 4, new Callback() {
				public void callback() {
					new FrSbSlowLetterMultipleReader(menu, esr).setVisible(true);
				}
			});
		}

		// Because && binds tighter than ||, the mail item shows when a mail server is configured,
		// or else when the desktop supports a mail action.
		if (Parameter.getInstance().getMailServer().length() > 0 
				|| Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
			addMenuItem("overduemail16.png", getAppResStr("Saeumnismails"), true, 4, new Callback() {
				public void callback() {
					new FrSbSlowMail(menu, esr).setVisible(true);
				}
			});
		}

		// Every invoice item below is guarded by the same invoice-module-or-cloud check.
		if (Global.isInvoiceModuleOrCloud()) {
			addMenuItem("Print16.gif", getAppResStr("Rechnung_nach_Mahnung"), true, 4, new Callback() {
				public void callback() {
					new FrSbInvoiceMultipleReaderDue(menu).setVisible(true);
				}
			});
		}

		if (Global.isInvoiceModuleOrCloud()) {
			addMenuItem("Print16.gif", getAppResStr("Rechnung_nach_Kauf"), true, 4, new Callback() {
				public void callback() {
					new FrSbInvoiceMultipleReaderSale(menu).setVisible(true);
				}
			});
		}

		if (Global.isInvoiceModuleOrCloud()) {
			addMenuItem("Print16.gif", getAppResStr("Rechnung_von_Standardposten"), true, 4, new Callback() {
				public void callback() {
					new FrSbInvoiceMultipleReaderStandardPosten(menu).setVisible(true);
				}
			});
		}

		if (Global.isInvoiceModuleOrCloud()) {
			addMenuItem("Print16.gif", getAppResStr("Rechnung_von_Beschaedigung"), true, 4, new Callback() {
				public void callback() {
					new FrSbInvoiceMultipleReaderBeschaed(menu).setVisible(true);
				}
			});
		}

		if (Global.isInvoiceModuleOrCloud()) {
			addMenuItem("Print16.gif", getAppResStr("Rechnungswiederholung"), true, 4, new Callback() {
				public void callback() {
					new FrSbInvoiceRepetition(menu).setVisible(true);
				}
			});
		}
		
		if (Global.isInvoiceModuleOrCloud()) {
			addMenuItem(getAppResStr("Rechnungen_erledigen"), true, 4, new Callback() {
				public void callback() {
					FrRechnungen.openMainInstance(menu);
				}
			});
		}
		
		if (Global.isInvoiceModuleOrCloud()) {
			addMenuItem("Print16.gif", getAppResStr("Mahnung_nach_Rechnung"), true, 4, new Callback() {
				public void callback() {
					new FrSbInvoiceDunning(menu).setVisible(true);
				}
			});
		}

		addSeparator();

		addMenuItem("hypertext16.png", getAppResStr("Liste_ausgeliehener_Medien"), true, 4, new Callback() {
			public void callback() {
				new FrSbLoan(menu).setVisible(true);
			}
		});

		addMenuItem("hypertext16.png", getAppResStr("Liste_verfuegbarer_Medien"), true, 4, new Callback() {
			public void callback() {
				new FrSbAvailable(menu).setVisible(true);
			}
		});

		addMenuItem("hypertext16.png", getAppResStr("Liste_saeumiger_Medien"), true, 4, new Callback() {
			public void callback() {
				new FrSbSlowMediaList(menu).setVisible(true);
			}
		});

		addMenuItem("hypertext16.png", getAppResStr("Medienliste_allgemein"), true, 4, new Callback() {
			public void callback() {
				new FrSbMediaList(menu).setVisible(true);
			}
		});

		if (Global.isLearnigAidStuffToOffer()) {
			addMenuItem("hypertext16.png", getAppResStr("Gruppenausleihliste"), true, 4, new Callback() {
				public void callback() {
					new FrSbGroupLendList(menu).setVisible(true);
				}
			});
		}

		if (Global.isLearnigAidStuffToOffer()) {
			addMenuItem("Print16.gif", getAppResStr("Lernmittel-Entnahmeliste"), true, 4, new Callback() {
				public void callback() {
					new FrSbBookFetchLists(menu).setVisible(true);
				}
			});
		}

		if (Global.isLearnigAidStuffToOffer()) {
			addMenuItem("hypertext16.png", getAppResStr("Lernmittel-Klassenuebersicht"), true, 4, new Callback() {
				public void callback() {
					if (Global.isEsov()) {
						new FrSbDeliveryTableESOV(menu).setVisible(true);
					}
					else {
						new FrSbDeliveryTable(menu).setVisible(true);
					}
				}
			});
		}

		addMenuItem("hypertext16.png", getAppResStr("Mehrfachexemplar-Uebersicht"), true, 4, new Callback() {
			public void callback() {
				new FrSbLoanAvailabilityList(menu).setVisible(true);
			}
		});

		// Items guarded by a USAGE check are hidden only when USAGE is exactly "learnAid".
		if (!"learnAid".equals(Parameter.getInstance().getValue(Parameter.USAGE))) {
			addMenuItem("hypertext16.png", getAppResStr("Tagesausleihliste"), true, 4, new Callback() {
				public void callback() {
					new FrSbLoanTodayList(menu).setVisible(true);
				}
			});
		}

		if (Global.isCompanyStuffToOffer()) {
			addMenuItem("hypertext16.png", getAppResStr("Projekt-Ausleihen"), true, 4, new Callback() {
				public void callback() {
					new FrSbProjectLoanList(menu).setVisible(true);
				}
			});
		}

		if (Global.isProfessional()) {
			addMenuItem("hypertext16.png", getAppResStr("Inventurliste"), true, 4, new Callback() {
				public void callback() {
					new FrSbInventoryList(menu).setVisible(true);
				}
			});
		}

		if (Global.isProfessional()) {
			addMenuItem("hypertext16.png", getAppResStr("Schlagwort-Liste"), true, 4, new Callback() {
				public void callback() {
					new FrSbCatchwordList(menu).setVisible(true);
				}
			});
		}

		if (Global.isProfessional()) {
			addMenuItem("hypertext16.png", getAppResStr("Check-In-Liste"), true, 4, new Callback() {
				public void callback() {
					new FrSbCheckInList(menu).setVisible(true);
				}
			});
		}

		// The Statistik menu exists only in professional builds; its last item runs StatAktAction.
		if (Global.isProfessional()) {
			newMenu(getAppResStr("Statistik"), 4);

			addMenuItem("hypertext16.png", getAppResStr("Medienart-Statistik"), true, 4, new Callback() {
				public void callback() {
					new FrSbStatisticByMediaType(menu).setVisible(true);
				}
			});

			addMenuItem("hypertext16.png", getAppResStr("Systematikgruppen-Statistik"), true, 4, new Callback() {
				public void callback() {
					new FrSbStatisticBySystematics(menu).setVisible(true);
				}
			});

			addMenuItem("hypertext16.png", getAppResStr("Statistikgruppen-Statistik"), true, 4, new Callback() {
				public void callback() {
					new FrSbStatisticByStatisticGroup(menu).setVisible(true);
				}
			});
			
			if (!"learnAid".equals(Parameter.getInstance().getValue(Parameter.USAGE))) {
				addMenuItem("hypertext16.png", getAppResStr("PLZ-Statistik"), true, 4, new Callback() {
					public void callback() {
						new FrSbStatisticByZipCode(menu).setVisible(true);
					}
				});
			}
			
			if (!"learnAid".equals(Parameter.getInstance().getValue(Parameter.USAGE))) {
				addMenuItem("hypertext16.png", getAppResStr("Benutzergruppen-Statistik"), true, 4, new Callback() {
					public void callback() {
						new FrSbStatisticByUserGroup(menu).setVisible(true);
					}
				});
			}

			addMenuItem("hypertext16.png", getAppResStr("Ausleihgruppen-Statistik"), true, 4, new Callback() {
				public void callback() {
					new FrSbStatisticByLoanGroup(menu).setVisible(true);
				}
			});

			if (!"learnAid".equals(Parameter.getInstance().getValue(Parameter.USAGE))) {
				addMenuItem("hypertext16.png", getAppResStr("Leseralter-Statistik"), true, 4, new Callback() {
					public void callback() {
						new FrSbStatisticByUserAge(menu).setVisible(true);
					}
				});
			}

			if (!"learnAid".equals(Parameter.getInstance().getValue(Parameter.USAGE))) {
				addMenuItem("hypertext16.png", getAppResStr("Hit-/Flop-Liste"), true, 4, new Callback() {
					public void callback() {
						new FrSbStatisticHitFlop(menu).setVisible(true);
					}
				});
			}

			if (!"learnAid".equals(Parameter.getInstance().getValue(Parameter.USAGE))) {	
				addMenuItem("hypertext16.png", getAppResStr("Oeffnungszeiten-Statistik"), true, 4, new Callback() {
					public void callback() {
						new FrSbStatisticOpeningHours(menu).setVisible(true);
					}
				});
			}

			addMenuItem(getAppResStr("Katalogdaten_nachtragen"), true, 4, new Callback() {
				public void callback() {
					new StatAktAction(menu);
				}
			});
		}

		newMenu(getAppResStr("Administration"), 8);

		// This Variant sets no subject area and can also be found by the database and licence key
		// words.
		addMenuItem(new Variant() { // Basis-Parameter
			public String getImageIconName() {
				return "Preferences16.gif";
			}
			public String getMenuItemText() {
				return getAppResStr("Basis-Parameter");
			}
			public Callback getCallback() {
				return new Callback() {
					public void callback() {
						openBaseParameters();
					}
				};
			}
			public String[] getToBeFoundAlsoBy() {
				return new String[] {getAppResStr("Datenbank"), getTranslation("TEXT_LICENSE_KEY")};
			}
		});

		addMenuItem(new Variant() { // Admin-Parameter
			public String getImageIconName() {
				return "Preferences16.gif";
			}
			public String getMenuItemText() {
				return getAppResStr("Administrator-Parameter");
			}
			public Callback getCallback() {
				return new Callback() {
					public void callback() {
						new FrParam(menu).setVisible(true);
					}
				};
			}
			public String[] getToBeFoundAlsoBy() {
				return new String[] {
						getAppResStr("Proxyserver_verwenden"), getAppResStr("Fremddatenbezug"), getAppResStr("ISBN"),
						getAppResStr("Email-Versand")};
			}
		});

		// Unlike the Datei menu item, this one has no group-id guard.
		addMenuItem("Preferences16.gif", getAppResStr("Anwendungsparameter"), new Callback() {
			public void callback() {
				new FrParamFachlich(menu).setVisible(true);
			}
		});

		if (Global.isCompanyStuffToOffer()) {
			addMenuItem("Edit16.gif", getAppResStr("Mandanten"), new Callback() {
				public void callback() {
					FrMandant.getOrCreateMainInstance().open();
				}
			});
		}

		addMenuItem("Edit16.gif", getAppResStr("Benutzer"), new Callback() {
			public void callback() {
				if (Parameter.getInstance().isMultipleTabFrame()) {
					open(UserInlay.class, new ContainerCreator() {
						public PublishableContainer create() {
							return new UserInlay(menu);
						}
					});
				}
				else {
					FrUserSl.getOrCreateMainInstance().setVisible(true);
				}
			}
		});

		addMenuItem("Edit16.gif", getTranslation("TEXT_TERM_REPLACEMENT"), new Callback() {
			public void callback() {
				FrTermRepla.getOrCreateMainInstance().open();
			}
		});

		addSeparator();

		if (Global.isProfessional()) {
			addMenuItem("Remove16.gif", getAppResStr("Statistikdaten_loeschen"), true, new Callback() {
				public void callback() {
					new FrSbStatisticDataClear(menu).setVisible(true);
				}
			});
		}

		if (Global.isGerman() && Global.isProfessional()) {
			// The conversion runs only after the user confirms the dialog text, and then as a
			// thread with its own controller frame, in the same way as the MAB export.
			addMenuItem("Umstellung SPlan zu SVP", true, new Callback() {
				public void callback() {
					if (StandardDialog.generalConfirme(menu, "Umstellung SPlan zu SVP", new String[] {
							"Führt doppelte Einträge zusammen.",
							"Neue (doppelte) Schüler-Einträge von SVP",
							"werden auf alte S-Plan-Einträge übertragen",
							"und wieder gelöscht.",
							"Die neue Id wird übertragen.",
							"In Folge enstehen keine doppelten Einträge mehr.",
							"",
							getAppResStr("Wollen_Sie_fortfahren")})) {
						SplanToSVP thread = new SplanToSVP(GlobalInWui.getInstance());
						BatchThreadControllerFrame controller = new BatchThreadControllerFrame();
						controller.setTitle("Umstellung SPlan zu SVP");
						thread.setThreadController(controller);
						thread.start();
					}
				}
			});
		}

		Global.isProfessional();
		// The migration imports are always added; three of them refuse to run outside x86
		// installations and show informX86only instead.
		beginSubMenu("Import16.gif", getAppResStr("Umstiegs-Importe"), 8);

		addMenuItem("Import16.gif", getAppResStr("PS-Biblio-Import") + " 4", true, new Callback() {
			public void callback() {
				if (!Global.isX86()) {
					informX86only();
				}
				else {
					new FrSbImportFromPsBiblio(menu).setVisible(true);
				}
			}
		});

		addMenuItem("Import16.gif", getAppResStr("PS-Biblio-Import") + " 5", true, new Callback() {
			public void callback() {
				new FrSbImportFromPsBiblio5(menu).setVisible(true);
			}
		});

		addMenuItem("Import16.gif", getAppResStr("Fleischmann-Import"), true, new Callback() {
			public void callback() {
				if (!Global.isX86()) {
					informX86only();
				}
				else {
					new FrSbImportFromFleischmann(menu).setVisible(true);
				}
			}
		});

		addMenuItem("Import16.gif", getAppResStr("BIB2-Import"), true, new Callback() {
			public void callback() {
				new FrSbImportFromBIB2(menu).setVisible(true);
			}
		});

		addMenuItem("Import16.gif", "SK-Buch-Import", true, new Callback() {
			public void callback() {
				new FrSbSkbuchImport(menu).setVisible(true);
			}
		});

		addMenuItem("Import16.gif", getAppResStr("BISaM-Import"), true, new Callback() {
			public void callback() {
				new FrSbImportFromBISaM(menu).setVisible(true);
			}
		});

		addMenuItem("Import16.gif", getAppResStr("EasyLib-Import"), true, new Callback() {
			public void callback() {
				if (!Global.isX86()) {
					informX86only();
				}
				else {
					new FrSbImportFromEasyLib(menu).setVisible(true);
				}
			}
		});

		addMenuItem("Import16.gif", getAppResStr("Exlibris-Import"), true, new Callback() {
			public void callback() {
				new FrSbImportFromExlibris(menu).setVisible(true);
			}
		});

		addMenuItem("Import16.gif", getAppResStr("BondXML-Import"), true, new Callback() {
			public void callback() {
				new FrSbImportFromBondXML(menu).setVisible(true);
			}
		});

		addMenuItem("Import16.gif", getAppResStr("Allgemeiner_Ausleihe-Import"), true, 4, new Callback() {
			public void callback() {
				new FrSbAusleiheImportAllgemein(menu).setVisible(true);
			}
		});

		
		if (Global.isProfessional()) {
			// Both fusion items take a .zip file; when the runner finishes, they open
			// application.log in Notepad whatever the outcome, and only a failure to launch it is
			// logged.
			addMenuItem(getAppResStr("Fusionierbarkeits-Pruefung"), true, new Callback() {
				public void callback() {
					JFileChooser fileDialog = new JFileChooser();
					fileDialog.setDialogTitle(getAppResStr("Import-Datei-auswaehlen"));
					fileDialog.setFileFilter(new GenericFileFilter(new String[] {".zip"}));
					if (fileDialog.showOpenDialog(menu) == JFileChooser.APPROVE_OPTION) {
						final FusionFeasabilityTest fusionFeasabilityTest = new FusionFeasabilityTest(
								fileDialog.getSelectedFile().getPath(), GlobalInWui.getInstance());
						new DesktopProcessRunner(fusionFeasabilityTest, new ThreadDoneListener() {
							public void threadDone(final ThreadDoneEvent e) {
								try {	
									Runtime.getRuntime().
									exec("Notepad " + Global.getPerpustakaanUserDataDir() + File.separatorChar + "application.log");
								} 
								catch (IOException e1) {
									Logger.getInstance().error(this.getClass(), e1);
								}
							}
						});
					}
				}
			});
		}

		if (Global.isProfessional()) {
			addMenuItem("Import16.gif", getAppResStr("Fusion"), true, new Callback() {
				public void callback() {
					JFileChooser fileDialog = new JFileChooser();
					fileDialog.setDialogTitle(getAppResStr("Import-Datei-auswaehlen"));
					fileDialog.setFileFilter(new GenericFileFilter(new String[] {".zip"}));
					if (fileDialog.showOpenDialog(menu) == JFileChooser.APPROVE_OPTION) {
						final Fusion fusion = new Fusion(fileDialog.getSelectedFile().getPath(), GlobalInWui.getInstance());
						new DesktopProcessRunner(fusion, new ThreadDoneListener() {
							public void threadDone(final ThreadDoneEvent e) {
								try {	
									Runtime.getRuntime().
									exec("Notepad " + Global.getPerpustakaanUserDataDir() + File.separatorChar + "application.log");
								} 
								catch (IOException e1) {
									Logger.getInstance().error(this.getClass(), e1);
								}
							}
						});
					}
				}
			});
		}
		
		closeSubMenu();

		// Each whitespace- or acute-accent-separated token of the input is added as a debug sector
		// and logged; for input "db io" two sectors, "db" and "io", are added.
		addMenuItem(getAppResStr("Logging_erweitern"), new Callback() {
			public void callback() {
				String input = StandardDialog.getStringInputBig(menu, getAppResStr("Logging_erweitern"), "");
				StringTokenizer tok = new StringTokenizer(input, "´\n\r\t ");
				while (tok.hasMoreTokens()) {
					String sector = tok.nextToken().trim();
					Logger.getInstance().info(this.getClass(), "adding logging for " + sector);
					Logger.addDebug(sector);
				}
			}
		});

		// The DbRepair run reports by final state: 0 means finished, with either the repair info
		// or a no-need text; 9 shows the exception message in the status line; other states show
		// nothing.
		addMenuItem(getAppResStr("Datenbereinigung"), new Callback() {
			public void callback() {
				final DbRepair dbRepair = new DbRepair(getAppResStr("Datenbereinigung"));
				new DesktopProcessRunner(dbRepair, new ThreadDoneListener() {
					public void threadDone(ThreadDoneEvent e) {
						switch (e.getFinalState()) {
						case 0:
							if (dbRepair.getCumulatedManipulationAmount() > 0) {
								// The dialogs are posted to the event dispatch thread with
								// invokeLater so they open on the Swing thread rather than from
								// within the listener.
								EventQueue.invokeLater(new Runnable() {
									public void run() {
										StandardDialog.presentText(menu, dbRepair.getInfo(),
												getAppResStr("Datenbereinigung"));
									}
								});
							}
							else {
								EventQueue.invokeLater(new Runnable() {
									public void run() {
										StandardDialog.presentText(null, new String[] {
												getAppResStr("Keinen_Korrekturbedarf_festgestellt.")},
												getAppResStr("Datenbereinigung"));
									}
								});
							}
							break;
							
						case 9:
							setMessageToKeep(e.getException().getMessage());
							break;

						default:
							break;
						}
					}
				});
			}
		});

		// The anonymized backup item is added only for the test customer setting.
		if (Global.isSpecialsTestkunde()) {
			addMenuItem("Export16.gif", "Anonymisiertes Backup (!)", true, 4, new Callback() {
				public void callback() {
					new FrSbBackupAnonymized(menu).setVisible(true);
				}
			});
		}

		addMenuItem("Import16.gif", getTranslation("TEXT_RESTORE_DB"), true, new Callback() {
			public void callback() {
				new FrSbRestore(menu).setVisible(true);
			}
		});

		if (Global.isEsov()) {
			newMenu(getAppResStr("ESOV"));
			addMenuItem("Edit16.gif", getAppResStr("Schadcodes_editieren"), 8, new Callback() {
				public void callback() {
					FrBeschBarcodes.getOrCreateMainInstance().open();
				}
			});
			addMenuItem("Print16.gif", getAppResStr("Schadcodes_drucken"), 5, new Callback() {
				public void callback() {
					new FrSbBeschBarcodePrint(menu).setVisible(true);
				}
			});
		}

		// The Hilfe menu is built in both menu variants, with extra module manuals and links here.
		newMenu(getAppResStr("Hilfe"));
		if (Global.isDemo()) {
			addMenuItem(getAppResStr("Order_now"), 0, new Callback() {
				public void callback() {
					Browser.visitURL("https://www.perpus.de/Bestlibp.htm");
				}
			});
		}
		if (Global.areVersion61FunctionsToOffer()) {
			addMenuItem("search16.png", getTranslation("TEXT_FUNCTION_SELECTION"), 0, new Callback() {
				public void callback() {
					new FunctionSelectDialog(menu, esr, GlobalInWui.getInstance().availableFunctions).setVisible(true);
				}
			});
		}
		addMenuItem("book16.png", getAppResStr("Handbuch"), 0, new Callback() {
			public void callback() {
				String fileName = "Handbuch.pdf";
				if (Global.getLanguage() != 0) {
					fileName = "Handbook.pdf";
				}
				// Linux and Mac open the manual from ./help through LinuxUtil; other systems run
				// rundll32 with the WORKING_DIR path, and failures there are only logged.
				if (GlobalStd.isLinuxOrMac()) {
					LinuxUtil.openPDF("./help/" + fileName);
				}
				else {
					String cmd = "rundll32 url.dll,FileProtocolHandler " + WORKING_DIR + fileName;
					try {
						Runtime.getRuntime().exec(cmd);
					} catch (IOException e1) {
						Logger.getInstance().error(this.getClass(), e1);
					}
				}
			}
		});
		// Module manuals are offered only for language code 0 and only when the matching module is
		// active.
		if (Global.isOrderModule() && Global.getLanguage() == 0) {
			addMenuItem("book16.png", getAppResStr("Erwerbungsmodul"), 0, new Callback() {
				public void callback() {
					FileOpener.openPDF(WORKING_DIR + "Erwerbungsmodul.pdf");
				}
			});
		}
		if (Global.isInvoiceModule() && Global.getLanguage() == 0) {
			addMenuItem("book16.png", getAppResStr("Rechnungsmodul"), 0, new Callback() {
				public void callback() {
					FileOpener.openPDF(WORKING_DIR + "Rechnungsmodul.pdf");
				}
			});
		}
		if (Global.isRfidModule() && Global.getLanguage() == 0) {
			addMenuItem("book16.png", getAppResStr("RFID-Modul"), 0, new Callback() {
				public void callback() {
					FileOpener.openPDF(WORKING_DIR + "RFID-Modul.pdf");
				}
			});
		}
		if (!Global.isEvaluation()) {
			addMenuItem("TipOfTheDay16.gif", getAppResStr("Anwenderforum"), 0, new Callback() {
				public void callback() {
					Browser.visitURL("https://perpustakaan-forum.de/");
				}
			});
		}
		addMenuItem("must16.png", getAppResStr("Info"), 0, new Callback() {
			public void callback() {
				new FrInfo(menu).setVisible(true);
			}
		});
		
		// Licence ordering is shown only in evaluation mode; language code 1 opens one page, and
		// every other code opens the default page.
		if (Global.isEvaluation()) {
			addMenuItem("Print16.gif", getAppResStr("Bestellung_Lizenschluessel"), 0, new Callback() {
				public void callback() {
					switch (Global.getLanguage()) {

					case 1:
						Help.showTopic("https://www.perpus.de/en/order_license_perpustakaan.html");
						break;
						
					default:
						Help.showTopic("https://www.perpus.de/order_license_perpustakaan.html");
						break;
					}
				}
			});
		}

		// The menu bar is attached before the toolbar is filled.
		setJMenuBar(menuBar);

		
		// Toolbar
		boolean iconsAvailable = 
				"icons".equals(Parameter.getInstance().getValue(Parameter.TOOLBAR_TYPE)) 
				&& GlobalInWui.getInstance().getImageIcon("loan.png").getImageLoadStatus() == 8;
		
		// Icons are used only when TOOLBAR_TYPE is "icons" and loan.png finished loading, 8 being
		// MediaTracker.COMPLETE. Some buttons fall back to text; the others are left out without
		// icons. Group ids compare as strings, so "7" passes this test and "8" does not.
		if (GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("7") <= 0) {
			if (iconsAvailable) {
				auslButton = MustButton.create("loan.png", getAppResStr("Ausleihe"), GlobalInWui.getInstance(), getAppResStr("Ausleihe_TTT"));
			}
			else {
				auslButton = new MustButton(getAppResStr("Ausleihe"));
			}
			toolbarPanel.add(auslButton);
			// Each toolbar action first calls generalActionBeginnung; passing the event lets
			// openAusleihe check whether Ctrl was held.
			auslButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					generalActionBeginnung();
					openAusleihe(e);
				}
			});
		}

		// Renewal and return share this group check; both buttons are null for groups sorting
		// after "6".
		if (GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("6") <= 0) {
			if (iconsAvailable) {
				verlButton = MustButton.create("prolong.png", getAppResStr("Verlaengerung"), GlobalInWui.getInstance(), getAppResStr("Verlaengerung_TTT"));
			}
			else {
				verlButton = new MustButton(getAppResStr("Verlaengerung"), getAppResStr("Verlaengerung_TTT"));
			}
			toolbarPanel.add(verlButton);
			verlButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					generalActionBeginnung();
					openVerlaengerung();
				}
			});

			if (iconsAvailable) {
				runaButton = MustButton.create("return.png", getAppResStr("Ruecknahme"), GlobalInWui.getInstance(), getAppResStr("Ruecknahme_TTT"));
			}
			else {
				runaButton = new MustButton(getAppResStr("Ruecknahme"), getAppResStr("Ruecknahme_TTT"));
			}
			toolbarPanel.add(runaButton);
			runaButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					generalActionBeginnung();
					// The return view opens through invokeLater, after the current button event
					// has been handled.
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							openRuecknahme();
						}
					});
				}
			});
		}

		// The catalog button depends on the entitlement check with 4 or 5, not on a group-id
		// comparison.
		if (iconsAvailable && isEntitled(5)) {
			MustButton currentButton = MustButton.create("mediaoverview.png", getAppResStr("Medienbestand"), GlobalInWui.getInstance(), getAppResStr("Medienbestand_TTT"));
			toolbarPanel.add(currentButton);
			currentButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					generalActionBeginnung();
					openKata();
				}
			});
		}
		
		if (GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("9") <= 0) {
			MustButton currentButton = null;
			if (iconsAvailable) {
				currentButton = MustButton.create("search.png", getAppResStr("Recherche"), GlobalInWui.getInstance(), getAppResStr("Recherche_TTT"));
			}
			else {
				currentButton = new MustButton(getAppResStr("Recherche"), getAppResStr("Recherche_TTT"));
			}
			toolbarPanel.add(currentButton);
			currentButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					generalActionBeginnung();
					openRecherche();
				}
			});
		}

		// "5W" compares as a string, so "5" and "5W" pass, while "5X" and "6" do not.
		if (Global.isProfessional() && iconsAvailable && GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5W") <= 0) {
			MustButton currentButton = MustButton.create("wizard.png", getAppResStr("Wizard"), GlobalInWui.getInstance(), getAppResStr("Wizard_TTT"));
			toolbarPanel.add(currentButton);
			currentButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					generalActionBeginnung();
					openKatPending();
				}
			});
		}

		// The label button repeats the menu item's rule: the print dialog opens when labels are
		// buffered, otherwise the info text is shown.
		if (iconsAvailable && GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5W") <= 0 
				&& Parameter.getInstance().isBufferedLabelPrint()) {
			MustButton currentButton = 
					MustButton.create("labels.png", getAppResStr("Buchruecken-Etiketten_drucken"), GlobalInWui.getInstance(), getAppResStr("Buchruecken-Etiketten_drucken"));
			toolbarPanel.add(currentButton);
			currentButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					generalActionBeginnung();
					if (Global.getInstance().labels.size() > 0) {
						new FrSbLabelPrintBre(menu).setVisible(true);
					}
					else {
						StandardDialog.presentText(menu, new String[] {
								getAppResStr("BRE_Info_Line_1"),
								"",
								getAppResStr("BRE_Info_Line_3"),
								getAppResStr("BRE_Info_Line_4")});
					}
				}
			});
		}

		if (iconsAvailable && GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5W") <= 0) {
			MustButton currentButton = MustButton.create("newbook.png", getAppResStr("Neues_Buch"), GlobalInWui.getInstance(), getAppResStr("Neues_Buch_TTT"));
			toolbarPanel.add(currentButton);
			currentButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					generalActionBeginnung();
					openKataNewEntry();
				}
			});
		}

		if (iconsAvailable && isEntitled(4)) {
			if (iconsAvailable) {
				leserBestandButton = MustButton.create("readeroverview.png", getAppResStr("Leserbestand"), GlobalInWui.getInstance(), getAppResStr("Leserbestand_TTT"));
			}
			else {
				leserBestandButton = new MustButton(getAppResStr("Leserbestand"), getAppResStr("Leserbestand_TTT"));
			}
			toolbarPanel.add(leserBestandButton);
			leserBestandButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					generalActionBeginnung();
					openLeser();
				}
			});
		}

		// The new reader button also exists as a text button, so disableLendButtons can disable it
		// in both toolbar styles.
		if (GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5W") <= 0) {
			if (iconsAvailable) {
				neuLeserButton = MustButton.create("newreader.png", getAppResStr("Neuer_Leser"), GlobalInWui.getInstance(), getAppResStr("Neuer_Leser_TTT"));
			}
			else {
				neuLeserButton = new MustButton(getAppResStr("Neuer_Leser"), getAppResStr("Neuer_Leser_TTT"));
			}
			toolbarPanel.add(neuLeserButton);
			neuLeserButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					generalActionBeginnung();
					openLeserNewEntry();
				}
			});
		}

		if (iconsAvailable && GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5W") <= 0) {
			MustButton currentButton = MustButton.create("overduelist.png", getAppResStr("Saeumnisliste"), GlobalInWui.getInstance(), getAppResStr("Saeumnisliste"));
			toolbarPanel.add(currentButton);
			currentButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					generalActionBeginnung();
					new FrSbSlowList(menu).setVisible(true);
				}
			});
		}

		if (iconsAvailable && GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5W") <= 0) {
			MustButton currentButton = MustButton.create("overduenotice.png", getAppResStr("Saeumnisanschreiben"), GlobalInWui.getInstance(), getAppResStr("Saeumnisanschreiben"));
			toolbarPanel.add(currentButton);
			currentButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					generalActionBeginnung();
					new FrSbSlowLetterMultipleReader(menu, esr).setVisible(true);
				}
			});
		}

		if (iconsAvailable && GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5W") <= 0 
				&& (Parameter.getInstance().getMailServer().length() > 0 || 
						Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL))) {
			MustButton currentButton = MustButton.create("overduemail.png", getAppResStr("Saeumnismails"), GlobalInWui.getInstance(), getAppResStr("Saeumnismails"));
			toolbarPanel.add(currentButton);
			currentButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					generalActionBeginnung();
					new FrSbSlowMail(menu, esr).setVisible(true);
				}
			});
		}

		if (iconsAvailable && GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("7") <= 0) {
			MustButton currentButton = MustButton.create("clear.png", getAppResStr("Offene_Fenster_schliessen"), GlobalInWui.getInstance(), getAppResStr("Offene_Fenster_schliessen_TTT"));
			toolbarPanel.add(currentButton);
			currentButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					generalActionBeginnung();
					MustFrame.closeAll(true);
					removeAllTabs();
					Runtime.getRuntime().gc();
				}
			});
		}

		// The news check is created unless SUPPRESS_NEWS_PERMANENTLY is set; it works on the
		// toolbar panel.
		if (!Parameter.getInstance().getValueAsBoolean(Parameter.SUPPRESS_NEWS_PERMANENTLY)) {
			new InnovationCheck(toolbarPanel);
		}
		
		if (Global.isDemo()) {
			MustButton.addNewInstanceToPanel(getAppResStr("Order_now"), toolbarPanel).
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					generalActionBeginnung();
					Browser.visitURL("https://www.perpus.de/Bestlibp.htm");
				}
			});
		}
		
		// creationEnding runs after menu and toolbar are complete and before the start-up checks,
		// which may disable parts of what was just built.
		creationEnding();

		// Here the group id must sort strictly before "9"; unlike the <= tests above, group "9"
		// itself gets no invoice reminder.
		if (Global.isInvoiceModuleOrCloud() && 0 > GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("9")) {
			remindInvoice();
		}
		
		// Without a database connection, the connection help opens later on the event thread, and
		// the write test and invoice data are skipped in this branch.
		if (! Global.getInstance().isDbConnected()) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					HelpConn.open(menu);
				}
			});
		}
		else {
			try {
				// Write access is tested by increasing the launch counter and reading it back; the
				// lock on the Parameter instance keeps another thread from changing the counter
				// between the write and the read.
				synchronized (Parameter.getInstance()) {
					int launches = Parameter.getInstance().getWritableLaunch();
					Parameter.getInstance().setWritableLaunch(++launches);
					// If the value read back differs from the one written, for example 5 written
					// and 4 read, the write failed, so the menu in menu2 and the lending buttons
					// are disabled.
					if (Parameter.getInstance().getWritableLaunch() != launches) {
						setMessageToKeep(getAppResStr("Keine_Schreibrechte_auf_die_Datenbank!"));
						if (menu2 != null) {
							menu2.setEnabled(false);
						}
						disableLendButtons();
						// Users with OPAC access only see the status message but no dialog.
						if (! GlobalInWui.getInstance().getCurrentUser().isOpacUserAndNotMore()) {
							StandardDialog.presentText(this, new String[] {getAppResStr("Keine_Schreibrechte_auf_die_Datenbank!")});
						}
					}
				}
			}
			catch (RuntimeException e1) {
				// A runtime error during the test is handled like a failed write: logged, shown in
				// the status line, and the lending functions are disabled.
				Logger.getInstance().error(this.getClass(), e1);
				setMessageToKeep(getAppResStr("Keine_Schreibrechte_auf_die_Datenbank!"));
				menu2.setEnabled(false);
				disableLendButtons();
			}
		}

		// With the RFID module, a workstation that has RFID hardware gets a watcher thread; one
		// without it only gets a status message.
		if (Global.isRfidModule()) {
			if (GlobalInWui.getInstance().gotRFID()) {
				// The watcher polls the controller every 500 ms and updates the status line only
				// on the first pass or when the open state changes.
				new Thread(new Runnable() {
					public void run() {
						long begin = System.currentTimeMillis();
						boolean lastOpen = false;
						boolean firstTime = true;
						boolean open;
						do {
							open = GlobalInWui.getInstance().getRFIDController().isOpen();
							if (firstTime || open != lastOpen) {
								actualizeMessage(open);
							}
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								Logger.getInstance().error(getClass(), e);
							}
							firstTime = false;
							lastOpen = open;
						}
						// Polling stops once the not-ready text is gone from the status label or
						// after 60 seconds, which is about 120 polls; if the text is still there,
						// the message is refreshed one last time.
						while (statusLabel.getText().indexOf(getAppResStr("RFID-Hardware_nicht_bereit")) != -1 
								&& System.currentTimeMillis() - begin < 60000); // 60 seconds max
						if (statusLabel.getText().indexOf(getAppResStr("RFID-Hardware_nicht_bereit")) != -1) {
							actualizeMessage(open);
						}
					}
					
					// Rebuilds the status line under a lock on the label: the not-ready text is
					// removed from the old text, then the RFID state is set first and the
					// remaining messages are added after it.
					private void actualizeMessage(boolean open) {
						synchronized (statusLabel) {
							String oldMmessage = statusLabel.getText();
							String otherMessages = oldMmessage.replaceFirst(getAppResStr("RFID-Hardware_nicht_bereit"), "");
							// A leading " - " separator left by the removal is cut off, so "not
							// ready - 3 Rechnungen" becomes "3 Rechnungen".
							if (otherMessages.startsWith(" - ")) {
								otherMessages = otherMessages.substring(3);
							}
							
							statusLabel.reset();
							if (open) {
								setMessageToKeep(getAppResStr("RFID_aktiv"));
							}
							else {
								setMessageToKeep(getAppResStr("RFID-Hardware_nicht_bereit"));
							}
							if (! "".equals(otherMessages)) {
								setMessageToKeep(otherMessages);
							}
						}
					}
				}, "RFID availability check").start();
			}
			else {
				Logger.getInstance().debug(this.getClass(), getAppResStr("Arbeitsplatz_ohne_RFID-Funktion"));
				setMessageToKeep(getAppResStr("Arbeitsplatz_ohne_RFID-Funktion"));
			}
		}

	}
	
	
	/**
	 * Shown by the migration imports that are refused outside x86 installations.
	 */
	private void informX86only() {
		StandardDialog.presentText(this, new String[] {
				"Diese Funktion ist nur auf 32-Bit-Installationen ausführbar.",
				"Bitte installieren Sie mittels Setupx86.exe diese 32-Bit-Version",
				"und rufen Sie diese Funktion erneut auf."});		
	}

	
	/**
	 * Opens lending without bypassing the reader dialog.
	 */
	public void openAusleihe() {
		openAusleihe(false);
	}
	
	
	/**
	 * With Ctrl held and a current reader that has a positive int identifier, that reader is
	 * loaded as the identified reader and the dialog is bypassed; any other case opens lending
	 * normally.
	 */
	public void openAusleihe(ActionEvent e) {
		if ((ActionEvent.CTRL_MASK & e.getModifiers()) != 0 
				&& esr.getCurrentReader() != null
				&& esr.getCurrentReader().getIdentifier() != null
				&& esr.getCurrentReader().getIdentifier().getIntIdentifier() > 0) {
			Logger.getInstance().debug(this.getClass(), "opening loan function without refusing user of returned media");
			esr.getIdentifiedReader().load(esr.getCurrentReader().getIdentifier());
			openAusleihe(true);
		}
		else openAusleihe(false);
	}

	
	/**
	 * The field is set before open(...) so that a newly created or reused AusleiheTabInlay reads
	 * the current bypass value; the frame variant gets it as an argument.
	 */
	public void openAusleihe(boolean bypassDialog) {
		lastBypassDialog = bypassDialog;
		if (Parameter.getInstance().isMultipleTabFrame()) {
			open(AusleiheTabInlay.class, new ContainerCreator() {
				public PublishableContainer create() {
					return new AusleiheTabInlay(MainMenu.this, new AusleiheTabInlay.ReactivationVariant() {
						public boolean isToBypassUserIdentification() {
							return lastBypassDialog;
						}
					}, esr);
				}
			});
		}
		else {
			FrAuslSl.open(this, bypassDialog);
		}
	}

	
	public void openVerlaengerung() {
		if (Parameter.getInstance().isMultipleTabFrame()) {
			open(VerlaengerungTabInlay.class, new ContainerCreator() {
				public PublishableContainer create() {
					return new VerlaengerungTabInlay(MainMenu.this, esr);
				}
			});
		}
		else {
			FrVerlSl.open(this);
		}
	}

	
	/**
	 * RETURN_PREFERENCE "I" selects the individual return mode in both the tab and the frame
	 * variant; any other value gives the normal return.
	 */
	public void openRuecknahme() {
		if (Parameter.getInstance().isMultipleTabFrame()) {
			open(RuecknahmeTabInlay.class, new ContainerCreator() {
				public PublishableContainer create() {
					return new RuecknahmeTabInlay(MainMenu.this, "I".equals(
							Parameter.getInstance().getValue(Parameter.RETURN_PREFERENCE)),
							esr);
				}
			});
		}
		else {
			if ("I".equals(Parameter.getInstance().getValue(Parameter.RETURN_PREFERENCE))) {
				FrRunaSlIndiv.open(ownerFrame);
			}
			else {
				FrRunaSl.open(ownerFrame);
			}
		}
	}

	
	/**
	 * Opens the search as a tab or as the frame's main instance, following the multi-tab
	 * parameter.
	 */
	public void openRecherche() {
		if (Parameter.getInstance().isMultipleTabFrame()) {
			open(KareInlay.class, new ContainerCreator() {
				public PublishableContainer create() {
					return new KareInlay(MainMenu.this);
				}
			});
		}
		else {
			FrKareSl.getOrCreateMainInstance().open();
		}
	}

	
	/**
	 * Opens the catalog without a preselected entry.
	 */
	public void openKata() {
		openKata(null, null);
	}

	
	/**
	 * In multi-tab mode, open returns the container, which is cast to KataInlay to load the
	 * identifier; a label also shows the matching medium. In frame mode, an identifier loads the
	 * book frame, medienEtik is not used, and null opens the overview.
	 */
	public void openKata(Identifier identifier, final String medienEtik) {
		if (Parameter.getInstance().isMultipleTabFrame()) {
			PublishableContainer container = open(KataInlay.class, new ContainerCreator() {
				public PublishableContainer create() {
					return new KataInlay(MainMenu.this);
				}
			});
			if (identifier != null) {
				KataInlay kataInlay = (KataInlay) container;
				kataInlay.open(identifier);
				if (medienEtik != null) {
					KataPropertyInlay propInlay = (KataPropertyInlay) kataInlay.getPropertyAdministrationInlay();
					propInlay.showMedium(medienEtik);
				}
			}
		}
		else {
			if (identifier != null) {
				FrKataPrBk frKataPrBk = FrKataPrBk.getOrCreateMainInstance(this);
				frKataPrBk.loadValues(identifier);
			}
			else {
				FrKataSl.getOrCreateMainInstance().open();
			}
		}
	}

	
	/**
	 * Passes 1 to open as an extra argument, unlike openKata; in frame mode the book frame starts
	 * a new input if it has none.
	 */
	public void openKataNewEntry() {
		if (Parameter.getInstance().isMultipleTabFrame()) {
			open(KataInlay.class, 1, new ContainerCreator() {
				public PublishableContainer create() {
					return new KataInlay(MainMenu.this);
				}
			});
		}
		else {
			FrKataPrBk.getOrCreateMainInstance(this).newInputIfVacant();
		}
	}

	
	/**
	 * Opens the wizard as a tab or frame.
	 */
	public void openKatPending() {
		if (Parameter.getInstance().isMultipleTabFrame()) {
			open(KatPendingInlay.class, new ContainerCreator() {
				public PublishableContainer create() {
					return new KatPendingInlay(MainMenu.this);
				}
			});
		}
		else {
			FrKatPending.getOrCreateMainInstance().open();
		}
	}

	
	/**
	 * Opens the reader list without a preselected reader.
	 */
	public void openLeser() {
		openLeser(null);
	}
	
	
	/**
	 * A non-null identifier is loaded into the opened reader tab or the reader frame; null opens
	 * the tab or the list frame only.
	 */
	public void openLeser(Identifier identifier) {
		if (Parameter.getInstance().isMultipleTabFrame()) {
			PublishableContainer container = open(LeserInlay.class, new ContainerCreator() {
				public PublishableContainer create() {
					return new LeserInlay(MainMenu.this);
				}
			});
			if (identifier != null) {
				((LeserInlay) container).open(identifier);
			}
		}
		else {
			if (identifier != null) {
				FrLeserPr.getOrCreateMainInstance().loadValues(identifier);
			}
			else {
				FrLeserSl.getOrCreateMainInstance().open();
			}
		}
	}

	
	/**
	 * Like openKataNewEntry, passes 1 to open, or starts a new input in the reader frame.
	 */
	public void openLeserNewEntry() {
		if (Parameter.getInstance().isMultipleTabFrame()) {
			open(LeserInlay.class, 1, new ContainerCreator() {
				public PublishableContainer create() {
					return new LeserInlay(MainMenu.this);
				}
			});
		}
		else {
			FrLeserPr.getOrCreateMainInstance().newInputIfVacant();
		}
	}
	
	
	/**
	 * The dialog's getDbTodo result steers the follow-up: values from 1 to 899999 trigger a
	 * database change after a backup dialog, and 0 triggers the licence key copy. Any other value,
	 * such as 900000, does neither.
	 */
	private void openBaseParameters() {
		FrParamBas frParamBas = new FrParamBas(this);
		frParamBas.setVisible(true);
		if (frParamBas.getDbTodo() < 900000 && frParamBas.getDbTodo() > 0) {
			DlDbExtensionAfterBackup dbExt = new DlDbExtensionAfterBackup(GlobalInWui.getInstance(), this);
			dbExt.setVisible(true);
			if (! dbExt.isCanceled()) {
				DbModification dmM = new DbModification(GlobalInWui.getInstance(), this);
				dmM.execute(dbExt.getBackupFile(), frParamBas.getDbTodo());
			}
		}
		// The key is copied only into the empty side, and only if isLicenseOk accepts it: local to
		// database, or database to local, where updateParam also saves the local parameters. When
		// both sides are filled, nothing changes.
		if (frParamBas.getDbTodo() == 0) { // copy the licence key between database parameters and local parameters
			if ("".equals(ParamLoc.getLicenceKey()) 
					&& ! "".equals(Parameter.getInstance().getValue(Parameter.LICENCE_KEY))
					&& Global.getInstance().isLicenseOk(Parameter.getInstance().getValue(Parameter.LICENCE_KEY))) {
				ParamLoc.setLicenceKey(Parameter.getInstance().getValue(Parameter.LICENCE_KEY));
				ParamLoc.updateParam();
			}
			else if ("".equals(Parameter.getInstance().getValue(Parameter.LICENCE_KEY)) 
					&& ! "".equals(ParamLoc.getLicenceKey())
					&& Global.getInstance().isLicenseOk(ParamLoc.getLicenceKey())) {
				Parameter.getInstance().setValue(Parameter.LICENCE_KEY, ParamLoc.getLicenceKey());
			}
		}
	}
	
	
	/**
	 * Returns false whenever USAGE is "company". Otherwise a variant is allowed when IMPORT_READER
	 * is empty or equals the variant key; with IMPORT_READER "svp", only the "svp" item passes.
	 */
	private boolean isAllowed(final String readerImportVariant) {
		if ("company".equals(Parameter.getInstance().getValue(Parameter.USAGE))) {
			return false;
		}
		else {
			String specifiedImportVariant = Parameter.getInstance().getValue(Parameter.IMPORT_READER);
			if ((! readerImportVariant.equals(specifiedImportVariant)) && (! specifiedImportVariant.equals(""))) {
				return false;
			}
			else {
				return true;
			}
		}
	}
	
	
	/**
	 * Ties collecting available functions to the same flag that shows the function selection item.
	 */
	protected boolean isToCollectAvailableFuntions() {
		return Global.areVersion61FunctionsToOffer();
	}
	
	
	/**
	 * Each button is checked for null because it exists only when the group test while building
	 * allowed it.
	 */
	private void disableLendButtons() {
		if (auslButton != null) {
			auslButton.setEnabled(false);
		}
		if (verlButton != null) {
			verlButton.setEnabled(false);
		}
		if (runaButton != null) {
			runaButton.setEnabled(false);
		}
		if (neuLeserButton != null) {
			neuLeserButton.setEnabled(false);
		}
	}
	
	
	/**
	 * Creates a new Entitlement for the current user on every call.
	 */
	protected EntitlementStd getEntitlement() {
		return new Entitlement(GlobalInWui.getInstance().getCurrentUser());
	}

	
	/**
	 * Only security level 1 adds the Spezial menu with direct database tools; any other level adds
	 * nothing.
	 */
	public void extendFunctions(int securityLevel) {
		if (securityLevel == 1) {
			newMenu(getAppResStr("Spezial"));
			addMenuItem(getAppResStr("Freier_Datenzugriff"), 4, new Callback() {
				public void callback() {
					new FrDtaAcc(Global.getInstance().getMainConnection());
				}
			});
			addMenuItem(getAppResStr("Freies_SQL"), 4, new Callback() {
				public void callback() {
					FrSqlExc FrSqlExc1 = new FrSqlExc(Global.getInstance().getMainConnection());
					FrSqlExc1.setLocation(0, getSize().height);
				}
			});
			addMenuItem(getAppResStr("Property-Instruktionen_erzeugen"), 4, new Callback() {
				public void callback() {
					FormBuilder.createPropertyInstructions(
							StandardDialog.getStringInput(MainMenu.this, 
									getAppResStr("Klassenname_des_Datenobjekts_eingeben_(mit_Package)")));
				}
			});
			addMenuItem(getAppResStr("Vergessene_Tabelle_neu_erstellen"), 4, new Callback() {
				public void callback() {
					// Global data objects are destroyed before the table is dropped and recreated
					// or updated, and rebuilt afterwards in both Global and GlobalInWui, so none
					// is held across the table change.
					Global.getInstance().destroyGlobalDataObjects();
					DbModifier dbModifier = new DbModifier();
					dbModifier.setDropBeforeCreation(true);
					dbModifier.createTable(Global.getInstance().getMainConnection(), new DoLeserGru());	
					Global.getInstance().createGlobalDataObjects();
					GlobalInWui.getInstance().createGlobalDataObjects();
				}
			});
			addMenuItem(getAppResStr("Einzelne_Tabelle_updaten"), 4, new Callback() {
				public void callback() {
					Global.getInstance().destroyGlobalDataObjects();
					DbModifier dbModifier = new DbModifier();
					dbModifier.setDropBeforeCreation(true);
					dbModifier.updateTable(Global.getInstance().connectionSpecification , new DoLeser(GlobalInWui.getInstance()));	
					Global.getInstance().createGlobalDataObjects();
					GlobalInWui.getInstance().createGlobalDataObjects();
				}
			});
			addMenuItem(getAppResStr("Tabellen_updaten"), 4, new Callback() {
				public void callback() {
					Global.getInstance().destroyGlobalDataObjects();
					Global.getInstance().createGlobalDataObjects();
					GlobalInWui.getInstance().createGlobalDataObjects();
				}
			});
			addMenuItem(getAppResStr("Testdaten_erzeugen"), 4, new Callback() {
				public void callback() {
					new PrCreateTestData();
				}
			});
			addMenuItem(getAppResStr("Registrierte_Fenster_schliessen"), 4, new Callback() {
				public void callback() {
					MustFrame.closeAll();
				}
			});
			// The menu bar is repainted so the menu added at run time shows up.
			menuBar.repaint();
		}
	}
	
	
	/**
	 * Runs two checks on a minimum-priority background thread: it counts due invoices from
	 * InvoiceBuffer, then counts invoices due for dunning. Each count is written to the status
	 * line only when it is above zero.
	 */
	private void remindInvoice() {
		MustThread thread = new MustThread(new Runnable() {
			public void run() {
				InvoiceBuffer buffer = new InvoiceBuffer(Global.getInstance().getConnection());
				// Loading stops early once closing has begun or a shutdown is requested.
				buffer.load(new AliveConfirmer() {
					public boolean isToRun() {
						if (goingToClose || Global.isShutdownRequested()) {
							return false;
						}
						return true;
					}
				});
				int due = buffer.data.size();
				if (due > 0) {
					setMessageToKeep(due + " " + getAppResStr("Rechnungen_faellig"));
				}
				buffer.free();

				DoRechnung doRechnung = new DoRechnung();
				DoLeser doLeser = new DoLeser();
				DoRechMahn doRechMahn = new DoRechMahn();
				Date today = new Date(System.currentTimeMillis());
				int maxLevel = 3;
				int dunningLevel;
				int counter = 0;
				
				// Invoices are read grouped by invoice number, so each invoice is checked once
				// even if it has several rows.
				doRechnung.selectForGroup("RechnNr");
				while (doRechnung.nextGroup()) {
					doLeser.load(doRechnung.getInt(A.LESER_NI));
					dunningLevel = doRechMahn.getDunningLevel(doRechnung.getInt(A.RECHN_NR));
					boolean dueInv = false;
					Date compareDate = null;
					// The reference date is the last dunning date if one exists, otherwise the
					// invoice date.
					if (doRechMahn.loadLast(doRechnung.getInt(A.RECHN_NR))) {
						compareDate = doRechMahn.getDate(A.MAHNDATUM);
					}
					else {
						compareDate = doRechnung.getDate("RechDatum");
					}
					int diffDays = MustCalendar.getDiffDays(compareDate, today);
					
					// An invoice counts when the reference date is more than 14 days back and its
					// dunning level is below 3; for example, an invoice 20 days old with no
					// dunning counts, while one at level 3 never does.
					if (diffDays != 0 && dunningLevel < maxLevel) {
						dunningLevel++;
						dueInv = diffDays > 14;
					}
					if (dueInv) {
						counter++;
					}
				}
				doRechnung.closeQuery();
				if (counter > 0) {
					setMessageToKeep(counter + " " + getAppResStr("Mahnungen_nach_Rechnung_faellig"));
				}
				// The data objects are freed after the query is closed.
				doRechnung.free();
				doLeser.free();
				doRechMahn.free();
			}
		}, "invoice check");
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
	
	
	/**
	 * Implements MessageReceiver: the status line is cleared first, so an incoming message
	 * replaces the older ones.
	 */
	public void receive(String message) {
		statusLabel.reset();
		setMessageToKeep(message);
	}
	
	
	/**
	 * Returns false to stop closing; returning true lets the caller finish. The super check runs
	 * first, so a refusal there skips all the steps below.
	 */
	protected boolean closeRequestPart1WithoutTerminating() {
		if (! super.closeRequestPart1WithoutTerminating()) {
			return false;
		}
		// Buffered labels are offered for printing before closing.
		if (Global.getInstance().labels.size() > 0) {
			new FrSbLabelPrintBre(this).setVisible(true);
		}

		// Set before the RFID shutdown so a running invoice check stops loading.
		goingToClose = true;
		if (GlobalInWui.getInstance().gotRFID()) {
			// UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch; both
			// are only logged and closing goes on.
			try {
				GlobalInWui.getInstance().getRFIDController().close();
			} catch (UnsatisfiedLinkError e) {
				Logger.getInstance().error(this.getClass(), e);
			} catch (Exception e) {
				Logger.getInstance().error(this.getClass(), e);
			}
		}
		
		// The backup reminder needs an open connection for "Parameter", a group id sorting at or
		// before "5", and a non-development run.
		if (Global.getInstance().isDbConnectedAndConnectionNotClosed("Parameter") 
				&& GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5") <= 0 
				&& ! Global.isDevelopment()) {
			int daysTillBackup = Parameter.getInstance().getValueAsInt(Parameter.BACKUP_REMINDER_DAYS);
			long lastBackupMillies = Parameter.getInstance().getValueAsLong(Parameter.BACKUP_TIME);
			// The reminder comes 8 hours before the full period: with 7 days, the limit is
			// (7*24-8) = 160 hours after the last backup. The long cast keeps the product from
			// overflowing int, which would happen from 26 days on.
			if (daysTillBackup > 0 && lastBackupMillies + ((long) daysTillBackup * 24 - 8) * 60 * 60 * 1000 < System.currentTimeMillis()) {
				String dateString;
				// A last backup time of 0 shows "--"; with a positive reminder period, such a
				// value always triggers the reminder.
				if (lastBackupMillies == 0L) {
					dateString = "--";
				}
				else {
					dateString = new DateString(new Date(lastBackupMillies)).getEditableDateStringShort();
				}
				if (StandardDialog.generalConfirme(this, new String[] {getAppResStr("Die_letzte_Datensicherung_erfolgte_am") + " " + dateString,
						getAppResStr("Wollen_Sie_jetzt_eine_Datensicherung_durchfuehren?")})) {
					// When the user accepts, the backup dialog gets a callback that finishes
					// termination after the backup, and returning false keeps the window open
					// until then.
					FrSbBackup frSbBackup = new FrSbBackup(this, new Callback() {
						public void callback() {
							closeRequestPart2Terminating();
						}
					});
					frSbBackup.setVisible(true);
					return false;
				}
			}
		}
		
		// Closing goes on when no reminder was due or the user declined the backup.
		return true;
	}



}
