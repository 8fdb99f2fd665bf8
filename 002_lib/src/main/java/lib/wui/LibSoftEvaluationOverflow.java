/*
 * Called when the evaluation limit is exceeded: it opens the help topic "ordlib" and then shows
 * the end-of-evaluation text in a dialog attached to the given frame.
 */
package lib.wui;

import de.lorvatra.util.Help;
import de.lorvatra.wuic.EvaluationOverflow;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;

import lib.common.R;

public class LibSoftEvaluationOverflow implements EvaluationOverflow {

	@Override
	public void react(Frame ownerFrame) {
		Help.showTopic("ordlib");
		StandardDialog.presentText(ownerFrame, new String[] { R.getString("end_of_evaluation_text") } );
	}

}
