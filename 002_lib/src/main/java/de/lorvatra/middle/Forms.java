package de.lorvatra.middle;

import de.lorvatra.util.KeyValuePairNum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sheets of labels and ID cards the program prints on. A form is defined by 9 fields
 * separated by '|': orientation (1 portrait, 0 landscape), x and y offset of the first label,
 * grid x and y (distance from one label to the next), amount x and y (labels across and down),
 * label width and height; lengths in millimetres.
 */
public class Forms {

	/** the id of the user-defined form */
	public static final String USER_DEFINED_FORM_ID = "901";

	/** the user-defined forms by id; null until one is added */
	public static HashMap<String, String> userDefinedFormDefintion;

	private static final Map<Integer, String> names = new LinkedHashMap<>();
	private static final Map<Integer, String> definitions = new HashMap<>();
	private static final List<Integer> idCardForms = new ArrayList<>();

	static {
		addForm(0, "A4 2 x 5, 85.6 x 54 mm", "1|19.4|13.5|85.6|54.0|2|5|85.6|54.0", true);
		addForm(1, "A4 3 x 8, 70 x 37 mm", "1|0.0|0.5|70.0|37.0|3|8|70.0|37.0", false);
		addForm(2, "A4 5 x 13, 38.1 x 21.2 mm", "1|4.7|10.7|40.6|21.2|5|13|38.1|21.2", false);
		addForm(3, "A4 4 x 10, 48.5 x 25.4 mm", "1|8.0|21.5|48.5|25.4|4|10|48.5|25.4", false);
		addForm(4, "A4 3 x 7, 70 x 42.3 mm", "1|0.0|0.0|70.0|42.3|3|7|70.0|42.3", false);
		addForm(5, "A4 2 x 8, 105 x 37 mm", "1|0.0|0.5|105.0|37.0|2|8|105.0|37.0", false);
	}

	private Forms() {
	}

	private static void addForm(int id, String name, String definition, boolean forIdCards) {
		names.put(id, name);
		definitions.put(id, definition);
		if (forIdCards) {
			idCardForms.add(id);
		}
	}

	/**
	 * Adds (or replaces) the user-defined form; it can be used for labels and ID cards.
	 */
	public static void addUserDefinedForm(String name, String definition) {
		if (userDefinedFormDefintion == null) {
			userDefinedFormDefintion = new HashMap<>();
		}
		userDefinedFormDefintion.put(USER_DEFINED_FORM_ID, definition);
		names.put(Integer.valueOf(USER_DEFINED_FORM_ID), name);
	}

	/**
	 * The forms for labels, the user-defined one included.
	 */
	public static KeyValuePairNum[] getSupportedForms() {
		List<KeyValuePairNum> result = new ArrayList<>();
		for (Map.Entry<Integer, String> entry : names.entrySet()) {
			result.add(new KeyValuePairNum(entry.getKey(), entry.getValue()));
		}
		return result.toArray(new KeyValuePairNum[0]);
	}

	/**
	 * The forms for ID cards, the user-defined one included.
	 */
	public static KeyValuePairNum[] getSupportedIDCardForms() {
		List<KeyValuePairNum> result = new ArrayList<>();
		for (Map.Entry<Integer, String> entry : names.entrySet()) {
			if (idCardForms.contains(entry.getKey()) || !definitions.containsKey(entry.getKey())) {
				result.add(new KeyValuePairNum(entry.getKey(), entry.getValue()));
			}
		}
		return result.toArray(new KeyValuePairNum[0]);
	}

	/**
	 * The form of the id (label and ID card forms share the ids); an unknown id gives form 0.
	 */
	public static Form getForm(int id) {
		String definition = null;
		if (userDefinedFormDefintion != null) {
			definition = userDefinedFormDefintion.get(String.valueOf(id));
		}
		if (definition == null) {
			definition = definitions.getOrDefault(id, definitions.get(0));
		}
		return new Form(definition);
	}

	public static Form getIDCardForm(int id) {
		return getForm(id);
	}

	public static class Form {

		private final int orientation;
		private final double offsetX;
		private final double offsetY;
		private final double gridX;
		private final double gridY;
		private final int amountX;
		private final int amountY;
		private final double labelWidth;
		private final double labelHeight;

		/**
		 * @param definition the 9 fields separated by '|'
		 */
		public Form(String definition) {
			String[] fields = definition.split("\\|");
			orientation = Integer.parseInt(fields[0].trim());
			offsetX = Double.parseDouble(fields[1].trim());
			offsetY = Double.parseDouble(fields[2].trim());
			gridX = Double.parseDouble(fields[3].trim());
			gridY = Double.parseDouble(fields[4].trim());
			amountX = Integer.parseInt(fields[5].trim());
			amountY = Integer.parseInt(fields[6].trim());
			labelWidth = Double.parseDouble(fields[7].trim());
			labelHeight = Double.parseDouble(fields[8].trim());
		}

		/**
		 * java.awt.print.PageFormat.PORTRAIT (1) or LANDSCAPE (0).
		 */
		public int getOrientation() {
			return orientation;
		}

		public double getOffsetX() {
			return offsetX;
		}

		public double getOffsetY() {
			return offsetY;
		}

		public double getGridX() {
			return gridX;
		}

		public double getGridY() {
			return gridY;
		}

		public int getAmountX() {
			return amountX;
		}

		public int getAmountY() {
			return amountY;
		}

		public double getLabelWidth() {
			return labelWidth;
		}

		public double getLabelHeight() {
			return labelHeight;
		}

	}

}
