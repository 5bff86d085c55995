package fr.sydemex.scatterdice.opengl;

import java.util.Arrays;

/**
 * Per-vertex colours for a VertexArray, components values each (3 for RGB, 4 for RGBA). Grows
 * as colours are added.
 */
public class ColorArray {

	final int components;
	double[] data;
	int position = 0;

	public ColorArray(int components, int capacity) {
		this.components = components;
		data = new double[components * Math.max(capacity, 1)];
	}

	/**
	 * Takes the first components values of color.
	 */
	public void addColor(double[] color) {
		ensureRoom();
		System.arraycopy(color, 0, data, position * components, components);
		position++;
	}

	public void addColor(double r, double g, double b, double a) {
		addColor(new double[] { r, g, b, a });
	}

	public void clear() {
		position = 0;
	}

	private void ensureRoom() {
		if ((position + 1) * components > data.length)
			data = Arrays.copyOf(data, data.length * 2);
	}
}
