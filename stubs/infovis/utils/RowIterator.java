// Stand-in for the missing infovis library: iterates row indices.
package infovis.utils;

public interface RowIterator {
	boolean hasNext();

	int nextRow();
}
