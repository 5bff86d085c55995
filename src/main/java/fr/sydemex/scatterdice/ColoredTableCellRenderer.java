package fr.sydemex.scatterdice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Paints a cell with one vertical stripe per colour of getColors(viewRow), behind the text. With
 * no colours the cell is drawn as usual.
 */
@SuppressWarnings("serial")
public class ColoredTableCellRenderer extends DefaultTableCellRenderer {

    /**
     * The colours of the cell being painted.
     */
    private Color[] stripes;

    /**
     * The colours for a view row, or null for none.
     */
    public Color[] getColors(int row) {
        return null;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);
        stripes = getColors(row);
        // The stripes replace the background, so the label must not fill it.
        setOpaque(stripes == null);
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (stripes != null) {
            int w = getWidth();
            int h = getHeight();
            for (int i = 0; i < stripes.length; i++) {
                int x1 = w * i / stripes.length;
                int x2 = w * (i + 1) / stripes.length;
                g.setColor(stripes[i]);
                g.fillRect(x1, 0, x2 - x1, h);
            }
        }
        super.paintComponent(g);
    }
}
