package fr.sydemex.scatterdice;

import static org.junit.Assert.*;

import infovis.Graph;
import infovis.column.DoubleColumn;
import infovis.graph.DefaultGraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.junit.After;
import org.junit.Test;

/**
 * Queued steps play through the plot's rotation one after the other; a scratch commits past
 * halfway. The matrix starts on columns a, b, c at (1, 2), i.e. x = b and y = c.
 */
public class NavigationAnimationTest {
	final GLRecorder rec = new GLRecorder();
	final ScatterPlot plot;
	final ScatterPlotMatrix spm;

	public NavigationAnimationTest() {
		Graph g = new DefaultGraph();
		DoubleColumn[] cols = { new DoubleColumn("a"), new DoubleColumn("b"), new DoubleColumn("c") };
		for (int v = 0; v < 3; v++) {
			g.addVertex();
			for (int c = 0; c < 3; c++)
				cols[c].setExtend(v, (v + c) % 3);
		}
		for (DoubleColumn c : cols)
			g.getVertexTable().addColumn(c);
		plot = new ScatterPlot(g);
		spm = new ScatterPlotMatrix(g, plot);
		for (ScatterAxis axis : spm.getAxes())
			axis.init(rec.gl, rec.fonts);
	}

	@After
	public void resetTime() {
		ScatterPlot.setDefaultAnimationTime(0.8);
	}

	@Test(timeout = 5000)
	public void aQueuedJumpRotatesAxisByAxis() throws Exception {
		ScatterPlot.setDefaultAnimationTime(0.02);
		ScatterAxis a = spm.getAxis("a"), b = spm.getAxis("b"), c = spm.getAxis("c");
		spm.jumpTo(0, 0);
		// first step: the x axis turns to a
		assertTrue(plot.isAnimating());
		assertSame(a, plot.getZAxis());
		plot.draw(rec.gl, false);
		assertSame(b, plot.getXAxis());

		GLRecorder.elapse(0.02);
		plot.draw(rec.gl, false);
		// a took its place, and the y step started
		assertSame(a, plot.getXAxis());
		assertSame(c, plot.getYAxis());
		assertSame(a, plot.getZAxis());

		GLRecorder.elapse(0.02);
		plot.draw(rec.gl, false);
		assertSame(a, plot.getYAxis());
		assertFalse(plot.isAnimating());
		assertEquals(0, spm.getPosX());
		assertEquals(0, spm.getPosY());
	}

	@Test(timeout = 5000)
	public void changeAnimationTimeRetimesTheRotation() throws Exception {
		ScatterPlot.setDefaultAnimationTime(60);
		spm.jumpTo(0, 2);
		GLRecorder.elapse(0.02);
		plot.draw(rec.gl, false);
		assertTrue(plot.isAnimating());

		spm.changeAnimationTime(0.01);
		GLRecorder.elapse(0.01);
		plot.draw(rec.gl, false);
		assertFalse(plot.isAnimating());
		assertSame(spm.getAxis("a"), plot.getXAxis());
	}

	@Test
	public void axisAndSelectionChangesNotifyButPlayNoQueuedStep() {
		final ArrayList<Object> seen = new ArrayList<Object>();
		plot.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				seen.add(arg);
			}
		});
		ScatterPlot.setDefaultAnimationTime(60);
		spm.jumpTo(0, 0); // x turns to a; y waits in the queue
		ScatterAxis c = plot.getYAxis();
		plot.setYAxis(c); // as the miniatures are drawn
		assertTrue(seen.contains(c));
		BaseSelection query = new BaseSelection("q", Color.red);
		plot.addSelection(query);
		query.setRows(plot.getUnSelectedRows()); // a lasso while the path plays
		assertEquals(3, plot.getSelectedRows().cardinality());
		assertSame(spm.getAxis("a"), plot.getZAxis());
		assertEquals(2, spm.getPosY());
	}

	@Test(timeout = 5000)
	public void aMiniatureDrawnAsTheRotationEndsLeavesTheEndToTheView() throws Exception {
		ScatterPlot.setDefaultAnimationTime(0.02);
		spm.jumpTo(0, 2); // x turns from b to a
		GLRecorder.elapse(0.02);
		ScatterAxis x = plot.getXAxis();
		plot.setXAxis(spm.getAxis("c")); // the matrix draws a miniature, then restores the axis
		plot.draw(rec.gl, true);
		plot.setXAxis(x);
		plot.draw(rec.gl, false);
		assertSame(spm.getAxis("a"), plot.getXAxis());
	}

	@Test
	public void aScratchCommitsOnlyPastHalfway() {
		// 1000 x 1000 view: the matrix is 580 wide at (50, 50), 4 cells of 145 with the labels;
		// the current cell (1, 2) is centred on (50 + 2.5 * 145, 50 + 2.5 * 145).
		Dimension view = new Dimension(1000, 1000);
		double centre = 50 + 2.5 * 145;
		for (double frac : new double[] { 0.3, 0.7 }) {
			spm.hover(new Point2D.Double(centre, centre), view);
			spm.mousePress(MouseEvent.BUTTON1, view);
			spm.drag(new Point2D.Double(centre + frac * 145, centre), view);
			assertSame(spm.getAxis("c"), plot.getZAxis());
			assertEquals(frac, plot.getParam().getValue(), 1e-9);
			plot.draw(rec.gl, false); // a scratch is not finished by draw
			assertTrue(plot.isAnimating());
			spm.mouseRelease(MouseEvent.BUTTON1, view);
			assertFalse(plot.isAnimating());
			assertSame(spm.getAxis(frac < 0.5 ? "b" : "c"), plot.getXAxis());
			assertEquals(frac < 0.5 ? 1 : 2, spm.getPosX());
		}
	}

	@Test(timeout = 5000)
	public void aTableWithoutEdgesNavigatesAndComesToRest() throws Exception {
		ScatterPlot.setDefaultAnimationTime(0.02);
		ScatterDicePanel panel = ScatterDicePanel.open("data/example.csv");
		ScatterPlot p = panel.getScatterPlot();
		ScatterPlotMatrix m = panel.getScatterPlotMatrix();
		for (ScatterAxis axis : m.getAxes())
			axis.init(rec.gl, rec.fonts);
		m.jumpTo(0, 1);
		while (p.isAnimating()) {
			GLRecorder.elapse(0.02);
			p.draw(rec.gl, false);
		}
		assertSame(m.getAxisAtColumn(0), p.getXAxis());
		assertSame(m.getAxisAtRow(1), p.getYAxis());
		// at rest the rotation parameter is back to 0, as on a graph
		assertEquals(0, p.getParam().getValue(), 0);
	}
}
