/*
 * Builds and draws a translucent 3D convex hull around the rows of a selection, in the space of
 * the current x, y and optional z axes. draw first checks whether axis animation forces a rebuild,
 * then calls computeHull. computeHull keeps the cached faces unless the axes changed or dirty was
 * set; otherwise it turns each selected row into integer points scaled by SCALE_FACTOR and hands
 * them to ConvexHull. The faces are then emitted through emitVertex, which maps integer
 * coordinates back to centred view space, as filled triangles and optionally as an edge outline.
 * setRadius and setDirty only mark the cache stale, and the rebuild happens on the next draw.
 */
package fr.sydemex.scatterdice;

import fr.sydemex.scatterdice.axes.IntervalScatterAxis;

import hull.ConvexHull;
import hull.ConvexHullException;
import hull.Triangle;
import hull.Vertex;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import javax.media.opengl.GL2;

public class SelectionHull extends BaseSelection {

    /**
     * Axis values are multiplied by this and truncated to int hull coordinates, which gives a
     * resolution of one thousandth. emitVertex divides by it again.
     */
    public static final float SCALE_FACTOR = 1000.0f;

    private boolean drawOutline = true;

    /**
     * True when faces may no longer match the rows, the radius or the axes. It is cleared at the
     * start of a rebuild in computeHull.
     */
    private boolean dirty = true;

    /**
     * Triangles of the last hull, or null when none was built or ConvexHull failed. draw skips
     * both drawing passes while it is null.
     */
    private Vector faces = null;

    /**
     * The axes the faces were built for. computeHull compares them by identity to detect an axis
     * change.
     */
    private ScatterAxis currXAxis = null;

    private ScatterAxis currYAxis = null;

    private ScatterAxis currZAxis = null;

    /**
     * Spread, in hull units, of the offset points added around each row. Zero means bare points,
     * with a minimum spread of 1 where offsets are still used.
     */
    private int radius;
    /**
     * Set while both the x and y axes animate, and held until neither does. In between, the hull
     * is rebuilt every frame.
     */
    private boolean axisAnimating = false;

    public SelectionHull(String name, Color color, int radius) {
        super(name, color);
        this.radius=radius;
    }

	public Vector getFaces(){
		return faces;
		
	}
	
    /**
     * Maps a hull vertex to view space. Each coordinate is divided by SCALE_FACTOR, centred by
     * subtracting 0.5 and multiplied by scale; z is also multiplied by depth. For example,
     * coordinate 750 at scale 2 gives 0.5. A nonzero dirX or dirY shrinks that screen axis by (1 -
     * shift), so 0.5 at shift 0.4 becomes 0.3, and takes the sign of z from the direction.
     */
    private void emitVertex(GL2 gl, Vertex vertex, double scale, double depth,
            double shift, int dirX, int dirY) {
        int[] coords = vertex.getCoords();

        double x = (coords[0] / (double) SCALE_FACTOR - 0.5) * scale;
        double y = (coords[1] / (double) SCALE_FACTOR - 0.5) * scale;
        double z = (coords[2] / (double) SCALE_FACTOR - 0.5) * scale * depth;

        if (dirX != 0) {
            x *= (1 - shift);
            z *= -1 * Math.signum(dirX);
        }
        if (dirY != 0) {
            y *= (1 - shift);
            z *= Math.signum(dirY);
        }

        gl.glVertex3d(x, y, z);
    }

    public void setRadius(int radius) {
        if (this.radius != radius) {
            this.radius = radius;
            setDirty();
        }
    }

    @Override
    public void setDirty() {
        dirty = true;
    }

