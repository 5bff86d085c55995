package fr.sydemex.scatterdice;

import infovis.Table;

import java.util.BitSet;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * A table view of an infovis table that follows the plot's selection. Model row = table row,
 * model column i = table.getColumnAt(i). The row sorter keeps the rows that pass select(row) and
 * match the filter text.
 */
@SuppressWarnings("serial")
public class PlotTable extends JTable implements Observer {

    protected Table table;

    protected ScatterPlot scatterPlot;

    /**
     * A copy of the plot's selected rows, taken by update.
     */
    protected BitSet selectedRows = new BitSet();

    private String match = null;

    private TableRowSorter<TableModel> sorter;

    public PlotTable(final Table table, ScatterPlot scatterPlot) {
        super(new AbstractTableModel() {
            public int getRowCount() {
                return table.getRowCount();
            }

            public int getColumnCount() {
                return table.getColumnCount();
            }

            @Override
            public String getColumnName(int column) {
                return table.getColumnAt(column).getName();
            }

            public Object getValueAt(int row, int column) {
                return table.getColumnAt(column).getValueAt(row);
            }
        });
        this.table = table;
        this.scatterPlot = scatterPlot;

        sorter = new TableRowSorter<TableModel>(getModel());
        sorter.setRowFilter(new RowFilter<TableModel, Integer>() {
            @Override
            public boolean include(
                    Entry<? extends TableModel, ? extends Integer> entry) {
                return select(entry.getIdentifier().intValue())
                        && matches(entry);
            }
        });
        setRowSorter(sorter);
    }

    /**
     * Every row is kept while nothing is selected, else only the selected rows.
     */
    public boolean select(int row) {
        return selectedRows.isEmpty() || selectedRows.get(row);
    }

    /**
     * Keeps the rows with a cell containing the text, ignoring case; null or empty text keeps
     * them all.
     */
    public void selectMatch(String text) {
        if (text == null || text.length() == 0)
            match = null;
        else
            match = text.toLowerCase();
        sorter.sort();
    }

    private boolean matches(RowFilter.Entry<? extends TableModel, ? extends Integer> entry) {
        if (match == null)
            return true;
        for (int i = 0; i < entry.getValueCount(); i++) {
            if (entry.getStringValue(i).toLowerCase().contains(match))
                return true;
        }
        return false;
    }

    public void update(Observable o, Object arg) {
        selectedRows.clear();
        selectedRows.or(scatterPlot.getSelectedRows());
        sorter.sort();
    }
}
