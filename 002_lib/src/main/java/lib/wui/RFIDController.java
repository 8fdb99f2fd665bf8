/*
 * Abstract background thread that takes RFID packages from a reader and routes each one to the
 * active loan, group loan or return screen, or to a receiver that handles packages itself. Screens
 * register through the setters, which also move the active list inlay. handlePackage then picks a
 * path by that inlay's type, and lend, groupBook and mediaReturn book each label not yet in
 * recognizedItems, count conflicts, log to the RFID console and play a good or bad sound.
 * Subclasses supply the device side: API presence, open state, writing item ids, and check-in or
 * check-out of booked labels.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.middle.RFIDPackage;
import de.lorvatra.middle.RFIDPackage.Media;
import de.lorvatra.wuic.MustContainer;

import java.awt.EventQueue;
import java.util.EventListener;
import java.util.Vector;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoAusl;
import lib.data.DoMedien;

public abstract class RFIDController extends InterruptibleBatchThread {
	/**
	 * Media whose returnValue equals this marker count as incomplete packages, both in
	 * isAllComplete and in the three booking methods.
	 */
	private int returnValueForPackageIncomplete = -1005;
	public static final int OPEN_RESULT_OK = 0;
	public static final int OPEN_WAIT_MILLIES = 1000;
	public static final int STANDARD_WAIT_MILLIES = 50;
	
	protected RFIDConsoleInlay console;
	protected GruppenausleiheInlay gli;
	protected AusleiheListInlay ali;
	protected RuecknahmeListInlay rli;
	protected RFIDReceiver activeListInlay;
	protected RFIDReceiverHandlingPackageItself rfidReceiverHandlingPackageItself;
    protected int openResult=-999;
	protected RFIDListener listener;
	protected RFIDListener priorityUserIdListener;
	protected Vector<String> ids=new Vector<String>();
	/**
	 * Ausweis id the last lend was booked for; handlePackage clears it when a package brings a
	 * different user card, and lend refreshes the loan list whenever the identified id differs
	 * from it.
	 */
	protected String bookedUser;
	/**
	 * Labels already handled; every routing path skips labels found here and adds new ones, so a
	 * tag read again in a later package is not booked twice.
	 */
	protected Vector<String> recognizedItems=new Vector<String>();
    protected boolean alive=true;
	/**
	 * Read once at construction; the value "A" lets an incoming package open the loan or return
	 * screen when no screen is active and no suspender is registered.
	 */
	private String parmReadRFID=Parameter.getInstance().getValue(Parameter.RFID_READ);

	/**
	 * While this vector is non-empty, the automatic reading and screen opening of mode "A" are
	 * suppressed.
	 */
	protected Vector<MustContainer> suspenders=new Vector<MustContainer>();
	
	protected DoMedien doMedien=new DoMedien(GlobalInWui.getInstance());
	protected DoAusl doAusl=new DoAusl();
	
	public RFIDController() {
		super(GlobalInWui.getInstance(), false);
	    
	}
	
	public abstract boolean gotAPI();

	public void setGruppenAusleiheInlay(GruppenausleiheInlay gli) {
		Logger.getInstance().debug(this.getClass(), (gli==null ? "un" : "")+"subscribe group loan inlay");
		this.gli=gli;
		// A non-null inlay always becomes active; null clears the active inlay only if it is of
		// this kind, so with the loan inlay active, setRuecknahmeListInlay(null) leaves the loan
		// inlay active.
		if (getActiveListInlay() instanceof GruppenausleiheInlay || gli!=null) setActiveListInlay(gli);
	}
	
	public void setAusleiheListInlay(AusleiheListInlay ali) {
		Logger.getInstance().debug(this.getClass(), (ali==null ? "un" : "")+"subscribe loan inlay");
		this.ali=ali;
		if (getActiveListInlay() instanceof AusleiheListInlay || ali!=null) setActiveListInlay(ali);
	}
	
	public void setRuecknahmeListInlay(RuecknahmeListInlay rli) {
		Logger.getInstance().debug(this.getClass(), (rli==null ? "un" : "")+"subscribe return inlay");
		this.rli=rli;
		if (getActiveListInlay() instanceof RuecknahmeListInlay || rli!=null) setActiveListInlay(rli);
	}
	

	public void setRFIDReceiver(RFIDReceiverHandlingPackageItself rfidReceiverHandlingPackageItself) {
		this.rfidReceiverHandlingPackageItself=rfidReceiverHandlingPackageItself;
	}
	
	public void setRFIDListener(RFIDListener rfidListener) {
		this.listener=rfidListener;
	}
	
	public void setPriorityUserIdListener(RFIDListener rfidListener) {
		this.priorityUserIdListener=rfidListener;
	}
	
	public void setRFIDConsoleInlay(RFIDConsoleInlay console)  {
	  this.console=console;
	  }

	public void addSuspender(MustContainer c) {
		suspenders.add(c);
		Logger.getInstance().debug(this.getClass(), suspenders.size()+" suspenders");
	}
	
	/**
	 * Vector.remove drops only the first equal entry, so a container added twice must be removed
	 * twice before mode "A" resumes.
	 */
	public void removeSuspender(MustContainer c) {
		suspenders.remove(c);
		Logger.getInstance().debug(this.getClass(), suspenders.size()+" suspenders");
	}
	
	
	/**
	 * Reading is wanted when any screen or self-handling receiver is registered, or in mode "A"
	 * with no suspenders.
	 */
	protected boolean isToReadRFID() {
		if (ali!=null || rli!=null || gli!=null || rfidReceiverHandlingPackageItself!=null) return true;
		if ("A".equals(parmReadRFID) && suspenders.size()==0) return true;
		return false;
	}
	

	public boolean writeItemId(String itemId) {
		return writeItemId(itemId, "");
	}
	
	public abstract boolean isOpen();

	public abstract boolean writeItemId(String itemId, String transpDate);
	
	/**
	 * For each label found by barcode a loan record must exist for that media id; unknown labels
	 * are ignored, so an empty package or one with only unknown labels yields true.
	 */
	protected boolean isAllLend(RFIDPackage rfidPackage) {
		for (Media m : rfidPackage.medien) {
			boolean found=doMedien.loadByBarcode(m.label);
			if (found) {
				if (!doAusl.load(doMedien.getIdentifyValueInt())) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Any media carrying the incomplete marker makes the result false; an empty package gives
	 * true.
	 */
	protected boolean isAllComplete(RFIDPackage rfidPackage) {
		boolean isAllComplete=true;
		for (Media m : rfidPackage.medien) {
			if (m.returnValue==returnValueForPackageIncomplete) isAllComplete=false;
		}
		return isAllComplete;
	}


	protected void handlePackage(RFIDPackage rfidPackage) throws Exception {
		Global.getInstance().getLendTransaction(GlobalInWui.getInstance()).setRfidMode(true);
		boolean checkInOut=Parameter.getInstance().getValueAsBoolean(Parameter.RFID_CHECK_IN_OUT);
		// A package with more than one user card is rejected with a console message before any
		// screen is opened or anything booked.
		if (rfidPackage.nbrOfUserCards>1) {
			log(R.getString("Zu_viele_Ausweise")+": "+rfidPackage.nbrOfUserCards);
			return;
		}
		

		// With nothing active in mode "A" and no suspender, a loan package first loads the reader
		// from its user id and opens the loan screen; any other package opens the return screen;
		// the type checks below then run against whatever inlay is active afterwards.
		if (getActiveListInlay()==null && "A".equals(parmReadRFID) && suspenders.size()==0) {
			if (rfidPackage.isLend()) {
				GlobalInWui.getInstance().getIdentifiedReader().loadByBarcode(rfidPackage.userId);
				Main.getMainMenu().openAusleihe(true);
			} else {
				Main.getMainMenu().openRuecknahme();
			}
		}

		
		if (getActiveListInlay() instanceof AusleiheListInlay) {
			ali.ensureUserCanSeeIt();
			boolean identified=GlobalInWui.getInstance().getIdentifiedReader().isIdentified();
		// A user card that differs from the identified reader goes through the Ausweis dialog,
		// whose identification result replaces the earlier one.
		if (rfidPackage.userId!=null && !rfidPackage.userId.equals(getIdentifiedAusweisId())) {
        	  bookedUser=null;
        	  DlAusweis dlAusweis=new DlAusweis(Main.getMainMenu(), GlobalInWui.getInstance().getIdentifiedReader());
       		  dlAusweis.checkAusweisIdAndAsk(rfidPackage.userId);
       		  identified=dlAusweis.isIdentified();
          }
          // Items are booked only for an identified reader and only if the package has unseen
          // labels; afterwards the reader's id is remembered as bookedUser.
          if (identified) {
        	  if (containsPackageUnrecognizedItems(rfidPackage)) {
	            	lend(rfidPackage, checkInOut);
	              	bookedUser=getIdentifiedAusweisId();
	            }
          }
		} else 
		if (getActiveListInlay() instanceof GruppenausleiheInlay) {
			if (containsPackageUnrecognizedItems(rfidPackage)) {
				getConsole().ensureUserCanSeeIt();
				gli.ensureUserCanSeeIt();
				groupBook(rfidPackage, checkInOut);
			}
		} else if (getActiveListInlay() instanceof RuecknahmeListInlay) {
			if (containsPackageUnrecognizedItems(rfidPackage)) {
				getConsole().ensureUserCanSeeIt();
				rli.ensureUserCanSeeIt();
				mediaReturn(rfidPackage, checkInOut);
	        }
		} else if (rfidReceiverHandlingPackageItself!=null) {
			if (containsPackageUnrecognizedItems(rfidPackage)) {
				getConsole().ensureUserCanSeeIt();
				rfidReceiverHandlingPackageItself.ensureUserCanSeeIt();
				for (Media m : rfidPackage.medien) {
			        if (!recognizedItems.contains(m.label)) recognizedItems.add(m.label);
			    }
				String error=rfidReceiverHandlingPackageItself.handle(rfidPackage);
				if (error!=null && !"".equals(error)) log(error);
			}
		} else {
			// When nothing else claims the package it is booked as a return, opening the return
			// screen first if none is registered.
			if (rli==null) Main.getMainMenu().openRuecknahme();
			if (containsPackageUnrecognizedItems(rfidPackage)) {
				getConsole().ensureUserCanSeeIt();
				rli.ensureUserCanSeeIt();
				mediaReturn(rfidPackage, checkInOut);
			}
		}
		
	}
	
	/**
	 * The second argument to assign is true only when n reaches the package size, which needs no
	 * label skipped: with three unseen labels it is true for the third, but if one was seen before
	 * n stops at 2 and it is never true.
	 */
	private void groupBook(RFIDPackage rfidPackage, boolean checkInOut) {
		int n=0;
		int conflictingItems=0;
		Vector<String> labelsToCheckin=new Vector<String>();
		String allConflictingItems="";
		// Screen updates are queued on the Swing event thread because this method runs on the
		// batch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				gli.generalActionBeginnung();
			}
		  });
		for (Media m: rfidPackage.medien) {
			Logger.getInstance().debug(this.getClass(), "returned item "+m.label+" has got "+m.missingMediaPackageItems+" missing elements");
			if (recognizedItems.contains(m.label)) continue;
			n++;				
			// Incomplete media count as a conflict and are not assigned, yet they are still added
			// to recognizedItems below, so reading them again does not retry them.
			if (m.returnValue==returnValueForPackageIncomplete || m.missingMediaPackageItems>0) {
				// incomplete => writeConsole-Warning, don't checkin
				conflictingItems++;
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						gli.setMessageToKeep(R.getString("Medienpaket_unvollstaendig")+": "+m.label);
					}
				  });
				logWarn(R.getString("Medienpaket_unvollstaendig")+": "+m.label);
				allConflictingItems+=(allConflictingItems.length()>0 ? ", " : "")+m.label;
			} else {
				if (gli.assign(m.label, n==rfidPackage.medien.size())) labelsToCheckin.add(m.label);
				else {
					conflictingItems++;
					allConflictingItems+=(allConflictingItems.length()>0 ? ", " : "")+m.label;
				}
			}
		  recognizedItems.add(m.label);
		}
		// A summary is written only if at least one new label was seen; e.g. n=4 with one conflict
		// logs assigned 3, conflicts 1 with that label, and plays the bad sound.
		if (n>0) {
		  if (conflictingItems>0) {
			logWarn(R.getString("Medien_zugeordnet")+": "+(n-conflictingItems)+" / "+R.getString("Konflikte")+": "+conflictingItems+" ("+allConflictingItems+")");
			Global.getInstance().playBadNbr();
		  } else {
			log(n+" "+R.getString("Medien_zugeordnet"));
			Global.getInstance().playGoodNbr();
		  }
		}
	}

	/**
	 * Works like groupBook on the return list, passing the package size to the booking call, and
	 * afterwards may check in the labels that were booked.
	 */
	private void mediaReturn(RFIDPackage rfidPackage, boolean checkInOut) {
		int n=0;
		int conflictingItems=0;
		Vector<String> labelsToCheckin=new Vector<String>();
		String allConflictingItems="";
		for (Media m: rfidPackage.medien) {
			Logger.getInstance().debug(this.getClass(), "returned item "+m.label+" has got "+m.missingMediaPackageItems+" missing elements");
			if (recognizedItems.contains(m.label)) continue;
			n++;				
			if (m.returnValue==returnValueForPackageIncomplete || m.missingMediaPackageItems>0) {
				// incomplete => writeConsole-Warning, don't checkin
				conflictingItems++;
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						rli.setMessageToKeep(R.getString("Medienpaket_unvollstaendig")+": "+m.label);
					}
				  });
				logWarn(R.getString("Medienpaket_unvollstaendig")+": "+m.label);
				allConflictingItems+=(allConflictingItems.length()>0 ? ", " : "")+m.label;
			} else {
				if (rli.bookFromAsynchronousInput(m.label, rfidPackage.medien.size())) labelsToCheckin.add(m.label);
				else {
					conflictingItems++;
					allConflictingItems+=(allConflictingItems.length()>0 ? ", " : "")+m.label;
				}
			}
		  recognizedItems.add(m.label);
		}
		if (n>0) {
		  // Only labels the return list accepted reach checkinMedia; incomplete or refused ones
		  // are left out.
		  if (checkInOut) checkinMedia(labelsToCheckin);
		  if (conflictingItems>0) {
			logWarn(R.getString("Zurueckgegeben")+": "+(n-conflictingItems)+" / "+R.getString("Konflikte")+": "+conflictingItems+" ("+allConflictingItems+")");
			Global.getInstance().playBadNbr();
		  } else {
			log(n+" "+R.getString("Medien_zurueckgegeben"));
			Global.getInstance().playGoodNbr();
		  }
		}
	}

	/**
	 * True if at least one label has not been handled yet; an empty package gives false.
	 */
	protected boolean containsPackageUnrecognizedItems(RFIDPackage rfidPackage) {
		for (Media m: rfidPackage.medien) {
		  if (!recognizedItems.contains(m.label)) return true;
		}
		return false;
	}
	
	/**
	 * Returns an empty string when no reader is identified, which never equals a null bookedUser.
	 */
	protected String getIdentifiedAusweisId() {
		if (!GlobalInWui.getInstance().getIdentifiedReader().isIdentified()) return "";
		return GlobalInWui.getInstance().getIdentifiedReader().getText("AusweisId");
	}
	
	protected void lend(RFIDPackage rfidPackage, boolean checkInOut) {
		int n=0;
		int conflictingItems=0;
		Vector<String> labelsToCheckin=new Vector<String>();
		String allConflictingItems="";
		// The loan list is refreshed when the identified reader differs from the last one booked
		// for, so a cleared bookedUser always forces a refresh.
		if (!getIdentifiedAusweisId().equals(bookedUser)) ali.refresh();
		for (Media m: rfidPackage.medien) {
			Logger.getInstance().debug(this.getClass(), "loan item "+m.label+" has got "+m.missingMediaPackageItems+" missing elements");
			if (recognizedItems.contains(m.label)) continue;
			n++;				
			if (m.returnValue==returnValueForPackageIncomplete || m.missingMediaPackageItems>0) {
				// incomplete => writeConsole-Warning, don't checkin
				conflictingItems++;
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						ali.setMessageToKeep(R.getString("Medienpaket_unvollstaendig")+": "+m.label);
					}
				  });
				logWarn(R.getString("Medienpaket_unvollstaendig")+": "+m.label);
				allConflictingItems+=(allConflictingItems.length()>0 ? ", " : "")+m.label;
			} else {
				if (ali.bookFromAsynchronousInput(m.label, rfidPackage.medien.size())) labelsToCheckin.add(m.label);
				else {
					conflictingItems++;
					allConflictingItems+=(allConflictingItems.length()>0 ? ", " : "")+m.label;
				}
			}
		  recognizedItems.add(m.label);
		}
		if (n>0) {
		  // With the check-in/out parameter set, only the accepted labels are passed to
		  // checkoutMedia.
		  if (checkInOut) checkoutMedia(labelsToCheckin);
		  if (conflictingItems>0) {
			logWarn(R.getString("Ausgeliehen")+": "+(n-conflictingItems)+" / "+R.getString("Konflikte")+": "+conflictingItems+" ("+allConflictingItems+")");
			Global.getInstance().playBadNbr();
		  } else {
			log(n+" "+R.getString("Medien_ausgeliehen"));
			Global.getInstance().playGoodNbr();
		  }
		}
	}
	
	protected abstract void checkinMedia(Vector<String> labelsToCheckin);
	protected abstract void checkoutMedia(Vector<String> labelsToCheckin);
	
	/**
	 * Each message goes both to the debug logger and to the console, which may be created here on
	 * first use.
	 */
	protected void log(String s) {
	  Logger.getInstance().debug(this.getClass(), s);
	  getConsole().log(s);
	}
	
	protected void logWarn(String s) {
		Logger.getInstance().debug(this.getClass(), s);
		// Same as log, but shown on the console with the Warn caption.
		getConsole().log(R.getString("Warn"), s);
	}

	/**
	 * Lazily takes the inlay of the main console frame and makes that frame visible the first time
	 * a message is written.
	 */
	private RFIDConsoleInlay getConsole() {
		if (console==null) {
			FrRFIDConsole fr=FrRFIDConsole.getOrCreateMainInstance();
			console=fr.getInlay();
			fr.setVisible(true);
		}
		return console;
	}

	/**
	 * Once close has cleared alive this returns false whatever the superclass decides.
	 */
	public boolean isToRun() {
		if (!alive) return false;
		return super.isToRun();
	}

	public void close() {
		alive=false;
	}
	
	/**
	 * Callback for code that wants to be told about a read package.
	 */
	interface RFIDListener extends EventListener {
		void rfidEventOccurred(RFIDEvent event);
	 }
	 
	/**
	 * Carries one RFID package to a listener through getResult.
	 */
	class RFIDEvent {
		  
       private RFIDPackage pack;	  

	   public RFIDEvent(RFIDPackage pack) {
		   this. pack=pack;
	   }

	  
	   public RFIDPackage getResult() {
	 	 return pack;
	   }
	}

	/**
	 * Null is accepted and simply resets the active inlay, which sends later packages down the
	 * receiver or fallback paths of handlePackage.
	 */
	protected void setActiveListInlay(RFIDReceiver activeListInlay) {
		if (activeListInlay!=null) Logger.getInstance().debug(this.getClass(), "setting activeListInlay to "+activeListInlay.getClass().getSimpleName());
		else Logger.getInstance().debug(this.getClass(), "resetting activeListInlay");
		this.activeListInlay=activeListInlay;
	}
	
	protected RFIDReceiver getActiveListInlay() {
		return activeListInlay;
	}

}
