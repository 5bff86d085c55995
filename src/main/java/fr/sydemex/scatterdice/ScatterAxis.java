package fr.sydemex.scatterdice;

import fr.sydemex.scatterdice.axes.CategoricalScatterAxis;
import fr.sydemex.scatterdice.axes.DateScatterAxis;
import fr.sydemex.scatterdice.axes.IntervalScatterAxis;
import fr.sydemex.scatterdice.axes.NumberScatterAxis;

import infovis.column.NumberColumn;
import infovis.column.format.CategoricalFormat;
import infovis.data.IntervalColumn;

import java.awt.Graphics2D;
import java.text.DateFormat;
import java.util.BitSet;
import java.util.HashMap;

import javax.media.opengl.GL2;

/**
 * An axis over a number column. Values are normalised to [0, 1] under the current range, in
 * column units; range changes are animated.
 */
public abstract class ScatterAxis {

	protected NumberColumn column;
	protected FontManager fm;
	/**
	 * Distinct value to byte code, for axes with few discrete values; null when overlaps are not
	 * managed. Subclasses allocate it, the codes are filled on first use.
	 */
	protected HashMap<Integer, Byte> overlapMap;

	private final HashMap<ScatterAxis, OverlapManager> overlapManagers = new HashMap<ScatterAxis, OverlapManager>();

	private final double globalMin, globalMax;
	// The range runs from (fromMin, fromMax) to (toMin, toMax) as range goes from 0 to 1.
	private double fromMin, fromMax, toMin, toMax;
	private final AnimationManager.Parameter range = new AnimationManager.PolarParameter(1);

	protected ScatterAxis(NumberColumn column) {
		this.column = column;
		double[] r = widen(column.getDoubleMin(), column.getDoubleMax());
		globalMin = fromMin = toMin = r[0];
		globalMax = fromMax = toMax = r[1];
		AnimationManager.getInstance().addParameter(range);
	}

	public static ScatterAxis create(NumberColumn column) {
		// An e: vertex column whose edge column is missing has no edge axis.
		if (column == null)
			return null;
		if (column instanceof IntervalColumn)
			return new IntervalScatterAxis(column);
		if (column.getFormat() instanceof DateFormat)
			return new DateScatterAxis(column);
		if (column.getFormat() instanceof CategoricalFormat)
			return new CategoricalScatterAxis(column);
		return new NumberScatterAxis(column);
	}

	/**
	 * A single value gets a range one unit wide around it, so it maps to 0.5.
	 */
	private static double[] widen(double min, double max) {
		if (min == max)
			return new double[] { min - 0.5, max + 0.5 };
		return new double[] { min, max };
	}

	public void init(GL2 gl, FontManager fm) {
		this.fm = fm;
	}

	public String getName() {
		return column.getName();
	}

	public NumberColumn getColumn() {
		return column;
	}

	public int getValueCount() {
		return column.size();
	}

	public double getValueAt(int row) {
		return (column.getDoubleAt(row) - getMin()) * getScale();
	}

	/**
	 * Normalised over the whole column, whatever the zoom.
	 */
	public double getGlobalValueAt(int row) {
		return (column.getDoubleAt(row) - globalMin) / (globalMax - globalMin);
	}

	public double getMin() {
		return fromMin + (toMin - fromMin) * range.getValue();
	}

	public double getMax() {
		return fromMax + (toMax - fromMax) * range.getValue();
	}

	public double getScale() {
		return 1 / (getMax() - getMin());
	}

	/**
	 * A point has no extent: both ends are its normalised value.
	 */
	public double getMin(int row) {
		return getValueAt(row);
	}

	public double getMax(int row) {
		return getValueAt(row);
	}

	/**
	 * The defined rows whose normalised value lies in [min, max].
	 */
	public BitSet filter(double min, double max) {
		BitSet rows = new BitSet();
		for (int row = 0; row < getValueCount(); row++) {
			if (column.isValueUndefined(row))
				continue;
			double v = getValueAt(row);
			if (v >= min && v <= max)
				rows.set(row);
		}
		return rows;
	}

	/**
	 * Zooms to the range of the rows' values; null, or no defined value, goes back to the column
	 * range.
	 */
	public void setFilter(BitSet rows) {
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		if (rows != null) {
			for (int row = rows.nextSetBit(0); row >= 0; row = rows.nextSetBit(row + 1)) {
				if (column.isValueUndefined(row))
					continue;
				min = Math.min(min, column.getDoubleAt(row));
				max = Math.max(max, column.getDoubleAt(row));
			}
		}
		if (min > max)
			layoutLinear();
		else
			setMinMax(min, max);
	}

