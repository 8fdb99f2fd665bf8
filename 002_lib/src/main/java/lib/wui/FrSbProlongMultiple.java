/*
 * The dialog gathers an optional loan group and year and a required date; act passes them to the
 * static prolong and shows the resulting count. prolong first reads all matching loans into a map
 * grouped by reader and closes the query. Only then does it prolong, with one lend-transaction
 * call per reader and that reader loaded into a DoLeser.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lib.common.Global;
import lib.common.LendTransaction;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoLeser;

/**
 * Global prolongation: every loan of the chosen loan group and year that is due before the new
 * date gets the new date.
 */
public final class FrSbProlongMultiple extends ParameterDialog {

	private HalfDataComboBox auslGru;
	private MustTextField jahrgang;
	private MustDateField returnDate;

	public FrSbProlongMultiple(Frame ownerFrame) {
		super(ownerFrame);
		setImageIcon("prolong16.png");
		setTitle(getAppResStr("Globale_Verlaengerung"));
		newPanel();
		auslGru = createComboBox(getAppResStr("Ausleihgruppe"), new DoAuslGru(), "AuslGruBz");
		optional();
		jahrgang = createTextField(getAppResStr("Jahrgang"), A.JAHRGANG.getLength());
		optional();
		returnDate = createDateField(getAppResStr("Rueckgabe-Datum"));
		// A positive school-year-end parameter makes the end of the school year the default date;
		// otherwise the field starts empty.
		if (Parameter.getInstance().getValueAsInt(Parameter.SCHULJAHRESENDE) > 0) {
			returnDate.setDate(Global.getInstance().getSchuljahresEndeDatum());
		}
		creationEnding();
	}

	@Override
	protected boolean isInputAccepted() {
		if (returnDate.getSqlDate() == null) {
			setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"), returnDate);
			return false;
		}
		return true;
	}

	@Override
	protected void act() {
		// A loan group is passed only when a real entry is selected; otherwise 0, which prolong
		// reads as any group.
		int count = prolong(auslGru.isSpecialChoice() ? auslGru.getSelectedIdentifier().getIntIdentifier() : 0,
				jahrgang.getText().trim(), returnDate.getSqlDate());
		StandardDialog.presentText(ownerFrame, new String[] {count + " " + getAppResStr("Verlaengerungen")});
	}

	/**
	 * Prolongs the loans due before date of the readers in the loan group (0: any) and year (""
	 * any), reader by reader.
	 * @return the number of prolonged loans
	 */
	static int prolong(int auslGruNi, String jahrgang, Date date) {
		// The filters are appended only when set, so the placeholders shift: with a group and no
		// year the statement has two, with both it has three.
		String sql = "select Ausleihe.MedienNi, Ausleihe.LeserNi from Ausleihe, Leser"
				+ " where Ausleihe.LeserNi = Leser.LeserNi and Ausleihe.Rueckgabe < ?"
				+ (auslGruNi > 0 ? " and Leser.AuslGruNi = ?" : "")
				+ (jahrgang.length() > 0 ? " and Leser.Jahrgang = ?" : "");
		// LinkedHashMap keeps readers in the order the query first returned them; each reader's
		// list collects all its due media identifiers.
		Map<Integer, List<Integer>> loansByReader = new LinkedHashMap<Integer, List<Integer>>();
		try (PreparedStatement statement = Global.getInstance().getMainConnection().prepareStatement(sql)) {
			int index = 1;
			// index counts placeholders in the order they were appended to the SQL; the last one
			// needs no increment.
			statement.setDate(index++, date);
			if (auslGruNi > 0) {
				statement.setInt(index++, auslGruNi);
			}
			if (jahrgang.length() > 0) {
				statement.setString(index, jahrgang);
			}
			try (ResultSet resultSet = statement.executeQuery()) {
				while (resultSet.next()) {
					loansByReader.computeIfAbsent(resultSet.getInt(2), k -> new ArrayList<Integer>()).add(resultSet.getInt(1));
				}
			}
		} catch (SQLException e) {
			Logger.getInstance().error(FrSbProlongMultiple.class, e);
			// A failed query prolongs nothing and reports 0.
			return 0;
		}
		LendTransaction lendTransaction = Global.getInstance().getLendTransaction(GlobalInWui.getInstance());
		DoLeser doLeser = new DoLeser(GlobalInWui.getInstance());
		int count = 0;
		for (Map.Entry<Integer, List<Integer>> entry : loansByReader.entrySet()) {
			doLeser.load(entry.getKey());
			// One call per reader with all of that reader's media at once; count adds the number
			// of media handed over for this reader.
			lendTransaction.prolong(entry.getValue().stream().mapToInt(Integer::intValue).toArray(), date, doLeser);
			count += entry.getValue().size();
		}
		// doLeser is reused for every reader and freed once at the end.
		doLeser.free();
		return count;
	}

}
