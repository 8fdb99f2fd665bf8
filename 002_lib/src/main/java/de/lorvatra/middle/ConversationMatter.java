/*
 * Holds a message's optional title, its text lines and an optional sound name. Every constructor
 * ends in the array constructor, and getEqualityId folds all three into one hash string.
 */
package de.lorvatra.middle;

import java.util.Vector;

public class ConversationMatter
{
	protected String title;
	protected String[] lines;
	protected String soundToPlay;
	
	public ConversationMatter(String line)
	{
		this(null, new String[] {line}, null);
	}
	
	public ConversationMatter(String[] lines)
	{
		this(null, lines, null);
	}
	
	public ConversationMatter(Vector<String> lines)
	{
		this(null, lines, null);
	}
	
	public ConversationMatter(String title, Vector<String> lines, String soundToPlay)
	{
		// toArray copies the Vector into a new array, so later changes to the Vector don't reach
		// this object.
		this(title, lines.toArray(new String[lines.size()]), soundToPlay);
	}
	
	public ConversationMatter(String title, String[] lines, String soundToPlay)
	{
		this.title = title;
		this.lines = lines;
		this.soundToPlay = soundToPlay;
	}

	public String getTitle()
	{
		return title;
	}
	
	public String[] getLines()
	{
		return lines;
	}
	
	public String getSoundToPlay()
	{
		return soundToPlay;
	}
	
	public String getEqualityId()
	{
		// A null title or sound is concatenated as the text "null", so a null title, lines {"a"}
		// and a null sound give "nullanull", whose hashCode is returned as decimal text.
		String stringToBeHashed = getTitle();
		for (String line : lines)
		{
			stringToBeHashed += line;
		}
		stringToBeHashed += soundToPlay;
		
		return String.valueOf(stringToBeHashed.hashCode());
	}
}
