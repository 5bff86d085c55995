package fr.sydemex.scatterdice;

import cern.colt.map.OpenIntObjectHashMap;

import fr.sydemex.scatterdice.axes.IntervalScatterAxis;
import fr.sydemex.scatterdice.graphedge.EdgeAnimator;
import fr.sydemex.scatterdice.graphedge.EdgeDrawingMethod;
import fr.sydemex.scatterdice.graphedge.EdgeRenderer;
import fr.sydemex.scatterdice.graphedge.SplineEdge;
import fr.sydemex.scatterdice.graphedge.Util;

import infovis.Graph;
import infovis.utils.RowIterator;

import java.awt.Color;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.media.opengl.GL2;

/**
 * The class that manages the edges drawing. It also defines the predefined and
 * default versions of the edges.
 */
public class EdgePlot extends Observable implements Observer {

    /**
     * Shared by reference: in thumbnail mode drawEdges points color1 and color2 at this array
     * itself, and that branch never writes into them, so the array keeps its values.
     */
    private static double[] THUMBNAIL_LINK_COLOR = new double[] { 0.3, 0.3, 1.0,
            1.0 };

    /**
     * The scatterplot link to this edgeplot
     */
    private ScatterPlot plot;

    /**
     * The graph of the edges
     */
    private Graph graph;

    /**
     * In edge visibility state
     */
    private boolean showInEdges = true;

    /**
     * Out edge visibility state
     */
    private boolean showOutEdges = false;

    /**
     * The selection of the links
     */
    private ArrayList<ScatterSelection> selections = new ArrayList<ScatterSelection>();

    /**
     * The X direction
     */
    private int dirX = 0;

    /**
     * The Y direction
     */
    private int dirY = 0;

    /**
     * The set of selected edges
     */
    private BitSet selectedEdges = new BitSet();

    /**
     * The set of unselected edges
     */
    private BitSet unselectedEdges = new BitSet();

    /**
     * The current method used to draw the edge
     */
    private EdgeDrawingMethod currentEdgeDrawingMethod = new SplineEdge(
            Math.PI / 3, 1);

    /**
     * The target method to draw the edge
     */
    private EdgeDrawingMethod targetEdgeDrawingMethod = null;

    /**
     * The edge animator used for the edge animation
     */
    private EdgeAnimator edgeAnimator = new EdgeAnimator(0.09999999999999999);

    /**
     * The edge renderer used to show the edges
     */
    private EdgeRenderer edgeRenderer = new EdgeRenderer();

    /**
     * When set, this axis replaces the vertical position of the edges
     */
    private ScatterAxis yAxisEdge = null;

    /**
     * When set, this axis replaces the horizontal position of the edges
     */
    private ScatterAxis xAxisEdge = null;

    /**
     * When set, this axis replaces the depth position of the edges
     */
    private ScatterAxis targetAxisEdge = null;

    /**
     * Constructor
     * 
     * @param plot
     *            the associated plot
     * @param graph
     *            the graph if the links
     * @see ScatterPlot
     */
    public EdgePlot(ScatterPlot plot, Graph graph) {
        // The constructor starts with every edge of the graph unselected and none selected, so the
        // first draw renders all edges ungrayed.
        this.plot = plot;
        this.graph = graph;

        set(unselectedEdges, graph.edgeIterator());

        currentEdgeDrawingMethod = new SplineEdge( Math.PI / 3, 1 );

    }

    /**
     * Fill the bitset with the rows from the iterator
     * 
     * @param edges
     *            the bitset
     * @param iter
     *            the iterator containing the rows
     */
    private void set(BitSet edges, RowIterator iter) {
        // Clearing first means only the iterator's rows remain, so a refill drops bits left from
        // an earlier state.
        edges.clear();
        while (iter.hasNext()) {
            edges.set(iter.nextRow());
        }

    }

    public EdgeAnimator getEdgeAnimator() {
        return edgeAnimator;
    }

    public EdgeRenderer getEdgeRenderer() {
        return edgeRenderer;
    }

