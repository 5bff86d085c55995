// Stand-in for the missing infovis library: chooses the columns a FilteredTable hides.
package infovis.column;

import infovis.Column;

public interface ColumnFilter {
	/** True hides the column. */
	boolean filter(Column column);
}
