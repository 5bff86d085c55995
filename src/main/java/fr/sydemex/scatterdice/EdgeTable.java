/*
 * Shows a graph's edge table in a Swing window, with each edge's two endpoint columns displayed as
 * vertex labels and colored by their vertices' selections. VertexFormat turns vertex indices into
 * label text and back. The select override narrows the rows to edges touching a selected vertex
 * while the plot zooms. createEdgeTable builds the frame around an EdgeTable and registers the
 * table and a visible/total counter as observers of the plot and its excentric lens, so both
 * refresh when those notify.
 */
package fr.sydemex.scatterdice;

import infovis.Column;
import infovis.Table;
import infovis.column.ColumnFilter;
import infovis.column.IntColumn;
import infovis.table.FilteredTable;
import infovis.utils.RowIterator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;

public class EdgeTable extends PlotTable {

    /**
     * Formats a vertex index as the label stored at that row of the given column, and parses a
     * label back to the first row whose value equals it.
     */
    static class VertexFormat extends Format {
        Column vertexNameTable;

        public VertexFormat(Column vertexNameTable) {
            this.vertexNameTable = vertexNameTable;
        }

        public StringBuffer format(Object obj, StringBuffer toAppendTo,
                FieldPosition pos) {
            // Returning null instead of appending tells the caller that non-Integer values cannot
            // be formatted.
            if (!(obj instanceof Integer))
                return null;
            Integer i = (Integer) obj;
            pos.setBeginIndex(toAppendTo.length());
            toAppendTo.append(vertexNameTable.getValueAt(i.intValue()));
            pos.setEndIndex(toAppendTo.length());
            return toAppendTo;
        }

        public Object parseObject(String source, ParsePosition pos) {
            int index = pos.getIndex();
            // Only the text from the parse position onward is compared, and it must match a label
            // exactly, so "a" will not match "ab". The scan is linear in the number of vertices.
            String name = index == 0 ? source : source.substring(index);
            pos.setIndex(source.length());
            RowIterator iter = vertexNameTable.iterator();
            while (iter.hasNext()) {
                int row = iter.nextRow();
                if (name.equals(vertexNameTable.getValueAt(row)))
                    return new Integer(row);
            }
            return null;
        }
    }

    @Override
    public boolean select(int edge) {
        // While zooming on a selection, keep only edges incident to a selected vertex
        if (!selectedRows.isEmpty() && scatterPlot.isZooming()) {
            int first = scatterPlot.getGraph().getFirstVertex(edge);
            int second = scatterPlot.getGraph().getSecondVertex(edge);
            return super.select(first) || super.select(second);
        }
        return true;
    }

    protected EdgeTable(ScatterPlot scatterPlot) {
        super(new FilteredTable(scatterPlot.getGraph().getEdgeTable(),
                new ColumnFilter() {
                    public boolean filter(Column column) {
                        if ("#FirstVertex".equals(column.getName()))
                            return false;
                        if ("#SecondVertex".equals(column.getName()))
                            return false;
                        return column.isInternal();
                    }
                }), scatterPlot);

        Table et = scatterPlot.getGraph().getEdgeTable();
        VertexFormat format = new VertexFormat(scatterPlot.getExcentric()
                .getLabels());
        // Installing the format on the underlying edge table's endpoint columns makes their cells
        // show vertex labels instead of integers.
        IntColumn first = (IntColumn) et.getColumn("#FirstVertex");
        first.setFormat(format);

        IntColumn second = (IntColumn) et.getColumn("#SecondVertex");
        second.setFormat(format);

        // Columns 0 and 1 of the filtered table must be the IntColumn endpoint columns, because
        // createCellRenderer casts them.
        createCellRenderer(0);
        createCellRenderer(1);
    }

    private void createCellRenderer(int col) {
        TableColumn column = getColumnModel().getColumn(col);
        final IntColumn iCol = (IntColumn) table.getColumnAt(col);
        final ScatterPlot sp = scatterPlot;
        final EdgeTable mainTable = this;
        @SuppressWarnings("serial")
        ColoredTableCellRenderer cellRenderer = new ColoredTableCellRenderer() {
            @Override
            public Color[] getColors(int row) {
                // The bound check skips rows past the sorter's visible count, so a row index that
                // filtering has just removed is never converted.
                if (sp != null
                        && row < mainTable.getRowSorter().getViewRowCount()) {
                    // The view row is first mapped to a model edge row. That edge's endpoint value
                    // from this column then gives the vertex whose colors the plot returns.
                    int edge = mainTable.convertRowIndexToModel(row);
                    int vertex = iCol.get(edge);
                    return sp.getColors(vertex);
                }
                return null;
            }
        };

        column.setCellRenderer(cellRenderer);
    }

    public static JFrame createEdgeTable(JFrame frame, ScatterPlot scatterPlot) {
        final EdgeTable et = new EdgeTable(scatterPlot);
        final JFrame edgeDialog = new JFrame("Edge Details");
        edgeDialog.getContentPane().setLayout(new BorderLayout());
        JScrollPane pane = new JScrollPane(et);
        @SuppressWarnings("serial")
        LineNumberTable colors = new LineNumberTable(et, scatterPlot) {
            @Override
            public Color[] getColors(int row) {
                if (this.scatterPlot != null
                        && row < mainTable.getRowSorter()
                        .getViewRowCount()) {
                    int edge = mainTable.convertRowIndexToModel(row);
                    return this.scatterPlot.getEdgePlot().getColors(edge);
                }
                return null;
            }
        };
        pane.setRowHeaderView(colors);

        final JLabel label = new JLabel("Edge");
        Observer labelO = new Observer() {
            public void update(Observable o, Object arg) {
                // The label shows rows left visible after sorting and filtering over all edges in
                // the graph, for example "12/40".
                int visible = et.getRowSorter().getViewRowCount();
                int total = scatterPlot.getGraph().getEdgesCount();
                label
                        .setText(Integer.toString(visible) + "/"
                                + Integer.toString(total));
            }
        };

        scatterPlot.addObserver(labelO);
        scatterPlot.getExcentric().addObserver(labelO);
        // Calling update once with null arguments fills the label before any notification arrives.
        labelO.update(null, null);

        pane.setCorner(JScrollPane.UPPER_LEFT_CORNER, label);

        edgeDialog.getContentPane().add(pane, BorderLayout.CENTER);

        JPanel form = new JPanel();
        JLabel l1 = new JLabel("Filter Text:", SwingConstants.TRAILING);
        form.add(l1);
        final JTextField filterText = new JTextField(20);
        // Every kind of text change reruns selectMatch with the field's full current text.
        filterText.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                et.selectMatch(filterText.getText());

            }

            public void insertUpdate(DocumentEvent e) {
                et.selectMatch(filterText.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                et.selectMatch(filterText.getText());
            }
        });

        l1.setLabelFor(filterText);
        form.add(filterText);
        edgeDialog.getContentPane().add(form, BorderLayout.SOUTH);
        edgeDialog.pack();

        // Observing both the plot and its excentric lens lets the table react to the same changes
        // that refresh the counter label.
        scatterPlot.addObserver(et);
        scatterPlot.getExcentric().addObserver(et);

        return edgeDialog;
    }
}
