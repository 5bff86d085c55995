// Stand-in for the missing infovis library: category codes shown as names through a CategoricalFormat.
package infovis.column;

import infovis.column.format.CategoricalFormat;

public class CategoricalColumn extends IntColumn {

	public CategoricalColumn(String name) {
		super(name);
		setFormat(new CategoricalFormat());
	}

	/** The code of the category, which is registered when new. */
	@Override
	protected Object parse(String text) {
		return ((CategoricalFormat) getFormat()).getCode(text);
	}

	public void setValueAt(int row, String category) {
		put(row, parse(category));
	}
}
