package de.lorvatra.wuic;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.SelfChainingDataObject;
import de.lorvatra.middle.Exemptible;
import de.lorvatra.middle.SessionResources;
import de.lorvatra.middle.WindowController;
import de.lorvatra.util.KeyValuePair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * An "inlay": a panel that lives in a frame, a tab or a split pane. Messages and the wait cursor
 * go to the frame of its owner; the form members (newPanel, createXxx, append) build AttributeLists
 * in the centre of the panel.
 */
@SuppressWarnings("serial")
public class MustContainer extends JPanel implements WindowController {

	/**
	 * The host of an inlay.
	 */
	public interface Owner {
		public MustFrameWithStatusLabel getFrame();

		default boolean isClosingAllowed(int closeConfirmId) {
			return true;
		}

		default boolean acceptsClosingDueToInactivity() {
			return true;
		}
	}

	final FormSupport form = new FormSupport(this);
	private final Owner containerOwner;
	private String title;

	protected SessionResources sd = GlobalInWuicStd.getInstanceStd();
	protected AttributeList currentAttributeList;
	protected JPanel panelButtons = form.panelButtons;
	protected ImageIcon specialImageIcon;

	public MustContainer(Owner owner) {
		super(new BorderLayout());
		containerOwner = owner;
	}

	public MustFrameWithStatusLabel getFrame() {
		return containerOwner == null ? null : containerOwner.getFrame();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public Container getContentPane() {
		return this;
	}

	// life cycle

	/**
	 * Called when the inlay is shown again; false refuses.
	 */
	public boolean reactivate() {
		return true;
	}

	/**
	 * Called when another inlay is shown instead; false refuses.
	 */
	public boolean deactivate() {
		return true;
	}

	public boolean isClosingAllowed(int closeConfirmId) {
		return true;
	}

	/** brings the inlay's window to the front */
	public void ensureUserCanSeeIt() {
		MustFrameWithStatusLabel frame = getFrame();
		if (frame != null) {
			frame.open();
		}
	}

	/** the icon of the inlay's tab, null for none */
	public String getDifferingIconName() {
		return null;
	}

	/** called when the inlay is closed for good */
	public void destroy() {
		free();
	}

	/** frees the registered DataObjects */
	protected void free() {
		form.free();
	}

	public <T extends Exemptible> T register(T exemptible) {
		return form.register(exemptible);
	}

	// texts and messages

	public String getAppResStr(String key) {
		return FormSupport.getAppResStr(key);
	}

	public String getTranslation(String key) {
		return GlobalInWuicStd.getFrameworkText(key);
	}

	public void generalActionBeginnung() {
		MustFrameWithStatusLabel frame = getFrame();
		if (frame != null) {
			frame.generalActionBeginnung();
		} else {
			form.generalActionBeginnung();
		}
	}

	public void generalActionEnding() {
		MustFrameWithStatusLabel frame = getFrame();
		if (frame != null) {
			frame.generalActionEnding();
		} else {
			form.generalActionEnding();
		}
	}

	public void receive(String message) {
		setMessage(message);
	}

	public void setMessage(String message) {
		MustFrameWithStatusLabel frame = getFrame();
		if (frame != null) {
			frame.setMessage(message);
		} else {
			form.setMessage(message);
		}
	}

	public void setMessageToKeep(String message) {
		setMessageToKeep(message, 0);
	}

	/**
	 * @param mode MessageSet.NO_DIALOG keeps a message of a hidden inlay out of a dialog
	 */
	public void setMessageToKeep(String message, int mode) {
		MustFrameWithStatusLabel frame = getFrame();
		if (frame != null) {
			frame.setMessageToKeep(message, mode);
		} else {
			form.setMessageToKeep(message, mode);
		}
	}

	/** keeps the message and puts the focus on the field it is about */
	public void setMessageToKeep(String message, Component focus) {
		setMessageToKeep(message, 0);
		if (focus != null) {
			focus.requestFocusInWindow();
		}
	}

	public void resetMessage() {
		MustFrameWithStatusLabel frame = getFrame();
		if (frame != null) {
			frame.resetMessage();
		} else {
			form.resetMessage();
		}
	}

	public void setHelpContext(String context) {
		setHelpContext(context, null);
	}

	public void setHelpContext(String context, String anchor) {
		form.setHelpContext(context, anchor);
	}

	// form

	public void newPanel() {
		newPanel(null);
	}

	/** a new form grid; with a title it becomes a tab */
	public void newPanel(String title) {
		if (form.formArea.getParent() == null) {
			add(form.formArea, BorderLayout.NORTH);
		}
		currentAttributeList = form.newPanel(title);
	}

	/** appends a text to the current row */
	public void append(String text) {
		currentAttributeList.append(text);
	}

	/** appends a component to the current row */
	public void append(Component component) {
		currentAttributeList.append(component);
		form.lastComponent = component;
	}

	/** a row "label: text" */
	public void append(String label, String text) {
		currentAttributeList.append(label, text);
	}

	/** the tooltip of the field created last */
	public void setToolTipText(String text) {
		form.setToolTipText(text);
	}

	protected MustTextField createTextField(String label, int cols) {
		return form.createTextField(currentAttributeList, label, cols);
	}

	/** a text field as wide as the column */
	public MustTextField createTextField(String label, AbstractAttribute attribute) {
		MustTextField field = createTextField(label, Math.min(Math.max(attribute.getLength(), 2), 40));
		if (attribute.getLength() > 0) {
			field.setMaxChars(attribute.getLength());
		}
		return field;
	}

	public MustIntField createIntField(String label, int cols) {
		MustIntField field = form.createIntField(currentAttributeList, label);
		field.setColumns(cols);
		return field;
	}

	public MustDateField createDateField(String label) {
		return form.createDateField(currentAttributeList, label);
	}

	public MustCheckBox createCheckBox(String text) {
		return form.createCheckBox(currentAttributeList, null, text);
	}

	public MustCheckBox createCheckBox(String label, String text) {
		return form.createCheckBox(currentAttributeList, label, text);
	}

	public RadioButtonPanel createRadioButtons(String label, KeyValuePair[] content) {
		String[] keys = new String[content.length];
		String[] texts = new String[content.length];
		for (int i = 0; i < content.length; i++) {
			keys[i] = content[i].getKeyAsString();
			texts[i] = content[i].getValue();
		}
		return form.createRadioButtons(currentAttributeList, label, keys, texts);
	}

	/** a combo box of the rows of source, headed by "&lt;all&gt;" */
	public HalfDataComboBox createComboBox(String label, DataObject source, String visibleColumn) {
		return form.append(currentAttributeList, label, new HalfDataComboBox(register(source), visibleColumn));
	}

	public HalfDataComboBox createComboBox(String label, DataObject source, String visibleColumn,
			HalfDataComboBox.Variant variant) {
		return form.append(currentAttributeList, label,
				new HalfDataComboBox(register(source), visibleColumn, visibleColumn, variant));
	}

	/**
	 * @param nameForNoChoice text of the leading "no choice" entry, null for none
	 */
	public HalfDataComboBox createComboBox(String label, DataObject source, String visibleColumn, String orderBy,
			String nameForNoChoice) {
		return form.append(currentAttributeList, label,
				new HalfDataComboBox(register(source), visibleColumn, orderBy, nameForNoChoice, -1));
	}

	/** a classification chooser of depth levels */
	public CleartextClassification createCleartextClassification(String label, SelfChainingDataObject source,
			String visibleColumn, int depth) {
		CleartextClassification classification = new CleartextClassification(register(source), visibleColumn, depth);
		classification.addTo(currentAttributeList, label);
		return classification;
	}
}
