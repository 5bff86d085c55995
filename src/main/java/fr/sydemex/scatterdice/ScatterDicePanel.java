package fr.sydemex.scatterdice;

import com.jogamp.opengl.util.FPSAnimator;
import com.jogamp.opengl.util.awt.TextRenderer;

import fr.sydemex.scatterdice.graphedge.JEdgeConfigurator;

import infovis.Column;
import infovis.Graph;
import infovis.Table;
import infovis.column.CstColumn;
import infovis.column.NumberColumn;
import infovis.data.DoubleInterval;
import infovis.data.IntervalColumn;
import infovis.graph.io.GraphMLReader;
import infovis.table.DefaultTable;
import infovis.table.io.CSVTableReader;
import infovis.utils.RowIterator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLCanvas;
import javax.media.opengl.glu.GLU;
import javax.swing.JFrame;

/**
 * The viewer: the 3-D scatter plot with the Overview matrix and the spot cursor drawn over it.
 * The constructor builds the plot objects only; main makes the window, the GL canvas and the
 * animator that redraws every frame.
 */
public class ScatterDicePanel implements GLEventListener, MouseListener, MouseMotionListener,
		KeyListener {

	/** Vertical field of view in degrees: with the camera at 140, the cube and its ticks fit. */
	public static final double FOVY = 60;
	/** Height in pixels of the title bar drawn above decorated widgets. */
	public static final int BAR = 18;

	private ScatterPlot plot;
	private ScatterPlotMatrix matrix;
	private SpotCursor spot = new SpotCursor();
	private ArrayList<Widget> widgets = new ArrayList<Widget>();
	private TimeManager timeManager;
	private JFrame frame;

	private FontManager fm;
	private GLU glu;
	private Dimension viewport = new Dimension(1, 1);
	private boolean miniaturesDirty = false;

	// View settings without a getter in ScatterPlot
	private boolean jitter = true;
	private boolean hulls = true;
	private boolean filtering = true;

	// Mouse state
	private Widget current; // widget under the pointer
	private Widget pressed; // widget that got the press
	private Widget moving; // widget dragged by its title bar
	private Point2D last;
	private Polygon lasso; // in pixels, y downward

	public ScatterDicePanel(Graph graph) {
		plot = new ScatterPlot(graph);
		plot.setExcentric(new ExcentricLabelLens(plot));
		matrix = new ScatterPlotMatrix(graph, plot);
		timeManager = new TimeManager(plot);
		addWidgets();
	}

	public ScatterDicePanel(Table table) {
		plot = new ScatterPlot(table);
		plot.setExcentric(new ExcentricLabelLens(plot));
		matrix = new ScatterPlotMatrix(table, plot);
		addWidgets();
	}

	private void addWidgets() {
		matrix.setSizeRatio(0.3); // at its default 0.58 it hides most of the plot
		widgets.add(matrix);
		widgets.add(spot); // last, so it is drawn on top
	}

	public ScatterPlot getScatterPlot() {
		return plot;
	}

	public ScatterPlotMatrix getScatterPlotMatrix() {
		return matrix;
	}

	public void repaint() {
		// the animator redraws every frame
	}

	// ============================================================================
	// Loading
	// ============================================================================

	/**
	 * Reads a .graphml graph or a .csv table and builds the panel on it.
	 */
	public static ScatterDicePanel open(String file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			if (file.endsWith(".graphml")) {
				Graph graph = new GraphMLReader(in).read();
				addEdgeIntervals(graph);
				addConstant(graph.getVertexTable());
				return new ScatterDicePanel(graph);
			}
			Table table = new DefaultTable();
			if (!new CSVTableReader(in, table).load())
				throw new IOException("Cannot read " + file);
			addConstant(table);
			return new ScatterDicePanel(table);
		} finally {
			in.close();
		}
	}

	/**
	 * Adds to the vertex table one "e:name" column per numeric edge column: per vertex, the
	 * [min, max] of that column over its incident edges. A vertex with no edge stays undefined.
	 */
	static void addEdgeIntervals(Graph graph) {
		Table edges = graph.getEdgeTable();
		for (int c = 0; c < edges.getColumnCount(); c++) {
			Column col = edges.getColumnAt(c);
			if (col.isInternal() || !(col instanceof NumberColumn))
				continue;
			NumberColumn values = (NumberColumn) col;
			IntervalColumn intervals = new IntervalColumn("e:" + col.getName());
			for (RowIterator it = graph.edgeIterator(); it.hasNext();) {
				int edge = it.nextRow();
				if (values.isValueUndefined(edge))
					continue;
				widen(intervals, graph.getFirstVertex(edge), values.getDoubleAt(edge));
				widen(intervals, graph.getSecondVertex(edge), values.getDoubleAt(edge));
			}
			graph.getVertexTable().addColumn(intervals);
		}
	}

	private static void widen(IntervalColumn intervals, int vertex, double v) {
		DoubleInterval i = (DoubleInterval) intervals.get(vertex);
		if (i == null)
			intervals.set(vertex, new DoubleInterval(v, v));
		else
			intervals.set(vertex, new DoubleInterval(Math.min(v, i.getMin()), Math.max(v, i.getMax())));
	}

	/** The constant axis the matrix colours its miniatures with. */
	static void addConstant(Table table) {
		table.addColumn(new CstColumn("CST", 0, table.getRowCount()));
	}

	/** The window title; for a graph, the time column and its periods too. */
	public String getTitle(String file) {
		String title = file;
		if (timeManager == null || !timeManager.hasTime())
			return title;
		NumberColumn time = timeManager.getCurrentTimeColumn();
		title += " - time: " + time.getName() + " (";
		double[] periods = timeManager.getPeriods();
		for (int i = 0; i < periods.length; i++)
			title += (i == 0 ? "" : ", ") + time.format(periods[i]);
		return title + ")";
	}

	// ============================================================================
	// Queries
	// ============================================================================

	/**
	 * Pixels (y downward) to the plot's 0..1000 pick space: the plane z = 0 seen through the
	 * perspective of display, with the cube (100 units) centred.
	 */
	AffineTransform getPickTransform() {
		double half = plot.getCamera().getDistance() * Math.tan(Math.toRadians(FOVY / 2));
		double s = 1000 / ScatterPlot.CUBE_SCALE * 2 * half / viewport.height;
		return new AffineTransform(s, 0, 0, -s, 500 - s * viewport.width / 2,
				500 + s * viewport.height / 2);
	}

	/**
	 * A lasso in pixels becomes a new query: a hull of the points inside, and the edges with an
	 * end inside.
	 */
	public void addQuery(Shape lasso) {
		Shape shape = getPickTransform().createTransformedShape(lasso);
		int index = plot.getSelectionCount();
		String name = "Query " + (index + 1);
		Color color = QueryManager.queryColors[index % QueryManager.queryColors.length];

		SelectionHull hull = new SelectionHull(name, color, 10);
		plot.addSelection(hull);
		hull.setRows(plot.pick(shape));

		EdgePlot edgePlot = plot.getEdgePlot();
		if (edgePlot != null) {
			BaseSelection edges = new BaseSelection(name, color);
			edgePlot.addSelection(edges);
			edges.setRows(edgePlot.pick(shape, hull.getRows()));
		}
		queriesChanged();
	}

	public void removeLastQuery() {
		if (plot.getSelectionCount() == 0)
			return;
		ScatterSelection s = plot.getSelection(plot.getSelectionCount() - 1);
		plot.removeSelection(s);
		plot.update(s, null); // removing does not rebuild the selected rows
		EdgePlot edgePlot = plot.getEdgePlot();
		if (edgePlot != null && edgePlot.getSelection(s.getName()) != null) {
			edgePlot.removeSelection(edgePlot.getSelection(s.getName()));
			edgePlot.update(s, null);
		}
		queriesChanged();
	}

	private void queriesChanged() {
		if (matrix.isZoomingOnSelection())
			matrix.updateZoom();
		miniaturesDirty = true; // rebuilt in the GL thread
	}

	// ============================================================================
	// Drawing
	// ============================================================================

	public void init(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		glu = new GLU();
		fm = new FontManager();
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		plot.init(gl, fm);
		for (Widget w : widgets)
			w.init(gl, fm);
	}

	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
		viewport = new Dimension(width, Math.max(height, 1));
	}

	public void dispose(GLAutoDrawable drawable) {
	}

	public void display(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		AnimationManager.getInstance().tick();
		if (miniaturesDirty) {
			// The matrix rebuilds its miniatures as it draws, rendering each one in the corner
			// of the frame: do it here, before the clear.
			miniaturesDirty = false;
			matrix.updateMiniatures();
			matrix.draw(gl, viewport);
		}
		int w = viewport.width, h = viewport.height;

		gl.glViewport(0, 0, w, h);
		gl.glClearColor(1, 1, 1, 1);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();
		glu.gluPerspective(FOVY, (double) w / h, 1, 1000);
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glLoadIdentity();
		plot.draw(gl, false);

		// Each widget in its own viewport, in pixels with y downward
		for (Widget widget : widgets) {
			if (!widget.isVisible())
				continue;
			Rectangle2D b = widget.getBounds(viewport);
			gl.glViewport((int) b.getX(), h - (int) b.getMaxY(), (int) b.getWidth(),
					(int) b.getHeight());
			setPixels(gl, b.getWidth(), b.getHeight());
			widget.draw(gl, viewport);
		}

		// Back from the widgets' viewports to the whole frame for the decorations
		gl.glViewport(0, 0, w, h);
		setPixels(gl, w, h);
		TextRenderer tr = fm.getSmallFont();
		for (Widget widget : widgets) {
			if (!widget.isVisible() || !widget.useDecorations())
				continue;
			Rectangle2D b = widget.getBounds(viewport);
			gl.glColor4d(0.3, 0.3, 0.3, 0.8);
			gl.glRectd(b.getMinX(), b.getMinY() - BAR, b.getMaxX(), b.getMinY());
			tr.beginRendering(w, h);
			tr.setColor(1, 1, 1, 1);
			tr.draw(widget.getTitle(), (int) b.getMinX() + 4, h - (int) b.getMinY() + 5);
			tr.endRendering();
		}

		if (lasso != null) {
			gl.glColor4d(0, 0, 0, 0.7);
			gl.glLineWidth(1.5f);
			gl.glBegin(GL.GL_LINE_LOOP);
			for (int i = 0; i < lasso.npoints; i++)
				gl.glVertex2i(lasso.xpoints[i], lasso.ypoints[i]);
			gl.glEnd();
		}
	}

	private static void setPixels(GL2 gl, double width, double height) {
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrtho(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	// ============================================================================
	// Mouse and keys
	// ============================================================================

	/** The visible widget under the point, the spot cursor excepted. */
	private Widget widgetAt(Point2D p) {
		for (int i = widgets.size() - 1; i >= 0; i--) {
			Widget w = widgets.get(i);
			if (w != spot && w.isVisible() && w.getBounds(viewport).contains(p))
				return w;
		}
		return null;
	}

	/** The decorated widget whose title bar holds the point. */
	private Widget titleBarAt(Point2D p) {
		for (Widget w : widgets) {
			Rectangle2D b = w.getBounds(viewport);
			if (w.isVisible() && w.useDecorations()
					&& new Rectangle2D.Double(b.getX(), b.getY() - BAR, b.getWidth(), BAR).contains(p))
				return w;
		}
		return null;
	}

	public void mouseMoved(MouseEvent e) {
		Point2D p = e.getPoint();
		spot.setPosition(p, viewport);
		Widget w = widgetAt(p);
		if (w != current) {
			if (current != null)
				current.leave();
			if (w != null)
				w.enter();
			current = w;
		}
		if (w != null)
			w.hover(p, viewport);
	}

	public void mousePressed(MouseEvent e) {
		Point2D p = e.getPoint();
		last = p;
		moving = titleBarAt(p);
		pressed = moving == null ? widgetAt(p) : null;
		if (pressed != null) {
			pressed.hover(p, viewport);
			pressed.mousePress(e.getButton(), viewport);
		} else if (moving == null && e.getButton() == MouseEvent.BUTTON1) {
			lasso = new Polygon();
			lasso.addPoint(e.getX(), e.getY());
		}
	}

	public void mouseDragged(MouseEvent e) {
		Point2D p = e.getPoint();
		spot.setPosition(p, viewport);
		if (moving != null) {
			Rectangle2D b = moving.getBounds(viewport);
			moving.setPosition(new Point2D.Double(b.getX() + p.getX() - last.getX(), b.getY()
					+ p.getY() - last.getY()), viewport);
		} else if (pressed != null)
			pressed.drag(p, viewport);
		else if (lasso != null)
			lasso.addPoint(e.getX(), e.getY());
		last = p;
	}

	public void mouseReleased(MouseEvent e) {
		if (pressed != null)
			pressed.mouseRelease(e.getButton(), viewport);
		else if (lasso != null && lasso.npoints > 2)
			addQuery(lasso);
		lasso = null;
		pressed = null;
		moving = null;
	}

	public void mouseClicked(MouseEvent e) {
		Widget w = widgetAt(e.getPoint());
		if (w != null)
			w.click(e.getButton(), viewport);
	}

	public void mouseEntered(MouseEvent e) {
		spot.setVisible(true);
	}

	public void mouseExited(MouseEvent e) {
		spot.setVisible(false);
		if (current != null)
			current.leave();
		current = null;
	}

	public void keyPressed(KeyEvent e) {
		double time = ScatterPlot.getDefaultAnimationTime();
		EdgePlot edgePlot = plot.getEdgePlot();
		char c = Character.toUpperCase(e.getKeyChar());
		if (c >= '0' && c <= '9' && c - '0' < matrix.getAxisCount())
			matrix.setColor(c - '0');
		else if (c == 'L')
			plot.setDrawLabels(!plot.isDrawLabels());
		else if (c == 'J')
			plot.setShowJitter(jitter = !jitter);
		else if (c == 'C')
			plot.setShowCoordinates(!plot.isShowCoordinates());
		else if (c == 'Z')
			matrix.setZoomingOnSelection(!matrix.isZoomingOnSelection());
		else if (c == 'S')
			matrix.switchAxes(time);
		else if (c == 'P')
			matrix.previousPos(time);
		else if (c == 'B')
			plot.setDrawPoints(!plot.getDrawPoints());
		else if (c == 'N')
			plot.setNodesVisible(!plot.isNodesVisible());
		else if (c == 'H')
			plot.setHullsVisible(hulls = !hulls);
		else if (c == 'F')
			plot.setFilteringVisible(filtering = !filtering);
		else if (c == 'A')
			plot.setStagedAnimation(!plot.getStagedAnimation());
		else if (c == '+' || c == '-') {
			ScatterPlot.setDefaultAnimationTime(c == '+' ? time * 1.5 : time / 1.5);
			matrix.changeAnimationTime(ScatterPlot.getDefaultAnimationTime());
		} else if (e.getKeyCode() == KeyEvent.VK_DELETE)
			removeLastQuery();
		else if (edgePlot == null)
			return; // the keys below need a graph
		else if (c == 'I')
			edgePlot.setInEdgesVisible(!edgePlot.isInEdgesVisible());
		else if (c == 'O')
			edgePlot.setOutEdgesVisible(!edgePlot.isOutEdgesVisible());
		else if (c == 'E')
			EdgeTable.createEdgeTable(frame, plot).setVisible(true);
		else if (c == 'K')
			new JEdgeConfigurator(this).setVisible(true);
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.out.println("usage: java fr.sydemex.scatterdice.ScatterDicePanel <file.graphml|file.csv>");
			return;
		}
		ScatterDicePanel panel = open(args[0]);
		GLCanvas canvas = new GLCanvas(new GLCapabilities(GLProfile.get(GLProfile.GL2)));
		canvas.addGLEventListener(panel);
		canvas.addMouseListener(panel);
		canvas.addMouseMotionListener(panel);
		canvas.addKeyListener(panel);

		panel.frame = new JFrame(panel.getTitle(args[0]));
		panel.frame.getContentPane().add(canvas);
		panel.frame.setSize(1024, 768);
		panel.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		panel.frame.setVisible(true);
		canvas.requestFocusInWindow();
		new FPSAnimator(canvas, 30).start();
	}
}
