// Stand-in for the missing infovis library: a view of a table without the columns a filter hides.
package infovis.table;

import infovis.Column;
import infovis.Table;
import infovis.column.ColumnFilter;

import java.util.ArrayList;

/** Same rows and same Column objects as the base table, in the same order. */
public class FilteredTable implements Table {
	private final Table base;
	private final ColumnFilter filter;

	public FilteredTable(Table base, ColumnFilter filter) {
		this.base = base;
		this.filter = filter;
	}

	private ArrayList<Column> shown() {
		ArrayList<Column> shown = new ArrayList<Column>();
		for (int i = 0; i < base.getColumnCount(); i++)
			if (!filter.filter(base.getColumnAt(i)))
				shown.add(base.getColumnAt(i));
		return shown;
	}

	public int getColumnCount() {
		return shown().size();
	}

	public Column getColumnAt(int index) {
		return shown().get(index);
	}

	public Column getColumn(String name) {
		Column c = base.getColumn(name);
		return c == null || filter.filter(c) ? null : c;
	}

	public int getRowCount() {
		return base.getRowCount();
	}

	/** Adds the column to the base table. */
	public void addColumn(Column column) {
		base.addColumn(column);
	}

	public Object getValueAt(int row, int col) {
		return getColumnAt(col).getValueAt(row);
	}
}
