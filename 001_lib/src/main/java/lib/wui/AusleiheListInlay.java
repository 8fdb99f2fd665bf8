/*
 * Lends media to the reader held in the session's identified-reader object and shows what was
 * booked in a four-column table. A selection listener on that reader calls refresh, which rebuilds
 * the title, age colour, passport photo and loan-limit warning. Text entered in the barcode field
 * first goes through cmdBarcode, which matches configured command keys. Anything that is not a
 * command, and RFID-style input arriving through bookFromAsynchronousInput, goes to book, which
 * hands it to the lend transaction and adds a row. The reader number of the last successful
 * booking stays in Global.lastLeserLoanNotPrinted until printLastAccountWithLoans prints or mails
 * that account on a reader change or on deactivation.
 */
package lib.wui;

import de.lorvatra.dataobj.DataChangedEvent;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataSelectionEvent;
import de.lorvatra.dataobj.DataSelectionListener;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ConversationMatter;
import de.lorvatra.middle.ImmediateCertifier;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.middle.Transaction;
import de.lorvatra.util.DateString;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.AbstractDataListFrame;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DefaultDateCellRenderer;
import de.lorvatra.wuic.ImageLabel;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Date;

import javax.swing.JLabel;

import lib.actions.AccountPrintAction;
import lib.common.AccountMail;
import lib.common.DesktopExtendedSessionResources;
import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;
import lib.common.LendTransaction;
import lib.common.Parameter;
import lib.common.SessionUtil;
import lib.data.DoAnwesend;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoStatMedien;

/**
 * The fields below are filled by initCalledByColumnDataListArea and the listener set in the
 * constructor, so most of them are null until then.
 */
public class AusleiheListInlay extends LoanStuffInlay {
  private DesktopExtendedSessionResources esr;
  private LendTransaction lendTransaction;
  private DoAusl doAusl;
  private DoAusl doAuslForCounting;
  private DoAuslGru doAuslGru;
  private DoAnwesend doAnwesend;
  private MustTextField mediaBarcode;
  private ImageLabel passbild;
  private MustButton buttonPrint;
  private MustButton buttonNext;
  private MustButton buttonPrevious;
  private DataSelectionListener identifiedReaderSelectionListener;
  private Date limitDate;
  private DoStatMedien doStatMedien;
  private int lastMedienNI = -1;
  /**
   * Session counters for the current reader: book increments them, while refresh and clear reset
   * them to zero, so the totals in the status text cover only this reader.
   */
  private int loanCount;
  private int prolongCount;
  /**
   * Loan limit taken from the lend transaction in refresh; only a positive value triggers the
   * count check there.
   */
  private int maxLoan;
  /**
   * Background colours for the barcode field: color12 for readers under 12, color16 for ages 12 to
   * 15.
   */
  private Color color12 = new Color( 253, 220, 220 );
  private Color color16 = new Color( 253, 253, 200 );
  /**
   * Set by reactivate and cleared by deactivate; refresh calls doAnwesend.checkOutLeser only while
   * this is true.
   */
  private boolean active;
  private AccountMail accountMail;

  public AusleiheListInlay( AbstractDataListInlay.Owner owner, 
  				            DesktopExtendedSessionResources esr ) {
    super( owner );
    this.esr = esr;
    // When the frame is an FrAuslSl and the reader has a nonzero SperrungNi, the inlay closes
    // instead of refreshing. It also closes when DUE_DAYS_CAUSING_NO_LOAN is positive and
    // hasGotDueMediaLongerThan returns non-null. Because of short-circuiting, that parameter is
    // read only when SperrungNi is 0; with a parameter of 0 the due-media check is skipped
    // entirely.
    esr.getIdentifiedReader().addDataSelectionListener( identifiedReaderSelectionListener = new DataSelectionListener() {
      public void DataSelectionPerformed( DataSelectionEvent event ) {
        int i;
        if( getFrame() instanceof FrAuslSl && 
            ( esr.getIdentifiedReader().getInt( "SperrungNi" ) != 0 || 
              ( i = Parameter.getInstance().getValueAsInt( Parameter.DUE_DAYS_CAUSING_NO_LOAN )) > 0 && 
                esr.getIdentifiedReader().hasGotDueMediaLongerThan( i ) != null )) {
          closeInstance();
        }
        else {
          AusleiheListInlay.this.refresh();
        }
      }
    });
  }

