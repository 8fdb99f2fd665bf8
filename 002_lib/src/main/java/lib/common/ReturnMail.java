/*
 * Builds and sends one return-confirmation mail per reader through the SMTP helper. sendMail loads
 * the reader, picks the recipient addresses, then joins three line sets in order: the greeting and
 * configured opening text, a table of that reader's returns with any loans still open, and the
 * configured closing text. The loader objects doLeser, doKata and doMedien hold state shared by
 * these steps, so the body builders depend on sendMail having loaded the reader first. Success and
 * failure counters persist across calls on the same instance.
 */
package lib.common;

import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.util.DateString;
import de.lorvatra.util.MailviaAPI;
import de.lorvatra.util.StringFunctions;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

import lib.common.LendTransaction.ReturnEvent;
import lib.data.A;

public class ReturnMail extends LoanMail
{
	private int countSend= 0;
	private int countFailed= 0;
	@SuppressWarnings("unused")
	private int countIgnore= 0;
	private String beginText;
	private String closingText;
	private String curBeginText, curClosingText;
	/**
	 * Both flags are read once, when the instance is created, so later parameter changes do not
	 * reach an existing instance.
	 */
	private boolean useMailPrivate= Parameter.getInstance().isUseMailPrivate();
	private boolean useMailBusiness= Parameter.getInstance().isUseMailBusiness();

	
	public ReturnMail(DesktopExtendedSessionResources esd)
	{
		super(esd);
		
		beginText= lib.common.Parameter.getInstance().getValue(Parameter.RETURN_MAIL_BEGIN);
		closingText= lib.common.Parameter.getInstance().getValue(Parameter.RETURN_MAIL_ENDING);
		curBeginText= beginText;
		curClosingText= closingText;
	}
	
	/**
	 * Because the result is a LinkedHashSet, a repeated line is dropped, so the second blank line
	 * here and any repeated line of the opening text vanish.
	 */
	private LinkedHashSet<String> getBodyTop(boolean languageGerman)
	{
		LinkedHashSet<String> avorder= new LinkedHashSet<String>();
		avorder.add(doLeser.getSalutation(languageGerman));

		avorder.add("");

		String[] curub= StringFunctions.getStringLines(curBeginText);
		for (int i= 0; i < curub.length; i++)
		{
			avorder.add(curub[i]);
		}
		avorder.add("");
		
		return avorder;
	}

	/**
	 * Only events whose leserNi matches become rows, yet the total line counts every event in the
	 * set passed in.
	 */
	private LinkedHashSet<String> getBodyBody(int leserNi, HashSet<ReturnEvent> returnEvents)
	{
		LinkedHashSet<String> einzel= new LinkedHashSet<String>();
		String s;
		
		if (returnEvents != null && returnEvents.size() > 0)
		{
			s= esd.getAppResStr("Medienart") + " / " + esd.getAppResStr("Titel");
			s+= " / " + esd.getAppResStr("Medien-Etikett");
			s+= " / " + esd.getAppResStr("Ausgeliehen");
			einzel.add(s);
			for (ReturnEvent r : returnEvents)
			{
				if (r.leserNi != leserNi)
				{
					continue;
				}
				// When auslk is set, the id is a catalogue number, so only the catalogue loader is
				// loaded.
				if (r.auslk)
				{
					doKata.load(r.medienOrKatalogNi);
				}
				else
				{
					doMedien.load(r.medienOrKatalogNi);
					doKata.load(doMedien.getInt(A.KATALOG_NI));
				}	
				s= doKata.getText("MedArtKb") + " / " + doKata.getText("RAKkurz");
				s+= " / " + doMedien.getText("MedienEtik");
				s+= " / " + new DateString(r.auslDatum).getEditableDateStringShort();
				einzel.add(s);
			}
			s= esd.getAppResStr("Rueckgaben_insgesamt") + ": " + Integer.toString(returnEvents.size());
			einzel.add(s);
			einzel.add("");
		}

		// The open-loans section appears only if either lend table still has entries for the
		// loaded reader.
		if ((doAusl.countLends(doLeser.getIdentifyValueInt()) > 0)
			|| (doAuslK.count("LeserNi", new WhereConditionForPrepStmts(A.LESER_NI, doLeser.getIdentifyValueInt())) > 0))
		{
			einzel.add(" ");
			einzel.add(esd.getAppResStr("Verbleibende_Ausleihen"));
			einzel.add(" ");
			addAccountMedia(einzel);
		}
		
		return einzel;
	}

