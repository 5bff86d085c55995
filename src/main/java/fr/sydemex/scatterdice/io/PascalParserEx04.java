/*
 * Builds a graph of authors from an attribute CSV and a collaboration-link CSV, then writes it as
 * GraphML. loadNodesAttributes must run first: its "num" column creates vertices keyed by the cell
 * text, and the other columns become attributes of those vertices. loadLinks then looks up both
 * endpoints in the same map and copies the remaining cells of each row onto the new edge.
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

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;

public class PascalParserEx04 {
	
	/**
	 * Capacity of the row-to-vertex array; an attribute file with more rows throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static int SIZE = 1507;
	
	private DefaultGraph graph;
	private HashMap<String, Integer> vertices = new HashMap<String, Integer>();
	private StringColumn nameColumn;
	
	public PascalParserEx04() {
		graph = new DefaultGraph();
		nameColumn = StringColumn.findColumn(graph
				.getVertexTable(), "name");
	}
	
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
		
		reader.setSeparator(';');
		reader.setTypeLinePresent(false);
		
		if (reader.load()) {
			
			System.out.println("DefaultTable loaded successfully");
			
			Table vtTable = graph.getVertexTable();
			
			int mapping[] = new int[SIZE];
			
			Arrays.fill(mapping, -1);
			
			for (int col = 0; col < table.getColumnCount(); col++) {
				
				Column column = table.getColumnAt(col);
				
				// Prints each header name to standard output.
				System.out.println(column.getName());
				
				// The num column must come before the attribute columns; otherwise their rows
				// still map to -1 and are skipped with a message.
				if ("num".equals(column.getName())) {
					RowIterator it = column.iterator();					
					while (it.hasNext()) {
						int row = it.nextRow();
						String name = column.getValueAt(row);
						int v = findVertex(name);
						mapping[row] = v;
					}
				} 
				else if ("eff_art".equals(column.getName())) {
					AbstractIntColumn c = IntColumn.<AbstractIntColumn>findColumn(vtTable, column.getName());
					RowIterator it = column.iterator();
					while (it.hasNext()) {
						int row = it.nextRow();
						int v = mapping[row];
						if (v == -1) {
							System.err
									.println("No vertex assigned for row " + row);
							continue;
						}
						c.setValueOrNullAt(v, column.getValueAt(row));
					}
				}
				else {
					// Every other column becomes a string vertex attribute.
					StringColumn c = StringColumn.<StringColumn> findColumn(vtTable,
												column.getName());
					RowIterator it = column.iterator();
					while (it.hasNext()) {
						int row = it.nextRow();
						int v = mapping[row];
						if (v == -1) {
							System.err
									.println("No vertex assigned for row " + row);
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
	
	private void loadLinks(String filename) throws Exception {
		
		DefaultTable table = new DefaultTable();
		
		CSVTableReader reader = new CSVTableReader(new FileInputStream(
				filename), table);
		
		reader.setSeparator(';');
		reader.setTypeLinePresent(false);
		
		if (reader.load()) {
			
			System.out.println("DefaultTable loaded successfully");
			
			Table edTable = graph.getEdgeTable();
			
			RowIterator it = table.iterator();
			
			while(it.hasNext()) {
				int row = it.nextRow();
				
				// Columns 0 and 1 must match num texts exactly; an unknown one gives null and
				// unboxing throws NullPointerException.
				int src = vertices.get(table.getValueAt(row, 0));
				int tgt = vertices.get(table.getValueAt(row, 1));
				
				int e = graph.addEdge(src, tgt);
				
				// Columns from index 2 on are copied to the edge: Annee as int, the rest as
				// strings.
				for (int col = 2; col < table.getColumnCount(); col++) {
					
					Column column = table.getColumnAt(col);
					
					if ("Annee".equals(column.getName())) {
						AbstractIntColumn c = IntColumn.<AbstractIntColumn>findColumn(edTable, column.getName());
						c.setValueOrNullAt(e, column.getValueAt(row));
					}
					else {
						StringColumn c = StringColumn.<StringColumn> findColumn(edTable,
								column.getName());
						c.setValueOrNullAt(e, column.getValueAt(row));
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
			GraphMLWriter writer = new GraphMLWriter(out, "Auteurs Annales Hygi\u00e8ne", graph);
			return writer.write();
		}
	}
	
	public static void main(String[] args) throws Exception {
		
		PascalParserEx04 parser = new PascalParserEx04();
		
		parser.loadNodesAttributes("data/Lambert_exemples/exemples_04_auteurahpml_dicoind.csv");
		
		parser.loadLinks("data/Lambert_exemples/exemples_04_auteurahpml_lienscollab.csv");
		
		parser.saveFile("data/Lambert_exemples/exemples_04_auteurahpml.graphml");
	}
}
