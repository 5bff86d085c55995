/*
 * Builds one graph from three adjacency-matrix CSV files and a vertex-attribute CSV, all read from
 * the directory given as the first argument, then writes it as GraphML. The matrices are read in
 * turn into the name-to-vertex map, so a name repeated across files stays one vertex, while each
 * "1" cell adds an edge tagged with that matrix's period number. The attribute file has to be
 * loaded after the matrices, because its row-to-vertex array is sized from the number of vertices
 * already present.
 */
package fr.sydemex.scatterdice.io;

import infovis.Column;
import infovis.Table;
import infovis.column.AbstractIntColumn;
import infovis.column.IntColumn;
import infovis.column.StringColumn;
import infovis.graph.DefaultGraph;
import infovis.graph.io.GraphMLWriter;
import infovis.table.DefaultTable;
import infovis.table.io.CSVTableReader;
import infovis.utils.RowIterator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;

public class ClaireParser {
	/**
	 * Separator for the attribute file only; the matrix loader splits its lines on a literal ';'.
	 */
	private static char separatorAttributesCSV = ';';
	
	/**
	 * Maps each vertex name to its index in the graph; all loads use it, so names are never
	 * duplicated.
	 */
	private HashMap<String, Integer> vertices = new HashMap<String, Integer>();
	private DefaultGraph graph = new DefaultGraph();
	private StringColumn nameColumn = StringColumn.findColumn(graph
			.getVertexTable(), "name");
	
	private void loadMatrix(String filename, int period) throws Exception {
		
		/* load adjacency matrix*/
		
		FileReader fin = new FileReader(filename);

		BufferedReader in = new BufferedReader(fin);

		String line = in.readLine();

		// Header row: cell 0 is the corner, and cell i names the vertex for column i of every
		// later row.
		String verts[] = line.trim().split(";");

		AbstractIntColumn periodColumn = IntColumn.findColumn(graph
				.getEdgeTable(), "period");
		
		// Starting at 1 skips the corner cell, and empty names are skipped so they don't become
		// vertices.
		for (int i = 1; i < verts.length; i++) {

			String name = verts[i];
			if (!name.isEmpty())
				findVertex(name);
		}

		while ((line = in.readLine()) != null) {

			if (line.trim().isEmpty())
				continue; // a blank line holds no vertex
			String adj[] = line.trim().split(";");

			// The first cell of a row is the source vertex, created here if the header did not
			// name it.
			int v = findVertex(adj[0]);

			for (int i = 1; i < adj.length; i++) {

				// Only the exact text "1" adds an edge. Example: header ";A;B" and row "A;0;1" add
				// one edge A to B.
				if ("1".equals(adj[i])) {
					// String.split drops trailing empty cells, so a row "A;1;" yields two cells
					// and stops at column 1.
					int e = graph.addEdge(v, findVertex(verts[i]));
					periodColumn.setExtend(e, period);
				}

			}
		}
		
		in.close();
	}
	
	/**
	 * Returns the index stored for the name, or adds a vertex, records it in the map and writes
	 * its name.
	 */
	private int findVertex(String name) {

		if (vertices.containsKey(name))
			return vertices.get(name);

		int v = graph.addVertex();
		vertices.put(name, new Integer(v));
		nameColumn.setExtend(v, name);

		return v;
	}
	
	private void loadNodesAttributes(String filename) throws Exception {
		
		DefaultTable table = new DefaultTable();
		
		CSVTableReader reader = new CSVTableReader(new FileInputStream(
				filename), table);
		
		reader.setSeparator(separatorAttributesCSV);
		reader.setTypeLinePresent(false);
		
		if (reader.load()) {
			System.out.println("DefaultTable loaded successfully");
			
			Table vtTable = graph.getVertexTable();
			
			// Row of the attribute table to vertex index, with -1 for rows not yet matched.
			int mapping[] = new int[graph.getVerticesCount()];
			
			Arrays.fill(mapping, -1);
			
			for (int col = 0; col < table.getColumnCount(); col++) {
				
				Column column = table.getColumnAt(col);
								
				// A column with an empty header or "Nom" holds vertex names; it must come before
				// the attribute columns, since they read the mapping filled here.
				if (column.getName().isEmpty() || "Nom".equals(column.getName())) {
					RowIterator it = column.iterator();
					
					while (it.hasNext()) {
						int row = it.nextRow();
						
						String name = column.getValueAt(row);
						
						int v = findVertex(name);
						mapping[row] = v;
					}
					
				} else {
					// Each other column becomes an int vertex attribute with the same name.
					AbstractIntColumn c = IntColumn.<AbstractIntColumn>findColumn(vtTable, column.getName());
					
					RowIterator it = column.iterator();
					
					while (it.hasNext()) {
						int row = it.nextRow();
						
						int v = mapping[row];
						
						// Rows that no name column reached are reported and skipped.
						if (v == -1) {
							System.err.println("No vertex assigned for row " + row);
							continue;
						}
						
						c.setValueOrNullAt(v, column.getValueAt(row));
					}
				}
			}
		}
		else {
			System.out.println("DefaultTable not loaded successfully");
		}
	}
	
	/**
	 * The stream is closed by try-with-resources; main ignores the returned result.
	 */
	private boolean saveFile(String filename) throws Exception {
		try (FileOutputStream out = new FileOutputStream(filename)) {
			GraphMLWriter writer = new GraphMLWriter(out, "Migration", graph);
			return writer.write();
		}
	}
	
	public static void main(String[] args) throws Exception
	{
		// Missing argument throws ArrayIndexOutOfBoundsException.
		String prefix = args[0];
		
		ClaireParser parser = new ClaireParser();
		
		// Periods 1, 2 and 3 are the edge tags for the three matrices.
		parser.loadMatrix(prefix + "/nordp1mat.csv", 1);
		parser.loadMatrix(prefix + "/nordp2mat.csv", 2);
		parser.loadMatrix(prefix + "/nordp3mat.csv", 3);
		
		parser.loadNodesAttributes(prefix + "/attr.csv");
		
		parser.saveFile(prefix + "/nord.graphml");
	}
}
