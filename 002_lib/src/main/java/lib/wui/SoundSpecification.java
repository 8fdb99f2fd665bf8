/*
 * Adds a play button to the given attribute list. The button plays the file named in the file
 * specification, with the volume reduction chosen in the choice parameter.
 */
package lib.wui;

import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.ParamChoice;
import de.lorvatra.wuic.ParamFileSpecification;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lib.common.Global;
import lib.common.R;

public class SoundSpecification {

	
	private ParamFileSpecification fileSpec;

	private ParamChoice reduceDecibel;

	private MustButton playButton;

	public SoundSpecification(ParamFileSpecification fileSpec,
			ParamChoice reduceDecibel, AttributeList attributeList) {
		this.fileSpec = fileSpec;
		this.reduceDecibel = reduceDecibel;
		playButton = new MustButton(R.getString("Abspielen"));
		attributeList.append(playButton);
		playButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both values are read at click time, so later edits to the fields take effect.
				// The choice key must be an integer string, or Integer.valueOf throws
				// NumberFormatException.
				Global.getInstance().playSound(SoundSpecification.this.fileSpec.getFileName(),
						Integer.valueOf(SoundSpecification.this.reduceDecibel.getSelectedItemKey()).intValue());
			}
		});

	}

}
