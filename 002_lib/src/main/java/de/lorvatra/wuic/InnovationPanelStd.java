/*
 * Builds a one-row banner of three labels in the given colours: the text with its icon, an
 * underlined link that opens its address in the browser when clicked, and an underlined "no more"
 * label. Clicking that last label runs the callback and then takes the banner out of its
 * container. The container is then laid out again and repainted, so the banner's space closes up.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.ImageResource;
import de.lorvatra.util.Browser;
import de.lorvatra.util.Callback;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Banner about an innovation: icon, text, a link that opens a web page, and a "no more" link
 * that runs the callback and removes the banner.
 */
public class InnovationPanelStd extends JPanel {

	private static final long serialVersionUID = 1L;

	public InnovationPanelStd(String iconName, String linkIconName, String text, String linkText, final String link,
			String noMoreText, Color background, Color foreground, ImageResource imageResource,
			final Callback callbackNoMore) {
		super(new FlowLayout(FlowLayout.LEFT, 6, 2));
		setBackground(background);
		setBorder(BorderFactory.createLineBorder(foreground));
		JLabel textLabel = new JLabel(text, imageResource.getImageIcon(iconName), JLabel.LEFT);
		textLabel.setForeground(foreground);
		add(textLabel);
		// The html wrapper underlines the label text, and the tool tip shows the plain address.
		JLabel linkLabel = new JLabel("<html><u>" + linkText + "</u></html>", imageResource.getImageIcon(linkIconName),
				JLabel.LEFT);
		linkLabel.setForeground(foreground);
		linkLabel.setToolTipText(link);
		linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		linkLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Browser.visitURL(link);
			}
		});
		add(linkLabel);
		JLabel noMoreLabel = new JLabel("<html><u>" + noMoreText + "</u></html>");
		noMoreLabel.setForeground(foreground);
		noMoreLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		noMoreLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The callback runs first, even when the banner has no parent. Without revalidate,
				// the freed space would stay until the next layout.
				callbackNoMore.callback();
				Container parent = getParent();
				if (parent != null) {
					parent.remove(InnovationPanelStd.this);
					parent.revalidate();
					parent.repaint();
				}
			}
		});
		add(noMoreLabel);
	}
}
