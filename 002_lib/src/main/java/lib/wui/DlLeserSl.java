/*
 * Shows a reader-selection dialog with several filters. Surname, first name, institution and a
 * global search box sit on one tab, and reader group and loan group sit on another. Religion and
 * three foreign-language boxes are added only in the professional edition. The filters become a
 * where condition and a sort order, each listed reader becomes one text row, and the chosen reader
 * is checked for loan acceptance before it is loaded into the shared IdentifiedReader. Three
 * separate DoLeser objects serve the list rows, the name autocompletion and the acceptance check,
 * so loading the checked reader never overwrites the row data being listed. setVisibleReturnResult
 * hands back the result object that isSelectionAccepted later replaces.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionStd;
import de.lorvatra.middle.AcceptanceCheck;
import de.lorvatra.wuic.ChoiceManagerByDataObject;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustDialog;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParamRadioButtonPanel;
import de.lorvatra.wuic.SimpleDataSelectDialog;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lib.common.Global;
import lib.common.IdentifiedReader;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoFrmdSpra;
import lib.data.DoLeser;
import lib.data.DoLeserGru;
import lib.data.DoReligion;

public class DlLeserSl extends SimpleDataSelectDialog
{
	/**
	 * Set on every setVisible call; when true, isSelectionAccepted accepts any reader without
	 * asking the acceptance check.
	 */
	private boolean acceptBannedReader;

	private IdentifiedReader identifiedReader;

	private DoLeser doLeserForListing = new DoLeser(GlobalInWui.getInstance());

	private DoLeser doLeserForChoice = new DoLeser(GlobalInWui.getInstance());

	private DoLeser doLeserForCheck = new DoLeser(GlobalInWui.getInstance());

	private Identifier predifinedReaderId;

	private LoanAcceptanceInWui acceptance;

	private MustTextField tfNachname;

	private MustTextField tfVorname;

	private MustTextField tfInstitut;

	private HalfDataComboBox leserGruBox;

	private HalfDataComboBox auslGru;

	private HalfDataComboBox religion;

	private HalfDataComboBox fremdSpr1;

	private HalfDataComboBox fremdSpr2;

	private HalfDataComboBox fremdSpr3;

	private boolean showAuslgru;

	private DoAusl doAusl;

	private DoAuslGru doAuslGru;

	/**
	 * Zero-based index of the row currently built by getRowString; getWhereCondition resets it to
	 * -1 for each new query.
	 */
	private int listIndex;

	/**
	 * Row text of the last row that was not a duplicate, used to detect equal neighbouring rows.
	 */
	private String lastLeser;

	private String lastStrasse;

	/**
	 * Lend-count suffix of the previous row: null until lends are shown, empty when that reader
	 * has none.
	 */
	private String lastAusleihe;

	private AcceptanceCheck.Result result;

	private ParamRadioButtonPanel sort;

	public DlLeserSl(Frame parentFrame, IdentifiedReader identifiedReader)
	{
		super(parentFrame);
		this.identifiedReader = identifiedReader;
		construct();
	}

	public DlLeserSl(MustDialog parentDialog, IdentifiedReader identifiedReader)
	{
		super(parentDialog);
		this.identifiedReader = identifiedReader;
		construct();
	}

	private void construct()
	{
		setTitle(getAppResStr("Leserauswahl"));
		setHelpContext("Readadm");
		setAutoInitialListFill(false);

		// Decides whether list rows get the loan group name appended.
		showAuslgru = Global.isSchoolLibraryOrLearnigAidStuffToOffer();

		register(acceptance = new LoanAcceptanceInWui());
		newPanel(getAppResStr("Namen"));
		tfNachname = createTextField(getAppResStr("Nachname"), 20);
		new ChoiceManagerByDataObject(tfNachname, doLeserForChoice, "Nachname").setOwner(this);
		tfVorname = createTextField(getAppResStr("Vorname"), 20);
		new ChoiceManagerByDataObject(tfVorname, doLeserForChoice, "Vorname").setOwner(this);
		tfInstitut = createTextField(getAppResStr("Institution"), 20);
		createTextFieldForGlobalSearch(getAppResStr("Global"), 20);

		currentAttributeList.setMinimumSize(new Dimension(100, 50));

		newPanel(getAppResStr("Gruppen"));
		leserGruBox = createComboBox(getAppResStr("Lesergruppe"), new DoLeserGru(), "LeserGruBz");
		auslGru = createComboBox(getAppResStr("Ausleihgruppe"), new DoAuslGru(), "AuslGruBz");

		if (Global.isProfessional())
		{
			religion = new HalfDataComboBox(new DoReligion(), "ReligionBz", A.SORTPOS.getFieldName() + ", ReligionBz",
					getAppResStr("<alle>"), -1);
			currentAttributeList.append(getAppResStr("Religion"), religion);

			fremdSpr1 = new HalfDataComboBox(new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", getAppResStr("<alle>"), -1);
			currentAttributeList.append(getAppResStr("Fremdspr."), fremdSpr1);
			// The DoLeserGru compare string for true limits each language box to languages flagged
			// valid for that slot (GueltSpra1, GueltSpra2 or GueltSpra3).
			fremdSpr1.setFilterCondition("GueltSpra1 = " + doLeserForListing.getSqlCompareString(true));

			fremdSpr2 = new HalfDataComboBox(new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", getAppResStr("<alle>"), -1);
			currentAttributeList.append(fremdSpr2);
			fremdSpr2.setFilterCondition("GueltSpra2 = " + doLeserForListing.getSqlCompareString(true));

			fremdSpr3 = new HalfDataComboBox(new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", getAppResStr("<alle>"), -1);
			currentAttributeList.append(fremdSpr3);
			fremdSpr3.setFilterCondition("GueltSpra3 = " + doLeserForListing.getSqlCompareString(true));
		}
		newAdditionalPanelBelowTabs();
		sort = new ParamRadioButtonPanel(new String[] { "N", "S" }, new String[] { getAppResStr("Nachname"),
				getAppResStr("Vorname") }, Parameter.getInstance(), Parameter.SORT_READER_CHOOSING);
		currentAttributeList.append("  " + getAppResStr("Sortierung"), sort);
		// Restores the sort choice stored in Parameter under SORT_READER_CHOOSING;
		// getOrderByFields writes it back.
		sort.loadValue();
		setListDataObject(doLeserForListing);

		MustButton initButton = new MustButton(getAppResStr("Grundst."));
		initButton.setToolTipText(getAppResStr("Loescht_die_Auswahlangaben"));
		panelSelectButtons.add(initButton);

		initButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				reset();
			}
		});

		creationEnding();
		tfNachname.requestFocusInWindow();
	}

	public AcceptanceCheck.Result setVisibleReturnResult(boolean acceptBannedReader)
	{
		// State -1 marks "nothing chosen yet"; it survives if the dialog closes without an
		// accepted selection.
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
		if (visible)
		{
			// Each reopening clears the previous choice, so an old selection cannot leak into the
			// new result.
			choosenIdentifier = null;
			// Focus goes to the first filter that holds a value, in this order: text fields, then
			// loan group, reader group, religion and the languages. If none is set, the focus
			// stays where the constructor put it.
			if (!focusIfFilled(tfNachname))
				if (!focusIfFilled(tfVorname))
					if (!focusIfFilled(tfInstitut))
						if (!focusIfSelected(auslGru))
							if (!focusIfSelected(leserGruBox))
								if (!focusIfSelected(religion))
									if (!focusIfSelected(fremdSpr1))
										if (!focusIfSelected(fremdSpr2))
											focusIfSelected(fremdSpr3);
		}
		super.setVisible(visible);
	}

	private boolean focusIfFilled(final MustTextField textField)
	{
		// The null checks let the same chain run in the non-professional edition, where religion
		// and the language boxes are never created.
		if (textField == null)
			return false;

		if (textField.getText().length() > 0)
		{
			// Selecting and focusing is deferred to the event queue so it happens after the dialog
			// has become visible, not before.
			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					textField.selectAll();
					textField.requestFocusInWindow();
				}
			});
			return true;
		}
		else
		{
			return false;
		}
	}

	private boolean focusIfSelected(final HalfDataComboBox comboBox)
	{
		if (comboBox == null)
			return false;

		if (comboBox.isSpecialChoice())
		{
			comboBox.requestFocus();
			return true;
		}
		else
		{
			return false;
		}
	}

	private void reset()
	{
		tfNachname.setText("");
		tfVorname.setText("");
		tfInstitut.setText("");
		globalSearchTextField.setText("");
		// Every combo box goes back to its first entry; the optional ones are null-guarded because
		// they exist only in the professional edition.
		leserGruBox.setSelectedIndex(0);
		auslGru.setSelectedIndex(0);
		if (religion != null)
		{
			religion.setSelectedIndex(0);
		}
		if (fremdSpr1 != null)
		{
			fremdSpr1.setSelectedIndex(0);
		}
		if (fremdSpr2 != null)
		{
			fremdSpr2.setSelectedIndex(0);
		}
		if (fremdSpr3 != null)
		{
			fremdSpr3.setSelectedIndex(0);
		}
	}

	public String getSelectionFields()
	{
		return "LeserNi, Institut, Nachname, Vorname, AkademGrad, AusweisId, Strasse, AuslGruNi";
	}

	public String getWhereCondition()
	{
		listIndex = -1;

		WhereCondition wc = new WhereCondition(listDataObject);
		// Surname matches anywhere in the name, since both truncations are on; an empty field
		// presumably adds nothing.
		wc.append("Nachname", tfNachname, new WhereConditionStd.AppendVariant()
		{
			public boolean isLeftTruncation()
			{
				return true;
			}

			public boolean isRightTruncation()
			{
				return true;
			}
		});

		if (!tfVorname.getText().equals(""))
		{
			// A first name matches if it starts with the text or has a later word starting with
			// it. For example, "Ann" finds both "Anna" and "Marie Anna".
			wc.openBracket();
			wc.append("Vorname", tfVorname.getText() + "%");
			wc.appendOr("Vorname", "% " + tfVorname.getText() + "%");
			wc.closeBracket();
		}

		if (!tfInstitut.getText().equals(""))
		{
			wc.append("Institut", "%" + tfInstitut.getText() + "%");
		}

		if (leserGruBox.isSpecialChoice())
		{
			wc.append("LeserGruNi", leserGruBox.getSelectedIdentifier().getIntIdentifier());
		}

		if (auslGru.isSpecialChoice())
		{
			wc.append("AuslGruNi", auslGru.getSelectedIdentifier().getIntIdentifier());
		}

		// The religion and language boxes test index > 0 instead of isSpecialChoice, and their key
		// is the first part of a string identifier, not an int.
		if (religion != null
				&& religion.getSelectedIndex() > 0)
		{
			wc.append("ReligionId", religion.getSelectedIdentifier().getStringIdentifier(0));
		}

		if (fremdSpr1 != null
				&& fremdSpr1.getSelectedIndex() > 0)
		{
			wc.append("FrSpra1Id", fremdSpr1.getSelectedIdentifier().getStringIdentifier(0));
		}

		if (fremdSpr2 != null
				&& fremdSpr2.getSelectedIndex() > 0)
		{
			wc.append("FrSpra2Id", fremdSpr2.getSelectedIdentifier().getStringIdentifier(0));
		}

		if (fremdSpr3 != null
				&& fremdSpr3.getSelectedIndex() > 0)
		{
			wc.append("FrSpra3Id", fremdSpr3.getSelectedIdentifier().getStringIdentifier(0));
		}

		return wc.toString();
	}

	public String getOrderByFields()
	{
		// The sort choice is saved on every query, so the next dialog starts with the last order
		// used.
		sort.saveValue();
		if ("S".equals(sort.getSelectedKey()))
			return "Vorname, Nachname";

		return "Nachname, Vorname";
	}

	public String getRowString()
	{
		listIndex++;

		String rowString = doLeserForListing.getTitledFullName();
		// The same key sets the name format, so rows sorted by first name also show the first name
		// first.
		if ("S".equals(sort.getSelectedKey()))
		{
			rowString = doLeserForListing.getTitledFullNameVN();
		}
		String institut = doLeserForListing.getText("Institut");
		if (!institut.equals(""))
			rowString += " / " + institut;

		int auslGruNi = doLeserForListing.getInt("AuslGruNi");
		// The loan group is loaded from the database once per row; the DoAuslGru object is created
		// lazily and then reused.
		if (showAuslgru && auslGruNi > 0)
		{
			if (doAuslGru == null)
				doAuslGru = new DoAuslGru();
			doAuslGru.load(auslGruNi);
			rowString += ", " + doAuslGru.getText("AuslGruBz");
		}

		// same text as the previous row: add the street to both rows to tell them apart
		if (rowString.equals(lastLeser)
				&& listIndex > 0)
		{
			// Copies are needed because the runnable runs later on the event queue, after these
			// fields have moved on to the next row. The earlier row is rewritten with its street
			// and lend suffix. lastLeser is kept, so a third equal row is caught as well.
			final int index = listIndex - 1;
			final String leser = lastLeser;
			final String strasse = lastStrasse;
			final String ausleihe = lastAusleihe;
			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					centerList.getIdModel().setElementAt(leser + " / " + strasse + (ausleihe != null? ausleihe : ""), index);
				}
			});
			rowString += " / " + doLeserForListing.getText("Strasse");
		} else
		{
			lastLeser = rowString;
		}

		// Stored for every row so that a following duplicate can label this row with its street.
		lastStrasse = doLeserForListing.getText("Strasse");

		if (Parameter.getInstance().getValueAsBoolean(Parameter.AUSLEIHEN_IN_LESERUEBSICHT_ANZEIGEN))
		{
			if (doAusl == null)
				doAusl = new DoAusl();
			// Counts the open lends with a database query per row. The suffix is added only after
			// the duplicate check, so different lend counts cannot hide equal names.
			int ausl = doAusl.countLends(doLeserForListing.getIdentifyValueInt());
			lastAusleihe = "";
			if (ausl > 0)
				rowString += (lastAusleihe = " (" + ausl + " " + getAppResStr("Ausleihen") + ")");
		}

		return rowString;
	}

	protected boolean isSelectionAccepted()
	{
		// The check uses its own DoLeser, so the current list row is not disturbed.
		doLeserForCheck.load(getSelectedIdentifier());

		if (acceptBannedReader)
		{
			result = new AcceptanceCheck.Result(acceptance);
			result.setState(0);
			return true;
		}

		result = acceptance.isAccepted(doLeserForCheck, this, acceptBannedReader);

		// State 2 clears the identified reader and closes the dialog; the method still returns
		// whatever isAccepted reports.
		if (2 == result.getState())
		{
			identifiedReader.reset();
			closeInstance();
		} else if (!result.isAccepted())
		{
			identifiedReader.reset();
			// A rejection plays the sound given by the result, or BadNbr.wav if none was set, and
			// keeps the result's message shown in the dialog.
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

		// The identified reader is loaded only for an accepted reader checked by the acceptance
		// logic, never on the acceptBannedReader shortcut above.
		if (result.isAccepted())
			identifiedReader.load(getSelectedIdentifier());

		return result.isAccepted();
	}

}
