package fr.sydemex.scatterdice;

import infovis.Graph;
import infovis.column.DoubleColumn;
import infovis.column.StringColumn;
import infovis.data.DoubleInterval;
import infovis.data.IntervalColumn;
import infovis.graph.DefaultGraph;

/**
 * The graph the query tests share: a ring of six vertices a..f. Vertex columns x (0..5),
 * y (0 2 1 3 5 4) and e:w, the interval of the edge weights w (1..6) around each vertex.
 */
class QueryGraphs {

    static Graph ring() {
        Graph g = new DefaultGraph();
        for (int v = 0; v < 6; v++)
            g.addVertex();
        DoubleColumn w = new DoubleColumn("w");
        g.getEdgeTable().addColumn(w);
        for (int v = 0; v < 6; v++)
            w.setExtend(g.addEdge(v, (v + 1) % 6), v + 1);

        StringColumn name = new StringColumn("name");
        DoubleColumn x = new DoubleColumn("x");
        DoubleColumn y = new DoubleColumn("y");
        IntervalColumn ew = new IntervalColumn("e:w");
        double[] ys = { 0, 2, 1, 3, 5, 4 };
        for (int v = 0; v < 6; v++) {
            name.setExtend(v, String.valueOf((char) ('a' + v)));
            x.setExtend(v, v);
            y.setExtend(v, ys[v]);
            // edges v-1 -> v (weight v, or 6 for vertex 0) and v -> v+1 (weight v+1)
            ew.set(v, new DoubleInterval(v == 0 ? 1 : v, v == 0 ? 6 : v + 1));
        }
        g.getVertexTable().addColumn(name);
        g.getVertexTable().addColumn(x);
        g.getVertexTable().addColumn(y);
        g.getVertexTable().addColumn(ew);
        return g;
    }

    /** A plot of the ring on x and y, with its lens. */
    static ScatterPlot plot(Graph g) {
        ScatterPlot plot = new ScatterPlot(g);
        plot.setXAxis(ScatterAxis.create((DoubleColumn) g.getVertexTable().getColumn("x")));
        plot.setYAxis(ScatterAxis.create((DoubleColumn) g.getVertexTable().getColumn("y")));
        plot.setExcentric(new ExcentricLabelLens(plot));
        return plot;
    }
}
