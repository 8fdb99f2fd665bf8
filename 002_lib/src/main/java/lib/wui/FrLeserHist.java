/*
 * Builds a read-only activity summary for one reader. present() first appends identity and date
 * attributes. It then adds a three-row table of visits and loans for the current year, the
 * previous year and all time. DoStatMedien computes each row from a where condition restricted to
 * the reader and, for the first two rows, to one calendar year. When the USAGE parameter equals
 * "learnAid", a second table lists the reader's loan history, joining each history row to its
 * medium and catalogue entry. The data objects for that history are created on first need, and
 * doAuslHist is released in free().
 */
package lib.wui;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.util.DateString;
import de.lorvatra.wuic.DataPresentation;

import java.awt.Dimension;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import lib.common.Parameter;
import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslHist;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;
import lib.data.DoStatMedien;

public class FrLeserHist extends DataPresentation {

	/**
	 * The main data object; present() reads the reader's fields and id from it.
	 */
	private DoLeser doLeser = new DoLeser(GlobalInWui.getInstance());

	private DoAusl doAusl = new DoAusl();

	private DoAuslHist doAuslHist;

	private DoMedien doMedien;

	private DoKata doKata;

	private DoStatMedien doStatMedien = new DoStatMedien();
	
	/**
	 * Used only to turn the "year-01-01" and "year-12-31" strings into the year bounds.
	 */
	private DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Read once when the frame is created, so the year rows refer to that year for as long as this
	 * instance lives.
	 */
	private int currentYear = new DateString().getYearAsInt();

	public FrLeserHist() {
		setMainDataObject(doLeser);
		creationEnding();
	}

