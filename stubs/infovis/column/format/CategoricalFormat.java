// Stand-in for the missing infovis library: maps category codes (0, 1, ... in order of first use) to names.
package infovis.column.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class CategoricalFormat extends Format {
	private final ArrayList<String> names = new ArrayList<String>();

	/** The code of a category name, registered when new. */
	public int getCode(String name) {
		int code = names.indexOf(name);
		if (code == -1) {
			code = names.size();
			names.add(name);
		}
		return code;
	}

	/** The name of a code, or null when no category has it. */
	public String getCategoryName(int code) {
		return code >= 0 && code < names.size() ? names.get(code) : null;
	}

	@Override
	public StringBuffer format(Object code, StringBuffer toAppendTo, FieldPosition pos) {
		return toAppendTo.append(getCategoryName(((Number) code).intValue()));
	}

	/** The code of a known category name; unknown names fail (null, index unchanged). */
	@Override
	public Object parseObject(String source, ParsePosition pos) {
		int code = names.indexOf(source.substring(pos.getIndex()));
		if (code == -1)
			return null;
		pos.setIndex(source.length());
		return code;
	}
}
