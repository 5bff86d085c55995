/*
 * Draws the rows of a table, or the vertices of a graph, as a scatter plot in OpenGL or Java2D,
 * and animates a rotation that replaces the x or y axis with a target axis shown as depth. getPos
 * maps each row's normalised axis values into a cube centred on the origin and adds overlap
 * jitter, and the point, interval and label drawing methods all place rows through it. The phase
 * fractions p1Param, p2Param and p3Param are written by draw(GL2) and read by every position
 * method, so positions follow the most recent GL frame. animate or animateStep set targetAxis and
 * dirX/dirY; finishAnimation commits the target into x or y, clears the direction and recomputes
 * jitter. Registered selections call update, which rebuilds the selected/unselected row sets and
 * notifies this plot's own observers only when the selected set really changed.
 */
package fr.sydemex.scatterdice;

import cern.colt.list.IntArrayList;
import cern.colt.map.OpenIntObjectHashMap;

import fr.sydemex.scatterdice.axes.IntervalScatterAxis;
import fr.sydemex.scatterdice.graphedge.EdgeDrawingMethod;
import fr.sydemex.scatterdice.opengl.Camera;
import fr.sydemex.scatterdice.opengl.ColorArray;
import fr.sydemex.scatterdice.opengl.GLUtils;
import fr.sydemex.scatterdice.opengl.VertexArray;

import infovis.Column;
import infovis.Graph;
import infovis.Table;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.media.opengl.GL2;

/**
 * Observers receive the new axis from setXAxis/setYAxis, the selected-row BitSet from update and
 * setZooming, and no argument from startAnimation and finishAnimation.
 */
public class ScatterPlot extends Observable implements Observer {
	
	/**
	 * An axis value v becomes (v - 0.5) * CUBE_SCALE, so 0 maps to -50, 0.8 to 30 and 1 to 50.
	 */
	final static public double CUBE_SCALE = 100.0;
	/**
	 * Smallest extent an interval is drawn with, and the edge of the boxes drawn when drawPoints
	 * is off.
	 */
	final static public double BOX_SIZE = 0.3;
	final static public float SEL_POINT_SIZE = 10;
	final static public float UNSEL_POINT_SIZE = 8;
	/**
	 * Numerator of the jitter size scale in computeJitter.
	 */
	final static public float MAX_POINT_SIZE = 300;
	
	// Animation phases
	final static public double PHASE1_RATIO = 0.3;
	/**
	 * The three ratios add up to 1 and split param's 0..1 range in draw: depth grows over [0,
	 * 0.3], the camera turns over [0.3, 0.7] and the leaving axis collapses over [0.7, 1].
	 */
	final static public double PHASE2_RATIO = 0.4;
	final static public double PHASE3_RATIO = 0.3;
	
	/**
	 * pick compares raw axis values times this factor against the shape, so a value of 0.25 is
	 * tested at 250; the picking shape must be expressed in that space, not in cube coordinates.
	 */
	private static final double SCALE_FACTOR = 1000;
		
	/**
	 * Base point size in pixels for a 768-pixel viewport; drawPoints scales it with the larger
	 * viewport side.
	 */
	private static int POINT_SIZE = 7;
	private static int THUMBNAIL_POINT_SIZE = 14;
	/**
	 * Static, so shared by every plot; this class only stores and returns it.
	 */
	private static double defaultAnimationTime = 0.8;
	
	private Table table;
	private Graph graph;
	private EdgePlot edgePlot;
	private Camera camera = new Camera();
	
	private ScatterAxis colorAxis = null;
	
	private ScatterAxis yAxis = null;
	private ScatterAxis xAxis = null;
	/**
	 * Set only by animate or animateStep and cleared by finishAnimation; while set, it supplies
	 * each row's depth.
	 */
	private ScatterAxis targetAxis = null;

	private OverlapManager 	overlapManager;
	private OverlapLayout	overlapLayout = new DefaultOverlapLayout();
	/**
	 * Jitter offsets at the start of the current jitter transition; getXJitter blends them toward
	 * xJitterDest as jitter_t goes from 0 to 1.
	 */
	private double[] xJitter_;
	private double[] yJitter_;
	private double[] xJitterDest;
	private double[] yJitterDest;
	/**
	 * Lets updateOverlapManager skip recomputation; cleared whenever the x or y axis changes.
	 */
	private boolean overlapDone;

	private boolean showNodes = true;
	private boolean zooming = false;
	private ArrayList<ScatterSelection> selections = new ArrayList<ScatterSelection>();

	/**
	 * Sign of the rotation around each axis; a nonzero value is what isAnimating reports, and only
	 * one of the two is expected to be set.
	 */
	private int dirX = 0;
	private int dirY = 0;

	/**
	 * Rotation progress from 0 to 1; the two parameters after it drive the jitter transition and
	 * the label fade.
	 */
	private AnimationManager.Parameter param = new AnimationManager.PolarParameter(0);
	private AnimationManager.Parameter jitter_t = new AnimationManager.LinearParameter(0);
	private AnimationManager.Parameter labelOpacity = new AnimationManager.LinearParameter(0);
	
	private boolean stagedAnimation = true;
	/**
	 * True while an external caller sets param through animateStep, which stops draw from
	 * finishing the animation on its own.
	 */
	private boolean stepAnimation = false;
	private boolean drawPoints = true;
	private boolean visible = true;

	/**
	 * Phase progress values derived from param in draw(GL2) and read by getPos, getXPos, getYPos
	 * and getZPos.
	 */
	private double p1Param = 0;
	private double p2Param = 0;
	private double p3Param = 0;

	/**
	 * update keeps these two sets complementary over rows [0, rowCount); the constructor starts
	 * with every row unselected.
	 */
	private BitSet selectedRows = new BitSet();
	private BitSet unSelectedRows = new BitSet();

	private ExcentricLabelLens excentric;
	
	private VertexArray vertexArray;
	public static final double[] UNSELECTED_NODE_COLOR = new double[] {0, 0, 1 };
	private boolean showFiltering = true;
	/**
	 * Filled by drawPoints(GL2) and read by drawNodeLabels to scale text and point offsets.
	 */
	private int[] viewport = new int[4];
	private FontManager fm;
	private boolean showLabels = false;
	private boolean showCoordinates = false;
	private boolean showJitter = true;
	private boolean showHulls = true;

	/**
	 * Scratch buffers reused for each row to avoid per-row allocation; tmpPos holds the minimum x,
	 * y, z at 0..2 and the maximum at 3..5.
	 */
	private final Point3D tmpCenter = new Point3D();
	private final double[] tmpPos = new double[] { 0, 0, 0, 0, 0, 0 };
	private double pointOpacity = 1.0;
	private double unselectedPointOpacity =  0.25;
	
