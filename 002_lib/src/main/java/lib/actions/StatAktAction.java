/*
 * Brings the catalog attributes copied into the statistics media rows up to date with the current
 * catalog, after the user confirms. The constructor starts the work at once. A background thread
 * walks every StatMedien row and loads its medium and then that medium's catalog record. For each
 * of MedArtKb, SystemId and StatGruppe whose catalog value differs, it writes that one column,
 * keyed by MedienNi. The loop stops early when the thread is interrupted.
 */
package lib.actions;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.MustAction;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.StandardDialog;

import java.sql.PreparedStatement;

import javax.swing.JFrame;

import lib.common.Global;
import lib.common.R;
import lib.data.DoKata;
import lib.data.DoMedien;
import lib.data.DoStatMedien;
import lib.wui.GlobalInWui;

public class StatAktAction extends MustAction {

	private JFrame ownerFrame;

	public StatAktAction(JFrame ownerFrame) {
		this.ownerFrame = ownerFrame;
		runIndividualStuff();
	}

	protected void runIndividualStuff() {
		if (!StandardDialog
				.generalConfirme(
						ownerFrame,
						R
								.getString("Katalogdaten_nachtragen"),
						new String[] {
								R
										.getString("Statistiken_beziehen_sich_Zugehoerigkeiten_zum_Zeitpunkt_der_Ausleihe."),
								R
										.getString("Nach_Korrekturen_im_Katalog_koennen_diese_Aenderungen_bei_Bedarf"),
								R
										.getString("mit_dieser_Funktion_in_der_Statistik_nachgetragen_werden."),
								"",
								R
										.getString("Wollen_Sie_fortfahren") })) {
			return;
		}
		GenericInterruptibleThread thread = new GenericInterruptibleThread(
				GlobalInWui.getInstance(),
				R
						.getString("Katalogdaten_nachtragen"));
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					DoStatMedien doStatMedien = new DoStatMedien();
					DoMedien doMedien = new DoMedien();
					DoKata doKata = new DoKata();
					// Three single-column update statements are prepared once and reused for every
					// row. Only the columns that actually differ are written.
					String sql = "update StatMedien set MedArtKb = ? where MedienNi = ?";
					PreparedStatement chgMedArtKbStmt = Global.getInstance()
							.getMainConnection().prepareStatement(sql);
					sql = "update StatMedien set SystemId = ? where MedienNi = ?";
					PreparedStatement chgSystemIdStmt = Global.getInstance()
							.getMainConnection().prepareStatement(sql);
					sql = "update StatMedien set StatGruppe = ? where MedienNi = ?";
					PreparedStatement chgStatGruppeStmt = Global.getInstance()
							.getMainConnection().prepareStatement(sql);
					thread.setStatusInformation(R
							.getString("Sortiere_..."));
					doStatMedien.select("*");
					// isToRun is checked before each fetch, so an interruption stops between rows.
					// Updates already executed remain in place.
					while (thread.isToRun() && doStatMedien.nextRow()) {
						// Rows whose medium cannot be loaded, or whose medium's catalog record
						// cannot be loaded, are left unchanged.
						if (!doMedien.load(doStatMedien.getInt("MedienNi"))) {
							continue;
						}
						if (!doKata.load(doMedien.getInt("KatalogNi"))) {
							continue;
						}
						// Example: if the catalog has MedArtKb "B" and the statistics row has "A",
						// the status shows "B" and the row is updated to "B". Equal values cause
						// no update.
						if (!doKata.getText("MedArtKb").equals(
								doStatMedien.getText("MedArtKb"))) {
							thread
									.setStatusInformation(doKata
											.getText("MedArtKb"));
							chgMedArtKbStmt.setString(1, doKata
									.getText("MedArtKb"));
							chgMedArtKbStmt.setInt(2, doStatMedien
									.getInt("MedienNi"));
							chgMedArtKbStmt.executeUpdate();
						}
						if (!doKata.getText("SystemId").equals(
								doStatMedien.getText("SystemId"))) {
							thread
									.setStatusInformation(doKata
											.getText("SystemId"));
							chgSystemIdStmt.setString(1, doKata
									.getText("SystemId"));
							chgSystemIdStmt
									.setInt(2, doStatMedien
											.getInt("MedienNi"));
							chgSystemIdStmt.executeUpdate();
						}
						if (!doKata.getText("StatGruppe").equals(
								doStatMedien.getText("StatGruppe"))) {
							thread
									.setStatusInformation(doKata
											.getText("StatGruppe"));
							chgStatGruppeStmt.setString(1, doKata
									.getText("StatGruppe"));
							chgStatGruppeStmt.setInt(2, doStatMedien
									.getInt("MedienNi"));
							chgStatGruppeStmt.executeUpdate();
						}
					}
					doStatMedien.closeQuery();
					chgMedArtKbStmt.close();
					chgSystemIdStmt.close();
					chgStatGruppeStmt.close();
				} catch (Exception e) {
					// Any exception ends the whole run and is only logged. The close calls above
					// are reached only when the loop completes without an exception.
					Logger.getInstance().error(getClass(), e);
				}
			}
		};
		thread.start(runnable);
	}

}
