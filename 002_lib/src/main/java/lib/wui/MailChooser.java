package lib.wui;

import de.lorvatra.wuic.RadioButtonPanel;

import java.awt.Desktop;

import lib.common.Parameter;
import lib.common.R;

/**
 * Auswahl des Mail-Weges
 */
public class MailChooser extends RadioButtonPanel
{
	public MailChooser()
	{
		// Key "C" means mail client and "S" means mail server; the selected key is what is stored
		// under MAIL_SEND.
		super (
			new String[] { "C", "S" },
			new String[] { R.getString("Ueber_Mail-Client"), R.getString("Ueber_Mail-Server")}
		);
		setSelectedKey(Parameter.getInstance().getValue(Parameter.MAIL_SEND));
        // The client option is enabled only if the desktop supports the MAIL action. The server
        // option needs a non-empty mail server setting.
        setEnabled(0, Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL));
		setEnabled(1, Parameter.getInstance().getMailServer().length()>0);
	}
	
	/**
	 * Mail über Client ?
	 * 
	 * @return true, wenn über Client getätigt wird
	 */
	public boolean isClient()
	{
		return getSelectedKey().equals("C");
	}
	
	/**
	 * Mail über Server ?
	 * 
	 * @return true, wenn über Server getätigt wird
	 */
	public boolean isServer()
	{
		return getSelectedKey().equals("S");
	}
	
	/**
	 * Gespeicherte Markierung wieder auswählen lassen.
	 */
	public void loadSelection()
	{
		setSelectedKey(Parameter.getInstance().getValue(Parameter.MAIL_SEND));
	}

	/**
	 * Markierte Auswahl ist ab sofort gespeichert.
	 */
	public void saveSelection()
	{
		Parameter.getInstance().set(Parameter.MAIL_SEND, getSelectedKey());
	}
}
