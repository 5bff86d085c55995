/*
 * Draws a square grid of miniature scatter plots, one per pair of numeric table columns, and uses
 * it to steer the main ScatterPlot between axis pairs. init must run first: it stores the font
 * manager and renders every miniature offscreen into one shared texture, which draw then tiles
 * over the grid with the current row and column tinted. posX and posY are grid positions, mapped
 * to axes through the columnOrder and rowOrder permutations. The mouse handlers update
 * pickPosition and a set of mode flags (scratching, path drawing, row or column dragging), and
 * hand the resulting moves to the TransitionManager or straight to the plot's animation methods.
 */
package fr.sydemex.scatterdice;

import com.jogamp.opengl.util.awt.TextRenderer;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureCoords;
import com.jogamp.opengl.util.texture.TextureData;
import com.jogamp.opengl.util.texture.TextureIO;

import fr.sydemex.scatterdice.axes.IntervalScatterAxis;
import fr.sydemex.scatterdice.graphedge.DirectedEdgeDrawingFactory;
import fr.sydemex.scatterdice.graphedge.EdgeDrawingFactory;
import fr.sydemex.scatterdice.graphedge.EdgeDrawingMethod;
import fr.sydemex.scatterdice.graphedge.UndirectedEdgeDrawingFactory;
import fr.sydemex.scatterdice.opengl.ColorArray;
import fr.sydemex.scatterdice.opengl.GLUtils;
import fr.sydemex.scatterdice.opengl.VertexArray;

import infovis.Column;
import infovis.Graph;
import infovis.Table;
import infovis.column.NumberColumn;
import infovis.utils.Permutation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.BitSet;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

/**
 * Scatter plot matrix.
 */
public class ScatterPlotMatrix implements Widget {

	/**
	 * Duration passed to alphaParam.start in enter and leave, for fading between the two alpha
	 * levels below.
	 */
	public static final double FADE_TIME = 0.2;
	public static final double FOCUS_ALPHA = 1;
	public static final double NO_FOCUS_ALPHA = 0.8;
	/**
	 * Default fraction of the larger viewport dimension used as the matrix side length.
	 */
	public static final double SIZE_RATIO = 0.58;

	/**
	 * Side in texels of the square texture holding all miniatures; each cell gets this divided by
	 * the column count, e.g. 1024 / 5 = 204.8, truncated to 204 when used as a pixel size.
	 */
	public static final int MINIATURE_TEXTURE_SIZE = 1024;

	/**
	 * Grid index of the row or column being dragged; dragOffset is the distance from that cell's
	 * start edge to the press point, so the dragged band stays under the cursor.
	 */
	private int draggedAxis = 0;
	private double dragOffset = 0;

	/**
	 * Set by enter and leave; the hover preview in draw is shown only while it is true.
	 */
	private boolean hasFocus = false;
	private boolean isDrawing = false;
	/**
	 * Set when button 1 is pressed on the current cell, or from outside through setScratching.
	 */
	private boolean isScratching = false;

	/**
	 * While set, draw previews the step list from the current cell towards dstX or dstY.
	 */
	private boolean navigationWidget = false;

	private boolean isDraggingColumn = false;
	private boolean isDraggingRow = false;

	/**
	 * Stored as fractions of the viewport size, so (0.05, 0.05) means 5% in from the left and the
	 * top.
	 */
	private Point2D position = new Point2D.Double(0.05, 0.05);
	/**
	 * Mouse position relative to the matrix's top-left corner; null until the first hover or drag.
	 */
	private Point2D pickPosition = null;
	private double sizeRatio = SIZE_RATIO;

	private Texture miniatureTexture = null;
	/**
	 * Texture-coordinate span of one cell, computed in createMiniatureTextures and used to look
	 * cells up when drawing.
	 */
	private double miniatureWidth;
	private double miniatureHeight;

	private boolean miniaturesNeedUpdate = false;

	/**
	 * Index of the axis used for colouring the plot.
	 */
	private int color;
	private int posX, posY; // position of interest
	/**
	 * srcX/srcY track the last cell reached while drawing a path; dstX/dstY hold a destination,
	 * where -1 means none for the navigation preview.
	 */
	private int srcX, srcY, dstX, dstY;
	private int prevX, prevY; // the previous position of interest
	/**
	 * Scratch offsets, in cells, from the centre of the current cell; the larger one decides the
	 * direction.
	 */
	private double fracX, fracY;
	private ScatterPlot plot;
	private TransitionManager tm;

	/**
	 * Parallel lists: axes.get(i) is created from columns.get(i), and edgeAxes uses the same
	 * indices.
	 */
	private ArrayList<NumberColumn> columns = new ArrayList<NumberColumn>();
	private ArrayList<ScatterAxis> axes = new ArrayList<ScatterAxis>();
	private ScatterAxis[] edgeAxes;
	/**
	 * Steps gathered while a path is drawn with button 3; handed to the TransitionManager on
	 * release.
	 */
	private ArrayList<int[]> currStepList = new ArrayList<int[]>();
	/**
	 * Map grid positions to axis indices with getDirect and back with getInverse; rows and columns
	 * can be reordered independently.
	 */
	private Permutation columnOrder;
	private Permutation rowOrder;
	private FontManager fm;

	/**
	 * Stays null when the matrix is built from a plain table, which is why every use below checks
	 * it.
	 */
	private EdgeDrawingFactory edgeDrawingFactory;

	private boolean visible = true;
	private boolean highlightRowcolumn = true;
	private boolean largeFont = false;
	private boolean zoomingOnSelection = false;

	/**
	 * The alpha used for drawing the mini plots, fading between
	 * NO_FOCUS_ALPHA and FOCUS_ALPHA.
	 */
	public final AnimationManager.Parameter alphaParam = new AnimationManager.PolarParameter(
			NO_FOCUS_ALPHA);

	/**
	 * Creates a new ScatterPlotMatrix for navigation in a
	 * {@link infovis.Table}.
	 * 
	 * @param table
	 *          the table to navigate in
	 * @param plot
	 *          the {@link ScatterPlot} used for drawing
	 *          mini plots
	 */
	public ScatterPlotMatrix(Table table, ScatterPlot plot) {
		this.plot = plot;
		// The TransitionManager is created here and registered as an observer of the plot.
		tm = new TransitionManager(this);
		this.plot.addObserver(tm);

		// Registers alphaParam with the shared AnimationManager, which drives the fades started in
		// enter and leave.
		AnimationManager.getInstance().addParameter(alphaParam);

		setTable(table);
	}

