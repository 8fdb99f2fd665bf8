/*
 * Table cell renderer for deadline columns: it shows each date in short editable form and paints
 * it white on red when it lies before the instant the renderer was created.
 */
package lib.wui;

import de.lorvatra.util.DateString;
import de.lorvatra.wuic.DefaultDateCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.sql.Date;

import javax.swing.JTable;

/**
 * Render cell values, if they are dates and if date is passed,
 * red background. <br/>
 * To be used for deadlines.
 */
public class RedIfPassedDateCellRenderer extends DefaultDateCellRenderer {


	private static Color					selectColor;

	/**
	 * Captured once at construction; dates are compared against this instant, not the time of
	 * painting.
	 */
	long today = System.currentTimeMillis();


	public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row, int column){
		
		RedIfPassedDateCellRenderer renderer = 
			(RedIfPassedDateCellRenderer)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	
		if (selectColor == null){
			selectColor = renderer.getBackground();
		}
		// The cell value must be a non-null java.sql.Date; the cast and getTime rely on that.
		Date rDate = (Date)value;
		DateString temp = new DateString(rDate);
		renderer.setText(temp.getEditableDateStringShort());
		if (rDate.getTime() < today){
			 renderer.setForeground(java.awt.Color.WHITE);
			 renderer.setBackground(java.awt.Color.RED);
		}			
		return renderer;
	}

}
