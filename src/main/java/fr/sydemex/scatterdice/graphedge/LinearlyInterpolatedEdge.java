package fr.sydemex.scatterdice.graphedge;

import java.awt.Shape;

/**
 * A cross-fading method for edge drawing.<br/>
 * The class takes two drawing methods and makes a linear transformation
 * (interpolates) between them.<br/>
 * 
 * 
 */
public class LinearlyInterpolatedEdge implements EdgeDrawingMethod {
	EdgeDrawingMethod method1;
	EdgeDrawingMethod method2;
	double weight;

	/**
	 * Scratch buffers reused by every getPoint() call, so one instance must not be evaluated
	 * concurrently.
	 */
	double[] tmppos1 = { 0.0, 0.0, 0.0 };
	double[] tmppos2 = { 0.0, 0.0, 0.0 };

	@Override
	public LinearlyInterpolatedEdge copy() {
		// The copy has neither sub-methods nor weight. setDrawingMethods() must be called before
		// setExtremities() or getPoint().
		return new LinearlyInterpolatedEdge();
	}

	public void setDrawingMethods(EdgeDrawingMethod method1, EdgeDrawingMethod method2) {
		this.method1 = method1;
		this.method2 = method2;
	}

	/**
	 * The mapping is ignored by this method.
	 */
	public void setCoordinatesMapping(final int x, final int y, final int z, final int signx, final int signy, final int signz) {
	}

	/**
	 * Sets the weight of the transformation between 0 and 1. <br/>
	 * 0 mean no transformation (full method1) <br/>
	 * 1 means full transformation (full method2) <br/>
	 * Values below 0 or above 1 are clamped.
	 * 
	 * @param t
	 *            the weight.
	 */
	public void setWeight(double t) {
		if (t < 0)
			t = 0;
		if (t > 1)
			t = 1;
		this.weight = t;
	}

	public void setExtremities(double[] pos1, double[] pos2) {
		method1.setExtremities(pos1, pos2);
		method2.setExtremities(pos1, pos2);
	}

	public void getPoint(double t, double[] pos) {
		// At weights exactly 0 or 1 only one method is evaluated. In between, both are evaluated
		// and blended by weight.
		if (weight == 0)
			method1.getPoint(t, pos);
		else if (weight == 1)
			method2.getPoint(t, pos);
		else {
			method1.getPoint(t, tmppos1);
			method2.getPoint(t, tmppos2);
			Util.avg(tmppos1, tmppos2, weight, pos);
		}
	}

	public boolean pick(Shape s) {
		return false; // TODO
	}
}
