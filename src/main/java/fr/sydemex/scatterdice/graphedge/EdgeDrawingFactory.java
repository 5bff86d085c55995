package fr.sydemex.scatterdice.graphedge;

import fr.sydemex.scatterdice.ScatterAxis;
import fr.sydemex.scatterdice.axes.CategoricalScatterAxis;
import fr.sydemex.scatterdice.axes.IntervalScatterAxis;

import infovis.column.NumberColumn;
import infovis.utils.RowIterator;

import java.util.ArrayList;

/**
 * Holds the edge drawing method of each (x axis, y axis) pair of a scatter plot matrix. A pair
 * gets its method from getBestMethod the first time it is asked for.
 */
public abstract class EdgeDrawingFactory {
	/**
	 * The names shown in the Links window's "Method" combo; getMethodIndex follows this order.
	 */
	static final String[] METHODS = { "Splines", "Arches", "Straight lines" };

	/**
	 * The matrix's own axes list; a pair's method is stored at the axes' positions in it.
	 */
	ArrayList<ScatterAxis> axes;
	EdgeDrawingMethod[][] methods;

	public EdgeDrawingFactory(ArrayList<ScatterAxis> axes) {
		this.axes = axes;
		methods = new EdgeDrawingMethod[axes.size()][axes.size()];
	}

	/**
	 * The name, among getAvailableMethods(), of the method a pair gets when getBestMethod returns
	 * null.
	 */
	public abstract String getDefaultMethod();

	public abstract EdgeDrawingMethod getBestMethod(ScatterAxis x, ScatterAxis y);

	public String[] getAvailableMethods() {
		return METHODS;
	}

	/**
	 * The index in getAvailableMethods() of the kind of m, or -1 for other kinds.
	 */
	public int getMethodIndex(EdgeDrawingMethod m) {
		if (m instanceof SplineEdge)
			return 0;
		if (m instanceof ArchedEdge)
			return 1;
		if (m instanceof StraightEdge)
			return 2;
		return -1;
	}

	public EdgeDrawingMethod getDrawingMethod(ScatterAxis x, ScatterAxis y) {
		int i = axes.indexOf(x), j = axes.indexOf(y);
		if (methods[i][j] == null) {
			methods[i][j] = getBestMethod(x, y);
			if (methods[i][j] == null)
				setDrawingMethod(x, y, getDefaultMethod());
		}
		return methods[i][j];
	}

	public void setDrawingMethod(ScatterAxis x, ScatterAxis y, EdgeDrawingMethod m) {
		methods[axes.indexOf(x)][axes.indexOf(y)] = m;
	}

	/**
	 * Gives the pair a new method of the named kind, with the same settings as EdgePlot's
	 * default spline or UndirectedEdgeDrawingFactory's arch.
	 */
	public void setDrawingMethod(ScatterAxis x, ScatterAxis y, String name) {
		if (name.equals(METHODS[0]))
			setDrawingMethod(x, y, new SplineEdge(Math.PI / 3, 1));
		else if (name.equals(METHODS[1]))
			setDrawingMethod(x, y, new ArchedEdge(1.0));
		else if (name.equals(METHODS[2]))
			setDrawingMethod(x, y, new StraightEdge());
		else
			throw new IllegalArgumentException("Unknown edge drawing method: " + name);
	}

	public static boolean isInterval(ScatterAxis axis) {
		return axis instanceof IntervalScatterAxis;
	}

	/**
	 * True when every value of the column is the same (min == max), as for a CstColumn.
	 */
	public static boolean isConstant(ScatterAxis axis) {
		return axis.getColumn().getDoubleMin() == axis.getColumn().getDoubleMax();
	}

	/**
	 * True when the values never decrease from one defined row to the next, as for a row index or
	 * a column written in order.
	 */
	public static boolean isSorted(ScatterAxis axis) {
		NumberColumn column = axis.getColumn();
		double last = Double.NEGATIVE_INFINITY;
		for (RowIterator it = column.iterator(); it.hasNext();) {
			double value = column.getDoubleAt(it.nextRow());
			if (value < last)
				return false;
			last = value;
		}
		return true;
	}

	public static boolean isCategorical(ScatterAxis axis) {
		return axis instanceof CategoricalScatterAxis;
	}
}
