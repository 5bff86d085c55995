package fr.sydemex.scatterdice.graphedge;

import java.awt.Shape;

/**
 * A way of drawing an edge as a curve between its two ends, sampled by EdgeRenderer.
 */
public interface EdgeDrawingMethod {
	/**
	 * A new instance with the same settings, so that each axis pair can hold its own.
	 */
	public EdgeDrawingMethod copy();

	/**
	 * Tells which view axes (0, 1, 2) and signs the method's own x, y and z are drawn along;
	 * (0, 1, 2, 1, 1, 1) is the identity.
	 */
	public void setCoordinatesMapping(int x, int y, int z, int signx, int signy, int signz);

	/**
	 * Sets the two ends of the next edge to draw.
	 */
	public void setExtremities(double[] pos1, double[] pos2);

	/**
	 * Writes the point of the curve at t in [0,1]: t = 0 gives pos1 and t = 1 gives pos2.
	 */
	public void getPoint(double t, double[] pos);

	/**
	 * Hit test of the current edge against s, in the 1000-scaled space of the plot.
	 */
	public boolean pick(Shape s);
}