	/**
	 * Creates a new ScatterPlotMatrix for navigation in a
	 * {@link infovis.Graph}.
	 * 
	 * @param graph
	 *          the graph to navigate in
	 * @param plot
	 *          the {@link ScatterPlot} used for drawing
	 *          mini plots
	 */
	public ScatterPlotMatrix(Graph graph, ScatterPlot plot) {
		// The chained constructor already set posX and posY, so the edge drawing method below is
		// chosen for the starting cell.
		this(graph.getVertexTable(), plot);

		// The factory is picked by graph direction and shares the live axes list.
		if (graph.isDirected())
			edgeDrawingFactory = new DirectedEdgeDrawingFactory(getAxes());
		else
			edgeDrawingFactory = new UndirectedEdgeDrawingFactory(getAxes());
		plot.setEdgeDrawingMethod(
				edgeDrawingFactory.getDrawingMethod(getAxisAtColumn(posX), getAxisAtRow(posY)));

		// Needs the edgeAxes array sized by setTable; fills one slot per vertex axis.
		setEdgeTable(graph.getEdgeTable());
	}

	@Override
	public void init(GL2 gl, FontManager fm) {
		this.fm = fm;
		// Axes are initialised before the miniatures are rendered through the plot.
		for (ScatterAxis axis : axes)
			axis.init(gl, fm);

		createMiniatureTextures(gl);
	}

	/**
	 * Creates the texture with all mini plots
	 */
	private void createMiniatureTextures(GL2 gl) {
		// Smoothing and alpha blending apply to the offscreen mini plots; the depth test is turned
		// off.
		gl.glHint(GL2.GL_POINT_SMOOTH_HINT, GL2.GL_NICEST);
		gl.glHint(GL2.GL_LINE_SMOOTH_HINT, GL2.GL_NICEST);
		gl.glEnable(GL2.GL_LINE_SMOOTH);
		gl.glEnable(GL2.GL_POINT_SMOOTH);
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL.GL_DEPTH_TEST);

		boolean firstTime;

