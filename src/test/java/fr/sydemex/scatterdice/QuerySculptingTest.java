/*
 * Checks that queries on the shared ring graph drive both the vertex plot and its edge plot. A
 * lasso and then a rectangle each become a SelectionHull on the plot, plus a BaseSelection of the
 * same colour on the edge plot that is picked with the rows selected so far. The test then reads
 * the union sets, the per-row colour arrays and the averaged colours, and removes the second query
 * in two steps on each plot. Last, it builds the first query's hull on the numeric axes and on the
 * interval axis e:w.
 */
package fr.sydemex.scatterdice;

import static org.junit.Assert.*;

import hull.Triangle;
import hull.Vertex;
import infovis.Graph;
import infovis.data.IntervalColumn;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.geom.Rectangle2D;
import java.util.BitSet;
import java.util.Vector;

import org.junit.Test;

/** A lasso makes a query on the plot and on the edge plot; removing it restores the sets. */
public class QuerySculptingTest {

    /**
     * Builds a BitSet holding just the given indices, or an empty one with no arguments;
     * ZoomOnSelectionTest uses it too.
     */
    static BitSet rows(int... r) {
        BitSet b = new BitSet();
        for (int i : r)
            b.set(i);
        return b;
    }

    @Test
    public void lassoMakesQueries() {
        Graph g = QueryGraphs.ring();
        ScatterPlot plot = QueryGraphs.plot(g);
        Color c0 = QueryManager.queryColors[0], c1 = QueryManager.queryColors[1];

        // points in pick space: 1 (200,400), 2 (400,200), 3 (600,600); 0, 4, 5 lie outside
        Polygon lasso = new Polygon(new int[] { 100, 450, 700, 600, 150 },
                new int[] { 350, 100, 550, 700, 500 }, 5);
        SelectionHull q0 = new SelectionHull("q0", c0, 10);
        plot.addSelection(q0);
        q0.setRows(plot.pick(lasso));
        assertEquals(rows(1, 2, 3), plot.getSelectedRows());
        assertEquals(rows(0, 4, 5), plot.getUnSelectedRows());

        // the lasso's edges: those with an end among 1..3
        BaseSelection e0 = new BaseSelection("q0", c0);
        plot.getEdgePlot().addSelection(e0);
        // The edge pick gets the lasso and the vertex rows already selected: ring edges 0 (0-1), 1
        // (1-2), 2 (2-3) and 3 (3-4) touch rows 1..3, while edges 4 (4-5) and 5 (5-0) do not.
        e0.setRows(plot.getEdgePlot().pick(lasso, plot.getSelectedRows()));
        assertEquals(rows(0, 1, 2, 3), plot.getEdgePlot().getSelectedEdges());
        assertArrayEquals(new Color[] { c0 }, plot.getEdgePlot().getColors(2));
        // An edge with no query gets null, not an empty array.
        assertNull(plot.getEdgePlot().getColors(4));

        // Spans x 550..850 and y 550..1050, at 200 per unit: it takes row 3 at (600,600) and row 4
        // at (800,1000), but not row 5 at (1000,800); edge 4 (4-5) joins the edge set.
        Rectangle2D box = new Rectangle2D.Double(550, 550, 300, 500);
        SelectionHull q1 = new SelectionHull("q1", c1, 10);
        plot.addSelection(q1);
        q1.setRows(plot.pick(box));
        BaseSelection e1 = new BaseSelection("q1", c1);
        plot.getEdgePlot().addSelection(e1);
        e1.setRows(plot.getEdgePlot().pick(box, plot.getSelectedRows()));
        assertEquals(rows(0, 1, 2, 3, 4), plot.getEdgePlot().getSelectedEdges());
        assertEquals(rows(1, 2, 3, 4), plot.getSelectedRows());
        // Row 3 lies in both queries, so its colours come in the order the queries were added.
        assertArrayEquals(new Color[] { c0, c1 }, plot.getColors(3));
        assertNull(plot.getColors(0));
        double[] avg = new double[3];
        plot.getAverageSelectionColor(3, avg);
        // The average is per channel over the row's queries, scaled to 0..1: (g0 + g1) / 2 / 255.
        assertEquals((c0.getGreen() + c1.getGreen()) / 510.0, avg[1], 1e-9);
        plot.getAverageSelectionColor(4, avg);
        // Row 4 lies only in q1, so the average is just c1's red over 255.
        assertEquals(c1.getRed() / 255.0, avg[0], 1e-9);

        // removing q1 as the viewer does: removeSelection leaves the sets, update rebuilds them
        plot.removeSelection(q1);
        plot.update(q1, null);
        // Only e1 held edge 4, so after this pair of calls the edge set falls back to 0..3.
        plot.getEdgePlot().removeSelection(e1);
        plot.getEdgePlot().update(e1, null);
        assertEquals(rows(0, 1, 2, 3), plot.getEdgePlot().getSelectedEdges());
        assertEquals(rows(1, 2, 3), plot.getSelectedRows());
        assertEquals(rows(0, 4, 5), plot.getUnSelectedRows());
        assertArrayEquals(new Color[] { c0 }, plot.getColors(3));

        q0.computeHull(plot.getXAxis(), plot.getYAxis(), null);
        assertFalse(q0.getFaces().isEmpty());

        // on the interval axis e:w the rows are boxes: [1,2] [2,3] [3,4] of 1..6 give x 0..600
        ScatterAxis ew = ScatterAxis.create((IntervalColumn) g.getVertexTable().getColumn("e:w"));
        q0.computeHull(ew, plot.getYAxis(), null);
        // Scans every vertex of every hull triangle for the extreme integer x coordinates.
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        for (Object f : q0.getFaces())
            for (Object v : ((Triangle) f).getVertices()) {
                int x = ((Vertex) v).getCoords()[0];
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
            }
        // Pick space is 1000 per normalised unit, so intervals 1..4 within 1..6 give (1-1)/5 *
        // 1000 = 0 and (4-1)/5 * 1000 = 600; the delta of 1 allows rounding.
        assertEquals(0, minX, 1);
        assertEquals(600, maxX, 1);
        // with radius 0 and no z axis the boxes still get a depth
        q0.setRadius(0);
        q0.computeHull(ew, plot.getYAxis(), null);
        assertNotNull(q0.getFaces());
    }
}
