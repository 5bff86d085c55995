// Stand-in for the missing infovis library: a graph stored as a vertex table and an edge table.
package infovis;

import infovis.utils.RowIterator;

public interface Graph {
	Table getVertexTable();

	/** One row per edge; its first two columns are the internal "#FirstVertex" and "#SecondVertex". */
	Table getEdgeTable();

	boolean isDirected();

	int getFirstVertex(int edge);

	int getSecondVertex(int edge);

	RowIterator edgeIterator();

	int getEdgesCount();

	int getVerticesCount();

	int addVertex();

	int addEdge(int v1, int v2);
}
