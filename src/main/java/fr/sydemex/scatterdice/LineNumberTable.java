package fr.sydemex.scatterdice;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.AbstractTableModel;

/**
 * A row header for mainTable: one row per visible row of mainTable, as sorted and filtered,
 * showing the row's number in the model (from 1) over the colours of getColors(viewRow).
 */
@SuppressWarnings("serial")
public class LineNumberTable extends JTable {

    protected JTable mainTable;

    protected ScatterPlot scatterPlot;

    public LineNumberTable(final JTable mainTable, ScatterPlot scatterPlot) {
        super(new AbstractTableModel() {
            public int getRowCount() {
                return mainTable.getRowCount();
            }

            public int getColumnCount() {
                return 1;
            }

            public Object getValueAt(int row, int column) {
                return Integer.valueOf(mainTable.convertRowIndexToModel(row) + 1);
            }
        });
        this.mainTable = mainTable;
        this.scatterPlot = scatterPlot;

        setDefaultRenderer(Object.class, new ColoredTableCellRenderer() {
            @Override
            public Color[] getColors(int row) {
                return LineNumberTable.this.getColors(row);
            }
        });
        setFocusable(false);
        setRowHeight(mainTable.getRowHeight());
        getColumnModel().getColumn(0).setPreferredWidth(50);
        setPreferredScrollableViewportSize(new Dimension(50, 0));

        // Filtering or sorting the main table changes the rows shown here.
        mainTable.getRowSorter().addRowSorterListener(new RowSorterListener() {
            public void sorterChanged(RowSorterEvent e) {
                ((AbstractTableModel) getModel()).fireTableDataChanged();
            }
        });
    }

    /**
     * The colours for a view row of mainTable, or null for none.
     */
    public Color[] getColors(int row) {
        return null;
    }
}