    @Override
    public void draw(GL2 gl, ScatterAxis xAxis, ScatterAxis yAxis,
            ScatterAxis zAxis, double depth, double shift, int dirX, int dirY,
            double scale) {

        // Nothing is built or drawn for an empty or disabled selection.
        if (isEmpty() || !isEnabled())
            return;

        if (xAxis.isAnimating() && yAxis.isAnimating())
            axisAnimating = true;

        // While axisAnimating stays set, each frame marks the hull dirty so computeHull reads the
        // axes' current values.
        if (axisAnimating)
            setDirty();

        if (!xAxis.isAnimating()&&!yAxis.isAnimating())
            axisAnimating = false;

        computeHull(xAxis, yAxis, zAxis);

        // Depth testing is off for both passes, so the hull is drawn regardless of what is already
        // in the depth buffer. It is turned back on at the end, even when faces is null.
        gl.glDisable(GL2.GL_DEPTH_TEST);

        if (faces != null) {
            // The fill uses the selection colour scaled to 0..1, with the selection's alpha.
            gl.glColor4d(getColor().getRed() / 255.0f,
                    getColor().getGreen() / 255.0f,
                    getColor().getBlue() / 255.0f, getAlpha());

            gl.glBegin(GL2.GL_TRIANGLES);
            for (Iterator i = faces.iterator(); i.hasNext();) {
                Triangle t = (Triangle) i.next();
                Vector vertices = t.getVertices();
                emitVertex(gl, (Vertex) vertices.get(0), scale, depth, shift,
                        dirX, dirY);
                emitVertex(gl, (Vertex) vertices.get(1), scale, depth, shift,
                        dirX, dirY);
                emitVertex(gl, (Vertex) vertices.get(2), scale, depth, shift,
                        dirX, dirY);
            }
            gl.glEnd();

            // Each triangle yields its three edges as separate line pairs, so an edge shared by
            // two faces is drawn twice. Outline alpha is 0.15 times (1 - shift) while shifting,
            // e.g. 0.075 at shift 0.5, and otherwise 0.15 times depth.
            if (drawOutline) {
                if (shift > 0)
                    gl.glColor4d(0.0, 0.0, 0.0, (1 - shift) * 0.15);
                else
                    gl.glColor4d(0.0, 0.0, 0.0, depth * 0.15);

                gl.glBegin(GL2.GL_LINES);
                for (Iterator i = faces.iterator(); i.hasNext();) {
                    Triangle t = (Triangle) i.next();
                    Vector vertices = t.getVertices();

                    emitVertex(gl, (Vertex) vertices.get(0), scale, depth,
                            shift, dirX, dirY);
                    emitVertex(gl, (Vertex) vertices.get(1), scale, depth,
                            shift, dirX, dirY);

                    emitVertex(gl, (Vertex) vertices.get(0), scale, depth,
                            shift, dirX, dirY);
                    emitVertex(gl, (Vertex) vertices.get(2), scale, depth,
                            shift, dirX, dirY);

                    emitVertex(gl, (Vertex) vertices.get(1), scale, depth,
                            shift, dirX, dirY);
                    emitVertex(gl, (Vertex) vertices.get(2), scale, depth,
                            shift, dirX, dirY);
                }
                gl.glEnd();
            }
        }

        gl.glEnable(GL2.GL_DEPTH_TEST);
    }
    

	/**
	 * Replaces faces with a new Vector holding the same Triangle objects as the source's faces, so
	 * the triangles themselves are shared. The dirty flag is left untouched.
	 */
	public void copyHull(SelectionHull source) {
		
		faces = new Vector();
		
		System.out.println(faces.size());
		
		for (Iterator i = source.faces.iterator(); i.hasNext();) {
			
            Triangle t = (Triangle) i.next();
            faces.add(t);
		}
		
	}

