/*
 * Rebuilds the catchword table from the catalog, run as an interruptible process. perform empties
 * the table, reads the Schlagwort text of each catalog row, splits it into words and turns each
 * into a sort value cut to the catchword column length. A word not yet present becomes a new row
 * with count 1; a word already present gets its count raised through a prepared update. getName
 * and getFinalMessage supply the labels shown around the run, and the final message reports the
 * number of new entries counted in amount.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.InterruptibleProcess2;
import de.lorvatra.middle.SessionResources;
import de.lorvatra.middle.StatusInfoPresenter;
import de.lorvatra.util.LitaryTokanizer;
import de.lorvatra.util.StringFunctions;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import lib.data.DoKata;
import lib.data.DoSchlagwort;

/**
 * Rebuilds the list of catchwords from the catalog and counts their occurrences.
 */
public class CatchwordRefresh implements InterruptibleProcess2
{
	/**
	 * Session used for localized texts in the name, status lines and final message.
	 */
	private SessionResources sessionResources;
	
	/**
	 * Space-separated words handed to the tokenizer built in perform.
	 */
	private static final String stopWordSequence = "ab aber abgesehen alle allein aller alles als am an andere anderen anderenfalls anderer " +
										"anderes anstatt auch auf aus aussen aussen ausser ausser ausserdem ausserdem ausserhalb " +
										"ausserhalb behalten bei beide beiden beider beides beinahe bevor bin bis bist bitte " +
										"da daher danach dann darueber darüber darueberhinaus darüberhinaus darum das dass dass " +
										"dem den der des deshalb die diese diesem diesen " +
										"dieser dieses dort duerfte duerften duerftest duerftet dürfte dürften dürftest dürftet durch durfte durften " +
										"durftest durftet " +
										"ein eine einem einen einer eines einige einiger einiges entgegen entweder erscheinen es etwas " +
										"fast fertig fort fuer für " +
										"gegen gegenueber gegenüber gehalten geht gemacht gemaess gemäß genug getan getrennt gewesen gruendlich gründlich " +
										"habe haben habt haeufig häufig hast hat hatte hatten hattest hattet hier hindurch hintendran hinter hinunter " +
										"ich ihm ihnen ihr ihre ihrem ihren ihrer ihres ihrige ihrigen ihriges immer in indem " +
										"innerhalb innerlich irgendetwas irgendwelche irgendwenn irgendwo irgendwohin ist " +
										"jede jedem jeden jeder jedes jedoch jemals jemand jemandem jemanden jemandes jene jung junge jungem jungen junger junges " +
										"kann kannst kaum koennen koennt koennte koennten koenntest koenntet können könnt könnte könnten könntest könntet konnte konnten konntest konntet " +
										"machen macht machte mehr mehrere mein meine meinem meinen meiner meines meistens mich mir mit muessen müssen " +
										"muesst müsst muß muss musst mußt " +
										"nach nachdem naechste nächste nebenan nein nichts niemand niemandem niemanden niemandes nirgendwo nur " +
										"oben obwohl oder oft ohne pro " +
										"sagte sagten sagtest sagtet scheinen sehr sei seid seien seiest seiet sein seine seinem seinen seiner seines seit selbst " +
										"sich sie sind so sogar solche solchem solchen solcher solches sollte sollten solltest solltet sondern statt stets " +
										"tatsächlich tatsaechlich tief tun tut " +
										"ueber über ueberall überll um und uns unser unsere unserem unseren unserer unseres unten unter unterhalb usw " +
										"viel viele vielleicht von vor vorbei vorher vorueber vorüber " +
										"waehrend während wann war waren warst wart was weder wegen weil weit weiter weitere weiterem weiteren weiterer weiteres " +
										"welche welchem welchen welcher welches wem wen wenige wenn wer werde werden werdet wessen wie wieder wir wird " +
										"wirklich wirst wo wohin wuerde wuerden wuerdest wuerdet würde würden würdest würdet wurde wurden wurdest wurdet " +
										"ziemlich zu zum zur zusammen zwischen";
	
