package fr.sydemex.scatterdice;

import static org.junit.Assert.*;

import cern.colt.list.IntArrayList;

import infovis.column.IntColumn;
import infovis.column.StringColumn;
import infovis.table.DefaultTable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.media.opengl.GL2;

import org.junit.Test;

/**
 * View settings and Java2D drawing, on rows p, q, r sharing (1, 5) and s at (3, 6).
 */
public class ViewSettingsTest {
	final GLRecorder rec = new GLRecorder();
	final ScatterPlot plot;

	public ViewSettingsTest() {
		DefaultTable t = new DefaultTable();
		StringColumn name = new StringColumn("name");
		IntColumn x = new IntColumn("x"), y = new IntColumn("y");
		String[] names = { "p", "q", "r", "s" };
		int[][] xy = { { 1, 5 }, { 1, 5 }, { 1, 5 }, { 3, 6 } };
		for (int i = 0; i < 4; i++) {
			name.setExtend(i, names[i]);
			x.setExtend(i, xy[i][0]);
			y.setExtend(i, xy[i][1]);
		}
		t.addColumn(name);
		t.addColumn(x);
		t.addColumn(y);
		plot = new ScatterPlot(t);
		plot.setXAxis(ScatterAxis.create(x));
		plot.setYAxis(ScatterAxis.create(y));
		plot.getXAxis().init(rec.gl, rec.fonts);
		plot.getYAxis().init(rec.gl, rec.fonts);
		plot.init(rec.gl, rec.fonts);
		plot.setExcentric(new ExcentricLabelLens(plot));
	}

	double[] pos(int row) {
		return plot.getPos(row, false, false, new double[3]);
	}

	@Test(timeout = 5000)
	public void jitterSpreadsSharedValuesAndShowJitterFalseBringsThemBack() throws Exception {
		ScatterPlot bare = new ScatterPlot(plot.getTable()); // no axes yet: nothing to lay out
		bare.setShowJitter(false);
		bare.setShowJitter(true);

		plot.setShowJitter(true);
		GLRecorder.elapse(0.3);
		for (int i = 0; i < 3; i++)
			for (int j = i + 1; j < 3; j++)
				assertNotEquals(pos(i)[0] + "," + pos(i)[1], pos(j)[0] + "," + pos(j)[1]);
		assertArrayEquals(new double[] { 50, 50, 0 }, pos(3), 1e-9); // alone in its cell

		plot.setShowJitter(false);
		GLRecorder.elapse(0.3);
		for (int i = 0; i < 3; i++)
			assertArrayEquals(new double[] { -50, -50, 0 }, pos(i), 1e-9);

		// A cell of one row stays put, even with the infinite spacing of a plot without overlaps.
		double[] dx = { 7 }, dy = { 7 };
		OverlapLayout layout = new DefaultOverlapLayout();
		layout.beginLayout(plot, dx, dy);
		layout.computeLayout(0, 0, new IntArrayList(new int[] { 0 }), Double.POSITIVE_INFINITY);
		layout.endLayout();
		assertEquals(0, dx[0] + dy[0], 0);
	}

	@Test(timeout = 5000)
	public void labelsFadeInAndOut() throws Exception {
		plot.setDrawLabels(true);
		GLRecorder.elapse(0.08);
		plot.draw(rec.gl, false);
		assertTrue(rec.texts.containsAll(java.util.Arrays.asList("p", "q", "r", "s")));
		float alpha = rec.alphas.get(0);
		assertTrue(alpha > 0 && alpha < 1);

		GLRecorder.elapse(0.15);
		rec.alphas.clear();
		plot.draw(rec.gl, false);
		assertEquals(1, rec.alphas.get(0), 1e-6);

		plot.setDrawLabels(false);
		GLRecorder.elapse(0.2);
		rec.texts.clear();
		plot.draw(rec.gl, false);
		assertFalse(rec.texts.contains("p"));
	}

	@Test
	public void coordinateBoxAndPointsOrBoxes() {
		plot.draw(rec.gl, false);
		assertEquals(0, rec.count(GL2.GL_LINES));
		assertEquals(4, rec.count(GL2.GL_POINTS));

		plot.setShowCoordinates(true);
		plot.setDrawPoints(false);
		rec.clear();
		plot.draw(rec.gl, false);
		assertEquals(24, rec.count(GL2.GL_LINES)); // the box's 12 edges
		assertEquals(0, rec.count(GL2.GL_POINTS));
		assertEquals(4 * 24, rec.count(GL2.GL_QUADS)); // a box of 6 faces per row

		// a row undefined in the colour column (p) takes the colour of the lowest value (q), not NaN
		IntColumn c = new IntColumn("c");
		c.setExtend(1, 0);
		c.setExtend(3, 2);
		plot.setColorAxis(ScatterAxis.create(c));
		double[] undefined = new double[4], lowest = new double[4];
		plot.getColor(0, undefined, false);
		plot.getColor(1, lowest, false);
		assertArrayEquals(lowest, undefined, 0);
	}

	@Test
	public void stagedAnimationOpensTheDepthBeforeTurning() {
		ScatterAxis z = ScatterAxis.create((IntColumn) plot.getTable().getColumn("y"));
		z.init(rec.gl, rec.fonts);
		plot.animateStep(z, null, null, 1, 0, 0.2);
		plot.draw(rec.gl, false);
		// at 0.2 the first phase (0.3) is not over: no turn yet, two thirds of the depth
		assertEquals(0, rec.rotations.get(1)[0], 1e-9);
		assertEquals(50 * 2 / 3.0 - 0.1 / 3, pos(0)[2], 1e-9);

		plot.setStagedAnimation(false);
		rec.clear();
		plot.draw(rec.gl, false);
		assertEquals(-18, rec.rotations.get(1)[0], 1e-9); // the camera turns by 0.2 * 90 around y
		assertEquals(50, pos(0)[2], 1e-9);
	}

	@Test
	public void java2DDrawsThePointsAndTheTickLabels() {
		plot.getXAxis().init(null, new FontManager());
		plot.getYAxis().init(null, new FontManager());
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 200);
		g.translate(100, 100);
		plot.draw(g);
		// p sits at (-50, -50), s at (50, 50)
		assertTrue(drawn(image, 48, 48, 52, 52) && drawn(image, 148, 148, 152, 152));
		assertFalse(drawn(image, 60, 60, 140, 140));
		// x tick labels every 0.25 sit on y = -55, left of the x title drawn from x = 0 on
		assertTrue(drawn(image, 60, 25, 98, 47));
	}

	static boolean drawn(BufferedImage image, int x0, int y0, int x1, int y1) {
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++)
				if (image.getRGB(x, y) != Color.WHITE.getRGB())
					return true;
		return false;
	}
}
