package fr.sydemex.scatterdice.graphedge;

import fr.sydemex.scatterdice.ScatterAxis;

import java.util.ArrayList;

/**
 * The factory for directed graphs. An edge's direction is shown by the renderer (colour
 * gradient from the first vertex to the second, and the in/out opacity rule of EdgePlot), so
 * the shapes are chosen as for undirected graphs.
 */
public class DirectedEdgeDrawingFactory extends UndirectedEdgeDrawingFactory {
	public DirectedEdgeDrawingFactory(ArrayList<ScatterAxis> axes) {
		super(axes);
	}
}
