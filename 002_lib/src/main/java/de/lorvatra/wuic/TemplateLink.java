/*
 * Wraps a FileSpecification whose filter is limited to common word-processing template and
 * document extensions, and validates the chosen path. isInputAccepted requires a non-blank path
 * that names an existing file. On a failure it focuses the field and passes a translated reason to
 * the MessageReceiver.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.util.GenericFileFilter;

import java.awt.Frame;

/**
 * Chooser of a word-processing template file.
 */
public class TemplateLink extends FileSpecification {

	private final GlobalInWuicStd resources;

	public TemplateLink(Frame owner, GlobalInWuicStd resources) {
		super(owner);
		this.resources = resources;
		setFilter(new GenericFileFilter(new String[] { ".dot", ".dotx", ".doc", ".docx", ".odt", ".ott", ".rtf" }));
	}

	public String getTemplatePath() {
		return getFileName().trim();
	}

	public void setTemplatePath(String path) {
		setText(path);
	}

	/** the template must name an existing file; otherwise the receiver gets the reason */
	public boolean isInputAccepted(MessageReceiver messageReceiver) {
		// The path is trimmed first, so input made only of spaces counts as missing.
		if (getTemplatePath().length() == 0) {
			requestFocusInWindow();
			messageReceiver.receive(resources.getFrameworkResourceString("TEXT_IS_REQUIRED"));
			return false;
		}
		if (!isExisting()) {
			// The text is selected so that the user can type over the wrong path at once.
			selectAll();
			requestFocusInWindow();
			messageReceiver.receive(resources.getFrameworkResourceString("TEXT_FILE_NOT_FOUND") + ": " + getTemplatePath());
			return false;
		}
		return true;
	}
}
