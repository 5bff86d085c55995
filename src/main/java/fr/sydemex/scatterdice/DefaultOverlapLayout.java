package fr.sydemex.scatterdice;

import cern.colt.list.IntArrayList;

import java.util.Arrays;

/**
 * Spreads the rows of a cell on a sunflower spiral around it. A cell of n rows fills a disc of
 * radius (n - 1) * sizeScale, so the fullest cell always gets the same disc.
 */
public class DefaultOverlapLayout implements OverlapLayout {

	private static final double GOLDEN_ANGLE = Math.PI * (3 - Math.sqrt(5));

	private double[] xJitter;
	private double[] yJitter;

	public void beginLayout(ScatterPlot plot, double[] xJitterDest, double[] yJitterDest) {
		xJitter = xJitterDest;
		yJitter = yJitterDest;
		// Rows in no cell (undefined values) keep no offset.
		Arrays.fill(xJitter, 0);
		Arrays.fill(yJitter, 0);
	}

	public void computeLayout(int v1, int v2, IntArrayList rows, double sizeScale) {
		int n = rows.size();
		// A lone row stays on its value; sizeScale is infinite when no cell holds two rows.
		if (n < 2)
			return;
		double radius = (n - 1) * sizeScale;
		for (int i = 0; i < n; i++) {
			// sqrt spacing gives the same density from the centre to the rim.
			double r = radius * Math.sqrt((i + 0.5) / n);
			double a = i * GOLDEN_ANGLE;
			xJitter[rows.get(i)] = r * Math.cos(a);
			yJitter[rows.get(i)] = r * Math.sin(a);
		}
	}

	public void endLayout() {
		xJitter = null;
		yJitter = null;
	}
}
