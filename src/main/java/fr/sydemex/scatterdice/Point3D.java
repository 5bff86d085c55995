package fr.sydemex.scatterdice;

/**
 * A point in homogeneous coordinates; w is 1 for a plain point.
 */
public class Point3D {
	public float x, y, z, w = 1;

	public Point3D() {
	}

	public Point3D(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setLocation(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}
}
