// Stand-in for the missing infovis library: a column of numbers.
package infovis.column;

import infovis.Column;
import infovis.utils.RowIterator;

import java.text.DecimalFormat;

public abstract class NumberColumn extends Column {

	protected NumberColumn(String name) {
		super(name);
	}

	/** The row's number, or null when undefined. */
	protected Number number(int row) {
		return (Number) value(row);
	}

	/** NaN for an undefined row. */
	public double getDoubleAt(int row) {
		Number n = number(row);
		return n == null ? Double.NaN : n.doubleValue();
	}

	public long getLongAt(int row) {
		Number n = number(row);
		return n == null ? 0 : n.longValue();
	}

	public int getIntAt(int row) {
		Number n = number(row);
		return n == null ? 0 : n.intValue();
	}

	/** The row holding the smallest value, or -1 when no row is defined. */
	public int getMinIndex() {
		return extremeIndex(1);
	}

	/** The row holding the largest value, or -1 when no row is defined. */
	public int getMaxIndex() {
		return extremeIndex(-1);
	}

	private int extremeIndex(int sign) {
		int best = -1;
		for (RowIterator it = iterator(); it.hasNext();) {
			int row = it.nextRow();
			if (best == -1 || sign * Double.compare(getDoubleAt(row), getDoubleAt(best)) < 0)
				best = row;
		}
		return best;
	}

	public double getDoubleMin() {
		return getDoubleAt(getMinIndex());
	}

	public double getDoubleMax() {
		return getDoubleAt(getMaxIndex());
	}

	/** The boxed value of this column's type that the format receives. */
	protected Object box(double value) {
		return value;
	}

	/** Formats a number as this column shows its values; without a format, a tick such as 0.1 * 6 shows as 0.6. */
	public String format(double value) {
		return getFormat() != null ? text(box(value)) : new DecimalFormat("0.######").format(value);
	}
}
