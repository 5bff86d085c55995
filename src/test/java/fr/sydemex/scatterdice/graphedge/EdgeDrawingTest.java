/*
 * Checks how graph edges are drawn: EdgeRenderer sampling each axis pair's drawing method,
 * batching into a vertex array, the matrix handing its current cell's method to the plot,
 * EdgeAnimator's transitions, and the opacity rule for in and out edges. The GL2 field appends
 * every vertex and colour it receives to the two shared lists. Each test clears the lists, runs
 * begin, draw and end, and compares what was recorded with the method's own points or the expected
 * alpha.
 */
package fr.sydemex.scatterdice.graphedge;

import static org.junit.Assert.*;

import fr.sydemex.scatterdice.EdgePlot;
import fr.sydemex.scatterdice.ScatterAxis;
import fr.sydemex.scatterdice.ScatterPlot;
import fr.sydemex.scatterdice.ScatterPlotMatrix;
import fr.sydemex.scatterdice.opengl.ColorArray;
import fr.sydemex.scatterdice.opengl.VertexArray;

import infovis.column.DoubleColumn;
import infovis.graph.DefaultGraph;
import infovis.utils.Permutation;

import java.util.ArrayList;
import java.util.Arrays;

import javax.media.opengl.GL2;

import jogamp.opengl.gl4.GL4bcImpl;

import org.junit.Test;

/**
 * Edges drawn along their axis pair's method, animated between methods, in/out opacity.
 */
public class EdgeDrawingTest {
	/**
	 * Both lists fill in call order, so index 0 holds the first vertex or colour of the edge most
	 * recently drawn after a clear.
	 */
	final ArrayList<double[]> vertices = new ArrayList<double[]>();
	final ArrayList<double[]> colors = new ArrayList<double[]>();

	/**
	 * A GL2 that records the vertices and colours it is given. A java.lang.reflect.Proxy of GL2
	 * cannot be made on Java 17 (its static initializer is too large for GL2's methods), so this
	 * overrides the calls EdgeRenderer makes on JOGL's own GL2 class, built without a context.
	 */
	final GL2 gl = new GL4bcImpl(null, null) {
		// These state and primitive calls do nothing here, so only vertices and colours leave a
		// trace.
		public void glDisable(int cap) {
		}
		public void glLineWidth(float width) {
		}
		public void glBegin(int mode) {
		}
		public void glEnd() {
		}
		public void glVertex3dv(double[] v, int offset) {
			// A copy is stored, because the caller may refill the same array for its next vertex.
			vertices.add(v.clone());
		}
		public void glColor4dv(double[] c, int offset) {
			colors.add(c.clone());
		}
	};

	/**
	 * Writes values into rows 0 to n-1, growing the column as needed, then builds the axis on it;
	 * axis(c, 3, 1, 2) gives rows {3, 1, 2}.
	 */
	static ScatterAxis axis(DoubleColumn c, double... values) {
		for (int i = 0; i < values.length; i++)
			c.setExtend(i, values[i]);
		return ScatterAxis.create(c);
	}

	/**
	 * Samples the method at parameter t into a new three-element point.
	 */
	static double[] point(EdgeDrawingMethod m, double t) {
		double[] p = new double[3];
		m.getPoint(t, p);
		return p;
	}

