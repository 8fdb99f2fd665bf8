/*
 * Shows a CatalogData record read-only as a list of labelled attributes, in a window titled with
 * the record's title. Each present call replaces the previous attribute list, so the same window
 * can be reused for further records. Lines for data that CatalogData lacks are filled with an
 * empty or fixed value.
 */
package lib.wui;

import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.Presentation;

import lib.common.CatalogData;
import lib.data.DoMedArt;

public class FrKataDtCataData 
	extends Presentation
{
	public FrKataDtCataData()
	{
		creationEnding();
	}
	
	public void present( CatalogData cd )
	{
		present( cd, false );
	}
	
	/**
	 * bibl adds a Standort line filled from biblHinw.
	 */
	public void present( CatalogData cd, boolean bibl )
	{
		setTitle( cd.titel );
		// Removing the old list first keeps the panel from holding two lists after a second call.
		if ( currentAttributeList != null )
			centerPanel.remove( currentAttributeList );
		currentAttributeList = new AttributeList();
		append( getAppResStr("Autor"), cd.autor );
		append( getAppResStr("Nebeneintraege"), cd.nebenEintr );
		append( getAppResStr("Titel"), cd.titel );
		append( getAppResStr("Abw._Titel") + " 1", cd.abwTitel1 );
		append( getAppResStr("Abw._Titel") + " 2", cd.abwTitel2 );
		append( getAppResStr("Untertitel"), cd.untTitel );
		append( getAppResStr("Zeitschriftentitel"), cd.zeitsTitel );
		append( getAppResStr("Jahr"), Integer.toString(0) ); //not in catadata
		append( getAppResStr("Erscheinungsweise"), cd.erschWeise );
		append( getAppResStr("Heft-Nr."), cd.heft );		
		append( getAppResStr("Erscheinungsland") + " / " + getAppResStr("Sprache"), 
			cd.erschLand + " / " + cd.sprache );
		append( "ISSN", cd.ISSN );
		// hier kommt nun Fachnotation (Sachgruppe)
		append( getAppResStr("Fachnotation"), cd.fachnota );
		String labelBand = getAppResStr("Band");
		// periodicals are labelled by volume year
		if ( cd.medArtKb.equals( DoMedArt.StaticShortDescriptions[5] ) )
			labelBand = getAppResStr("Jahrgang");
		append( labelBand, cd.bandangabe );
		append( getAppResStr("Herausgeber"), cd.herausgeb );
		// Place and publisher are joined as "place: publisher", e.g. Ort and Name give "Ort:
		// Name"; an empty publisher leaves the place alone.
		String verlagComplete = cd.verlagsort;
		String verlag = cd.verlag;
		if ( ! verlag.equals("") )
			verlagComplete = verlagComplete + ": " + verlag;
		append( getAppResStr("Verlagsort_/_Verlag"), verlagComplete );
		append( getAppResStr("Signatur"), cd.systemId );
		append( getAppResStr("Auflage"), cd.auflage );
		// Remark and year are joined without a separator.
		append( getAppResStr("Erscheinungsjahr"), 
			cd.erschBem + cd.erschJahr );
		append( getAppResStr("Aufnahmejahr"), "" );
		append( getAppResStr("Bestellnummer"), cd.bestNr );
		append( getAppResStr("ISBN"), cd.ISBN );
		append( getAppResStr("Schlagworte"), cd.schlagwort );
		append( getAppResStr("Koerperschaft"), cd.koerpers );
		append( getAppResStr("Einheitssachtitel"), cd.einhSaTit );
		append( getAppResStr("Uebersetzt_aus"), cd.uebersetzt );
		append( getAppResStr("Reihe"), cd.reihe );
		append( getAppResStr("Umfangsangabe"), cd.umfang );
		append( getAppResStr("Illustration"), cd.illust );
		append( getAppResStr("Beilagen"), cd.beilagen );
		append( getAppResStr("Fussnote"), cd.fussnote );
		append( getAppResStr("Altersempfehlung"), "" );
		append( getAppResStr("Interessenskreise"), "" );
		append( "Antolin-Klasse", "" );
		append( getAppResStr("Statistikgruppe"), "" );
		appendInternetLink( getAppResStr("Externe_Infos"), cd.infoLink );
		append( getAppResStr("Annotation"), cd.annotation );
		if ( bibl )
			append( getAppResStr("Standort"), cd.biblHinw );
		centerPanel.add( currentAttributeList );
		// Sizing runs once and only without a stored layout: pack fits the content, then each side
		// is capped at 500, e.g. 620 by 430 becomes 500 by 430.
		if ( ! alreadyPackedOnce && ! isLaidOut() )
			{
			pack();
			alreadyPackedOnce = true;
			int width = (int)getSize().getWidth();
			int height = (int)getSize().getHeight();
			if ( width > 500 )
				width = 500;
			if ( height > 500 )
				height = 500;
			setSize( width, height );
			}
		// Repainting and showing make a reused window display the new list.
		repaint();
		setVisible( true );
	}
}
