package fr.sydemex.scatterdice.graphedge;

import fr.sydemex.scatterdice.opengl.ColorArray;
import fr.sydemex.scatterdice.opengl.VertexArray;

import java.awt.Shape;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

/**
 * Draws edges between two points using a given EdgeDrawingMethod, either in
 * OpenGL immediate mode or through a vertex array. Contrast, quality, color
 * gradient and opacity interpolation can be configured.
 */
public class EdgeRenderer {
	// All paramaters that the renderer can use
	private double contrast = 0.6;
	private double quality = 0.6;
	private boolean colorGradient = true;
	private VertexArray vertexArray = null;
	private ColorArray colorArray = null;

	private double opacity;
	private double linewidth;

	private int minSampling;
	private double samplingFactor;
	private int maxVertices;

	/**
	 * Creates an instance with the default contrast and quality.
	 */
	public EdgeRenderer() {
		// Runs the setters on the default field values so that opacity, width and the sampling
		// fields are derived before first use.
		setContrast(contrast);
		setQuality(quality);
	}

	/**
	 * 
	 * @return the last contrast setting used in this instance.
	 */
	public double getContrast() {
		return contrast;
	}

	/**
	 * Sets a contrast to use in this instance. Contrast values range from 0 to
	 * 1. <br/>
	 * The contrast directly controls the opacity and width of the edges. A low
	 * contrast means a faint and thin edge, symmetrically, a high contrast will
	 * yield full opaque, thick edges.
	 */
	public void setContrast(double contrast) {
		this.contrast = contrast;
		double lim = 0.8;
		// Above 0.8 opacity saturates at 1. Below it, contrast 0.4 gives 0.5, which is squared to
		// 0.25.
		opacity = (contrast < lim) ? contrast / lim : 1.0;
		opacity *= opacity; // curve adjustment for better perceptual results
		// Width stays 0.5 up to contrast 0.8, then rises linearly: 0.9 gives 1.0 and 1.0 gives
		// 1.5.
		linewidth = (contrast < lim) ? 0.5 : 0.5 + (contrast - lim) / (1.0 - lim);
	}

	/**
	 * 
	 * @return the last quality setting used in the render of this instance.
	 */
	public double getQuality() {
		return quality;
	}

	/**
	 * Sets the quality for the next renders of this instance. This double
	 * should be in [0,1].
	 * 
	 * @param quality
	 *            the quality.
	 */
	public void setQuality(double quality) {
		this.quality = quality;
		// Quality 0.6 gives minSampling 13, samplingFactor 0.216 and maxVertices 53. Quality 0
		// gives 1, 0 and 10; quality 1 gives 21, 1 and 210.
		minSampling = (int) (quality * 20.0) + 1;
		samplingFactor = Math.pow(quality, 3.0);
		maxVertices = (int) (10.0 + 200.0 * samplingFactor);
	}

	/**
	 * 
	 * @return true if this instance is set to draw edges with a color gradient.
	 * @see #setColorGradient(boolean)
	 */
	public boolean isColorGradient() {
		return colorGradient;
	}

	/**
	 * You can set this instance to make a color gradient from the color of the
	 * first point to that of the second point of the edge.<br/>
	 * If colorGradient is not set, the color of the middle of the edge is used
	 * to display the whole edge, like a mix between the two vertices.
	 * 
	 * @param colorGradient
	 *            true to activate a color gradient when drawing edges.
	 */
	public void setColorGradient(boolean colorGradient) {
		this.colorGradient = colorGradient;
	}

	/**
	 * Starts adding edges to the image.
	 * 
	 * @param gl
	 * @param vArray
	 *            a suitable vertex array. If null, OpenGl immediate mode
	 *            (glBegin/glEnd) is used to display the edges.
	 * @see VertexArray
	 */
	public void begin(GL2 gl, VertexArray vArray) {
		// The depth test is left disabled after end(); only the line width is restored there.
		gl.glDisable(GL.GL_DEPTH_TEST);
		// The width is read once per begin(), so a contrast change between begin() and end()
		// changes opacity at once but width only at the next begin().
		gl.glLineWidth((float) linewidth);

		vertexArray = vArray;

		if (vertexArray != null) {
			colorArray = vArray.getColorArray();
			// Vertices left over from earlier use of the array are discarded before this batch.
			vertexArray.clear();
			vertexArray.setMode(GL.GL_LINES);
		}
	}

