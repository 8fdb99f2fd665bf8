package de.lorvatra.wuic;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Remembers the search inputs of the registered fields at each listing; its buttons bring back
 * a previous (or the next) inquiry and list it again.
 */
public class InquiryHistory extends JPanel {

	private static final long serialVersionUID = 1L;

	private final Vector<JTextComponent> fields = new Vector<JTextComponent>();
	private final Vector<String[]> inquiries = new Vector<String[]>();
	private final MustButton buttonPrevious = new MustButton("<");
	private final MustButton buttonNext = new MustButton(">");
	private int position = -1;

	InquiryHistory(final Runnable lister) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		buttonPrevious.setToolTipText(FormSupport.getTranslation("TEXT_PREVIOUS_INQUIRY"));
		buttonNext.setToolTipText(FormSupport.getTranslation("TEXT_NEXT_INQUIRY"));
		buttonPrevious.addActionListener((ActionEvent e) -> {
			show(position - 1);
			lister.run();
		});
		buttonNext.addActionListener((ActionEvent e) -> {
			show(position + 1);
			lister.run();
		});
		add(buttonPrevious);
		add(buttonNext);
		super.setVisible(false);
		controlButtons();
	}

	/** the field's input becomes part of each remembered inquiry */
	public void register(JTextComponent field) {
		fields.add(field);
		super.setVisible(true);
	}

	/** remembers the current input unless it equals the inquiry shown last */
	void record() {
		if (fields.isEmpty()) {
			return;
		}
		String[] inquiry = new String[fields.size()];
		boolean empty = true;
		for (int i = 0; i < inquiry.length; i++) {
			inquiry[i] = fields.get(i).getText();
			empty &= inquiry[i].length() == 0;
		}
		if (empty || (position >= 0 && java.util.Arrays.equals(inquiries.get(position), inquiry))) {
			return;
		}
		inquiries.add(inquiry);
		position = inquiries.size() - 1;
		EQP.run(this::controlButtons);
	}

	private void show(int newPosition) {
		position = newPosition;
		String[] inquiry = inquiries.get(position);
		for (int i = 0; i < inquiry.length; i++) {
			fields.get(i).setText(inquiry[i]);
		}
		controlButtons();
	}

	private void controlButtons() {
		buttonPrevious.setEnabled(position > 0);
		buttonNext.setEnabled(position >= 0 && position < inquiries.size() - 1);
	}
}
