package fr.sydemex.scatterdice;

/**
 * A point in 3-D. setLocation takes a homogeneous w, always 1 here; nothing reads it, so it is
 * not kept.
 */
public class Point3D {
	public float x, y, z;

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
	}
}
