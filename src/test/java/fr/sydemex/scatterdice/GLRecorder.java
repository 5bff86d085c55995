package fr.sydemex.scatterdice;

import com.jogamp.opengl.util.awt.TextRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL2;

import jogamp.opengl.gl4.GL4bcImpl;

/**
 * A GL2 that keeps the 3-D vertices (with the primitive they were drawn in) and the
 * rotations, and fonts that keep the text and label alphas instead of drawing; no GL context.
 */
class GLRecorder {
	final List<double[]> vertices = new ArrayList<double[]>(); // mode, x, y, z
	final List<double[]> rotations = new ArrayList<double[]>(); // angle, x, y, z
	private int mode;

	/**
	 * A java.lang.reflect.Proxy of GL2 cannot be made on Java 17 (its static initializer is too
	 * large for GL2's methods), so this overrides the calls the plot makes on JOGL's own GL2
	 * class, built without a context.
	 */
	final GL2 gl = new GL4bcImpl(null, null) {
		public void glBegin(int m) {
			mode = m;
		}
		public void glVertex3dv(double[] v, int i) {
			vertices.add(new double[] { mode, v[i], v[i + 1], v[i + 2] });
		}
		public void glRotated(double angle, double x, double y, double z) {
			rotations.add(new double[] { angle, x, y, z });
		}
		public void glEnd() {
		}
		public void glVertex3d(double x, double y, double z) {
		}
		public void glVertex2d(double x, double y) {
		}
		public void glColor3dv(double[] c, int i) {
		}
		public void glColor4dv(double[] c, int i) {
		}
		public void glColor4d(double r, double g, double b, double a) {
		}
		public void glDisable(int cap) {
		}
		public void glGetIntegerv(int name, int[] v, int i) {
		}
		public void glLineWidth(float w) {
		}
		public void glPointSize(float s) {
		}
		public void glPushMatrix() {
		}
		public void glPopMatrix() {
		}
		public void glTranslated(double x, double y, double z) {
		}
	};

	int count(int glMode) {
		int n = 0;
		for (double[] v : vertices)
			if (v[0] == glMode)
				n++;
		return n;
	}

	void clear() {
		vertices.clear();
		rotations.clear();
	}

	final List<String> texts = new ArrayList<String>();
	final List<Float> alphas = new ArrayList<Float>();

	final FontManager fonts = new FontManager() {
		final TextRenderer text = new TextRenderer(new Font("SansSerif", Font.PLAIN, 12)) {
			public FontRenderContext getFontRenderContext() {
				return new FontRenderContext(null, false, false);
			}
			public void begin3DRendering() {
			}
			public void end3DRendering() {
			}
			public void setColor(Color c) {
			}
			public void setColor(float r, float g, float b, float a) {
				alphas.add(a);
			}
			public void draw3D(String s, float x, float y, float z, float scale) {
				texts.add(s);
			}
		};

		public TextRenderer getSmallFont() {
			return text;
		}

		public TextRenderer getLargeFont() {
			return text;
		}
	};

	/** Lets the time of every running parameter pass. */
	static void elapse(double seconds) throws InterruptedException {
		Thread.sleep((long) (seconds * 1000) + 10);
		AnimationManager.getInstance().tick();
	}
}
