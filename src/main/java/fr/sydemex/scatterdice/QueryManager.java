package fr.sydemex.scatterdice;

import java.awt.Color;

/**
 * The query colours. Query i is given queryColors[i % queryColors.length], the colour its points
 * take in the plot (by index) and its hull and table cells (by getColor()).
 */
public class QueryManager {

	/**
	 * Distinct hues, none of them the blue of unselected points.
	 */
	public static Color[] queryColors = new Color[] {
		new Color(228, 26, 28),		// red
		new Color(77, 175, 74),		// green
		new Color(255, 127, 0),		// orange
		new Color(152, 78, 163),	// purple
		new Color(166, 86, 40),		// brown
		new Color(247, 129, 191),	// pink
		new Color(27, 158, 119),	// teal
		new Color(128, 128, 0)		// olive
	};
}
