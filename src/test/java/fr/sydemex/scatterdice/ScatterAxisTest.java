/*
 * Checks that ScatterAxis.create chooses the axis class from the column type (interval, date,
 * categorical, and the number axis for a constant column). It also checks how those axes normalise
 * values and which labels they draw through GLRecorder's fonts, which record text rather than
 * render it. It then checks that filtering and relaying an axis animate between ranges, and which
 * column pairs get an overlap manager. The animation test shortens the default animation time so
 * that one GLRecorder.elapse, which sleeps past it and then ticks, finishes each step.
 */
package fr.sydemex.scatterdice;

import static org.junit.Assert.*;

import fr.sydemex.scatterdice.axes.CategoricalScatterAxis;
import fr.sydemex.scatterdice.axes.DateScatterAxis;
import fr.sydemex.scatterdice.axes.IntervalScatterAxis;
import fr.sydemex.scatterdice.axes.NumberScatterAxis;

import infovis.column.CategoricalColumn;
import infovis.column.CstColumn;
import infovis.column.DoubleColumn;
import infovis.column.IntColumn;
import infovis.column.LongColumn;
import infovis.data.DoubleInterval;
import infovis.data.IntervalColumn;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.BitSet;

import org.junit.Test;

/**
 * The axis kind follows the column, and zooming animates between ranges.
 */
public class ScatterAxisTest {

	@Test
	public void eachColumnKindGetsItsAxis() throws Exception {
		IntervalColumn spans = new IntervalColumn("e:w");
		spans.set(0, new DoubleInterval(0, 10));
		spans.set(1, new DoubleInterval(2, 4));
		ScatterAxis interval = ScatterAxis.create(spans);
		assertTrue(interval instanceof IntervalScatterAxis);
		// The range runs over every interval, 0..10 here, so row 1's [2,4] normalises to 0.2..0.4.
		assertEquals(0.2, interval.getMin(1), 1e-9);
		assertEquals(0.4, interval.getMax(1), 1e-9);

		GLRecorder rec = new GLRecorder();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		LongColumn dates = new LongColumn("when");
		dates.setFormat(day);
		dates.setValueOrNullAt(0, "2020-01-01");
		dates.setValueOrNullAt(1, "2020-01-10");
		ScatterAxis date = ScatterAxis.create(dates);
		assertTrue(date instanceof DateScatterAxis);
		// No GL is passed, only the fonts; drawXAxis then puts its title and tick labels into
		// rec.texts.
		date.init(null, rec.fonts);
		date.drawXAxis(rec.gl, 100, true);
		assertTrue(rec.texts.containsAll(Arrays.asList("when", "2020-01-01", "2020-01-10")));

		CategoricalColumn colours = new CategoricalColumn("colour");
		for (String c : new String[] { "red", "green", "blue", "red" })
			colours.setValueAt(colours.size(), c);
		ScatterAxis categories = ScatterAxis.create(colours);
		assertTrue(categories instanceof CategoricalScatterAxis);
		rec.texts.clear();
		categories.init(null, rec.fonts);
		categories.drawXAxis(rec.gl, 100, true);
		// The exact list shows the title and then one label per distinct category in first-seen
		// order, so the second "red" adds none.
		assertEquals(Arrays.asList("colour", "red", "green", "blue"), rec.texts);
		assertTrue(categories.isManagingOverlaps());

		ScatterAxis constant = ScatterAxis.create(new CstColumn("CST", 3, 2));
		assertEquals(NumberScatterAxis.class, constant.getClass());
		// A constant column has no spread, and its rows land in the middle, 0.5, both locally and
		// globally.
		assertEquals(0.5, constant.getValueAt(1), 1e-9);
		assertEquals(0.5, constant.getGlobalValueAt(1), 1e-9);
	}

	@Test
	public void setFilterZoomsToTheRowsAndLayoutLinearGoesBack() throws Exception {
		ScatterPlot.setDefaultAnimationTime(0.05);
		DoubleColumn c = new DoubleColumn("v");
		double[] values = { 0, 2, 4, 10 };
		for (int i = 0; i < values.length; i++)
			c.setExtend(i, values[i]);
		ScatterAxis axis = ScatterAxis.create(c);
		BitSet rows = new BitSet();
		// The end index is exclusive, so rows 1 and 2 (values 2 and 4) are set.
		rows.set(1, 3);

		axis.setFilter(rows);
		assertTrue(axis.isAnimating());
		// Until a tick, the range is still 0..10: value 2 gives 2 / 10 = 0.2.
		assertEquals(0.2, axis.getValueAt(1), 1e-9); // the range has not moved yet
		GLRecorder.elapse(0.05);
		assertFalse(axis.isAnimating());
		assertEquals(2, axis.getMin(), 1e-9);
		assertEquals(4, axis.getMax(), 1e-9);
		// The range is now 2..4, so value 4 maps to 1, while the global value stays on 0..10.
		assertEquals(1, axis.getValueAt(2), 1e-9);
		assertEquals(0.2, axis.getGlobalValueAt(1), 1e-9);

		axis.layoutLinear();
		assertTrue(axis.isAnimating());
		GLRecorder.elapse(0.05);
		// Back on the full range, value 4 gives 0.4.
		assertEquals(0.4, axis.getValueAt(2), 1e-9);
		// Restores the default that the other tests assume.
		ScatterPlot.setDefaultAnimationTime(0.8);
	}

	@Test
	public void onlyFewDiscreteValuesManageOverlaps() {
		IntColumn few = new IntColumn("few"), many = new IntColumn("many");
		DoubleColumn real = new DoubleColumn("real");
		// The bound is inclusive, giving MAX_VALUE_FOR_OVERLAP + 1 rows; few holds only 0 and 1,
		// many holds all distinct values, and real holds 0 and 1 as doubles.
		for (int i = 0; i <= NumberScatterAxis.MAX_VALUE_FOR_OVERLAP; i++) {
			few.setExtend(i, i % 2);
			many.setExtend(i, i);
			real.setExtend(i, i % 2);
		}
		ScatterAxis f = ScatterAxis.create(few);
		// Too many distinct values on one axis, or a double axis on the other, yields no manager.
		assertNull(ScatterAxis.create(many).getOverlapManager(f));
		assertNull(f.getOverlapManager(ScatterAxis.create(real)));
		OverlapManager om = f.getOverlapManager(f);
		// A second request for the same pair gives back the same manager.
		assertSame(om, f.getOverlapManager(f));
		assertEquals(51, om.getMaxOverlapCount()); // 0..100: 51 even values
	}
}
