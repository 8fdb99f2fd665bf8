/*
 * Reads a class's attributes array by reflection and writes one builder statement per attribute,
 * in array order, into the temp folder, then opens the file. Failures are only logged.
 */
package de.lorvatra.util;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.DecimalAttribute;
import de.lorvatra.dataobj.MemoAttribute;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.io.Logger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A developer's tool: writes the statements that build a property form for the columns of a data
 * object class (its static attributes) to a text file and opens it.
 */
public class FormBuilder {

	public static void createPropertyInstructions(String className) {
		if (className == null || className.trim().length() == 0) {
			return;
		}
		try {
			// The field must be public and static (get(null)) and hold AbstractAttribute[], else
			// the exception is logged.
			AbstractAttribute[] attributes = (AbstractAttribute[]) Class.forName(className.trim()).getField("attributes").get(null);
			File file = new File(System.getProperty("java.io.tmpdir"), className.trim() + "_PropertyInstructions.txt");
			try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
				for (AbstractAttribute attribute : attributes) {
					// The description, with spaces as underscores, becomes the resource key: "Due
					// date" gives getAppResStr("Due_date").
					String label = "getAppResStr(\"" + attribute.getDescription().replace(' ', '_') + "\")";
					String column = "\"" + attribute.getFieldName() + "\"";
					// The first matching type wins; any other attribute gets a text field. Only
					// createCheckBox takes the column before the label.
					if (attribute instanceof BooleanAttribute) {
						out.println("createCheckBox(" + column + ", " + label + ");");
					} else if (attribute instanceof NumericAttribute) {
						out.println("createIntField(" + label + ", " + column + ");");
					} else if (attribute instanceof DecimalAttribute) {
						out.println("createDecimalField(" + label + ", " + column + ");");
					} else if (attribute instanceof MemoAttribute) {
						out.println("createTextArea(" + label + ", " + column + ");");
					} else {
						out.println("createTextField(" + label + ", " + column + ");");
					}
				}
			}
			// Opened after the writer is closed, so the file is complete.
			Browser.openFile(file.getPath());
		} catch (ReflectiveOperationException | ClassCastException | IOException e) {
			Logger.getInstance().error(FormBuilder.class, e);
		}
	}
}
