// Stand-in for the missing infovis library: a column of ints.
package infovis.column;

public abstract class AbstractIntColumn extends NumberColumn {

	protected AbstractIntColumn(String name) {
		super(name);
	}

	@Override
	protected Object parse(String text) {
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	protected Object box(double value) {
		return (int) Math.round(value);
	}

	/** Sets the row, growing the column so it fits. */
	public void setExtend(int row, int value) {
		put(row, value);
	}
}
