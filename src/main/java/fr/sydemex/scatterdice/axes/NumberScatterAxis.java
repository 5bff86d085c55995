/*
 * Numeric scatter axis. It chooses a round tick step, then draws a title, value labels and faint
 * grid lines in OpenGL, or a title and labels with Java2D. The constructor sizes an overlap map
 * for int and constant columns. createOverlapManager links two axes only when both manage
 * overlaps. Every draw method reads min and max, gets a step from computeStep, finds the first
 * multiple of the step at or above min, and walks at most ten ticks up to max.
 */
package fr.sydemex.scatterdice.axes;

import com.jogamp.opengl.util.awt.TextRenderer;

import fr.sydemex.scatterdice.ScatterAxis;

import infovis.column.CstColumn;
import infovis.column.IntColumn;
import infovis.column.NumberColumn;
import infovis.utils.IntIntSortedMap;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

import javax.media.opengl.GL2;

public class NumberScatterAxis extends ScatterAxis {

	public final static double LOG10 = Math.log(10);
	public final static int MAX_VALUE_FOR_OVERLAP = 100;

	public NumberScatterAxis(NumberColumn column) {
		super(column);

		// The inherited overlapMap is sized to the count of distinct values from computeValueMap
		// for int columns, and to 1 for constant columns; other column types leave it as
		// inherited.
		if (column instanceof IntColumn) {
			IntColumn icol = (IntColumn) column;
			IntIntSortedMap map = icol.computeValueMap();
			overlapMap = new HashMap<Integer, Byte>(map.size());
		} else if (column instanceof CstColumn) {
			overlapMap = new HashMap<Integer, Byte>(1);
		}
	}

	@Override
	protected void createOverlapManager(ScatterAxis other) {
		if (!this.isManagingOverlaps() || !other.isManagingOverlaps()) {
			return;
		}
		findOverlapManager(other);
	}

	/**
	 * The starting unit is the power of ten at or below the span, so s is in [1,10). For span 37
	 * and n=10: unit 10, s 3.7, not below 10/5=2, then halved once to unit 5, s 7.4. The result is
	 * 5, giving ticks every 5.
	 */
	private static double computeStep(double min, double max, int n) {
		double size = max - min;
		double log10 = Math.log(size) / LOG10;
		double unit = Math.pow(10, Math.floor(log10));
		double s = size / unit;
		while (s > n) {
			unit /= 2;
		}
		// n/5 and n/2 are integer divisions, so n=10 gives thresholds 2 and 5.
		if (s < n / 5) {
			unit /= 5;
			s *= 5;
		}
		while (s < n / 2) {
			unit /= 2;
			s *= 2;
		}
		return unit;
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

		double min = getMin();
		double max = getMax();
		double step = computeStep(min, max, 10);

		gl.glTranslated(0, .1 * (scale / 2), 0);

		smallFont.begin3DRendering();
		smallFont.setColor(Color.black);

		// First tick is the smallest multiple of step at or above min; min=3, step=5 gives rem 3
		// and m=5, min=-3 gives rem 2 and m=0.
		double rem = (min % step + step) % step;
		double m = min + (rem == 0 ? 0 : step - rem);
		for (int i = 0; i < 10; i++) {
			double tick = i * step + m;
			if (tick > max)
				break;
			String label = column.format(tick);

			// The tick's fraction of [min, max] minus 0.5 centres positions on the origin across
			// the scale.
			double xPos = ((tick - min) / (max - min) - .5) * (scale);
			// Centres each label on its tick by subtracting half its width, scaled by the same 0.2
			// used for drawing.
			smallFont.draw3D(label,
					((float) xPos) - ((float) smallFont.getBounds(label).getWidth()) / 2 * .2f, 0, 0, 0.2f);
		}
		smallFont.end3DRendering();

		if (animating == false) {
			gl.glColor4d(0, 0, 0, .15);
			gl.glBegin(GL2.GL_LINES);

			// Recomputes the same first tick for the grid-line pass.
			m = min + (rem == 0 ? 0 : step - rem);
			for (int i = 0; i < 10; i++) {
				double tick = i * step + m;
				if (tick > max)
					break;

				double xPos = ((tick - min) / (max - min) - .5) * (scale);
				gl.glVertex2d(xPos, .025 * scale);
				gl.glVertex2d(xPos, 1.05 * scale);
			}
			gl.glEnd();
		}
		gl.glPopMatrix();
	}

