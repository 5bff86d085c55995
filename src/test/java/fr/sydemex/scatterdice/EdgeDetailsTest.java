package fr.sydemex.scatterdice;

import static org.junit.Assert.*;

import infovis.Graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.table.TableCellRenderer;

import org.junit.Test;

/**
 * Edge Details without its window (createEdgeTable opens a JFrame, which needs a display): the
 * edge table and its row header, as createEdgeTable wires them to the plot.
 */
public class EdgeDetailsTest {

    /** The colour painted at the left of a rendered cell. */
    static int paintedAt(EdgeTable et, int row, int col) {
        TableCellRenderer r = et.getCellRenderer(row, col);
        Component c = et.prepareRenderer(r, row, col);
        c.setSize(60, 16);
        BufferedImage img = new BufferedImage(60, 16, BufferedImage.TYPE_INT_RGB);
        c.paint(img.getGraphics());
        return img.getRGB(1, 1);
    }

    @Test
    public void edgeTableFollowsQueriesFilterAndZoom() {
        Graph g = QueryGraphs.ring();
        ScatterPlot plot = QueryGraphs.plot(g);
        EdgeTable et = new EdgeTable(plot);
        plot.addObserver(et);
        plot.getExcentric().addObserver(et);
        LineNumberTable header = new LineNumberTable(et, plot);

        assertEquals(6, et.getRowCount());
        assertEquals("w", et.getColumnName(2));
        assertEquals("b", et.getValueAt(1, 0));
        assertEquals("c", et.getValueAt(1, 1));

        Color c0 = QueryManager.queryColors[0];
        BaseSelection q = new BaseSelection("q0", c0);
        plot.addSelection(q);
        q.setRows(QuerySculptingTest.rows(1));
        // edge 0 is a -> b, edge 1 is b -> c: b's colour shows at the end cells holding b
        assertArrayEquals(new Color[] { c0 },
                ((ColoredTableCellRenderer) et.getCellRenderer(0, 1)).getColors(0));
        assertNull(((ColoredTableCellRenderer) et.getCellRenderer(0, 0)).getColors(0));
        assertEquals(c0.getRGB(), paintedAt(et, 1, 0));
        assertEquals(Color.WHITE.getRGB(), paintedAt(et, 0, 0));
        assertEquals(6, et.getRowCount());

        // the text filter: labels containing "C" (b -> c, c -> d)
        et.selectMatch("C");
        assertEquals(2, et.getRowCount());
        assertEquals(2, header.getRowCount());
        assertEquals(3, header.getValueAt(1, 0));

        // zooming on the selection keeps the edges of b
        et.selectMatch("");
        plot.setZooming(true);
        assertEquals(2, et.getRowCount());
        assertEquals("a", et.getValueAt(0, 0));
        assertEquals(2, header.getRowCount());
        q.setRows(QuerySculptingTest.rows(1, 4));
        assertEquals(4, et.getRowCount());
        plot.setZooming(false);
        assertEquals(6, header.getRowCount());
    }
}
