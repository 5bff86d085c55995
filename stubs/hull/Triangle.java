// Stand-in for the missing hull library: a hull face made of three input points.
package hull;

import java.util.Arrays;
import java.util.Vector;

public class Triangle {
	private final Vector<Vertex> vertices;

	public Triangle(Vertex a, Vertex b, Vertex c) {
		vertices = new Vector<Vertex>(Arrays.asList(a, b, c));
	}

	public Vector<Vertex> getVertices() {
		return vertices;
	}
}
