package infovis.graph.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import infovis.Graph;
import infovis.Table;
import infovis.column.CategoricalColumn;
import infovis.column.DoubleColumn;
import infovis.column.IntColumn;
import infovis.column.LongColumn;
import infovis.column.StringColumn;
import infovis.graph.DefaultGraph;
import infovis.table.io.CSVTableReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class GraphMLRoundTripTest {

	@Test
	public void readerGetsBackWhatTheWriterWrote() throws Exception {
		DefaultGraph g = new DefaultGraph(false);
		StringColumn name = StringColumn.findColumn(g.getVertexTable(), "name");
		CategoricalColumn kind = new CategoricalColumn("kind");
		g.getVertexTable().addColumn(kind);
		for (String n : new String[] { "a & b", "c", "d" }) {
			int v = g.addVertex();
			name.setExtend(v, n);
			kind.setValueAt(v, v == 1 ? "odd" : "even");
		}
		IntColumn weight = IntColumn.findColumn(g.getEdgeTable(), "weight");
		DoubleColumn length = new DoubleColumn("length");
		g.getEdgeTable().addColumn(length);
		g.getEdgeTable().addColumn(CSVTableReader.createColumn("day", Arrays.asList("1900-05-01", null)));
		weight.setExtend(g.addEdge(0, 1), 7);
		length.set(g.addEdge(2, 0), 0.25);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(new GraphMLWriter(out, "test <graph>", g).write());
		Graph r = new GraphMLReader(new ByteArrayInputStream(out.toByteArray())).read();

		assertFalse(r.isDirected());
		assertEquals(3, r.getVerticesCount());
		assertEquals(2, r.getEdgesCount());
		assertEquals(2, r.getFirstVertex(1));
		assertEquals(0, r.getSecondVertex(1));
		Table vt = r.getVertexTable();
		assertEquals("a & b", vt.getValueAt(0, 0));
		assertTrue(vt.getColumn("kind") instanceof CategoricalColumn);
		assertEquals("odd", vt.getColumn("kind").getValueAt(1));
		Table et = r.getEdgeTable();
		assertEquals("#FirstVertex", et.getColumnAt(0).getName());
		assertEquals("#SecondVertex", et.getColumnAt(1).getName());
		assertEquals(7, ((IntColumn) et.getColumn("weight")).get(0));
		assertTrue(et.getColumn("weight").isValueUndefined(1));
		assertEquals(0.25, ((DoubleColumn) et.getColumn("length")).getDoubleAt(1), 0);
		assertTrue(et.getColumn("day") instanceof LongColumn);
		assertEquals("1900-05-01", et.getColumn("day").getValueAt(0));
	}
}
