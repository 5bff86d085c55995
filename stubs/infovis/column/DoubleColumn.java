// Stand-in for the missing infovis library: a column of doubles.
package infovis.column;

import java.text.DecimalFormat;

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

	/** Without a format, a tick such as 0.1 * 6 shows as 0.6. */
	@Override
	public String format(double value) {
		return getFormat() != null ? super.format(value) : new DecimalFormat("0.######").format(value);
	}
}
