/*
 * Sets up and starts the list of media on loan. The sort choice picks the builder: index 0 (title)
 * uses CompleteLoanList, and index 1 (loan group) uses CompleteLoanList2 with a variant key ("B"
 * or "L") and options for loan date, renewal count and page breaks. controlDependencies enables
 * only the options that apply to the current choice. It runs whenever either radio panel changes
 * and after values are loaded. act starts the chosen list thread, opens its output in the browser
 * when the thread is done and sends start and finish messages to the owner frame if that frame is
 * a MessageReceiver.
 */
package lib.wui;

import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.util.Browser;
import de.lorvatra.wuic.ParamRadioButtonPanel;
import de.lorvatra.wuic.RadioButtonPanel;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lib.common.CompleteLoanList;
import lib.common.CompleteLoanList2;
import lib.common.Global;
import lib.common.Parameter;

final public class FrSbLoan extends ReaderListActionDialog {
	
	/**
	 *  creates an Loan-List-Frame for the principle window
	 */
	public FrSbLoan(Frame ownerFrame) {
		super(ownerFrame);
		setImageIcon( "hypertext16.png" ); //$NON-NLS-1$
		setTitle( getAppResStr( "Liste_ausgeliehener_Medien" ) ); //$NON-NLS-1$
	}


	private RadioButtonPanel sort;
	private ParamRadioButtonPanel schulLern;

	@Override
	protected void createGUI() {
		// Keys "T" and "G" sit at index 0 and 1; act and controlDependencies test the index, while
		// Parameter stores the key.
		sort = new RadioButtonPanel( 
				new String[] { "T", "G" }, //$NON-NLS-1$ //$NON-NLS-2$
				new String[] { getAppResStr( "Titel" ), getAppResStr("Ausleihgruppe") } //$NON-NLS-1$ //$NON-NLS-2$
				);
		sort.setSelectedItem(0);
		currentAttributeList.append( getAppResStr( "Sortierung" ), sort ); //$NON-NLS-1$
		sort.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controlDependencies();
			}
		});
		// The stored sort key replaces the default of index 0 that was set just above.
		sort.setSelectedKey( Parameter.getInstance().getValue(Parameter.LOAN_LIST_SORT) );
		schulLern = createRadioButtons(getAppResStr("Variante"), new String[] { "B", "L" }, new String[] { getAppResStr("Buecherei"), getAppResStr("Lernmittel") }, Parameter.LIST_VARIANT ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		schulLern.setToolTipText( 0, getAppResStr( "Buecherei_TTT" ) ); //$NON-NLS-1$
		schulLern.setToolTipText( 1, getAppResStr( "Lernmittel_TTT" ) ); //$NON-NLS-1$
		schulLern.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controlDependencies();
			}
		});
		// The base GUI is built only after the sort and variant controls exist.
		super.createGUI();
	}

	@Override
	protected void loadValues() {
		super.loadValues();
		// Runs after super.loadValues so the enabled state matches the values just loaded.
		controlDependencies();
	}

	private void controlDependencies() {
		// Example: with sort index 0, the variant, loan date, renewal count and page break are all
		// disabled; with index 1 and variant "L", only the variant and page break stay enabled,
		// because the loan date and renewal count need variant "B".
		schulLern.setEnabled( sort.getSelectedItem() != 0 );
		auslDatum.setEnabled( sort.getSelectedItem() != 0 && "B".equals( schulLern.getSelectedKey() ) ); //$NON-NLS-1$
		anzVerl.setEnabled( sort.getSelectedItem() != 0 && "B".equals( schulLern.getSelectedKey() ) ); //$NON-NLS-1$
		pageBreak.setEnabled( sort.getSelectedItem() != 0 );
	}
	
	@Override
	protected boolean isInputAccepted() {
		return true;
	}

	@Override
	protected void act() {
		super.act();
		if ( sort.getSelectedItem() == 0 ) {
			// The title-sorted list always gets false for its last set argument, where the group
			// list gets pageBreak.isSelected().
			CompleteLoanList loanList = 
				new CompleteLoanList( GlobalInWui.getInstance(), Global.isSchoolLibraryOrLearnigAidStuffToOffer() );
			loanList.set( 
					auslGru.getSelectedIdentifier().getIntIdentifier(), kurse.getKursChoices(), leserGru.getSelectedIdentifier().getIntIdentifier(), false );
			// The listener opens the output file as a file URL, then posts the finish message
			// through invokeLater so the owner frame receives it on the event dispatch thread.
			loanList.addThreadDoneListener( new ThreadDoneListener() {
				public void threadDone(ThreadDoneEvent e) {
					Browser.visitURL( "file://"+loanList.getOutputPath() ); //$NON-NLS-1$
					if (ownerFrame instanceof MessageReceiver) {
						EventQueue.invokeLater( new Runnable() {
							public void run() {
								((MessageReceiver)ownerFrame).receive( getAppResStr( "Listenerstellung_abgeschlossen" ) ); //$NON-NLS-1$
							}
						});
					}
				}
			});
			loanList.start();
		} else {
			// The group-sorted list takes the variant key and the two display options that
			// controlDependencies may have disabled.
			CompleteLoanList2 loanList = new CompleteLoanList2( GlobalInWui.getInstance(), schulLern.getSelectedKey() );
			loanList.set( 
					auslGru.getSelectedIdentifier().getIntIdentifier(), kurse.getKursChoices(), leserGru.getSelectedIdentifier().getIntIdentifier(), pageBreak.isSelected() );
			loanList.showLoanDate( auslDatum.isSelected() );
			loanList.showProlongation( anzVerl.isSelected() );
			loanList.addThreadDoneListener( new ThreadDoneListener() {
				public void threadDone(ThreadDoneEvent e) {
					Browser.visitURL( "file://"+loanList.getOutputPath() ); //$NON-NLS-1$
					if (ownerFrame instanceof MessageReceiver) {
						EventQueue.invokeLater( new Runnable() {
							public void run() {
								((MessageReceiver)ownerFrame).receive( getAppResStr( "Listenerstellung_abgeschlossen" ) ); //$NON-NLS-1$
							}
						});
					}
				}
			});
			loanList.start();
		}
		// This start message is sent at once, before any finish message from the thread listener.
		if (ownerFrame instanceof MessageReceiver) {
			((MessageReceiver)ownerFrame).receive( getAppResStr( "Listenerstellung_gestartet" ) ); //$NON-NLS-1$
		}
		// Only the sort key is saved here, after the list thread has started.
		Parameter.getInstance().set(Parameter.LOAN_LIST_SORT, sort.getSelectedKey() );
	}


}
