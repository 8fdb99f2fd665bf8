/*
 * Static wrappers over Forms for ID-card forms: the list of supported forms and each form's label
 * count.
 */
package de.lorvatra.middle;

import de.lorvatra.util.KeyValuePairNum;

public class CardPrintProperties
{
	public static KeyValuePairNum[] getSupportedForms()
	{
		return Forms.getSupportedIDCardForms();
	}

	public static int getLabelAmount(int id)
	{
		Forms.Form form = Forms.getIDCardForm(id);
		// An X amount of 3 and a Y amount of 7 give 21 labels.
		return form.getAmountX() * form.getAmountY();
	}
}