	/**
	 * Only this constructor creates an EdgePlot, so a plot built from a bare table has edgePlot
	 * null and every use of it is guarded.
	 */
	public ScatterPlot(Graph graph) {
		this(graph.getVertexTable()); // CAUTION : EDGE TABLE IS NOT TAKEN INTO ACCOUNT
		this.graph = graph;
		
		edgePlot = new EdgePlot(this, graph);
	}

	/**
	 * Registers the three animation parameters with the shared AnimationManager and sizes the
	 * vertex buffer for one 3-component position and one 4-component colour per row.
	 */
	public ScatterPlot(Table table) {
		this.table = table;
		camera.setDistance(140);
		
		AnimationManager.getInstance().addParameter(param);
		AnimationManager.getInstance().addParameter(jitter_t);
		AnimationManager.getInstance().addParameter(labelOpacity);
		
		this.unSelectedRows.set(0, this.getTable().getRowCount());
		
		vertexArray = new VertexArray(3, table.getRowCount());
		ColorArray colorArray = new ColorArray(4, table.getRowCount());
		vertexArray.setColorArray(colorArray);
	}

	public ExcentricLabelLens getExcentric() {
		return excentric;
	}

	public void setExcentric(ExcentricLabelLens excentric) {
		this.excentric = excentric;
	}

	public void repaint() {
	}