    /**
     * Return true if one of the two points is in the current view in the graph,
     * false otherwise
     * 
     * @param point1
     *            the first node
     * @param point2
     *            the second node
     * @return false if both points lie beyond the same side of the view
     */
    public boolean isInView(double[] point1, double[] point2) {
        // An edge is culled only when both endpoints lie beyond the same bound of [-100, 100] on x
        // or on y. For example, (-150, 0) to (150, 0) stays in view although neither end is
        // inside. Depth is never tested.
        if (point1[0] < -ScatterPlot.CUBE_SCALE && point2[0] < -ScatterPlot.CUBE_SCALE)
            return false;
        if (point1[0] > ScatterPlot.CUBE_SCALE && point2[0] > ScatterPlot.CUBE_SCALE)
            return false;
        if (point1[1] < -ScatterPlot.CUBE_SCALE && point2[1] < -ScatterPlot.CUBE_SCALE)
            return false;
        if (point1[1] > ScatterPlot.CUBE_SCALE && point2[1] > ScatterPlot.CUBE_SCALE)
            return false;
        return true;
    }

    /**
     * Return the selected edges in the shape
     * 
     * @param shape
     *            the shape that selects the nodes
     * @return the selected edges
     */
    public BitSet pick(Shape shape, BitSet verts) {
        // Every edge of the graph is tested one by one. The result is empty, not null, when
        // nothing is hit.
        BitSet edges = new BitSet();
        RowIterator iter = graph.edgeIterator();

        while (iter.hasNext()) {
            int e = iter.nextRow();
            if (pick(shape, e))
                edges.set(e);
        }

        return edges;
    }

    /**
     * Return true if the edge is in the shape
     * 
     * @param s
     *            the shape that has to select the edge
     * @param edge
     *            the index of the edge
     * @return true if the edge is in the shape
     */
    public boolean pick(Shape s, int edge) {
        // Endpoint positions come from the node axis values, not from the drawn positions, and
        // depth stays 0.
        int node1 = graph.getFirstVertex(edge);
        double[] pos1 = new double[] { 0, 0, 0 };
        pos1[0] = plot.getXAxis().getValueAt(node1);
        pos1[1] = plot.getYAxis().getValueAt(node1);

        int node2 = graph.getSecondVertex(edge);
        double[] pos2 = new double[] { 0, 0, 0 };
        pos2[0] = plot.getXAxis().getValueAt(node2);
        pos2[1] = plot.getYAxis().getValueAt(node2);

        // An edge axis gives both endpoints the same x, taken from the edge row rather than the
        // node rows.
        if (xAxisEdge != null) {
            pos1[0] = xAxisEdge.getValueAt(edge);
            pos2[0] = pos1[0];
        } else
            // If XAxis is a IntervalScatterAxis
            if (plot.getXAxis() instanceof IntervalScatterAxis) {
                // With an interval axis the node hit test of the plot decides, and any hit returns
                // at once without the point test below.
                if (plot.pick(s, node1) || plot.pick(s, node2))
                    return true;
            }

        if (yAxisEdge != null) {
            pos1[1] = yAxisEdge.getValueAt(edge);
            pos2[1] = pos1[1];
        } else
            // If YAxis is a IntervalScatterAxis
            if (plot.getYAxis() instanceof IntervalScatterAxis) {
                if (plot.pick(s, node1) || plot.pick(s, node2))
                    return true;
            }

        // Axis values are scaled by 1000 to reach shape coordinates; 0.42 becomes 420. Only the
        // two endpoints are tested, so an edge that crosses the shape with both ends outside is
        // not picked.
        return s.contains(pos1[0] * 1000, pos1[1] * 1000)
                || s.contains(pos2[0] * 1000, pos2[1] * 1000);
    }

