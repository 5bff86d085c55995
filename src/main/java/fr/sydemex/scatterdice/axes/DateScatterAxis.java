/*
 * Draws OpenGL axes for a column that stores timestamps as long millisecond values: a title, up to
 * ten labels formatted by the column's DateFormat, and faint grid lines. Ticks are spaced evenly
 * in time and are not snapped to calendar units. The Graphics2D draw methods are empty, so this
 * axis paints nothing on that path.
 */
package fr.sydemex.scatterdice.axes;

import com.jogamp.opengl.util.awt.TextRenderer;

import fr.sydemex.scatterdice.ScatterAxis;

import infovis.column.NumberColumn;

import java.awt.Color;
import java.awt.Graphics2D;
import java.text.DateFormat;
import java.util.Calendar;

import javax.media.opengl.GL2;

public class DateScatterAxis extends ScatterAxis {

	public DateScatterAxis(NumberColumn column) {
		super(column);
	}

	/**
	 * Sets the given Calendar to date, which changes the caller's instance and uses its time zone.
	 * Returns six fields in this order: year, zero-based month, day of week, hour of day (0-23),
	 * minute, second.
	 */
	static int[] getDateFields(Calendar cal, long date) {
		cal.setTimeInMillis(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		return new int[] { year, month, dayOfWeek, hour, min, sec };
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

		// The cast requires the column's format to be a DateFormat; any other format throws
		// ClassCastException.
		DateFormat dateFormat = (DateFormat) column.getFormat();
		long minTime = column.getLongAt(column.getMinIndex());
		long maxTime = column.getLongAt(column.getMaxIndex());
		// One ninth of the span in milliseconds, at least 1 ms. A 90,000 ms span gives a 10,000 ms
		// step and ticks every 10 s from minTime to maxTime; each tick is truncated when cast back
		// to long.
		double step = ((double) maxTime - minTime) / 9d;
		if (step < 1)
			step = 1;

		gl.glTranslated(0, .1 * (scale / 2), 0);
		smallFont.begin3DRendering();
		smallFont.setColor(Color.black);
		for (int i = 0; i < 10; i++) {
			long tick = (long) (i * step + minTime);
			// Only matters when the step was raised to 1. For a 3 ms span the ticks are minTime to
			// minTime+3, and then the loop stops.
			if (tick > maxTime)
				break;
			// DateFormat.format(Object) accepts a Number and reads it as milliseconds since the
			// epoch.
			String label = dateFormat.format(new Long(tick));
			// Maps the tick's offset from minTime into a width centred on the origin, as in the
			// numeric axis.
			double xPos = ((tick - minTime) / (getMax() - getMin()) - .5) * (scale);
			gl.glPushMatrix();
			gl.glTranslated(xPos, 0, 0);
			gl.glRotated(-90, 0, 0, 1);
			smallFont.begin3DRendering();
			smallFont.setColor(Color.black);
			smallFont.draw3D(label, 0, 0, 0, 0.2f);
			smallFont.end3DRendering();
			gl.glPopMatrix();
		}
		smallFont.end3DRendering();
		// When not animating, grid lines are drawn at the same tick times at 15% opacity.
		if (animating == false) {
			gl.glColor4d(0, 0, 0, .15);
			gl.glBegin(GL2.GL_LINES);

			for (int i = 0; i < 10; i++) {
				long tick = (long) (i * step + minTime);
				if (tick > maxTime)
					break;

				double xPos = ((tick - minTime) / (getMax() - getMin()) - .5) * (scale);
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
		// Rotating 90 degrees lets the Y axis reuse the X-axis layout in a turned frame.
		gl.glRotated(90, 0, 0, 1);

		largeFont.begin3DRendering();
		largeFont.setColor(Color.black);
		largeFont.draw3D(getName(),
				-0.2f * ((float) largeFont.getBounds(getName()).getWidth()) / 2, 0, 0, 0.2f);
		largeFont.end3DRendering();

		DateFormat dateFormat = (DateFormat) column.getFormat();
		long minTime = column.getLongAt(column.getMinIndex());
		long maxTime = column.getLongAt(column.getMaxIndex());
		double step = ((double) maxTime - minTime) / 9d;
		if (step < 1)
			step = 1;

		gl.glTranslated(0, -.1 * (scale / 2), 0);

		smallFont.begin3DRendering();
		smallFont.setColor(Color.black);
		for (int i = 0; i < 10; i++) {
			long tick = (long) (i * step + minTime);
			if (tick > maxTime)
				break;
			String label = dateFormat.format(new Long(tick));
			double xPos = ((tick - minTime) / (getMax() - getMin()) - .5) * (scale);
			gl.glPushMatrix();
			// Offsets each label by its rendered width at the 0.2 text scale before
			// counter-rotating it.
			gl.glTranslated(xPos, smallFont.getBounds(label).getWidth() * .2f, 0);
			gl.glRotated(-90, 0, 0, 1);
			smallFont.begin3DRendering();
			smallFont.setColor(Color.black);
			smallFont.draw3D(label, 0, 0, 0, .2f);
			smallFont.end3DRendering();
			gl.glPopMatrix();
		}
		smallFont.end3DRendering();
		if (animating == false) {
			gl.glColor4d(0, 0, 0, .15);
			gl.glBegin(GL2.GL_LINES);

			for (int i = 0; i < 10; i++) {
				long tick = (long) (i * step + minTime);
				if (tick > maxTime)
					break;

				double xPos = ((tick - minTime) / (getMax() - getMin()) - .5) * (scale);
				// Lines go to the negative side, which the rotation maps onto the plot area.
				gl.glVertex2d(xPos, -.025 * scale);
				gl.glVertex2d(xPos, -1.05 * scale);
			}
			gl.glEnd();
		}
		gl.glPopMatrix();
	}


	/**
	 * Empty on purpose for this axis: the Java2D path draws neither title nor labels.
	 */
	@Override
	public void drawXAxis(Graphics2D graphics, double scale) {
	}

	@Override
	public void drawYAxis(Graphics2D graphics, double scale) {
	}
}
