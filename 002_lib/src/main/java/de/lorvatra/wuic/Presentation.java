package de.lorvatra.wuic;

import de.lorvatra.util.Browser;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A read-only window of label/value lines (currentAttributeList in centerPanel).
 */
public abstract class Presentation extends MustFrameWithStatusLabel {

	private static final long serialVersionUID = 1L;

	protected JPanel centerPanel = new JPanel(new BorderLayout());
	/** the window was sized to its first content */
	protected boolean alreadyPackedOnce;

	public Presentation() {
		this(null);
	}

	public Presentation(Frame ownerFrame) {
		super(ownerFrame);
		getContentPane().add(new JScrollPane(centerPanel), BorderLayout.CENTER);
		MustButton buttonClose = new MustButton(getTranslation("TEXT_CLOSE_BUTTON"));
		buttonClose.addActionListener(e -> setVisible(false));
		panelButtons.add(buttonClose);
	}

	public void append(String label, String value) {
		currentAttributeList.append(label, value == null ? "" : value);
	}

	/** a line whose value opens the address in the browser; nothing if url is empty */
	public void appendInternetLink(String label, String url) {
		if (url != null && url.trim().length() > 0) {
			currentAttributeList.append(label, createLink(url.trim()));
		}
	}

	static JLabel createLink(final String url) {
		JLabel link = new JLabel("<html><a href=\"\">" + url + "</a></html>");
		link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Browser.visitURL(url);
			}
		});
		return link;
	}
}
