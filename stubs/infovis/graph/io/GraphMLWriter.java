// Stand-in for the missing infovis library: writes a graph and its attribute columns as GraphML.
package infovis.graph.io;

import infovis.Column;
import infovis.Graph;
import infovis.Table;
import infovis.column.AbstractIntColumn;
import infovis.column.DoubleColumn;
import infovis.column.LongColumn;
import infovis.utils.RowIterator;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

public class GraphMLWriter {
	private final PrintWriter out;
	private final String name;
	private final Graph graph;

	public GraphMLWriter(OutputStream out, String name, Graph graph) {
		this.out = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
		this.name = name;
		this.graph = graph;
	}

	/**
	 * Writes one key per non-internal column of both tables: int, long and double columns by type,
	 * every other column (categories, dates, ...) as its text. Flushes the stream; the caller
	 * closes it.
	 */
	public boolean write() {
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\">");
		writeKeys(graph.getVertexTable(), "node", "v");
		writeKeys(graph.getEdgeTable(), "edge", "e");
		out.println("  <graph id=\"" + escape(name) + "\" edgedefault=\""
				+ (graph.isDirected() ? "directed" : "undirected") + "\">");
		Table vertices = graph.getVertexTable();
		for (int v = 0; v < graph.getVerticesCount(); v++) {
			out.println("    <node id=\"n" + v + "\">");
			writeData(vertices, v, "v");
			out.println("    </node>");
		}
		for (RowIterator it = graph.edgeIterator(); it.hasNext();) {
			int e = it.nextRow();
			out.println("    <edge source=\"n" + graph.getFirstVertex(e) + "\" target=\"n"
					+ graph.getSecondVertex(e) + "\">");
			writeData(graph.getEdgeTable(), e, "e");
			out.println("    </edge>");
		}
		out.println("  </graph>");
		out.println("</graphml>");
		out.flush();
		return !out.checkError();
	}

	private void writeKeys(Table table, String kind, String prefix) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			Column c = table.getColumnAt(col);
			if (!c.isInternal())
				out.println("  <key id=\"" + prefix + col + "\" for=\"" + kind + "\" attr.name=\""
						+ escape(c.getName()) + "\" attr.type=\"" + type(c) + "\"/>");
		}
	}

	private static String type(Column c) {
		if (c.getFormat() != null)
			return "string";
		if (c instanceof AbstractIntColumn)
			return "int";
		if (c instanceof LongColumn)
			return "long";
		if (c instanceof DoubleColumn)
			return "double";
		return "string";
	}

	private void writeData(Table table, int row, String prefix) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			Column c = table.getColumnAt(col);
			if (!c.isInternal() && !c.isValueUndefined(row))
				out.println("      <data key=\"" + prefix + col + "\">" + escape(c.getValueAt(row))
						+ "</data>");
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
