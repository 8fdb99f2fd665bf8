package de.lorvatra.util;

import de.lorvatra.io.Logger;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

/**
 * Use this class to prepare mails in the standard mail client.
 */

public class Mail {
	/**
	 * Bodytext to send to mail client should not exceed about 1190 chars.
	 */
	public static int bodyLengthLimit = 1190;
	
	/**
	 * Opens the standard mail dialog of the operating system for editing a mail
	 * to send to the given address
	 * @param address	recipient of the mail
	 */
	public static boolean editMail(String address) {
		return editMail(address, "", new Vector<String>());
	}

	/**
	 * Delegates with an empty cc, which the six-argument overload passes through to the string
	 * variant where an empty cc adds no cc parameter.
	 */
	public static boolean editMail(String address, String subject, Vector<String> header, Vector<String> body, Vector<String> footer) {
		return editMail(address, "", subject, header, body, footer);
	}
	
	/**
	 * Splits a long body over several mail dialogs so that no single mailto text exceeds
	 * bodyLengthLimit. Header and footer repeat in every part, and the first body line is always
	 * taken, so body must hold at least one element. The return value is always true, whatever the
	 * dialogs report.
	 */
	public static boolean editMail(String address, String cc, String subject, Vector<String> header, Vector<String> body, Vector<String> footer) {
		boolean result = true;
		String head = secure(header);
		String foot = secure(footer);
		String first = "...";
		String next = "...";
		// The fixed share per mail is header plus footer plus three characters. With a
		// 100-character header and a 50-character footer it is 153.
		int fixLength = (head.length() + foot.length() + 3);
		int actLength = fixLength;
		int i = 0;
		Vector<String> actualBody = new Vector<String>();
		actualBody.add(body.elementAt(i));
		actLength += body.elementAt(i).length();
		++i;
		while (i < body.size()) {
			actLength += body.elementAt(i).length();
			// The room left after reserving the continuation marker and six extra characters; with
			// the default limit and "..." that is 1190 - 3 - 6 = 1181.
			if (actLength <= bodyLengthLimit -first.length() -6) {
				actualBody.add(body.elementAt(i));
				++i;
			} else {
				// body too long: open a mail with the part collected so far and continue in a new one
				actualBody.add(first);
				// This part's footer goes through toString rather than secure, so unlike the last
				// part it is not escaped.
				editMail(address, cc, subject, head + "%0A" + toString(actualBody) + "%0A" + toString(footer));
				actualBody.clear();
				actualBody.add(next);
				// The line that did not fit is not consumed here, so the next pass adds it again
				// to the new part.
				actLength = fixLength + next.length() +6;
			}
		}
		// actualBody always holds at least one line at this point, so the last part is always
		// opened.
		if (actualBody.size() > 0) {
			editMail(address, cc, subject, head + "%0A" + toString(actualBody) + "%0A" + foot);
		}
		return result;
	}
	
	public static boolean editMail(String address, String subject, Vector<String> body) {
		try {
			URI uri = new URI("mailto:" + address + "?subject=" + secure(subject) + "&body=" + secure(body));
			Desktop.getDesktop().mail(uri);
			return true;
		} catch (URISyntaxException use) {
			Logger.getInstance().error(Mail.class, use);
		} catch (IOException ioe) {
			Logger.getInstance().error(Mail.class, ioe);
		}
		return false;
	}

	public static boolean editMail(String address, String subject, String body) {
		return editMail(address, "", subject, body);
	}
	
	public static boolean editMail(String address, String cc, String subject, String body) {
		return editMail(address, cc, subject, body, null);
	}
	
	public static boolean editMail(String address, String cc, String subject, String body, String attachment) {
		try {
			// cc is inserted without escaping, unlike subject, body and attachment.
			URI uri = new URI("mailto:" + address + "?subject=" + secure(subject) + (!"".equals(cc) ? "&cc=" + cc : "") + "&body=" + secure(body) + (attachment != null ? "&attachment=" + secure(attachment) : ""));
			Desktop.getDesktop().mail(uri);
			return true;
		} catch (URISyntaxException use) {
			Logger.getInstance().error(Mail.class, use);
		} catch (IOException ioe) {
			Logger.getInstance().error(Mail.class, ioe);
		}
		return false;
	}

	private static String toString(Vector<String> vector) {
		String result = "";
		int i = 0;
		for (String line : vector) {
			// Lines are joined with an already encoded line feed, so the result must not pass
			// through secure again.
			if (++i > 1) result += "%0A";
			result += line;
		}
		return result;
	}

	private static String secure(Vector<String> vector) {
		String result = "";
		int i = 0;
		for (String line : vector) {
			if (++i > 1) result += "%0A";
			result += secure(line);
		}
		return result;
	}
	
	/**
	 * Order matters for output only in that percent signs are handled before this table by
	 * replacePercent. Three Unicode space variants are mapped to a plain encoded space.
	 */
	private static String[][] charToReplace = {
		{" ", "%20"}
		, {Character.toString(((char) 160)), "%20"}
		, {Character.toString(((char) 8199)), "%20"}
		, {Character.toString(((char) 8239)), "%20"}
		, {"\n", "%0A"}
		, {"\r", "%0D"}
		, {"&", "%26"}
		, {"<", "%3C"}
		, {">", "%3E"}
		, {"!", "%21"}
		, {"\"", "%22"}
		, {"#", "%23"}
		, {"$", "%24"}
		, {"'", "%27"}
		, {"\\", "%5C"}
	};
	
	private static String secure(String text) {
		// Percent signs are escaped first; otherwise the "%xx" codes produced by the table below
		// would themselves get a second escape.
		String result = replacePercent(text);
		for (String[] parts : charToReplace) {
			result = StringFunctions.replaceAll(result, parts[0], parts[1]);
		}
		return result;
	}
	
	/**
	 * Substitute all percent symbols, which are not part of codes, by %25
	 * @param text	The text to analyse
	 * @return	Hopefully secured original text
	 */
	private static String replacePercent(String text) {
		String search = "%";
		int previous = -1;
		int actual = 0;
		StringBuilder chain = new StringBuilder();
		while ((actual = text.indexOf(search, previous +1)) > -1) {
			// A percent sign stays as it is only when it and the next two characters form one of
			// the known codes; a trailing "%" with fewer than two characters after it is always
			// escaped. "%20" stays, "%2" at the end becomes "%252".
			if ((actual+3 <= text.length() && !isSecuredCharacter(text.substring(actual, actual+3))) || actual+3 > text.length()) {
				chain.append(text.substring(previous +1, actual) +"%25");
				previous = actual +search.length() -1;
			} else {
				chain.append(text.substring(previous +1, actual) +"%");
				previous = actual +search.length() -1;
			}
		}
		chain.append(text.substring(previous +1));
		return chain.toString();
	}
	
	/**
	 * Is a string equal to a secured character?
	 * @param candidate	Candidate String to analyse
	 * @return	true if a secured character
	 */
	private static boolean isSecuredCharacter(String candidate) {
		// "%25" is accepted as well, so a text that already holds escaped percent signs is not
		// escaped twice.
		if ("%25".equals(candidate)) return true;
		for (String[] chars : charToReplace) {
			if (chars[1].equals(candidate)) return true;
		}
		return false;
	}
	
}
