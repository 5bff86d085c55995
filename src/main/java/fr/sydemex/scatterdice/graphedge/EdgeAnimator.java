package fr.sydemex.scatterdice.graphedge;

/**
 * Gives the edge drawing method to use at each moment of a rotation from the current axis pair
 * to the target one. The transitions are those of the Links window: 0 Straighten, 1 Interpolate,
 * 2 3-D, 3 Best.
 */
public class EdgeAnimator {
	int animationMethod = 3;

	/**
	 * Share of the animation, at each end, in which Straighten and 3-D change the edges' shape.
	 */
	double shapeTime;

	EdgeDrawingMethod current;
	EdgeDrawingMethod target;

	StraightEdge straight = new StraightEdge();
	ReconstructedEdge reconstructed = new ReconstructedEdge();
	LinearlyInterpolatedEdge blend = new LinearlyInterpolatedEdge();

	public EdgeAnimator(double shapeTime) {
		this.shapeTime = shapeTime;
	}

	public int getAnimationMethod() {
		return animationMethod;
	}

	public void setAnimationMethod(int animationMethod) {
		this.animationMethod = animationMethod;
	}

	public void initializeAnimation(EdgeDrawingMethod current, EdgeDrawingMethod target) {
		this.current = current;
		this.target = target;
	}

	/**
	 * The method for time t in [0,1] of the animation: t = 0 draws as the current method and
	 * t = 1 as the target. The returned instance is reused by the next call.
	 */
	public EdgeDrawingMethod getEdges(double t, int dirX, int dirY) {
		if (target == current)
			return current;

		// The target axis comes in on the depth axis (ScatterPlot.getPos signs), so the target
		// method is drawn along z in place of the axis the rotation takes away.
		if (dirX != 0)
			target.setCoordinatesMapping(2, 1, 0, (int) -Math.signum(dirX), 1, 1);
		else if (dirY != 0)
			target.setCoordinatesMapping(0, 2, 1, 1, (int) Math.signum(dirY), 1);

		int method = animationMethod;
		// Best: 3-D is only a test, so it picks between the others. Two methods of the same kind
		// blend into each other; different kinds (arch and spline) pass through a straight line.
		if (method == 3)
			method = (current.getClass() == target.getClass()) ? 1 : 0;

		if (method == 1) {
			blend.setDrawingMethods(current, target);
			blend.setWeight(t);
			return blend;
		}

		// Straighten and 3-D: leave the current shape at the start, hold a middle shape during the
		// rotation, take the target shape at the end. 3-D's middle mixes both methods in depth.
		EdgeDrawingMethod middle = straight;
		if (method == 2) {
			reconstructed.setDrawingMethods(current, target);
			middle = reconstructed;
		}
		if (t < 0.5) {
			blend.setDrawingMethods(current, middle);
			blend.setWeight(t / shapeTime);
		} else {
			blend.setDrawingMethods(middle, target);
			blend.setWeight((t - 1 + shapeTime) / shapeTime);
		}
		return blend;
	}
}
