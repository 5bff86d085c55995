package fr.sydemex.scatterdice;

import java.awt.Color;
import java.util.BitSet;

/**
 * A selection holding its own rows. The viewer's lasso sets them with setRows.
 */
public class BaseSelection extends ScatterSelection {

    private String name;

    private Color color;

    protected BitSet rowSet = new BitSet();

    private boolean enabled = true;

    /**
     * Opacity of what the selection draws (the hull of SelectionHull).
     */
    protected double alpha = 0.3;

    public BaseSelection(String name, Color color) {
        this.name = name;
        this.color = color;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public BitSet getRows() {
        return rowSet;
    }

    /**
     * The rows are copied, so the caller may reuse its set. Cached geometry is marked stale and
     * the observers are told.
     */
    public void setRows(BitSet rows) {
        rowSet.clear();
        rowSet.or(rows);
        setDirty();
        setChanged();
        notifyObservers();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public double getAlpha() {
        return alpha;
    }

    /**
     * Marks cached geometry stale; a plain selection caches nothing.
     */
    public void setDirty() {
    }
}
