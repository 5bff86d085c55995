// Stand-in for the missing hull library: the 3-D convex hull of a set of points, computed by
// com.github.quickhull3d.
package hull;

import java.util.Vector;

import com.github.quickhull3d.InternalErrorException;
import com.github.quickhull3d.QuickHull3D;

public class ConvexHull {
	private final Vector<Triangle> faces = new Vector<Triangle>();

	/**
	 * Builds the hull of a Vector of Vertex; duplicate points are allowed. Throws when the points
	 * span no volume (fewer than four, coincident, colinear or coplanar).
	 */
	public ConvexHull(Vector<?> points) throws ConvexHullException {
		double[] coords = new double[points.size() * 3];
		for (int i = 0; i < points.size(); i++) {
			int[] c = ((Vertex) points.get(i)).getCoords();
			coords[3 * i] = c[0];
			coords[3 * i + 1] = c[1];
			coords[3 * i + 2] = c[2];
		}
		QuickHull3D hull = new QuickHull3D();
		try {
			hull.build(coords);
		} catch (IllegalArgumentException | InternalErrorException e) {
			throw new ConvexHullException("no hull: " + e.getMessage(), e);
		}
		hull.triangulate();
		// Face indices refer to the input points, so the triangles hold the input Vertex objects.
		for (int[] f : hull.getFaces(QuickHull3D.POINT_RELATIVE))
			faces.add(new Triangle((Vertex) points.get(f[0]), (Vertex) points.get(f[1]),
					(Vertex) points.get(f[2])));
	}

	/** The hull's faces, as Triangle. */
	public Vector<Triangle> getFaces() {
		return faces;
	}
}
