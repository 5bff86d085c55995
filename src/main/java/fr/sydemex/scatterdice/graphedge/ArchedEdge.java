package fr.sydemex.scatterdice.graphedge;

import java.awt.Shape;

/**
 * Draws an edge as an arch over the straight line between its ends, for axis pairs where all
 * the edges would otherwise lie on one line (the same axis twice, or a constant axis).
 */
public class ArchedEdge implements EdgeDrawingMethod {
	double amount;
	boolean vertical = true;

	int coorX = 0, coorY = 1;
	int signX = 1, signY = 1;

	double pos1[] = new double[] {0,0,0};
	double pos2[] = new double[] {0,0,0};

	/**
	 * The arch rises by amount times half the distance between the ends, so 1 gives an arch
	 * about as high as a half circle.
	 */
	public ArchedEdge(double amount) {
		this.amount = amount;
	}

	public EdgeDrawingMethod copy() {
		ArchedEdge copy = new ArchedEdge(amount);
		copy.setVertical(vertical);
		return copy;
	}

	/**
	 * Vertical arches rise along y, the others along x.
	 */
	public void setVertical(boolean vertical) {
		this.vertical = vertical;
	}

	public void setCoordinatesMapping(int x, int y, int z, int signx, int signy, int signz) {
		coorX = x;
		coorY = y;
		signX = signx;
		signY = signy;
	}

	public void setExtremities(double p1[], double p2[]) {
		Util.cp(p1, pos1);
		Util.cp(p2, pos2);
	}

	/**
	 * A parabola over the chord: the offset is 0 at both ends and highest at t = 0.5.
	 */
	public void getPoint(double t, double pos[]) {
		Util.avg(pos1, pos2, t, pos);
		double height = amount * 0.5 * Util.dist(pos1, pos2) * 4 * t * (1 - t);
		if (vertical)
			pos[coorY] += signY * height;
		else
			pos[coorX] += signX * height;
	}

	/**
	 * Like StraightEdge, only the endpoints are tested.
	 */
	public boolean pick(Shape s) {
		return s.contains(pos1[0]*1000, pos1[1]*1000) || s.contains(pos2[0]*1000, pos2[1]*1000);
	}
}
