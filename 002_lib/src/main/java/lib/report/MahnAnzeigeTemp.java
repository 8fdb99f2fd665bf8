/*
 * Building an instance at once loads every DoMahnFolge row, joins the label, names, title and
 * three dates with "; " into one line per row, and shows the lines in a text dialog.
 */
package lib.report;

import de.lorvatra.wuic.StandardDialog;

import java.util.Vector;

import lib.data.DoMahnFolge;

public class MahnAnzeigeTemp
	{
	
	public MahnAnzeigeTemp()
		{
		show();	
		}
	
	private void show()
		{
		Vector<String> items = new Vector<String>();
		DoMahnFolge doMahnFolge = new DoMahnFolge();
		doMahnFolge.selectAll();
		while (doMahnFolge.nextRow())
			{
			items.add(doMahnFolge.getText("MedienEtik")+"; "+doMahnFolge.getText("Nachname")+"; "+doMahnFolge.getText("Vorname")+"; "+doMahnFolge.getText("Titel")+"; "+doMahnFolge.getDate("AuslDatum")+"; "+doMahnFolge.getDate("Rueckgabe")+"; "+doMahnFolge.getDate("Mahndatum"));
			}
		doMahnFolge.closeQuery();
		StandardDialog.presentText(null, items, "hi");
		}
	
	}
