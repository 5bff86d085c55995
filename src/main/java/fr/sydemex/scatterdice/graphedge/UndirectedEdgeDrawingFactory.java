/*
 * Chooses how an undirected edge between two axes is drawn: getBestMethod runs the axis pair
 * through a fixed chain of kind tests inherited from EdgeDrawingFactory and returns a new
 * ArchedEdge or SplineEdge set up by the first test that matches.
 */
package fr.sydemex.scatterdice.graphedge;

import fr.sydemex.scatterdice.ScatterAxis;

import java.util.ArrayList;

public class UndirectedEdgeDrawingFactory extends EdgeDrawingFactory {
	public UndirectedEdgeDrawingFactory(ArrayList<ScatterAxis> axes) {
		super(axes);
	}

	@Override
	public String getDefaultMethod() {
		return "Splines";
	}
	
	@Override
	public EdgeDrawingMethod getBestMethod(ScatterAxis ax1, ScatterAxis ax2) {
		// An edge whose two ends lie on the same axis is drawn as a vertical arch.
		if (ax1 == ax2) {
			ArchedEdge e = new ArchedEdge(1.0);
			e.setVertical(true);
			return e;
		} else if (isInterval(ax1) && !isInterval(ax2) || !isInterval(ax1) && isInterval(ax2)) {
			// Reached when exactly one axis is interval, so this wins over every later test; the
			// spline bends horizontally if ax1 is the interval one.
			SplineEdge e = new SplineEdge(Math.PI / 2, 1);
			e.setOrientation((isInterval(ax1)) ? SplineEdge.HORIZONTAL : SplineEdge.VERTICAL);
			return e;
		} else if (isConstant(ax1) && !isConstant(ax2) || !isConstant(ax1) && isConstant(ax2)) {
			ArchedEdge e = new ArchedEdge(1.0);
			e.setVertical(isConstant(ax2));
			return e;
		} else if (isSorted(ax1) && !isSorted(ax2) || !isSorted(ax1) && isSorted(ax2)) {
			SplineEdge e = new SplineEdge(Math.PI / 2, 1);
			e.setOrientation((isSorted(ax1)) ? SplineEdge.VERTICAL : SplineEdge.HORIZONTAL);
			return e;
		} else if (isCategorical(ax1) && !isCategorical(ax2) || !isCategorical(ax1) && isCategorical(ax2)) {
			SplineEdge e = new SplineEdge(Math.PI / 2, 0.7);
			e.setOrientation((isCategorical(ax1)) ? SplineEdge.VERTICAL : SplineEdge.HORIZONTAL);
			return e;
		} else if (isCategorical(ax1) && isCategorical(ax2)) {
			SplineEdge e = new SplineEdge(Math.PI / 4, 0.4);
			e.setOrientation(SplineEdge.BOTH);
			return e;
		} else if (isInterval(ax1) && isInterval(ax2)) {
			SplineEdge e = new SplineEdge(Math.PI / 4, 0.5);
			e.setOrientation(SplineEdge.BOTH);
			return e;
		} else {
			SplineEdge e = new SplineEdge(Math.PI / 4, 0.5);
			e.setOrientation(SplineEdge.VERTICAL);
			return e;
		}
	}
			
}
