/*
 * Bundles a menu entry's optional icon name, item label, Callback and menu name in public mutable
 * fields.
 */
package de.lorvatra.middle;

import de.lorvatra.util.Callback;

public class AvailableFunction
{
	public String iconName;
	public String menuItemName;
	public Callback call;
	/**
	 * Neither constructor sets menuName, so it stays null until assigned directly.
	 */
	public String menuName;
	
	public AvailableFunction(String menuItemName, Callback call)
	{
		this(null, menuItemName, call);
	}
	
	public AvailableFunction(String iconName, String menuItemName, Callback call)
	{
		this.iconName = iconName;
		this.menuItemName = menuItemName;
		this.call = call;
	}
}
