package de.lorvatra.middle;

/**
 * Asks the user about a matter right away; true means the user agrees.
 */
public interface ImmediateCertifier {

	public boolean handle(ConversationMatter matter);

}
