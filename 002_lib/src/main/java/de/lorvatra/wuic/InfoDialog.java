package de.lorvatra.wuic;

import de.lorvatra.util.Browser;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * "About" dialog: drawInfo paints the information, panelBottom holds the buttons (a link to the
 * innovations of the new version and Close).
 */
public abstract class InfoDialog extends MustDialog {

	private static final long serialVersionUID = 1L;

	protected JPanel panelBottom = panelButtons;
	protected Font header1Font = new Font(Font.SANS_SERIF, Font.BOLD, 24);
	protected Font header2Font = new Font(Font.SANS_SERIF, Font.BOLD, 14);
	protected Font standardFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	protected int leftMargin = 20;
	/** the line drawInfo draws next */
	protected int yPos;

	public InfoDialog(Frame owner) {
		super(owner);
		JPanel infoPanel = new JPanel() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				drawInfo(g2);
			}
		};
		form.formArea.add(infoPanel);
		MustButton buttonInnovations = new MustButton(getTranslation("TEXT_INNOVATIONS_SEE"));
		buttonInnovations.addActionListener(e -> Browser.visitURL(getNewVersionInfoLink()));
		panelBottom.add(buttonInnovations);
		MustButton buttonClose = new MustButton(getTranslation("TEXT_CLOSE_BUTTON"));
		buttonClose.addActionListener(e -> closeInstance());
		panelBottom.add(buttonClose);
	}

	protected abstract void drawInfo(Graphics2D g2);

	/** the web page about the innovations of the current version */
	protected abstract String getNewVersionInfoLink();

	/** the subclass sets the size; the dialog is only placed */
	@Override
	protected void creationEnding() {
		if (!isLaidOut()) {
			setLocationRelativeTo(getOwner());
		}
	}
}
