package fr.sydemex.scatterdice;

import cern.colt.function.IntObjectProcedure;
import cern.colt.list.IntArrayList;
import cern.colt.map.OpenIntObjectHashMap;

/**
 * Groups the rows of two discrete axes by their (x, y) value cell. Cells are keyed by the byte
 * codes of the axes' overlap maps.
 */
public class OverlapManager {

	public interface XYListProcedure {
		/**
		 * Called with the x and y value codes of a cell and its rows; false stops the iteration.
		 */
		boolean apply(int v1, int v2, IntArrayList rows);
	}

	private final OpenIntObjectHashMap cells = new OpenIntObjectHashMap();
	private int maxOverlapCount = 0;

	/**
	 * Both axes must manage overlaps.
	 */
	public OverlapManager(ScatterAxis x, ScatterAxis y) {
		int count = Math.min(x.getValueCount(), y.getValueCount());
		for (int row = 0; row < count; row++) {
			if (x.column.isValueUndefined(row) || y.column.isValueUndefined(row))
				continue;
			// Codes are below MAX_VALUE_FOR_OVERLAP, so one byte each.
			int key = (x.overlapMap.get(x.column.getIntAt(row)) << 8)
					| y.overlapMap.get(y.column.getIntAt(row));
			IntArrayList rows = (IntArrayList) cells.get(key);
			if (rows == null) {
				rows = new IntArrayList();
				cells.put(key, rows);
			}
			rows.add(row);
			maxOverlapCount = Math.max(maxOverlapCount, rows.size());
		}
	}

	/**
	 * The number of rows in the fullest cell.
	 */
	public int getMaxOverlapCount() {
		return maxOverlapCount;
	}

	/**
	 * Returns false if the procedure stopped the iteration.
	 */
	public boolean forEachValue(final XYListProcedure procedure) {
		return cells.forEachPair(new IntObjectProcedure() {
			public boolean apply(int key, Object rows) {
				return procedure.apply(key >> 8, key & 0xff, (IntArrayList) rows);
			}
		});
	}
}
