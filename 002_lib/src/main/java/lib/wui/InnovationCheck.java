package lib.wui;

import de.lorvatra.util.Callback;

import javax.swing.JPanel;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;

/**
 * Puts a banner about the innovations of this version into the toolbar until the user closes it;
 * closing is remembered per version, so the next version shows it again.
 */
public class InnovationCheck {

	public InnovationCheck(final JPanel toolbarPanel) {
		if (Global.VERSION.equals(Parameter.getInstance().getValue(Parameter.NEW_VERSION_INFO_ALREADY_CLOSED))) {
			return;
		}
		GlobalInWui esr = GlobalInWui.getInstance();
		toolbarPanel.add(new InnovationPanel(R.getString("Version") + " " + Global.VERSION,
				esr.getFrameworkResourceString("TEXT_INNOVATIONS_SEE"),
				Global.isGerman() ? "https://www.library-app.example/Libakt.htm"
						: "https://www.library-app.example/en/libnew.html",
				esr.getFrameworkResourceString("TEXT_CLOSE_BUTTON"), new Callback() {
					public void callback() {
						Parameter.getInstance().set(Parameter.NEW_VERSION_INFO_ALREADY_CLOSED, Global.VERSION);
					}
				}));
		toolbarPanel.revalidate();
	}

}
