/*
 * Abstract base dialog that places a filter panel above a table of reader-related rows and
 * rebuilds the table whenever a filter changes. Each change handler calls generalActionBeginnung
 * and then the subclass's refreshTable, so the table follows the current choices. Reader group and
 * loan group combo boxes are created for every subclass, while extra fields depend on the concrete
 * subclass type, tested with instanceof in the constructor. Subclasses supply initialize, the
 * column choice methods and refreshTable, and can call isToApply to drop data outside the chosen
 * groups.
 */
package lib.wui;

import de.lorvatra.middle.ContentChangeListener;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParamCheckBox;
import de.lorvatra.wuic.ParamIntField;
import de.lorvatra.wuic.ParameterDialogWithTable;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import lib.common.Parameter;
import lib.common.R;
import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoLeserGru;
import lib.data.LetterData;

/**
 * Convenience class for user choices and preparing of a reminder, a notice
 * and a certificate.
 */
public abstract class ReaderActionDialog extends ParameterDialogWithTable {

	/**
	 * Shared variant for both group combo boxes: it adds a no-choice entry labelled with the
	 * framework text TEXT_ALL_WITH_BRACKETS, so the user can leave a group unrestricted.
	 */
	protected HalfDataComboBox.Variant 	cbVariant = new HalfDataComboBox.Variant() {
		protected String getNameForNoChoice() {
			return GlobalInWuicStd.getInstanceStd().getFrameworkResourceString("TEXT_ALL_WITH_BRACKETS");
		}
		protected boolean containsNoSpecification() {
			return true;
		}
	};
	
	protected JSplitPane  		jSplitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

	protected HalfDataComboBox 	leserGru, 
								auslGru;

	protected MustTextField 		jahrgang;

	protected JLabel				katBezug;

	protected DlKataSl			dlKataSl;

	protected MustTextField 		expert;

	protected ParamCheckBox		writeToGuardian;

	protected ParamIntField		previewDayTf;
	
	/**
	 * previewDays holds the current look-ahead in days; it starts from the
	 * SLOW_LETTER_PREVIEW_DAYS parameter and is forced to 0 for dialogs without a preview field.
	 */
	protected int 					previewDays,
									lastPreviewDays;
									
	protected Date					compareDate;
	
	protected DoLeser				doLeser;
	
	protected DoAuslGru			doAuslGru;
	
	protected DoKata				doKata;

	
	public ReaderActionDialog(Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance());
		setCursor(waitCursor);
		
		previewDays = Parameter.getInstance().getValueAsInt(Parameter.SLOW_LETTER_PREVIEW_DAYS);

		// initialize, and later refreshTable, are called from this constructor, so subclass
		// overrides run before the subclass's own field initializers and constructor body and must
		// not depend on them.
		initialize();
		
		// A fresh attribute list collects every filter widget created below and becomes the upper
		// half of the split pane.
		currentAttributeList = new AttributeList();
		
