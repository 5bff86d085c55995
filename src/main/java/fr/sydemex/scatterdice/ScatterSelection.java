package fr.sydemex.scatterdice;

import java.awt.Color;
import java.util.BitSet;
import java.util.Observable;

import javax.media.opengl.GL2;

/**
 * A named, coloured set of rows. Observers (the plot, the edge plot) are notified whenever the
 * rows change, and rebuild their row sets from getRows().
 */
public abstract class ScatterSelection extends Observable {

    public abstract String getName();

    public abstract Color getColor();

    /**
     * The selected rows; callers only read it.
     */
    public abstract BitSet getRows();

    public boolean isEmpty() {
        return getRows().isEmpty();
    }

    public boolean isSelected(int row) {
        return getRows().get(row);
    }

    /**
     * Draws the selection in the plot's 3D view; a plain selection draws nothing, its rows are
     * shown by the plot's points.
     */
    public void draw(GL2 gl, ScatterAxis xAxis, ScatterAxis yAxis,
            ScatterAxis zAxis, double depth, double shift, int dirX, int dirY,
            double scale) {
    }
}
