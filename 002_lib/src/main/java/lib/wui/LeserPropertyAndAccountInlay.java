/*
 * Extends the reader editor with an optional account panel below it. synchAccount(true, id) builds
 * the account view once, moves the tabs and buttons into the top of a vertical split with the
 * account below, and loads the reader into the shared current reader. synchAccount(false, ...)
 * restores the layout and frees the view. While the account view is shown, each loadValues also
 * reloads the current reader.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class LeserPropertyAndAccountInlay extends LeserPropertyInlay {

	private AccountInlay accountInlay;
	private JSplitPane splitPane;

	public LeserPropertyAndAccountInlay(LeserPropertyInlay.Owner owner) {
		super(owner);
	}

	public void synchAccount(boolean b, Identifier identifier) {
		if (b) {
			// erzeugen, anzeigen
			if (accountInlay == null) {
				// A minimal owner: it has no property editor, always allows closing and takes its
				// frame from this inlay.
				accountInlay = new AccountInlay(new AbstractDataListInlay.Owner() {
					
			        public void recover(MustContainer inlay) {
			        }
			        public MustFrameWithStatusLabel getFrame() {
			            return LeserPropertyAndAccountInlay.this.getFrame();
			        }
			        public DataPropertyAdministrationInlay getPropertyAdministrationInlay() {
			            return null;
			        }
			        public void detailClosed() {
			        }
			        public boolean isClosingAllowed() {
			            return true;
			        }
				}, GlobalInWui.getInstance());
				accountInlay.reactivate();
				// The tabs move into panel p together with the buttons, so the top of the split
				// keeps both in the same arrangement.
				getContentPane().remove(mustTabbedPane);
				
				splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
				JPanel p = new JPanel();
				p.setLayout(new BorderLayout());
				p.add(mustTabbedPane, BorderLayout.CENTER);
				p.add(panelButtons, BorderLayout.SOUTH);
				splitPane.setTopComponent(p);
				splitPane.setBottomComponent(accountInlay);
				getContentPane().add(splitPane);
				
				// Load reader for account view
				GlobalInWui.getInstance().getCurrentReader().load(identifier);
				revalidate();
				// Queued to run after the current event; 0.7 puts 70 percent of the height above
				// the divider.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						splitPane.setDividerLocation(0.7);
					}
				});
			}
		} else {
		    if (accountInlay != null) {
    			accountInlay.deactivate();
    			getContentPane().remove(splitPane);
    			// Puts tabs and buttons back at their centre and south positions.
    			getContentPane().add(mustTabbedPane, BorderLayout.CENTER);
    			getContentPane().add(panelButtons, BorderLayout.SOUTH);
    			accountInlay.free();
    			accountInlay = null;
    			panelButtons.repaint();
    			revalidate();
		    }
		}
	}

	public void loadValues(Identifier identifier) {
       super.loadValues(identifier);
        if (accountInlay != null) {
			GlobalInWui.getInstance().getCurrentReader().load(identifier);
		}
	}

	/**
	 * Frees the account view before the parent's resources.
	 */
	protected void free() {
		if (accountInlay != null) {
			accountInlay.free();
		}
		super.free();
	}

}
