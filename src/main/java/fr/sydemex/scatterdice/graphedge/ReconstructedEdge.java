package fr.sydemex.scatterdice.graphedge;

import java.awt.Shape;

/**
 * An edge drawing method that combines two drawing methods.<br/>
 * The x coordinate is taken from the first method, the z coordinate from the
 * second method, and the y coordinate is the average of both.
 */
public class ReconstructedEdge implements EdgeDrawingMethod {
	/**
	 * Both sub-methods must be set before setExtremities() or getPoint(); copy() returns an
	 * instance without them.
	 */
	EdgeDrawingMethod method1;
	EdgeDrawingMethod method2;
	double it;

	double[] tmppos1 = { 0.0, 0.0, 0.0 };
	double[] tmppos2 = { 0.0, 0.0, 0.0 };

	@Override
	public EdgeDrawingMethod copy() {
		return new ReconstructedEdge();
	}

	public void setDrawingMethods(EdgeDrawingMethod method1, EdgeDrawingMethod method2) {
		this.method1 = method1;
		this.method2 = method2;
	}

	public void setCoordinatesMapping(final int x, final int y, final int z, final int signx, final int signy, final int signz) {
	}

	public void setExtremities(double[] pos1, double[] pos2) {
		method1.setExtremities(pos1, pos2);
		method2.setExtremities(pos1, pos2);
	}

	/**
	 * Both methods are evaluated on every call. If method1 gives (1,2,3) and method2 gives
	 * (4,6,8), the result is (1,4,8).
	 */
	public void getPoint(double t, double[] pos) {
		method1.getPoint(t, tmppos1);
		method2.getPoint(t, tmppos2);

		pos[0] = tmppos1[0];
		pos[1] = (tmppos1[1] + tmppos2[1]) / 2;
		pos[2] = tmppos2[2];
	}

	public boolean pick(Shape s) {
		return false; // TODO
	}
}