		// create the texture if it's the first time
		if (miniatureTexture == null) {
			firstTime = true;

			// The texture is allocated with no pixel data and filled cell by cell below.
			TextureData td = new TextureData(gl.getGLProfile(), GL2.GL_RGB,
					MINIATURE_TEXTURE_SIZE, MINIATURE_TEXTURE_SIZE, 0, GL2.GL_RGB, GL.GL_UNSIGNED_BYTE,
					false, false, false, null, null);
			miniatureTexture = TextureIO.newTexture(td);

			// Linear filtering, because cells are scaled from texture size to screen cell size.
			miniatureTexture.setTexParameterf(gl, GL2.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
			miniatureTexture.setTexParameterf(gl, GL2.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
		} else { // otherwise bind the existing one
			firstTime = false;
			miniatureTexture.bind(gl);
		}

		// == === === === === === === === === === == = === === === === === === === 
		// Prepare for offscreen rendering
		// == === === === === === === === === === == = === === === === === === === 
		ScatterAxis oldX = plot.getXAxis();
		ScatterAxis oldY = plot.getYAxis();
		// A plot on a plain table has no edge plot, and the matrix no edge drawing factory.
		ScatterAxis oldEX = plot.getEdgePlot() == null ? null : plot.getEdgePlot().getxAxisEdge();
		ScatterAxis oldEY = plot.getEdgePlot() == null ? null : plot.getEdgePlot().getyAxisEdge();
		ScatterAxis oldColor = plot.getColorAxis();

		// Miniatures are coloured by the axis named "CST"; getAxis returns null when no axis has
		// that name.
		plot.setColorAxis(getAxis("CST"));

		// Cells are square; with 4 columns each one is 1024 / 4 = 256 texels wide.
		double w = (double) MINIATURE_TEXTURE_SIZE / getColumnCount();
		double h = w;

		// Holds one cell as tightly packed RGB bytes, e.g. 256 × 256 × 3 = 196608 bytes; pack
		// alignment 1 keeps glReadPixels from padding rows.
		ByteBuffer buffer = ByteBuffer.allocateDirect((int) w * (int) h * 3);
		gl.glPixelStorei(GL2.GL_PACK_ALIGNMENT, 1);

		// The caller's viewport origin is where each cell is rendered and read back; its size is
		// restored afterwards.
		int[] viewport = new int[] { 0, 0, 0, 0 };
		gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
		int x0 = viewport[0];
		int y0 = viewport[1];

		gl.glViewport(x0, y0, (int) w, (int) h);

		// Both matrices are pushed so the offscreen pass can change them; the projection is reset
		// to identity.
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();

		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();

		TextureCoords tc = miniatureTexture.getImageTexCoords();

		// == === === === === === === === === === == = === === === === === === === 
		// Draw the miniatures
		// == === === === === === === === === === == = === === === === === === === 
		for (int i = 0; i < getColumnCount(); ++i) {
			ScatterAxis xAxis = getAxisAt(i);
			plot.setXAxis(xAxis);

			for (int j = i; j < getColumnCount(); ++j) {
				ScatterAxis yAxis = getAxisAt(j);
				plot.setYAxis(yAxis);

				// Draw the mini plot to the viewport
				gl.glLoadIdentity();

				// alpha is set to 1
				gl.glColor4f(1, 1, 1, 1);
				// Under the identity matrices this rectangle covers the whole [-1, 1] clip square.
				gl.glRectd(-1, -1, 2, 2); // clear the viewport with alpha == 1

				// After the first pass, off-diagonal cells are not re-plotted: the stored cell is
				// drawn back from the texture and the selection points are drawn over it.
				if (!firstTime && i != j) {
					// == === === === === === === === === === == = === === === === === = 
					// Reuse the existing miniature and draw the selection over it
					// == === === === === === === === === === == = === === === === === = 

					gl.glEnable(GL.GL_TEXTURE_2D);
					drawInitialTexture(gl, i, j, tc, -1, 1, 1, -1);
					gl.glDisable(GL.GL_TEXTURE_2D);

					drawSelection(gl, i, j, -1, 1, 1, -1);
				} else {
					// == === === === === === === === === === == = === === === === === = 
					// Draw the full plot for this pair of axes
					// == === === === === === === === === === == = === === === === === = 

					xAxis.createOverlapManager(yAxis);

					// Orthographic window 150 units wide centred on the origin.
					double field = 150; // the size of our field of view

					gl.glOrtho(-field / 2, field / 2, -field / 2, field / 2, 200, -200);

					// The pair's own edge drawing method is set only for this draw, then the main
					// view's method is put back.
					EdgeDrawingMethod saved = plot.getEdgeDrawingMethod();
					if (edgeDrawingFactory != null)
						plot.setEdgeDrawingMethod(
							getEdgeDrawingFactory().getDrawingMethod(xAxis, yAxis));
					plot.draw(gl, true);
					plot.setEdgeDrawingMethod(saved);
				}

				// copy frame buffer into texture
				gl.glReadPixels(x0, y0, (int) w, (int) h, GL2.GL_RGB, GL2.GL_UNSIGNED_BYTE, buffer);
				TextureData t = new TextureData(gl.getGLProfile(), // the GL profile
						GL.GL_RGB, // internal format
						(int) w, (int) h, // dimensions
						0, // border
						GL.GL_RGB, // pixelFormat
						GL.GL_UNSIGNED_BYTE, // pixelType
						false, false, // mipmap, dataIsCompressed
						false, // mustFlipVertically
						buffer, null); // buffer & mipMapData
				miniatureTexture.updateSubImage(gl, t, 0, (int) (i * w), (int) (j * h));
				// On later passes only the (i, j) cell is rewritten; drawTexture always reads the
				// half whose row index is not smaller than the column index.
				if (firstTime && i != j) // symmetric projections miniature
					miniatureTexture.updateSubImage(gl, t, 0, (int) (j * w), (int) (i * h));
			}
		}

		buffer = null;

		// == === === === === === === === === === == = === === === === === === === 
		// Restore old drawing state
		// == === === === === === === === === === == = === === === === === === === 
		plot.setXAxis(oldX, oldEX);
		plot.setYAxis(oldY, oldEY);
		plot.setColorAxis(oldColor);

		// Cell span in texture coordinates, e.g. an image span of 1.0 with 4 columns gives 0.25.
		miniatureWidth = Math.abs(tc.right() - tc.left()) / getColumnCount();
		miniatureHeight = Math.abs(tc.top() - tc.bottom()) / getColumnCount();

		gl.glColor3d(1, 1, 1);
		gl.glRectd(-1, -1, 1, 1);

		// The caller's viewport and matrices, for the rest of its frame
		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glViewport(x0, y0, viewport[2], viewport[3]);
	}

	public Texture getTexture() {
		return miniatureTexture;
	}

	/**
	 * Only sets a flag; the texture is rebuilt at the start of the next draw, where a GL context
	 * is available.
	 */
	public void updateMiniatures() {
		miniaturesNeedUpdate = true;
	}

	public boolean isZoomingOnSelection() {
		return zoomingOnSelection;
	}

	public void setZoomingOnSelection(boolean zoomingOnSelection) {
		// An unchanged setting returns early, so the axes are not laid out again.
		if (this.zoomingOnSelection == zoomingOnSelection)
			return;

		this.zoomingOnSelection = zoomingOnSelection;
		plot.setZooming(zoomingOnSelection);
		updateZoom();
	}

	public void updateZoom() {
		// Zooms only when the option is on and rows are split into selected and unselected; e.g.
		// with every row selected, unsel is empty and all axes go back to a linear layout.
		BitSet sel = plot.getSelectedRows();
		BitSet unsel = plot.getUnSelectedRows();

		boolean zoom = zoomingOnSelection && !unsel.isEmpty() && !sel.isEmpty();
		int axisIndex = 0;
		for (ScatterAxis axis : axes) {
			if (zoom)
				axis.setFilter(sel);
			else
				axis.layoutLinear();

			// axisIndex advances for every axis, not only edge axes, so it stays equal to the
			// index that edgeAxes is built on.
			if (edgeAxes != null && axis instanceof IntervalScatterAxis
					&& axis.getName().startsWith("e:")) {
				ScatterAxis ea = edgeAxes[axisIndex];
				if (zoom)
					ea.setMinMax(axis);
				else
					ea.layoutLinear();
			}
			axisIndex++;
		}

		// Axis ranges may have changed, so the plot's hulls are invalidated.
		plot.invalidateHulls();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setLargeFont(boolean large) {
		largeFont = large;
	}

	public void setPosX(int posX) {
		// Records the previous position without animating; previousPos returns to it.
		prevX = this.posX;
		this.posX = posX;
	}

	public void setPosY(int posY) {
		prevY = this.posY;
		this.posY = posY;
	}

	public void setHighlightRowColumn(boolean highlight) {
		highlightRowcolumn = highlight;
	}

	public EdgeDrawingFactory getEdgeDrawingFactory() {
		return edgeDrawingFactory;
	}

	// ============================================================================
	// Plot animation
	// ============================================================================

	public void animateStep(ScatterAxis targetAxis, ScatterAxis targetAxisEdge,
			EdgeDrawingMethod targetEdgeDrawing, int dirX, int dirY, double param) {
		plot.animateStep(targetAxis, targetAxisEdge, targetEdgeDrawing, dirX, dirY, param);
	}

	public void animateStep(ScatterAxis targetAxis, ScatterAxis targetAxisEdge, int dirX, int dirY,
			double param) {

		// The axis in the direction that does not move stays the current one, so with dirX = 1 the
		// edge method is chosen for (targetAxis, axis at row posY).
		ScatterAxis xAxis = (dirX != 0) ? targetAxis : getAxisAtColumn(posX);
		ScatterAxis yAxis = (dirY != 0) ? targetAxis : getAxisAtRow(posY);
		EdgeDrawingMethod targetEdgeDrawingMethod = (edgeDrawingFactory == null) ? null
				: edgeDrawingFactory.getDrawingMethod(xAxis, yAxis);

		plot.animateStep(targetAxis, targetAxisEdge, targetEdgeDrawingMethod, dirX, dirY, param);
	}

	public void finishAnimation() {
		plot.finishAnimation();
	}

	// ============================================================================
	// Table interface
	// ============================================================================

	public void clear() {
		// Only the column list is emptied; axes, edgeAxes and both orders keep their contents.
		columns.clear();
	}

	private void setEdgeTable(Table table) {
		// i follows the axes list, so edgeAxes[i] belongs to axes.get(i).
		int i = 0;
		for (ScatterAxis axis : axes) {
			ScatterAxis sa = null;
			// An interval axis named like "e:weight" is paired with the edge-table column
			// "weight"; every other slot is set to null.
			if (axis instanceof IntervalScatterAxis && axis.getName().startsWith("e:")) {
				NumberColumn c = (NumberColumn) table.getColumn(axis.getName().substring(2));
				sa = ScatterAxis.create(c);
			}
			edgeAxes[i++] = sa;
		}
	}

	/**
	 * Fills in the ScatterPlotMatrix with the given Table.
	 */
	private void setTable(Table table) {
		// Keeps the table's non-internal NumberColumns in table order; other columns get no axis.
		columns.clear();
		for (int i = 0; i < table.getColumnCount(); ++i) {
			Column column = table.getColumnAt(i);

			// currently we don't handle internal columns
			if (column.isInternal())
				continue;

			// currently we only handle number columns
			if (column instanceof NumberColumn) {
				columns.add((NumberColumn) column);
			}
		}

		axes.clear();
		for (int i = 0; i < getColumnCount(); ++i) {
			NumberColumn nc = getColumnAt(i);
			ScatterAxis sa = ScatterAxis.create(nc);
			axes.add(sa);
		}

		// Sized to the column count, with every slot null until setEdgeTable runs.
		edgeAxes = new ScatterAxis[getColumnCount()];

		columnOrder = new Permutation(getColumnCount());
		rowOrder = new Permutation(getColumnCount());

		// Update positions, colors and scatterplot
		if (columns.size() >= 2) {
			color = 0;

			ScatterAxis x = getAxis("X");
			if (x == null)
				x = getAxis("x");
			// Without a column named X or x, the grid starts at position 1, and likewise at 2 for
			// Y (0 on a grid of two).
			if (x == null)
				posX = 1;
			else
				posX = indexOf(x.getColumn());

			ScatterAxis y = getAxis("Y");
			if (y == null)
				y = getAxis("y");
			if (y == null)
				posY = wrap(2);
			else
				posY = indexOf(y.getColumn());

			prevX = posX;
			prevY = posY;

			// Both plot axes are looked up through the row order.
			plot.setColorAxis(getAxisAtRow(color));
			plot.setXAxis(getAxisAtRow(posX));
			plot.setYAxis(getAxisAtRow(posY));
		}
	}

	/**
	 * Jump to the destination calling the plot to do the interpolation
	 */
	public void jump(int destination, int dirX, int dirY, double time) {
		ScatterAxis targetAxis;
		ScatterAxis targetAxisEdge;

		// Only one direction moves: a non-zero dirX moves the column, otherwise the row.
		if (dirX != 0) {
			targetAxis = getAxisAtColumn(destination);
			targetAxisEdge = getEdgeAxisAtColumn(destination);
			prevX = posX;
			posX = destination;
		} else {
			targetAxis = getAxisAtRow(destination);
			targetAxisEdge = getEdgeAxisAtRow(destination);
			prevY = posY;
			posY = destination;
		}

		// Computed after the position update, so the edge method matches the destination pair.
		EdgeDrawingMethod targetEdgeDrawingMethod = (edgeDrawingFactory == null) ? null : edgeDrawingFactory.getDrawingMethod(getAxisAtColumn(posX), getAxisAtRow(posY));
		plot.animate(targetAxis, targetAxisEdge, targetEdgeDrawingMethod, dirX, dirY, time);
	}

	/**
	 * Initiates an animated jump to the given column and row.
	 * 
	 * @param posX
	 *          the position of column at the beginning of animation
	 * @param posY
	 *          the position of row at the begining of animation
	 * @param destX
	 *          the column's position at the end of the animation
	 * @param destY
	 *          the row's position at the end of the animation
	 */
	public void jumpTo(int posX, int posY, int destX, int destY) {
		// destX and destY go through getInverse, so they are treated as axis indices and turned
		// into grid positions; the posX and posY parameters hide the fields.
		int posXTo = columnOrder.getInverse(destX);
		int posYTo = rowOrder.getInverse(destY);

		tm.jumpTo(posX, posY, posXTo, posYTo);
		plot.startAnimation();
	}

	public void switchAxes(double time) {
		// Targets the column showing the current row's axis and the row showing the current
		// column's axis; e.g. axes 2 (column) and 5 (row) become column of axis 5 and row of axis
		// 2.
		int rowIndex = rowOrder.getDirect(posY);
		int colIndex = columnOrder.getDirect(posX);
		int posXTo = columnOrder.getInverse(rowIndex);
		int posYTo = rowOrder.getInverse(colIndex);

		tm.jumpTo(posX, posY, posXTo, posYTo);
		plot.startAnimation();
	}

	/**
	 * Initiates an animated jump to the given column and row.
	 * 
	 * @param x
	 *          the column's position
	 * @param y
	 *          the row's position
	 */
	public void jumpTo(int x, int y) {
		// Already at the target, so nothing is animated.
		if (x == posX && y == posY)
			return;

		tm.jumpTo(posX, posY, x, y);
		plot.startAnimation();
	}

	/**
	 * Animated jump to the previous position of row and column.
	 */
	public void previousPos(double time) {
		tm.jumpTo(posX, posY, prevX, prevY);
		plot.startAnimation();
	}

	/**
	 * Animated move to posX + dirX and posY + dirY.
	 */
	public void move(int dirX, int dirY, double time) {
		prevX = posX;
		prevY = posY;

		// Stepping off an edge wraps round: with 5 columns, posX 4 and dirX 1 give 5, which wraps
		// to 0.
		posX += dirX;
		posY += dirY;
		posX = wrap(posX);
		posY = wrap(posY);

		ScatterAxis targetAxis;
		ScatterAxis targetAxisEdge;

		// When both directions are non-zero, only the column target is passed to the plot.
		if (dirX != 0) {
			targetAxis = getAxisAtColumn(posX);
			targetAxisEdge = getEdgeAxisAtColumn(posX);
		} else {
			targetAxis = getAxisAtRow(posY);
			targetAxisEdge = getEdgeAxisAtRow(posY);
		}

		EdgeDrawingMethod targetEdgeDrawingMethod = (edgeDrawingFactory == null) ? null : edgeDrawingFactory.getDrawingMethod(getAxisAtColumn(posX), getAxisAtRow(posY));
		plot.animate(targetAxis, targetAxisEdge, targetEdgeDrawingMethod, dirX, dirY, time);
	}

	public void changeAnimationTime(double time) {
		plot.changeAnimationTime(time);
	}

	/**
	 * Folds a position into [0, count) by whole grid lengths; with 5 columns, -1 becomes 4 and 7
	 * becomes 2.
	 */
	private int wrap(int position) {
		while (position < 0)
			position += getColumnCount();
		while (position >= getColumnCount())
			position -= getColumnCount();
		return position;
	}

	public void setColor(int color) {
		this.color = color;
		// Takes a raw axis index, not a grid position, because it uses getAxisAt rather than the
		// orders.
		plot.setColorAxis(getAxisAt(color));
	}

	public NumberColumn getColumnAt(int index) {
		return columns.get(index);
	}

	public ScatterAxis getAxisAt(int index) {
		return axes.get(index);
	}

	/**
	 * Returns the first axis whose name matches exactly, or null if none does.
	 */
	public ScatterAxis getAxis(String name) {
		for (ScatterAxis s : axes)
			if (s.getName().equals(name))
				return s;
		return null;
	}

	public ScatterAxis getAxisAtRow(int row) {
		// Maps a grid row to its axis through rowOrder; the column getter uses columnOrder the
		// same way.
		return axes.get(rowOrder.getDirect(row));
	}

	public ScatterAxis getEdgeAxisAtRow(int row) {
		// Null when the row's axis has no edge column.
		return edgeAxes[rowOrder.getDirect(row)];
	}

	public ScatterAxis getAxisAtColumn(int index) {
		return axes.get(columnOrder.getDirect(index));
	}

	public ScatterAxis getEdgeAxisAtColumn(int index) {
		return edgeAxes[columnOrder.getDirect(index)];
	}

	public int indexOf(Column c) {
		// ArrayList.indexOf, so -1 when the column is not in the matrix.
		return columns.indexOf(c);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public int getAxisCount() {
		return axes.size();
	}

	public ArrayList<ScatterAxis> getAxes() {
		// Returns the live list that the edge drawing factories also hold.
		return axes;
	}

	public int getPosX() {
		return posX;
	}

	public int getPosY() {
		return posY;
	}

	public int getDirectPosY(int y) {
		return rowOrder.getDirect(y);
	}

	public int getDirectPosX(int x) {
		return columnOrder.getDirect(x);
	}

	private double getSize(Dimension viewport) {
		// Matrix side in pixels, e.g. a 1000 × 600 viewport at 0.58 gives 580.
		return sizeRatio * Math.max(viewport.getWidth(), viewport.getHeight());
	}

	@Override
	public void draw(GL2 gl, Dimension viewport) {
		// The texture is rebuilt here, inside the GL context, when updateMiniatures asked for it.
		if (miniaturesNeedUpdate)
			createMiniatureTextures(gl);

		// Calculate alpha
		float alpha = (float) alphaParam.getValue();

		double dim = getSize(viewport);
		// One extra cell is kept for the label margins, e.g. 580 / (4 + 1) = 116 pixels per cell,
		// with a border of 3% of a cell.
		double cellDim = dim / (columns.size() + 1);
		double border = cellDim * 0.03;

		gl.glEnable(GL.GL_TEXTURE_2D);

		// Uses the full 0..1 coordinate range rather than the texture's image coordinates.
		TextureCoords tc = new TextureCoords(0, 0, 1, 1);
		miniatureTexture.bind(gl);

		// rel_alpha maps alpha 0.8..1 to 0..1, so brightness goes from 0.85 unfocused to 0.65
		// focused, deepening the tint.
		float rel_alpha = (float) ((alpha - ScatterPlotMatrix.NO_FOCUS_ALPHA)
				/ (ScatterPlotMatrix.FOCUS_ALPHA - ScatterPlotMatrix.NO_FOCUS_ALPHA));

		float brightness = 0.2f * (1 - rel_alpha) + 0.65f;
		// draw all plots - either plain or tinted
		for (int x = 0; x < columns.size(); ++x) {
			for (int y = 0; y < columns.size(); ++y) {
				// Cells outside the current row and column, or all cells when highlighting is off,
				// are drawn untinted; the current cell is tinted red, the rest of its row and
				// column green.
				if ((x != posX && y != posY) || !highlightRowcolumn) {
					gl.glColor4f(1, 1, 1, alpha); // fade color

				} else if (x == posX && y == posY) // current plot tinted red
					gl.glColor4f(1, brightness, brightness, alpha);
				else
					gl.glColor4f(brightness, 1f, brightness, alpha);

				drawTexture(gl, cellDim, border, tc, x, y);
			}
		}
		miniaturesNeedUpdate = false;

		gl.glDisable(GL.GL_TEXTURE_2D);

		TextRenderer tr = largeFont ? fm.getLargeFont() : fm.getSmallFont();

		// draw column labels
		for (int i = 0; i < columns.size(); ++i) {
			String labelX = getAxisAtColumn(i).getName();
			while (labelX.length() > 0 && tr.getBounds(labelX).getWidth() > cellDim)
				labelX = labelX.substring(0, labelX.length() - 1);
			if (labelX.length() > 0) {
				tr.beginRendering((int) dim, (int) dim);
				if (i == posX && highlightRowcolumn)
					tr.setColor(new Color(1, 0, 0, 0.7f));
				else
					tr.setColor(new Color(0, 0, 0, 0.7f));

				// Column labels start one cell in, past the row-label margin; row labels are
				// placed down from the top by row index.
				tr.draw(labelX, (int) ((i + 1.1) * cellDim), (int) (0.75 * cellDim) - 4);
				tr.endRendering();
			}

			String labelY = getAxisAtRow(i).getName();
			while (labelY.length() > 0 && tr.getBounds(labelY).getWidth() > cellDim)
				labelY = labelY.substring(0, labelY.length() - 1);
			if (labelY.length() > 0) {
				tr.beginRendering((int) dim, (int) dim);
				if (i == posY && highlightRowcolumn)
					tr.setColor(new Color(1, 0, 0, 0.7f));
				else
					tr.setColor(new Color(0, 0, 0, 0.7f));
				tr.draw(labelY, 0, (int) dim - (int) ((i + 0.5) * cellDim) - 4);
				tr.endRendering();
			}
		}

		// With highlighting off, no step lists or drag feedback are drawn.
		if (!highlightRowcolumn)
			return;

		// step list of the navigation widget
		if (navigationWidget) {
			if (isScratching)
				gl.glColor4f(1, 0, 1, 1);
			else
				gl.glColor4f(0, 0, 0, 1);
			ArrayList<int[]> steps = new ArrayList<int[]>();
			// Previews the path along the current row to dstX, or along the current column to
			// dstY; -1 means no destination.
			if (dstX != -1)
				steps = tm.createStepList(posX, posY, dstX, posY);
			else if (dstY != -1)
				steps = tm.createStepList(posX, posY, posX, dstY);

			drawStepList(gl, steps, dim, cellDim, posX, posY); // scratching lines for destination jumps
		}

		// hovering above matrix draws scratching and/or destination jumps
		if (hasFocus && !isDrawing && pickPosition != null && !isDraggingRow
				&& !isDraggingColumn && pickPosition.getX() > cellDim && pickPosition.getY() > 0) {
			// Writes the dstX and dstY fields, replacing any destination set through setDstX and
			// setDstY.
			dstX = (int) ((pickPosition.getX() - cellDim) / cellDim);
			dstY = (int) (pickPosition.getY() / cellDim);
			dstX = wrap(dstX);
			dstY = wrap(dstY);

			if (isScratching)
				gl.glColor4f(1, 0, 1, 1);
			else
				gl.glColor4f(0, 0, 0, 1);

			ArrayList<int[]> steps = tm.createStepList(posX, posY, dstX, dstY);

			drawStepList(gl, steps, dim, cellDim, posX, posY); // scratching lines for destination jumps
		}

		// The running transition's remaining steps are drawn in red, except during a hyper jump.
		if (tm.getCurrentStepList().size() != 0 && !tm.isHyperJump()) { // steps to destination
			gl.glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
			drawStepList(gl, tm.getCurrentStepList(), dim, cellDim, posX, posY);
		}

		if (currStepList.size() != 0) { // path being drawn
			gl.glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
			drawStepList(gl, currStepList, dim, cellDim, posX, posY);
		}

		// The dragged column is outlined at its original slot and a translucent band follows the
		// cursor, kept offset by dragOffset; rows need no +1 because they start at y 0.
		if (isDraggingColumn) {
			gl.glColor4d(1, 0, 1, 1);
			GLUtils.drawOutlineRectangle(gl, (draggedAxis + 1) * cellDim, 0, (draggedAxis + 2)
					* cellDim, dim);

			gl.glColor4d(0, 1, 1, 0.4);
			GLUtils.drawFilledRectangle(gl, pickPosition.getX() - dragOffset, 0, pickPosition.getX()
					+ cellDim - dragOffset, dim);

		} else if (isDraggingRow) {
			gl.glColor4d(1, 0, 1, 1);
			GLUtils.drawOutlineRectangle(gl, 0, draggedAxis * cellDim, dim, (draggedAxis + 1)
					* cellDim);

			gl.glColor4d(0, 1, 1, 0.4);
			GLUtils.drawFilledRectangle(gl, 0, pickPosition.getY() - dragOffset, dim, pickPosition.getY()
					+ cellDim - dragOffset);
		}
	}

	private void drawTexture(GL2 gl, double cellDim, double border, TextureCoords tc, int x, int y) {
		// Looks up the axis pair for the grid cell and swaps it so the row index is not smaller;
		// those are the cells createMiniatureTextures rewrites on every pass.
		int rowIndex = rowOrder.getDirect(y);
		int colIndex = columnOrder.getDirect(x);
		boolean swap = false;

		// only draw half the texture, and flip the other half
		if (rowIndex < colIndex) {
			int tmp = rowIndex;
			rowIndex = colIndex;
			colIndex = tmp;
			swap = true;
		}

		// The texture cell lies at column colIndex and row rowIndex, top and bottom taken from
		// rowIndex + 1 and rowIndex.
		double tcLeft = tc.left() + colIndex * miniatureWidth;
		double tcTop = tc.bottom() + (rowIndex + 1) * miniatureHeight;
		double tcRight = tc.left() + (colIndex + 1) * miniatureWidth;
		double tcBottom = tc.bottom() + rowIndex * miniatureHeight;

		if (swap) {
			// Screen cells sit one cell right of the row-label margin, inset by border on each
			// side; swapped pairs use the mirrored drawing call.
			GLUtils.drawFilledRectangleSymmetric(gl, cellDim * (x + 1) + border, cellDim * y
					+ border, tcLeft, tcTop, cellDim * (x + 2) - border, cellDim * (y + 1) - border,
					tcRight, tcBottom);
		} else {
			GLUtils.drawFilledRectangle(gl, cellDim * (x + 1) + border, cellDim * y + border, tcLeft,
					tcTop, cellDim * (x + 2) - border, cellDim * (y + 1) - border, tcRight, tcBottom);
		}
	}

	private void drawInitialTexture(GL2 gl, int rowIndex, int colIndex, TextureCoords tc, double x0,
			double y0, double x1, double y1) {
		// Same lookup for drawing into a given rectangle, with the swap test reversed;
		// createMiniatureTextures calls it with rowIndex <= colIndex, so it takes the unswapped
		// branch there.
		boolean swap = false;
		// only draw half the texture, and flip the other half
		if (rowIndex > colIndex) {
			int tmp = rowIndex;
			rowIndex = colIndex;
			colIndex = tmp;
			swap = true;
		}

		double tcLeft = tc.left() + colIndex * miniatureWidth;
		double tcTop = tc.bottom() + (rowIndex + 1) * miniatureHeight;
		double tcRight = tc.left() + (colIndex + 1) * miniatureWidth;
		double tcBottom = tc.bottom() + rowIndex * miniatureHeight;

		if (swap) {
			GLUtils.drawFilledRectangleSymmetric(gl, x0, y0, tcLeft, tcTop, x1, y1, tcRight, tcBottom);
		} else {
			GLUtils.drawFilledRectangle(gl, x0, y0, tcLeft, tcTop, x1, y1, tcRight, tcBottom);
		}
	}

	// draws the selected rows as colored points over a mini plot
	private void drawSelection(GL2 gl, int col, int row, double x1, double y1, double x2, double y2) {
		gl.glPushMatrix();

		// Maps global values into the middle of the rectangle: with (-1, 1, 1, -1), sx = 2 / 1.5 ≈
		// 1.33, so 0 lands at -1 + 0.25 · 1.33 ≈ -0.67 and 1 at about 0.67.
		double sx = (x2 - x1) / 1.5;
		double sy = (y1 - y2) / 1.5;

		gl.glTranslated(x1, y2, 0);
		gl.glScaled(sx, sy, 1);
		gl.glTranslated(0.25, 0.25, 0);

		// col and row are raw axis indices, not grid positions.
		ScatterAxis xAxis = axes.get(col);
		ScatterAxis yAxis = axes.get(row);

		gl.glPointSize(3.0f);

		// Reuses the plot's vertex array, which is cleared first.
		VertexArray va = plot.getVertexArray();
		ColorArray ca = va.getColorArray();

		va.clear();
		va.setMode(GL.GL_POINTS);

		// Each selection's rows are drawn in its colour at full opacity; empty selections are
		// skipped.
		for (int i = 0; i < plot.getSelectionCount(); ++i) {
			ScatterSelection sel = plot.getSelection(i);
			BitSet rows = sel.getRows();

			if (rows.isEmpty())
				continue;

			Color c = sel.getColor();
			double[] color = { c.getRed() / 255., c.getGreen() / 255., c.getBlue() / 255., 1 };
			for (int r = rows.nextSetBit(0); r >= 0; r = rows.nextSetBit(r + 1)) {
				double x = xAxis.getGlobalValueAt(r);
				double y = yAxis.getGlobalValueAt(r);
				ca.addColor(color);
				va.addVertex(x, y, 0);
			}
		}

		va.paint(gl);

		gl.glPopMatrix();
	}

	private void drawStepList(GL2 gl, ArrayList<int[]> steps, double dim, double cellDim, int startX,
			int startY) {
		// Each step is a (dx, dy) offset; a line joins the centre of each cell to the next.
		gl.glBegin(GL.GL_LINES);

		// loop through the steps and draw them depending on position in grid
		int currPosX = startX;
		int currPosY = startY;

		for (int[] coord : steps) {
			gl.glVertex2d(cellDim * (currPosX + 1.5), cellDim * (currPosY + 0.5)); // current position

			// modify position of scratching depending on view
			currPosX = currPosX + coord[0];
			currPosY = currPosY + coord[1];

			// A step leaving the grid also draws a line across the whole row or column, showing
			// the wrap to the other side, before the position is wrapped.
			if (currPosX < 0) {
				gl.glVertex2d(cellDim, cellDim * (currPosY + 0.5));
				gl.glVertex2d(dim, cellDim * (currPosY + 0.5)); // end of matrix
			} else if (currPosX >= columns.size()) {
				gl.glVertex2d(dim, cellDim * (currPosY + 0.5));
				gl.glVertex2d(cellDim, cellDim * (currPosY + 0.5));
			} else if (currPosY < 0) {
				gl.glVertex2d(cellDim * (currPosX + 1.5), 0);
				gl.glVertex2d(cellDim * (currPosX + 1.5), dim - cellDim); // end of matrix
			} else if (currPosY >= columns.size()) {
				gl.glVertex2d(cellDim * (currPosX + 1.5), dim - cellDim);
				gl.glVertex2d(cellDim * (currPosX + 1.5), 0);
			}
			currPosX = wrap(currPosX);
			currPosY = wrap(currPosY);

			gl.glVertex2d(cellDim * (currPosX + 1.5), cellDim * (currPosY + 0.5)); // next position
		}
		gl.glEnd();

		// draw first and last step points in bigger size
		gl.glPointSize(5.0f);
		gl.glBegin(GL.GL_POINTS);
		gl.glVertex2d(cellDim * (startX + 1.5), cellDim * (startY + 0.5));
		gl.glVertex2d(cellDim * (currPosX + 1.5), cellDim * (currPosY + 0.5));
		gl.glEnd();
	}

	@Override
	public Rectangle2D getBounds(Dimension viewport) {
		// The side is sizeRatio times the larger viewport dimension, the same as getSize.
		double maxDim = Math.max(viewport.getWidth(), viewport.getHeight());
		return new Rectangle2D.Double(viewport.getWidth() * position.getX(), viewport.getHeight()
				* position.getY(), sizeRatio * maxDim, sizeRatio * maxDim);
	}

	@Override
	public void hover(Point2D pos, Dimension viewport) {
		Rectangle2D bounds = getBounds(viewport);
		// Stores the cursor relative to the matrix's top-left corner, which draw and the click
		// handlers use.
		pickPosition = new Point2D.Double(pos.getX() - bounds.getMinX(), pos.getY()
				- bounds.getMinY());
	}

	@Override
	public void drag(Point2D pos, Dimension viewport) {
		Rectangle2D bounds = getBounds(viewport);
		pickPosition = new Point2D.Double(pos.getX() - bounds.getMinX(), pos.getY()
				- bounds.getMinY());

		double dim = getSize(viewport);
		double cellDim = dim / (columns.size() + 1);

		if (isScratching) {
			// Offset in cells from the current cell's centre at (posX + 1.5) · cellDim; e.g.
			// cellDim 100, posX 2 and x 400 give (400 − 200) / 100 − 1.5 = 0.5, half a step right.
			fracX = (pickPosition.getX() - posX * cellDim) / cellDim - 1.5;
			fracY = (pickPosition.getY() - posY * cellDim) / cellDim - 0.5;

			if (Math.abs(fracX) > Math.abs(fracY)) { // horizontal scratch
				int dirX = (int) Math.signum(fracX);
				int dstX = wrap(posX + dirX);

				// Past one full cell the move is committed and the animation finished, so later
				// drags measure from the new cell; otherwise the plot is set to the partial
				// fraction.
				if (fracX < -1 || fracX > 1) {
					prevX = posX;
					posX = dstX;
					plot.finishAnimation();
				} else {
					ScatterAxis targetAxis = getAxisAtColumn(dstX);
					ScatterAxis targetAxisEdge = getEdgeAxisAtColumn(dstX);
					EdgeDrawingMethod targetEdgeDrawing = (edgeDrawingFactory == null) ? null : edgeDrawingFactory.getDrawingMethod(getAxisAtColumn(dstX), getAxisAtRow(posY));
					plot.animateStep(targetAxis, targetAxisEdge, targetEdgeDrawing, dirX, 0, Math.abs(fracX));
				}

			} else { // vertical scratch
				int dirY = (int) Math.signum(fracY);
				int dstY = wrap(posY + dirY);

				if (fracY < -1 || fracY > 1) {
					prevY = posY;
					posY = dstY;
					plot.finishAnimation();
				} else {
					ScatterAxis targetAxis = getAxisAtRow(dstY);
					ScatterAxis targetAxisEdge = getEdgeAxisAtRow(dstY);
					EdgeDrawingMethod targetEdgeDrawing = (edgeDrawingFactory == null) ? null : edgeDrawingFactory.getDrawingMethod(getAxisAtColumn(posX), getAxisAtRow(dstY));
					plot.animateStep(targetAxis, targetAxisEdge, targetEdgeDrawing, 0, dirY, Math.abs(fracY));
				}
			}

		} else if (isDrawing) {
			// Each time the cursor enters a new cell, the steps from the last cell are appended to
			// the path.
			int dstX = (int) ((pickPosition.getX() - cellDim) / cellDim);
			int dstY = (int) (pickPosition.getY() / cellDim);
			dstX = wrap(dstX);
			dstY = wrap(dstY);
			if (srcX != dstX || srcY != dstY) {
				ArrayList<int[]> steps = tm.createStepList(srcX, srcY, dstX, dstY);
				srcX = dstX;
				srcY = dstY;
				currStepList.addAll(steps);
			}
		}
	}

	@Override
	public String getTitle() {
		return "Overview";
	}

	/**
	 * Button 1 - jump to chosen position in the grid<br>
	 * Button 3 - move step by step to chosen position
	 */
	@Override
	public void click(int button, Dimension viewport) {
		double dim = getSize(viewport);
		double cellDim = dim / (columns.size() + 1);
		int dstX = (int) ((pickPosition.getX() - cellDim) / cellDim);
		int dstY = (int) (pickPosition.getY() / cellDim);

		dstX = wrap(dstX);
		dstY = wrap(dstY);

		// A running transition is cleared first; buttons other than 1 and 3 do nothing else.
		if (tm.isAnimating())
			tm.clear();
		if (button == MouseEvent.BUTTON1) { // button1: jump to destination
			tm.jumpTo(posX, posY, dstX, dstY);
			plot.startAnimation();
		} else if (button == MouseEvent.BUTTON3) { // button3: move to destination
			tm.moveTo(posX, posY, dstX, dstY);
			plot.startAnimation();
		}
	}

	@Override
	public Point2D getPosition(Dimension viewport) {
		// Turns the stored fractions back into pixels for this viewport.
		return new Point2D.Double(position.getX() * viewport.getWidth(), position.getY()
				* viewport.getHeight());
	}

	@Override
	public void setPosition(Point2D position, Dimension viewport) {
		// Stored as fractions, so the widget keeps its relative place when the viewport is
		// resized.
		double px = position.getX() / viewport.getWidth();
		double py = position.getY() / viewport.getHeight();
		this.position.setLocation(px, py);
	}

	@Override
	public void setSizeRatio(double sizeRatio) {
		this.sizeRatio = sizeRatio;
	}

	@Override
	public void enter() {
		hasFocus = true;
		// Fades from the current value, so an interrupted fade carries on without a jump.
		alphaParam.start(alphaParam.getValue(), ScatterPlotMatrix.FOCUS_ALPHA,
				ScatterPlotMatrix.FADE_TIME);
	}

	@Override
	public void leave() {
		hasFocus = false;
		alphaParam.start(alphaParam.getValue(), ScatterPlotMatrix.NO_FOCUS_ALPHA,
				ScatterPlotMatrix.FADE_TIME);
	}

	@Override
	public void mousePress(int button, Dimension viewport) {
		double dim = getSize(viewport);
		double cellDim = dim / (columns.size() + 1);
		int pickX = (int) ((pickPosition.getX() - cellDim) / cellDim);
		int pickY = (int) (pickPosition.getY() / cellDim);
		pickX = wrap(pickX);
		pickY = wrap(pickY);

		if (button == MouseEvent.BUTTON1) {
			// The row-label margin is tested first, so the bottom-left corner starts a row drag;
			// the bottom strip starts a column drag and the current cell starts a scratch.
			if (pickPosition.getX() < cellDim) { // click on y-axis: drag mode
				isDraggingRow = true;
				draggedAxis = pickY;
				dragOffset = (pickPosition.getY() - pickY * cellDim);

			} else if (pickPosition.getY() > columns.size() * cellDim) { // click on x-axis: drag mode
				isDraggingColumn = true;
				draggedAxis = pickX;
				// (pickX + 1) accounts for the row-label margin when measuring the offset within
				// the cell.
				dragOffset = (pickPosition.getX() - (pickX + 1) * cellDim);

			} else if (pickX == posX && pickY == posY) { // on selection: scratch mode
				isScratching = true;
			}

		} else if (button == MouseEvent.BUTTON3) {
			// Button 3 starts drawing a path from the current cell.
			isDrawing = true;
			srcX = posX;
			srcY = posY;
		}
	}

	@Override
	public void mouseRelease(int button, Dimension viewport) {
		double dim = getSize(viewport);
		double cellDim = dim / (columns.size() + 1);
		int pickX = (int) ((pickPosition.getX() - cellDim) / cellDim);
		int pickY = (int) (pickPosition.getY() / cellDim);
		pickX = wrap(pickX);
		pickY = wrap(pickY);

		if (button == MouseEvent.BUTTON1) {
			if (isScratching) {
				isScratching = false;
				plot.finishAnimation();

				// A scratch is committed only past half a cell, e.g. fracX 0.6 moves one column
				// right while 0.4 stays.
				if (Math.abs(fracX) > Math.abs(fracY)) {
					if (Math.abs(fracX) > 0.5) {
						prevX = posX;
						posX = wrap(posX + (int) Math.signum(fracX));
					}
				} else if (Math.abs(fracY) > 0.5) {
					prevY = posY;
					posY = wrap(posY + (int) Math.signum(fracY));
				}

			} else if (isDraggingRow) {
				// Moves the dragged row's axis to the release row in rowOrder.
				int axisIndex = rowOrder.getDirect(draggedAxis);
				rowOrder.remove(draggedAxis);
				rowOrder.insert(pickY, axisIndex);

				// keep the position of interest on the same axis
				if (posY == draggedAxis) {
					prevY = posY;
					posY = pickY;

				} else if (draggedAxis < posY && pickY >= posY) {
					prevY = posY;
					posY = posY - 1;

				} else if (draggedAxis > posY && pickY <= posY) {
					prevY = posY;
					posY = posY + 1;
				}

				isDraggingRow = false;

			} else if (isDraggingColumn) {
				// Column drags reorder columnOrder and shift posX by the same rules as rows.
				int axisIndex = columnOrder.getDirect(draggedAxis);
				columnOrder.remove(draggedAxis);
				columnOrder.insert(pickX, axisIndex);

				if (posX == draggedAxis) {
					prevX = posX;
					posX = pickX;

				} else if (draggedAxis < posX && pickX >= posX) {
					prevX = posX;
					posX = posX - 1;

				} else if (draggedAxis > posX && pickX <= posX) {
					prevX = posX;
					posX = posX + 1;
				}
				isDraggingColumn = false;
			}

		} else if (button == MouseEvent.BUTTON3) {
			isDrawing = false;
			// The TransitionManager takes the drawn path, and a new list is started for the next
			// drawing.
			tm.setCurrentStepList(currStepList);
			plot.startAnimation();
			currStepList = new ArrayList<int[]>();
		}
	}

	@Override
	public boolean useDecorations() {
		return true;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	public void setRowOrder(Permutation p) {
		// Keeps posY and prevY on the same axes: axis indices come from the old order, positions
		// from the new one.
		int oldRowIndex = rowOrder.getDirect(posY);
		int oldRowIndexPrev = rowOrder.getDirect(prevY);

		rowOrder = p;

		posY = rowOrder.getInverse(oldRowIndex);
		prevY = rowOrder.getInverse(oldRowIndexPrev);
	}

	public void setColumnOrder(Permutation p) {
		// Keeps posX and prevX on the same axes under the new column order.
		int oldColumnIndex = columnOrder.getDirect(posX);
		int oldColumnIndexPrev = columnOrder.getDirect(prevX);

		columnOrder = p;

		posX = columnOrder.getInverse(oldColumnIndex);
		prevX = columnOrder.getInverse(oldColumnIndexPrev);
	}

	public void setScratching(boolean scratching) {
		isScratching = scratching;
	}

	public void setDstX(int dstX) {
		this.dstX = dstX;
	}

	public void setDstY(int dstY) {
		this.dstY = dstY;
	}

	public void startNavigationWidget() {
		navigationWidget = true;
		isScratching = false;
	}

	public void endNavigationWidget() {
		navigationWidget = false;
		isScratching = false;
		// -1 marks no destination for the step preview in draw.
		dstX = -1;
		dstY = -1;
	}
}