	@Override
	public void drawXAxis(Graphics2D graphics, double scale) {

		Font largeFont = fm.getLargeFont().getFont();
		Font smallFont = fm.getSmallFont().getFont();
		
		// Works on a copy so the translations and dispose() leave the caller's Graphics2D
		// untouched.
		Graphics2D g = (Graphics2D) graphics.create();
		g.translate(0, -1.2 * (scale / 2) );
		
		g.setColor(Color.black);
		FontRenderContext frc = fm.getLargeFont().getFontRenderContext();
				
		// The title is measured with the large font's render context; label bounds below use the
		// small font's own context.
		Rectangle2D bounds = largeFont.getStringBounds(getName(), frc);
		g.drawString(getName(), (float) -bounds.getWidth() / 2f, 0 );
	
		double min = getMin();
		double max = getMax();
		double step = computeStep(min, max, 10);
		
		g.translate(0, .1 * (scale / 2) );
		
		double rem = (min % step + step) % step;
		double m = min + (rem == 0 ? 0 : step - rem);
		
		frc = fm.getSmallFont().getFontRenderContext();
		for (int i = 0; i < 10; i++) {
			double tick = i * step + m;
			if (tick > max)
				break;
			String label = column.format(tick);

			double xPos = ((tick - min) / (max - min) - .5) * (scale);
			bounds = smallFont.getStringBounds(label, frc);
			// Uses the same half-width times 0.2 centring as the OpenGL path.
			g.drawString(label, (float) (xPos - bounds.getWidth() / 2 * .2f), 0);
		}
		g.dispose();
	}

	@Override
	public void drawYAxis(Graphics2D graphics, double scale) {
		Font largeFont = fm.getLargeFont().getFont();
		Font smallFont = fm.getSmallFont().getFont();
		
		Graphics2D g = (Graphics2D) graphics.create();
		g.translate(-1.2 * (scale / 2), 0);
		// Positive rotation in Java2D turns the frame so the Y axis can reuse the X-axis layout.
		g.rotate(Math.PI/2);

		g.setColor(Color.black);
		FontRenderContext frc = fm.getLargeFont().getFontRenderContext();
				
		Rectangle2D bounds = largeFont.getStringBounds(getName(), frc);
		g.drawString(getName(), (float) -bounds.getWidth() / 2f, 0 );
		
		
		double min = getMin();
		double max = getMax();
		double step = computeStep(min, max, 10);
		
		g.translate(0, .1 * (scale / 2) );
		
		double rem = (min % step + step) % step;
		double m = min + (rem == 0 ? 0 : step - rem);
		
		frc = fm.getSmallFont().getFontRenderContext();
		for (int i = 0; i < 10; i++) {
			double tick = i * step + m;
			if (tick > max)
				break;
			String label = column.format(tick);

			double xPos = ((tick - min) / (max - min) - .5) * (scale);
			bounds = smallFont.getStringBounds(label, frc);
			g.drawString(label, (float) (xPos - bounds.getWidth() / 2 * .2f), 0);
		}
		g.dispose();
	}

	@Override
	public void drawYAxis(GL2 gl, double scale, boolean animating) {
		TextRenderer largeFont = fm.getLargeFont();
		TextRenderer smallFont = fm.getSmallFont();

		gl.glPushMatrix();
		gl.glTranslated(-1.2 * (scale / 2), 0, 0);
		// Rotates 90 degrees so the horizontal layout runs along the vertical axis.
		gl.glRotated(90, 0, 0, 1);

		largeFont.begin3DRendering();
		largeFont.setColor(Color.black);
		largeFont.draw3D(getName(),
				-0.2f * ((float) largeFont.getBounds(getName()).getWidth()) / 2, 0, 0, 0.2f);
		largeFont.end3DRendering();

		double min = getMin();
		double max = getMax();
		double step = computeStep(min, max, 10);

		// Moves labels to the side opposite the X axis's offset, within the rotated frame.
		gl.glTranslated(0, -.1 * (scale / 2), 0);

		smallFont.begin3DRendering();
		smallFont.setColor(Color.black);

		double rem = (min % step + step) % step;
		double m = min + (rem == 0 ? 0 : step - rem);
		for (int i = 0; i < 10; i++) {
			double tick = i * step + m;
			if (tick > max)
				break;
			String label = column.format(tick);

			double xPos = ((tick - min) / (max - min) - .5) * (scale);

			smallFont.draw3D(label,
					((float) xPos) - ((float) smallFont.getBounds(label).getWidth()) / 2 * .2f, 0, 0, 0.2f);
		}
		smallFont.end3DRendering();

		if (animating == false) {
			gl.glColor4d(0, 0, 0, .15);
			gl.glBegin(GL2.GL_LINES);

			m = min + (rem == 0 ? 0 : step - rem);
			for (int i = 0; i < 10; i++) {
				double tick = i * step + m;
				if (tick > max)
					break;

				double xPos = ((tick - min) / (max - min) - .5) * (scale);
				// Grid lines go to the negative side, which the rotation maps onto the plot area.
				gl.glVertex2d(xPos, -.025 * scale);
				gl.glVertex2d(xPos, -1.05 * scale);
			}
			gl.glEnd();
		}

		gl.glPopMatrix();
	}
}
