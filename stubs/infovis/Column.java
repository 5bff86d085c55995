// Stand-in for the missing infovis library: a named column of values, null meaning undefined.
package infovis;

import infovis.utils.RowIterator;

import java.text.Format;
import java.util.ArrayList;

public abstract class Column {
	private final String name;
	private final ArrayList<Object> values = new ArrayList<Object>();
	private Format format;

	protected Column(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Bookkeeping columns have names starting with '#'. */
	public boolean isInternal() {
		return name.startsWith("#");
	}

	public Format getFormat() {
		return format;
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	public int size() {
		return values.size();
	}

	/** The stored value, or null for an undefined row or one beyond the size. */
	protected Object value(int row) {
		return row >= 0 && row < values.size() ? values.get(row) : null;
	}

	/** Stores a value (null for undefined), growing the column so the row fits. */
	protected void put(int row, Object value) {
		while (values.size() <= row)
			values.add(null);
		values.set(row, value);
	}

	public boolean isValueUndefined(int row) {
		return value(row) == null;
	}

	/** The text of a value, through the format when one is set. */
	protected String text(Object value) {
		return format == null ? value.toString() : format.format(value);
	}

	/** The row's text, or null when the row is undefined. */
	public String getValueAt(int row) {
		Object value = value(row);
		return value == null ? null : text(value);
	}

	/** Parses the text into this column's value type; null when it does not fit. */
	protected Object parse(String text) {
		throw new UnsupportedOperationException("column " + name + " takes no text");
	}

	/** Empty or unparsable text leaves the row undefined. */
	public void setValueOrNullAt(int row, String text) {
		put(row, text == null || text.trim().isEmpty() ? null : parse(text.trim()));
	}

	/** The defined rows, in order. */
	public RowIterator iterator() {
		return new RowIterator() {
			int next = skip(0);

			int skip(int row) {
				while (row < size() && isValueUndefined(row))
					row++;
				return row;
			}

			public boolean hasNext() {
				return next < size();
			}

			public int nextRow() {
				int row = next;
				next = skip(row + 1);
				return row;
			}
		};
	}
}
