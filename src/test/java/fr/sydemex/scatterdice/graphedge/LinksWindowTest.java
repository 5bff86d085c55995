package fr.sydemex.scatterdice.graphedge;

import static org.junit.Assert.*;

import fr.sydemex.scatterdice.ScatterAxis;
import fr.sydemex.scatterdice.graphedge.JEdgeConfigurator.JRealSlider;

import infovis.column.CstColumn;
import infovis.column.DoubleColumn;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.Test;

/**
 * What the Links window reaches headless (the JFrame itself needs a display): the
 * factory's method list, the spline's settings panel and the "Apply to all" rule.
 */
public class LinksWindowTest {
	final ScatterAxis a, b, cst;
	final ArrayList<ScatterAxis> axes;
	final EdgeDrawingFactory factory;

	public LinksWindowTest() {
		DoubleColumn ca = new DoubleColumn("a"), cb = new DoubleColumn("b");
		for (int i = 0; i < 3; i++) {
			ca.setExtend(i, i); // sorted
			cb.setExtend(i, 2 - i * i);
		}
		a = ScatterAxis.create(ca);
		b = ScatterAxis.create(cb);
		cst = ScatterAxis.create(new CstColumn("CST", 1, 3));
		axes = new ArrayList<ScatterAxis>(Arrays.asList(a, b, cst));
		factory = new DirectedEdgeDrawingFactory(axes);
	}

	@Test
	public void methodComboAgreesWithTheFactory() {
		String[] names = factory.getAvailableMethods();
		assertTrue(Arrays.asList(names).contains(factory.getDefaultMethod()));
		// update() selects getMethodIndex of each pair's method: every first-use method is listed.
		for (ScatterAxis x : axes)
			for (ScatterAxis y : axes)
				assertTrue(factory.getMethodIndex(factory.getDrawingMethod(x, y)) >= 0);
		// commit() stores the selected name; update() must select the same index back.
		for (int i = 0; i < names.length; i++) {
			factory.setDrawingMethod(a, b, names[i]);
			assertEquals(i, factory.getMethodIndex(factory.getDrawingMethod(a, b)));
		}
		try {
			factory.setDrawingMethod(a, b, "Bezier");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void pairPropertiesChooseTheMethod() {
		assertTrue(EdgeDrawingFactory.isSorted(a) && !EdgeDrawingFactory.isSorted(b));
		assertTrue(EdgeDrawingFactory.isConstant(cst) && !EdgeDrawingFactory.isConstant(a));
		// a constant y axis lays the points on a line: a vertical arch lifts the edges off it
		double[] p = new double[3];
		EdgeDrawingMethod m = factory.getDrawingMethod(b, cst);
		m.setExtremities(new double[] { 0, 0, 0 }, new double[] { 10, 0, 0 });
		m.getPoint(0.5, p);
		assertArrayEquals(new double[] { 5, 5, 0 }, p, 1e-9);
		// a sorted x axis: the spline bends along y
		assertEquals(SplineEdge.VERTICAL, ((SplineEdge) factory.getDrawingMethod(a, b)).getOrientation());
	}

	@Test
	public void splineSettingsPanelChangesThePairsMethod() {
		SplineEdge spline = (SplineEdge) factory.getDrawingMethod(a, b);
		Container panel = (Container) spline.getConfigurator(null);
		JComboBox direction = (JComboBox) panel.getComponent(1);
		JRealSlider curvature = (JRealSlider) panel.getComponent(3);
		JRealSlider angle = (JRealSlider) panel.getComponent(5);
		assertEquals(spline.getOrientation(), direction.getSelectedIndex());

		direction.setSelectedIndex(SplineEdge.BOTH);
		curvature.setDoubleValue(-1);
		angle.setValue(500);
		assertEquals(SplineEdge.BOTH, spline.getOrientation());
		assertEquals(-1, spline.getBendingAmount(), 1e-9);
		assertEquals(Math.PI / 4, spline.getBendingAngle(), 1e-9);

		// makeCompactGrid: labels in one column, widgets in the next, one row under the other
		panel.setSize(panel.getPreferredSize());
		panel.doLayout();
		Component label1 = panel.getComponent(0), label2 = panel.getComponent(2);
		assertTrue(label1 instanceof JLabel && label1.getX() == label2.getX());
		assertTrue(direction.getX() >= label1.getX() + label1.getWidth());
		assertTrue(label2.getY() >= label1.getY() + label1.getHeight());
		assertTrue(panel.getPreferredSize().height >= angle.getY() + angle.getHeight());
	}

	@Test
	public void applyToAllGivesEveryPairItsOwnCopy() {
		// JEdgeConfigurator.applyToAll: every other pair gets model.copy() through setDrawingMethod.
		SplineEdge model = new SplineEdge(0.3, -1.5);
		model.setOrientation(SplineEdge.HORIZONTAL);
		factory.setDrawingMethod(a, b, model);
		for (ScatterAxis x : axes)
			for (ScatterAxis y : axes)
				if (x != a || y != b)
					factory.setDrawingMethod(x, y, model.copy());

		for (ScatterAxis x : axes)
			for (ScatterAxis y : axes) {
				SplineEdge s = (SplineEdge) factory.getDrawingMethod(x, y);
				assertEquals(x == a && y == b, s == model);
				assertEquals(0.3, s.getBendingAngle(), 0);
				assertEquals(-1.5, s.getBendingAmount(), 0);
				assertEquals(SplineEdge.HORIZONTAL, s.getOrientation());
			}
	}
}
