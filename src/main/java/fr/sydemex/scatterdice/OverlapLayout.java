package fr.sydemex.scatterdice;

import cern.colt.list.IntArrayList;

/**
 * Places the rows that share one (x, y) value cell, by writing per-row offsets in cube units.
 */
public interface OverlapLayout {

	/**
	 * Starts a pass that writes into the two arrays, indexed by row.
	 */
	public void beginLayout(ScatterPlot plot, double[] xJitterDest, double[] yJitterDest);

	/**
	 * Lays out the rows of the cell (v1, v2); sizeScale is the spacing per row.
	 */
	public void computeLayout(int v1, int v2, IntArrayList rows, double sizeScale);

	public void endLayout();
}
