// Stand-in for the missing infovis library: a column of ints.
package infovis.column;

import infovis.Column;
import infovis.Table;
import infovis.utils.IntIntSortedMap;
import infovis.utils.RowIterator;

public class IntColumn extends AbstractIntColumn {

	public IntColumn(String name) {
		super(name);
	}

	/** The int column of this name in the table, created and added when there is none. */
	public static IntColumn findColumn(Table table, String name) {
		Column c = table.getColumn(name);
		if (c == null) {
			c = new IntColumn(name);
			table.addColumn(c);
		}
		return (IntColumn) c;
	}

	/** 0 for an undefined row. */
	public int get(int row) {
		return getIntAt(row);
	}

	/** Each distinct value with the number of rows holding it. */
	public IntIntSortedMap computeValueMap() {
		IntIntSortedMap map = new IntIntSortedMap();
		for (RowIterator it = iterator(); it.hasNext();)
			map.merge(get(it.nextRow()), 1, Integer::sum);
		return map;
	}
}