	private LinkedHashSet<String> getBodyBottom()
	{
		LinkedHashSet<String> hinterher= new LinkedHashSet<String>();

		hinterher.add("");
		
		String[] curub= StringFunctions.getStringLines(curClosingText);
		for (int i= 0; i < curub.length; i++)
		{
			hinterher.add(curub[i]);
		}

		return hinterher;
	}
	
	/**
	 * Returns the success text, the error text, or null when the reader has no usable address.
	 * Synchronized because the loader objects are instance state shared by the helper methods.
	 */
	synchronized public String sendMail(int leserNi, HashSet<ReturnEvent> returnEvents)
	{
		String out= null;
		String mailadr;
		boolean languageGerman;
		String hs;

		
		doLeser.load(leserNi);
		mailadr= null;
		languageGerman= Parameter.getInstance().getValueAsBoolean(Parameter.ADMINISTER_GUARDIAN);
		// When the ADMINISTER_GUARDIAN flag is set and ErBeEmail is filled, that address alone is
		// used. Otherwise the private and business addresses are joined with ";", private first,
		// each only if its flag is on and the field is non-empty.
		if (languageGerman && ! "".equals(doLeser.getText("ErBeEmail")))
		{
			mailadr=  doLeser.getText("ErBeEmail");
		}
		else
		{
			if (useMailPrivate && doLeser.getText("emailPriv").length() > 0)
			{
				if (mailadr != null && ! "".equals(mailadr))
				{
					mailadr+= ";" + doLeser.getText("emailPriv");
				}
				else
				{
					mailadr= doLeser.getText("emailPriv");
				}
			}
			if (useMailBusiness && doLeser.getText("emailGesch").length() > 0)
			{
				if (mailadr != null && ! "".equals(mailadr))
				{
					mailadr+= ";" + doLeser.getText("emailGesch");
				}
				else
				{
					mailadr= doLeser.getText("emailGesch");
				}
			}
		}
					
		if (mailadr != null && ! "".equals(mailadr))
		{
			hs= Parameter.getInstance().getValue(Parameter.RETURN_MAIL_SUBJECT);
			if (languageGerman)
			{
				hs+= " " + R.getString("fuer") + " " + doLeser.getText("Vorname");
			}

			MailviaAPI mailAPI= null;
			mailAPI= new MailviaAPI(mailadr, Parameter.getInstance().getMailServer(),
											 Parameter.getInstance().getValueAsInt(Parameter.MAIL_PORT),
											 Parameter.getInstance().getMailSender(),
											 hs,
											 Parameter.getInstance().getMailUser(),
											 Parameter.getInstance().getMailPassw(),
											 Parameter.getInstance().getValue(Parameter.MAIL_SMTP_SSL_TRUST));
			mailAPI.setProtocol(Parameter.getInstance().getValue(Parameter.MAIL_PROTOCOL));
			
			hs= Parameter.getInstance().getValue(Parameter.RETURN_MAIL_BCC);
			// A BCC copy is added only when that parameter is non-empty.
			if (! "".equals(hs))
			{
				mailAPI.addRecipientBCC(hs);
			}

			Iterator<String> iterator;
			LinkedHashSet<String> part;

			// Each part is its own set, so duplicates collapse only within a part, never across
			// parts.
			part= getBodyTop(languageGerman);
			iterator= part.iterator();
			while (iterator.hasNext())
			{
				mailAPI.add(iterator.next());
			}
			
			part= getBodyBody(leserNi, returnEvents);
			iterator= part.iterator();
			while (iterator.hasNext())
			{
				mailAPI.add(iterator.next());
			}

			part= getBodyBottom();
			iterator= part.iterator();
			while (iterator.hasNext())
			{
				mailAPI.add(iterator.next());
			}
		
			try
			{
				mailAPI.sendReturnExc();
				countSend++;
				out= esd.getAppResStr("Gesendet") + ": " + mailadr;
			}
			catch (Exception e)
			{
				Logger.getInstance().error(getClass(), e);
				hs= e.getMessage();
				// Some exceptions carry no message, so the class name is used instead, which keeps
				// the return value non-null on failure.
				if (hs == null)
				{
					hs= e.getClass().getSimpleName();
				}
				out= hs;
				countFailed++;
			}
		}
		else
		{
			Logger.getInstance().debug(getClass(), "no recepient to send to");
		}
			
		return out;
	}
	
	/**
	 * Appends spaces until the length is reached; for example, extend("ab", 4) gives "ab  ". A
	 * longer string comes back unchanged.
	 */
	private String extend(String string, int length)
	{
		String out= string;
		while (out.length() < length)
		{
			out= out + " ";
		}
		return out;
	}


}
