package fr.sydemex.scatterdice.opengl;

import java.util.Arrays;

import javax.media.opengl.GL2;

/**
 * Vertices painted as one GL primitive, with the colours of an attached ColorArray. Grows past
 * its initial capacity as vertices are added.
 */
public class VertexArray {

	private final int components;
	private double[] data;
	private int position = 0;
	private int mode = GL2.GL_POINTS;
	private ColorArray colorArray;

	public VertexArray(int components, int capacity) {
		this.components = components;
		data = new double[components * Math.max(capacity, 1)];
	}

	public void setColorArray(ColorArray colorArray) {
		this.colorArray = colorArray;
	}

	public ColorArray getColorArray() {
		return colorArray;
	}

	/**
	 * Empties the vertices and the attached colours.
	 */
	public void clear() {
		position = 0;
		if (colorArray != null)
			colorArray.clear();
	}

	/**
	 * The GL primitive used by paint, e.g. GL_POINTS or GL_LINES.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void addVertex(double[] p) {
		if ((position + 1) * components > data.length)
			data = Arrays.copyOf(data, data.length * 2);
		System.arraycopy(p, 0, data, position * components, components);
		position++;
	}

	public void addVertex(double x, double y, double z) {
		addVertex(new double[] { x, y, z });
	}

	/**
	 * The number of vertices added since the last clear.
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * The number of vertices that fit before the storage grows.
	 */
	public int capacity() {
		return data.length / components;
	}

	/**
	 * Draws the vertices; a vertex without a colour of its own keeps the current GL colour.
	 */
	public void paint(GL2 gl) {
		int colors = (colorArray == null) ? 0 : colorArray.position;
		gl.glBegin(mode);
		for (int i = 0; i < position; i++) {
			if (i < colors) {
				if (colorArray.components == 4)
					gl.glColor4dv(colorArray.data, i * 4);
				else
					gl.glColor3dv(colorArray.data, i * 3);
			}
			gl.glVertex3dv(data, i * components);
		}
		gl.glEnd();
	}
}
