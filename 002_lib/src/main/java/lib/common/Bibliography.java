package lib.common;

import lib.data.DoKata;

/**
 * Literature list entries after the catalogue's RAK form: author, title, then subtitle, volume,
 * edition, publisher and year; the ISBN as Parameter.ISBN_LITERATURLISTE says.
 */
public class Bibliography extends BibliographyStd {

	public Bibliography(ExtendedSessionResources sessionResources, String whereCondition) {
		super(sessionResources, whereCondition);
	}

	protected void outputEntry(DoKata doKata) {
		StringBuilder entry = new StringBuilder();
		// The first RAK line already names the author of an author's work.
		String autor = doKata.getText("Autor");
		if (!doKata.getBoolean("VerfWerk") && autor.length() > 0) {
			entry.append(autor).append(": ");
		}
		entry.append(doKata.getRAKline1());
		String rest = doKata.getRAKline2toN(sessionResources);
		if (rest.length() > 0) {
			entry.append(' ').append(rest);
		}
		String isbn = doKata.getText("ISBN");
		String isbnVariant = Parameter.getInstance().getValue(Parameter.ISBN_LITERATURLISTE);
		if (isbn.length() > 0 && Parameter.ISBN_LITERATURLISTE_IN_GLEICHER_ZEILE.equals(isbnVariant)) {
			entry.append(" ISBN ").append(isbn);
		}
		out.writeln("<P>" + entry);
		if (isbn.length() > 0 && Parameter.ISBN_LITERATURLISTE_IN_NEUER_ZEILE.equals(isbnVariant)) {
			out.writelnNonConverted("<BR>&nbsp;&nbsp;&nbsp;&nbsp;");
			out.writeln("ISBN " + isbn);
		}
		out.writeln("</P>");
	}

}
