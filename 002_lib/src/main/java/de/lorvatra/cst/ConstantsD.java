/*
 * Holds one shared constant: the charset name "UTF-8" as text.
 */
package de.lorvatra.cst;

public class ConstantsD {
	public static final String CHARSET_FOR_POST = "UTF-8";
}
