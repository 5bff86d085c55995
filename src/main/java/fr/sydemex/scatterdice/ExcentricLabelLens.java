package fr.sydemex.scatterdice;

import infovis.Column;
import infovis.Table;

import java.util.Observable;

/**
 * Tells which vertices lie inside the plot's current (possibly zoomed) view and which column
 * labels them. Rows outside the view are faded, and edges to them get a label at the hidden end.
 */
public class ExcentricLabelLens extends Observable {

	private ScatterPlot plot;

	public ExcentricLabelLens(ScatterPlot plot) {
		this.plot = plot;
	}

	/**
	 * The "name" column when the table has one, else its first column.
	 */
	public Column getLabels() {
		Table table = plot.getTable();
		Column labels = table.getColumn("name");
		if (labels == null)
			labels = table.getColumnAt(0);
		return labels;
	}

	/**
	 * Axis values are normalised to the current range, so a row is in view when both lie in
	 * [0, 1]. An undefined value (NaN) is out of view.
	 */
	public boolean isVisible(int row) {
		double x = plot.getXAxis().getValueAt(row);
		double y = plot.getYAxis().getValueAt(row);
		return x >= 0 && x <= 1 && y >= 0 && y <= 1;
	}
}
