package infovis.table.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import infovis.Table;
import infovis.column.CategoricalColumn;
import infovis.column.DoubleColumn;
import infovis.column.IntColumn;
import infovis.column.LongColumn;
import infovis.column.StringColumn;
import infovis.table.DefaultTable;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;

import org.junit.Test;

public class CSVTableReaderTest {

	@Test
	public void newColumnsAreTypedByTheirValues() {
		String csv = "i,d,day,cat,s,e\n"
				+ "1,1.5,2020-01-31,a,\"x, quoted\",\n"
				+ "2,2,2021-12-01,b,y,3\n"
				+ "3,-4e2,1999-07-14,a,z,\n";
		Table t = new DefaultTable();
		assertTrue(new CSVTableReader(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), t).load());
		assertEquals(3, t.getRowCount());
		assertTrue(t.getColumn("i") instanceof IntColumn);
		assertTrue(t.getColumn("d") instanceof DoubleColumn);
		assertEquals(-400, ((DoubleColumn) t.getColumn("d")).getDoubleAt(2), 0);
		LongColumn day = (LongColumn) t.getColumn("day");
		assertTrue(day.getFormat() instanceof DateFormat);
		assertEquals(1580428800000L, day.getLongAt(0)); // 2020-01-31 UTC
		assertEquals("2021-12-01", t.getValueAt(1, 2));
		CategoricalColumn cat = (CategoricalColumn) t.getColumn("cat");
		assertEquals("a", cat.getValueAt(2));
		assertEquals(cat.getIntAt(0), cat.getIntAt(2));
		assertTrue(t.getColumn("s") instanceof StringColumn);
		assertEquals("x, quoted", t.getValueAt(0, 4));
		IntColumn e = (IntColumn) t.getColumn("e");
		assertTrue(e.isValueUndefined(0));
		assertNull(e.getValueAt(2));
		assertEquals(3, e.get(1));
	}

	@Test
	public void aColumnAlreadyInTheTableKeepsItsType() {
		Table t = new DefaultTable();
		StringColumn code = StringColumn.findColumn(t, "code");
		final boolean[] closed = { false };
		byte[] latin1 = "code;ville\n007;Orléans\n008;Orléans\n".getBytes(StandardCharsets.ISO_8859_1);
		CSVTableReader reader = new CSVTableReader(new ByteArrayInputStream(latin1) {
			@Override
			public void close() {
				closed[0] = true;
			}
		}, t);
		reader.setSeparator(';');
		reader.setEncoding("iso-8859-1");
		assertTrue(reader.load());
		assertTrue(closed[0]);
		assertSame(code, t.getColumn("code"));
		assertEquals("007", code.get(0));
		assertEquals("Orléans", t.getValueAt(1, 1));
		assertEquals(2, t.getColumnCount());
	}
}
