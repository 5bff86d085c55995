// Stand-in for the missing infovis library: a column of doubles.
package infovis.column;

public class DoubleColumn extends NumberColumn {

	public DoubleColumn(String name) {
		super(name);
	}

	@Override
	protected Object parse(String text) {
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void set(int row, double value) {
		put(row, value);
	}

	/** Sets the row, growing the column so it fits. */
	public void setExtend(int row, double value) {
		put(row, value);
	}
}
