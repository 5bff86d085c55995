// Stand-in for the missing infovis library: reads a GraphML file into a DefaultGraph.
package infovis.graph.io;

import infovis.Column;
import infovis.Graph;
import infovis.column.DoubleColumn;
import infovis.column.IntColumn;
import infovis.column.LongColumn;
import infovis.graph.DefaultGraph;
import infovis.table.io.CSVTableReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GraphMLReader {
	private final InputStream in;

	public GraphMLReader(InputStream in) {
		this.in = in;
	}

	/**
	 * Reads the graph and closes the stream. Node and edge keys become vertex and edge columns in
	 * key order: int, long, float and double keys by type, the others typed by their values as
	 * CSVTableReader.createColumn does.
	 */
	public Graph read() throws IOException {
		Document doc;
		try (InputStream stream = in) {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("not a GraphML file: " + e.getMessage(), e);
		}
		Element g = (Element) doc.getElementsByTagName("graph").item(0);
		if (g == null)
			throw new IOException("no <graph> element");
		DefaultGraph graph = new DefaultGraph(!"undirected".equals(g.getAttribute("edgedefault")));

		NodeList nodes = doc.getElementsByTagName("node");
		NodeList edges = doc.getElementsByTagName("edge");
		HashMap<String, Integer> vertices = new HashMap<String, Integer>();
		for (int i = 0; i < nodes.getLength(); i++)
			vertices.put(((Element) nodes.item(i)).getAttribute("id"), graph.addVertex());
		for (int i = 0; i < edges.getLength(); i++) {
			Element edge = (Element) edges.item(i);
			Integer source = vertices.get(edge.getAttribute("source"));
			Integer target = vertices.get(edge.getAttribute("target"));
			if (source == null || target == null)
				throw new IOException("edge " + i + " names an unknown node");
			graph.addEdge(source, target);
		}

		NodeList keys = doc.getElementsByTagName("key");
		for (int k = 0; k < keys.getLength(); k++) {
			Element key = (Element) keys.item(k);
			boolean node = "node".equals(key.getAttribute("for"));
			if (!node && !"edge".equals(key.getAttribute("for")))
				continue;
			List<String> values = values(key.getAttribute("id"), node ? nodes : edges);
			String name = key.getAttribute("attr.name");
			Column c;
			switch (key.getAttribute("attr.type")) {
			case "int":
				c = new IntColumn(name);
				break;
			case "long":
				c = new LongColumn(name);
				break;
			case "float":
			case "double":
				c = new DoubleColumn(name);
				break;
			default:
				c = null;
			}
			if (c == null)
				c = CSVTableReader.createColumn(name, values);
			else
				for (int row = 0; row < values.size(); row++)
					c.setValueOrNullAt(row, values.get(row));
			(node ? graph.getVertexTable() : graph.getEdgeTable()).addColumn(c);
		}
		return graph;
	}

	/** The text of one key's data in each element, in element order (null when absent). */
	private static List<String> values(String keyId, NodeList elements) {
		String[] values = new String[elements.getLength()];
		for (int i = 0; i < values.length; i++) {
			NodeList data = ((Element) elements.item(i)).getElementsByTagName("data");
			for (int d = 0; d < data.getLength(); d++) {
				Element e = (Element) data.item(d);
				if (keyId.equals(e.getAttribute("key")) && !e.getTextContent().isEmpty())
					values[i] = e.getTextContent();
			}
		}
		return Arrays.asList(values);
	}
}