	/**
	 * The first parameter is the new occurrence count and the second is the normalized catchword
	 * to match on.
	 */
	private String updateExpression = "update Schlagwort set Fundst = ? where SchlagwSort = ?";
	/**
	 * Prepared once per perform call and reused for every count increment.
	 */
	private PreparedStatement stmt;
	
	private DoKata doKata;
	private DoSchlagwort doSchlagwort;
	
	/**
	 * Number of distinct catchwords inserted; getFinalMessage reports it.
	 */
	private int amount;

/// constructing ///////////////////////////////////////////////////////

	public CatchwordRefresh (SessionResources sessionResources)
	{	this.sessionResources = sessionResources;
	}

/// interface InterruptibleProcess implementation //////////////////////

	@Override
	public String getName()
	{	return sessionResources.getAppResStr("Schlagwortliste_neu_aufbauen");
	}

	@Override
	public void perform(DataObjectConstructionDetails docd, AliveConfirmer aliveConfirmer, StatusInfoPresenter infoPresenter)
	{
		LitaryTokanizer tokanizer;
		String[] elements;
		int i;
		String word;
		// Column length of the first catchword attribute; normalized words longer than this are
		// cut to it before lookup.
		int maxLengthCatchwordEntry = DoSchlagwort.attributes[0].getLength();

		try
		{
			stmt = Global.getInstance().getMainConnection().prepareStatement(updateExpression);
			
			// German stop words are left out
			tokanizer = new LitaryTokanizer(stopWordSequence, ";\n");

			doSchlagwort = new DoSchlagwort();
	
			// Clears all existing catchwords so the counts are rebuilt from zero rather than added
			// to earlier totals.
			doSchlagwort.deleteAll();
	
			doKata = new DoKata();
		
			infoPresenter.setStatusInformation(sessionResources.getAppResStr("Initialisiere_..."));
	
			doKata.select("Schlagwort");
	
			int count = 0;
	
			// The loop stops at the end of the catalog rows or as soon as the alive confirmer
			// reports that the run should end, leaving a partial table.
			while (aliveConfirmer.isToRun() && doKata.nextRow())
			{
				// The status shows a running tally of processed rows, e.g. "3 " followed by the
				// localized suffix.
				infoPresenter.setStatusInformation(++count + " " + sessionResources.getAppResStr("Titel_verarbeitet"));
	
				elements = tokanizer.getWords(doKata.getText("Schlagwort"), true);
				
				for (i = 0;  i < elements.length;  i++)
				{
					word = StringFunctions.getSortValue(elements[i]);
					
					// Truncate long words
					if (word.length() > maxLengthCatchwordEntry)
					{
						// For example, with a length of 20 a 25-character sort value keeps its
						// first 20 characters, so long words sharing that prefix are counted as
						// one catchword.
						word = word.substring(0, maxLengthCatchwordEntry);
					}
	
					// Tokens whose sort value is empty are skipped.
					if (word.length() == 0)
					{
					}
					else if (doSchlagwort.load(word))
					{
						// load has just filled doSchlagwort with the matching row, and
						// increaseFundst reads its current count from there.
						increaseFundst(word);
					}
					else
					{	amount++;
						doSchlagwort.newRow();
						// The raw token is stored, while the lookup and the update use its
						// normalized, truncated form.
						doSchlagwort.setSchlagwort(elements[i]);
						doSchlagwort.setFundst(1);
						doSchlagwort.save();
					}
				}
			}
	
			// Closes the catalog query, but only when no SQLException occurred earlier; any such
			// exception is only logged.
			doKata.closeQuery();
			
		} catch (SQLException e)
		{	Logger.getInstance().error(this.getClass(), e);
		}
	}
	
	private void increaseFundst(String searchValue) throws SQLException
	{
		// The new count is the loaded count plus one, e.g. 3 becomes 4, so this depends on the
		// preceding load of the same word.
		stmt.setInt(1, doSchlagwort.getFundst() + 1);
		stmt.setString(2, searchValue);
		
		stmt.executeUpdate();

	}
	
	@Override
	public String getFinalMessage()
	{
		// Combines the count of new catchwords with a localized label, e.g. "12 " followed by that
		// label.
		return getAmount() + " " + sessionResources.getAppResStr("Schlagworte");
	}
	
	public int getAmount()
	{
		return amount;
	}
}
