// Stand-in for the missing infovis library: a graph whose edges are rows of "#FirstVertex" and
// "#SecondVertex" in the edge table.
package infovis.graph;

import infovis.Graph;
import infovis.Table;
import infovis.column.IntColumn;
import infovis.table.DefaultTable;
import infovis.utils.RowIterator;

public class DefaultGraph implements Graph {
	private final boolean directed;
	private int verticesCount;
	private final IntColumn first = new IntColumn("#FirstVertex");
	private final IntColumn second = new IntColumn("#SecondVertex");
	private final DefaultTable edgeTable = new DefaultTable();
	// Vertices without any attribute yet still count as rows.
	private final DefaultTable vertexTable = new DefaultTable() {
		@Override
		public int getRowCount() {
			return Math.max(verticesCount, super.getRowCount());
		}
	};

	/** A directed graph. */
	public DefaultGraph() {
		this(true);
	}

	public DefaultGraph(boolean directed) {
		this.directed = directed;
		edgeTable.addColumn(first);
		edgeTable.addColumn(second);
	}

	public Table getVertexTable() {
		return vertexTable;
	}

	public Table getEdgeTable() {
		return edgeTable;
	}

	public boolean isDirected() {
		return directed;
	}

	public int getFirstVertex(int edge) {
		return first.get(edge);
	}

	public int getSecondVertex(int edge) {
		return second.get(edge);
	}

	public RowIterator edgeIterator() {
		return first.iterator();
	}

	public int getEdgesCount() {
		return first.size();
	}

	public int getVerticesCount() {
		return verticesCount;
	}

	public int addVertex() {
		return verticesCount++;
	}

	public int addEdge(int v1, int v2) {
		int edge = first.size();
		first.setExtend(edge, v1);
		second.setExtend(edge, v2);
		return edge;
	}
}
