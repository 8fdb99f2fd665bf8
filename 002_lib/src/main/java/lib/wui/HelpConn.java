/*
 * One main instance is opened and closed through the static methods, so repeated opens reuse one
 * window. The constructor builds an HTML label from the failure text, adds the target URL when one
 * is configured, and adds a note when a Derby instance is already booted. The buttons open the
 * basis parameters or close this window.
 */
package lib.wui;

import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lib.common.Global;
import lib.common.R;

/**
 * Shown instead of a screen that needs the database while there is no connection: it names the
 * configured database and leads to the basis parameters, where the connection is set up.
 * FrParamBas closes it once a connection works.
 */
public final class HelpConn extends MustFrame {

	public static void open(Frame ownerFrame) {
		((HelpConn) getOrCreateMainInstance(HelpConn.class, ownerFrame)).open();
	}

	public static void close() {
		closeMainInstance(HelpConn.class);
	}

	public HelpConn(Frame ownerFrame) {
		super(ownerFrame);
		setTitle(getTranslation("TEXT_HELP_ON_DATABASE_CONNECTION"));

		String text = "<html>" + getTranslation("TEXT_THE_APPLICATION_COULD_NOT_CONNECT_TO_DATABASE");
		// connectionSpecification may be null; then no target line is shown, and none is shown for
		// an empty URL either.
		String target = Global.getInstance().connectionSpecification == null ? null
				: Global.getInstance().connectionSpecification.getUrl();
		if (target != null && target.length() > 0) {
			text += ":<br><b>" + target + "</b>";
		}
		if (Global.getInstance().getDerbyInstanceAlreadyBooted()) {
			text += "<br><br>" + R.getString("Datenbank_wird_schon_benutzt.") + "<br>"
					+ R.getString("Mehrfachnutzung_erfordert_Konfiguration_in_den_Basis-Parametern");
		}
		// The text is wrapped in html tags so JLabel renders the line breaks and the bold target.
		JLabel label = new JLabel(text + "</html>");
		label.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

		MustButton buttonParam = new MustButton(R.getString("Basis-Parameter"));
		buttonParam.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The parameters open over the owner frame, and this help window stays open.
				new FrParamBas(HelpConn.this.ownerFrame).setVisible(true);
			}
		});
		MustButton buttonClose = new MustButton(getTranslation("TEXT_CLOSE_BUTTON"));
		buttonClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closes this window; the static close does the same for the main instance from
				// elsewhere.
				closeInstance();
			}
		});
		JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelButtons.add(buttonParam);
		panelButtons.add(buttonClose);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(label, BorderLayout.CENTER);
		getContentPane().add(panelButtons, BorderLayout.SOUTH);
		packIfNotLaidOut();
	}

}
