/*
 * Opens ScatterDicePanel on temporary files and checks what the panel builds from them. The first
 * file is a GraphML graph of six vertices with X, Y and integer edge weights, and the second is a
 * two-row CSV. Loading the graph adds a per-vertex e:weight interval column and a constant CST
 * column, and names the time column in the title. A table with one number column opens on CST and
 * that column. A rectangular mouse drag through the panel's listeners makes one query on the
 * vertices and on their edges, and the Delete key removes it from both plots.
 */
package fr.sydemex.scatterdice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import infovis.Table;
import infovis.column.DoubleColumn;
import infovis.column.IntColumn;
import infovis.column.NumberColumn;
import infovis.column.StringColumn;
import infovis.data.DoubleInterval;
import infovis.data.IntervalColumn;
import infovis.graph.DefaultGraph;
import infovis.graph.io.GraphMLWriter;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.BitSet;

import org.junit.Test;

public class ScatterDicePanelTest {

	/**
	 * Coordinates of v0..v5; X spans 0..10, so its middle is 5.
	 */
	private static final double[] X = { 0, 1, 2, 8, 10, 6 };
	private static final double[] Y = { 0, 10, 5, 3, 7, 9 };
	// edges 0->1, 1->3, 3->4, 2->0; vertex 5 has none
	private static final int[][] EDGES = { { 0, 1, 3 }, { 1, 3, 5 }, { 3, 4, 1 }, { 2, 0, 4 } };

	/** The panel opened on a small graph written as GraphML, as the converters do. */
	private static ScatterDicePanel openGraph() throws Exception {
		DefaultGraph graph = new DefaultGraph();
		Table vertices = graph.getVertexTable();
		StringColumn name = StringColumn.findColumn(vertices, "name");
		DoubleColumn x = new DoubleColumn("X");
		DoubleColumn y = new DoubleColumn("Y");
		vertices.addColumn(x);
		vertices.addColumn(y);
		for (int v = 0; v < X.length; v++) {
			graph.addVertex();
			name.setExtend(v, "v" + v);
			x.setExtend(v, X[v]);
			y.setExtend(v, Y[v]);
		}
		IntColumn weight = IntColumn.findColumn(graph.getEdgeTable(), "weight");
		for (int[] e : EDGES)
			weight.setExtend(graph.addEdge(e[0], e[1]), e[2]);

		// The file is deleted when the JVM exits.
		File file = File.createTempFile("graph", ".graphml");
		file.deleteOnExit();
		OutputStream out = new FileOutputStream(file);
		// write reports success as a boolean, which is asserted before the panel reads the file.
		assertTrue(new GraphMLWriter(out, "test", graph).write());
		out.close();
		return ScatterDicePanel.open(file.getPath());
	}

	@Test
	public void loadingAddsEdgeIntervalsAndConstant() throws Exception {
		ScatterDicePanel panel = openGraph();
		Table vertices = panel.getScatterPlot().getGraph().getVertexTable();

		// per vertex, [min, max] of the weights of its edges
		IntervalColumn e = (IntervalColumn) vertices.getColumn("e:weight");
		// Both incoming and outgoing edges count: v0 has 0->1 (3) and 2->0 (4), giving [3,4]; v1
		// has 3 and 5; v2 has only 4; v3 has 5 and 1; v4 has only 1.
		double[][] expected = { { 3, 4 }, { 3, 5 }, { 4, 4 }, { 1, 5 }, { 1, 1 } };
		for (int v = 0; v < expected.length; v++) {
			DoubleInterval i = (DoubleInterval) e.get(v);
			assertEquals(expected[v][0], i.getMin(), 0);
			assertEquals(expected[v][1], i.getMax(), 0);
		}
		// v5 has no edge, so its interval is left undefined rather than given a value.
		assertTrue(e.isValueUndefined(5));

		NumberColumn cst = (NumberColumn) vertices.getColumn("CST");
		// Every row equals row 0, and min equals max.
		for (int v = 0; v < X.length; v++)
			assertEquals(cst.getDoubleAt(0), cst.getDoubleAt(v), 0);
		assertEquals(cst.getDoubleMin(), cst.getDoubleMax(), 0);

		// the edge column behind an e: column is the time column
		assertTrue(panel.getTitle("g").contains("time: weight"));
	}

	@Test
	public void aTableWithOneNumberColumnOpensOnItAndTheConstant() throws Exception {
		File file = File.createTempFile("table", ".csv");
		file.deleteOnExit();
		// One text column and one number column, a.
		Files.write(file.toPath(), "name,a\nu,1\nv,2\n".getBytes());
		ScatterDicePanel panel = ScatterDicePanel.open(file.getPath());
		ScatterPlotMatrix m = panel.getScatterPlotMatrix();
		assertSame(m.getAxis("CST"), panel.getScatterPlot().getXAxis());
		assertSame(m.getAxis("a"), panel.getScatterPlot().getYAxis());
	}

	@Test
	public void lassoMakesQueryAndDeleteRemovesIt() throws Exception {
		ScatterDicePanel panel = openGraph();
		ScatterPlot plot = panel.getScatterPlot();
		EdgePlot edgePlot = plot.getEdgePlot();
		// Sizes the view to 800 x 600 before any mouse event, so the screen points below map onto
		// the plot.
		panel.reshape(null, 0, 0, 800, 600);

		// a lasso over the left half of the view: x values below the middle of the X range
		Canvas c = new Canvas();
		// The corners of the left half, visited as a press, two drags and a release; only v0 (X
		// 0), v1 (X 1) and v2 (X 2) lie below 5.
		int[][] points = { { 0, 0 }, { 399, 0 }, { 399, 599 }, { 0, 599 } };
		panel.mousePressed(mouse(c, MouseEvent.MOUSE_PRESSED, points[0]));
		for (int i = 1; i < points.length; i++)
			panel.mouseDragged(mouse(c, MouseEvent.MOUSE_DRAGGED, points[i]));
		panel.mouseReleased(mouse(c, MouseEvent.MOUSE_RELEASED, points[3]));

		assertEquals(1, plot.getSelectionCount());
		ScatterSelection query = plot.getSelection(0);
		assertTrue(query instanceof SelectionHull);
		// The first query takes the first query colour.
		assertSame(QueryManager.queryColors[0], query.getColor());
		assertEquals(bits(0, 1, 2), query.getRows());
		assertEquals(bits(0, 1, 2), plot.getSelectedRows());
		// edges with an end inside: 0->1, 1->3, 2->0
		assertEquals(bits(0, 1, 3), edgePlot.getSelection(query.getName()).getRows());
		// The edge indices follow the order of EDGES: 0->1 is 0, 1->3 is 1 and 2->0 is 3.
		assertEquals(bits(0, 1, 3), edgePlot.getSelectedEdges());

		panel.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE,
				KeyEvent.CHAR_UNDEFINED));
		// With one query present, Delete removes it from the plot and the edge plot and empties
		// both union sets.
		assertEquals(0, plot.getSelectionCount());
		assertEquals(0, edgePlot.getSelectionCount());
		assertTrue(plot.getSelectedRows().isEmpty());
		assertTrue(edgePlot.getSelectedEdges().isEmpty());
	}

	private static MouseEvent mouse(Canvas c, int id, int[] p) {
		// A single click of button 1 with no modifiers, at time 0, not a popup trigger.
		return new MouseEvent(c, id, 0, 0, p[0], p[1], 1, false, MouseEvent.BUTTON1);
	}

	private static BitSet bits(int... rows) {
		BitSet b = new BitSet();
		for (int r : rows)
			b.set(r);
		return b;
	}
}
