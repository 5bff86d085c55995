/*
 * Axis for a column whose cells are DoubleInterval ranges. Each row maps to a scaled start and
 * end, and filter keeps rows whose interval overlaps a range. setFilter refits the axis bounds to
 * the intervals of the selected rows. The constructor keeps a second reference cast to
 * IntervalColumn, so the column must be both kinds.
 */
package fr.sydemex.scatterdice.axes;

import infovis.column.NumberColumn;
import infovis.data.DoubleInterval;
import infovis.data.IntervalColumn;

import java.util.BitSet;

public class IntervalScatterAxis extends NumberScatterAxis {

	protected IntervalColumn intervalCol;

	public IntervalScatterAxis(NumberColumn column) {
		super(column);
		intervalCol = (IntervalColumn) column;
	}

	@Override
	public double getMin(int index) {
		if (column.isValueUndefined(index))
			return Double.NaN;
		DoubleInterval item = (DoubleInterval) intervalCol.get(index);
		return (item.getMin() - getMin()) * getScale();
	}

	@Override
	public double getMax(int index) {
		if (column.isValueUndefined(index))
			return Double.NaN;
		DoubleInterval item = (DoubleInterval) intervalCol.get(index);
		return (item.getMax() - getMin()) * getScale();
	}

	@Override
	public BitSet filter(double min, double max) {
		BitSet rows = new BitSet();
		int row = getValueCount();
		while (--row >= 0) {
			double minValue = this.getMin(row);
			if (Double.isNaN(minValue))
				continue;
			double maxValue = this.getMax(row);
			if (Double.isNaN(maxValue))
				continue;
			// Keeps any row whose interval touches [min, max], partial overlap included; min and
			// max are in the same scaled units as getMin(int).
			if (minValue > max || maxValue < min)
				continue;
			rows.set(row);
		}
		return rows;
	}

	@Override
	public void setFilter(BitSet rows) {
		if (rows == null) {
			// A null set means no filter, so the full linear layout is restored.
			layoutLinear();
			return;
		}
		// Starts reversed (column max, column min) so the first interval replaces both; if no row
		// is set, they stay reversed when passed to setMinMax.
		double _min = column.getDoubleMax();
		double _max = column.getDoubleMin();
		for (int index = rows.nextSetBit(0); index >= 0; index = rows.nextSetBit(index + 1)) {
			DoubleInterval item = (DoubleInterval) intervalCol.get(index);
			if (item == null)
				continue;
			_min = Math.min(_min, item.getMin());
			_max = Math.max(_max, item.getMax());
		}
		setMinMax(_min, _max);
	}

}
