// Stand-in for the missing infovis library: a column holding the same number on every row.
package infovis.column;

public class CstColumn extends NumberColumn {

	public CstColumn(String name, double value, int rowCount) {
		super(name);
		for (int row = 0; row < rowCount; row++)
			put(row, value);
	}
}
