package hull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ConvexHullTest {

	@Test
	public void cubeWithDuplicatesAndAnInnerPoint() throws Exception {
		Vector<Vertex> points = new Vector<Vertex>();
		for (int i = 0; i < 8; i++) {
			points.add(new Vertex((i & 1) * 1000, (i >> 1 & 1) * 1000, (i >> 2) * 1000));
			points.add(new Vertex((i & 1) * 1000, (i >> 1 & 1) * 1000, (i >> 2) * 1000));
		}
		Vertex inner = new Vertex(500, 500, 500);
		points.add(inner);
		Vector<Triangle> faces = new ConvexHull(points).getFaces();
		// each of the 6 square sides is cut into two triangles
		assertEquals(12, faces.size());
		for (Triangle t : faces) {
			assertEquals(3, t.getVertices().size());
			for (Vertex v : t.getVertices()) {
				assertTrue(points.contains(v));
				assertFalse(v == inner);
			}
		}
	}

	@Test
	public void coplanarPointsThrow() {
		Vector<Vertex> points = new Vector<Vertex>();
		for (int i = 0; i < 6; i++)
			points.add(new Vertex(i * 100, (i * i) % 7 * 100, 0));
		assertThrows(ConvexHullException.class, () -> new ConvexHull(points));
	}
}
