// Stand-in for the missing infovis library: a column of longs; dates are epoch milliseconds shown
// through a java.text.DateFormat.
package infovis.column;

import java.text.ParseException;
import java.util.Date;

public class LongColumn extends NumberColumn {

	public LongColumn(String name) {
		super(name);
	}

	/** Read through the format when one is set (a date), else as a long. */
	@Override
	protected Object parse(String text) {
		try {
			if (getFormat() == null)
				return Long.valueOf(text);
			return ((Date) getFormat().parseObject(text)).getTime();
		} catch (NumberFormatException | ParseException e) {
			return null;
		}
	}

	@Override
	protected Object box(double value) {
		return (long) value;
	}
}
