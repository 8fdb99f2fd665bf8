package de.lorvatra.print;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.Forms;
import de.lorvatra.middle.ImageResource;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;

/**
 * Prints an image onto the backs of ID cards laid out by an ID card form.
 */
public class CardBacksidePrint extends SheetPrinting {

	private final int amount;
	private final Image image;
	private final int posX;
	private final int posY;
	private String defaultFontName;

	/**
	 * @param amount the number of card backs
	 * @param image drawn at posX, posY (mm) on each card, scaled down to fit the card
	 * @param res the session
	 */
	public CardBacksidePrint(int formId, int amount, Image image, int posX, int posY, ImageResource res) {
		super(Forms.getIDCardForm(formId), 0);
		this.image = new MustDrawer().getCompletelyLoadedImage(image);
		this.amount = this.image.getWidth(null) > 0 ? amount : 0;
		if (this.amount < amount) {
			Logger.getInstance().error(getClass(), "the image of the card backs could not be loaded, nothing is printed");
		}
		this.posX = posX;
		this.posY = posY;
	}

	/**
	 * @param defaultFontName the font of the cards
	 */
	public void setDefaultFontName(String defaultFontName) {
		this.defaultFontName = defaultFontName;
	}

	@Override
	protected int getItemCount() {
		return amount;
	}

	@Override
	protected void drawItem(Graphics2D g, int index, Rectangle2D card) {
		if (defaultFontName != null && defaultFontName.length() > 0) {
			g.setFont(new Font(defaultFontName, Font.PLAIN, 10));
		}
		double x = card.getX() + MustDrawer.getPxD(posX);
		double y = card.getY() + MustDrawer.getPxD(posY);
		double scale = Math.min(1.0, Math.min((card.getMaxX() - x) / image.getWidth(null), (card.getMaxY() - y) / image.getHeight(null)));
		g.drawImage(image, (int) x, (int) y, (int) (image.getWidth(null) * scale), (int) (image.getHeight(null) * scale), null);
	}

}
