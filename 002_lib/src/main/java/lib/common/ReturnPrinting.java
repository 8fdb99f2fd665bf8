/*
 * Prints the list of items a reader has returned as a proportional list report. `set` stores the
 * reader number and turns the unordered set of return events into a Vector ordered by each
 * catalogue record's "SortFolge" text. Subclasses then build the rows in `fillList` from that
 * Vector. They share the `doLeser`, `doMedien` and `doKata` objects, which every load overwrites.
 * `getReaderInfo` reads whatever reader `doLeser` currently holds, so the reader must be loaded
 * first.
 */
package lib.common;

import de.lorvatra.print.ProportionalListReportDirectly;

import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoAuslK;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;

@SuppressWarnings("serial")
public abstract class ReturnPrinting extends ProportionalListReportDirectly
{
	protected int leserNi;
	protected Vector<LendTransaction.ReturnEvent> returnEvents;
	protected DoLeser doLeser;
	protected DoAuslK doAuslK;
	protected DoAuslGru doAuslGru;
	protected DoKata doKata;
	protected DoMedien doMedien;
	/**
	 * True only when the USAGE parameter equals "learnAid"; the constant-first `equals` gives
	 * false instead of throwing if the parameter is null.
	 */
	protected boolean learnigAid;
	
	public ReturnPrinting(DesktopExtendedSessionResources sessionResources)
	{
		super(sessionResources);
		doLeser = new DoLeser(sessionResources);
		doMedien = new DoMedien(sessionResources);
		doKata = new DoKata(sessionResources);
		learnigAid =
				"learnAid".equals(Parameter.getInstance().getValue(Parameter.USAGE));
		setCopies(Parameter.getInstance().getValueAsInt(Parameter.ACCOUNT_PRINT_COPIES));
	}
	
	/**
	 * Must be called before printing, because the subclasses' `fillList` iterates `returnEvents`.
	 */
	public void set(int leserNi, HashSet<LendTransaction.ReturnEvent> returnEvents)
	{
		this.leserNi = leserNi;
		this.returnEvents = sort(returnEvents);
	}

	/**
	 * Loads each event's catalogue record, either directly or through its medium's KATALOG_NI, and
	 * wraps its number, flag and "SortFolge" text in a KataSorter. After sorting, each sorter is
	 * matched back to an event by number and flag alone, taking the first match found.
	 */
	private Vector<LendTransaction.ReturnEvent> sort(HashSet<LendTransaction.ReturnEvent> returnEvents)
	{
		Vector<KataSorter> comparableKatas = new Vector<KataSorter>();
		for (LendTransaction.ReturnEvent returnEvent: returnEvents)
		{
			if (returnEvent.auslk)
			{
				// With `auslk` set, the event's number is already a catalogue number, so no medium
				// is loaded.
				doKata.load(returnEvent.medienOrKatalogNi);
			}
			else
			{
				doMedien.load(returnEvent.medienOrKatalogNi);
				doKata.load(doMedien.getInt(A.KATALOG_NI));
			}
			comparableKatas.add(new KataSorter(returnEvent.medienOrKatalogNi, returnEvent.auslk, doKata.getText("SortFolge")));
		}
		// `Collections.sort` is stable, so events with equal sort text keep their relative order
		// from the sorters list.
		Collections.sort(comparableKatas);
		Vector<LendTransaction.ReturnEvent> result = new Vector<LendTransaction.ReturnEvent>();
		for (KataSorter kataSorter: comparableKatas)
		{
			for (LendTransaction.ReturnEvent returnEvent: returnEvents)
			{
				if ((returnEvent.medienOrKatalogNi == kataSorter.medienOrKatalogNi) && (returnEvent.auslk == kataSorter.auslk))
				{
					result.add(returnEvent);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Orders by plain `String.compareTo`, which is case-sensitive and character-wise: for example
	 * "B10" sorts before "B9".
	 */
	class KataSorter implements Comparable<KataSorter>
	{
		public int medienOrKatalogNi;
		public boolean auslk;
		public String sortValue;

		public KataSorter(int medienOrKatalogNi, boolean auslk, String sortValue)
		{
			this.medienOrKatalogNi = medienOrKatalogNi;
			this.auslk = auslk;
			this.sortValue = sortValue;
		}

		public int compareTo(KataSorter otherKataSorter)
		{
			return sortValue.compareTo(otherKataSorter.sortValue);
		}
	}

	public String getPrinterJobName()
	{
		return "Account Printing";
	}
	
	/**
	 * Returns the titled full name, adding the reader group's "AuslGruBz" in parentheses when
	 * "AuslGruNi" is positive, for example "<name> (7b)". The group object is created on first use
	 * and reused afterwards.
	 */
	protected String getReaderInfo()
	{
		String result = doLeser.getTitledFullName();
		if (doLeser.getInt("AuslGruNi") > 0)
		{
			if (doAuslGru == null)
			{
				doAuslGru = new DoAuslGru();
			}
			doAuslGru.load(doLeser.getInt("AuslGruNi"));
			result += " (" + doAuslGru.getText("AuslGruBz") + ")";
		}
		return result;
	}
}
