// Stand-in for the missing hull library: a 3-D point with int coordinates.
package hull;

public class Vertex {
	private final int[] coords;

	public Vertex(int x, int y, int z) {
		coords = new int[] { x, y, z };
	}

	/** {x, y, z} */
	public int[] getCoords() {
		return coords;
	}
}
