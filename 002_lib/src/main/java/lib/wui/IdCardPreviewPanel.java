/*
 * The card size comes from the ID-card form chosen in the parameters, scaled by SCALE both for the
 * preferred size and for painting. paintComponent creates its IdCardPrint on the first paint and
 * reuses it afterwards. It draws fixed sample data and a grey photo area onto a copy of the
 * Graphics.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.middle.Forms;
import de.lorvatra.print.MustDrawer;
import de.lorvatra.wuic.GlobalInWuicStd;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JPanel;

import lib.common.IdCardPrint;
import lib.common.Parameter;

/**
 * Shows a sample ID card as IdCardPrint prints it with the current parameters.
 */
public class IdCardPreviewPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Factor from print pixels to the screen; e.g. a card of 200 by 120 pixels asks for 300 by
	 * 180.
	 */
	private static final double SCALE = 1.5;

	private boolean frame;
	private String defaultFontName;
	private IdCardPrint idCardPrint;

	/**
	 * @param frame whether the card is drawn with a line around it
	 */
	public void setFrame(boolean frame) {
		// Read when the printer is first built in paintComponent.
		this.frame = frame;
	}

	public void setDefaultFontName(String defaultFontName) {
		// Passed to the printer on every paint, so a change shows at the next repaint.
		this.defaultFontName = defaultFontName;
	}

	private Rectangle2D getCard() {
		Forms.Form form = Forms.getIDCardForm(Parameter.getInstance().getValueAsInt(Parameter.AUSWEIS_FORM));
		return new Rectangle2D.Double(0, 0, MustDrawer.getPxD(form.getLabelWidth()), MustDrawer.getPxD(form.getLabelHeight()));
	}

	@Override
	public Dimension getPreferredSize() {
		Rectangle2D card = getCard();
		// Rounded up so the scaled card is not cut off by a fraction of a pixel.
		return new Dimension((int) Math.ceil(card.getWidth() * SCALE), (int) Math.ceil(card.getHeight() * SCALE));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Rectangle2D card = getCard();
		// Drawing on a copy keeps the scale and clip off the Graphics passed in; the copy is
		// disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.scale(SCALE, SCALE);
		g2.setColor(Color.WHITE);
		g2.fill(card);
		// The clip keeps anything drawn past the card's edge off the panel.
		g2.clip(card);
		if (idCardPrint == null) {
			// the form only matters for printing; the card's size is taken from the current one
			idCardPrint = new IdCardPrint(new Vector<Identifier>(), 0, GlobalInWuicStd.getInstanceStd());
			if (frame) {
				idCardPrint.setOnFrame();
			}
		}
		idCardPrint.setDefaultFontName(defaultFontName);
		idCardPrint.setTarget(g2, card);
		// A plain light-grey image takes the photo's place in the sample.
		BufferedImage passbild = new BufferedImage(35, 45, BufferedImage.TYPE_INT_RGB);
		Graphics2D p = passbild.createGraphics();
		p.setColor(Color.LIGHT_GRAY);
		p.fillRect(0, 0, 35, 45);
		p.dispose();
		idCardPrint.drawCard("Mustermann", "Erika", new GregorianCalendar(2012, 4, 17).getTime(), "Musterstraße 1", "12345 Musterstadt", "5a",
				passbild, "000123");
		g2.dispose();
	}

}