	/**
	 * Draws an edge on the screen using a given method.
	 * 
	 * @param gl
	 * @param pos1
	 *            the first corner to draw
	 * @param pos2
	 *            the second corner to draw
	 * @param method
	 *            the drawing method for the edge
	 * @param color1
	 *            the color of the first corner
	 * @param color2
	 *            the color of the second corner
	 */
	public void draw(GL2 gl, double[] pos1, double[] pos2, EdgeDrawingMethod method, double[] color1,
			double[] color2) {
		// These early returns come before glBegin, so no unmatched glBegin is issued.
		if (method == null)
			return;

		if (Util.eq(pos1, pos2))
			return;

		if (vertexArray == null)
			gl.glBegin(GL.GL_LINE_STRIP);

		// Exact class match: subclasses of StraightEdge take the sampled path. A straight,
		// single-colour edge needs only its two endpoints.
		if (method.getClass() == StraightEdge.class && !colorGradient) {
			double color[] = { 0.0, 0.0, 0.0, 0.0 };
			Util.avg(color1, color2, 0.5, color);

			// Colors must have at least 4 entries, because index 3 is read as alpha.
			color[3] = interpolateOpacity(color1[3], color2[3]) * opacity;

			if (vertexArray == null) {
				gl.glColor4dv(color, 0);
				gl.glVertex3dv(pos1, 0);
				gl.glVertex3dv(pos2, 0);
			} else {
				colorArray.addColor(color);
				vertexArray.addVertex(pos1);
				colorArray.addColor(color);
				vertexArray.addVertex(pos2);
			}
		} else {
			method.setExtremities(pos1, pos2);

			int i, increments;
			// Longer edges get more samples. At quality 0.6 a 100-unit edge gives 13 + 21 = 34
			// increments, under the cap of 53.
			increments = minSampling + (int) (Util.dist(pos1, pos2) * samplingFactor);
			if (increments > maxVertices)
				increments = maxVertices;

			double t = 0;
			double pos[] = { 0.0, 0.0, 0.0 };
			double color[] = { 0.0, 0.0, 0.0, 0.0 };

			// If no gradient, then compute the middle color now (we have it)

			if (!colorGradient) {
				Util.avg(color1, color2, 0.5, color);
				color[3] = interpolateOpacity(color1[3], color2[3]) * opacity;
				if (vertexArray == null) {
					gl.glColor4dv(color, 0);
				}
			}

			// The loop emits increments + 1 points so that t reaches exactly 1. For quality in
			// [0,1], increments is at least 1, so the division is defined.
			for (i = 0; i <= increments; i++) {
				t = resampleT((double) i / increments);
				method.getPoint(t, pos);

				if (colorGradient) {
					Util.avg(color1, color2, t, color);
					color[3] = interpolateOpacity(color1[3], color2[3]) * opacity;
				}

				if (vertexArray != null) { // if a vertex array is used
					colorArray.addColor(color);
					vertexArray.addVertex(pos);

					if (i != 0 && i != increments) { // Being a GL_LINES set,
														// each vertice (except
														// the first and last)
														// must be duplicated
														// (otherwise it would
														// link between two
														// sets)
						colorArray.addColor(color);
						vertexArray.addVertex(pos);
					}
				} else {
					// Without a gradient, the single colour was already set once before the loop.
					if (colorGradient)
						gl.glColor4dv(color, 0);
					gl.glVertex3dv(pos, 0);
				}
			}
		}

		// Empty the vertex array so that it does not become overloaded
		if (vertexArray != null) {
			// The flush happens after the edge, so the margin is the room left for the next edge:
			// at most 2 × maxVertices, e.g. 2 × 53 = 106 vertices at quality 0.6.
			if (vertexArray.getPosition() >= (vertexArray.capacity() - 2 * maxVertices)) {
				vertexArray.paint(gl);
				// Restores the state begin() set up, because the batch continues in the same
				// array.
				vertexArray.clear();
				vertexArray.setMode(GL.GL_LINES);
			}
		} else {
			gl.glEnd();
		}
	}

	/**
	 * You must call end() when the display of edges is over.
	 * 
	 * @param gl
	 */
	public void end(GL2 gl) {
		if (vertexArray != null) {
			// Paints whatever the last flush in draw() left in the array.
			vertexArray.paint(gl);
		}

		gl.glLineWidth(1.0f);
	}

	public boolean pick(Shape s, double pos1[], double pos2[], EdgeDrawingMethod method) {
		if (method == null)
			return false;
		// This overwrites the extremities held by the shared method instance, as draw() does.
		method.setExtremities(pos1, pos2);
		return method.pick(s);
	}

	/**
	 * Resamples t so that more samples are taken at the extremities for a
	 * temporal fisheye effect.
	 * 
	 * @param t
	 * @return resampled t.
	 */
	static double resampleT(final double t) {
		// Piecewise-linear map: [0,0.3] to [0,0.1] with slope 1/3, [0.3,0.7] to [0.1,0.9] with
		// slope 2, and [0.7,1] to [0.9,1]. It is continuous, and samples are three times denser
		// near the ends. For example, 0.15 maps to 0.05 and 0.5 maps to 0.5.
		double px0 = 0.3;
		double py0 = 0.1;
		double slope1 = py0 / px0;
		double slope2 = (2.0 / 1.0);

		if (t <= px0) {
			return t * slope1;
		} else if (t >= 1.0 - px0) {
			return (1 - py0) + (t - 1.0 + px0) * slope1;
		} else {
			return py0 + slope2 * (t - px0);
		}
	}

	// -- OPACITY INTERPOLATION METHOD RELATED CODE
	public static final int MIN_OPACITY = 0; // Keeps min opacity (current
												// default)
	public static final int MAX_OPACITY = 1; // Keeps max opacity
	public static final int AVG_OPACITY = 2; // Keeps gradient interpolation
												// opacity
	public static final int DIFF_OPACITY = 3; // Keeps the absolute value of
												// opacity differences
	private int opacityInterpolation = MIN_OPACITY;

	public int getOpacityInterpolation() {
		return opacityInterpolation;
	}

	/**
	 * Any int is accepted; values other than the four constants make interpolateOpacity return 0,
	 * so edges get zero alpha.
	 */
	public void setOpacityInterpolation(int opacityInterpolation) {
		this.opacityInterpolation = opacityInterpolation;
	}

	private double interpolateOpacity(double op1, double op2) {
		switch (opacityInterpolation) {
		case MIN_OPACITY:
			return Math.min(op1, op2);
		case MAX_OPACITY:
			return Math.max(op1, op2);
		case AVG_OPACITY:
			return (op1 + op2) / 2;
		case DIFF_OPACITY:
			double op = Math.abs(op1 - op2);
			// Floor at 0.1: opacities 0.5 and 0.45 give 0.1, not 0.05.
			op = Math.max(0.1, op); // low limit percept'
			return op;
		}

		return 0;
	}
	// -- END OF OPACITY INTERPOLATION RELATED CODE
}