  /**
   * Builds the widgets, listeners and buttons. doAuslGru and doAnwesend are created here, so
   * refresh and free depend on this having run.
   */
  protected void initCalledByColumnDataListArea() {
    setHelpContext( "Lend" );
    lendTransaction = Global.getInstance().getLendTransaction( GlobalInWui.getInstance());
    doAuslGru = new DoAuslGru();
    doAnwesend = new DoAnwesend();
    if( Global.isLearnigAidStuffToOffer()) {
      lendTransaction.setIssueDecider( GlobalInWui.getInstance());
    }
  	
  	setTitle( getAppResStr( "Ausleihe" ));
  	// The four widths follow the column order of getColumnNames (MA, Titel, Barcode, Rueckgabe);
  	// column 3 therefore gets the date renderer.
  	setPreferredColumnWidth( new int[] {35, 200, 80, 70} );
  	setMaxColumnWidth( 0, 40 );
  	setMaxColumnWidth( 2, 150 );
  	setMaxColumnWidth( 3, 90 );
  	selectTable.setPreferredScrollableViewportSize( new Dimension( 400, 150 ));
  	selectTable.getColumnModel().getColumn( 3 ).setCellRenderer( new DefaultDateCellRenderer( true ));
  	setAutoInitialListFill( false );
  	
    panelTop.remove( panelSelectButtons );
    panelButtons.remove( buttonCopy );
  	panelButtons.remove( buttonDelete );
  	buttonProperties.setToolTipText( getAppResStr( "Rueckgabedatum_aendern" ));
  	
    newPanel();
  	mediaBarcode = createTextField( getAppResStr( "Medien-Barcode" ), 20 );
  	// On Enter, a recognised command key is handled and consumed; only other text is booked.
  	mediaBarcode.addActionListener( new ActionListener() {
		  public void actionPerformed( ActionEvent e ) {
		    generalActionBeginnung();
		    if( ! cmdBarcode()) {
		    	book();
		    }	
		    generalActionEnding();
	}});
    // The Page Up/Down keys and the next/previous buttons exist only under this condition, which
    // is why other callers check buttons for null before calling controlNextPrevious.
    if( "learnAid".equals( Parameter.getInstance().getValue( Parameter.USAGE )) && doAuslGru.getRowCount() > 0 ) {
	  	mediaBarcode.addKeyListener( new KeyAdapter() {
	      public void keyReleased( KeyEvent event ) {
	        // Page Up steps to the previous reader and Page Down to the next one. Only after a
	        // successful step is the identified reader loaded from the current reader's
	        // identifier.
	        if( KeyEvent.VK_PAGE_UP == event.getKeyCode()) {
	    	    if( esr.getCurrentReader().loadPreviousInAlphabet()) {
	    	      Logger.getInstance().debug( getClass(), "previous reader selected by page down key" );
	    	      if( buttonNext != null && buttonPrevious != null ) {
	    	        controlNextPrevious();
	    	      }
	    	      esr.getIdentifiedReader().load( esr.getCurrentReader().getIdentifier());
	    	    }
	        }
	        if( KeyEvent.VK_PAGE_DOWN == event.getKeyCode()) {
	    	    if( esr.getCurrentReader().loadNextInAlphabet()) {
	    	      Logger.getInstance().debug( getClass(), "next reader selected by page down key" );
	    	      if( buttonNext != null && buttonPrevious != null ) {
	    	        controlNextPrevious();
	    	      }
	    	      esr.getIdentifiedReader().load( esr.getCurrentReader().getIdentifier());
	    	    }
	        }
	  	}});
    }	

	// The properties button, whose tooltip is about changing the return date, is shown only when
	// the user may prolong freely or the default user group is "1".
	buttonProperties.setVisible( GlobalInWui.getInstance().getCurrentUser().mayProlongFreely() ||
		                           "1".equals( Parameter.getInstance().getDefaultUserGroup()));
  	
  	buttonPrint = createButton( "Print24.gif", "Pri", getAppResStr( "Konto-Druck" ));
  	panelButtons.add( buttonPrint );
  	buttonPrint.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent event ) {
        generalActionBeginnung();
        setMessage( getAppResStr( "Kontodruck_veranlasst" ));
        // Prints the current reader's account, then clears the pending marker so the automatic
        // print on reader change or deactivation does not repeat it.
        new AccountPrintAction( esr.getCurrentReader().getIdentifyValueInt(), getFrame()).run();
        Global.getInstance().lastLeserLoanNotPrinted = 0; 
    }});
  	buttonPrint.setMnemonic( "F5" );
  	
    MustButton button;
  	panelButtons.add( button = new MustButton( getAppResStr( "Leserwechsel" )));
  	button.setToolTipText( getAppResStr( "Ausleihe_fuer_anderen_Leser_durchfuehren" ));
  	button.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent event ) {
        generalActionBeginnung();
        changeReader();
    }});
	button.setMnemonic( "F7" );
    if( "learnAid".equals( Parameter.getInstance().getValue( Parameter.USAGE )) && doAuslGru.getRowCount() > 0 ) {
  	  // Each button calls controlNextPrevious after its step attempt, so the enabled state is
  	  // refreshed even when the step fails.
  	  panelButtons.add( buttonNext = MustButton.create( "Down24.gif", getTranslation( "TEXT_NEXT" ), getAppResStr( "Naechster_Leser_innerhalb_der_Ausleihgruppe_(Bild_ab)" ), null, null ));
  	  buttonNext.addActionListener( new ActionListener() {
        public void actionPerformed( ActionEvent event ) {
          generalActionBeginnung();
  	      if( esr.getCurrentReader().loadNextInAlphabet()) {
  	        Logger.getInstance().debug( getClass(), "next reader selected by button down" );
  	        esr.getIdentifiedReader().load( esr.getCurrentReader().getIdentifier());
  	      }
  	      controlNextPrevious();
  	  }});
  	  panelButtons.add( buttonPrevious = MustButton.create( "Up24.gif", getTranslation( "TEXT_PREVIOUS" ), getAppResStr( "Vorheriger_Leser_innerhalb_der_Ausleihgruppe_(Bild_auf)" ), null, null ));
  	  buttonPrevious.addActionListener( new ActionListener() {
        public void actionPerformed( ActionEvent event ) {
          generalActionBeginnung();
    	    if( esr.getCurrentReader().loadPreviousInAlphabet()) {
    	      Logger.getInstance().debug( getClass(), "next reader selected by button up" );
    	      esr.getIdentifiedReader().load( esr.getCurrentReader().getIdentifier());
    	    }
    	    controlNextPrevious();
    	}});
    }  // if "learnAid".equals...  
    
	// A status label is built only when the frame is not an AbstractDataListFrame.
	if( ! ( getFrame() instanceof AbstractDataListFrame )) {
      buildStatusLabel();
	}

	// Gaining focus passes it straight on to the barcode field, so scanner input lands there.
	addFocusListener( new FocusListener() {
      public void focusLost( FocusEvent e ) {
	    }
      public void focusGained( FocusEvent e ) {
        Logger.getInstance().debug( getClass(), "got focus" );
        mediaBarcode.requestFocusInWindow();
    }});
  	mediaBarcode.requestFocusInWindow();
  	
  	resetMessage();
  }
  
  public String getDifferingIconName() {
    return "loan16.png"; 
  }
  
  /**
   * Precondition: buttonNext and buttonPrevious must be non-null; they exist only in the learnAid
   * case.
   */
  protected void controlNextPrevious() {
    buttonNext.setEnabled( esr.getCurrentReader().hasNextInAlphabet());
    buttonPrevious.setEnabled( esr.getCurrentReader().hasPreviousInAlphabet());  	
  }
  
  /**
   * Flushes the pending account print or mail for the outgoing reader before the barcode dialog
   * identifies the next one, then returns focus to the barcode field.
   */
  private void changeReader() {
    printLastAccountWithLoans();
    if( buttonNext != null && buttonPrevious != null ) {
      controlNextPrevious();
    }
    GlobalInWui.getInstance().identifyByBarcodeEnterDialog( esr.getIdentifiedReader(), getFrame());
    FrAccountSl.bringToFrontMainInstance();
    mediaBarcode.requestFocusInWindow();
  }
  
  /**
   * Marks the inlay active and, when RFID is present, registers it with the RFID controller.
   */
  public boolean reactivate() {
    active = true;
  	if( GlobalInWui.getInstance().gotRFID()) {
      GlobalInWui.getInstance().getRFIDController().setAusleiheListInlay( this );  	
  	}
  	return true;
  }
  
  /**
   * Unregisters from RFID, then flushes any pending print or mail before clearing the current
   * reader identity and resetting the identified reader, and only then calls the base method.
   */
  public boolean deactivate() {
    active = false;
  	if( GlobalInWui.getInstance().gotRFID()) {
      GlobalInWui.getInstance().getRFIDController().setAusleiheListInlay( null );  	
  	}
  	printLastAccountWithLoans();
  	Global.getInstance().lastLeserLoanNotPrinted = 0;
  	esr.getCurrentReader().setIdentityValue( 0 );
  	esr.getIdentifiedReader().reset();
    return super.deactivate();
  }
  
  public void ensureUserCanSeeIt() {  	
  	getFrame().requestFocus();
  }
  
  /**
   * Both automatic actions use the same pending reader number and run only when it is positive.
   * The mail is sent on an InterruptibleBatchThread and its non-null result is posted back to the
   * event dispatch thread as a kept message.
   */
  private void printLastAccountWithLoans() {
    if( Parameter.getInstance().getValueAsBoolean( Parameter.AUTOMATIC_ACCOUNT_PRINT ) &&
          Global.getInstance().lastLeserLoanNotPrinted > 0 ) {
      new AccountPrintAction( Global.getInstance().lastLeserLoanNotPrinted, this ).run();
    }
    if( Parameter.getInstance().getValueAsBoolean( Parameter.AUTOMATIC_ACCOUNT_MAILING ) &&
          Global.getInstance().lastLeserLoanNotPrinted > 0 ) {
      // The AccountMail is created and registered only once, then reused for later mailings.
      if( accountMail == null ) {
      	register( accountMail = new AccountMail( GlobalInWui.getInstance()));
      }
      // The reader number is copied into a final local because the shared field is set to 0 right
      // after the thread starts.
      final int leserNi = Global.getInstance().lastLeserLoanNotPrinted;
      new InterruptibleBatchThread( GlobalInWui.getInstance(), getAppResStr( "Konto-Mail" )) {
        public void runCore( DataObjectConstructionDetails dods ) throws Exception {
          final String message = accountMail.sendMail( leserNi );
          // back to the event dispatch thread to show the result
          EventQueue.invokeLater( 
            new Runnable() {
              public void run() {
                if( message != null ) {
                  AusleiheListInlay.this.setMessageToKeep( message );
                }
              }
            });
      }}.start();
    }
    // Cleared even when neither option is on, so a later print cannot pick up a stale reader.
    Global.getInstance().lastLeserLoanNotPrinted = 0;
  }

  protected void clear() {
  	setTitle( getAppResStr( "Ausleihe_" ));
  	mediaBarcode.setText( "" );
  	loanCount = 0;
  	prolongCount = 0;
  	selectTableModel.removeAll();
  	repaintSelectTable();
  	resetMessage();
  }
  
  /**
   * Stored in doAusl so that getRowObjects can read Rueckgabe and free can release it.
   */
  protected DataObject createListDataObjects( DataObjectConstructionDetails dods ) {
  	ExtendedDataObjectConstructionDetails edods = SessionUtil.getExtendedDataObjectConstructionDetails( dods, GlobalInWui.getInstance());
    return doAusl = new DoAusl( edods );
  }

  /**
   * Rebuilds the view for the identified reader. The title is built as "Ausleihe_an" text plus
   * name, an optional loan group, an optional age under 18 and a special-date flag.
   */
  public void refresh() {
    if( active ) {
      if( doAnwesend.checkOutLeser( esr.getIdentifiedReader().getIdentifyValueInt())) {
        Logger.getInstance().debug( getClass(), "checked out" );
      }
    }
  	String titleF = getAppResStr( "Ausleihe_an" ) + " " + esr.getIdentifiedReader().getTitledFullNameWithAusweisId();
  	if( esr.getIdentifiedReader().getInt( "AuslGruNi" ) > 0 ) {
  	  doAuslGru.load( esr.getIdentifiedReader().getInt( "AuslGruNi" ));
  	  titleF += ", " + doAuslGru.getText( "AuslGruBz" );
  	}
    Date date = esr.getIdentifiedReader().getDate( "Geboren" );
	// Reset to white before the age check so a colour left from the previous reader does not carry
	// over.
	mediaBarcode.setBackground( Color.WHITE );
  	if( date != null ) {
      int diffYears = MustCalendar.getDiffYears( date, new Date( System.currentTimeMillis()));
      // Ages below 18 are appended to the title. For example, a reader aged 9 gets ", 9 Jahre" and
      // color12, a reader aged 14 gets color16, and a reader aged 17 gets the age text on a white
      // field.
      if( diffYears < 18 ) {
        titleF += ", " + diffYears + " " + getAppResStr( "Jahre" );
        if( diffYears < 12 ) {
      	  mediaBarcode.setBackground( color12 );
        }
        else if( diffYears < 16 ) {
      	  mediaBarcode.setBackground( color16 );
        }
      }
  	}
  	if( Global.getInstance().getSpecialLendDate() != null ) {
  	  titleF += " - " + getAppResStr( "Sonder-Ausleihdatum" ) + "!";
  	}
  	final String finalTitle = titleF;
  	// The title update and the field clearing are queued onto the event dispatch thread.
  	EventQueue.invokeLater( 
      new Runnable() {
        public void run() {
          setTitle( finalTitle );
          mediaBarcode.setText( "" );
        }
      });
  	
  	// passbild:
  	String text = esr.getIdentifiedReader().getText( "Passbild" );
  	// With a non-empty Passbild path, the photo replaces the table in the scroll pane; the
  	// ImageLabel is created once at the panel height minus 130 and reused. With an empty path, a
  	// previously shown photo is replaced by an empty JLabel. book switches back to the table when
  	// it has no rows.
  	if( text.length() > 0 ) {
  	  if( passbild == null ) {
        passbild = new ImageLabel( getHeight() - 130 );
      }
      passbild.setPath( text );
      listScrollPane.getViewport().setView( passbild );
  	}
  	else if( passbild != null ) {
      listScrollPane.getViewport().setView( new JLabel());
  	  passbild = null;
  	}
  	
  	loanCount = 0;
  	prolongCount = 0;
  	selectTableModel.removeAll();
  	repaintSelectTable();
    EventQueue.invokeLater( 
      new Runnable() {
        public void run() {
          resetMessage();
        }
      });
  	maxLoan = lendTransaction.getMaxLoan( esr.getIdentifiedReader());
  	if( esr.getIdentifiedReader().getText( "Nachricht" ).length() > 0 ) {
  	  GlobalInWui.getInstance().presentUserMessage( getFrame(), esr.getIdentifiedReader().getIdentifier());
  	}
  	GlobalInWui.getInstance().presentUserNoticeIfExistsAndActivated( getFrame(), esr.getIdentifiedReader());
  	// For example, with maxLoan 5 and 5 current lends, the horn sound plays and the message ends
  	// in "(5)". The counting uses a separate, lazily created DoAusl instead of the list object
  	// doAusl.
  	if( maxLoan > 0 ) {
  		if( doAuslForCounting == null ) {
  			doAuslForCounting = new DoAusl();
  		}
  	    int countLends = doAuslForCounting.countLends( esr.getIdentifiedReader().getIdentifyValueInt());
  	    if( countLends >= maxLoan ) {
          Global.getInstance().playSoundConcerning( "bus_horn.wav" );
          setMessageToKeep( getAppResStr( "Maximale_Ausleihmenge_erreicht" ) + " (" + countLends + ")" );
  	    }
  	}
    Logger.getInstance().debug( getClass(), "planing mediaBarcode.requestFocusInWindow()" );
    EventQueue.invokeLater( 
      new Runnable() {
        public void run() {
          Logger.getInstance().debug( getClass(), "executing mediaBarcode.requestFocusInWindow()" );
          mediaBarcode.requestFocusInWindow();
        }
      });
  }
  
  /**
   * Compares the trimmed text with five configured keys in a fixed order, and the first match
   * wins. Each match clears the field; returning false makes the caller book the text as a medium.
   */
  private boolean cmdBarcode() {
    if( mediaBarcode.getText().trim().equals( Parameter.getInstance().getLendKey())) {
      changeReader();
      mediaBarcode.setText( "" );
      return true;
    }
    if( mediaBarcode.getText().trim().equals( Parameter.getInstance().getProlKey())) {
      mediaBarcode.setText( "" );
      Main.getMainMenu().openVerlaengerung();
      return true;
    }
    if( mediaBarcode.getText().trim().equals( Parameter.getInstance().getReturnKey())) {
      mediaBarcode.setText( "" );
      Main.getMainMenu().openRuecknahme();
      return true;
    }
    if( mediaBarcode.getText().trim().equals( Parameter.getInstance().getValue( Parameter.ACCOUNT_PRINT_KEY ))) {
      new AccountPrintAction( esr.getCurrentReader().getIdentifyValueInt(), this ).run();
      mediaBarcode.setText( "" );
      return true;
    }
    if( mediaBarcode.getText().trim().equals( Parameter.getInstance().getValue( Parameter.WIZARD_KEY ))) {
      Main.getMainMenu().openKatPending();
      mediaBarcode.setText( "" );
      return true;
    }
    return false;
  }
  
  private boolean book() {
    return book( true, mediaBarcode.getText(), 1 );
  }
  
  /**
   * Books input that did not come from the field, so the field's text and selection are left
   * alone; mode controls whether the message is kept.
   */
  public boolean bookFromAsynchronousInput( final String input, final int mode ) {
    generalActionBeginnung();
    return book( false, input, mode ); 
  }
  
  /**
   * fromField selects between field input, which edits the field, adds the row directly and plays
   * the result sound, and asynchronous input, which queues the row insertion.
   */
  private boolean book( final boolean fromField, final String input, final int mode ) {
    if( selectTable.getRowCount() == 0 ) {
      listScrollPane.getViewport().setView( selectTable );
    }
    final LendTransaction.BookResult result = lendTransaction.lend(
        esr.getIdentifiedReader(), input, null, new ImmediateCertifier() {
          public boolean handle( ConversationMatter matter ) {
            if( matter.getSoundToPlay() != null ) {
              Global.getInstance().playSoundConcerning( matter.getSoundToPlay());
            }
            return StandardDialog.handle( getFrame(), matter );
    }});
    if( result.booked ) {
      if( fromField ) {
        mediaBarcode.setText( "" );
      }
    }
    else {
      if( fromField ) {
        // A failed booking leaves the text selected so that the next scan overwrites it.
        mediaBarcode.selectAll();
      }
    }
    if( result.visualItems != null ) {
      // The first visual item arrives as a string and is replaced by the media-type object looked
      // up from its trimmed value, for the MA column.
      result.visualItems[0] = GlobalInWui.getInstance().getMedartObject((( String ) result.visualItems[0]).trim());
      if( fromField ) {
	      selectTableModel.addIndexedRow( result.visualItems, result.identifier );
	      selectTable.ensureIndexIsVisible( selectTable.getRowCount());
      }
      else {
        EventQueue.invokeLater( 
          new Runnable() {
            public void run() {
    	      selectTableModel.addIndexedRow( result.visualItems, result.identifier );
    	      selectTable.ensureIndexIsVisible( selectTable.getRowCount());
            }
          });
      }
    }
    // Only results with an identifier count, either as a prolongation or as a loan.
    if( result.identifier != null ) {
      if( result.prolong ) {
      	prolongCount++;
      }
      else {
      	loanCount++;
      }
    }
    // The message is built from the result message, info messages joined by " - ", then the loan
    // and prolongation totals joined by " / ". For example, message "OK", one info "X" and
    // loanCount 2 give "OK - X / 2 " plus the resource text for booked loans.
    String text = "";
    if( result.message != null ) {
      text = result.message;
    }
    if( result.infoMessages != null ) {
      for( Transaction.Message message : result.infoMessages ) {
    	if( text.length() > 0 ) {
          text += " - ";
    	}
        text += message.messageText;
      }
    }
    if( loanCount > 0 ) {
      if( text.length() > 0 ) {
    	text += " / ";
      }
      text += loanCount + " " + getAppResStr( "Ausleihen_verbucht" );
    }
    if( prolongCount > 0 ) {
      if( text.length() > 0 ) {
    	text += " / ";
      }
      text += prolongCount + " " + getAppResStr( "Verlaengerungen" );
    }
    // Marks this reader as having unprinted loans for printLastAccountWithLoans.
    if( result.booked ) {
      Global.getInstance().lastLeserLoanNotPrinted = esr.getIdentifiedReader().getIdentifyValueInt();
    }
    if( text.length() > 0 ) {
      // Because && binds tighter than ||, asynchronous input in a mode other than 1 replaces the
      // message only when a status label exists and is empty.
      if( fromField ||
          mode == 1 ||
    	  statusLabel != null && "".equals( statusLabel.getText())) {
    	  	setMessageToKeep( text );
      }
    }
    if( fromField && result.soundToPlay != null ) {
      Global.getInstance().playSoundConcerning( result.soundToPlay );
    }
    EventQueue.invokeLater( 
      new Runnable() {
        public void run() {
          mediaBarcode.requestFocusInWindow();
        }
      });
    return result.booked;
  }
  
  public String getSelectionFields() {
    return "MedienNi, LeserNi, Rueckgabe";
  }
  
  /**
   * Restricts the list query to the identified reader's number and sorts it by return date.
   */
  public String getWhereCondition() {
    return "LeserNi = " + esr.getIdentifiedReader().getIdentifyValueInt();
  }

  public String getOrderByFields() {
    return "Rueckgabe";
  }

  /**
   * Used only after a row edit (listModification 1): it returns a row where only the return date
   * column is filled, formatted as a short editable date; in every other case it returns null.
   */
  public Object[] getRowObjects() {
	DateString string = new DateString( doAusl.getWorkedOnDate( "Rueckgabe" ));
    if( getListModification() == 1 ) {
	  return new Object[] {
		null,
	    null,
	    null,
	    string.getEditableDateStringShort()
	  };
    }
    return null;
  }
  
  protected final void handleDataChangeIndividually( DataChangedEvent event ) {
  }
  
  private boolean updateListEntry( Identifier identifier ) {
    boolean updated = false;
    for( int i = 0; i < selectTableModel.getRowCount(); i++ ) {
      Identifier rowId = selectTableModel.getIdentifier( i );
      if( rowId != null  && rowId.equals( identifier )) {
        listModification = 1;
        selectTableModel.updateRow( getRowObjects(), i );
        selectListIndex( i );
        updated = true;
      }
    }
    return updated;
  }
      
  /**
   * Only rows that carry an identifier may be edited; other rows get the "Nicht_waehlbar" message.
   */
  protected void propertyButtonAction() {
  	if( selectTableModel.getIdentifier( selectTable.getSelectedRow()) != null ) {
      if( buttonProperties.isVisible()) {
        super.propertyButtonAction();
      }
  	}
  	else {
      setMessageToKeep( getAppResStr( "Nicht_waehlbar" ));
  	}
  }
  
  /**
   * Removes the listener added in the constructor before the base cleanup, so later reader
   * selections no longer reach this inlay.
   */
  protected void free() {
  	esr.getIdentifiedReader().removeDataSelectionListener( identifiedReaderSelectionListener );
    super.free();
    if( doAusl != null ) {
      doAusl.free();
    }
    if( doAuslGru != null ) {
      doAuslGru.free();
    }
  }

  /**
   * The order must match the widths and the date renderer index set in
   * initCalledByColumnDataListArea.
   */
  protected String[] getColumnNames() {
  	return new String[] {
  		getAppResStr( "MA" ),
  		getAppResStr( "Titel" ),
  		getAppResStr( "Barcode" ),
  		getAppResStr( "Rueckgabe" )
  	};
  }
}
