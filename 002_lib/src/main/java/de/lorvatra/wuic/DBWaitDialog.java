package de.lorvatra.wuic;

import de.lorvatra.middle.GlobalStd;
import de.lorvatra.util.Callback;

import java.awt.Frame;
import java.awt.Image;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shown at the start while the database server cannot be reached: tries to connect every few
 * seconds and closes itself when connected; its button runs the callback (the base parameters).
 */
public class DBWaitDialog extends MustDialog {

	private static final long serialVersionUID = 1L;
	private static final int RETRY_MILLIS = 3000;

	private final Timer retryTimer;
	private volatile boolean checking;

	/**
	 * @param connectionHolder the holder of the main connection that is waited for; it is
	 *            reopened through GlobalStd.createOrCheckConnections
	 */
	public DBWaitDialog(Image icon, Frame owner, Object connectionHolder, final Callback configuration) {
		super(owner);
		setIconImage(icon);
		setTitle(getTranslation("TEXT_WAITING_FOR_DB_CONNECTION"));
		newPanel();
		currentAttributeList.appendInfoLine(getTranslation("TEXT_WAITING_FOR_DB_CONNECTION") + " ...");
		currentAttributeList.appendInfoLine(getTranslation("TEXT_WAITING_FOR_DB_HINT"));
		MustButton buttonConfiguration = new MustButton(getTranslation("TEXT_CONFIGURATION"));
		buttonConfiguration.addActionListener(e -> configuration.callback());
		panelButtons.add(buttonConfiguration);
		MustButton buttonCancel = new MustButton(getTranslation("TEXT_CANCEL_BUTTON"));
		buttonCancel.addActionListener(e -> closeInstance());
		panelButtons.add(buttonCancel);
		retryTimer = new Timer(RETRY_MILLIS, e -> retry());
		creationEnding();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			retryTimer.start();
		} else {
			retryTimer.stop();
		}
		super.setVisible(visible);
	}

	/** checks the connection in the background, so that the dialog stays responsive */
	private void retry() {
		if (!isVisible()) {
			retryTimer.stop();
			return;
		}
		if (checking) {
			return;
		}
		checking = true;
		new Thread(() -> {
			GlobalStd.getInstanceStd().createOrCheckConnections();
			checking = false;
			if (GlobalStd.getInstanceStd().isDbConnected()) {
				SwingUtilities.invokeLater(() -> closeInstance());
			}
		}, "DBWait").start();
	}

	@Override
	public void closeInstance() {
		retryTimer.stop();
		super.closeInstance();
	}
}