	@Test
	public void rendererDrawsEachPairsMethodBetweenTheVertices() {
		ScatterAxis a = axis(new DoubleColumn("a"), 3, 1, 2);
		ScatterAxis b = axis(new DoubleColumn("b"), 5, 9, 4);
		ArrayList<ScatterAxis> axes = new ArrayList<ScatterAxis>(Arrays.asList(a, b));
		EdgeDrawingFactory factory = new UndirectedEdgeDrawingFactory(axes);
		// Only the (b, a) pair is set explicitly; the other pairs keep the factory's own choice,
		// and the branch at the end of the loop checks each kind.
		factory.setDrawingMethod(b, a, "Straight lines");

		double[] p1 = { -20, -10, 0 }, p2 = { 30, 20, 0 };
		// d = sqrt(50² + 30²) ≈ 58.31, so an arch is expected to rise about 29.15 above the chord,
		// within 1.17.
		double d = Util.dist(p1, p2);
		EdgeRenderer renderer = new EdgeRenderer();
		for (ScatterAxis[] pair : new ScatterAxis[][] { { a, b }, { a, a }, { b, a } }) {
			EdgeDrawingMethod m = factory.getDrawingMethod(pair[0], pair[1]);
			m.setCoordinatesMapping(0, 1, 2, 1, 1, 1);
			vertices.clear();
			renderer.begin(gl, null);
			renderer.draw(gl, p1, p2, m, new double[] { 1, 0, 0, 1 }, new double[] { 0, 0, 1, 1 });
			renderer.end(gl);

			// n is the last index; vertex i must equal the method's point at resampleT(i / n), so
			// the first and last vertices are the endpoints themselves.
			int n = vertices.size() - 1;
			assertArrayEquals(p1, vertices.get(0), 1e-9);
			assertArrayEquals(p2, vertices.get(n), 1e-9);
			double maxRise = 0;
			for (int i = 0; i <= n; i++) {
				double[] v = vertices.get(i);
				assertArrayEquals(point(m, EdgeRenderer.resampleT((double) i / n)), v, 1e-9);
				// s is how far v lies along x from p1 to p2, and the rise is v's height above the
				// chord at that x; at x = 5, s = 0.5 and the chord's y is -10 + 0.5 * 30 = 5.
				double s = (v[0] - p1[0]) / (p2[0] - p1[0]);
				maxRise = Math.max(maxRise, v[1] - (p1[1] + s * (p2[1] - p1[1])));
			}
			if (m instanceof SplineEdge) // the fallback spline bends up along y
				assertTrue(maxRise > 5);
			else if (m instanceof ArchedEdge) // the same axis twice: a vertical arch d/2 high
				assertEquals(d / 2, maxRise, 0.02 * d);
			else
				assertEquals(0, maxRise, 1e-9);
		}
	}

	@Test
	public void aBatchIsPaintedBeforeTheNextEdgeCouldOverflowTheArray() {
		// Room for 100 vertices of 3 doubles, with a colour array of 4 components per vertex.
		VertexArray array = new VertexArray(3, 100);
		array.setColorArray(new ColorArray(4, 100));
		EdgeRenderer renderer = new EdgeRenderer();
		renderer.setQuality(0.3); // 14 vertices for a short edge, at most 30 for a long one
		double[] c = { 0, 0, 0, 1 }, o = { 0, 0, 0 };
		renderer.begin(gl, array);
		// Six short edges fill 84 of the 100 places; adding the long edge's 30 would make 114, so
		// the batch must be painted before that edge is stored.
		for (int i = 0; i < 6; i++)
			renderer.draw(gl, o, new double[] { 1, 0, 0 }, new StraightEdge(), c, c);
		renderer.draw(gl, o, new double[] { 1000, 0, 0 }, new StraightEdge(), c, c);
		renderer.end(gl);
		// The array keeps its size instead of growing to hold the extra vertices.
		assertEquals(100, array.capacity());
		// All 114 vertices still reach GL: 84 when the full batch is painted, the last 30 at end.
		assertEquals(6 * 14 + 30, vertices.size());
	}

	@Test
	public void matrixDrawsTheMethodOfTheColumnAndRowAxes() {
		DefaultGraph graph = new DefaultGraph(false);
		for (int i = 0; i < 3; i++)
			graph.addVertex();
		graph.addEdge(0, 1);
		for (String name : new String[] { "a", "b", "c" })
			graph.getVertexTable().addColumn(new DoubleColumn(name));
		for (int i = 0; i < 9; i++)
			((DoubleColumn) graph.getVertexTable().getColumnAt(i / 3)).setExtend(i % 3, i * i % 5);
		ScatterPlot plot = new ScatterPlot(graph);
		ScatterPlotMatrix matrix = new ScatterPlotMatrix(graph, plot);
		Permutation columns = new Permutation(3);
		columns.remove(0);
		columns.insert(2, 0); // columns b, c, a: column and row axes now differ
		matrix.setColumnOrder(columns);
		matrix.move(1, 0, 0);
		// The move is completed at once, so getPosX and getPosY return the settled cell.
		matrix.finishAnimation();
		ScatterAxis x = matrix.getAxisAtColumn(matrix.getPosX()), y = matrix.getAxisAtRow(matrix.getPosY());
		// The plot must draw with the very object the factory holds for the column and row axes,
		// not a copy.
		assertSame(matrix.getEdgeDrawingFactory().getDrawingMethod(x, y), plot.getEdgeDrawingMethod());
	}

