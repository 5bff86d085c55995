package fr.sydemex.scatterdice.opengl;

import fr.sydemex.scatterdice.Point3D;

import javax.media.opengl.GL2;

/**
 * Immediate-mode shapes in the current colour.
 */
public class GLUtils {

	/**
	 * An arc of a circle from startAngle to endAngle degrees, counter-clockwise; filled, it is the
	 * pie slice.
	 */
	public static void drawPie(GL2 gl, double x, double y, double r, double startAngle,
			double endAngle, int segments, boolean filled) {
		gl.glBegin(filled ? GL2.GL_TRIANGLE_FAN : GL2.GL_LINE_STRIP);
		if (filled)
			gl.glVertex2d(x, y);
		for (int i = 0; i <= segments; i++) {
			double a = Math.toRadians(startAngle + (endAngle - startAngle) * i / segments);
			gl.glVertex2d(x + r * Math.cos(a), y + r * Math.sin(a));
		}
		gl.glEnd();
	}

	public static void drawCircle(GL2 gl, double x, double y, double r, int segments,
			boolean filled) {
		drawPie(gl, x, y, r, 0, 360, segments, filled);
	}

	/**
	 * A solid box centred on c; the sizes are full extents.
	 */
	public static void drawFilledBox(GL2 gl, Point3D c, double sx, double sy, double sz) {
		double[][] v = corners(c, sx, sy, sz);
		// Each face lists four corners, bit 0 = +x, bit 1 = +y, bit 2 = +z.
		int[][] faces = { { 0, 2, 3, 1 }, { 4, 5, 7, 6 }, { 0, 1, 5, 4 }, { 2, 6, 7, 3 },
				{ 0, 4, 6, 2 }, { 1, 3, 7, 5 } };
		gl.glBegin(GL2.GL_QUADS);
		for (int[] face : faces)
			for (int i : face)
				gl.glVertex3dv(v[i], 0);
		gl.glEnd();
	}

	/**
	 * The twelve edges of the box centred on c.
	 */
	public static void drawLineBox(GL2 gl, Point3D c, double sx, double sy, double sz) {
		double[][] v = corners(c, sx, sy, sz);
		gl.glBegin(GL2.GL_LINES);
		for (int i = 0; i < 8; i++) {
			// Joins each corner to the corners one bit above it.
			for (int bit = 1; bit < 8; bit <<= 1) {
				if ((i & bit) == 0) {
					gl.glVertex3dv(v[i], 0);
					gl.glVertex3dv(v[i | bit], 0);
				}
			}
		}
		gl.glEnd();
	}

	private static double[][] corners(Point3D c, double sx, double sy, double sz) {
		double[][] v = new double[8][];
		for (int i = 0; i < 8; i++)
			v[i] = new double[] { c.x + ((i & 1) == 0 ? -sx : sx) / 2,
					c.y + ((i & 2) == 0 ? -sy : sy) / 2, c.z + ((i & 4) == 0 ? -sz : sz) / 2 };
		return v;
	}

	public static void drawOutlineRectangle(GL2 gl, double x0, double y0, double x1, double y1) {
		gl.glBegin(GL2.GL_LINE_LOOP);
		gl.glVertex2d(x0, y0);
		gl.glVertex2d(x1, y0);
		gl.glVertex2d(x1, y1);
		gl.glVertex2d(x0, y1);
		gl.glEnd();
	}

	public static void drawFilledRectangle(GL2 gl, double x0, double y0, double x1, double y1) {
		gl.glBegin(GL2.GL_QUADS);
		gl.glVertex2d(x0, y0);
		gl.glVertex2d(x1, y0);
		gl.glVertex2d(x1, y1);
		gl.glVertex2d(x0, y1);
		gl.glEnd();
	}

	/**
	 * A textured rectangle: corner (x0, y0) gets texture coordinates (s0, t0), (x1, y1) gets
	 * (s1, t1).
	 */
	public static void drawFilledRectangle(GL2 gl, double x0, double y0, double s0, double t0,
			double x1, double y1, double s1, double t1) {
		gl.glBegin(GL2.GL_QUADS);
		gl.glTexCoord2d(s0, t0);
		gl.glVertex2d(x0, y0);
		gl.glTexCoord2d(s1, t0);
		gl.glVertex2d(x1, y0);
		gl.glTexCoord2d(s1, t1);
		gl.glVertex2d(x1, y1);
		gl.glTexCoord2d(s0, t1);
		gl.glVertex2d(x0, y1);
		gl.glEnd();
	}

	/**
	 * The same rectangle with the texture transposed, mirrored across the diagonal from corner
	 * (x0, y1) to corner (x1, y0), which keep their coordinates: the image of a pair (a, b) then
	 * shows the pair (b, a).
	 */
	public static void drawFilledRectangleSymmetric(GL2 gl, double x0, double y0, double s0,
			double t0, double x1, double y1, double s1, double t1) {
		gl.glBegin(GL2.GL_QUADS);
		gl.glTexCoord2d(s1, t1);
		gl.glVertex2d(x0, y0);
		gl.glTexCoord2d(s1, t0);
		gl.glVertex2d(x1, y0);
		gl.glTexCoord2d(s0, t0);
		gl.glVertex2d(x1, y1);
		gl.glTexCoord2d(s0, t1);
		gl.glVertex2d(x0, y1);
		gl.glEnd();
	}
}
