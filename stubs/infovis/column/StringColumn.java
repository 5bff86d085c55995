// Stand-in for the missing infovis library: a column of strings.
package infovis.column;

import infovis.Column;
import infovis.Table;

public class StringColumn extends Column {

	public StringColumn(String name) {
		super(name);
	}

	/** The string column of this name in the table, created and added when there is none. */
	public static StringColumn findColumn(Table table, String name) {
		Column c = table.getColumn(name);
		if (c == null) {
			c = new StringColumn(name);
			table.addColumn(c);
		}
		return (StringColumn) c;
	}

	@Override
	protected Object parse(String text) {
		return text;
	}

	public String get(int row) {
		return (String) value(row);
	}

	public void set(int row, String value) {
		put(row, value);
	}

	/** Sets the row, growing the column so it fits. */
	public void setExtend(int row, String value) {
		put(row, value);
	}

	/** Sets a row within the current size; setExtend grows the column. */
	public void setValueAt(int row, String value) {
		if (row >= size())
			throw new ArrayIndexOutOfBoundsException(row);
		put(row, value);
	}
}