	public void layoutLinear() {
		setMinMax(globalMin, globalMax);
	}

	/**
	 * Animates from the current range to [min, max] over the default animation time.
	 */
	public void setMinMax(double min, double max) {
		double[] r = widen(min, max);
		if (r[0] == toMin && r[1] == toMax)
			return;
		fromMin = getMin();
		fromMax = getMax();
		toMin = r[0];
		toMax = r[1];
		range.start(0, 1, ScatterPlot.getDefaultAnimationTime());
	}

	/**
	 * Takes the range other is heading for.
	 */
	public void setMinMax(ScatterAxis other) {
		setMinMax(other.toMin, other.toMax);
	}

	public boolean isAnimating() {
		return range.isAnimating();
	}

	public boolean isManagingOverlaps() {
		if (overlapMap != null && overlapMap.isEmpty())
			fillOverlapMap();
		return overlapMap != null;
	}

	private void fillOverlapMap() {
		for (int row = 0; row < getValueCount(); row++) {
			if (column.isValueUndefined(row))
				continue;
			Integer v = column.getIntAt(row);
			if (overlapMap.containsKey(v))
				continue;
			// Too many distinct values: points hardly overlap, overlaps are not managed.
			if (overlapMap.size() == NumberScatterAxis.MAX_VALUE_FOR_OVERLAP) {
				overlapMap = null;
				return;
			}
			overlapMap.put(v, (byte) overlapMap.size());
		}
	}

	/**
	 * The overlaps of this axis (x) with other (y), built on first use; null unless both axes
	 * manage overlaps.
	 */
	public OverlapManager getOverlapManager(ScatterAxis other) {
		if (other == null || !isManagingOverlaps() || !other.isManagingOverlaps())
			return null;
		return findOverlapManager(other);
	}

	/**
	 * Builds the overlaps with other ahead of time.
	 */
	protected void createOverlapManager(ScatterAxis other) {
		getOverlapManager(other);
	}

	protected OverlapManager findOverlapManager(ScatterAxis other) {
		OverlapManager om = overlapManagers.get(other);
		if (om == null) {
			om = new OverlapManager(this, other);
			overlapManagers.put(other, om);
		}
		return om;
	}

	public abstract void drawXAxis(GL2 gl, double scale, boolean animating);

	public abstract void drawYAxis(GL2 gl, double scale, boolean animating);

	public abstract void drawXAxis(Graphics2D g, double scale);

	public abstract void drawYAxis(Graphics2D g, double scale);

	// During a rotation the camera turns the scene by -90 * dir degrees (see Camera). Each axis
	// below is drawn pre-turned by +90 * dir, so it ends the rotation where a plain X or Y axis
	// lies; the depth sign follows ScatterPlot.getPos.

	/**
	 * The Y axis during a rotation around Y, coming in on the side it keeps once the turn ends.
	 */
	public void drawYAxisHorz(GL2 gl, int dirX, double scale) {
		gl.glPushMatrix();
		gl.glRotated(90 * Math.signum(dirX), 0, 1, 0);
		drawYAxis(gl, scale, true);
		gl.glPopMatrix();
	}

	/**
	 * The target of a rotation around Y, along depth, where it becomes the X axis.
	 */
	public void drawZAxisHorz(GL2 gl, int dirX, double scale) {
		gl.glPushMatrix();
		gl.glRotated(90 * Math.signum(dirX), 0, 1, 0);
		drawXAxis(gl, scale, true);
		gl.glPopMatrix();
	}

	/**
	 * The X axis during a rotation around X.
	 */
	public void drawXAxisVert(GL2 gl, int dirY, double scale) {
		gl.glPushMatrix();
		gl.glRotated(90 * Math.signum(dirY), 1, 0, 0);
		drawXAxis(gl, scale, true);
		gl.glPopMatrix();
	}

	/**
	 * The target of a rotation around X, along depth, where it becomes the Y axis.
	 */
	public void drawZAxisVert(GL2 gl, int dirY, double scale) {
		gl.glPushMatrix();
		gl.glRotated(90 * Math.signum(dirY), 1, 0, 0);
		drawYAxis(gl, scale, true);
		gl.glPopMatrix();
	}
}