    /**
     * Return the color of this edge in every selection that selected it
     * 
     * @param edge
     *            the index of this edge
     * @return the color of this edge in every selection that selected it
     */
    public Color[] getColors(int edge) {
        // Allocated on the first match only. The method returns null, not an empty array, when no
        // selection holds the edge, and colors follow the order of the selections list.
        ArrayList<Color> ret = null;

        Iterator<ScatterSelection> i = selections.iterator();
        while (i.hasNext()) {
            ScatterSelection selection = i.next();
            if (selection.isSelected(edge)) {
                if (ret == null)
                    ret = new ArrayList<Color>(1);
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
     * Draw the edges
     * 
     * @param gl
     *            the openGL handle
     * @param thumbnail
     *            true if the edges are drawn in the thumbnail
     */
    public void drawEdges(GL2 gl, int dirX, int dirY,
            boolean thumbnail) {
        if (graph == null) {
            return;
        }
        // With both in and out edges hidden, nothing is drawn and dirX and dirY keep their old
        // values.
        if (!showInEdges && !showOutEdges) {
            return;
        }
        // Stored because the private overload passes these fields to the animator.
        this.dirX = dirX;
        this.dirY = dirY;
        // Unselected edges are grayed only while some edge is selected. They are drawn first so
        // that selected edges are drawn over them.
        if (!unselectedEdges.isEmpty()) {
            drawEdges(gl, unselectedEdges, !selectedEdges.isEmpty(),
                    thumbnail);
        }
        if (!selectedEdges.isEmpty()) {
            drawEdges(gl, selectedEdges, false, thumbnail);
        }
    }

    private void drawEdges(GL2 gl, BitSet rows,
            boolean grayScale, boolean thumbnail) {
        BitSet toLabel = new BitSet();
        OpenIntObjectHashMap labelPos = new OpenIntObjectHashMap();

        EdgeDrawingMethod edgeDrawing;
        // During an animation the interpolated method is rebuilt for each call at t taken from the
        // plot parameter.
        if (targetEdgeDrawingMethod == null)
            edgeDrawing = currentEdgeDrawingMethod;
        else {
            double t = plot.getParam().getValue();
            edgeDrawing = edgeAnimator.getEdges(t, dirX, dirY);
        }

        // Filled by getIntervalPos; slots 3 to 5 hold x, y and z. It is reused for both endpoints,
        // so pos1 has to be copied out before the second call overwrites it.
        double[] interval = { 0, 0, 0, 0, 0, 0 };

        // Palette for each point
        double[] pos1 = { 0, 0, 0 };
        // Reused across edges; getColor and Util.cp write into these arrays in place.
        double[] color1 = { 0, 0, 0, 1 };
        double[] pos2 = { 0, 0, 0 };
        double[] color2 = { 0, 0, 0, 1 };
        // With any node row selected, grayed edges get alpha 0.1 instead of 1.0.
        boolean makeUnselectedTranslucent = !plot.getSelectedRows().isEmpty();
        ExcentricLabelLens excentric = plot.getExcentric();

        // Renderer
        edgeRenderer.begin(gl, plot.getVertexArray());
        for (int edge = rows.nextSetBit(0); edge >= 0; edge = rows
                .nextSetBit(edge + 1)) {
            int node1 = graph.getFirstVertex(edge);
            int node2 = graph.getSecondVertex(edge);
            // Grayed edges skip the lens visibility test, so every unselected edge is a candidate.
            boolean vis1 = grayScale || excentric.isVisible(node1);
            boolean vis2 = grayScale || excentric.isVisible(node2);

            // We draw the edge if and only if at least one of its node is in
            // focus
            if (vis1 || vis2) {
                plot.getIntervalPos(node1, grayScale, thumbnail, interval);

                pos1[0] = interval[3];
                pos1[1] = interval[4];
                pos1[2] = interval[5];

                if (thumbnail) {
                    color1 = THUMBNAIL_LINK_COLOR;
                } else if (grayScale) {
                    Util.cp(ScatterPlot.UNSELECTED_NODE_COLOR, color1);
                    color1[3] = makeUnselectedTranslucent ? 0.1 : 1.0;
                } else {
                    plot.getColor(node1, color1, makeUnselectedTranslucent);
                }

                plot.getIntervalPos(node2, grayScale, thumbnail, interval);

                pos2[0] = interval[3];
                pos2[1] = interval[4];
                pos2[2] = interval[5];

                // Edge axes override the node positions and give both endpoints one shared
                // coordinate.
                if (xAxisEdge != null) {
                    pos1[0] = plot.getXPos(xAxisEdge.getValueAt(edge));
                    pos2[0] = pos1[0];
                }

                if (yAxisEdge != null) {
                    pos1[1] = plot.getYPos(yAxisEdge.getValueAt(edge));
                    pos2[1] = pos1[1];
                }

                if (targetAxisEdge != null) {
                    pos1[2] = plot.getZPos(
                            targetAxisEdge.getValueAt(edge), grayScale);
                    pos2[2] = pos1[2];
                }

                if (isInView(pos1, pos2)) {
                    if (thumbnail) {
                        color2 = THUMBNAIL_LINK_COLOR;
                    } else if (grayScale) {
                        Util.cp(ScatterPlot.UNSELECTED_NODE_COLOR, color2);
                        color2[3] = makeUnselectedTranslucent ? 0.1 : 1.0;
                    } else {
                        plot.getColor(node2, color2, makeUnselectedTranslucent);
                    }

                    // A label is queued only when exactly one endpoint is visible, and it goes on
                    // the hidden one. toLabel keeps the first position found for each node.
                    if (!thumbnail && !(vis1 && vis2)) {
                        if (vis1) {
                            if (!toLabel.get(node2)) {
                                toLabel.set(node2);
                                // Cloned because pos1 and pos2 are overwritten for the next edge,
                                // and every stored label would otherwise share the last position.
                                double[] p = pos2.clone();
                                labelPos.put(node2, p);
                            }
                        } else {
                            if (!toLabel.get(node1)) {
                                toLabel.set(node1);
                                double[] p = pos1.clone();
                                labelPos.put(node1, p);
                            }
                        }
                    }

                    edgeRenderer.draw(gl, pos1, pos2, edgeDrawing, color1,
                            color2);
                }
            }
        }

        // Paired with begin above. Labels are drawn only after the renderer is closed.
        edgeRenderer.end(gl);

        if (!thumbnail) {
            if (!toLabel.isEmpty()) {
                double[] color = new double[] { 0, 0, 0, 1 };
                plot.drawNodeLabels(gl, toLabel, color, labelPos);
            }
        }
    }

    public void update(Observable o, Object arg) {
        if (graph == null) {
            return;
        }
        // Rebuilt from scratch: selected is the union of all non-empty selections, and unselected
        // is all edges minus that union.
        selectedEdges.clear();

        set(unselectedEdges, graph.edgeIterator());

        Iterator<ScatterSelection> i = selections.iterator();
        while (i.hasNext()) {
            ScatterSelection selection = i.next();
            if (!selection.isEmpty()) {
                selectedEdges.or(selection.getRows());
            }
        }

        // xor acts as a set difference only while every selected row is also an edge row; a row
        // absent from the graph would be added to unselectedEdges.
        unselectedEdges.xor(selectedEdges);
        maybeNotifyObservers(selectedEdges);
    }

    private BitSet lastSelectedRows = new BitSet();

    /**
     * Observers are notified only when the selected set differs from the last one sent.
     */
    private void maybeNotifyObservers(BitSet selected) {
        if (lastSelectedRows == selected) {
            return;
        }
        if (lastSelectedRows.equals(selected)) {
            return;
        }
        // A copy is kept because selectedEdges is changed in place. Storing the reference would
        // make the equals test always true and suppress every later notification.
        lastSelectedRows.clear();
        lastSelectedRows.or(selected);
        setChanged();
        // Observers receive the live selectedEdges, which the next update changes.
        notifyObservers(selected);
    }

    public ScatterAxis getxAxisEdge() {
        return xAxisEdge;
    }

    public void setxAxisEdge(ScatterAxis xAxisEdge) {
        this.xAxisEdge = xAxisEdge;
    }

    public ScatterAxis getyAxisEdge() {
        return yAxisEdge;
    }

    public void setyAxisEdge(ScatterAxis yAxisEdge) {
        this.yAxisEdge = yAxisEdge;
    }

    public ScatterAxis getTargetAxisEdge() {
        return targetAxisEdge;
    }

    public void setTargetAxisEdge(ScatterAxis targetAxisEdge) {
        this.targetAxisEdge = targetAxisEdge;
    }

    /**
     * Set the edge drawing method and don't animate the transition with the
     * previous edge method (if there is one)
     * 
     * @param edgeDrawingMethod
     *            the new edge drawing method
     */
    public void setEdgeDrawingMethod(EdgeDrawingMethod edgeDrawingMethod) {
        // null is accepted and left unmapped. Non-null methods get the same mapping
        // finishAnimation applies.
        currentEdgeDrawingMethod = edgeDrawingMethod;
        if (currentEdgeDrawingMethod != null)
            currentEdgeDrawingMethod.setCoordinatesMapping(0, 1, 2, 1, 1, 1);
    }

    /**
     * Return the current edge drawing method
     * 
     * @return the current edge drawing method
     */
    public EdgeDrawingMethod getEdgeDrawingMethod() {
        return currentEdgeDrawingMethod;
    }

    /**
     * Animate the edge drawing change from the current edge drawing to the
     * target one
     * 
     * @param targetAxisEdge
     *            the axis which represents the edge value
     * @param targetEdgeDrawing
     *            the target edge drawing
     * @param dirX
     *            the horizontal direction
     * @param dirY
     *            the vertical direction
     */
    public void animate(ScatterAxis targetAxisEdge,
            EdgeDrawingMethod targetEdgeDrawing, int dirX, int dirY) {
        this.targetAxisEdge = targetAxisEdge;
        this.targetEdgeDrawingMethod = targetEdgeDrawing;
        this.dirX = dirX;
        this.dirY = dirY;
        // The animation always starts from the current method. This call only prepares it, and
        // drawing uses it while targetEdgeDrawingMethod is non-null.
        edgeAnimator.initializeAnimation(currentEdgeDrawingMethod,
                targetEdgeDrawingMethod);
    }

    /**
     * Make one step of animation from the current edge drawing to the target
     * one
     * 
     * @param targetAxisEdge
     *            the axis which represents the edge value will have at the end
     *            of the animation
     * @param targetEdgeDrawing
     *            the target edge drawing
     */
    public void animateStep(ScatterAxis targetAxisEdge,
            EdgeDrawingMethod targetEdgeDrawing) {
        // Restarts the interpolation from the current method without changing dirX or dirY.
        this.targetAxisEdge = targetAxisEdge;
        this.targetEdgeDrawingMethod = targetEdgeDrawing;
        edgeAnimator.initializeAnimation(currentEdgeDrawingMethod,
                targetEdgeDrawingMethod);
    }

    /**
     * Ends the edge animation
     */
    public void finishAnimation() {
        // Promotes the target to current and resets the plot parameter to 0, so the next animation
        // starts at t = 0.
        if (targetEdgeDrawingMethod != null) {
            currentEdgeDrawingMethod = targetEdgeDrawingMethod;
            dirY = 0;
            dirX = 0;
            plot.getParam().setValue(0);
            
            currentEdgeDrawingMethod.setCoordinatesMapping(0, 1, 2, 1, 1, 1);
            
            targetEdgeDrawingMethod = null;
        }
        // Observers are notified, with no argument, even when no animation was running.
        setChanged();
        notifyObservers();
    }

    /**
     * Set the visibility of the in edges
     * 
     * @param visible
     *            if the in edges are visible
     */
    public void setInEdgesVisible(boolean visible) {
        showInEdges = visible;
        updateLinkOpacityInterpolationMethod();
    }

    /**
     * Return true if the in edges are visible
     * 
     * @return if the in edges are visible
     */
    public boolean isInEdgesVisible() {
        return showInEdges;
    }

    /**
     * Set the visibility of the out edges
     * 
     * @param visible
     *            if the out edges are visible
     */
    public void setOutEdgesVisible(boolean visible) {
        showOutEdges = visible;
        updateLinkOpacityInterpolationMethod();
    }

    /**
     * Return if the out edges are visible
     * 
     * @return if the out edges are visible
     */
    public boolean isOutEdgesVisible() {
        return showOutEdges;
    }

    /**
     * Update the link opacity interpolation method in relation to the visible
     * links that current exist
     */
    private void updateLinkOpacityInterpolationMethod() {
        // The mode follows which edge directions are visible. Both hidden falls back to the
        // both-visible mode, though drawEdges then draws nothing.
        if (isInEdgesVisible() && isOutEdgesVisible()) {
            getEdgeRenderer().setOpacityInterpolation(EdgeRenderer.MAX_OPACITY);
        } else if (isInEdgesVisible() && !isOutEdgesVisible()) {
            getEdgeRenderer().setOpacityInterpolation(EdgeRenderer.MIN_OPACITY);
        } else if (!isInEdgesVisible() && isOutEdgesVisible()) {
            getEdgeRenderer().setOpacityInterpolation(EdgeRenderer.DIFF_OPACITY);
        } else {
            getEdgeRenderer().setOpacityInterpolation(EdgeRenderer.MAX_OPACITY);
        }
    }

    /**
     * Live set, changed in place by update; callers should not modify it.
     */
    public BitSet getSelectedEdges() {
        return selectedEdges;
    }

    public BitSet getUnselectedEdges() {
        return unselectedEdges;
    }

    /**
     * Edge sets are not recomputed here. They change only when the selection next notifies this
     * plot.
     */
    public void addSelection(ScatterSelection selection) {
        selections.add(selection);
        selection.addObserver(this);
    }

    /**
     * Edge sets are not recomputed here either, so edges of the removed selection stay selected
     * until another update.
     */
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

    public ScatterSelection getSelection(String name) {
        for (int i = 0; i < getSelectionCount(); i++) {
            ScatterSelection sel = getSelection(i);
            // Returns the first selection with that name, or null when none matches.
            if (sel.getName().equals(name))
                return sel;
        }
        return null;
    }


}
