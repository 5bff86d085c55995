// Stand-in for the missing infovis library: a column of intervals; a row's number is its middle.
package infovis.data;

import infovis.column.NumberColumn;
import infovis.utils.RowIterator;

public class IntervalColumn extends NumberColumn {

	public IntervalColumn(String name) {
		super(name);
	}

	/** The row's DoubleInterval, or null when undefined. */
	public Object get(int row) {
		return value(row);
	}

	/** Sets the row, growing the column so it fits. */
	public void set(int row, DoubleInterval interval) {
		put(row, interval);
	}

	@Override
	protected Number number(int row) {
		DoubleInterval i = (DoubleInterval) value(row);
		return i == null ? null : (i.getMin() + i.getMax()) / 2;
	}

	/** The smallest lower bound (NaN when no row is defined). */
	@Override
	public double getDoubleMin() {
		double min = Double.NaN;
		for (RowIterator it = iterator(); it.hasNext();) {
			double m = ((DoubleInterval) get(it.nextRow())).getMin();
			if (Double.isNaN(min) || m < min)
				min = m;
		}
		return min;
	}

	/** The largest upper bound (NaN when no row is defined). */
	@Override
	public double getDoubleMax() {
		double max = Double.NaN;
		for (RowIterator it = iterator(); it.hasNext();) {
			double m = ((DoubleInterval) get(it.nextRow())).getMax();
			if (Double.isNaN(max) || m > max)
				max = m;
		}
		return max;
	}
}
