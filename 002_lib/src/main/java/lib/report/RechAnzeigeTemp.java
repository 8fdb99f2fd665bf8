/*
 * Building an instance at once shows, in a text dialog, one line per DoRechnung row with the media
 * label and the reader's last and first name.
 */
package lib.report;

import de.lorvatra.wuic.StandardDialog;

import java.util.Vector;

import lib.data.DoLeser;
import lib.data.DoMedien;
import lib.data.DoRechnung;

public class RechAnzeigeTemp
	{
	
	public RechAnzeigeTemp()
		{
		show();	
		}
	
	private void show()
		{
		Vector<String> items = new Vector<String>();
		DoRechnung doRechnung = new DoRechnung();
		DoMedien doMedien = new DoMedien();
		DoLeser doLeser = new DoLeser();
		doRechnung.select("*");
		while (doRechnung.nextRow())
			{
			// The same doMedien and doLeser objects are reloaded by the row's MedienNi and LeserNi
			// on every pass.
			doMedien.load(doRechnung.getInt("MedienNi"));
			doLeser.load(doRechnung.getInt("LeserNi"));
			items.add(doMedien.getText("MedienEtik")+"; "+doLeser.getText("Nachname")+"; "+doLeser.getText("Vorname"));
			}
		doRechnung.closeQuery();
		StandardDialog.presentText(null, items, "hi");
		}
	
	}