	@Test
	public void animatorGoesFromCurrentToTargetForEveryTransition() {
		double[] p1 = { -20, -10, 0 }, p2 = { 30, 20, 0 };
		EdgeAnimator animator = new EdgeAnimator(0.1);
		// Each of the four animation codes gets fresh current and target edges, so no state
		// carries over between codes.
		for (int code = 0; code < 4; code++) {
			SplineEdge current = new SplineEdge(Math.PI / 3, 1);
			ArchedEdge target = new ArchedEdge(1.0);
			target.setVertical(false);
			animator.setAnimationMethod(code);
			animator.initializeAnimation(current, target);
			current.setExtremities(p1, p2);
			for (double s : new double[] { 0.25, 0.5 }) {
				// At progress 0 the animated edge must match the current spline, and at 1 the
				// target arch.
				EdgeDrawingMethod m = animator.getEdges(0, 1, 0);
				m.setExtremities(p1, p2);
				assertArrayEquals(point(current, s), point(m, s), 1e-9);

				m = animator.getEdges(1, 1, 0);
				m.setExtremities(p1, p2);
				double[] end = point(m, s);
				target.setExtremities(p1, p2);
				assertArrayEquals(point(target, s), end, 1e-9);
				// Rotating around y, the horizontal arch bulges along depth, away from the viewer.
				assertEquals(p1[0] + s * (p2[0] - p1[0]), end[0], 1e-9);
				assertTrue(end[2] < 0);
			}
		}
		// Straighten holds a straight line during the rotation.
		animator.setAnimationMethod(0);
		// Halfway through, code 0 gives the chord's midpoint: ((-20 + 30) / 2, (-10 + 20) / 2, 0)
		// = (5, 5, 0).
		EdgeDrawingMethod m = animator.getEdges(0.5, 1, 0);
		m.setExtremities(p1, p2);
		assertArrayEquals(new double[] { 5, 5, 0 }, point(m, 0.5), 1e-9);
	}

	@Test
	public void inAndOutEdgeVisibilitySetTheOpacityRule() {
		DefaultGraph graph = new DefaultGraph();
		EdgePlot edges = new EdgePlot(null, graph);
		EdgeRenderer renderer = edges.getEdgeRenderer();
		renderer.setContrast(1); // full opacity, so the drawn alpha is the rule's
		renderer.setColorGradient(false);
		double[] in = { 0, 0, 0, 0.2 }, out = { 0, 0, 0, 0.9 };
		boolean[][] visibility = { { true, false }, { true, true }, { false, true } };
		double[] alpha = { 0.2, 0.9, 0.7 }; // min, max, difference
		// With in alpha 0.2 and out alpha 0.9: in alone gives 0.2, both give 0.9, out alone gives
		// 0.9 - 0.2 = 0.7.
		for (int i = 0; i < 3; i++) {
			edges.setInEdgesVisible(visibility[i][0]);
			edges.setOutEdgesVisible(visibility[i][1]);
			colors.clear();
			renderer.begin(gl, null);
			renderer.draw(gl, new double[] { 0, 0, 0 }, new double[] { 1, 1, 0 }, new StraightEdge(), in, out);
			renderer.end(gl);
			// With the gradient off, the first colour recorded already carries the alpha the rule
			// chose.
			assertEquals(alpha[i], colors.get(0)[3], 1e-9);
		}
	}
}
