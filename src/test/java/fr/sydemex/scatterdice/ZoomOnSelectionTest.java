/*
 * Zooms the ring plot's matrix onto rows 1 and 2 and checks the normalised values on the x axis
 * and on the edge axis behind e:w, as well as which points the excentric lens shows. The test
 * empties the selection, reselects the rows and turns zooming off. After each step it lets the
 * animations settle, then rechecks the values. The @After method restores the default animation
 * time that the test shortens.
 */
package fr.sydemex.scatterdice;

import static org.junit.Assert.*;

import infovis.Graph;

import java.awt.Color;
import java.util.BitSet;

import org.junit.After;
import org.junit.Test;

/** Zooming on the selection narrows every axis (edge axes too) to the selected rows. */
public class ZoomOnSelectionTest {

    /**
     * Ticks every 20 ms until neither the edge axis nor any matrix axis animates; if one never
     * stops, only the test timeout ends the loop.
     */
    static void settle(ScatterPlotMatrix spm, ScatterAxis edgeAxis) throws InterruptedException {
        boolean animating = true;
        while (animating) {
            Thread.sleep(20);
            AnimationManager.getInstance().tick();
            animating = edgeAxis.isAnimating();
            for (ScatterAxis a : spm.getAxes())
                animating |= a.isAnimating();
        }
    }

    @After
    public void restoreAnimationTime() {
        ScatterPlot.setDefaultAnimationTime(0.8);
    }

    @Test(timeout = 10000)
    public void zoomFollowsSelection() throws InterruptedException {
        ScatterPlot.setDefaultAnimationTime(0.05);
        Graph g = QueryGraphs.ring();
        ScatterPlot plot = QueryGraphs.plot(g);
        ScatterPlotMatrix spm = new ScatterPlotMatrix(g, plot);
        ExcentricLabelLens lens = plot.getExcentric();
        ScatterAxis x = spm.getAxis("x"), ew = spm.getAxis("e:w");
        // The edge axis that sits in the same matrix column as e:w.
        ScatterAxis edgeW = spm.getEdgeAxisAtColumn(spm.indexOf(ew.getColumn()));
        BaseSelection q = new BaseSelection("q0", Color.RED);
        plot.addSelection(q);
        q.setRows(QuerySculptingTest.rows(1, 2));

        spm.setZoomingOnSelection(true);
        settle(spm, edgeW);
        // x 1..2; e:w spans [1,2] and [2,3], so w 1..3 on the edge axis too
        assertEquals(0, x.getValueAt(1), 1e-9);
        assertEquals(1, x.getValueAt(2), 1e-9);
        // w now spans 1..3: edge 1 (weight 2) gives 0.5, and edge 5 (weight 6) gives (6-1) / 2 =
        // 2.5, outside 0..1.
        assertEquals(0.5, edgeW.getValueAt(1), 1e-9);
        assertEquals(2.5, edgeW.getValueAt(5), 1e-9);
        assertTrue(lens.isVisible(1) && lens.isVisible(2));
        assertFalse(lens.isVisible(0) || lens.isVisible(3));

        // an empty selection lays the axes out again
        q.setRows(new BitSet());
        // Changing the rows alone does not rezoom; updateZoom must follow.
        spm.updateZoom();
        settle(spm, edgeW);
        // The full ranges are back: x 1 over 0..5 gives 0.2, and weight 2 over 1..6 gives 0.2.
        assertEquals(0.2, x.getValueAt(1), 1e-9);
        assertEquals(0.2, edgeW.getValueAt(1), 1e-9);
        assertTrue(lens.isVisible(0));

        q.setRows(QuerySculptingTest.rows(1, 2));
        spm.updateZoom();
        settle(spm, edgeW);
        assertFalse(lens.isVisible(3));
        spm.setZoomingOnSelection(false);
        settle(spm, edgeW);
        // With zooming off, x 3 over 0..5 gives 0.6, and the lens shows row 3 again.
        assertEquals(0.6, x.getValueAt(3), 1e-9);
        assertTrue(lens.isVisible(3));
    }
}
