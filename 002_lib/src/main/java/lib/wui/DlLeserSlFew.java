/*
 * Shows a compact reader-selection dialog with a single input field. The USER_SELECTION_TYPE
 * parameter decides its meaning: "F" searches and displays by first name, any other value by
 * surname. The field label and the stored type both come from that parameter. Rows are always
 * ordered by surname, then first name. A selection passes through a non-interactive acceptance
 * check, and callers read the outcome from setVisibleReturnResult or getResult. On success the
 * reader is not loaded into identifiedReader.
 */
package lib.wui;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.middle.AcceptanceCheck;
import de.lorvatra.wuic.MustDialog;
import de.lorvatra.wuic.SimpleDataSelectDialogFew;

import java.awt.Frame;

import lib.common.Global;
import lib.common.IdentifiedReader;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoLeser;

public class DlLeserSlFew extends SimpleDataSelectDialogFew
{
	private IdentifiedReader identifiedReader;
	private boolean acceptBannedReader;

	/**
	 * Static because it runs inside the super(...) call, before any instance field can be used.
	 */
	private static String getSearchLabel()
	{
		return "F".equals(Parameter.getInstance().getValue(Parameter.USER_SELECTION_TYPE))? R.getString("Vorname") : R.getString("Nachname");
	}

	private DoLeser doLeser = new DoLeser(GlobalInWui.getInstance());

	private DoLeser doLeserForChoice = new DoLeser(GlobalInWui.getInstance());

	private DoLeser doLeserForCheck = new DoLeser(GlobalInWui.getInstance());

	private LoanAcceptanceInWui acceptance;

	private String type;

	private boolean showAuslgru;

	private DoAusl doAusl;

	private DoAuslGru doAuslGru;

	private AcceptanceCheck.Result result;

	public DlLeserSlFew(Frame parentFrame, IdentifiedReader identifiedReader)
	{
		super(parentFrame, getSearchLabel());
		this.identifiedReader = identifiedReader;
		construct();
	}

	public DlLeserSlFew(MustDialog parentDialog, IdentifiedReader identifiedReader)
	{
		super(parentDialog, getSearchLabel());
		this.identifiedReader = identifiedReader;
		construct();
	}

	private void construct()
	{
		setTitle(getAppResStr("Leserauswahl"));
		setHelpContext("Readadm");
		setAutoInitialListFill(false);
		register(acceptance = new LoanAcceptanceInWui());

		showAuslgru = Global.isSchoolLibraryOrLearnigAidStuffToOffer();

		// Read once, so a later change to the parameter affects only dialogs created afterwards.
		type = Parameter.getInstance().getValue(Parameter.USER_SELECTION_TYPE);

		setListDataObject(doLeser);
		creationEnding();
	}

	public AcceptanceCheck.Result setVisibleReturnResult(boolean acceptBannedReader)
	{
		result = new AcceptanceCheck.Result(acceptance);
		result.setState(-1);
		setVisible(true, acceptBannedReader);
		return result;
	}

	public void setVisible(boolean visible)
	{
		setVisible(visible, false);
	}

	public void setVisible(boolean visible, boolean acceptBannedReader)
	{
		this.acceptBannedReader = acceptBannedReader;
		super.setVisible(visible);
	}

	public String getSelectionFields()
	{
		return "LeserNi, Institut, Nachname, Vorname, AkademGrad, AusweisId, Strasse, AuslGruNi";
	}

	public String getWhereCondition()
	{
		WhereCondition wc = new WhereCondition(listDataObject);
		// An empty input adds no condition at all. Unlike the full dialog, the surname matches
		// only as a prefix.
		if (!uniqueInputField.getText().equals(""))
		{
			if ("F".equals(type))
			{
				wc.openBracket();
				wc.append("Vorname", uniqueInputField.getText() + "%");
				wc.appendOr("Vorname", "% " + uniqueInputField.getText() + "%");
				wc.closeBracket();
			}
			else
			{
				wc.append("Nachname", uniqueInputField.getText() + "%");
			}
		}
		return wc.toString();
	}

	public String getOrderByFields()
	{
		return "Nachname, Vorname";
	}

	public String getRowString()
	{
		String rowString;
		if ("F".equals(type))
		{
			// Trimmed so that a missing first name or surname leaves no stray space, for example "
			// Meyer" becomes "Meyer".
			rowString = (doLeser.getText("Vorname") + " " + doLeser.getText("Nachname")).trim();
		}
		else
		{
			rowString = doLeser.getTitledFullName();
		}

		String institut = doLeser.getText("Institut");
		if (!institut.equals(""))
			rowString += " / " + institut;

		int auslGruNi = doLeser.getInt("AuslGruNi");
		if (showAuslgru && auslGruNi > 0)
		{
			if (doAuslGru == null)
				doAuslGru = new DoAuslGru();
			doAuslGru.load(auslGruNi);
			rowString += ", " + doAuslGru.getText("AuslGruBz");
		}
		return rowString;
	}

	protected boolean isSelectionAccepted()
	{
		doLeserForCheck.load(getSelectedIdentifier());

		// Uses checkAccepted without passing this dialog, unlike the full dialog. Banned readers
		// are not short-circuited here; the flag is handed to the check instead.
		result = acceptance.checkAccepted(doLeserForCheck, acceptBannedReader);

		// State 2 clears the identified reader and closes the dialog. Any other rejection plays
		// the result's sound, or BadNbr.wav if none was set, and keeps its message shown.
		if (2 == result.getState())
		{
			identifiedReader.reset();
			closeInstance();
		} else if (!result.isAccepted())
		{
			identifiedReader.reset();
			if (result.soundToPlay != null)
			{
				Global.getInstance().playSound(result.soundToPlay);
			} else
			{
				Global.getInstance().playSound("BadNbr.wav");
			}

			if (result.message != null)
			{
				setMessageToKeep(result.message);
			}

			return false;
		}

		return result.isAccepted();
	}

	/**
	 * Null before the first setVisibleReturnResult or selection; otherwise it holds the last
	 * state, which is -1 if nothing was accepted.
	 */
	public AcceptanceCheck.Result getResult()
	{
		return result;
	}
}
