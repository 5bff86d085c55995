/*
 * Draws the OpenGL axis for a column whose integer values are category codes: a centred title, up
 * to ten category-name labels, and faint grid lines. Numeric axis behaviour is inherited, but the
 * tick labels come from the column's CategoricalFormat instead of number formatting. Each draw
 * method pushes one matrix and stacks translations for the title, then the labels, then the lines.
 * It pops that matrix at the end, so the caller's GL matrix is unchanged afterwards.
 */
package fr.sydemex.scatterdice.axes;

import com.jogamp.opengl.util.awt.TextRenderer;

import infovis.column.NumberColumn;
import infovis.column.format.CategoricalFormat;

import java.awt.Color;

import javax.media.opengl.GL2;

public class CategoricalScatterAxis extends NumberScatterAxis {

	/**
	 * Set once in the constructor by casting the column's format, so a column with any other
	 * format type throws ClassCastException there.
	 */
	protected CategoricalFormat format;

	public CategoricalScatterAxis(NumberColumn column) {
		super(column);
		format = (CategoricalFormat) column.getFormat();
	}

	@Override
	public void drawXAxis(GL2 gl, double scale, boolean animating) {
		TextRenderer largeFont = fm.getLargeFont();
		TextRenderer smallFont = fm.getSmallFont();

		gl.glPushMatrix();
		gl.glTranslated(0, -1.2 * (scale / 2), 0);
		largeFont.begin3DRendering();
		largeFont.setColor(Color.black);
		largeFont.draw3D(getName(),
				-0.2f * ((float) largeFont.getBounds(getName()).getWidth()) / 2, 0, 0, 0.2f);
		largeFont.end3DRendering();

		// The codes come from the column's extreme rows, while each tick position below is divided
		// by the axis span from getMin/getMax.
		int minCat = column.getIntAt(column.getMinIndex());
		int maxCat = column.getIntAt(column.getMaxIndex());
		// One ninth of the code range gives at most ten ticks, and the step is raised to 1 so no
		// code is labelled twice. Codes 0..4 give 4/9, raised to 1, so ticks 0 to 4 are drawn and
		// tick 5 stops the loop; codes 0..27 give step 3 and ticks 0, 3, ..., 27.
		double step = ((double) maxCat - minCat) / 9;
		if (step < 1)
			step = 1;

		// Moves up from the title line by a tenth of half the scale, still inside the pushed
		// matrix.
		gl.glTranslated(0, .1 * (scale / 2), 0);
		for (int i = 0; i < 10; i++) {
			int tick = (int) (i * step + minCat);
			if (tick > maxCat)
				break;
			String label = format.getCategoryName(tick);
			// The tick's fraction of the span minus 0.5 centres positions on the origin, so they
			// run from -scale/2 to scale/2.
			double xPos = ((tick - minCat) / (getMax() - getMin()) - .5) * (scale);
			gl.glPushMatrix();
			gl.glTranslated(xPos, 0, 0);
			// Each label is turned -90 degrees, and its own push/pop stops the rotation from
			// carrying over to the next tick.
			gl.glRotated(-90, 0, 0, 1);
			smallFont.begin3DRendering();
			smallFont.setColor(Color.black);
			smallFont.draw3D(label, 0, 0, 0, 0.2f);
			smallFont.end3DRendering();
			gl.glPopMatrix();
		}

		// Grid lines are skipped while animating; otherwise they repeat the label tick positions
		// at 15% opacity, from 0.025 to 1.05 times scale.
		if (animating == false) {
			gl.glColor4d(0, 0, 0, .15);
			gl.glBegin(GL2.GL_LINES);

			for (int i = 0; i < 10; i++) {
				int tick = (int) (i * step + minCat);
				if (tick > maxCat)
					break;

				double xPos = ((tick - minCat) / (getMax() - getMin()) - .5) * (scale);
				gl.glVertex2d(xPos, .025 * scale);
				gl.glVertex2d(xPos, 1.05 * scale);
			}
			gl.glEnd();
		}
		gl.glPopMatrix();
	}

	@Override
	public void drawYAxis(GL2 gl, double scale, boolean animating) {
		TextRenderer largeFont = fm.getLargeFont();
		TextRenderer smallFont = fm.getSmallFont();

		gl.glPushMatrix();
		gl.glTranslated(-1.2 * (scale / 2), 0, 0);
		// The Y axis reuses the X layout by rotating the frame 90 degrees, so the offsets below
		// run along the rotated axes.
		gl.glRotated(90, 0, 0, 1);

		largeFont.begin3DRendering();
		largeFont.setColor(Color.black);
		largeFont.draw3D(getName(),
				-0.2f * ((float) largeFont.getBounds(getName()).getWidth()) / 2, 0, 0, 0.2f);
		largeFont.end3DRendering();

		int minCat = column.getIntAt(column.getMinIndex());
		int maxCat = column.getIntAt(column.getMaxIndex());
		double step = ((double) maxCat - minCat) / 9;
		if (step < 1)
			step = 1;

		gl.glTranslated(0, -.1 * (scale / 2), 0);

		for (int i = 0; i < 10; i++) {
			int tick = (int) (i * step + minCat);
			if (tick > maxCat)
				break;
			String label = format.getCategoryName(tick);
			double xPos = ((tick - minCat) / (getMax() - getMin()) - .5) * (scale);
			gl.glPushMatrix();
			// Shifts each label by its rendered width (font width times the 0.2 text scale) before
			// counter-rotating it.
			gl.glTranslated(xPos, smallFont.getBounds(label).getWidth() * .2f, 0);
			gl.glRotated(-90, 0, 0, 1);
			smallFont.begin3DRendering();
			smallFont.setColor(Color.black);
			smallFont.draw3D(label, 0, 0, 0, .2f);
			smallFont.end3DRendering();
			gl.glPopMatrix();
		}

		if (animating == false) {
			gl.glColor4d(0, 0, 0, .15);
			gl.glBegin(GL2.GL_LINES);

			for (int i = 0; i < 10; i++) {
				int tick = (int) (i * step + minCat);
				if (tick > maxCat)
					break;

				double xPos = ((tick - minCat) / (getMax() - getMin()) - .5) * (scale);
				// These are the X-axis lines mirrored to the negative side, which the earlier
				// 90-degree rotation places on the plot.
				gl.glVertex2d(xPos, -.025 * scale);
				gl.glVertex2d(xPos, -1.05 * scale);
			}
			gl.glEnd();
		}
		gl.glPopMatrix();
	}
}
