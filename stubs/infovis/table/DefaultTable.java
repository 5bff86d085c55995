// Stand-in for the missing infovis library: a table holding its columns in a list.
package infovis.table;

import infovis.Column;
import infovis.Table;
import infovis.utils.RowIterator;

import java.util.ArrayList;

public class DefaultTable implements Table {
	private final ArrayList<Column> columns = new ArrayList<Column>();

	public int getColumnCount() {
		return columns.size();
	}

	public Column getColumnAt(int index) {
		return columns.get(index);
	}

	public Column getColumn(String name) {
		for (Column c : columns)
			if (c.getName().equals(name))
				return c;
		return null;
	}

	/** The size of the longest column. */
	public int getRowCount() {
		int rows = 0;
		for (Column c : columns)
			rows = Math.max(rows, c.size());
		return rows;
	}

	public void addColumn(Column column) {
		columns.add(column);
	}

	public RowIterator iterator() {
		final int rows = getRowCount();
		return new RowIterator() {
			int next = 0;

			public boolean hasNext() {
				return next < rows;
			}

			public int nextRow() {
				return next++;
			}
		};
	}

	public Object getValueAt(int row, int col) {
		return getColumnAt(col).getValueAt(row);
	}
}
