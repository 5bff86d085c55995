package fr.sydemex.scatterdice.opengl;

import javax.media.opengl.GL2;

/**
 * Looks at the origin from a distance along +z. The orientation angles are in degrees: the first
 * turns the view around Y, the second around X, the third around Z. The camera orbits by the
 * angles, so the scene turns by their opposite: at (90, 0, 0) depth -z is seen as +x, at (0, 90,
 * 0) depth +z is seen as +y, as ScatterPlot.getPos places a target axis.
 */
public class Camera {

	private double distance = 100;
	private double aroundY, aroundX, aroundZ;

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getDistance() {
		return distance;
	}

	public void setOrientation(double aroundY, double aroundX, double aroundZ) {
		this.aroundY = aroundY;
		this.aroundX = aroundX;
		this.aroundZ = aroundZ;
	}

	/**
	 * Multiplies the view transform onto the current matrix (the modelview); the projection is
	 * left to the caller.
	 */
	public void activate(GL2 gl) {
		gl.glTranslated(0, 0, -distance);
		gl.glRotated(-aroundX, 1, 0, 0);
		gl.glRotated(-aroundY, 0, 1, 0);
		gl.glRotated(-aroundZ, 0, 0, 1);
	}
}
