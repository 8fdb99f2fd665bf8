/*
 * A Swing panel for choosing a year group and then one or more courses within it. Typing a year
 * group refills the course combo box and enables it and the "+" button. The button opens a
 * course-choice dialog, and when more than one course is picked, the combo box is swapped for a
 * read-only text field listing them. Whether that field is visible decides where getSelectedItems
 * reads the selection from.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ContentChangeListener;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustTextField;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

import lib.data.DoKurse;
import lib.data.KursChoices;

@SuppressWarnings("serial")
public class KursSelectionPanel extends JPanel {

	private Frame ownerFrame;
	private DoKurse doKurse = new DoKurse();
	protected MustTextField jahrgang;
	protected HalfDataComboBox kursComboBox;
	private MustTextField kurseInfo;
	private MustButton buttonMultSel;
	/**
	 * Created on the first "+" click and reused afterwards, so it keeps its earlier selection.
	 */
	private DlKursChoice kursChoice;

	private ContentChangeListener contentChangeListener;

	public KursSelectionPanel(Frame ownerFrame, DoKurse doKurse, String jhg0, boolean isMultVis) {
		this.ownerFrame = ownerFrame;
		this.doKurse = doKurse;

		// The cast holds because a JPanel's default layout is a FlowLayout.
		FlowLayout layout = (FlowLayout) getLayout();
		layout.setHgap(0);
		layout.setVgap(0);

		jahrgang = new MustTextField(2);
		add(jahrgang);
		// This listener only runs on later edits, by which time the combo box and button below
		// already exist.
		jahrgang.addContentChangeListener(new ContentChangeListener() {
			public void contentChanged(int inputComplete) {
				Logger.getInstance().debug(getClass(), "conent changed");
				kursComboBox.setVisible(true);
				kurseInfo.setVisible(false);
				kurseInfo.setText("");
				if (jahrgang.getText().trim().length() > 0)
					kursComboBox.fill("Jahrgang = '" + jahrgang.getText().replace("'", "''") + "'");
				// A blank year group disables both the combo box and the "+" button.
				kursComboBox.setEnabled(jahrgang.getText().trim().length() > 0);
				buttonMultSel.setEnabled(jahrgang.getText().trim().length() > 0);
			}
		});
		kursComboBox = new HalfDataComboBox(new DoKurse(), "KursBez, Fach", "KursBez", GlobalInWui.getInstance()
				.getAppResStr("<alle>"), 0, false, true);
		kursComboBox.setEnabled(false);
		add(kursComboBox);
		kurseInfo = new MustTextField(30);
		add(kurseInfo);
		kurseInfo.setEditable(false);
		kurseInfo.setVisible(false);
		buttonMultSel = new MustButton("+");
		buttonMultSel.setToolTipText(GlobalInWuicStd.getInstanceStd().getAppResStr("mehrere_Kurse_auswaehlen"));
		buttonMultSel.setEnabled(false);
		add(buttonMultSel);
		buttonMultSel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent E) {
				if (kursChoice == null) {
					kursChoice = new DlKursChoice(ownerFrame, jahrgang.getText());
					kursChoice.setSelectedIdentifier(kursComboBox.getSelectedIdentifier());
				}
				kursChoice.setVisible(true);
				// The dialog's selection is read after setVisible returns.
				switch (kursChoice.getSelectedItems().size()) {
				case 0:
					kursComboBox.setVisible(true);
					kursComboBox.setSelectedIndex(0);
					kurseInfo.setVisible(false);
					break;
				case 1:
					kursComboBox.setVisible(true);
					kursComboBox.setSelectedIdentifier((Identifier) kursChoice.getSelectedIdentifiers().get(0));
					kurseInfo.setVisible(false);
					break;
				default:
					kurseInfo.setText(kursChoice.getSelectedItemsInfoString());
					kursComboBox.setVisible(false);
					kurseInfo.setVisible(true);
					// Only this case notifies the listener directly; the other cases change the
					// combo box selection, which reaches the listener through the item listener.
					if (contentChangeListener != null) contentChangeListener.contentChanged(KeyEvent.VK_UNDEFINED);
					break;
				}
			}
		});
	}

	/**
	 * The field keeps the last listener passed, and each call adds another item listener to the
	 * combo box.
	 */
	public void addContentChangeListener(final ContentChangeListener contentChangeListener) {
		this.contentChangeListener = contentChangeListener;
		kursComboBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				// DESELECTED events are skipped so one selection change fires the listener once.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					contentChangeListener.contentChanged(KeyEvent.VK_UNDEFINED);
				}
			}
		});
	}

	public void reset() {
		jahrgang.setText("");
	}

	/**
	 * True when several courses are shown or the combo box holds a specific course.
	 */
	public boolean isSpecialChoice() {
		return getSelectedItems().length > 0;
	}

	public String getJahrgang() {
		return jahrgang.getText();
	}

	public KursChoices getKursChoices() {
		return new KursChoices(jahrgang.getText(), getSelectedItems());
	}

	public String[] getSelectedItems() {
		// kurseInfo only becomes visible after the dialog has returned two or more courses, so
		// kursChoice is set here.
		if (kurseInfo.isVisible()) {
			return (String[]) kursChoice.getSelectedItems().toArray(new String[kursChoice.getSelectedItems().size()]);
		} else if (kursComboBox.isSpecialChoice()) {
			return new String[] { kursComboBox.getSelectedIdentifier().getStringIdentifier() };
		} else {
			return new String[0];
		}
	}

}