	/**
	 * Stores the font manager that drawNodeLabels uses, so this must run before labels are drawn.
	 */
	public void init(GL2 gl, FontManager fm) {
		this.fm = fm;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Writes the row's cube position into pos and returns it; thumbnail reads each axis's global
	 * value instead of its current value. With x value 0.8, y value 0.5, no target and no jitter
	 * the result is (30, 0, 0).
	 */
	public double[] getPos(int index, boolean grayScale, boolean thumbnail,
			double[] pos) {

		double x = ((thumbnail) ? xAxis.getGlobalValueAt(index) : xAxis
				.getValueAt(index)) - 0.5;
		x *= CUBE_SCALE;

		double y = ((thumbnail) ? yAxis.getGlobalValueAt(index) : yAxis
				.getValueAt(index)) - 0.5;
		y *= CUBE_SCALE;
		double z = 0;

		if (targetAxis != null) {
			double zvalue = (thumbnail) ? targetAxis.getGlobalValueAt(index) : targetAxis.getValueAt(index);
			// During phase 1 the depth grows from a flat offset of -0.1 (grayScale rows) or +0.1
			// (others) to the full target-axis depth as p1Param goes from 0 to 1.
			z = (zvalue - 0.5) * CUBE_SCALE * p1Param + (grayScale ? -0.1 : 0.1) * (1-p1Param);
		}
		
		// During phase 3 the leaving x coordinate shrinks toward 0, halved at p3Param 0.5, and
		// depth is negated when dirX is positive so the mirrored rotation still lands on the right
		// side.
		if (dirX != 0) {
			x *= (1 - p3Param);
			z *= -1 * Math.signum(dirX);
		}

		if (dirY != 0) {
			y *= (1 - p3Param);
			z *= Math.signum(dirY);
		}

		// Jitter is added after the collapse, so the offsets keep full size while the axis
		// flattens.
		x += getXJitter(index);
		y += getYJitter(index);

		pos[0] = x;
		pos[1] = y;
		pos[2] = z;

		return pos;
	}
	
	/**
	 * Linear blend of the start and destination offsets: start 2, destination 6 and t 0.25 give 3;
	 * returns 0 until computeJitter has allocated the arrays.
	 */
	public double getXJitter(int index) {
		if (xJitter_ == null || xJitterDest == null)
			return 0;
		double t = jitter_t.getValue();

		return xJitter_[index] + t * (xJitterDest[index] - xJitter_[index]);
	}

	public double getYJitter(int index) {
		if (yJitter_ == null || yJitterDest == null)
			return 0;
		double t = jitter_t.getValue();

		return yJitter_[index] + t * (yJitterDest[index] - yJitter_[index]);
	}

	/**
	 * same as @getPos, also computes the positioning if the points where a straight line if the axis where an interval scatter axis
	 * if not then pos[i] == pos[i+3] and centered on the actual pos given by @getPos
	 */
	public void getIntervalPos(int index, boolean grayScale, boolean thumbnail,
			double[] pos) {
		
		// pos must hold six entries; non-interval dimensions repeat the centred position in both
		// halves.
		double[] centeredPos = new double[] {0, 0, 0};
		getPos(index, grayScale, thumbnail, centeredPos);
		
		if (xAxis instanceof IntervalScatterAxis) {
			IntervalScatterAxis isa = (IntervalScatterAxis) xAxis;
			
			// Interval ends go through getXPos, which applies the cube mapping and the phase-3
			// collapse but no jitter, unlike the centred fallback.
			pos[0] = getXPos(isa.getMin(index));
			pos[3] = getXPos(isa.getMax(index));
		} else {
			pos[0] = centeredPos[0]; 
			pos[3] = centeredPos[0]; 
		}
		
		if (yAxis instanceof IntervalScatterAxis) {
			IntervalScatterAxis isa = (IntervalScatterAxis) yAxis;
			
			pos[1] = getYPos(isa.getMin(index));
			pos[4] = getYPos(isa.getMax(index));
		} else {
			pos[1] = centeredPos[1]; 
			pos[4] = centeredPos[1];
		}
		
		if (null != targetAxis && targetAxis instanceof IntervalScatterAxis) {
			IntervalScatterAxis isa = (IntervalScatterAxis) targetAxis;
			
			// Same depth blend as getPos, applied separately to both ends of the target interval.
			pos[2] = getZPos(isa.getMin(index), grayScale);
			pos[5] = getZPos(isa.getMax(index), grayScale);
		} else {
			pos[2] = centeredPos[2]; 
			pos[5] = centeredPos[2];
		}
	}
	
	/**
	 * Cube mapping of one x value without jitter: 0.2 becomes -30, or -15 halfway through phase 3
	 * of a horizontal rotation.
	 */
	public double getXPos(double x) {
		double xPos = (x - 0.5) * CUBE_SCALE;
		if (dirX != 0) {
			xPos *= (1 - p3Param);
		}		
		return xPos;
	}
	
	public double getYPos(double y) {
		double yPos = (y - 0.5) * CUBE_SCALE;
		if (dirY != 0) {
			yPos *= (1 - p3Param);
		}
		return yPos;
	}
	
	/**
	 * Returns 0 when there is no target axis, matching getPos; otherwise applies the phase-1
	 * growth and the direction sign flips.
	 */
	public double getZPos(double z, boolean grayScale) {
		if (targetAxis == null) {
			return 0;
		}
		
		double zPos = (z - 0.5) * CUBE_SCALE * p1Param + (grayScale ? -0.1 : 0.1) * (1-p1Param);
		if (dirX != 0) {
			zPos *= -1 * Math.signum(dirX);
		}
		if (dirY != 0) {
			zPos *= Math.signum(dirY);
		}		
		
		return zPos;
	}

	/**
	 * Returns null rather than an empty array when no selection contains the row; otherwise one
	 * colour per containing selection, in list order.
	 */
	public Color[] getColors(int row) {
		ArrayList<Color> ret = null;
		Iterator<ScatterSelection> i = selections.iterator();
		while (i.hasNext()) {
			ScatterSelection selection = i.next();
			if (selection.isSelected(row)) {
				if (ret == null) {
					ret = new ArrayList<Color>(1);
				}
				ret.add(selection.getColor());
			}
		}
		if (ret == null)
			return null;
		Color[] array = new Color[ret.size()];
		ret.toArray(array);
		return array;
	}
	
	/**
	 * Averages the QueryManager palette entry picked by each containing selection's index modulo
	 * the palette length, not selection.getColor; if entries 0 and 1 were pure red and pure blue,
	 * a row in both selections would get (0.5, 0, 0.5). getColor calls it only for rows in
	 * selectedRows.
	 */
	public void getAverageSelectionColor(int row, double[] color) {
		color[0] = 0;
		color[1] = 0;
		color[2] = 0;

		int colors = 0;
		for (int i = 0; i < selections.size(); i++) {
			ScatterSelection s = selections.get(i);
			if (s.getRows().get(row)) {
				colors++;
				color[0] += QueryManager.queryColors[i % QueryManager.queryColors.length].getRed() / 255.0 ;
				color[1] += QueryManager.queryColors[i % QueryManager.queryColors.length].getGreen() / 255.0 ;
				color[2] += QueryManager.queryColors[i % QueryManager.queryColors.length].getBlue() / 255.0 ;
			}
		}

		color[0] /= colors;
		color[1] /= colors;
		color[2] /= colors;
	}

	/**
	 * Only x and y are tested, and the bound is twice the cube's half-width, so jittered points
	 * slightly outside the cube are still drawn.
	 */
	public boolean isInView(double[] p) {
		if (p[0] < -(CUBE_SCALE) || p[0] > CUBE_SCALE) {
			return false;
		}
		if (p[1] < -(CUBE_SCALE) || p[1] > CUBE_SCALE) {
			return false;
		}
		return true;
	}

	public BitSet pick(Shape shape) {
		BitSet rows = new BitSet();
		for (int i = 0; i < table.getRowCount(); i++) {
			if (pick(shape, i)) {
				rows.set(i);
			}
		}
		return rows;
	}

	/**
	 * With an interval axis the row's bounding rectangle in SCALE_FACTOR space must intersect the
	 * shape; a zero-width side is widened by 1 on each side, so a point interval at 0.4 spans 399
	 * to 401, since intersects with a zero size tests no area. Otherwise the scaled point must lie
	 * inside the shape.
	 */
	public boolean pick(Shape shape, int row) {
		boolean interval = xAxis instanceof IntervalScatterAxis
				|| yAxis instanceof IntervalScatterAxis;
		if (interval) {
			double x1 = xAxis.getMin(row) * SCALE_FACTOR;
			double x2 = xAxis.getMax(row) * SCALE_FACTOR;
			double y1 = yAxis.getMin(row) * SCALE_FACTOR;
			double y2 = yAxis.getMax(row) * SCALE_FACTOR;
			if (x1 == x2) {
				x1 -= 1;
				x2 += 1;
			}
			if (y1 == y2) {
				y1 -= 1;
				y2 += 1;
			}
			if (shape.intersects(x1, y1, x2 - x1, y2 - y1)) {
				return true;
			}
		} else {
			double x = xAxis.getValueAt(row);
			double y = yAxis.getValueAt(row);
			if (shape.contains(x * SCALE_FACTOR, y * SCALE_FACTOR)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Java2D counterpart of the GL drawPoints: outlines a 2 by 2 square at each visible row's
	 * position, in the colour from getColor.
	 */
	private void drawPoints(Graphics2D graphics, BitSet rows, boolean grayScale) {
		if (!showNodes && labelOpacity.getValue() == 0.0) {
			return;
		}
		double[] pos = new double[] { 0, 0, 0 };
		double[] color = new double[] { 0, 0, 0, 1.0 };

		// Unselected rows turn translucent only once at least one row is selected.
		boolean makeUnselectedTranslucent = !selectedRows.isEmpty();
		if (showNodes) {
			boolean interval = false;
			// Interval mode applies when either plot axis is an interval axis, or when an interval
			// target axis is being rotated in.
			if ((null != targetAxis && (dirX != 0 || dirY != 0) && targetAxis instanceof IntervalScatterAxis)
					|| xAxis instanceof IntervalScatterAxis
					|| yAxis instanceof IntervalScatterAxis) {
				interval = true;
			}

			Shape s = new Rectangle2D.Double(-1, -1, 1 * 2, 1 * 2);
			for (int index = rows.nextSetBit(0); index >= 0; 
					index = rows.nextSetBit(index + 1)) {
				getColor(index, color, makeUnselectedTranslucent);
				if (interval) {
					drawInterval(graphics, grayScale, color, index);
				} else {
					if (!isInView(getPos(index, grayScale, false, pos)))
						continue;
				}
				setColor(graphics, color);
				drawVertex(graphics, pos, s);
			}
		}
	}

	/**
	 * Fills vertexArray with the given rows and paints it in a single call, or draws boxes
	 * immediately when drawPoints is off; labels are drawn afterwards while their fade is above
	 * zero.
	 */
	private void drawPoints(GL2 gl, BitSet rows, boolean grayScale,
			boolean thumbnail) {
		
		if (!showNodes && labelOpacity.getValue() == 0.0) {
			return;
		}
		
		// With depth testing off, later drawing covers earlier drawing, which is why draw paints
		// unselected rows before selected ones.
		gl.glDisable(GL2.GL_DEPTH_TEST);
		double[] pos = new double[] { 0, 0, 0 };
		double[] color = new double[] { 0, 0, 0, 1.0 };
		int pointSize = 0;
		
		boolean makeUnselectedTranslucent = !selectedRows
				.isEmpty(); 
		
		if (showNodes) {
			ColorArray colorArray = vertexArray.getColorArray();
			// The buffer is shared by every call, so it is emptied before being refilled with this
			// call's rows.
			vertexArray.clear();
			
			boolean interval = false;			
			if ((null != targetAxis && (dirX != 0 || dirY != 0) && targetAxis instanceof IntervalScatterAxis)
					|| xAxis instanceof IntervalScatterAxis
					|| yAxis instanceof IntervalScatterAxis) {
				interval = true;
				vertexArray.setMode(1);
			} else {
				vertexArray.setMode(0);
			}
			
			for (int index = rows.nextSetBit(0); index >= 0; 
					index = rows.nextSetBit(index + 1)) {
				getColor(index, color, makeUnselectedTranslucent);
				if (interval) {
					drawInterval(gl, grayScale, thumbnail, color, index);
				} else {
					if (!isInView(getPos(index, grayScale, thumbnail, pos)))
						continue;
					if (drawPoints) {
						colorArray.addColor(color);
						vertexArray.addVertex(pos);
					} else {
						// Box mode draws each row at once, with depth scaled by the rotation
						// progress.
						gl.glColor3dv(color, 0);
						GLUtils.drawFilledBox(gl, new Point3D((float) pos[0], (float) pos[1], (float) pos[2]), BOX_SIZE, BOX_SIZE, BOX_SIZE * param.getValue());
					}
				}
			}
			
			// Cached for drawNodeLabels, which has no GL query of its own.
			gl.glGetIntegerv(GL2.GL_VIEWPORT, viewport, 0);
			if (drawPoints) {
				// get the # of pixel corresponding to 1u in gl
				double pointscale = CUBE_SCALE * Math.max(viewport[2], viewport[3]) / 768 / CUBE_SCALE;
				pointSize = (int) Math.max(4, pointscale
						* (thumbnail ? THUMBNAIL_POINT_SIZE : POINT_SIZE));
				gl.glPointSize(pointSize);
				gl.glLineWidth(2);
				vertexArray.paint(gl);
			}
		}
		// draw the labels
		if (labelOpacity.getValue() > 0.0) {
			// color is only a scratch buffer here; drawNodeLabels overwrites it for each row
			// through getColor.
			drawNodeLabels(gl, rows, color, null);
		}
	}

	/**
	 * dir counts the dimensions drawn as intervals: one gives a line with end ticks, any other
	 * count gives a filled box. xNorm and yNorm offset the ticks away from the line, and depth
	 * counts as an interval only while rotating toward an interval target.
	 */
	private void drawInterval(GL2 gl, boolean grayScale, boolean thumbnail,
			double[] color, int index) {

		ColorArray colorArray = vertexArray.getColorArray();
		double xSize = 0;
		double ySize = 0;
		double zSize = 0;
		double xNorm = 0;
		double yNorm = 0;
		double zNorm = 0;
		int dir = 0;
		
		getIntervalPos(index, grayScale, thumbnail, tmpPos);

		if (xAxis instanceof IntervalScatterAxis) {
			xSize = Math.abs(tmpPos[3] - tmpPos[0]);
			xSize = Math.max(BOX_SIZE, xSize);
			xNorm = 0.5;
			yNorm = 1;
			dir++;
		}
		if (yAxis instanceof IntervalScatterAxis) {
			ySize = Math.abs(tmpPos[4] - tmpPos[1]);
			ySize = Math.max(BOX_SIZE, ySize);
			xNorm = 1;
			yNorm = 0.5;
			dir++;
		}
		if ((isAnimating() || stepAnimation)
				&& targetAxis instanceof IntervalScatterAxis) {
			zSize = Math.abs(tmpPos[5] - tmpPos[2]);
			zSize = Math.max(BOX_SIZE, zSize);
			xNorm = 1;
			yNorm = 1;
			dir++;
		}
		
		// Alpha from getColor is replaced: 0.1 for rows the excentric lens reports as hidden, 0.5
		// otherwise.
		if (excentric != null && !excentric.isVisible(index)) {
			color[3] = 0.1;
		} else {
			color[3] = 0.5;
		}

		double cx = (tmpPos[0] + tmpPos[3]) / 2;
		double cy = (tmpPos[1] + tmpPos[4]) / 2;
		double cz = (tmpPos[2] + tmpPos[5]) / 2;

		// In point mode the line is stored as four consecutive vertex pairs: start tick, start to
		// centre, centre to end, end tick; the centre vertices carry alpha 0.1 so the line fades
		// toward its middle.
		switch (dir) {
		case 1: {
			double x1 = cx - xSize / 2;
			double y1 = cy - ySize / 2;
			double z1 = cz - zSize / 2;
			double x2 = cx + xSize / 2;
			double y2 = cy + ySize / 2;
			double z2 = cz + zSize / 2;
			if (drawPoints) {
				vertexArray.addVertex(x1 + xNorm, y1 + yNorm, z1 + zNorm);
				colorArray.addColor(color);
				vertexArray.addVertex(x1, y1, z1);
				colorArray.addColor(color);
				
				vertexArray.addVertex(x1, y1, z1);
				colorArray.addColor(color);
				vertexArray.addVertex(cx, cy, cz);
				colorArray.addColor(color[0], color[1], color[2], 0.1);
				
				vertexArray.addVertex(cx, cy, cz);
				colorArray.addColor(color[0], color[1], color[2], 0.1);
				vertexArray.addVertex(x2, y2, z2);
				colorArray.addColor(color);
				
				vertexArray.addVertex(x2, y2, z2);
				colorArray.addColor(color);
				vertexArray.addVertex(x2 - xNorm, y2 - yNorm, z2 - zNorm);
				colorArray.addColor(color);
			} else {
				gl.glLineWidth(0.3f);
				gl.glColor4dv(color, 0);
				gl.glBegin(GL2.GL_LINE_STRIP);
				gl.glVertex3d(x1 + xNorm, y1 + yNorm, z1 + zNorm);
				gl.glVertex3d(x1, y1, z1);
				gl.glVertex3d(x2, y2, z2);
				gl.glVertex3d(x2 + xNorm, y2 + yNorm, z2 + zNorm);
				gl.glEnd();
			}
		} break;

		// Dimensions that are not intervals keep size 0, so with both x and y as intervals but no
		// depth the box is flat.
		default: // Box
			tmpCenter.setLocation((float) cx, (float) cy, (float) cz, 1.0f);
			GLUtils.drawFilledBox(gl, tmpCenter, xSize, ySize, zSize);
			break;

		}
	}

	/**
	 * java.awt.Color rejects float components outside [0, 1] with an IllegalArgumentException, so
	 * color must already be in range.
	 */
	static void setColor(Graphics2D g, double[] color) {
		g.setColor(new Color((float) color[0], (float) color[1],
				(float) color[2], (float) color[3]));
	}

	/**
	 * Translates back after drawing so the caller's transform is left as it was.
	 */
	static void drawVertex(Graphics2D graphics, double[] pos, Shape s) {
		graphics.translate(pos[0], pos[1]);
		graphics.draw(s);
		graphics.translate(-pos[0], -pos[1]);
	}

	/**
	 * Java2D version without depth: fixed alpha 0.5, three line segments for a single interval
	 * dimension, and a rectangle outline otherwise.
	 */
	private void drawInterval(Graphics2D graphics, boolean grayScale,
			double color[], int index) {
		double xSize = 0;
		double ySize = 0;
		double xNorm = 0;
		double yNorm = 0;
		int dir = 0;

		getIntervalPos(index, grayScale, false, tmpPos);

		if (xAxis instanceof IntervalScatterAxis) {
			xSize = Math.abs(tmpPos[3] - tmpPos[0]);
			xSize = Math.max(BOX_SIZE, xSize);
			xNorm = 0.5;
			yNorm = 1;
			dir++;
		}
		if (yAxis instanceof IntervalScatterAxis) {
			ySize = Math.abs(tmpPos[4] - tmpPos[1]);
			ySize = Math.max(BOX_SIZE, ySize);
			xNorm = 1;
			yNorm = 0.5;
			dir++;
		}

		color[3] = 0.5;
		double cx = (tmpPos[0] + tmpPos[3]) / 2;
		double cy = (tmpPos[1] + tmpPos[4]) / 2;
		graphics.setColor(new Color((float) color[0], (float) color[1],
				(float) color[2], (float) color[3]));

		double x1 = cx - xSize / 2;
		double y1 = cy - ySize / 2;
		double x2 = cx + xSize / 2;
		double y2 = cy + ySize / 2;

		if (dir == 1) {
			graphics.draw(new Line2D.Double(x1 + xNorm, y1 + yNorm, x1, y1));
			graphics.draw(new Line2D.Double(x1, y1, x2, y2));
			graphics
					.draw(new Line2D.Double(x2, y2, x2 + xNorm, y2 + yNorm));
		} else {
			graphics.draw(new Rectangle2D.Double(x1, y1, xSize, ySize));
		}
	}

	/**
	 * Label text comes from the excentric lens's label column, so excentric must be set. Positions
	 * come from labelPos when given, keyed by row, otherwise from the minimum corner of
	 * getIntervalPos. Offsets shrink as the viewport widens: at width 1000, fontscale is 0.143 and
	 * dy is 0.5.
	 */
	public void drawNodeLabels(GL2 gl, BitSet toLabel, double[] color, OpenIntObjectHashMap labelPos) {
		Column labels = excentric.getLabels();

		float fontscale = 143.0f / viewport[2];

		// get the # of pixel corresponding to 1u in gl
		double pointscale = CUBE_SCALE * Math.max(viewport[2], viewport[3]) / 768 / CUBE_SCALE;
		float pointSize = (int) Math.max(4, pointscale * POINT_SIZE);

		float dx = pointSize * 150 / viewport[2];
		float dy = 500.0f / viewport[2];

		double opacity = labelOpacity.getValue();
		// A fade value of exactly 0 is treated as fully opaque, so a direct call while the fade is
		// idle still shows the labels.
		if (opacity == 0.0) {
			opacity = 1.0;
		}

		double[] pos = new double[] { 0, 0, 0, 0, 0, 0 };
		boolean makeUnselectedTranslucent = !selectedRows.isEmpty(); 
		for (int node = toLabel.nextSetBit(0); node != -1; node = toLabel.nextSetBit(node + 1)) {
			String label = labels.getValueAt(node);
			if(label == null) label = "(null)";
			
			if (labelPos == null) {
				getIntervalPos(node, false, false, pos);
			} else {
				// The map's array replaces pos and must hold at least three entries.
				pos = (double[]) labelPos.get(node);
			}
			getColor(node, color, makeUnselectedTranslucent);
			double posX = pos[0] + dx;
			double posY = pos[1] - dy;
			
			gl.glColor4d(0, 0, 0, 1);
			
			fm.getSmallFont().setColor((float) color[0], (float) color[1], (float) color[2], (float) (color[3] * opacity));
			fm.getSmallFont().begin3DRendering();
			fm.getSmallFont().draw3D(label, (float) posX, (float) posY, (float) pos[2], fontscale);
			fm.getSmallFont().end3DRendering();
		}
	}

	/**
	 * Brightness at or below 0.8 darkens the base colour by up to 80%; above 0.8 it blends toward
	 * white by up to 60%. Brightness 0.4 gives t = 0.4, so each channel is multiplied by 0.6;
	 * brightness 0.9 gives t = 0.3, so each channel becomes c * 0.7 + 0.3. baseColor and color may
	 * be the same array, since each channel is read before it is written.
	 */
	private void getGradientColor(double[] baseColor, double brightness,
			double[] color) {
		final double darkest = 0.8; // the color is black * this value
		final double brightest = 0.6; // the color is white (max) * this value

		final double limit = 0.8;

		if (brightness <= limit) {
			// maps brightness from [0.0, limit] to [0.0, darkest], then to [0.0,
			// 1.0]
			double t = ((limit - brightness) / limit) * darkest;
			color[0] = baseColor[0] * (1.0 - t);
			color[1] = baseColor[1] * (1.0 - t);
			color[2] = baseColor[2] * (1.0 - t);
		} else {
			// maps brightness from [limit, 1] to [0.0, brightest, then to [0.0,
			// 1.0]
			double t = ((brightness - limit) / (1.0 - limit)) * brightest;
			color[0] = baseColor[0] * (1.0 - t) + t;
			color[1] = baseColor[1] * (1.0 - t) + t;
			color[2] = baseColor[2] * (1.0 - t) + t;
		}
	}

	/**
	 * Brightness is 1 minus the colour-axis value, with NaN or no colour axis counting as 0, so
	 * low values get the lightest shade and a value of 1 keeps 20% of the base colour. Returns
	 * true when the row was coloured as selected.
	 */
	protected boolean getColor(int node, double[] color, boolean makeUnselectedTranslucent) {
		double c = (colorAxis != null) ? colorAxis.getValueAt(node) : 0.0;
		if (Double.isNaN(c))
			c = 0.0;
		if (selectedRows.get(node) && showFiltering) {
			getAverageSelectionColor(node, color);
			getGradientColor(color, 1.0 - c, color);
			color[3] = pointOpacity;
			return true;
		} else {
			getGradientColor(UNSELECTED_NODE_COLOR, 1.0 - c, color);
			if (showFiltering) 
				color[3] = pointOpacity * ((!makeUnselectedTranslucent) ? 1.0 :  unselectedPointOpacity) ;
			else
				color[3] = pointOpacity;
			return false;
		}
	}

	/**
	 * Java2D rendering reuses the phase fractions left by the last GL frame and draws unselected
	 * rows before selected ones.
	 */
	public void draw(Graphics2D graphics) {
		if (yAxis == null || xAxis == null) {
			return;
		}

		if (!unSelectedRows.isEmpty()) {
			drawPoints(graphics, unSelectedRows, showFiltering);
		}
		if (!selectedRows.isEmpty()) {
			drawPoints(graphics, selectedRows, false);
		}

		xAxis.drawXAxis(graphics, CUBE_SCALE);
		yAxis.drawYAxis(graphics, CUBE_SCALE);
	}

	
	/**
	 * Draw order matters: auto-finish check, phase fractions, camera, edges, unselected points,
	 * selection hulls, selected points, axes, coordinate box, rotation hint.
	 */
	public void draw(GL2 gl, boolean thumbnail) {
		if (!visible) {
			return;
		}
		
		// A free-running animation is committed once its parameter stops, by the view and not by a
		// miniature drawn on borrowed axes. Step animations wait for an explicit finishAnimation.
		if (!thumbnail && isAnimating() && !stepAnimation && !param.isAnimating()) {
			finishAnimation();
		}

		// Without staging, depth is full at once, the camera follows param directly and nothing
		// collapses; thumbnails never rotate.
		p1Param = 1.0;
		p2Param = (thumbnail) ? 0 : param.getValue();
		p3Param = 0;

		// With param 0.5: p1 = min(0.5 / 0.3, 1) = 1, p2 = (0.5 - 0.3) / 0.4 = 0.5, and p3 = 0
		// because param has not reached 0.7.
		if (!thumbnail && stagedAnimation) {
			p1Param = Math.min(param.getValue() / PHASE1_RATIO, 1);
			p2Param = Math.max(Math.min((param.getValue() - PHASE1_RATIO)
					/ PHASE2_RATIO, 1), 0);
			p3Param = Math.max(Math.min((param.getValue() - (PHASE1_RATIO + PHASE2_RATIO))
					/ PHASE3_RATIO, 1), 0);
		}

		// The camera turns up to 90 degrees in the direction's sign as phase 2 runs.
		camera.setOrientation(dirX * 90 * (float) p2Param, dirY * 90 * (float) p2Param, 0);
		camera.activate(gl);

		if (yAxis != null && xAxis != null) {
			if (edgePlot != null) {
				edgePlot.drawEdges(gl, dirX, dirY, thumbnail);
			}

			if (!unSelectedRows.isEmpty()) {
				gl.glPointSize(UNSEL_POINT_SIZE);
				drawPoints(gl, unSelectedRows, showFiltering, thumbnail);
			}
			
			if (!thumbnail && showFiltering && showHulls) {		
				Iterator<ScatterSelection> i = selections.iterator();
				while (i.hasNext()) {
					ScatterSelection selection = i.next();
					selection.draw(gl, xAxis, yAxis, targetAxis, p1Param,
							p3Param, dirX, dirY, CUBE_SCALE);
				}
			}

			if (!selectedRows.isEmpty()) {
				gl.glPointSize(SEL_POINT_SIZE);
				drawPoints(gl, selectedRows, false, thumbnail);
			}

			if (!thumbnail) {
				xAxis.drawXAxis(gl, CUBE_SCALE, isAnimating() || !showCoordinates);
				yAxis.drawYAxis(gl, CUBE_SCALE, isAnimating() || !showCoordinates);

				// During a rotation the staying axis and the target axis are also drawn along the
				// rotated plane.
				if (targetAxis != null) {
					if (dirX != 0) { // Horizontal rotation around Y axis
						yAxis.drawYAxisHorz(gl, dirX, CUBE_SCALE);
						targetAxis.drawZAxisHorz(gl, dirX, CUBE_SCALE);
					} else if (dirY != 0) { // Vertical rotation around X axis
						xAxis.drawXAxisVert(gl, dirY, CUBE_SCALE);
						targetAxis.drawZAxisVert(gl, dirY, CUBE_SCALE);
					}
				}
			}
		}

		if (!thumbnail && showCoordinates) {
			gl.glColor4d(0, 0, 0, 0.4);
			gl.glLineWidth(1.5f);
			// The box thins along the collapsing dimension and deepens as phase 1 runs.
			GLUtils.drawLineBox(gl, new Point3D(0, 0, 0), CUBE_SCALE
					* ((dirX != 0) ? (1.0 - p3Param) : 1),
					CUBE_SCALE * ((dirY != 0) ? (1.0 - p3Param) : 1),
					p1Param * CUBE_SCALE);
			gl.glLineWidth(1);
		}

		// p1Param is 0 only when staging is on and param is 0, so this arc with two arrow heads,
		// just outside the cube's lower-left corner, appears while no rotation is under way.
		if (!thumbnail && p1Param == 0.0) {
			gl.glColor4d(0.0, 0.0, 0.0, 0.3);
			double x = -0.55 * CUBE_SCALE;
			double y = -0.55 * CUBE_SCALE;
			double r = 5;
			gl.glLineWidth(2);
			GLUtils.drawPie(gl, x, y, r, 170, 280, 200, false);
			// draw arrows
			gl.glBegin(GL2.GL_LINES);
			gl.glVertex2d(x - r, y + r / 4);
			gl.glVertex2d(x - r - r / 4, y);
			gl.glVertex2d(x - r, y + r / 4);
			gl.glVertex2d(x - r + r / 4, y);

			gl.glVertex2d(x + r / 4, y - r);
			gl.glVertex2d(x, y - r - r / 4);
			gl.glVertex2d(x + r / 4, y - r);
			gl.glVertex2d(x, y - r + r / 4);

			gl.glEnd();
		}
	}

	public void setColorAxis(ScatterAxis colorAxis) {
		this.colorAxis = colorAxis;
	}

	public ScatterAxis getColorAxis() {
		return colorAxis;
	}

	public void setYAxis(ScatterAxis yAxis) {
		setYAxis(yAxis, null);
	}

	/**
	 * A null axis is ignored; the edge axis is forwarded even when null. Jitter is only marked
	 * stale here and is recomputed on the next updateOverlapManager.
	 */
	public void setYAxis(ScatterAxis yAxis, ScatterAxis yAxisEdge) {
		if (yAxis == null) {
			return;
		}

		this.yAxis = yAxis;
		if (edgePlot != null) {
			edgePlot.setyAxisEdge(yAxisEdge);
		}

		overlapDone = false;
		this.setChanged();
		this.notifyObservers(yAxis);
	}

	public void setXAxis(ScatterAxis xAxis) {
		setXAxis(xAxis, null);
	}

	public void setXAxis(ScatterAxis xAxis, ScatterAxis xAxisEdge) {
		if (xAxis == null) {
			return;
		}

		this.xAxis = xAxis;
		if (edgePlot != null) {
			edgePlot.setxAxisEdge(xAxisEdge);
		}
		
		overlapDone = false;
		this.setChanged();
		this.notifyObservers(xAxis);
	}

	public void setEdgeDrawingMethod(EdgeDrawingMethod method) {
		if (edgePlot != null)
			edgePlot.setEdgeDrawingMethod(method);
	}

	public EdgeDrawingMethod getEdgeDrawingMethod() {
		if (edgePlot != null)
			return edgePlot.getEdgeDrawingMethod();
		return null;
	}

	public ScatterAxis getXAxis() {
		return xAxis;
	}

	public ScatterAxis getYAxis() {
		return yAxis;
	}

	public ScatterAxis getZAxis() {
		return targetAxis;
	}

	public void setDrawPoints(boolean drawPoints) {
		this.drawPoints = drawPoints;
	}

	public boolean getDrawPoints() {
		return drawPoints;
	}

	/**
	 * Restarts from the current progress toward 1 with the new duration, keeping the rotation
	 * where it is; does nothing at rest.
	 */
	public void changeAnimationTime(double time) {
		if (isAnimating()) {
			param.start(param.getValue(), 1.0, time);
		}
	}

	/**
	 * A step animation commits the target only past the halfway point, otherwise the view snaps
	 * back; a free-running one always commits. Either way the directions and target are cleared,
	 * observers are notified, jitter is recomputed and labels fade back in.
	 */
	public void finishAnimation() {
		
		if (stepAnimation) {
			if (param.getValue() > 0.5) {
				// Only one axis is replaced; x wins when both directions are set.
				if (dirX != 0 && xAxis != targetAxis) {
					
					xAxis = targetAxis;
					if (edgePlot != null) {
						edgePlot.setxAxisEdge(edgePlot.getTargetAxisEdge());
					}
				} else if (dirY != 0 && yAxis != targetAxis) {
					yAxis = targetAxis;
					if (edgePlot != null) {
						edgePlot.setyAxisEdge(edgePlot.getTargetAxisEdge());
					}
				}
				overlapDone = false;
			}
			stepAnimation = false;
		} else {
			if (dirX != 0 && xAxis != targetAxis) {
				xAxis = targetAxis;
				if (edgePlot != null) {
					edgePlot.setxAxisEdge(edgePlot.getTargetAxisEdge());
				}
			} else if (dirY != 0 && yAxis != targetAxis) {
				yAxis = targetAxis;
				if (edgePlot != null) {
					edgePlot.setyAxisEdge(edgePlot.getTargetAxisEdge());
				}
			}
			overlapDone = false;
		}
		
		if (edgePlot != null)
			edgePlot.finishAnimation();
		else
			param.setValue(0); // as EdgePlot.finishAnimation does on a graph
		
		// Clearing both directions is what ends isAnimating.
		dirX = 0;
		dirY = 0;
		targetAxis = null;
		
		this.setChanged();
		this.notifyObservers();
		
		// overlapDone was cleared above, so the overlap layout is rebuilt for the new axis pair.
		if (showJitter)
			updateOverlapManager();
		
		// Brings back the labels that animate faded out.
		if (showLabels) {
			if (labelOpacity.isAnimating()) {
				labelOpacity.stop();
			}
			setLabelOpacity(1.0);
		}
	}
	
	public void startAnimation() {
		this.setChanged();
		this.notifyObservers();
	}

	/**
	 * A running animation is first finished, committing its target, before the new one starts from
	 * 0. Jitter is removed so points travel unjittered during the rotation.
	 */
	public void animate(ScatterAxis targetAxis, ScatterAxis targetAxisEdge,
			EdgeDrawingMethod targetEdgeDrawing, int dirX, int dirY, double time) {
		if (isAnimating()) {
			// Cancels the current Animation
			finishAnimation();
		}
		this.targetAxis = targetAxis;
		this.dirX = dirX;
		this.dirY = dirY;
		param.start(0.0, 1.0, time);
		stepAnimation = false;

		if (edgePlot != null)
			edgePlot.animate(targetAxisEdge, targetEdgeDrawing, dirX, dirY);
		
		if (showJitter && overlapManager != null) 
			removeJitter();
		// Labels fade out during the rotation unless already hidden or mid-fade.
		if (showLabels && labelOpacity.getValue() != 0.0 && !labelOpacity.isAnimating()) {
			setLabelOpacity(0.0);
		}
	}

	/**
	 * param is set directly by the caller, and stepAnimation keeps draw from finishing on its own;
	 * the caller must end it with finishAnimation.
	 */
	public void animateStep(ScatterAxis targetAxis,
			ScatterAxis targetAxisEdge, EdgeDrawingMethod targetEdgeDrawing,
			int dirX, int dirY, double param) {

		this.targetAxis = targetAxis;
		this.dirX = dirX;
		this.dirY = dirY;
		this.param.stop();
		this.param.setValue(param);
		stepAnimation = true;

		if (edgePlot != null)
			edgePlot.animateStep(targetAxisEdge, targetEdgeDrawing);
	}

	/**
	 * Based on the direction fields, not on param, so it stays true after param reaches 1 until
	 * finishAnimation runs, and also during step animations.
	 */
	public boolean isAnimating() {
		return dirX != 0 || dirY != 0;
	}

	public void setStagedAnimation(boolean stagedAnimation) {
		this.stagedAnimation = stagedAnimation;
	}
	
	public boolean getStagedAnimation() {
		return stagedAnimation;
	}

	public Camera getCamera() {
		return camera;
	}

	/**
	 * The plot observes the selection, so later changes to it reach update; the selected-row sets
	 * are not recomputed here.
	 */
	public void addSelection(ScatterSelection selection) {
		selections.add(selection);
		selection.addObserver(this);
	}
	
	public void removeSelection(ScatterSelection selection) {
		selections.remove(selection);
		selection.deleteObserver(this);
	}

	public int getSelectionCount() {
		return selections.size();
	}
	
	public ScatterSelection getSelection(int index) {
		return selections.get(index);
	}
	
	/**
	 * Returns the first selection with that name, or null when none matches.
	 */
	public ScatterSelection getSelection(String name) {		
		for (int i = 0; i < getSelectionCount(); i++) {
			ScatterSelection sel = getSelection(i);
			if (sel.getName().equals(name))
				return sel;			
		}			
		return null;
	}
	
	public Table getTable() {
		return table;
	}

	public Graph getGraph() {
		return graph;
	}

	/**
	 * Rebuilds selectedRows as the union of the non-empty selections, then xors it into a full set
	 * to get its complement: with 5 rows and selection {1, 3}, unSelectedRows becomes {0, 2, 4}.
	 */
	public void update(Observable obs, Object obj) {
		selectedRows.clear();
		int count = getTable().getRowCount();
		unSelectedRows.set(0, count);
		Iterator<ScatterSelection> i = selections.iterator();
		while (i.hasNext()) {
			ScatterSelection selection = i.next();
			if (!selection.isEmpty()) {
				BitSet rows = selection.getRows();
				selectedRows.or(rows);
			}
		}
		unSelectedRows.xor(selectedRows);
		maybeNotifyObservers(selectedRows);
	}

	/**
	 * Private copy of the last selected set sent to observers.
	 */
	private BitSet lastSelectedRows = new BitSet();
	
	/**
	 * The set is copied rather than kept by reference, because update reuses and mutates
	 * selectedRows; a kept reference would always equal the new value and suppress every
	 * notification.
	 */
	protected void maybeNotifyObservers(BitSet selected) {
		if (lastSelectedRows == selected) {
			return;
		}
		if (lastSelectedRows.equals(selected)) {
			return;
		}
		lastSelectedRows.clear();
		lastSelectedRows.or(selected);
		this.setChanged();
		notifyObservers(selected);
	}
	
	/**
	 * Live set, overwritten by the next update.
	 */
	public BitSet getSelectedRows() {
		return selectedRows;
	}
	
	public BitSet getUnSelectedRows() {
		return unSelectedRows;
	}

	public static double getDefaultAnimationTime() {
		return defaultAnimationTime;
	}

	public static void setDefaultAnimationTime(double d) {
		defaultAnimationTime = d;
	}

	/**
	 * The x axis builds the overlap manager against the y axis; the result is cached until
	 * overlapDone is cleared.
	 */
	void updateOverlapManager() {
		if (overlapDone)
			return;
		
		if (xAxis != null)
			overlapManager = xAxis.getOverlapManager(yAxis);
		else
			overlapManager = null;
		computeJitter();
		overlapDone = true;
	}

	/**
	 * Animates every offset back to 0 and leaves overlapDone false so the next
	 * updateOverlapManager rebuilds the layout.
	 */
	void removeJitter() {
		overlapManager = null;
		computeJitter();
		overlapDone = false;
	}

	/**
	 * Arrays are allocated once, sized from the x axis's value count at the first call.
	 */
	void computeJitter() {
		if (xAxis == null)
			return; // no points are placed yet
		int count = xAxis.getValueCount();
		if (xJitter_ == null) {
			xJitter_ = new double[count];
			yJitter_ = new double[count];
		}
		if (xJitterDest == null) {
			xJitterDest = new double[count];
			yJitterDest = new double[count];
		}
		// Captures the currently displayed offsets as the new start, so a new transition continues
		// from where points are drawn; this must happen before the destinations are overwritten,
		// because getXJitter reads them.
		for (int i = 0; i < count; i++) {
			xJitter_[i] = getXJitter(i);
			yJitter_[i] = getYJitter(i);
		}

		if (overlapManager == null) {
			for (int i = 0; i < count; i++) {
				xJitterDest[i] = 0;
				yJitterDest[i] = 0;
			}
		} else {
			// With at most 5 rows overlapping, sizeScale is 300 / (4 * 100) = 0.75.
			double max = overlapManager.getMaxOverlapCount();
			final double sizeScale = MAX_POINT_SIZE / ((max - 1) * CUBE_SCALE);
			// The layout writes into the destination arrays, called once per overlapping value
			// pair between beginLayout and endLayout.
			overlapLayout.beginLayout(this, xJitterDest, yJitterDest);
			overlapManager.forEachValue(new OverlapManager.XYListProcedure() {
				public boolean apply(int v1, int v2, IntArrayList rows) {
					overlapLayout.computeLayout(v1, v2, rows, sizeScale);
					return true;
				}
			});
			overlapLayout.endLayout();
		}
		
		// Each recomputation restarts the blend, moving offsets to their destinations over 0.3.
		jitter_t.start(0, 1, 0.3);
	}

	public void setNodesVisible(boolean visible) {
		this.showNodes = visible;
	}
	
	public boolean isNodesVisible() {
		return showNodes;
	}

	public EdgePlot getEdgePlot() {
		return edgePlot;
	}

	public void setFilteringVisible(boolean visible) {
		showFiltering = visible;
	}

	public void setHullsVisible(boolean visible) {
		showHulls = visible;
	}
	
	/**
	 * Only BaseSelection instances are marked for hull recomputation; other selection types are
	 * left as they are.
	 */
	public void invalidateHulls() {
		int index = getSelectionCount();
		while (--index >= 0) {
			ScatterSelection ss = getSelection(index);			
			if (ss instanceof BaseSelection) {
				BaseSelection bs = (BaseSelection) ss;
				bs.setDirty();
			}
		}	
	}
	
	public boolean isDrawLabels() {
		return showLabels;
	}

	/**
	 * Fades labels in or out over 0.2 from their current opacity.
	 */
	public void setDrawLabels(boolean drawLabels) {
		showLabels = drawLabels;
		labelOpacity.start(labelOpacity.getValue(), (drawLabels) ? 1.0 : 0.0, 0.2);
	}

	/**
	 * Ignored while labels are switched off.
	 */
	public void setLabelOpacity(double opacity) {
		if (showLabels)
			labelOpacity.start(labelOpacity.getValue(), opacity, 0.4);
	}

	public boolean isShowCoordinates() {
		return showCoordinates;
	}

	public void setShowCoordinates(boolean showCoordinates) {
		this.showCoordinates = showCoordinates;
	}

	/**
	 * Turning jitter on forces a fresh layout even if one was cached; turning it off animates
	 * offsets back to 0.
	 */
	public void setShowJitter(boolean visible) {
		if (visible) {
			showJitter = true;
			overlapDone = false;
			updateOverlapManager();
		} else {
			showJitter = false;
			removeJitter();
		}
	}

	public VertexArray getVertexArray() {
		return vertexArray;
	}

	public boolean isZooming() {
		return zooming ;
	}

	/**
	 * Notifies only on a real change, passing the last selected set sent to observers.
	 */
	public void setZooming(boolean zooming) {
		if (this.zooming == zooming)  return;
		this.zooming = zooming;
		this.setChanged();
		this.notifyObservers(lastSelectedRows);
	}

	public AnimationManager.Parameter getParam() {
		return param;
	}

	public double getPointOpacity() {
		return pointOpacity  ;
	}

	/**
	 * Multiplies every point's alpha in getColor, for selected and unselected rows alike.
	 */
	public void setPointOpacity(double pointOpacity) {
		this.pointOpacity = pointOpacity ;
	}

	public double getUnselectedPointOpacity() {
		return unselectedPointOpacity ;
	}

	public void setUnselectedPointOpacity(double unselectedPointOpacity) {
		this.unselectedPointOpacity = unselectedPointOpacity ;
	}
}