		leserGru = createComboBox(R.getString("Lesergruppe"), 
					new DoLeserGru(), 
					"LeserGruBz", 
					cbVariant);
		leserGru.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				// Only the SELECTED event triggers a rebuild; the DESELECTED event fired for the
				// previous item is ignored, so one change rebuilds the table once.
				if (e.getStateChange() == ItemEvent.SELECTED){
					generalActionBeginnung();
					refreshTable();
				}
			}
		});
		
		auslGru = createComboBox(R.getString("Ausleihgruppe"), 
					new DoAuslGru(), 
					"AuslGruBz", 
					cbVariant);
		auslGru.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED){
					generalActionBeginnung();
					refreshTable();
				}
			}
		});

		
		// Year, catalogue reference, expert search and guardian address options exist only in the
		// mail-merge dialog; in other subclasses these fields stay null.
		if (this instanceof FrSbMailMerge) {

			jahrgang = createTextField(getAppResStr("Jahrgang"), A.JAHRGANG.getLength()); 
			jahrgang.addKeyListener(new KeyListener(){
				public void keyTyped(KeyEvent e) {}
				// Rebuilds on every key release, so each character typed in the year field
				// refreshes the table.
				public void keyReleased(KeyEvent e) {
					generalActionBeginnung();
					refreshTable();
				}
				public void keyPressed(KeyEvent e) {}
			});

			katBezug  = createTextPresenter(getAppResStr("Katalogbezug"));
	
			MustButton choose = new MustButton(getTranslation("TEXT_CHOOSE_BUTTON"));
			currentAttributeList.append(choose);
			choose.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					generalActionBeginnung();
					// The catalogue chooser is created on first use and reused afterwards.
					if (dlKataSl == null){
						dlKataSl = new DlKataSl(getFrame());
					}
					dlKataSl.setVisible(true);
					// A chosen entry is loaded into doKata, its first RAK line shown and the table
					// refreshed; with no choice the label is only cleared and the table is left as
					// it was.
					if (dlKataSl.getChosenIdentifier() != null){
						if (doKata == null){
							doKata = new DoKata(GlobalInWui.getInstance());
						}
						doKata.load(dlKataSl.getChosenIdentifier());
						katBezug.setText(doKata.getRAKline1());
						refreshTable();
					}else{
						katBezug.setText("");
					}
				}
			});
	
			expert = createTextField(getAppResStr("Expertenrecherche"), 60); 
		
			final MustButton start = new MustButton(GlobalInWuicStd.getInstanceStd().getFrameworkResourceString("TEXT_LIST_BUTTON"));
			currentAttributeList.append(start);
			// The list button stays disabled while the expert search text is empty; the key
			// listener below re-evaluates this on every key release.
			start.setEnabled(false);
			start.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					generalActionBeginnung();
					refreshTable();
				}
			});
			
			expert.addKeyListener(new KeyAdapter(){
				public void keyReleased(KeyEvent e) {
					start.setEnabled(! "".equals(expert.getText()));
				}
			});

			writeToGuardian = createCheckBox(getAppResStr("Adresse"), 
								Parameter.MAIL_MERGE_TO_GUARDIAN,
								getAppResStr("Brief_an_Erziehungsberechtigte_falls_gegeben"));
		}
		
		// Only the two slow-letter dialogs get the preview-days field, seeded with previewDays.
		if (   (this instanceof FrSbSlowLetterMultipleReader)
			|| (this instanceof FrSbSlowMail)){

			previewDayTf = createIntField(R.getString("Vorschau"), 
						Parameter.SLOW_LETTER_PREVIEW_DAYS);
			currentAttributeList.append(R.getString("Vorschau-Erlaeuterung"));
			previewDayTf.setIntValue(previewDays);
			
			previewDayTf.addContentChangeListener(new ContentChangeListener() {
				public void contentChanged(int changeType) {
					// Refreshes only when the value really differs, e.g. retyping 7 over a stored
					// 7 fires no rebuild.
					if( previewDayTf.getIntValue() != previewDays) {
						generalActionBeginnung();
						previewDays = previewDayTf.getIntValue();
						refreshTable();
					}
				}
			});
		}else{
			previewDays = 0;
		}
		
		// Filters go on top and the table below; the table is filled once here before the dialog
		// is shown.
		jSplitPane1.add(currentAttributeList, 0);
		jSplitPane1.setBottomComponent( new JScrollPane(table) );
		
		refreshTable();
		
		getContentPane().add(jSplitPane1, BorderLayout.CENTER);
		
		createSelectDeselectButtons();

		setCursor(defaultCursor);
	}



	protected abstract void initialize();
	
	
	/**
	 * Is to implement in actual dialog.<br/>
	 * Create all checkboxes to choose the columns that will be presented.
	 * @see #refreshTable()
	 */
	protected abstract void createColumnChoice();
	
	/**
	 * Sets the enable state of all checkboxes to choose the columns that will be presented.
	 * @param state	enable if <tt>true</tt>
	 */
	protected abstract void setColumnChoiceEnabled(boolean state);


	/**
	 * Is to implement in actual dialog.<br/>
	 * Create a table for presentation of all requested data.
	 */
	protected abstract void refreshTable();


	/**
	 * Indicates whether the given transaction data matches the chosen
	 * loan group and reader group, if any is chosen.
	 */
	protected boolean isToApply(LetterData data) {
		// A group is compared only when isSpecialChoice is true for its box; e.g. loan group 3
		// selected and data.auslGruNi 5 returns false. When isSpecialChoice is false for a box,
		// that group never rejects the data.
		if (auslGru.isSpecialChoice()) {
			if (data.auslGruNi != auslGru.getSelectedIdentifier().getIntIdentifier()) {
				return false;
			}
		}
		if (leserGru.isSpecialChoice()) {
			if (data.leserGruNi != leserGru.getSelectedIdentifier().getIntIdentifier()) {
				return false;
			}
		}
		return true;
	}

}