    /**
     * Rebuilds faces from the selected rows of the inherited rowSet, unless the axes are the same
     * objects and nothing was marked dirty.
     */
    public void computeHull(ScatterAxis xAxis, ScatterAxis yAxis,
            ScatterAxis zAxis) {
        if (!dirty && xAxis == currXAxis && yAxis == currYAxis
                && zAxis == currZAxis)
            return;

        currXAxis = xAxis;
        currYAxis = yAxis;
        currZAxis = zAxis;

        dirty = false;

        // If any axis is an interval axis, every row becomes a box of eight corners built from
        // each axis's min and max. Otherwise each row becomes a point.
        boolean interval = (zAxis != null && zAxis instanceof IntervalScatterAxis)
                || xAxis instanceof IntervalScatterAxis
                || yAxis instanceof IntervalScatterAxis;
        // bounds holds x min, x max, y min, y max, z min, z max in that order, and is reused for
        // each row.
        double[] bounds = interval ? new double[6] : null;

        // size is the selected row count. Above 500 rows, point mode switches from offset points
        // to bare centres.
        int size = rowSet.cardinality();
        boolean first = true;
        Vector points = new Vector();

        // r is radius raised to at least 1. It sets the spread of the offset points around a
        // point, and the least extent of a box.
        int r = radius == 0 ? 1 : radius;

        for (int index = rowSet.nextSetBit(0); index >= 0; index = rowSet
                .nextSetBit(index + 1)) {
            if (interval) {
                bounds[0] = (xAxis.getMin(index) * SCALE_FACTOR);
                bounds[1] = (xAxis.getMax(index) * SCALE_FACTOR);
                // A zero-width interval is widened by r on each side. This keeps the box from
                // being flat along that axis.
                if (bounds[0] == bounds[1]) {
                    bounds[0] += r;
                    bounds[1] -= r;
                }
                bounds[2] = (yAxis.getMin(index) * SCALE_FACTOR);
                bounds[3] = (yAxis.getMax(index) * SCALE_FACTOR);
                if (bounds[2] == bounds[3]) {
                    bounds[2] += r;
                    bounds[3] -= r;
                }
                
                if (zAxis != null) {
                    bounds[4] = (zAxis.getMin(index) * SCALE_FACTOR);
                    bounds[5] = (zAxis.getMax(index) * SCALE_FACTOR);
                    if (bounds[4] == bounds[5]) {
                        bounds[4] += r;
                        bounds[5] -= r;
                    }
                }
                else {
                    // With no z axis, the box gets a depth of plus and minus r so the hull is
                    // still three-dimensional.
                    bounds[4] = r;
                    bounds[5] = -r;
                }

                // The eight corners take every min/max combination of x, y and z.
                points.add(new Vertex((int) bounds[0], (int) bounds[2],
                        (int) bounds[4]));
                points.add(new Vertex((int) bounds[1], (int) bounds[2],
                        (int) bounds[4]));

                points.add(new Vertex((int) bounds[0], (int) bounds[3],
                        (int) bounds[4]));
                points.add(new Vertex((int) bounds[1], (int) bounds[3],
                        (int) bounds[4]));

                points.add(new Vertex((int) bounds[0], (int) bounds[2],
                        (int) bounds[5]));
                points.add(new Vertex((int) bounds[1], (int) bounds[2],
                        (int) bounds[5]));

                points.add(new Vertex((int) bounds[0], (int) bounds[3],
                        (int) bounds[5]));
                points.add(new Vertex((int) bounds[1], (int) bounds[3],
                        (int) bounds[5]));

            } else {
                // In point mode, z is 0 when there is no z axis.
                double x = xAxis.getValueAt(index) * SCALE_FACTOR;
                double y = yAxis.getValueAt(index) * SCALE_FACTOR;
                double z = zAxis != null ? zAxis.getValueAt(index)
                        * SCALE_FACTOR : 0;

                // Centres are added when radius is 0 or there are over 500 rows; in both cases
                // only the first row also gets six offsets at distance r, so 1000 rows give 1006
                // points. With radius 5 and 3 rows, only offsets are added: 18 points, each 5
                // units from its row along one axis.
                if (radius == 0 || size > 500)
                    points.add(new Vertex((int) x, (int) y, (int) z));

                if (first || radius > 0 && size <= 500) {
                    
                    points.add(new Vertex((int) x-r, (int) y, (int) z));
                    points.add(new Vertex((int) x+r, (int) y, (int) z));

                    points.add(new Vertex((int) x, (int) y-r, (int) z));
                    points.add(new Vertex((int) x, (int) y+r, (int) z));

                    points.add(new Vertex((int) x, (int) y, (int) z+r));
                    points.add(new Vertex((int) x, (int) y, (int) z-r));
                    first = false;
                }
            }
        }

        // If ConvexHull throws, faces becomes null and the trace is printed. draw then shows
        // nothing for this selection until the next rebuild.
        try {
            ConvexHull hull3D = new ConvexHull(points);
            faces = hull3D.getFaces();
        } catch (ConvexHullException e) {
            faces = null;
            e.printStackTrace();
        }
    }

}
