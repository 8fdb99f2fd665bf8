/*
 * Builds the library's innovation notice panel by handing InnovationPanelStd two fixed clip
 * images, two fixed RGB colours, the shared GlobalInWui instance and the caller's texts, link and
 * no-more callback.
 */
package lib.wui;

import de.lorvatra.util.Callback;
import de.lorvatra.wuic.InnovationPanelStd;

import java.awt.Color;

public class InnovationPanel extends InnovationPanelStd {

	public InnovationPanel(String innovationText, String linkText, String link, String noMoreText,
			Callback callbackNoMore) {
		super("clipBY.png", "clipBT.png", innovationText, linkText, link, noMoreText, new Color(0, 152, 190), new Color(
				255, 221, 0), GlobalInWui.getInstance(), callbackNoMore);
	}

}