	@Override
	public void present() {
		setTitle(getAppResStr("Aktivitaet") + " " + doLeser.getTitledFullName());
		append(getAppResStr("Ausweis-Nummer"), doLeser.getText("AusweisId"));
		append(getAppResStr("Name"), doLeser.getTitledFullName());
		append(getAppResStr("Geburtsdatum"), doLeser
				.getDateFormattedWithShortYear("Geboren"));
		append(getAppResStr("Erfasst"), doLeser
				.getDateFormattedWithShortYear("ErfassDat"));
		append(getAppResStr("Zuletzt_ausgeliehen"), doLeser
				.getDateFormattedWithShortYear(A.DAT_AUSL_LTZ.getFieldName()));

		// Number of loans the reader holds now, turned into text by concatenation with the empty
		// string.
		append(getAppResStr("Aktuell_ausgeliehen"), "" + doAusl
				.countLends(doLeser.getIdentifyValueInt()));

		currentAttributeList.appendInfoLine(" ");
		currentAttributeList.appendTopic(getAppResStr("Aktivitaet"));
		
		// The row count of 3 matches the three cumulation rows filled below, and every cell is
		// read-only.
		TableModel tmodel = new DefaultTableModel(
                new String[] { 
                		getAppResStr("Zeitraum"),
                		getAppResStr("Besuche"),
                		getAppResStr("Ausleihen") },
                3 // rows
                ) {

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
        };
    
        WhereCondition whereCondition;
        // Starts at -1 so that each pre-increment yields rows 0, 1 and 2 in turn.
        int row = -1;
        DoStatMedien.Cumulation cumulation;

		// current year
        whereCondition = getBasicWhereCondition();
        // Offset 0 limits the loan date to the current year. Each block starts from a fresh basic
        // condition, so year bounds from one block never carry into the next.
        appendYearCondition(whereCondition, 0);
        cumulation = doStatMedien.getCumulation(whereCondition);
        tmodel.setValueAt(getAppResStr("Laufendes_Jahr"), ++row, 0);
        tmodel.setValueAt(cumulation.visits, row, 1);
        tmodel.setValueAt(cumulation.loans, row, 2);
        
        // last year
        whereCondition = getBasicWhereCondition();
        appendYearCondition(whereCondition, -1);
        cumulation = doStatMedien.getCumulation(whereCondition);
        tmodel.setValueAt(getAppResStr("Vorjahr"), ++row, 0);
        tmodel.setValueAt(cumulation.visits, row, 1);
        tmodel.setValueAt(cumulation.loans, row, 2);

        // total
        whereCondition = getBasicWhereCondition();
        // No year condition is added here, so the cumulation covers all of the reader's records.
        cumulation = doStatMedien.getCumulation(whereCondition);
        tmodel.setValueAt(getAppResStr("Gesamt"), ++row, 0);
        tmodel.setValueAt(cumulation.visits, row, 1);
		tmodel.setValueAt(cumulation.loans, row, 2);
          
		JTable jtable = new JTable(tmodel);
		TableColumnModel columnModel = jtable.getColumnModel();
		TableColumn tableColumnNummer = columnModel.getColumn(0);
		tableColumnNummer.setPreferredWidth(200);
		tableColumnNummer = columnModel.getColumn(1);
		tableColumnNummer.setPreferredWidth(50);
		tableColumnNummer = columnModel.getColumn(2);
		tableColumnNummer.setPreferredWidth(50);
		// The viewport is sized for the three rows, and the widths above favour the period label
		// column.
		jtable.setPreferredScrollableViewportSize(new Dimension(350, 70));
		JScrollPane scroller = new JScrollPane(jtable);
		
		currentAttributeList.appendFullRowSpan(scroller);

        // The history section appears only for this usage value. Comparing from the literal side
        // means a null parameter value just skips the section.
        if ("learnAid".equals(Parameter.getInstance().getValue(Parameter.USAGE))) {
			currentAttributeList.appendInfoLine(" ");
			currentAttributeList.appendTopic(getAppResStr("Ausleihhistorie"));
			
			if (doAuslHist == null) {
				doAuslHist = new DoAuslHist();
			}
			if (doMedien == null) {
				doMedien = new DoMedien();
			}
			if (doKata == null) {
				doKata = new DoKata();
			}
			// The rows are counted in advance because DefaultTableModel takes its row count up
			// front. The loop below writes one row per selected history record and relies on the
			// select returning no more rows than this count.
			int countHist = doAuslHist.count(A.LESER_NI, doLeser.getIdentifyValueInt());
	        tmodel = new DefaultTableModel(
	                        new String[] { 
	        						getAppResStr("Medien-Barcode"),
			                		getAppResStr("Titel"),
			                		getAppResStr("Ausleihe"),
			                		getAppResStr("Rueckgabe"),
									getAppResStr("Benutzer") },
	                        countHist // rows
	                        ) {
	
	        	@Override
	        	public boolean isCellEditable(int row, int column) {
	        		return false;
	        	}
	        };
	        
	        WhereConditionForPrepStmts wcPrepStmts = new WhereConditionForPrepStmts(
	        		A.LESER_NI, doLeser.getIdentifyValueInt());
	        // Orders by return date, newest first.
	        doAuslHist.select(wcPrepStmts, "Rueckgabe desc");
	        row = -1;
	        while (doAuslHist.nextRow()) {
	        	++row;
	        	// For each history row, the loop loads the medium and then the medium's catalogue
	        	// entry, reusing the same two data objects each time.
	        	doMedien.load(doAuslHist.getInt(A.MEDIEN_NI));
	        	doKata.load(doMedien.getInt(A.KATALOG_NI));
	        	tmodel.setValueAt(doMedien.getText(A.MEDIENETIK), row, 0);
	        	tmodel.setValueAt(doKata.getRAKline1(), row, 1);

	        	tmodel.setValueAt(new DateString(doAuslHist.getDate("AuslDatum")).getEditableDateStringShort(), row, 2);
	        	tmodel.setValueAt(new DateString(doAuslHist.getDate("Rueckgabe")).getEditableDateStringShort(), row, 3);
	        	tmodel.setValueAt(doAuslHist.getText(A.ERFASS_ANW), row, 4);
	        }
	        // Ends the query once every row has been read.
	        doAuslHist.closeQuery();
			jtable = new JTable(tmodel);
			columnModel = jtable.getColumnModel();
			tableColumnNummer = columnModel.getColumn(0);
			tableColumnNummer.setPreferredWidth(40);
			tableColumnNummer = columnModel.getColumn(1);
			tableColumnNummer.setPreferredWidth(200);
			tableColumnNummer = columnModel.getColumn(2);
			tableColumnNummer.setPreferredWidth(30);
			tableColumnNummer = columnModel.getColumn(3);
			tableColumnNummer.setPreferredWidth(30);
			// Column 4, the recording user, keeps its default width.
			jtable.setPreferredScrollableViewportSize(new Dimension(550, 200));
			scroller = new JScrollPane(jtable);
			currentAttributeList.appendFullRowSpan(scroller);
        }
	}
	
	/**
	 * Matches every row whose LeserNi equals the reader's id; callers may add further restrictions
	 * to the returned condition.
	 */
	private WhereCondition getBasicWhereCondition() {
		WhereCondition whereCondition = new WhereCondition(doLeser);
		whereCondition.append("LeserNi", doLeser.getIdentifyValueInt());
		return whereCondition;
	}
	
	/**
	 * Adds an inclusive range on AuslDatum for the year currentYear + year. With an offset of -1,
	 * for example, it spans January 1 to December 31 of the previous year.
	 */
	private void appendYearCondition(WhereCondition whereCondition, int year) {
		try {
			Date dateFrom = new Date(simpleDateFormat.parse(
					(currentYear + year) + "-01-01").getTime());

			Date dateTo = new Date(simpleDateFormat.parse(
					(currentYear + year) + "-12-31").getTime());

			whereCondition.append("AuslDatum", ">=", dateFrom, doStatMedien);
			whereCondition.appendLowerEqual("AuslDatum", dateTo, doStatMedien);
		} catch (ParseException ex) {
			// On a parse error, the error is logged and the condition is left without a year
			// range.
			Logger.getInstance().error(getClass(), ex);
		}
	}

	
	/**
	 * Releases the history data object only if the learnAid section created it, then lets the
	 * superclass release the rest.
	 */
	@Override
	protected void free() {
		if (doAuslHist != null) {
			doAuslHist.free();
		}
		super.free();
	}
}
