// Stand-in for the missing infovis library: a table of named columns that share row indices.
package infovis;

public interface Table {
	int getColumnCount();

	Column getColumnAt(int index);

	/** The column with this name, or null when there is none. */
	Column getColumn(String name);

	int getRowCount();

	void addColumn(Column column);

	/** The text of a cell, as the column shows it. */
	Object getValueAt(int row, int col);
}
